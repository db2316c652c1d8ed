/*
 * Serves a category goods list: getView reuses or inflates rows, and onBindHolder fills each row's
 * image, name, tags, prices, cart counter, sold-out badge and section header. Every clickable
 * child carries its list position as a view tag, and each listener turns that tag back into a cell
 * through getCommodity. A plus tap either adds to the cart at once or, for goods that need a
 * server price check, first asks the Director and adds only in the promotion callback. A minus tap
 * lowers the count locally and pushes the new total to CartManager. A row tap posts a delayed
 * message to the handler, which opens the detail page but skips the same address within one
 * second.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.Promotion;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.toolkit.EventToast;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.main.view.MoneyTextView;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends WindowAdapter {
    /**
     * Caches one row's child views and the three listeners made for it. It is stored as the row
     * view's tag, which lets getView recognise a recycled row. The listeners stay with the holder
     * across rebinds; which goods they act on comes only from the position tags.
     */
    protected static class ViewHolder {
        ImageView soldOutImage;
        CornerImageView goodsImage;
        MoneyTextView goodsPrice;
        TextView goodsName;
        TextView goodsWeight;
        MoneyTextView oldGoodsPrice;
        ViewGroup goodsTags;
        TextView goodsNums;
        View goodsCountContainer;
        View goodsPlus;
        View goodsPlusOnly;
        View divider;
        View parent1;
        View parent2;
        View parentView;
        View goodsMinus;
        View goodsTitleContainer;
        TextView goodsTitle;

        TextView goodsBrandName;
        View.OnClickListener plusListener;
        View.OnClickListener minusListener;
        View.OnClickListener parentListener;
    }

    /**
     * One instance is made per row holder. It handles plus taps and receives both the cart-add
     * result and the promotion check result for that row.
     */
    protected class PlusListener extends SPMListener
            implements CartManager.AddCartListener, Director.PromotionCallbacks {

        PlusListener(ViewHolder h) {
            contentHolder = h;
        }

        /**
         * Fixed at construction. It is the row whose counter and plus buttons the callbacks
         * update.
         */
        ViewHolder contentHolder;

        /**
         * The tapped cell and view saved while a price check is pending, so onPromotionChecked can
         * finish the add. Each precheck tap overwrites them.
         */
        Commodity.CommodityCell lastPlusCommodityCell;
        View lastPlusCommodityView;

        /**
         * A view without an Integer tag yields no cell and the tap is ignored. This covers rows
         * blanked by commodityNull, whose plus tag is null.
         */
        @Override
        public void onClick(View view) {
            Commodity.CommodityCell cell = null;
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                cell = getCommodity((int) tag);
            }

            if (cell == null) {
                return;
            }

            PreferenceProvider p = PreferenceProvider.instance(context);
            boolean isLogin = p.getIsLogin();
            boolean isPrecheck = cell.isPrecheckToServer();
            if (isPrecheck && !isLogin) {
                Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, context);
                return;
            }

            // The add only proceeds while the cart count is below stock. For example, with
            // quantity 3 and goodsCount 3, no add happens and the tip reads "仅剩 3 件".
            int quantity = cell.getQuantity();
            if (cell.getGoodsCount() < quantity) {
                if (isPrecheck) {
                    // Detaching both plus listeners before the asynchronous check blocks repeat
                    // taps from starting another check. onPromotionChecked always attaches them
                    // again.
                    contentHolder.goodsPlus.setOnClickListener(null);
                    contentHolder.goodsPlusOnly.setOnClickListener(null);

                    director.checkSpecialPrice(cell.getId(), this);
                    lastPlusCommodityView = view;
                    lastPlusCommodityCell = cell;
                } else {
                    // Goods that need no check are added straight away with a true promotion state
                    // and no message.
                    addToCartV2(contentHolder, view, cell, true, null, this);
                }
            } else {
                View target;
                // The tip is anchored to whichever control is showing: the counter when the item
                // is already in the cart, otherwise the lone plus button.
                if (contentHolder.goodsCountContainer.getVisibility() == View.VISIBLE) {
                    target = contentHolder.goodsCountContainer;
                } else {
                    target = contentHolder.goodsPlusOnly;
                }
                EventToast t = new EventToast(context);
                t.showTips(target, "仅剩 " + quantity +" 件");
            }
        }

        /**
         * Supplies UrlProvider's category referrer as this click listener's referrer id.
         */
        @Override
        public String getReferrerId() {
            return UrlProvider.getCategoryReferrer();
        }

        /**
         * Cart-add callback. groupResults is not used; the row's counter is refreshed from the
         * changed GoodsCell through the GoodsCell overload.
         */
        @Override
        public void onFinish(int[] groupResults, GoodsCell changedItem) {
            updateGoodsCount(contentHolder, changedItem);
        }

        @Override
        public void onPromotionChecked(Promotion promotion) {
            // The add happens only when a promotion result arrives and a tapped view and cell
            // were saved. The plus listeners are reattached in every case.
            if (promotion != null
                    && lastPlusCommodityView != null && lastPlusCommodityCell != null
                    && contentHolder != null) {
                // The price check's status and message take the place of the fixed true/null used
                // for goods that skip the check.
                addToCartV2(contentHolder, lastPlusCommodityView, lastPlusCommodityCell,
                        promotion.isStatus(), promotion.getMessage(), this);
            }
            if (contentHolder != null) {
                contentHolder.goodsPlus.setOnClickListener(contentHolder.plusListener);
                contentHolder.goodsPlusOnly.setOnClickListener(contentHolder.plusListener);
            }
        }
    }

    /**
     * Lowers the cart count of the tapped row by one.
     */
    protected class MinusListener implements View.OnClickListener {
        ViewHolder contentHolder;

        MinusListener(ViewHolder h) {
            contentHolder = h;
        }

        @Override
        public void onClick(View view) {
            Commodity.CommodityCell cell = null;
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                cell = getCommodity((int) tag);
            }

            if (cell == null) {
                return;
            }

            // At zero nothing happens. Otherwise the local cell is updated first, then CartManager
            // gets the new absolute count, then the row is redrawn. For example, a count of 2
            // sends 1 and the counter shows 1; a count of 1 sends 0, which hides the counter and
            // shows the lone plus button.
            int cartCount = cell.getGoodsCount();
            if (cell.getGoodsCount() > 0) {
                cartCount = cartCount - 1;
                cell.setGoodsCount(cartCount);
                long id = cell.getId();
                long shopId = cell.getShopId();
                CartManager manage = CartManager.getInstance(context);
                manage.setCartData(String.valueOf(id), cartCount, shopId, manage.getGategoryListGoodsStateListener());
                updateGoodsCount(contentHolder, cell);
            }
        }
    }

    /**
     * Row tap. The position is read from the goods_image child's tag, which onBindHolder sets; the
     * row view itself carries the holder as its tag, not a position.
     */
    protected class ParentListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            View fragChild = v.findViewById(R.id.goods_image);
            if (fragChild == null) {
                return;
            }

            int position = -1;
            Commodity.CommodityCell cell = null;
            Object tag = fragChild.getTag();
            if (tag instanceof Integer) {
                position = (int) tag;
                cell = getCommodity(position);
            }
            // A missing tag, a negative position or an empty cell ends the tap without navigation.
            if (cell == null || position < 0) {
                return;
            }
            Commodity.CommodityCell commodity = getCommodity(position);
            if(commodity == null)
            {
                return;
            }

            // The detail address is built from the cell's detail URL and its shop id as a string.
            String url = UrlProvider.getGoodDetailUrl(context, commodity.getDetailUrl(), "" + commodity.getShopId());

            // Pending start messages are removed first, so several taps within the 200 ms delay
            // open only the last one.
            handler.removeMessages(MSG_START_ACTIVITY);
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(KEY_URL, url);
            b.putLong(KEY_ID, commodity.getId());
            msg.what = MSG_START_ACTIVITY;
            msg.setData(b);

            handler.sendMessageDelayed(msg, 200);
        }

    }

    private String addCartSpm;
    private String goodsSpm;
    /**
     * Set by setSelection. refreshWindow resets it to -1 once the first visible row differs from
     * it.
     */
    private int selectPosition;

    /**
     * Pixel size of the corner badge drawn on the goods image, converted from 36 by 16 dp in the
     * constructor.
     */
    protected int cornerWidth;
    protected int cornerHeight;

    public void setAddCartSpm(String addCartSpm) {
        this.addCartSpm = addCartSpm;
    }
    public void setGoodsSpm(String goodsSpm) {
        this.goodsSpm = goodsSpm;
    }

    /**
     * The message code and bundle keys shared by ParentListener, which posts the detail address
     * and goods id, and the handler, which reads the address back.
     */
    private static final int MSG_START_ACTIVITY = 1;
    private static final String KEY_URL = "key_url";

    private static final String KEY_ID = "key_id";
    public static final int PAGE_SIZE = 35;

    /**
     * A solid divider-coloured placeholder. It is the image loader's default image and the image
     * shown on blanked rows.
     */
    private ColorDrawable defaultEmptyDrawable;

    private Drawable mShopClosing;
    /**
     * Badge drawable shown over the image when stock is zero.
     */
    private Drawable mSoldOut;

    protected Context context;

    private int goodsTagTextColor;
    private Drawable goodsTagBgDrawable;

    private DisplayImageOptions imageOptions;
    private Resources resources;

    private Director director;

    /**
     * Resolves resources, drawables and image options once, so binding does no resource lookups
     * for them. It also starts the adapter with an empty contentList.
     */
    public GoodsListAdapter(Context context, LayoutInflater inflater) {
        super(context);
        this.context = context;
        resources = context.getResources();

        this.inflater = inflater;
        director = Director.getInstance(context);
        contentList = new ArrayList<>();

        goodsTagTextColor = Color.parseColor("#666666");
        goodsTagBgDrawable = resources.getDrawable(R.drawable.bg_goods_tags);
        defaultEmptyDrawable = new ColorDrawable();
        defaultEmptyDrawable.setColor(resources.getColor(R.color.color_garsabex_divider));
        mSoldOut = resources.getDrawable(R.drawable.ic_sold_out);
        mShopClosing = resources.getDrawable(R.drawable.ic_shop_closing);
        imageOptions = ImageLoaderHelper.getImageOptions(defaultEmptyDrawable);


        cornerWidth = DisplayUtils.dip2px(context, 36);
        cornerHeight = DisplayUtils.dip2px(context, 16);
    }

    private View footerView;

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }


    /**
     * Does nothing when no footer is set. GONE rather than INVISIBLE, so a hidden footer takes no
     * space.
     */
    public void displayFooterView(boolean display) {
        final View footerView = getFooterView();
        if (footerView == null) {
            return;
        }

        footerView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * A convertView is reused only if its tag is a ViewHolder; otherwise a new row is inflated
     * with a null root, so the item layout's root layout parameters are not attached. When the
     * position has no commodity, the listener is told first and then the row is blanked instead of
     * bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.category_goods_list_item, null);
            holder = instanceHolder(convertView);
        }

        Commodity.CommodityCell commodity = getCommodity(position);
        if (commodity == null) {
            if (listListener != null) {
                listListener.onCommodityNotFound(position);
            }

            return commodityNull(convertView);
        }

        onBindHolder(holder, commodity, position, false);

        return convertView;
    }

    /**
     * hideTags is false when called from getView. The image's parent is made INVISIBLE rather than
     * GONE for a null cell, so the row keeps its size.
     */
    protected void onBindHolder(ViewHolder holder, Commodity.CommodityCell cell, int position,
                                boolean hideTags) {
        View child = (View) holder.goodsImage.getParent();
        if (child != null) {
            child.setVisibility(cell != null ? View.VISIBLE : View.INVISIBLE);
        }

        if (cell == null) {
            return;
        }

        // 埋点属性绑定
        AppTraceTool.bindTraceData(holder.parentView, cell.getSpmContent());

        holder.goodsTags.setVisibility(View.VISIBLE);
        // The image URL is sized by the image view's current width. Before the view's first layout
        // pass getWidth() returns 0.
        int width = holder.goodsImage.getWidth();
        String bigPicUrl = UrlProvider.getItemImageUrl(context, cell.getBigPicUrl(), width);
        ImageLoader.getInstance().displayImage(bigPicUrl, holder.goodsImage, imageOptions);

        // An empty corner URL is still passed, so a recycled row loses the badge of the goods it
        // showed before.
        String cornerImg = TextUtils.isEmpty(cell.getCornerMarkImgUrl()) ? "":
                UrlProvider.getItemImageUrl(context, cell.getCornerMarkImgUrl());
        holder.goodsImage.setLeftCornerImg(cornerImg, cornerWidth, cornerHeight, 0.0f, 0.0f);

        // Builds the name line. For example, item "Apple", property "500g" and unit "box" give
        // "Apple 500g/box"; with no unit it is "Apple 500g".
        String property = cell.getProperty();
        if (!TextUtils.isEmpty(cell.getUnit())) {
            property += "/" + cell.getUnit();
        }

        String goodsName = cell.getItemName() + " " + property;
        holder.goodsName.setText(goodsName);

        holder.goodsWeight.setText(cell.getDescription());

        List<String> tags = cell.getPropertyTag();

        // Tag views are recycled in place: existing children are relabelled, missing ones are
        // inflated and appended with an 8 dp right margin, and extra ones are hidden. For example,
        // a row holding 3 tag views bound to 1 tag relabels the first and hides the other two;
        // with 4 tags it reuses 3 and inflates 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dip2px(context, 8f);
        if (tags == null || tags.isEmpty() || hideTags) {
            holder.goodsTags.setVisibility(View.GONE);
        } else {
            holder.goodsTags.setVisibility(View.VISIBLE);
            int subParent = holder.goodsTags.getChildCount();
            TextView child2;
            for (int i = 0; i < tags.size(); i++) {
                if (i < subParent) {
                    child2 = (TextView) holder.goodsTags.getChildAt(i);
                } else {
                    child2 = (TextView) inflater.inflate(R.layout.layout_goods_tag, null);
                    holder.goodsTags.addView(child2, params);
                }
                child2.setText(tags.get(i));
                child2.setVisibility(View.VISIBLE);
            }

            if (subParent > tags.size()) {
                for (int i = tags.size(); i < subParent; i++) {
                    holder.goodsTags.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        // The struck-through old price shows only for promotion goods priced below the regular
        // price and not yet in the cart. Prices are in hundredths: price 1290 with promotion price
        // 990 and count 0 formats 12.9 as the old price and 9.9 as the main price.
        int goodsCount = cell.getGoodsCount();
        boolean isPromoDiscount = cell.isPromotionGoods() && cell.getPromotionPrice() < cell.getPrice()
                && goodsCount < 1;

        String mPriceValue = resources.getString(R.string.item_goods_rmb_price, (float) (cell.getPrice() / 100.00));
        if (isPromoDiscount) {
            String mItemPromotionPriceValue = resources.getString(
                    R.string.item_goods_rmb_price, (float) (cell.getPromotionPrice() / 100.00));
            holder.oldGoodsPrice.setOriginalValue(mPriceValue);
            holder.oldGoodsPrice.setVisibility(View.VISIBLE);
            holder.goodsPrice.setTextValue(mItemPromotionPriceValue);
        } else {
            // Promotion goods that fail the discount test, because the promotion price is not
            // lower or the item is already in the cart, still show the promotion price as the main
            // price.
            if(cell.isPromotionGoods()) {
                mPriceValue = resources.getString(
                        R.string.item_goods_rmb_price,
                        (float) (cell.getPromotionPrice() / 100.00));
            }
            holder.oldGoodsPrice.setVisibility(View.GONE);
            holder.goodsPrice.setTextValue(mPriceValue);
        }

        // Runs after the price block and can override it: a positive count hides the old price,
        // and a zero count with a discount shows it.
        updateGoodsCount(holder, cell);

        // Each tag is the list position that the click listeners read back; the image tag serves
        // ParentListener.
        if (holder.goodsPlus != null) {
            holder.goodsPlus.setTag(position);
        }
        if (holder.goodsPlusOnly != null) {
            holder.goodsPlusOnly.setTag(position);
        }
        if (holder.goodsMinus != null) {
            holder.goodsMinus.setTag(position);
        }
        if (holder.goodsImage != null) {
            holder.goodsImage.setTag(position);
        }

        // This runs after updateGoodsCount on purpose. For zero or negative stock it hides both
        // add controls, which updateGoodsCount would otherwise have shown. The in-stock branch
        // restores full opacity on recycled rows.
        if (cell.getQuantity() > 0) {
            holder.soldOutImage.setVisibility(View.GONE);
            holder.goodsImage.setAlpha(1.0f);
        } else {
            holder.soldOutImage.setVisibility(View.VISIBLE);
            holder.soldOutImage.setImageDrawable(mSoldOut);
            holder.goodsImage.setAlpha(0.8f);
            holder.goodsPlusOnly.setVisibility(View.GONE);
            holder.goodsCountContainer.setVisibility(View.GONE);
        }

        // Both branches leave the brand view GONE; a non-empty brand only sets its text.
        if (! TextUtils.isEmpty(cell.getBrand())) {
            holder.goodsBrandName.setVisibility(View.GONE);
            holder.goodsBrandName.setText(cell.getBrand());
        } else {
            holder.goodsBrandName.setVisibility(View.GONE);
        }

        // 分类标题展示
        ViewHolder vh = (ViewHolder) holder;
        if (vh.goodsTitle != null && vh.goodsTitleContainer != null) {
            // A non-empty bound name shows the header with that text. An empty one hides it, so a
            // recycled row does not keep the header of its previous position.
            final String boundName = categoryBean.getBoundName(position);
            if (!TextUtils.isEmpty(boundName)) {
                vh.goodsTitle.setText(boundName);
                vh.goodsTitleContainer.setVisibility(View.VISIBLE);
            } else {
                vh.goodsTitleContainer.setVisibility(View.GONE);
            }
        }

    }

    public void setSelection(int position) {
        selectPosition = position;
    }

    /**
     * visibleCount only grows. For example, with visibleCount 6 a call with visible 4 leaves it at
     * 6.
     */
    public void refreshWindow(int firstVisible, int visible) {

        if (firstVisible != selectPosition) {
            selectPosition = -1;
        }
        if (visible > visibleCount) {
            visibleCount = visible;
        }
    }


    /**
     * Tags the row with its holder before the lookups. It then gives the holder one listener of
     * each kind; the single plusListener serves both plus buttons.
     */
    private ViewHolder instanceHolder(View convertView) {
        ViewHolder holder;
        holder = new ViewHolder();
        convertView.setTag(holder);
        holder.parentView = convertView;
        holder.goodsImage = (CornerImageView) convertView.findViewById(R.id.goods_image);
        holder.goodsPrice = (MoneyTextView) convertView.findViewById(R.id.goods_price);
        holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
        holder.goodsWeight = (TextView) convertView.findViewById(R.id.goods_weight);
        holder.oldGoodsPrice = (MoneyTextView) convertView.findViewById(R.id.goods_old_price);
        holder.goodsTags = (ViewGroup) convertView.findViewById(R.id.goods_price_container);
        holder.goodsNums = (TextView) convertView.findViewById(R.id.goods_num);
        holder.goodsMinus = convertView.findViewById(R.id.goods_minus);
        holder.goodsPlus = convertView.findViewById(R.id.goods_plus);
        holder.goodsPlusOnly = convertView.findViewById(R.id.goods_plus_only);
        holder.soldOutImage = (ImageView) convertView.findViewById(R.id.goods_sold_out);
        holder.goodsCountContainer = convertView.findViewById(R.id.goods_count_container);
        holder.goodsTitleContainer = convertView.findViewById(R.id.goods_title_container);
        holder.goodsTitle = (TextView) convertView.findViewById(R.id.goods_title);
        holder.goodsBrandName = (TextView) convertView.findViewById(R.id.goods_brand_name);
        holder.plusListener = new PlusListener(holder);
        holder.goodsPlus.setOnClickListener(holder.plusListener);
        holder.goodsPlusOnly.setOnClickListener(holder.plusListener);
        holder.minusListener = new MinusListener(holder);
        holder.goodsMinus.setOnClickListener(holder.minusListener);
        holder.parentListener = new ParentListener();
        holder.parentView.setOnClickListener(holder.parentListener);
        return holder;
    }

    /**
     * Returns quietly without a holder, counter container or cell. Otherwise it chooses the
     * visible control as the drop target, wraps the cell in a GoodsCell and passes both cells, the
     * tapped view, the promotion data and the callback to CartManager.
     */
    private void addToCartV2(ViewHolder holder, View root, Commodity.CommodityCell cell, boolean promoState, String promoStr, CartManager.AddCartListener addCartListener) {
        if (holder == null || holder.goodsCountContainer == null || cell == null) {
            return;
        }
        View dropTarget = (holder.goodsCountContainer.getVisibility() == View.VISIBLE) ?
                holder.goodsCountContainer: holder.goodsPlusOnly;

        GoodsCell goodsCell = new GoodsCell(cell);
        CartManager.getInstance(context).addCartV2(context, dropTarget, root, goodsCell, cell,
                promoState, promoStr, addCartListener);
    }

    /**
     * A positive count shows the counter with its number and hides the lone plus button and old
     * price. At zero it shows the plus button and shows the old price only for a real discount,
     * never hiding it there. Any exception, for example a null view, is printed and leaves the
     * update partly done.
     */
    private void updateGoodsCount(ViewHolder holder, Commodity.CommodityCell cell) {

        try {
            int goodsCount = cell.getGoodsCount();
            if (goodsCount > 0) {
                holder.goodsPlusOnly.setVisibility(View.GONE);
                holder.goodsCountContainer.setVisibility(View.VISIBLE);
                holder.goodsNums.setText(String.valueOf(goodsCount));
                holder.oldGoodsPrice.setVisibility(View.GONE);
            } else {
                holder.goodsPlusOnly.setVisibility(View.VISIBLE);
                holder.goodsCountContainer.setVisibility(View.GONE);
                boolean isPromt = cell.isPromotionGoods() && cell.getPromotionPrice() < cell.getPrice();
                if (isPromt) {
                    holder.oldGoodsPrice.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout switch as above, for cart results. At zero the old price is shown only when the
     * cell currently bound to the row has a real promotion discount.
     */
    private void updateGoodsCount(ViewHolder holder, GoodsCell item) {

        try {
            int goodsCount = item.getGoodsCount();
            if (goodsCount > 0) {
                holder.goodsPlusOnly.setVisibility(View.GONE);
                holder.goodsCountContainer.setVisibility(View.VISIBLE);
                holder.goodsNums.setText(String.valueOf(goodsCount));
                holder.oldGoodsPrice.setVisibility(View.GONE);
            } else {
                holder.goodsPlusOnly.setVisibility(View.VISIBLE);
                holder.goodsCountContainer.setVisibility(View.GONE);
                // After commodityNull the plus tag is null, so no cell is found and the old price
                // is hidden.
                Object tag = holder.goodsPlus.getTag();
                Commodity.CommodityCell cell = tag instanceof Integer ? getCommodity((int) tag) : null;
                boolean isPromt = cell != null && cell.isPromotionGoods()
                        && cell.getPromotionPrice() < cell.getPrice();
                holder.oldGoodsPrice.setVisibility(isPromt ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Relies on getView having tagged convertView with a ViewHolder. Clearing the minus and plus
     * tags makes those listeners ignore taps on a blanked row.
     */
    private View commodityNull(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.goodsImage.setImageDrawable(defaultEmptyDrawable);
        holder.goodsImage.setLeftCornerImg(null);
        holder.goodsPrice.setText("");
        holder.goodsName.setText("");
        holder.oldGoodsPrice.setText("");
        holder.goodsTags.setVisibility(View.INVISIBLE);
        holder.goodsMinus.setTag(null);
        holder.goodsPlus.setTag(null);
        holder.goodsPlusOnly.setVisibility(View.GONE);
        holder.soldOutImage.setVisibility(View.GONE);
        holder.goodsBrandName.setVisibility(View.GONE);
        holder.goodsWeight.setText("");
        return convertView;
    }

    /**
     * Called from getView when a position has no commodity, just before the row is blanked.
     */
    public interface GoodsListListener {

        void onCommodityNotFound(int position);
    }

    public void setGoodsListListener(GoodsListListener listListener) {
        this.listListener = listListener;
    }

    /**
     * Created through the no-argument Handler constructor, so it uses the looper of the thread
     * that builds the adapter. lastUrl and lastStartTime hold the most recent page actually
     * opened.
     */
    private Handler handler = new Handler() {
        private String lastUrl = null;
        private Long lastStartTime;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_ACTIVITY:
                    Bundle b = msg.getData();
                    if (b != null) {
                        String url = b.getString(KEY_URL);
                        long currentTime = System.currentTimeMillis();
                        // The shop ids are appended when the message is handled, so the address
                        // compared against lastUrl includes the current ids.
                        url = url +  "&shopIds=" + director.getShopIds();
                        // 同一地址一秒内不重复打开
                        if(!(TextUtils.equals(url, lastUrl)) || ((currentTime - lastStartTime) >= 1000))
                            {
                            // On the first message lastUrl is null, so the address differs and the
                            // check stops before the null lastStartTime is unboxed. The time is
                            // recorded only when a page opens. For example, the same address at
                            // 1000 ms and 1800 ms opens once; at 2000 ms it opens again.
                            NewPageGenerator.startNewPage(context, url);
                            lastUrl = url;
                            lastStartTime = System.currentTimeMillis();
                        }

                    }

                    break;

                default:
                    break;
            }
        }
    };
}
