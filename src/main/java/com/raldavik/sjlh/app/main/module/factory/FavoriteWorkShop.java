/*
 * Renders one row of a favorites list as two side-by-side goods cells, binding each GoodsCell's
 * image, name, description, prices and cart count into a cached ViewHolder. getView inflates the
 * layout and builds the holder only when the recycled view has no tag, then rebinds both columns
 * on every call. getHolder wires each column's image, plus-only, plus and minus controls to that
 * column's own listener, and getView hands both listeners the current row. The listeners open the
 * goods page, add to the cart through CartManager, or decrement the count, and redraw their column
 * through setGoodsNums.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.FavoriteShow;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.main.view.MoneyTextView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.SLog;

/**
 * 收藏夹商品两列
 */
public class FavoriteWorkShop extends AbstractViewWorkshop {
    /**
     * Square size for both goods images, built once in the constructor and applied to every holder
     * that getHolder creates.
     */
    private RelativeLayout.LayoutParams itemGoodsViewLp;
    /**
     * Width in pixels of the corner badge that setLeftCornerImg draws on each image.
     */
    private int width;
    private int cornerHeight;
    /**
     * Left and top offset in pixels for that corner badge.
     */
    private int margins;

    public FavoriteWorkShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        // Each cell is half of the screen width after 46dp of horizontal spacing is removed. For
        // example, on a 1080px screen where dip2px turns 46dp into 138px, each square is (1080 -
        // 138) / 2 = 471px.
        int itemViewSize = (DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dip2px(context, 46)) / 2;
        itemGoodsViewLp = new RelativeLayout.LayoutParams(itemViewSize, itemViewSize);
        int dis = DisplayUtils.dip2px(context, 5);
        // The bottom margin is zero, so the 5dp gap is only above and beside each image.
        itemGoodsViewLp.setMargins(dis, dis, dis, 0);
        margins = DisplayUtils.dip2px(context, 5);
        width = DisplayUtils.dip2px(context, 36);
        cornerHeight = DisplayUtils.dip2px(context, 16);
    }

    @Override
    public int getViewType(MartShowRow row) {
        // Returns the same type for every row and ignores the row's contents.
        return 19;
    }

    @Override
    public View getView(MartShowRow data, View convertView) {
        ViewHolder holder;
        View ret = null;
        // A view with no tag is inflated anew. Any tagged convertView is cast to this class's
        // ViewHolder, so a recycled view tagged by another workshop would fail the cast.
        if (convertView == null || convertView.getTag() == null) {
            ret = inflater.inflate(R.layout.favorite_layout_lh, null);
            holder = getHolder(ret, itemGoodsViewLp);
            ret.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            ret = convertView;
        }
        // The row must be a FavoriteRow; any other MartShowRow subtype throws ClassCastException
        // here.
        FavoriteShow.FavoriteRow martShowRow = (FavoriteShow.FavoriteRow) data;
        // Both columns are always filled. A null row, a null list or fewer than two items returns
        // the view without binding anything.
        if (martShowRow == null || martShowRow.getItemList() == null || martShowRow.getItemList().size() < 2) {
            return ret;
        }
        // Read once per row; it decides below whether both dividers show.
        boolean isLast = martShowRow.isLastIndex();
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (int i = 0; i < 2; i++) {
            GoodsCell item = (GoodsCell) martShowRow.getItemList().get(i);
            AppTraceTool.bindTraceData(holder.favoriteGoodsParents[i], item.getSpmContent());
            // The image URL is requested at the image view's layout width, which getHolder set to
            // itemViewSize.
            imageLoader.displayImage(UrlProvider.getItemImageUrl(context, item.getImgUrl(),
                    holder.favoriteGoodsImage[i].getLayoutParams().width),
                    holder.favoriteGoodsImage[i]);
            if (!TextUtils.isEmpty(item.getItemBrand())) {
                holder.favoriteGoodsBrand[i].setText(item.getItemBrand());
                holder.favoriteGoodsBrand[i].setVisibility(View.VISIBLE);
            } else {
                holder.favoriteGoodsBrand[i].setVisibility(View.GONE);
            }
            holder.favoriteGoodsBrand[i].setVisibility(View.GONE);
            // Name and property are joined directly. A null property would show as the text
            // "null".
            holder.favoriteGoodsName[i].setText(item.getItemName() + item.getProperty());
            holder.favoriteGoodsDesc[i].setText(item.getItemDesc());
            holder.favoriteGoodsImage[i].setLeftCornerImg(item.getItemHotIcon(), width, cornerHeight, margins, margins);
            // Prices are integers divided by 100.0 and passed to the item_goods_price format, so
            // 1990 becomes 19.9. The old price is filled only when the item is discounted and the
            // promotion price really differs; otherwise it is set to an empty string.
            if (item.isDiscount() && item.getItemPromotionPrice() != item.getItemPrice()) {
                holder.favoriteGoodsPrice[i].setTextValue(resources.getString(R.string.item_goods_price,
                        item.getItemPromotionPrice() / 100.0));
                holder.favoriteGoodsOldPrice[i].setOriginalValue(resources.getString(R.string.item_goods_price,
                        item.getItemPrice() / 100.0));
            } else {
                holder.favoriteGoodsPrice[i].setTextValue(resources.getString(R.string.item_goods_price,
                        item.getItemPrice() / 100.0));
                holder.favoriteGoodsOldPrice[i].setOriginalValue("");
            }

            holder.favoriteGoodsType[i].setVisibility(View.GONE);

            // Must run after the price branch, because setGoodsNums decides whether the old price
            // is visible at all.
            setGoodsNums(holder, i, item.getGoodsCount());

            // Dividers show under every row except the one flagged as last.
            if (!isLast) {
                holder.dividers[i].setVisibility(View.VISIBLE);
            } else {
                holder.dividers[i].setVisibility(View.GONE);
            }
        }
        // The listeners live in the recycled holder, so their row must be replaced on every bind.
        // Without this, clicks would act on whatever row last used this view.
        holder.favoriteClickListener.setData(holder, martShowRow);
        holder.favoriteClickListener2.setData(holder, martShowRow);
        return ret;
    }

    /**
     * With a count of zero, shows only the lone plus button and the old price. With any other
     * count, shows the minus/number/plus group with the count as text and hides the old price. For
     * example, 3 shows "3" in the group.
     */
    private void setGoodsNums(ViewHolder holder, int i, int nums) {
        if (holder == null) {
            return;
        }
        if (nums == 0) {
            holder.favoriteGoodsPlusOnly[i].setVisibility(View.VISIBLE);
            holder.favoriteGoodsCountContainer[i].setVisibility(View.GONE);
            //当数量为0的时候，要显示商品的原价
            holder.favoriteGoodsOldPrice[i].setVisibility(View.VISIBLE);
        } else {
            holder.favoriteGoodsPlusOnly[i].setVisibility(View.GONE);
            holder.favoriteGoodsCountContainer[i].setVisibility(View.VISIBLE);
            holder.favoriteGoodsNum[i].setText(nums + "");
            //当数量！=0的时候，要隐藏商品的原价
            holder.favoriteGoodsOldPrice[i].setVisibility(View.GONE);
        }
    }

    /**
     * Fills parallel arrays of length 2, where index 0 is the left column and index 1 the right.
     * Both images share the same params so the two columns are equal squares.
     */
    private ViewHolder getHolder(View view, ViewGroup.LayoutParams params) {
        ViewHolder holder = new ViewHolder();
        holder.itemGoodsViewLp = params;
        holder.favoriteGoodsParents = new View[2];
        holder.favoriteGoodsImage = new CornerImageView[2];
        holder.favoriteGoodsBrand = new TextView[2];
        holder.favoriteGoodsName = new TextView[2];
        holder.favoriteGoodsType = new TextView[2];
        holder.favoriteGoodsDesc = new TextView[2];
        holder.favoriteGoodsPrice = new MoneyTextView[2];
        holder.favoriteGoodsOldPrice = new MoneyTextView[2];
        holder.favoriteGoodsPlusOnly = new View[2];
        holder.favoriteGoodsCountContainer = new View[2];
        holder.favoriteGoodsMinus = new View[2];
        holder.favoriteGoodsNum = new TextView[2];
        holder.favoriteGoodsPlus = new View[2];

        // Two listeners are needed because each one is fixed to one column index.
        holder.favoriteClickListener = new FavoriteClickListener();
        holder.favoriteClickListener2 = new FavoriteClickListener2();

        holder.dividers = new View[2];

        holder.favoriteGoodsParents[0] = view.findViewById(R.id.favorite_goods_name_parent1);
        holder.favoriteGoodsImage[0] = (CornerImageView) view.findViewById(R.id.favorite_goods_image);
        holder.favoriteGoodsImage[0].setLayoutParams(params);
        holder.favoriteGoodsBrand[0] = (TextView) view.findViewById(R.id.favorite_goods_brand);
        holder.favoriteGoodsName[0] = (TextView) view.findViewById(R.id.favorite_goods_name);
        holder.favoriteGoodsType[0] = (TextView) view.findViewById(R.id.favorite_goods_type);
        holder.favoriteGoodsDesc[0] = (TextView) view.findViewById(R.id.favorite_goods_desc);
        holder.favoriteGoodsPrice[0] = (MoneyTextView) view.findViewById(R.id.favorite_goods_price);
        holder.favoriteGoodsOldPrice[0] = (MoneyTextView) view.findViewById(R.id.favorite_goods_old_price);
        holder.favoriteGoodsPlusOnly[0] = view.findViewById(R.id.favorite_goods_plus_only);
        holder.favoriteGoodsCountContainer[0] = view.findViewById(R.id.favorite_goods_count_container);
        holder.favoriteGoodsMinus[0] = view.findViewById(R.id.favorite_goods_minus);
        holder.favoriteGoodsNum[0] = (TextView) view.findViewById(R.id.favorite_goods_num);
        holder.favoriteGoodsPlus[0] = view.findViewById(R.id.favorite_goods_plus);
        // Image, plus-only, plus and minus clicks in the left column go to the first listener. The
        // parent view only receives trace data in getView.
        holder.favoriteGoodsImage[0].setOnClickListener(holder.favoriteClickListener);
        holder.favoriteGoodsPlusOnly[0].setOnClickListener(holder.favoriteClickListener);
        holder.favoriteGoodsPlus[0].setOnClickListener(holder.favoriteClickListener);
        holder.favoriteGoodsMinus[0].setOnClickListener(holder.favoriteClickListener);
        holder.dividers[0] = view.findViewById(R.id.divider_left);


        holder.favoriteGoodsParents[1] = view.findViewById(R.id.favorite_goods_name_parent2);
        holder.favoriteGoodsImage[1] = (CornerImageView) view.findViewById(R.id.favorite_goods_image2);
        holder.favoriteGoodsImage[1].setLayoutParams(params);
        holder.favoriteGoodsBrand[1] = (TextView) view.findViewById(R.id.favorite_goods_brand2);
        holder.favoriteGoodsName[1] = (TextView) view.findViewById(R.id.favorite_goods_name2);
        holder.favoriteGoodsType[1] = (TextView) view.findViewById(R.id.favorite_goods_type2);
        holder.favoriteGoodsDesc[1] = (TextView) view.findViewById(R.id.favorite_goods_desc2);
        holder.favoriteGoodsPrice[1] = (MoneyTextView) view.findViewById(R.id.favorite_goods_price2);
        holder.favoriteGoodsOldPrice[1] = (MoneyTextView) view.findViewById(R.id.favorite_goods_old_price2);
        holder.favoriteGoodsPlusOnly[1] = view.findViewById(R.id.favorite_goods_plus_only2);
        holder.favoriteGoodsCountContainer[1] = view.findViewById(R.id.favorite_goods_count_container2);
        holder.favoriteGoodsMinus[1] = view.findViewById(R.id.favorite_goods_minus2);
        holder.favoriteGoodsNum[1] = (TextView) view.findViewById(R.id.favorite_goods_num2);
        holder.favoriteGoodsPlus[1] = view.findViewById(R.id.favorite_goods_plus2);
        holder.favoriteGoodsImage[1].setOnClickListener(holder.favoriteClickListener2);
        holder.favoriteGoodsPlusOnly[1].setOnClickListener(holder.favoriteClickListener2);
        holder.favoriteGoodsPlus[1].setOnClickListener(holder.favoriteClickListener2);
        holder.favoriteGoodsMinus[1].setOnClickListener(holder.favoriteClickListener2);
        holder.dividers[1] = view.findViewById(R.id.divider_right);
        return holder;
    }

    /**
     * Handles clicks for the left column, which is item 0 of the row. It also passes itself to
     * CartManager.addCart, which calls onFinish so the column can redraw once the add completes.
     */
    private class FavoriteClickListener implements View.OnClickListener, CartManager.AddCartListener {
        ViewHolder viewHolder;
        FavoriteShow.FavoriteRow favoriteRow;

        /**
         * Called from getView on every bind, so both fields always point at the holder and row
         * currently shown.
         */
        public void setData(ViewHolder vh, FavoriteShow.FavoriteRow row) {
            viewHolder = vh;
            favoriteRow = row;
        }

        @Override
        public void onClick(View v) {
            // Guards clicks that arrive before the first setData.
            if (viewHolder == null) {
                return;
            }
            // Picks the action by comparing object identity. A plus-only click passes the
            // plus-only view as the anchor to addCart, and a plus click passes the count
            // container.
            if (v == viewHolder.favoriteGoodsImage[0]) {
                //点击
                NewPageGenerator.startNewPage(context, ((GoodsCell) favoriteRow.getItemList().get(0)).getContentUrl());
            } else if (v == viewHolder.favoriteGoodsPlusOnly[0]) {
                //加入购物车
                CartManager.getInstance(v.getContext()).addCart(context, viewHolder.favoriteGoodsPlusOnly[0], v, (GoodsCell) favoriteRow.getItemList().get(0), this);
            } else if (v == viewHolder.favoriteGoodsPlus[0]) {
                //加入购物车
                CartManager.getInstance(v.getContext()).addCart(context, viewHolder.favoriteGoodsCountContainer[0], v, (GoodsCell) favoriteRow.getItemList().get(0), this);
            } else if (v == viewHolder.favoriteGoodsMinus[0]) {
                //减
                if (((GoodsCell) favoriteRow.getItemList().get(0)).getGoodsCount() <= 0) {
                    // A count that is already zero or below makes minus do nothing, so the count
                    // never goes below zero here.
                    return;
                }
                ((GoodsCell) favoriteRow.getItemList().get(0)).setGoodsCount(((GoodsCell) favoriteRow.getItemList().get(0)).getGoodsCount() - 1);
                // Sends the decremented count to CartManager, keyed by the item id as a string,
                // together with the shop id and the home list goods-state listener.
                CartManager.getInstance(context).setCartData(((GoodsCell) favoriteRow.getItemList().get(0)).getItemId() + "",
                        ((GoodsCell) favoriteRow.getItemList().get(0)).getGoodsCount(), ((GoodsCell) favoriteRow.getItemList().get(0)).getShopId(), CartManager.getInstance(context).getHomeListGoodsStateListener());
                // Redraws at once from the model. For example, going from 1 to 0 switches back to
                // the lone plus button and shows the old price again.
                setGoodsNums(viewHolder, 0, ((GoodsCell) favoriteRow.getItemList().get(0)).getGoodsCount());
            }
        }

        @Override
        public void onFinish(int[] startLocation, GoodsCell cell) {
            SLog.d("nyb", "onFinish:" + cell.getItemName() + ",数量:" + cell.getGoodsCount());
            // Redraws the left column from the count carried by the returned cell.
            setGoodsNums(viewHolder, 0, cell.getGoodsCount());
        }
    }

    /**
     * Same handling as FavoriteClickListener, but for the right column, which is item 1 of the
     * row.
     */
    private class FavoriteClickListener2 implements View.OnClickListener, CartManager.AddCartListener {
        ViewHolder viewHolder;
        FavoriteShow.FavoriteRow favoriteRow;

        public void setData(ViewHolder vh, FavoriteShow.FavoriteRow row) {
            viewHolder = vh;
            favoriteRow = row;
        }

        @Override
        public void onClick(View v) {
            if (viewHolder == null) {
                return;
            }
            if (v == viewHolder.favoriteGoodsImage[1]) {
                //点击
                NewPageGenerator.startNewPage(context, ((GoodsCell) favoriteRow.getItemList().get(1)).getContentUrl());
            } else if (v == viewHolder.favoriteGoodsPlusOnly[1]) {
                //加入购物车
                CartManager.getInstance(v.getContext()).addCart(context, viewHolder.favoriteGoodsPlusOnly[1], v, (GoodsCell) favoriteRow.getItemList().get(1), this);
            } else if (v == viewHolder.favoriteGoodsPlus[1]) {
                //加入购物车
                CartManager.getInstance(v.getContext()).addCart(context, viewHolder.favoriteGoodsCountContainer[1], v, (GoodsCell) favoriteRow.getItemList().get(1), this);
            } else if (v == viewHolder.favoriteGoodsMinus[1]) {
                //减
                if (((GoodsCell) favoriteRow.getItemList().get(1)).getGoodsCount() <= 0) {
                    // A right-column count that is already zero makes minus do nothing.
                    return;
                }
                ((GoodsCell) favoriteRow.getItemList().get(1)).setGoodsCount(((GoodsCell) favoriteRow.getItemList().get(1)).getGoodsCount() - 1);
                // Sends the right item's new count, id and shop id to CartManager.
                CartManager.getInstance(context).setCartData(((GoodsCell) favoriteRow.getItemList().get(1)).getItemId() + "",
                        ((GoodsCell) favoriteRow.getItemList().get(1)).getGoodsCount(), ((GoodsCell) favoriteRow.getItemList().get(1)).getShopId(), CartManager.getInstance(context).getHomeListGoodsStateListener());
                // Redraws the right column from the decremented count.
                setGoodsNums(viewHolder, 1, ((GoodsCell) favoriteRow.getItemList().get(1)).getGoodsCount());
            }
        }

        @Override
        public void onFinish(int[] startLocation, GoodsCell cell) {
            SLog.d("nyb", "onFinish:" + cell.getItemName() + ",数量:" + cell.getGoodsCount());
            // Redraws the right column from the count carried by the returned cell.
            setGoodsNums(viewHolder, 1, cell.getGoodsCount());
        }
    }

    /**
     * Stored as the view's tag, so it is built once per inflated view. Each array holds the left
     * column at index 0 and the right at index 1.
     */
    private static class ViewHolder {
        View[] favoriteGoodsParents;
        CornerImageView[] favoriteGoodsImage;
        TextView[] favoriteGoodsBrand;
        TextView[] favoriteGoodsName;
        TextView[] favoriteGoodsType;
        TextView[] favoriteGoodsDesc;
        MoneyTextView[] favoriteGoodsPrice;
        MoneyTextView[] favoriteGoodsOldPrice;
        View[] favoriteGoodsPlusOnly;
        View[] favoriteGoodsCountContainer;
        View[] favoriteGoodsMinus;
        TextView[] favoriteGoodsNum;
        View[] favoriteGoodsPlus;

        FavoriteClickListener favoriteClickListener;
        FavoriteClickListener2 favoriteClickListener2;

        ViewGroup.LayoutParams itemGoodsViewLp;

        View[] dividers;
    }
}
