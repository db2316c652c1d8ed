/*
 * Renders a single-goods row from the first item of a HappyLifeRow: picture with a hot-icon
 * corner, brand and name, property text, current and original price, an optional footer link, and
 * cart quantity controls. getView creates or reuses a ViewHolder, fills it, and then hands both
 * the holder and the row to a listener shared by the row's clickable views. That listener sends
 * add and plus taps to CartManager, which reports the new count through onFinish. It handles minus
 * locally and opens pages for the footer and the goods areas. setGoodsNums shows either the add
 * button or the quantity counter.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.HappyLifeShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.main.view.MoneyTextView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.SLog;

public class HappyLifeWorkshop extends AbstractViewWorkshop {

    private int width;
    private int margins;
    private int cornerHeight;

    public HappyLifeWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        // Pixel sizes are converted once and reused for the hot-icon corner: 36dp wide, 16dp high,
        // with 5dp margins on both offsets.
        margins = DisplayUtils.dip2px(context, 5);
        width = DisplayUtils.dip2px(context, 36);
        cornerHeight = DisplayUtils.dip2px(context, 16);
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        ViewHolder vh = null;
        if (null == convertView || null == convertView.getTag()) {
            convertView = inflater.inflate(R.layout.happy_life_layout, null);
            vh = new ViewHolder();

            vh.happyLifeClickListener = new HappyLifeClickListener();

            vh.happyLifeClickArea = convertView.findViewById(R.id.happy_life_click_area);
            vh.happyLifeClickArea2 = convertView.findViewById(R.id.happy_life_click_area2);
            vh.happyLifeGoodsPic = (CornerImageView) convertView.findViewById(R.id.happy_life_goods_pic);
            vh.happyLifeGoodsName = (TextView) convertView.findViewById(R.id.happy_life_goods_name);
            vh.happyLifeGoodsSell = (TextView) convertView.findViewById(R.id.happy_life_goods_sell);
            vh.happyLifeGoodsOlderPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_older_price);
            vh.happyLifeGoodsPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_price);
            vh.happyLifeGoodsAdd = (TextView) convertView.findViewById(R.id.happy_life_goods_add);
            vh.happyLifeGoodsContainer = convertView.findViewById(R.id.happy_life_goods_container);
            vh.happyLifeGoodsPlus = convertView.findViewById(R.id.happy_life_goods_plus);
            vh.happyLifeGoodsNum = (TextView) convertView.findViewById(R.id.happy_life_goods_num);

            vh.happyLifeGoodsMinus = convertView.findViewById(R.id.happy_life_goods_minus);
            vh.happyLifeFootView = convertView.findViewById(R.id.happy_life_footView);
            vh.happyLifeFootContent = (TextView) convertView.findViewById(R.id.happy_life_foot_content);

            vh.happyLifeGoodsAdd.setOnClickListener(vh.happyLifeClickListener);
            vh.happyLifeGoodsPlus.setOnClickListener(vh.happyLifeClickListener);
            vh.happyLifeGoodsMinus.setOnClickListener(vh.happyLifeClickListener);
            vh.happyLifeFootContent.setOnClickListener(vh.happyLifeClickListener);

            vh.happyLifeClickArea.setOnClickListener(vh.happyLifeClickListener);
            vh.happyLifeClickArea2.setOnClickListener(vh.happyLifeClickListener);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The cast assumes every row given to this workshop is a HappyLifeRow. Any other row type
        // throws ClassCastException, whereas null passes the cast and is caught by the check
        // below.
        HappyLifeShow.HappyLifeRow happyLifeRow = (HappyLifeShow.HappyLifeRow) martShow;
        // A row with no items returns the view without binding any data or rebinding the listener.
        if(happyLifeRow == null || happyLifeRow.getItemList() == null || happyLifeRow.getItemList().size() < 1){
            return convertView;
        }
        // The image URL is requested at the picture view's layout width.
        ImageLoader.getInstance().displayImage(UrlProvider.getItemImageUrl(context, ((GoodsCell) happyLifeRow.getItemList().get(0)).getImgUrl(), vh.happyLifeGoodsPic.getLayoutParams().width), vh.happyLifeGoodsPic);
        GoodsCell goodsCell = (GoodsCell) happyLifeRow.getItemList().get(0);
        vh.happyLifeGoodsPic.setLeftCornerImg(goodsCell.getItemHotIcon(), width, cornerHeight, margins, margins);
        // The displayed name is the brand and the name joined by a single space.
        vh.happyLifeGoodsName.setText(goodsCell.getItemBrand() + " " + goodsCell.getItemName());
        vh.happyLifeGoodsSell.setText(goodsCell.getProperty());

        if(TextUtils.isEmpty(happyLifeRow.getBottomText())){
            vh.happyLifeFootView.setVisibility(View.GONE);
        }else{
            vh.happyLifeFootView.setVisibility(View.VISIBLE);
            vh.happyLifeFootContent.setText(happyLifeRow.getBottomText());
        }
        // Prices are integers divided by 100, so 1990 is formatted as 19.9 through the string
        // resource. The promotion price is shown only when the item is discounted and the price
        // differs. Otherwise the original-price view is cleared so that a recycled view shows no
        // stale value.
        if (goodsCell.isDiscount() && goodsCell.getItemPromotionPrice() != goodsCell.getItemPrice()) {
            vh.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price, (double) goodsCell.getItemPromotionPrice() / 100));
            vh.happyLifeGoodsOlderPrice.setOriginalValue(resources.getString(R.string.item_goods_price, (double) goodsCell.getItemPrice() / 100));
        } else {
            vh.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price, (double) goodsCell.getItemPrice() / 100));
            vh.happyLifeGoodsOlderPrice.setOriginalValue("");
        }

        // Rebinding is required because a recycled holder's listener would otherwise act on the
        // previously shown row.
        vh.happyLifeClickListener.setData(vh, martShow);
        setGoodsNums(vh, goodsCell.getGoodsCount());

        return convertView;
    }

    private void setGoodsNums(ViewHolder vh, int value) {
        if (vh == null) {
            return;
        }
        // Zero shows only the add button. Any other value, including a negative one, shows the
        // counter with that number.
        if (value == 0) {
            vh.happyLifeGoodsAdd.setVisibility(View.VISIBLE);
            vh.happyLifeGoodsContainer.setVisibility(View.GONE);
        } else {
            vh.happyLifeGoodsAdd.setVisibility(View.GONE);
            vh.happyLifeGoodsContainer.setVisibility(View.VISIBLE);
            vh.happyLifeGoodsNum.setText(value + "");
        }
    }

    @Override
    public int getViewType(MartShowRow martRow) {
        // Returns the same type for every row, whatever its content.
        return 18;
    }

    private static class ViewHolder {
        View happyLifeClickArea;
        View happyLifeClickArea2;
        CornerImageView happyLifeGoodsPic;
        TextView happyLifeGoodsName;
        TextView happyLifeGoodsSell;
        MoneyTextView happyLifeGoodsOlderPrice;//原价
        MoneyTextView happyLifeGoodsPrice;//促销价格
        View happyLifeGoodsContainer;
        TextView happyLifeGoodsAdd;//添加按钮
        View happyLifeGoodsPlus;//增加的那个View
        View happyLifeGoodsMinus;//减少按钮
        TextView happyLifeGoodsNum;
        View happyLifeFootView;
        TextView happyLifeFootContent;

        HappyLifeClickListener happyLifeClickListener;


    }

    /**
     * One listener exists per holder. It reads the first GoodsCell of the bound row on every
     * click, so it always acts on the current data.
     */
    private class HappyLifeClickListener implements View.OnClickListener, CartManager.AddCartListener {

        private MartShowRow martShowRow;
        private ViewHolder holder;

        public HappyLifeClickListener() {

        }

        public void setData(ViewHolder holder, MartShowRow martShowRow) {
            this.holder = holder;
            this.martShowRow = martShowRow;
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before setData has run are ignored.
            if (holder == null) {
                return;
            }
            HappyLifeShow.HappyLifeRow happyLifeRow = (HappyLifeShow.HappyLifeRow) martShowRow;
            GoodsCell goodsCell = (GoodsCell) happyLifeRow.getItemList().get(0);
            // Dispatch uses view identity against the holder's fields, so only the views wired in
            // getView trigger an action.
            if (view == holder.happyLifeGoodsAdd) {//物品购物车定位到添加按钮
                // The anchor view passed to CartManager is the add button here and the counter
                // container for plus. The resulting count comes back through onFinish because this
                // listener is passed as the callback.
                CartManager.getInstance(view.getContext()).addCart(context, holder.happyLifeGoodsAdd, view, goodsCell, this);
            } else if (view == holder.happyLifeGoodsPlus) {//物品购物车定位到加号按钮
                CartManager.getInstance(view.getContext()).addCart(context, holder.happyLifeGoodsContainer, view, goodsCell, this);
            } else if (view == holder.happyLifeGoodsMinus) {//数量减少
                // The decrement stops at zero. The cell's count changes first, then CartManager
                // receives the item id as a string, the new count and the shop id, and finally the
                // view is refreshed. For example, going from 1 to 0 swaps the counter back to the
                // add button.
                if (goodsCell.getGoodsCount() > 0) {
                    goodsCell.setGoodsCount(goodsCell.getGoodsCount() - 1);
                    CartManager.getInstance(context).setCartData(goodsCell.getItemId() + "", goodsCell.getGoodsCount(), goodsCell.getShopId(), CartManager.getInstance(context).getHomeListGoodsStateListener());
                    setGoodsNums(holder, goodsCell.getGoodsCount());
                }
            } else if (view == holder.happyLifeFootContent) {//跳到更多的理想生活
                NewPageGenerator.startNewPage(context, happyLifeRow.getContentUrl());
            } else if (view == holder.happyLifeClickArea || view == holder.happyLifeClickArea2) { // 跳转商品详情
                NewPageGenerator.startNewPage(context, goodsCell.getContentUrl());
            }
        }

        @Override
        public void onFinish(int[] intLoc, GoodsCell goodsCell) {
            SLog.d("nyb", "onFinish:" + goodsCell.getItemName() + ",数量:" + goodsCell.getGoodsCount());
            setGoodsNums(holder, goodsCell.getGoodsCount());
        }
    }

}
