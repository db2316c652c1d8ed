/*
 * Builds a popular-items row: one wide banner image above three product cells, each with an image,
 * a corner badge, a pair of prices and either a brand and name or an ad line. The constructor
 * converts the fixed badge size and padding from dp to pixels once. getView inflates and wires a
 * ViewHolder when it cannot reuse one and records the banner and cell image widths; it then binds
 * the banner and the first three items and points the holder's click listener at the row. The
 * image tags carry -1 for the banner and 0 to 2 for the cells, and the listener turns the tag into
 * the link to open. Widths and options live on the workshop, so every row using this instance
 * shares them.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.PopularShowV4;
import com.melteno.garsabex.model.ScrollingRow;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;
import com.melteno.garsabex.view.MoneyTextView;
import com.melteno.garsabex.view.RectangleImageView;

import java.util.List;

public class PopularWorkshopV4 extends AbstractViewWorkshop {

    private DisplayImageOptions options;
    /**
     * The badge is a 36dp square; paddingTop, 4dp, is passed twice to setLeftCornerImg when the
     * badge is placed on a cell image.
     */
    private int cornerWidth,cornerHeight,paddingTop;
    /**
     * Pixel widths requested from UrlProvider for the banner and the cell images; they are set
     * only when a view is inflated and then reused by every later bind on this workshop.
     */
    int mealBigWidth,mealSmallWidth;
    
    public PopularWorkshopV4(Context context, LayoutInflater inflater) {
        init(context, inflater);
        options = ImageLoaderHelper.getItemDefaultImageOptions();
        cornerHeight = Utilities.dip2px(context, 36);
        cornerWidth = cornerHeight;
        paddingTop = Utilities.dip2px(context, 4);       
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return MartShowFactory.VIEW_TYPE_POPULAR_V4;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder viewHolder = null;
        // Example: a recycled view given a row of two items still takes this branch, so the view
        // returned carries none of the earlier row's images or text.
        if (convertView == null || convertView.getTag() == null
                || ((PopularShowV4.PopularRowV4) martShowRow).getItemList().size() < 3) {
            convertView = inflater.inflate(R.layout.view_popular, null);
            viewHolder = new ViewHolder();
            viewHolder.itemOnClickListener = new ItemOnClickListener();
            viewHolder.mealBig = (ImageView) convertView.findViewById(R.id.item_image_0);
            // Tag -1 marks the banner; the click listener maps it to the row's own link instead of
            // an item's.
            viewHolder.mealBig.setTag(-1);
            viewHolder.mealBig.setOnClickListener(viewHolder.itemOnClickListener);

            viewHolder.mealFirst = (RectangleImageView) convertView.findViewById(R.id.item_image_1);
            viewHolder.mealFirst.setTag(0);
            viewHolder.mealFirst.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.itemName1 = (TextView) convertView.findViewById(R.id.item_name_1);
            viewHolder.itemBrand1 = (TextView) convertView.findViewById(R.id.item_brand_1);
            viewHolder.itemGoodsAd1 = (TextView) convertView.findViewById(R.id.item_ad_1);
            viewHolder.itemPrice1 = (MoneyTextView) convertView.findViewById(R.id.item_price_1);
            viewHolder.itemCheapPrice1 = (MoneyTextView) convertView.findViewById(R.id.item_cheap_price_1);

            viewHolder.mealSecond = (RectangleImageView) convertView.findViewById(R.id.item_image_2);
            viewHolder.mealSecond.setTag(1);
            viewHolder.mealSecond.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.itemName2 = (TextView) convertView.findViewById(R.id.item_name_2);
            viewHolder.itemBrand2 = (TextView) convertView.findViewById(R.id.item_brand_2);
            viewHolder.itemGoodsAd2 = (TextView) convertView.findViewById(R.id.item_ad_2);
            viewHolder.itemPrice2 = (MoneyTextView) convertView.findViewById(R.id.item_price_2);
            viewHolder.itemCheapPrice2 = (MoneyTextView) convertView.findViewById(R.id.item_cheap_price_2);

            viewHolder.mealThird = (RectangleImageView) convertView.findViewById(R.id.item_image_3);
            viewHolder.mealThird.setTag(2);
            viewHolder.mealThird.setOnClickListener(viewHolder.itemOnClickListener);

            viewHolder.itemName3 = (TextView) convertView.findViewById(R.id.item_name_3);
            viewHolder.itemBrand3 = (TextView) convertView.findViewById(R.id.item_brand_3);
            viewHolder.itemGoodsAd3 = (TextView) convertView.findViewById(R.id.item_ad_3);
            viewHolder.itemPrice3 = (MoneyTextView) convertView.findViewById(R.id.item_price_3);
            viewHolder.itemCheapPrice3 = (MoneyTextView) convertView.findViewById(R.id.item_cheap_price_3);
            
            // Banner images are requested at the full screen width.
            mealBigWidth = Utilities.getScreenWidthPixels(context);
            // The first cell's layout width is reused as the request width for all three cell
            // images.
            mealSmallWidth = viewHolder.mealFirst.getLayoutParams().width;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PopularShowV4.PopularRowV4 row = (PopularShowV4.PopularRowV4) martShowRow;
        // At least three items are needed. Shorter rows bind nothing and get a fresh view above.
        if (row.getItemList().size() >= 3) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            
            List<ScrollingRow.ScrollMoreCell> list = row.getItemList();
            // Only the banner uses the stored options; the three cell images load with the
            // loader's default options.
            String imgUrl = UrlProvider.getImageUrl(context, row.getImgUrl(), mealBigWidth);
            imageLoader.displayImage(imgUrl, viewHolder.mealBig, options);
            
            imgUrl = UrlProvider.getImageUrl(context, list.get(0).getImgUrl(), mealSmallWidth);
            imageLoader.displayImage(imgUrl, viewHolder.mealFirst);
            // The item's hot icon is drawn as a corner badge, sized by the pixel values computed
            // in the constructor.
            viewHolder.mealFirst.setLeftCornerImg(list.get(0).getItemHotIcon(), cornerWidth, cornerHeight,paddingTop,paddingTop);
            String price = null;
            // Prices are floats, and a promotion price of 0 counts as no promotion in the check
            // below.
            float promotionPrice = list.get(0).getItemPromotionPrice();
            float itemPrice = list.get(0).getItemPrice();
            // Prices are divided by 100 before formatting. A discount shows only when a promotion
            // price is set and is below the list price. Promotion 1500 with price 2000 passes 15.0
            // as the current price and 20.0 as the original. Promotion 0, or 2500 against 2000,
            // shows 20.0 alone and hides the original.
            if (promotionPrice != 0 && itemPrice > promotionPrice) {
                price = this.resources.getString(R.string.item_goods_price, promotionPrice / 100);
                String itemPriceStr = this.resources.getString(R.string.item_goods_price, itemPrice / 100);
                viewHolder.itemCheapPrice1.setTextValue(price);
                viewHolder.itemPrice1.setOriginalValue(itemPriceStr);
                viewHolder.itemPrice1.setVisibility(View.VISIBLE);
            }else {
                // Without a discount, the list price goes in the current-price view and the
                // original-price view is hidden, so a recycled view shows no earlier original
                // price.
                price = this.resources.getString(R.string.item_goods_price, itemPrice / 100);
                viewHolder.itemCheapPrice1.setTextValue(price);
                viewHolder.itemPrice1.setVisibility(View.GONE);
            }
            // An ad line replaces the brand and name; visibility is set on both branches, so a
            // recycled view never shows both.
            if (TextUtils.isEmpty(list.get(0).getItemAdText())) {
                viewHolder.itemBrand1.setText(list.get(0).getItemBrand());
                viewHolder.itemName1.setText(list.get(0).getItemName());
                viewHolder.itemBrand1.setVisibility(View.VISIBLE);
                viewHolder.itemName1.setVisibility(View.VISIBLE);
                viewHolder.itemGoodsAd1.setVisibility(View.GONE);
            } else {
                viewHolder.itemGoodsAd1.setText(list.get(0).getItemAdText());
                viewHolder.itemBrand1.setVisibility(View.GONE);
                viewHolder.itemName1.setVisibility(View.GONE);
                viewHolder.itemGoodsAd1.setVisibility(View.VISIBLE);
            }
            
            // The second and third cells repeat the first cell's binding with items 1 and 2.
            imgUrl = UrlProvider.getImageUrl(context, list.get(1).getImgUrl(), mealSmallWidth);
            imageLoader.displayImage(imgUrl, viewHolder.mealSecond);
            viewHolder.mealSecond.setLeftCornerImg(list.get(1).getItemHotIcon(), cornerWidth, cornerHeight,paddingTop,paddingTop);
            promotionPrice = list.get(1).getItemPromotionPrice();
            itemPrice = list.get(1).getItemPrice();
            if (promotionPrice != 0 && itemPrice > promotionPrice) {
                price = this.resources.getString(R.string.item_goods_price, promotionPrice / 100);
                String itemPriceStr = this.resources.getString(R.string.item_goods_price, itemPrice / 100);
                viewHolder.itemCheapPrice2.setTextValue(price);
                viewHolder.itemPrice2.setOriginalValue(itemPriceStr);   
                viewHolder.itemPrice2.setVisibility(View.VISIBLE);  
            }else {
                price = this.resources.getString(R.string.item_goods_price, itemPrice / 100);
                viewHolder.itemCheapPrice2.setTextValue(price);
                viewHolder.itemPrice2.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(list.get(1).getItemAdText())) {
                viewHolder.itemBrand2.setText(list.get(1).getItemBrand());
                viewHolder.itemName2.setText(list.get(1).getItemName());
                viewHolder.itemBrand2.setVisibility(View.VISIBLE);
                viewHolder.itemName2.setVisibility(View.VISIBLE);
                viewHolder.itemGoodsAd2.setVisibility(View.GONE);
            } else {
                viewHolder.itemGoodsAd2.setText(list.get(1).getItemAdText());
                viewHolder.itemBrand2.setVisibility(View.GONE);
                viewHolder.itemName2.setVisibility(View.GONE);
                viewHolder.itemGoodsAd2.setVisibility(View.VISIBLE);
            }
  
            imgUrl = UrlProvider.getImageUrl(context, list.get(2).getImgUrl(), mealSmallWidth);
            imageLoader.displayImage(imgUrl, viewHolder.mealThird);
            viewHolder.mealThird.setLeftCornerImg(list.get(2).getItemHotIcon(), cornerWidth, cornerHeight,paddingTop,paddingTop);
            promotionPrice = list.get(2).getItemPromotionPrice();
            itemPrice = list.get(2).getItemPrice();
            if (promotionPrice != 0 && itemPrice > promotionPrice) {
                price = this.resources.getString(R.string.item_goods_price, promotionPrice / 100);
                String itemPriceStr = this.resources.getString(R.string.item_goods_price, itemPrice / 100);
                viewHolder.itemCheapPrice3.setTextValue(price);
                viewHolder.itemPrice3.setOriginalValue(itemPriceStr);   
                viewHolder.itemPrice3.setVisibility(View.VISIBLE);  
            }else {
                price = this.resources.getString(R.string.item_goods_price,itemPrice / 100);
                viewHolder.itemCheapPrice3.setTextValue(price);
                viewHolder.itemPrice3.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(list.get(2).getItemAdText())) {
                viewHolder.itemBrand3.setText(list.get(2).getItemBrand());
                viewHolder.itemName3.setText(list.get(2).getItemName());
                viewHolder.itemBrand3.setVisibility(View.VISIBLE);
                viewHolder.itemName3.setVisibility(View.VISIBLE);
                viewHolder.itemGoodsAd3.setVisibility(View.GONE);
            } else {
                viewHolder.itemGoodsAd3.setText(list.get(2).getItemAdText());
                viewHolder.itemBrand3.setVisibility(View.GONE);
                viewHolder.itemName3.setVisibility(View.GONE);
                viewHolder.itemGoodsAd3.setVisibility(View.VISIBLE);
            }
        }
        // This is set even for short rows that bind nothing, so taps on the fresh view still reach
        // this row.
        viewHolder.itemOnClickListener.setData(martShowRow);
        return convertView;
    }

    // 每个的点击,所以这里也有4个的点击
    private static class ViewHolder {
        ItemOnClickListener itemOnClickListener;
        ImageView mealBig;
        RectangleImageView mealFirst;
        TextView itemName1, itemBrand1, itemGoodsAd1;
        MoneyTextView itemPrice1, itemCheapPrice1;
               
        RectangleImageView mealSecond;
        TextView itemName2, itemBrand2, itemGoodsAd2;
        MoneyTextView itemPrice2, itemCheapPrice2;
       
        RectangleImageView mealThird;
        TextView itemName3, itemBrand3, itemGoodsAd3;   
        MoneyTextView itemPrice3, itemCheapPrice3;     
        
    }

    class ItemOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            // The row must be a PopularRowV4. getView supplies it for every row it binds.
            PopularShowV4.PopularRowV4 item = (PopularShowV4.PopularRowV4) martShow;
            // Tag -1 passes the bounds check for any list, so the banner always opens the row's
            // link; tags 0 to 2 open an item only if the list holds that index. Example: with two
            // items, a tap on the third cell (tag 2) fails 2 < 2 and does nothing.
            int position = (Integer) v.getTag();
            if (position < item.getItemList().size()) {
                String url = null;
                if (position == -1) {
                    url = UrlProvider.getFullUrl(item.getContentUrl());
                } else {
                    url = UrlProvider.getFullUrl(item.getItemList().get(position).getContentUrl());
                }
                startActivity(context, url);
            }
        }
    }
}
