/*
 * Renders a single-goods row with picture, hot-icon corner, name, selling text, price pair,
 * optional footer link and add-to-cart controls, reusing views through a ViewHolder kept in the
 * convertView tag. getView binds only the first goods cell of the row and re-points the holder's
 * one click listener at the current holder and row. The listener picks its action by which view
 * was tapped: add and plus go through CartManager and record a cart click event, minus lowers the
 * count and syncs the cart, and the footer and click areas open pages. setGoodsNums swaps between
 * the add button and the quantity controls and runs on bind, after a minus and when CartManager
 * reports a finished add.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.model.HappyLifeShow;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.MoneyTextView;

public class HappyLifeWorkshop extends AbstractViewWorkshop {


    private static class ViewHolder {
        View happyLifeClickArea;
        View happyLifeClickArea2;
        CornerImageView happyLifeGoodsPic;
        TextView happyLifeGoodsName;
        TextView happyLifeGoodsSell;
        MoneyTextView happyLifeGoodsOlderPrice;
        MoneyTextView happyLifeGoodsPrice;
        TextView happyLifeGoodsAdd;
        View happyLifeGoodsContainer;
        View happyLifeGoodsPlus;
        TextView happyLifeGoodsNum;
        View happyLifeGoodsMinus;

        View happyLifeFootView;
        TextView happyLifeFootContent;

        HappyLifeClickListener happyLifeClickListener;
    }


    /**
     * Pixel sizes converted from 5 dp and 36 dp in the constructor; getView passes width as the
     * hot-icon corner image's width and height and margins as its two margins.
     */
    private int margins;
    private int width;

    public HappyLifeWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        margins = Utilities.dip2px(context, 5);
        width = Utilities.dip2px(context, 36);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        // Always returns 18 whatever the row holds.
        return 18;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder holder;
        // A view with no ViewHolder tag is treated as new and inflated with its click wiring.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.happy_life_layout,null);
            holder = new ViewHolder();

            holder.happyLifeClickListener = new HappyLifeClickListener();

            holder.happyLifeClickArea = convertView.findViewById(R.id.happy_life_click_area);
            holder.happyLifeClickArea2 = convertView.findViewById(R.id.happy_life_click_area2);

            holder.happyLifeGoodsPic = (CornerImageView) convertView.findViewById(R.id.happy_life_goods_pic);
            holder.happyLifeGoodsName = (TextView) convertView.findViewById(R.id.happy_life_goods_name);
            holder.happyLifeGoodsSell = (TextView) convertView.findViewById(R.id.happy_life_goods_sell);
            holder.happyLifeGoodsOlderPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_older_price);
            holder.happyLifeGoodsPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_price);
            holder.happyLifeGoodsAdd = (TextView) convertView.findViewById(R.id.happy_life_goods_add);
            holder.happyLifeGoodsContainer = convertView.findViewById(R.id.happy_life_goods_container);
            holder.happyLifeGoodsPlus = convertView.findViewById(R.id.happy_life_goods_plus);
            holder.happyLifeGoodsNum = (TextView) convertView.findViewById(R.id.happy_life_goods_num);
            holder.happyLifeGoodsMinus = convertView.findViewById(R.id.happy_life_goods_minus);
            holder.happyLifeFootView = convertView.findViewById(R.id.happy_life_footView);
            holder.happyLifeFootContent = (TextView) convertView.findViewById(R.id.happy_life_foot_content);

            // All six clickable views share one listener, which tells them apart by identity in
            // onClick.
            holder.happyLifeGoodsAdd.setOnClickListener(holder.happyLifeClickListener);
            holder.happyLifeGoodsPlus.setOnClickListener(holder.happyLifeClickListener);
            holder.happyLifeGoodsMinus.setOnClickListener(holder.happyLifeClickListener);
            holder.happyLifeFootContent.setOnClickListener(holder.happyLifeClickListener);
            holder.happyLifeClickArea.setOnClickListener(holder.happyLifeClickListener);
            holder.happyLifeClickArea2.setOnClickListener(holder.happyLifeClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Casts before the null check, so the row must be a HappyLifeRow; a null row or an empty
        // item list returns the view without binding any content.
        HappyLifeShow.HappyLifeRow happyLifeRow = (HappyLifeShow.HappyLifeRow) martShowRow;
        if (happyLifeRow == null || happyLifeRow.getItemList() == null || happyLifeRow.getItemList().size() < 1)
            return convertView;


        ImageLoader imageLoader = ImageLoader.getInstance();

        GoodsCell goodsCell = happyLifeRow.getItemList().get(0);

        // The image URL is requested at the picture's layout width.
        String goodsImageUrl = UrlProvider.getItemImageUrl(context, goodsCell.getImgUrl(), holder.happyLifeGoodsPic.getLayoutParams().width);
        imageLoader.displayImage(goodsImageUrl,holder.happyLifeGoodsPic);

        holder.happyLifeGoodsPic.setLeftCornerImg(goodsCell.getItemHotIcon(), width, width, margins, margins);

        // Brand and name are joined by one space, for example brand "A" and name "Milk" give "A
        // Milk".
        holder.happyLifeGoodsName.setText(goodsCell.getItemBrand() + " " + goodsCell.getItemName());
        holder.happyLifeGoodsSell.setText(goodsCell.getProperty());

        // An empty or null bottom text hides the whole footer; otherwise the footer is shown with
        // that text.
        if (TextUtils.isEmpty(happyLifeRow.getBottomText())) {
            holder.happyLifeFootView.setVisibility(View.GONE);
        } else {
            holder.happyLifeFootView.setVisibility(View.VISIBLE);
            holder.happyLifeFootContent.setText(happyLifeRow.getBottomText());
        }

        // The promotion price is shown only when the discount flag is set and it differs from the
        // list price. Prices are divided by 100.0 before formatting, so a promotion price of 1990
        // and list price of 2990 reach the format strings as 19.9 and 29.9; otherwise the list
        // price is shown and the old price is cleared.
        if (goodsCell. isDiscount() && goodsCell.getItemPromotionPrice() != goodsCell.
                getItemPrice()) {

            holder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price, goodsCell.
                    getItemPromotionPrice() / 100.0));
            holder.happyLifeGoodsOlderPrice.setOriginalValue(resources.getString(R.string.item_goods_price,goodsCell.
                    getItemPrice() / 100.0));

        } else {
            holder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price,goodsCell.
                    getItemPrice() / 100.0));
            holder.happyLifeGoodsOlderPrice.setOriginalValue("");

        }

        // Binding the listener after the views are filled makes clicks act on this row's first
        // cell and this holder.
        holder.happyLifeClickListener.setData(holder, martShowRow);

        // 设置初始的商品数量
        setGoodsNums(holder, goodsCell.getGoodsCount());

        return convertView;
    }

    /**
     * Inner so it can use the workshop's context and setGoodsNums; it also receives CartManager's
     * add callback, which refreshes the count display.
     */
    private class HappyLifeClickListener implements View.OnClickListener, CartManager.AddCartListener {
        private ViewHolder holder;
        private MartShowRow martShowRow;

        public void setData(ViewHolder holder, MartShowRow cell) {
            this.holder = holder;
            this.martShowRow = cell;
        }

        @Override
        public void onClick(View view) {
            // Clicks before setData has run do nothing.
            if (holder != null) {
                HappyLifeShow.HappyLifeRow happyLifeRow = (HappyLifeShow.HappyLifeRow) martShowRow;

                GoodsCell goodsCell = happyLifeRow.getItemList().get(0);
                // Add and plus both call addCart and log a "cart" click event with the main-page
                // referrer; they differ only in the view passed as the second argument, the add
                // button or the quantity container.
                if (view == holder.happyLifeGoodsAdd) {
                    CartManager.getInstance(view.getContext()).addCart(context, holder.happyLifeGoodsAdd, view, goodsCell, this);

                    String spm = STAgent.getSpm(goodsCell.getContentUrl());
                    String refer = UrlProvider.getMainPageReferrer();

                    STAgent.onClickEvent(context, spm, refer, goodsCell.getId(), "cart");
                } else if (view == holder.happyLifeGoodsPlus) {
                    CartManager.getInstance(view.getContext()).addCart(context, holder.happyLifeGoodsContainer, view, goodsCell, this);

                    String spm = STAgent.getSpm(goodsCell.getContentUrl());
                    String refer = UrlProvider.getMainPageReferrer();

                    STAgent.onClickEvent(context, spm, refer, goodsCell.getId(), "cart");
                } else if (view == holder.happyLifeGoodsMinus) {
                    // Decrements only from a positive count, so the count never goes below 0;
                    // going from 1 to 0 makes setGoodsNums show the add button again.
                    if (goodsCell.getGoodsCount() > 0) {
                        goodsCell.setGoodsCount(goodsCell.getGoodsCount() - 1);

                        // The new count is written to the cart under the item id as a string,
                        // together with the shop id and the home-list state listener.
                        CartManager.getInstance(context).
                                setCartData(goodsCell.getItemId() + "", goodsCell.getGoodsCount(), goodsCell.getShopId(),
                                        CartManager.getInstance(context).getHomeListGoodsStateListener());

                        setGoodsNums(holder, goodsCell.getGoodsCount());
                    }
                } else if (view == holder.happyLifeFootContent) {

                    // The footer click logs an event whose spm is spliced from the row's content
                    // URL and a fixed spm string, then opens the row's content URL.
                    String spm = STAgent.spliceSpm(context, happyLifeRow.getContentUrl(), "a_garsabex.b_index.c_xzsh.d_0");
                    String refer = UrlProvider.getMainPageReferrer();

                    STAgent.onClickEvent(context, spm, refer);

                    NewPageGenerator.startNewPage(context, happyLifeRow.getContentUrl());
                } else if (view == holder.happyLifeClickArea || view == holder.happyLifeClickArea2) {
                    NewPageGenerator.startNewPage(context, goodsCell.getContentUrl());
                }
            }
        }

        @Override
        public void onFinish(int[] startLocation, GoodsCell cell) {
            SLog.d("nyb", "onFinish:" + cell.getItemName() + ",数量:" + cell.getGoodsCount());
            setGoodsNums(holder, cell.getGoodsCount());
        }
    }

    /**
     * A null holder is ignored. A count of 0 shows the add button and hides the quantity controls;
     * any other count shows the controls with the number as text, so 3 displays "3".
     */
    private void setGoodsNums(ViewHolder viewHolder, int num) {
        if (viewHolder != null) {
            if (num == 0) {
                viewHolder.happyLifeGoodsAdd.setVisibility(View.VISIBLE);
                viewHolder.happyLifeGoodsContainer.setVisibility(View.GONE);
            } else {
                viewHolder.happyLifeGoodsAdd.setVisibility(View.GONE);
                viewHolder.happyLifeGoodsContainer.setVisibility(View.VISIBLE);
                viewHolder.happyLifeGoodsNum.setText(num + "");
            }
        }
    }
}
