/*
 * Builds or recycles a list row for one goods item: an image with a corner badge, name,
 * description, up to two tags, a price with an optional original price, cart add/plus/minus
 * controls and an optional footer link. getView inflates the layout only when there is no tagged
 * view to reuse, caches the children in a ViewHolder kept as the view's tag, and wires the
 * clickable children to one HappyLifeClickListener owned by that holder. Each bind points that
 * listener at the current row through setData. Clicks go to CartManager or open a page, and the
 * counter is redrawn through setGoodsNums after a local decrement or when CartManager reports a
 * finished add.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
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

public class HappyLifeWorkshopV5 extends AbstractViewWorkshop {

    /**
     * Badge geometry for the image's left corner, converted from 5 dp, 36 dp and 16 dp to pixels
     * once here so each bind reuses the values.
     */
    private int margins;
    private int width;
    private int height;

    public HappyLifeWorkshopV5(Context context, LayoutInflater inflater) {
        init(context, inflater);
        margins = DisplayUtils.dip2px(context, 5);
        width = DisplayUtils.dip2px(context, 36);
        height = DisplayUtils.dip2px(context, 16);
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder holder;
        // A view without a tag has no cached holder, so it is inflated fresh instead of being
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.happy_life_layout_v5, null);
            holder = new ViewHolder();
            holder.happyLifeClickListener = new HappyLifeClickListener();
            holder.happyLifeClickArea = convertView.findViewById(R.id.happy_life_click_area);
            holder.happyLifeClickArea2 = convertView.findViewById(R.id.happy_life_click_area2);
            holder.happyLifeGoodsPic = (CornerImageView) convertView.findViewById(R.id.happy_life_goods_pic);
            holder.happyLifeGoodsName = (TextView) convertView.findViewById(R.id.happy_life_goods_name);
            holder.itemTagsLayout = (LinearLayout) convertView.findViewById(R.id.item_tags_layout);
            holder.itemTag1 = (TextView) convertView.findViewById(R.id.item_tag1);
            holder.itemTag2 = (TextView) convertView.findViewById(R.id.item_tag2);
            holder.itemDesc = (TextView) convertView.findViewById(R.id.item_desc);
            holder.happyLifeGoodsOlderPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_older_price);
            holder.happyLifeGoodsPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_price);
            holder.happyLifeGoodsAdd = (TextView) convertView.findViewById(R.id.happy_life_goods_add);
            holder.happyLifeGoodsContainer = convertView.findViewById(R.id.happy_life_goods_container);
            holder.happyLifeGoodsPlus = convertView.findViewById(R.id.happy_life_goods_plus);
            holder.happyLifeGoodsNum = (TextView) convertView.findViewById(R.id.happy_life_goods_num);
            holder.happyLifeGoodsMinus = convertView.findViewById(R.id.happy_life_goods_minus);
            holder.happyLifeFootView = convertView.findViewById(R.id.happy_life_footView);
            holder.happyLifeFootContent = (TextView) convertView.findViewById(R.id.happy_life_foot_content);
            holder.itemBottomLine = convertView.findViewById(R.id.happy_life_botttom_divider);

            // All six clickable views share the holder's single listener, which tells them apart
            // in onClick by comparing the clicked view with the holder fields.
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

        // Assumes every row given to this workshop is a HappyLifeRow. A null row or an empty item
        // list returns the view as is, leaving any content from an earlier bind in place.
        final HappyLifeShow.HappyLifeRow happyLifeRow = (HappyLifeShow.HappyLifeRow) martShowRow;
        if (happyLifeRow == null || happyLifeRow.getItemList() == null || happyLifeRow.getItemList().size() < 1) {
            return convertView;
        }

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Only the first item of the row is shown, whatever the list length.
        GoodsCell goodsCell = (GoodsCell) happyLifeRow.getItemList().get(0);

        AppTraceTool.bindTraceData(convertView, goodsCell.getSpmContent());
        // The requested image size comes from the picture's layout params width, which is already
        // set before the view is measured.
        imageLoader.displayImage(UrlProvider.getItemImageUrl(context, goodsCell.getImgUrl(), holder.happyLifeGoodsPic.getLayoutParams().width), holder.happyLifeGoodsPic);

        holder.happyLifeGoodsPic.setLeftCornerImg(goodsCell.getItemHotIcon(), width, height, margins, margins);
        holder.happyLifeGoodsName.setText(goodsCell.getItemName() + goodsCell.getProperty());
        // The description is cleared explicitly so a recycled view does not keep the text of the
        // row it showed before.
        if (!TextUtils.isEmpty(goodsCell.getItemDesc())) {
            holder.itemDesc.setText(goodsCell.getItemDesc());
        } else {
            holder.itemDesc.setText("");
        }
        // Footer and bottom divider are mutually exclusive: a blank footer text shows the divider,
        // any other text shows the footer instead.
        if (TextUtils.isEmpty(happyLifeRow.getBottomText())) {
            holder.happyLifeFootView.setVisibility(View.GONE);
            holder.itemBottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.itemBottomLine.setVisibility(View.GONE);
            holder.happyLifeFootView.setVisibility(View.VISIBLE);
            holder.happyLifeFootContent.setText(happyLifeRow.getBottomText());
        }

        // Prices are kept in hundredths and divided by 100 for display, so 1990 is formatted as
        // 19.9. The promotion price and the struck original are used only when the item is flagged
        // as discounted and the two prices differ; otherwise the regular price is shown and the
        // original price is cleared.
        if (goodsCell.isDiscount() && goodsCell.getItemPromotionPrice() != goodsCell.getItemPrice()) {
            holder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price,
                    goodsCell.getItemPromotionPrice() / 100d));

            holder.happyLifeGoodsOlderPrice.setOriginalValue(resources.getString(R.string.item_goods_price,
                    goodsCell.getItemPrice() / 100d));
        } else {
            holder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price,
                    goodsCell.getItemPrice() / 100d));
            holder.happyLifeGoodsOlderPrice.setOriginalValue("");
        }
        // The holder is reused across rows, so the listener must be rebound on every call or
        // clicks would act on the row this view showed before.
        holder.happyLifeClickListener.setData(holder, martShowRow);
        setGoodsNums(holder, goodsCell.getGoodsCount());

        // No tags hides the whole tag area. One tag shows only the first slot, and two or more
        // show the first two, dropping the rest.
        if (goodsCell.getItemTags() == null || goodsCell.getItemTags().size() <= 0) {
            holder.itemTagsLayout.setVisibility(View.GONE);
        } else {
            holder.itemTagsLayout.setVisibility(View.VISIBLE);
            if (goodsCell.getItemTags().size() == 1) {
                holder.itemTag1.setVisibility(View.VISIBLE);
                holder.itemTag1.setText(goodsCell.getItemTags().get(0));
                holder.itemTag2.setVisibility(View.GONE);
            } else if (goodsCell.getItemTags().size() >= 2) {
                holder.itemTag1.setVisibility(View.VISIBLE);
                holder.itemTag1.setText(goodsCell.getItemTags().get(0));
                holder.itemTag2.setVisibility(View.VISIBLE);
                holder.itemTag2.setText(goodsCell.getItemTags().get(1));
            } else {
                holder.itemTag1.setVisibility(View.GONE);
                holder.itemTag2.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * A count of 0 shows the add button and hides the plus/minus container; any other count swaps
     * them and writes the number, so 3 shows the container with "3".
     */
    private void setGoodsNums(ViewHolder holder, int nums) {
        if (holder == null) {
            return;
        }
        if (nums == 0) {
            holder.happyLifeGoodsAdd.setVisibility(View.VISIBLE);
            holder.happyLifeGoodsContainer.setVisibility(View.GONE);
        } else {
            holder.happyLifeGoodsAdd.setVisibility(View.GONE);
            holder.happyLifeGoodsContainer.setVisibility(View.VISIBLE);
            holder.happyLifeGoodsNum.setText("" + nums);
        }
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        // Every row bound here reports the constant type 18, different from the 23, 22 and 6 used
        // by the other workshops shown, so views are recycled only between rows of this layout.
        return 18;
    }

    /**
     * Lives in the inflated view's tag so findViewById runs once per inflated view instead of once
     * per bind.
     */
    private static class ViewHolder {
        View happyLifeClickArea;
        View happyLifeClickArea2;
        CornerImageView happyLifeGoodsPic;

        TextView happyLifeGoodsName;
        LinearLayout itemTagsLayout;
        TextView itemTag1;
        TextView itemTag2;
        TextView itemDesc;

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
        View itemBottomLine;
    }

    /**
     * Non-static so it can use the workshop's context. It acts as both the click handler and the
     * callback CartManager calls when an add finishes.
     */
    private class HappyLifeClickListener implements View.OnClickListener, CartManager.AddCartListener {
        private MartShowRow martShowRow;
        private ViewHolder holder;

        public void setData(ViewHolder holder, MartShowRow martShowRow) {
            this.holder = holder;
            this.martShowRow = martShowRow;
        }

        @Override
        public void onClick(View view) {
            // Before setData has run there is no holder, and the click is ignored.
            if (holder == null) {
                return;
            }
            HappyLifeShow.HappyLifeRow happyLifeRow = (HappyLifeShow.HappyLifeRow) martShowRow;
            // The item is read again on each click, so the action applies to the row most recently
            // bound through setData.
            GoodsCell goodsCell = (GoodsCell) happyLifeRow.getItemList().get(0);
            if (view == holder.happyLifeGoodsAdd) {
                // The add button and the plus button both go through CartManager.addCart with this
                // listener as the callback; only the view passed as the anchor differs, the add
                // button here and the counter container for plus.
                CartManager.getInstance(view.getContext()).addCart(context, holder.happyLifeGoodsAdd, view, goodsCell, this);
            } else if (view == holder.happyLifeGoodsPlus) {
                CartManager.getInstance(view.getContext()).addCart(context, holder.happyLifeGoodsContainer, view, goodsCell, this);
            } else if (view == holder.happyLifeGoodsMinus) {
                // A decrement happens only above zero. It changes the cell's count locally, pushes
                // the new count to CartManager keyed by the item id as a string, then redraws the
                // counter at once without waiting for a callback.
                if (goodsCell.getGoodsCount() > 0) {
                    goodsCell.setGoodsCount(goodsCell.getGoodsCount() - 1);
                    CartManager.getInstance(context).setCartData("" + goodsCell.getItemId(), goodsCell.getGoodsCount(), goodsCell.getShopId(), CartManager.getInstance(context).getHomeListGoodsStateListener());
                    setGoodsNums(holder, goodsCell.getGoodsCount());
                }
            } else if (view == holder.happyLifeFootContent) {
                // The footer opens the row's content URL, while the two click areas below open the
                // item's own URL.
                NewPageGenerator.startNewPage(context, happyLifeRow.getContentUrl());
            } else if (view == holder.happyLifeClickArea || view == holder.happyLifeClickArea2) {
                NewPageGenerator.startNewPage(context, goodsCell.getContentUrl());
            }
        }

        @Override
        public void onFinish(int[] location, GoodsCell goodsCell) {
            // Redraws the counter from the count on the cell CartManager passes back once an add
            // completes.
            setGoodsNums(holder, goodsCell.getGoodsCount());
        }
    }
}
