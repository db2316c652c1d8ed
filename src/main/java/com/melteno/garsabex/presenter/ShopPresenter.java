/*
 * Specializes CategoryPresenterV2 for one shop's page. A single shop id serves as the shopIds
 * filter for searches and category loads. onCreate registers with the Director's shop callbacks
 * and onDestroy removes them. Category results fill a header with the shop's name, hours, prices,
 * icon, color and open state. The remaining overrides supply shop-specific statistics codes and
 * click handling for the base class's hook methods. The header views are looked up in
 * getCategoryContainer and used without null checks in onBindCategoryInfo, so the container must
 * be built before shop info is bound.
 */
package com.melteno.garsabex.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.CategoryBean;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.CircleImageView;

public class ShopPresenter extends CategoryPresenterV2 {

    /**
     * Returned by getShopIds and appended to the search URL as the shopIds parameter.
     */
    private String shopId;

    private View mBack;
    private View mSearch;
    private View mErrorBack;
    private View mErrorBackTitle;

    private View mShopStatus;
    private TextView mShopName;
    private TextView mSendPrice;
    private TextView mShipment;
    private TextView mBusinessTime;
    private TextView mShopDescription;

    private ImageView mShopTag;
    private CircleImageView mShopIcon;
    private View mHeadContainer;

    private static final int TYPE = 1;

    /**
     * The base constructor runs before the id is stored, so anything it calls sees shopId as null.
     */
    public ShopPresenter(String shopId, Context ctx) {
        super(ctx);
        setShopId(shopId);
    }

    /**
     * Fills fields inherited from the base class. The callback registration made here is undone
     * only in onDestroy.
     */
    @Override
    public void onCreate() {
        OneApplication app = (OneApplication) context.getApplicationContext();
        director = app.getDirector();
        director.addShopCallbacks(this);
        cartController = CartManager.getInstance(context);
        parentType = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected int getCategoryResourceId() {
        return R.layout.fragment_shop;
    }

    /**
     * Builds the base container from getCategoryResourceId, then looks up the shop header views
     * inside it.
     */
    @Override
    public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = super.getCategoryContainer(inflater, container, savedInstanceState);
        mHeadContainer = viewGroup.findViewById(R.id.shop_head);
        mBack = viewGroup.findViewById(R.id.shop_head_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both back buttons close the host only when the context is an Activity; otherwise
                // a tap does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // This second back bar is shown only while an error view is set; see setErrorView.
        mErrorBackTitle = viewGroup.findViewById(R.id.shop_head_back2_container);
        mErrorBack = viewGroup.findViewById(R.id.shop_head_back2);
        mErrorBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        mSearch = viewGroup.findViewById(R.id.shop_head_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String config_url = UrlProvider.getConfigUrl(context, "search");
                // Adds the shop filter with the right separator: "…/search" becomes
                // "…/search?shopIds=42" and "…/search?a=1" becomes "…/search?a=1&shopIds=42". An
                // empty config URL is left as is.
                if (!TextUtils.isEmpty(config_url)) {
                    if (config_url.contains("?")) {
                        config_url += ("&shopIds=" + getShopIds());
                    } else {
                        config_url += ("?shopIds=" + getShopIds());
                    }
                }
                String shop_spm = STAgent.spliceSpm(context, config_url, "a_garsabex.b_shop.c_3.d_");
                String prevRef = UrlProvider.getShopReferrer();
                NewPageGenerator.startNewPage(context, shop_spm, prevRef, 102);
            }
        });
        mShopName = (TextView) viewGroup.findViewById(R.id.shop_name);
        mShopIcon = (CircleImageView) viewGroup.findViewById(R.id.shop_icon);
        mShipment = (TextView) viewGroup.findViewById(R.id.shop_shipment);
        mBusinessTime = (TextView) viewGroup.findViewById(R.id.shop_business_time);
        mSendPrice = (TextView) viewGroup.findViewById(R.id.shop_sent_price);
        mShopDescription = (TextView) viewGroup.findViewById(R.id.shop_description);
        mShopTag = (ImageView) viewGroup.findViewById(R.id.shop_tag);
        mShopStatus = viewGroup.findViewById(R.id.shop_status_icon);
        return viewGroup;
    }

    @Override
    public String getShopIds() {
        return shopId;
    }

    @Override
    public int getCategoryType() {
        return TYPE;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    protected void setCategoryListPosition(int catPosition, boolean shouldFireEvent) {
        super.setCategoryListPosition(catPosition, shouldFireEvent);
    }

    /**
     * Shows the error back bar while an error view is present and hides it otherwise. The null
     * checks let this run before the header views are looked up.
     */
    @Override
    protected void setErrorView(View errorView) {
        super.setErrorView(errorView);
        if (errorView != null) {
            if (mErrorBackTitle != null) {
                mErrorBackTitle.setVisibility(View.VISIBLE);
            }
        } else {
            if (mErrorBackTitle != null) {
                mErrorBackTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The base class binds first. The header is updated only when both the bean and its shop info
     * are present.
     */
    @Override
    public void onBindCategoryInfo(CategoryBean info) {
        super.onBindCategoryInfo(info);
        if (info != null) {
            CategoryBean.ShopInfoV0 v0 = info.getShopInfo();
            if (v0 != null) {
                Resources resources = context.getResources();
                mShopName.setText(v0.getName());
                mBusinessTime.setText(resources.getString(R.string.string_shop_business_time, v0.getOpenTime()));
                mSendPrice.setText(resources.getString(R.string.string_shop_send_price, v0.getLeastAmount()));
                mShipment.setText(resources.getString(R.string.string_shop_shipment, v0.getDeliveryAmount()));
                mShopDescription.setText(v0.getFreightDesc());
                ImageLoader.getInstance().displayImage(v0.getShopFavicon(), mShopIcon);
                mHeadContainer.setBackgroundResource(getHeadBackgroundResId(v0.getColor()));
                // The tag icon appears only when there is a freight description to go with it.
                mShopTag.setVisibility(TextUtils.isEmpty(v0.getFreightDesc()) ? View.GONE : View.VISIBLE);
                try {
                    // Any exception while loading the open/closed drawable is printed and
                    // swallowed, leaving the previous status icon.
                    Drawable status = v0.isOnsell() ? resources.getDrawable(R.drawable.shop_status_open)
                            : resources.getDrawable(R.drawable.shop_status_close);
                    ((ImageView) mShopStatus).setImageDrawable(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ignores the caller's categoryVersion and always asks the base class for version 3.
     */
    @Override
    protected void loadMoreCategory(Director.CategoryCallbacks c, long catId, String shopIds,
                                    int pageNumber, long currentCatId, int categoryVersion) {
        super.loadMoreCategory(c, catId, shopIds, pageNumber, currentCatId, 3);
    }

    /**
     * Maps 0 to green, 1 to red, 2 to blue and 3 to purple backgrounds; any other value, e.g. 5,
     * falls back to the R.color.red color resource.
     */
    private int getHeadBackgroundResId(int ordinal) {
        return ordinal == 0 ? R.drawable.bg_shop_green :
                ordinal == 1 ? R.drawable.bg_shop_red :
                        ordinal == 2 ? R.drawable.bg_shop_blue :
                                ordinal == 3 ? R.drawable.bg_shop_purple : R.color.red;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does not call the base onDestroy. It unregisters the shop callbacks and the cart observer
     * (mCart must have been set) and resets selectCatId to -1.
     */
    @Override
    public void onDestroy() {
        director.removeShopCallbacks(this);
        mCart.unregisterCartObserver();
        selectCatId = -1L;
        if (goodsAdapter != null) {
            goodsAdapter.onDestroy();
        }
    }

    @Override
    protected void setAddCartSpm() {
        goodsAdapter.setAddCartSpm("a_garsabex.b_shop.c_addToCart.d_1");
    }

    @Override
    protected void setGoodsSpm() {
        goodsAdapter.setGoodsSpm("a_garsabex.b_shop.c_1.d_");
    }

    /**
     * Resets the add-to-cart code to d_1 before logging, so later add-to-cart clicks from the
     * recommend view are reported as d_1. categoryListST switches it to d_0.
     */
    @Override
    protected void recommendST() {
        goodsAdapter.setAddCartSpm("a_garsabex.b_shop.c_addToCart.d_1");
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_recommend.d_0");
    }

    @Override
    protected void categoryListST() {
        goodsAdapter.setAddCartSpm("a_garsabex.b_shop.c_addToCart.d_0");
        // The click event carries the current category id.
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_categoryList.d_0", mCategoryId);
    }

    @Override
    protected void filterSecondaryEntryST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSecondary.d_0");
    }

    @Override
    protected void filterAllST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSecondary.d_1");
    }

    @Override
    protected void filterOtherST() {
        // The click event carries the chosen filter category id.
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSecondary.d_2",
                mFilterCategoryId);
    }

    @Override
    protected void filterSortEntryST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSort.d_0");
    }

    @Override
    protected void filterSortComprehensiveST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSort.d_4");
    }

    @Override
    protected void filterSortSalemostST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSort.d_1");
    }

    @Override
    protected void filterSortPricelowestST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSort.d_2");
    }

    @Override
    protected void filterSortPricehighestST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_filterSort.d_3");
    }

    @Override
    protected void showAsListST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_listStyle.d_0");
    }

    @Override
    protected void showAsGridST() {
        STAgent.onClickEvent(context, "a_garsabex.b_shop.c_listStyle.d_1");
    }

    /**
     * Opens the trade page with a shop-tagged spm and records the click against the shop referrer.
     */
    @Override
    protected void cartST() {
        String config_url = UrlProvider.getConfigUrl(context, "trade");
        String spm = STAgent.spliceSpm(context, config_url, "a_garsabex.b_shop.c_2.d_");
        String prevRef = UrlProvider.getShopReferrer();
        STAgent.onClickEvent(context, config_url, prevRef);
        NewPageGenerator.startNewPage(context, spm);
    }
}
