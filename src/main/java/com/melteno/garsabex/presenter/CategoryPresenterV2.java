/*
 * Runs a category goods screen with two filter panels, one for secondary category and one for sort
 * order, plus a toggle between list and grid layout. Choosing a category or a filter resets or
 * sets mFilterCategoryId and mFilterSortBy, sizes the adapter and calls loadMoreCategory, which
 * serves recommend categories from categoryBean's cached lists when it can and otherwise asks the
 * director. Results come back through onBindGoodsMore, which drops any page whose parent id or
 * sort no longer matches the current state. The filter panel is rebuilt from GoodsFilter tags, and
 * one FilterClickListener handles every filter card.
 */
package com.melteno.garsabex.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.GoodsListAdapter;
import com.melteno.garsabex.adapter.GoodsListAdapterV2;
import com.melteno.garsabex.model.CategoryBean;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenterV2 extends CategoryPresenter {

    /**
     * Secondary id 0 means all secondary categories, so no single one is picked.
     */
    public static final long DEFAULT_SECONDARY_ID = 0L;
    public static final long DEFAULT_SORT = 0L;

    /**
     * Together with any id below -1, this id marks a recommend category (see isRecommendCategory).
     */
    public static final int ID_RECOMMEND_CATEGORY = 0;

    /**
     * -1 means no category is chosen yet; onBindCategoryInfo replaces it with position 0's id.
     * isRecommendCategory(-1) is false.
     */
    protected long mCategoryId = -1L;

    /**
     * Current sort id. onBindGoodsMore compares it with each response, and the filter panel uses
     * it to pick the highlighted card.
     */
    private long mFilterSortBy = DEFAULT_SORT;
    protected long mFilterCategoryId = 0L;

    /**
     * Filter cards per row in the panel; the last row is padded with blank views up to this count.
     */
    private static final int CARD_COUNT_PER_ROW = 3;

    /**
     * The list the panel shows now. Setting it to null forces the next open to rebuild the cards.
     */
    private List<GoodsFilter> mCurrentFilter;

    private ImageView mImageArrow1;
    private ImageView mImageArrow2;

    private View mFilterSecondary;
    private View mFilterAll;
    private View mFilterBackground;

    private TextView mFilterSecondaryTextView;
    private TextView mFilterAllTextView;

    private LinearLayout mFilterCardContainer;

    private View mGoodsStyleContainer;

    private PreferenceProvider mPreferenceProvider;

    private ImageView mGoodsStyleImage;

    private Drawable mGridIcon;

    private Drawable mListIcon;

    /**
     * 0 or 1, clamped by getListStyle. Switching to 1 logs showAsGridST, so 1 is the grid layout
     * and 0 the list.
     */
    private int mListStyle;

    private List<GoodsFilter> mAllFilters = new ArrayList<GoodsFilter>();

    /**
     * Recommend categories get this shorter list, which has no sort id 1 card.
     */
    private List<GoodsFilter> mAllFiltersExceptSales = new ArrayList<GoodsFilter>();

    private FilterClickListener mFilterClickListener;

    /**
     * Mirrors whether the filter panel and its background are shown. displayFilterCard uses it to
     * decide whether a tap opens, switches or closes the panel.
     */
    private boolean mFiltersVisible = false;

    /**
     * False on small screens, where the grid is not offered and the style is held at 0.
     */
    private boolean canShowGridList = true;

    public CategoryPresenterV2(Context context) {
        super(context);
        mPreferenceProvider = PreferenceProvider.instance(context);
        // Reads the saved style before the adapter or the toggle icon use mListStyle.
        getListStyle();
        GoodsFilter filter = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 0L, "综合排序");
        GoodsFilter filter1 = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 1L, "销量最高");
        GoodsFilter filter2 = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 3L, "价格最低");
        GoodsFilter filter3 = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 2L, "价格最高");

        // The same GoodsFilter instances go into both lists, so match() treats them as equal
        // whichever list they come from.
        mAllFilters.add(filter);
        mAllFilters.add(filter1);
        mAllFilters.add(filter2);
        mAllFilters.add(filter3);

        mAllFiltersExceptSales.add(filter);
        mAllFiltersExceptSales.add(filter2);
        mAllFiltersExceptSales.add(filter3);

        Resources res = context.getResources();

        mListIcon = res.getDrawable(R.drawable.ic_goods_list_list);
        mGridIcon = res.getDrawable(R.drawable.ic_goods_list_grid);
        // Tracking
        setAddCartSpm();
        setGoodsSpm();
    }

    /**
     * Loads the saved style, maps any value other than 0 or 1 to 0 (for example 5 becomes 0), and
     * forces 0 on small screens. As a side effect it sets canShowGridList. If mPreferenceProvider
     * is still unset, as when this runs before the constructor body assigns it, the provider is
     * fetched first.
     */
    private int getListStyle(){
        if(mPreferenceProvider == null){
            mPreferenceProvider = PreferenceProvider.instance(context);
        }
        mListStyle = mPreferenceProvider.getGoodsListStyle();
        if (mListStyle !=0 && mListStyle !=1){
            mListStyle = 0;
        }
        canShowGridList = !Utils.isSmallScreen(context);
        if (!canShowGridList)
            mListStyle = 0;
        return mListStyle;
    }

    @Override
    public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        ViewGroup root = super.getCategoryContainer(inflater, container, savedInstanceState);
        mImageArrow1 = (ImageView) root.findViewById(R.id.image_filter_arrow1);
        mImageArrow2 = (ImageView) root.findViewById(R.id.image_filter_arrow2);
        mFilterSecondaryTextView = (TextView) root.findViewById(R.id.tv_filter_secondary);
        mFilterSecondary = root.findViewById(R.id.filter_secondary);
        mFilterSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The secondary list comes from categoryBean, so nothing can be shown before it is
                // bound.
                if (categoryBean == null)
                    return;
                List<GoodsFilter> secondary = categoryBean
                        .getSecondaryGoodsFilter(mCategoryId);
                displayFilterCard(GoodsFilter.TYPE_FILTER_CATEGORY, secondary);
                filterSecondaryEntryST();
            }
        });

        mFilterAllTextView = (TextView) root.findViewById(R.id.tv_filter_all);
        mFilterAll = root.findViewById(R.id.filter_all);
        mFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recommend categories hide the sort id 1 card, so their panel shows three cards
                // instead of four.
                if (isRecommendCategory(mCategoryId)) {
                    displayFilterCard(GoodsFilter.TYPE_FILTER_SORT, mAllFiltersExceptSales);
                } else {
                    displayFilterCard(GoodsFilter.TYPE_FILTER_SORT, mAllFilters);
                }
                filterSortEntryST();
            }
        });

        mFilterCardContainer = (LinearLayout) root.findViewById(R.id.filter_card_container);
        // The empty listener makes the panel clickable. Taps on its gaps are then consumed and do
        // not reach views beneath it, such as the background that closes the panel.
        mFilterCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mGoodsStyleContainer = root.findViewById(R.id.goods_list_style);
        // The icon shows the layout a tap will switch to: the grid icon while in list style 0.
        Drawable currentIcon = mListStyle == 0?mGridIcon:mListIcon;
        mGoodsStyleImage = (ImageView) root.findViewById(R.id.img_goods_list_style);
        mGoodsStyleImage.setImageDrawable(currentIcon);

        if (!canShowGridList) {//小分辨率机器显示网格模式可能超出屏幕
            mGoodsStyleContainer.setVisibility(View.GONE);
        } else {
            mGoodsStyleContainer.setVisibility(View.VISIBLE);
        }
        mGoodsStyleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll position is rescaled so roughly the same goods stay in view. Going to
                // the grid halves it (first visible 7 becomes 3); going back to the list doubles
                // it (3 becomes 6).
                int deltaPosition;
                if (mListStyle == 0) {
                    mListStyle = 1;
                    mPreferenceProvider.setGoodsListStyle(mListStyle);
                    mGoodsStyleImage.setImageDrawable(mListIcon);
                    ((GoodsListAdapterV2) goodsAdapter).setListStyle(mListStyle);
                    deltaPosition = lastFirstVisible / 2;
                    showAsGridST();
                } else {
                    mListStyle = 0;
                    mPreferenceProvider.setGoodsListStyle(mListStyle);
                    mGoodsStyleImage.setImageDrawable(mGridIcon);
                    ((GoodsListAdapterV2) goodsAdapter).setListStyle(mListStyle);
                    deltaPosition = lastFirstVisible > 0 ? lastFirstVisible * 2 : 0;
                    showAsListST();
                }
                // Any exception from repositioning is only printed, so the style change still
                // stands if it fails.
                try {
                    goodsList.setSelectionFromTop(deltaPosition, -2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mFilterBackground = root.findViewById(R.id.filter_card_background);
        mFilterBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFilterCardContainer(-1, View.GONE);
            }
        });
        return root;
    }

    /**
     * Style 0 uses the themed divider color and style 1 a white one. Any other value leaves the
     * divider as it is, but the adapter is still refreshed.
     */
    private void updateGoodsListDivider(int mListStyle) {
        Resources r = context.getResources();
        if(mListStyle == 0){
            ColorDrawable mDivider = new ColorDrawable();
            mDivider.setColor(r.getColor(R.color.color_goods_list_divider));
            goodsList.setDivider(mDivider);
        }else if(mListStyle == 1){
            ColorDrawable mDivider = new ColorDrawable();
            mDivider.setColor(r.getColor(R.color.white));
            goodsList.setDivider(mDivider);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getCategoryResourceId() {
        return R.layout.fragment_layout_v2;
    }

    @Override
    protected GoodsListAdapter instanceGoodsAdapter(Context context,
                                                    LayoutInflater layoutInflater) {
        // The adapter is created with the stored style, so the first layout matches the saved
        // preference.
        GoodsListAdapterV2 goodsAdapterV2 = new GoodsListAdapterV2(context, layoutInflater);
        goodsAdapterV2.setListStyle(getListStyle());
        return goodsAdapterV2;
    }

    @Override
    protected void setCategoryListPosition(int position, boolean byUser) {
        // Picking the category that is already current does nothing, which keeps its list and
        // filters. A new category clears the adapter, resets both filters and labels, closes the
        // panel and loads its first page.
        if (categoryBean != null) {
            long catId = categoryBean.getCategoryIdByPosition(position);
            if (catId != mCategoryId) {
                onCategorySelect(position, null, byUser);
                // The count is set before clear() and the load, so the adapter is sized for the
                // new category before any page arrives.
                int commodityCount = categoryBean.getCommodityCount(position, true);
                goodsAdapter.setCount(commodityCount);
                goodsAdapter.clear();
                // The adapter's own sort (recommend categories) goes back to the default with the
                // filters below, so choosing a sort again re-sorts the new list.
                ((GoodsListAdapterV2) goodsAdapter).setSortBy(DEFAULT_SORT);
                goodsList.setSelection(0);
                mCategoryId = catId;
                // Recommend categories hide the secondary filter and send the recommend event; the
                // others show it and log the category id.
                if (isRecommendCategory(mCategoryId)) {
                    mFilterSecondary.setVisibility(View.GONE);
                    recommendST();
                } else {
                    if (mFilterSecondary.getVisibility() != View.VISIBLE) {
                        mFilterSecondary.setVisibility(View.VISIBLE);
                    }
                    categoryListST();
                }
                // The first page loads at offset 0 with the default sort; the filter ids are reset
                // before it, since a kept page is bound at once and checked against them, and the
                // labels after it.
                mFilterCategoryId = DEFAULT_SECONDARY_ID;
                mFilterSortBy = DEFAULT_SORT;
                // The first page uses secondary ids for offset 0, as onCommodityNotFound does for
                // later offsets under the default sort.
                String ids = categoryBean.getSecondaryCategoryIds(mCategoryId, 0);
                loadMoreCategory(this, mCategoryId, ids, 0, DEFAULT_SORT, 2);
                mFilterSecondaryTextView.setText("全部分类");
                mFilterAllTextView.setText("综合排序");
                mFiltersVisible = false;
                mCurrentFilter = null;
                displayFilterCardContainer(-1, View.GONE);
            }
        }
    }

    @Override
    public void setCategoryListSelection(long catId, boolean byUser) {
        super.setCategoryListSelection(catId, byUser);
    }

    /**
     * categoryType selects which arrow flips while the panel is open: TYPE_FILTER_CATEGORY flips
     * arrow 1, TYPE_FILTER_SORT flips arrow 2, and -1 flips neither. Closing always puts both
     * arrows back to 0, and mFiltersVisible is kept equal to the requested visibility.
     */
    private void displayFilterCardContainer(int categoryType, int visibility) {
        mFilterCardContainer.setVisibility(visibility);
        mFilterBackground.setVisibility(visibility);
        mFiltersVisible = visibility == View.VISIBLE;
        if (mFiltersVisible) {
            if (categoryType == GoodsFilter.TYPE_FILTER_CATEGORY) {
                mImageArrow1.setRotation(180);
                mImageArrow2.setRotation(0);
            } else if (categoryType == GoodsFilter.TYPE_FILTER_SORT) {//综合排序
                mImageArrow1.setRotation(0);
                mImageArrow2.setRotation(180);
            } else {
                mImageArrow1.setRotation(0);
                mImageArrow2.setRotation(0);
            }
        } else {
            mImageArrow1.setRotation(0);
            mImageArrow2.setRotation(0);
        }
    }

    @Override
    protected void loadSpecifiedPosition(int position) {
        super.loadSpecifiedPosition(position);
    }

    @Override
    public void onBindCategoryInfo(CategoryBean categoryBean) {
        // The previous selection is read before super runs, so the check below sees the value from
        // before this bind. -1 means no category was selected, and the first category's id is then
        // used.
        long old = selectCatId;
        super.onBindCategoryInfo(categoryBean);
        if (this.categoryBean != null) {
            if (old == -1) {
                long catId = this.categoryBean.getCategoryIdByPosition(0);
                mCategoryId = catId;
            }
            goodsList.setSelection(0);
            goodsAdapter.displayFooterView(true);
            if (isRecommendCategory(mCategoryId)) {
                mFilterSecondary.setVisibility(View.GONE);
            } else {
                if (mFilterSecondary.getVisibility() != View.VISIBLE) {
                    mFilterSecondary.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Examples: -5 and 0 are recommend ids, while -1 (nothing selected) and 7 are not.
     */
    protected boolean isRecommendCategory(long catId) {
        return catId < -1L || catId == ID_RECOMMEND_CATEGORY;
    }


    /**
     * A tap toggles or switches the panel. If it is hidden, it opens. If it is open with a
     * different list, it stays open and is rebuilt. If it is open with the same list, it closes.
     * needUpdate is true when the size differs or any pair fails match() position by position.
     * Empty or null lists are ignored.
     */
    private void displayFilterCard(int categoryType, List<GoodsFilter> filters) {
        if ((filters != null) && (!filters.isEmpty())) {
            boolean needUpdate = false;
            if (mCurrentFilter == null || mCurrentFilter.size() != filters.size()) {
                needUpdate = true;
            } else {
                for (int i = 0; i < mCurrentFilter.size(); i++) {
                    if (!mCurrentFilter.get(i).match(filters.get(i))) {
                        needUpdate = true;
                        break;
                    }
                }
            }

            if (mFilterClickListener == null) {
                mFilterClickListener = new FilterClickListener();
            }

            // Trace: visible with a new list gives true; visible with the same list gives false;
            // hidden gives true whatever needUpdate is.
            mFiltersVisible = mFiltersVisible && needUpdate ? true : !mFiltersVisible;
            mCurrentFilter = filters;
            displayFilterCardContainer(categoryType, mFiltersVisible ? View.VISIBLE : View.GONE);
            // Cards are rebuilt only when the list changed, so reopening the same list keeps its
            // views and their highlight colors.
            if (needUpdate && mFiltersVisible) {
                mFilterCardContainer.removeAllViews();
                LinearLayout cardContainer = null;
                // Weight 1 with zero width splits each row into equal thirds.
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                final LinearLayout.LayoutParams packetLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int textPadding = Utilities.dip2px(context, 10);
                int textPaddingButtom = Utilities.dip2px(context, 10);
                int textColor = context.getResources().getColor(R.color.colorUserText);
                int selectTextColor = context.getResources().getColor(R.color.golden);
                float textSize = 14;
                for (int i = 0; i < filters.size(); i++) {
                    GoodsFilter filter = filters.get(i);
                    // A new row starts at every third filter: with four filters, indexes 0 and 3
                    // open the rows.
                    if (i % CARD_COUNT_PER_ROW == 0) {
                        cardContainer = new LinearLayout(context);
                        cardContainer.setOrientation(LinearLayout.HORIZONTAL);
                        cardContainer.setLayoutParams(packetLp);
                        mFilterCardContainer.addView(cardContainer);
                    }
                    if (cardContainer != null) {
                        TextView textView = new TextView(context);
                        // Highlight the currently selected category or sort filter
                        if (filter.filterType == GoodsFilter.TYPE_FILTER_CATEGORY && filter.filterId == mFilterCategoryId) {
                            textView.setTextColor(selectTextColor);
                        } else if (filter.filterType == GoodsFilter.TYPE_FILTER_SORT && filter.filterId == mFilterSortBy) {
                            textView.setTextColor(selectTextColor);
                        } else {
                            textView.setTextColor(textColor);
                        }
                        textView.setPadding(0, textPadding, 0, textPaddingButtom);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        textView.setLayoutParams(lp);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(filter.text);
                        textView.setTag(filter);
                        textView.setOnClickListener(mFilterClickListener);
                        cardContainer.addView(textView);
                    }
                }
                // cardContainer is the last row here and cannot be null, because the list was
                // checked to be non-empty. With four filters the last row holds one card, so two
                // blank views are added to keep card widths equal.
                int end = CARD_COUNT_PER_ROW - cardContainer.getChildCount();
                for (int i = 0; i < end; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(lp);
                    cardContainer.addView(textView);
                    // The blank views have no tag, so FilterClickListener ignores their clicks.
                    textView.setOnClickListener(mFilterClickListener);
                }
            }
        }
    }

    @Override
    public void onBindGoodsMore(CategoryBean.CategoryMore categoryMore) {
        if (categoryMore != null && categoryMore.getEntry() != null) {
            List<CategoryBean.ItemPage> list = categoryMore.getEntry();
            if (list == null || list.isEmpty())
                return;
            // A response for another category or sort, for example one that arrives after the user
            // changed either, is dropped so it is not mixed into the current list.
            if (categoryMore.getParentCatId() != mCategoryId || categoryMore.getSortBy() != mFilterSortBy) {
                return;
            }
            // Each page gets the offset where it starts, and the running total moves past its
            // items. From offset 20, pages of 10 and 5 items get offsets 20 and 30 and end at 35.
            int offset = categoryMore.getOffset();
            for (int i = 0; i < list.size(); i++) {
                CategoryBean.ItemPage page = list.get(i);
                page.setNativeOffset(offset);
                goodsAdapter.addGoodsList(page);
                offset += page.getCatItemList().size();
            }
            //如果有数据加载
            if (offset > categoryMore.getOffset()) {
                cartController.updateGoodsState();
            } else if (goodsAdapter instanceof GoodsListAdapterV2) {
                ((GoodsListAdapterV2) goodsAdapter).resetCount();
            }
        }
    }

    @Override
    public void onCommodityNotFound(int offset) {
        // Non-default sorts request secondary id "0". The default sort uses the chosen secondary
        // id, or categoryBean's secondary ids for this offset when none is chosen.
        String ids = "0";
        if (mFilterSortBy == DEFAULT_SORT) {//综合排序使用二级分类
            if (mFilterCategoryId != DEFAULT_SECONDARY_ID) {
                ids = "" + mFilterCategoryId;
            } else {
                ids = categoryBean.getSecondaryCategoryIds(mCategoryId, offset);
            }
        }
        // The next page is fetched from the offset the adapter found missing, with the current
        // sort.
        this.loadMoreCategory(this, mCategoryId, ids, offset, mFilterSortBy, 2);
    }

    protected void loadMoreCategory(Director.CategoryCallbacks listener, long parentCatId,
                                    String secondaryCatIds, int offset, long sortBy, int version) {
        // Recommend categories are bound at once from categoryBean's stored list when one exists
        // for this sort, and then no request is made. In every other case, and when no stored list
        // exists, the director loads the page.
        if (isRecommendCategory(parentCatId)) {
            CategoryBean.CategoryMore categoryMore = categoryBean.getCategoryInitList(parentCatId, sortBy);
            if (categoryMore != null) {
                this.onBindGoodsMore(categoryMore);
                return;
            }
        }
        director.loadMoreCategory(this, categoryBean, parentCatId, secondaryCatIds, offset, sortBy, version);
    }

    @Override
    protected void onGoodsListScroll(int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
        // Work is done only when the first visible row changed. countVisibleMin keeps the smallest
        // non-zero visible count seen. lastFirstVisible is updated on every call, and the style
        // toggle uses it.
        if (lastFirstVisible != firstVisibleItem) {
            if (visibleItemCount > 0 && visibleItemCount < countVisibleMin)
                countVisibleMin = visibleItemCount;
            countTotal = totalItemCount;
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            if (lastFirstVisible < firstVisibleItem) {// scroll up
                // updateCategorySelection is empty in this class, so these calls have no effect
                // here.
                updateCategorySelection(firstVisibleItem, lastVisibleItem);
            } else if (lastFirstVisible > firstVisibleItem) {// scroll down
                updateCategorySelection(firstVisibleItem, lastVisibleItem);
            }
        }
        lastFirstVisible = firstVisibleItem;
    }

    @Override
    protected void updateCategorySelection(int firstVisibleItem, int lastVisibleItem) {

    }

    /**
     * Maps sort ids 0 to 3 to their tracking events; other ids log nothing.
     */
    private void sortTypeST(long sort) {
        if (sort == 0) {
            filterSortComprehensiveST();
        } else if (sort == 1) {
            filterSortSalemostST();
        } else if (sort == 2) {
            filterSortPricelowestST();
        } else if (sort == 3) {
            filterSortPricehighestST();
        }
    }

    /**
     * Handles every filter card. It records the picked category or sort, updates that label and
     * logs it, then either re-sorts locally or reloads from offset 0. The panel always closes
     * afterward, and mCurrentFilter is cleared so the next open rebuilds the cards with the new
     * highlight.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && (tag instanceof GoodsFilter)) {
                GoodsFilter filter = (GoodsFilter) tag;
                if (filter.filterType == GoodsFilter.TYPE_FILTER_CATEGORY) {
                    mFilterCategoryId = filter.filterId;
                    mFilterSecondaryTextView.setText(filter.text);
                    if (mFilterCategoryId == DEFAULT_SECONDARY_ID) {
                        filterAllST();
                    } else {
                        filterOtherST();
                    }
                } else if (filter.filterType == GoodsFilter.TYPE_FILTER_SORT) {
                    mFilterSortBy = filter.filterId;
                    mFilterAllTextView.setText(filter.text);
                    sortTypeST(mFilterSortBy);
                }
                // Recommend categories are re-sorted inside the adapter with no request, except
                // for sort id 1, which takes the reload path.
                if (isRecommendCategory(mCategoryId) && mFilterSortBy != 1L) {
                    ((GoodsListAdapterV2) goodsAdapter).setSortBy(mFilterSortBy);
                    displayFilterCardContainer(-1, View.GONE);
                    mCurrentFilter = null;
                } else {
                    String ids;
                    // A chosen secondary id is sent alone. With no secondary chosen, the default
                    // sort sends the offset-0 secondary ids and other sorts send "0", matching
                    // onCommodityNotFound.
                    if (mFilterCategoryId != DEFAULT_SECONDARY_ID) {
                        ids = "" + mFilterCategoryId;
                    } else {
                        if (mFilterSortBy == DEFAULT_SORT) {
                            ids = categoryBean.getSecondaryCategoryIds(mCategoryId, 0);
                        } else {
                            ids = "0";
                        }
                    }
                    mCurrentFilter = null;
                    // The count follows the same cases: a per-secondary count for a chosen
                    // secondary, otherwise the category count with true under the default sort and
                    // false for other sorts.
                    if (mFilterCategoryId != DEFAULT_SECONDARY_ID) {
                        int count = categoryBean.getCommodityCount(mCategoryId, mFilterCategoryId);
                        goodsAdapter.setCount(count);
                    } else {
                        if (mFilterSortBy == DEFAULT_SORT) {
                            int count = categoryBean.getCommodityCount(mCategoryId, true);
                            goodsAdapter.setCount(count);
                        } else {
                            int count = categoryBean.getCommodityCount(mCategoryId, false);
                            goodsAdapter.setCount(count);
                        }
                    }
                    goodsList.setSelection(0);
                    loadMoreCategory(CategoryPresenterV2.this, mCategoryId, ids, 0, mFilterSortBy, 2);
                    displayFilterCardContainer(-1, View.GONE);
                }
            }
        }
    }

    /**
     * One card in the filter panel: its type (category or sort), its id and its label.
     */
    public static class GoodsFilter {

        public static final int TYPE_FILTER_CATEGORY = 0;
        public static final int TYPE_FILTER_SORT = 1;

        int filterType;
        long filterId;
        String text;

        public GoodsFilter(int filterType, long filterId, String text) {
            this.filterType = filterType;
            this.filterId = filterId;
            this.text = text;
        }

        /**
         * Two filters match when type, id and label all agree. TextUtils.equals treats two null
         * labels as equal, and a null argument never matches.
         */
        boolean match(GoodsFilter filter) {
            return filter != null
                    && filterType == filter.filterType
                    && TextUtils.equals(text, filter.text)
                    && filterId == filter.filterId;
        }
    }

    /**
     * Sets the default add-to-cart tracking tag, the same tag recommendST sets.
     */
    protected void setAddCartSpm() {
        goodsAdapter.setAddCartSpm("a_garsabex.b_category.c_addToCart.d_1");
    }


    protected void setGoodsSpm() {
        goodsAdapter.setGoodsSpm("a_garsabex.b_category.c_goodsList.d_0");
    }

    /**
     * Recommend categories switch the add-to-cart tag to d_1 and log the recommend event.
     */
    protected void recommendST() {
        goodsAdapter.setAddCartSpm("a_garsabex.b_category.c_addToCart.d_1");
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_recommend.d_0");
    }

    /**
     * Ordinary categories switch the add-to-cart tag to d_0 and log the event with the category
     * id.
     */
    protected void categoryListST() {
        goodsAdapter.setAddCartSpm("a_garsabex.b_category.c_addToCart.d_0");
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_categoryList.d_0", mCategoryId);
    }

    protected void filterSecondaryEntryST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSecondary.d_0");
    }

    /**
     * Logged when the all-secondary card (id 0) is picked; filterOtherST logs any other pick along
     * with its id.
     */
    protected void filterAllST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSecondary.d_1");
    }

    protected void filterOtherST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSecondary.d_2", mFilterCategoryId);
    }

    protected void filterSortEntryST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSort.d_0");
    }

    /**
     * The four sort events below are chosen by sortTypeST from the sort id.
     */
    protected void filterSortComprehensiveST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSort.d_4");
    }

    protected void filterSortSalemostST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSort.d_1");
    }

    protected void filterSortPricelowestST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSort.d_2");
    }

    protected void filterSortPricehighestST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_filterSort.d_3");
    }

    /**
     * Logged when the toggle switches back to list style 0; showAsGridST logs the switch to style
     * 1.
     */
    protected void showAsListST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_listStyle.d_0");
    }

    protected void showAsGridST() {
        STAgent.onClickEvent(context, "a_garsabex.b_category.c_listStyle.d_1");
    }

}
