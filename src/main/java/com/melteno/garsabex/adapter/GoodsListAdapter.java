/*
 * Binds the commodities of a windowed goods list to a recycled item layout and handles the taps on
 * each row. getView reuses or inflates a row and caches its child views in a ViewHolder, stored as
 * the row's tag. It then blanks the row when the inherited getCommodity returns null, or fills it
 * through onBindHolder. Binding writes the row's list position into the tags of the plus, minus
 * and image views, and the three click listeners read those tags back to look up the commodity
 * again at click time. Plus taps go through a login check and an optional special-price check
 * before CartManager adds the item, minus taps lower the count locally and push it to CartManager,
 * and row taps are delayed and de-duplicated by a Handler before a detail page opens.
 */
package com.melteno.garsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.model.Promotion;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.EventToast;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.util.ImageLoaderHelper;
import com.melteno.garsabex.util.Utils;
import com.melteno.garsabex.view.CornerImageView;
import com.melteno.garsabex.view.MoneyTextView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends WindowAdapter {
    public static final int PAGE_SIZE = 35;
    /**
     * Bundle key for the detail URL, passed from ParentListener to the handler; KEY_ID does the
     * same for the item id, so both sides must use these constants.
     */
    private static final String KEY_URL = "key_url";
    /**
     * Message code for opening a detail page; ParentListener removes any pending message with this
     * code before it posts a new one.
     */
    private static final int MSG_START_ACTIVITY = 1;
    private static final String KEY_ID = "key_id";

    /**
     * Divider-colored drawable used as the image loader's placeholder and painted directly into
     * rows that have no commodity.
     */
    private ColorDrawable defaultEmptyDrawable;

    /**
     * Shown over the image when stock is zero; mShopClosing is shown instead when stock remains
     * but the shop is not selling.
     */
    private Drawable mSoldOut;
    private Drawable mShopClosing;

    private DisplayImageOptions imageOptions;

    /**
     * Tag labels loaded once from resources; onBindHolder decides each badge by exact string
     * equality between these and the commodity's tag names.
     */
    private String sArriveTomorrow;
    private String sFavorable;
    private String sImport;
    private String sPromotion;
    private String sPresentation;

    private View footerView;

    private Resources resources;
    private Director director;

    /**
     * Position recorded by setSelection; refreshWindow resets it to -1 whenever the first
     * refreshed position differs from it.
     */
    private int selectPosition;
    /**
     * Statistics code sent with each add-to-cart click event, while goodsSpm is spliced with the
     * detail URL when a detail page opens.
     */
    private String addCartSpm;

    private String goodsSpm;

    public void setAddCartSpm (String addCartSpm) {
        this.addCartSpm = addCartSpm;
    }

    public void setGoodsSpm (String spm) {
        goodsSpm = spm;
    }

    /**
     * The application context must be a OneApplication, because the Director used for
     * special-price checks comes from it; otherwise the cast throws.
     */
    public GoodsListAdapter(Context context, LayoutInflater inflater) {
        super(context);
        this.context = context;
        this.resources = context.getResources();
        this.inflater = inflater;
        OneApplication app = (OneApplication) context
                .getApplicationContext();
        this.director = app.getDirector();
        contentList = new ArrayList<>();

        sArriveTomorrow = resources.getString(R.string.string_arrive_tomorrow);
        sFavorable = resources.getString(R.string.string_favorable);
        sImport = resources.getString(R.string.string_import);
        sPromotion = resources.getString(R.string.string_promotion);
        sPresentation = resources.getString(R.string.string_presentation);

        defaultEmptyDrawable = new ColorDrawable();
        defaultEmptyDrawable.setColor(resources.getColor(R.color.color_garsabex_divider));

        mSoldOut = resources.getDrawable(R.drawable.ic_sold_out);
        mShopClosing = resources.getDrawable(R.drawable.ic_shop_closing);

        // Options built around the divider-colored placeholder and shared by every row's image
        // load.
        imageOptions = ImageLoaderHelper.getImageOptions(defaultEmptyDrawable);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Does nothing until setFooterView has supplied a view; GONE takes the footer out of layout
     * instead of leaving an empty gap.
     */
    public void displayFooterView(boolean display) {
        View view = getFooterView();
        if (view != null) {
            view.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row is reused only when its tag is a ViewHolder; any other view gets a fresh
        // inflate, and instanceHolder stores the new holder as its tag.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            // Inflated without a parent, so the layout's root layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.category_goods_list_item, null);
            holder = instanceHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Commodity.CommodityCell mInfo = getCommodity(position);

        // A null commodity notifies the listener of the gap and blanks the row, so nothing from
        // the item that last used this recycled view stays visible.
        if (mInfo == null) {
            if (listListener != null) {
                listListener.onCommodityNotFound(position);
            }

            convertView = commodityNull(convertView);
        } else {
            onBindHolder(holder, mInfo, position);
        }

        return convertView;
    }

    /**
     * Fills the whole row from the commodity; because rows are recycled, each branch sets
     * visibility both ways so no state from a previous item carries over.
     */
    protected void onBindHolder(ViewHolder holder, Commodity.CommodityCell mInfo, int position) {
        // 处理占位图片的显示和隐藏
        View parent = (View) holder.goodsImage.getParent();
        // With no commodity the image container is hidden but still takes its space in the layout.
        if (parent != null) {
            parent.setVisibility(mInfo != null ? View.VISIBLE : View.INVISIBLE);
        }

        if (mInfo != null) {
            holder.goodsTags.setVisibility(View.VISIBLE);

            // 加载真实图片
            int width = holder.goodsImage.getWidth();
            String connDetailUrl = UrlProvider.getItemImageUrl(context, mInfo.getBigPicUrl(), width);

            ImageLoader.getInstance().displayImage(
                    connDetailUrl,
                    holder.goodsImage,
                    imageOptions
            );

            // cornerUrl starts empty so that a commodity without a corner mark passes an empty
            // URL, not another item's URL; the badge is set 36 dp square.
            String cornerUrl = "";
            if (!TextUtils.isEmpty(mInfo.getCornerMarkImgUrl())) {
                cornerUrl = UrlProvider.getItemImageUrl(context, mInfo.getCornerMarkImgUrl());
            }
            holder.goodsImage.setLeftCornerImg(cornerUrl, Utils.dip2px(context, 36.0F), Utils.dip2px(context, 36.0F), 0.0F, 0.0F);


            // The weight line is the property plus the unit, e.g. property 500g and unit bag give
            // 500g/bag; with no unit only the property is shown.
            String smallDescr = mInfo.getProperty();
            if (!TextUtils.isEmpty(mInfo.getUnit())) {
                smallDescr = smallDescr + "/" + mInfo.getUnit();
            }
            holder.goodsName.setText(mInfo.getItemName());
            holder.goodsWeight.setText(smallDescr);

            // 个性化标签处理
            List<String> tags = mInfo.getTagNames();
            if (tags != null) {
                holder.isArriveTomorrow.setVisibility(tags.contains(sArriveTomorrow) ? View.VISIBLE : View.GONE);

                boolean isInPromotionTime = mInfo.isPromotionGoods();
                // The promotion badge needs the tag, an active promotion and a promotion price
                // strictly below the regular price, e.g. 1500 against 1990 shows it and an equal
                // price hides it.
                boolean realPromotion = (isInPromotionTime && mInfo.getPromotionPrice() < mInfo.getPrice());
                holder.isPromotion.setVisibility(tags.contains(sPromotion) && realPromotion ? View.VISIBLE : View.GONE);

                // Favorable and promotion badges exclude each other: favorable is hidden whenever
                // the promotion tag is present, even when the promotion badge itself is hidden.
                holder.isFavorable.setVisibility(tags.contains(sFavorable) && !tags.contains(sPromotion) ? View.VISIBLE : View.GONE);
                holder.isImport.setVisibility(tags.contains(sImport) ? View.VISIBLE : View.GONE);
                holder.isPresentation.setVisibility(tags.contains(sPresentation) ? View.VISIBLE : View.GONE);
            } else {
                holder.isArriveTomorrow.setVisibility(View.GONE);
                holder.isPromotion.setVisibility(View.GONE);
                holder.isFavorable.setVisibility(View.GONE);
                holder.isImport.setVisibility(View.GONE);
                holder.isPresentation.setVisibility(View.GONE);
            }

            // 购物车中当前商品的数量
            int dbgoodsCount = mInfo.getGoodsCount();

            // The original price is shown next to the promotion price only for a real promotion
            // and only while none of the item is in the cart; updateGoodsCount applies the same
            // rule again below.
            boolean showOld = (mInfo.isPromotionGoods() && mInfo.getPromotionPrice() < mInfo.getPrice() && dbgoodsCount < 1);

            // Prices are divided by 100 before formatting, so a price of 1990 is formatted from
            // 19.9.
            String thisGoodsPrice = resources.getString(R.string.item_goods_rmb_price, (float) (mInfo.getPrice() / 100.0));
            // In this branch oldGoodsPrice gets the regular price and the main price shows the
            // promotion price, whatever the variable names suggest.
            if (showOld) {
                String oldPromotion = resources.getString(R.string.item_goods_rmb_price, (float) (mInfo.getPromotionPrice() / 100.0));

                holder.oldGoodsPrice.setOriginalValue(thisGoodsPrice);
                holder.oldGoodsPrice.setVisibility(View.VISIBLE);

                holder.goodsPrice.setTextValue(oldPromotion);
            } else {
                // An active promotion that did not qualify above, because the item is already in
                // the cart or the price is not lower, still shows its promotion price alone;
                // otherwise the regular price is shown.
                if (mInfo.isPromotionGoods())
                    thisGoodsPrice = resources.getString(R.string.item_goods_rmb_price, (float) (mInfo.getPromotionPrice() / 100.0));

                holder.oldGoodsPrice.setVisibility(View.GONE);
                holder.goodsPrice.setTextValue(thisGoodsPrice);
            }


            // 当前购物车中的商品数量
            updateGoodsCount(holder, mInfo);

            // These position tags are how PlusListener, MinusListener and ParentListener find the
            // commodity at click time, so they must be rewritten on every bind of a recycled row.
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

            // Runs after updateGoodsCount so that, at zero stock, hiding the plus button and the
            // count container overrides what the count update has just shown.
            if (mInfo.getQuantity() > 0) {
                // Stock left but the shop not selling shows the shop-closing overlay, keeps the
                // image fully opaque and leaves the cart controls as updateGoodsCount set them.
                if (!mInfo.isShopInterSell()) {
                    holder.soldOutImage.setVisibility(View.VISIBLE);
                    holder.soldOutImage.setImageDrawable(mShopClosing);
                } else {
                    holder.soldOutImage.setVisibility(View.GONE);
                }

                holder.goodsImage.setAlpha(1.0F);
            } else {
                holder.soldOutImage.setVisibility(View.VISIBLE);
                holder.soldOutImage.setImageDrawable(mSoldOut);

                // Sold-out items are dimmed to 80% opacity and lose both cart controls.
                holder.goodsImage.setAlpha(0.8F);

                holder.goodsPlusOnly.setVisibility(View.GONE);
                holder.goodsCountContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mInfo.getBrand())) {
                holder.goodsBrandName.setVisibility(View.VISIBLE);
                holder.goodsBrandName.setText(mInfo.getBrand());
            } else {
                holder.goodsBrandName.setVisibility(View.GONE);
            }


            // Title views are optional in the layout; the text is categoryBean's bound name for
            // this position, and an empty name hides the whole header container.
            if (holder.goodsTitle != null && holder.goodsTitleContainer != null) {
                String title = categoryBean.getBoundName(position);

                if (!TextUtils.isEmpty(title)) {
                    holder.goodsTitle.setText(title);
                    holder.goodsTitleContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.goodsTitleContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setSelection(int position) {
        selectPosition = position;
    }

    /**
     * Takes the range of refreshed positions. The selection survives only when it is the first
     * refreshed position, e.g. selection 5 stays for range 5..12 and is reset to -1 for range
     * 6..13. visibleCount only grows and keeps the largest maxPosition seen.
     */
    public void refreshWindow(int minPosition, int maxPosition) {
        // 刷新页面的时候，判断一下选中状态，取消掉选中状态
        if (minPosition != selectPosition) {
            selectPosition = -1;
        }

        // 记录最多刷新的项目数目
        if (maxPosition > visibleCount) {
            visibleCount = maxPosition;
        }
    }

    /**
     * Sets the holder as the view's tag first, so getView recognizes this row when it comes back
     * for reuse. Each listener is created once per row and keeps that row's holder, so it stays
     * valid across rebinds and reads the current position from the view tags.
     */
    private ViewHolder instanceHolder(View converView) {
        ViewHolder holder = new ViewHolder();

        converView.setTag(holder);

        holder.parentView = converView;
        holder.goodsImage = (CornerImageView) converView.findViewById(R.id.goods_image);         // 商品图片
        holder.goodsPrice = (MoneyTextView) converView.findViewById(R.id.goods_price);            // 商品价格
        holder.goodsName = (TextView) converView.findViewById(R.id.goods_name);             // 商品名称
        holder.goodsWeight = (TextView) converView.findViewById(R.id.goods_weight);          // 商品重量
        holder.oldGoodsPrice = (MoneyTextView) converView.findViewById(R.id.goods_old_price);    // 商品原来的价格

        holder.goodsTags = converView.findViewById(R.id.goods_price_container);   // 商品标签

        holder.isArriveTomorrow = (ImageView) converView.findViewById(R.id.goods_tag1);      // 次日达
        holder.isPromotion = (ImageView) converView.findViewById(R.id.goods_tag2);     // 打折
        holder.isFavorable = (ImageView) converView.findViewById(R.id.goods_tag3);     // 优惠
        holder.isImport = (ImageView) converView.findViewById(R.id.goods_tag4);       // 进口商品
        holder.isPresentation = (ImageView) converView.findViewById(R.id.goods_tag5);       // 赠品

        holder.goodsNums = (TextView) converView.findViewById(R.id.goods_num);       // 商品数量

        holder.goodsMinus = converView.findViewById(R.id.goods_minus);       // 减少数量按钮
        holder.goodsPlus = converView.findViewById(R.id.goods_plus);        // 加入购物车
        holder.goodsPlusOnly = converView.findViewById(R.id.goods_plus_only); // 加入只显示一个的购物车

        holder.soldOutImage = (ImageView) converView.findViewById(R.id.goods_sold_out);
        holder.goodsCountContainer = converView.findViewById(R.id.goods_count_container);

        holder.goodsTitleContainer = converView.findViewById(R.id.goods_title_container);
        holder.goodsTitle = (TextView) converView.findViewById(R.id.goods_title);
        holder.goodsBrandName = (TextView) converView.findViewById(R.id.goods_brand_name);


        // 设置监听器
        holder.plusListener = new PlusListener(holder);
        holder.goodsPlus.setOnClickListener(holder.plusListener);
        holder.goodsPlusOnly.setOnClickListener(holder.plusListener);

        holder.minusListener = new MinusListener(holder);
        holder.goodsMinus.setOnClickListener(holder.minusListener);

        holder.parentListener = new ParentListener();
        holder.parentView.setOnClickListener(holder.parentListener);

        return holder;
    }

    // 加入购物车
    private void addToCartV2(ViewHolder holder, View startLocationView, Commodity.CommodityCell mInfo, boolean preCheckDate, String message, CartManager.AddCartListener listener) {
        if (holder != null && holder.goodsCountContainer != null && mInfo != null) {
            View view = (holder.goodsCountContainer.getVisibility() == View.VISIBLE) ? holder.goodsCountContainer : holder.goodsPlusOnly;
            GoodsCell goodsCell = new GoodsCell(mInfo);
            CartManager cartController = CartManager.getInstance(context);
            cartController.addCartV2(context, view, startLocationView, goodsCell, mInfo, preCheckDate, message, listener);

            String referId = UrlProvider.getCategoryReferrer();
            STAgent.onClickEvent(context, addCartSpm, referId, mInfo.getId(), "cart");
        }
    }

    // 刷新商品的数字
    private void updateGoodsCount(ViewHolder holder, Commodity.CommodityCell mInfo) {
        // A positive count swaps the plus-only button for the count container and hides the old
        // price; a zero count does the reverse and shows the old price only for a real promotion.
        // Exceptions are printed and swallowed, so a failure here leaves the row only partly
        // updated.
        try {
            int goodCount = mInfo.getGoodsCount();
            if (goodCount > 0) {
                holder.goodsPlusOnly.setVisibility(View.GONE);
                holder.goodsCountContainer.setVisibility(View.VISIBLE);
                holder.goodsNums.setText(String.valueOf(goodCount));

                holder.oldGoodsPrice.setVisibility(View.GONE);
            } else {
                holder.goodsPlusOnly.setVisibility(View.VISIBLE);
                holder.goodsCountContainer.setVisibility(View.GONE);
                boolean isInPromotionTime = mInfo.isPromotionGoods();
                if (isInPromotionTime && mInfo.getPromotionPrice() < mInfo.getPrice()) {
                    holder.oldGoodsPrice.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 只在加入购物车后面使用此函数，刷新商品的数字
    private void updateGoodsCount(ViewHolder holder, GoodsCell goodsCell) {
        // Runs from onFinish after an add and uses the cart's count from the GoodsCell rather than
        // the commodity's. At zero it makes oldGoodsPrice visible without a promotion check,
        // showing whatever text the last bind left in it.
        try {
            int goodCount = goodsCell.getGoodsCount();
            if (goodCount > 0) {
                holder.goodsPlusOnly.setVisibility(View.GONE);
                holder.goodsCountContainer.setVisibility(View.VISIBLE);
                holder.goodsNums.setText(String.valueOf(goodCount));

                holder.oldGoodsPrice.setVisibility(View.GONE);
            } else {
                holder.goodsPlusOnly.setVisibility(View.VISIBLE);
                holder.goodsCountContainer.setVisibility(View.GONE);
                holder.oldGoodsPrice.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认的商品为null时候的显示
     *
     * @param dView View
     * @return View
     */
    private View commodityNull(View dView) {
        // Relies on getView having created a ViewHolder tag before this is called. Clearing the
        // image tag makes ParentListener ignore taps on this row, and clearing the plus and minus
        // tags makes their listeners return early.
        ViewHolder holder = (ViewHolder) dView.getTag();

        holder.goodsImage.setImageDrawable(defaultEmptyDrawable);
        holder.goodsImage.setLeftCornerImg(null);
        holder.goodsImage.setTag(null);

        holder.goodsPrice.setText("");
        holder.goodsName.setText("");
        holder.oldGoodsPrice.setText("");

        holder.goodsTags.setVisibility(View.INVISIBLE);

        holder.goodsMinus.setTag(null);
        holder.goodsPlus.setTag(null);
        holder.goodsPlusOnly.setVisibility(View.GONE);
        holder.soldOutImage.setVisibility(View.GONE);

        holder.goodsBrandName.setVisibility(View.GONE);

        return dView;
    }

    /**
     * 加入购物车监听器
     */
    protected class PlusListener extends SPMListener implements CartManager.AddCartListener, Director.PromotionCallbacks {
        /**
         * One per row, bound to that row's holder. It handles clicks, the add-cart callback
         * through onFinish and the special-price callback through onPromotionChecked;
         * lastPlusCommodityView and lastPlusCommodityCell carry the tapped view and commodity
         * across the asynchronous price check.
         */
        ViewHolder holder;

        Commodity.CommodityCell lastPlusCommodityCell;
        View lastPlusCommodityView;

        PlusListener(ViewHolder holder) {
            this.holder = holder;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void onClick(View v) {
            Commodity.CommodityCell mInfo = null;
            // The tag is the position written by onBindHolder; a cleared or non-Integer tag leaves
            // mInfo null and the tap is ignored.
            if (v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                mInfo = getCommodity(position);
            }

            if (mInfo == null)
                return;

            boolean isLogin = PreferenceProvider.instance(context).getIsLogin();
            boolean preCheckDate = mInfo.isPrecheckToServer();

            // Items that need a server pre-check require login; a logged-out user gets the captcha
            // login screen instead and the tap is counted as a login click. The context must be an
            // Activity for this cast.
            if (preCheckDate && !isLogin) {
                // 弹出登陆框
                LoginContext.getInstance(context).startActivity((Activity) context, new GetByCaptcha(), new Bundle());

                // 统计登陆点击
                STAgent.onClickEvent(context, UrlProvider.getLoginReferrer(), UrlProvider.getCategoryReferrer());
            } else {
                int itemCount = mInfo.getQuantity();
                int goodsCount = mInfo.getGoodsCount();

                // Adds only while the cart count is below stock, e.g. stock 3 with 2 in the cart
                // adds, while 3 in the cart shows the remaining-stock tip instead.
                if (goodsCount < itemCount) {
                    if (preCheckDate) {
                        // Both add buttons are detached until onPromotionChecked reattaches them,
                        // so repeated taps cannot start a second check or add while the request is
                        // running.
                        holder.goodsPlus.setOnClickListener(null);
                        holder.goodsPlusOnly.setOnClickListener(null);

                        director.checkSpecialPrice(mInfo.getId(), this);
                        lastPlusCommodityView = v;
                        lastPlusCommodityCell = mInfo;
                    } else {
                        // Added directly with this listener, so onFinish refreshes the count when
                        // CartManager reports back.
                        addToCartV2(holder, v, mInfo, true, null, this);
                    }

                } else {
                    // 商品超量导致无法加入购物车
                    String overFlowTips = "仅剩 " + itemCount + " 件";

                    // The tip is anchored to whichever cart control is currently visible.
                    View tipView = (holder.goodsCountContainer.getVisibility() == View.VISIBLE) ? holder.goodsCountContainer : holder.goodsPlusOnly;
                    new EventToast(context).showTips(tipView, overFlowTips);
                }
            }
        }

        @Override
        public String getReferrerId() {
            return UrlProvider.getCategoryReferrer();
        }

        @Override
        public void onFinish(int[] goodsStartLocation, GoodsCell goodsCell) {
            updateGoodsCount(holder, goodsCell);
        }

        @Override
        public void onPromotionChecked(Promotion promotion) {
            // 特价校验的回调处理
            if (promotion != null && lastPlusCommodityView != null && lastPlusCommodityCell != null && holder != null) {
                addToCartV2(holder, lastPlusCommodityView, lastPlusCommodityCell, promotion.isStatus(), promotion.getMessage(), this);
            }

            if (holder != null) {
                holder.goodsPlus.setOnClickListener(holder.plusListener);
                holder.goodsPlusOnly.setOnClickListener(holder.plusListener);
            }

        }
    }

    /**
     * 减少购物车中商品数量
     */
    protected class MinusListener implements View.OnClickListener {
        ViewHolder holder;

        MinusListener(ViewHolder holder) {
            this.holder = holder;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void onClick(View v) {
            Commodity.CommodityCell mInfo = null;
            if (v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                mInfo = getCommodity(position);
            }

            if (mInfo != null) {
                // Lowers the commodity's own count first so the rebind reflects it at once, then
                // sends the new absolute count, not a delta, to CartManager with the item and shop
                // ids, e.g. 2 in the cart becomes 1 locally and 1 is sent. At a count of 0 nothing
                // changes.
                int goodCount = mInfo.getGoodsCount();
                if (mInfo.getGoodsCount() > 0) {
                    mInfo.setGoodsCount(goodCount - 1);

                    long mPrimida = mInfo.getId();
                    long mShopId = mInfo.getShopId();
                    CartManager cartController = CartManager.getInstance(context);
                    cartController.setCartData(String.valueOf(mPrimida), (goodCount - 1), mShopId, cartController.getGategoryListGoodsStateListener());

                    updateGoodsCount(holder, mInfo);
                }
            }
        }
    }

    /**
     * 跳转到商品详情页
     */
    protected class ParentListener implements View.OnClickListener {

        protected ParentListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked view is the whole row; its goods_image child carries the position tag,
            // so a blanked row with a cleared tag opens nothing.
            if (v != null) {
                View convertView = v.findViewById(R.id.goods_image);
                if (convertView != null) {
                    Commodity.CommodityCell mInfo = null;
                    int position = -1;
                    if (convertView.getTag() instanceof Integer) {
                        position = (Integer) convertView.getTag();
                        mInfo = getCommodity(position);
                    }

                    if (mInfo != null && position >= 0) {
                        Commodity.CommodityCell commodityCell = getCommodity(position);
                        if (commodityCell != null) {
                            String startUrl = UrlProvider.getGoodDetailUrl(context, commodityCell.getDetailUrl(), "" + commodityCell.getShopId());

                            // Any pending open request is dropped and a new one is posted 200 ms
                            // later, so quick taps collapse into the last one, e.g. taps at 0 and
                            // 150 ms open a single page at 350 ms.
                            handler.removeMessages(MSG_START_ACTIVITY);
                            Message message = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_URL, startUrl);
                            bundle.putLong(KEY_ID, commodityCell.getId());

                            message.what = MSG_START_ACTIVITY;
                            message.setData(bundle);

                            handler.sendMessageDelayed(message, 200);
                        }
                    }
                }
            }
        }
    }


    protected Context context;

    /**
     * Created with the looper of the thread that builds the adapter, so detail pages are opened on
     * that thread.
     */
    private Handler handler = new Handler() {
        // Last opened URL and its start time, kept across messages for the 1000 ms duplicate
        // check.
        private String lastUrl = null;
        private Long lastStartTime;

        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_START_ACTIVITY) {

                Bundle bundle = msg.getData();
                if (bundle != null) {

                    String startUrl = bundle.getString(KEY_URL);
                    long curTime = System.currentTimeMillis();
                    // A different URL always opens; the same URL opens again only once 1000 ms
                    // have passed since its last start, e.g. a repeat after 700 ms is ignored and
                    // one after 1200 ms opens.
                    if (!TextUtils.equals(startUrl, lastUrl) || (curTime - lastStartTime) >= 1000) {
                        NewPageGenerator.startNewPage(context, startUrl);

                        lastUrl = startUrl;
                        // Timestamp taken after startNewPage, so the window is counted from when
                        // the page was launched.
                        lastStartTime = System.currentTimeMillis();

                        long itemId = bundle.getLong(KEY_ID);

                        String referId = UrlProvider.getCategoryReferrer();
                        // The click is logged only when a page actually opens, using goodsSpm
                        // spliced with the opened URL.
                        String spm = STAgent.spliceSpm(context, startUrl, goodsSpm);
                        STAgent.onClickEvent(context, spm, referId, itemId, null);
                    }
                }
            }
        }
    };

    /**
     * The listener receives onCommodityNotFound from getView for each row drawn without a
     * commodity.
     */
    public void setGoodsListListener(GoodsListListener goodsListListener) {
        this.listListener = goodsListListener;
    }

    /**
     * Implemented by the owner to hear about positions whose commodity is null while a row is
     * being drawn.
     */
    public interface GoodsListListener {
        void onCommodityNotFound(int index);

    }


    /**
     * Child views of one row, looked up once in instanceHolder, plus that row's three listeners,
     * so the plus listener can be reattached after a special-price check.
     */
    protected static class ViewHolder {
        CornerImageView goodsImage;

        MoneyTextView goodsPrice;
        TextView goodsName;
        TextView goodsWeight;
        MoneyTextView oldGoodsPrice;

        View goodsTags;

        ImageView isArriveTomorrow;
        ImageView isPromotion;
        ImageView isFavorable;
        ImageView isImport;
        ImageView isPresentation;

        TextView goodsNums;
        View goodsPlusOnly;
        View goodsMinus;
        View goodsPlus;

        ImageView soldOutImage;
        View goodsCountContainer;

        View goodsTitleContainer;
        TextView goodsTitle;
        TextView goodsBrandName;

        View parent1;
        View parent2;
        View parentView;

        View.OnClickListener plusListener;
        View.OnClickListener minusListener;
        View.OnClickListener parentListener;

        protected ViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
