/*
 * Builds and binds a row of up to four category tiles for a list adapter, then handles taps on
 * them. getView inflates the layout once per row, caches each slot's image, label, check-in label
 * and tips badge in a ViewHolder, and rebinds every slot from the row's cells on each call. Each
 * image carries its slot index as a tag, and one shared listener per row turns that index back
 * into a cell and its content URL. A tap may first go to the login screen, and some targets get
 * extra handling before the page opens.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureImpl;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.app.main.view.CategoryTipsView;
import com.raldavik.sjlh.app.main.view.EffectImageView;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryWorkShopV4_5 extends AbstractViewWorkshop {

    /**
     * init supplies the context and inflater fields that getView and the click listener read.
     */
    public CategoryWorkShopV4_5(Context context,LayoutInflater inflater) {
        init(context,inflater);
    }

    @Override
    public View getView(MartShowRow martShow, View row) {
        ViewHolder viewHolder = null;
        // A recycled row is reused only if it carries a ViewHolder tag; a row without one is
        // inflated anew.
        if (row != null && row.getTag() != null) {
            viewHolder = (ViewHolder) row.getTag();
        } else {
            row = inflater.inflate(R.layout.category_row_v4_5, null);
            viewHolder = new ViewHolder();
            row.setTag(viewHolder);
            // One listener serves all four images of a row and tells them apart by the index tag
            // set during binding.
            viewHolder.cateGoryOnClickListener = new CateGoryOnClickListener();
            // Slot 1 views go into the four holder lists at index 0, and slots 2 to 4 follow, so
            // index i in every list refers to the same tile.
            EffectImageView imageView = (EffectImageView) row.findViewById(R.id.category_item_image1);
            TextView textView = (TextView) row.findViewById(R.id.category_item_text1);
            TextView checkTipsView = (TextView) row.findViewById(R.id.category_item_text1_checkIn);
            CategoryTipsView tipsView = (CategoryTipsView) row.findViewById(R.id.category_item1_tips);
            imageView.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView);
            viewHolder.categoryTipsViews.add(tipsView);
            viewHolder.categoryText.add(textView);
            viewHolder.categoryTipsText.add(checkTipsView);

            imageView = (EffectImageView) row.findViewById(R.id.category_item_image2);
            textView = (TextView) row.findViewById(R.id.category_item_text2);
            checkTipsView = (TextView) row.findViewById(R.id.category_item_text2_checkIn);
            tipsView = (CategoryTipsView) row.findViewById(R.id.category_item2_tips);
            imageView.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView);
            viewHolder.categoryTipsViews.add(tipsView);
            viewHolder.categoryText.add(textView);
            viewHolder.categoryTipsText.add(checkTipsView);

            imageView = (EffectImageView) row.findViewById(R.id.category_item_image3);
            textView = (TextView) row.findViewById(R.id.category_item_text3);
            checkTipsView = (TextView) row.findViewById(R.id.category_item_text3_checkIn);
            tipsView = (CategoryTipsView) row.findViewById(R.id.category_item3_tips);
            imageView.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView);
            viewHolder.categoryTipsViews.add(tipsView);
            viewHolder.categoryText.add(textView);
            viewHolder.categoryTipsText.add(checkTipsView);

            imageView = (EffectImageView) row.findViewById(R.id.category_item_image4);
            textView = (TextView) row.findViewById(R.id.category_item_text4);
            checkTipsView = (TextView) row.findViewById(R.id.category_item_text4_checkIn);
            tipsView = (CategoryTipsView) row.findViewById(R.id.category_item4_tips);
            imageView.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView);
            viewHolder.categoryTipsViews.add(tipsView);
            viewHolder.categoryText.add(textView);
            viewHolder.categoryTipsText.add(checkTipsView);
        }
        // The row must be a Category.CategoryRow, or this cast throws ClassCastException.
        List<MartShowCell> cells = ((Category.CategoryRow)martShow).getMartShowCells();
        // Rebinding the shared listener on every call keeps clicks on a recycled row tied to the
        // row now shown.
        viewHolder.cateGoryOnClickListener.setData(martShow);
        // The loop stops at whichever count is smaller: with six cells only the first four are
        // shown, and with three cells only slots 0 to 2 are filled.
        for (int i = 0; i < cells.size() && i < viewHolder.categoryImage.size(); i++) {
            Category.CategoryItem cell = (Category.CategoryItem) cells.get(i);
            ImageView imageView = viewHolder.categoryImage.get(i);
            imageView.setTag(i);
            TextView textView = viewHolder.categoryText.get(i);
            TextView checkTipsView = viewHolder.categoryTipsText.get(i);
            ImageLoader.getInstance().displayImage(
                    UrlProvider.getImageUrl(cell.getImgUrl()), imageView);
            // A cell flagged for check-in tips shows its tips text in place of the normal label;
            // both branches set both visibilities because a recycled slot may hold the other
            // state.
            if(cell.isShowCheckInTips()){
                checkTipsView.setText(cell.getTips());
                checkTipsView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }else {
                checkTipsView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(cell.getText());
            }

            CategoryTipsView tipsView = viewHolder.categoryTipsViews.get(i);
            // The tips badge appears only when the cell has an item name and the user is logged
            // in; every other case hides it.
            if(TextUtils.isEmpty(cell.getItemName()))
                tipsView.setVisibility(View.GONE);
            else{
                if(PreferenceProvider.instance(context).getIsLogin())
                   tipsView.showTips(cell.getItemName());
                else
                   tipsView.setVisibility(View.GONE);
            }
        }
        // Slots past the last cell are cleared: with three cells only slot 3 is reset, and with
        // four or more cells this loop does not run.
        for (int i = cells.size(); i < viewHolder.categoryImage.size(); i++) {
            ImageView imageView = viewHolder.categoryImage.get(i);
            // A null tag makes onClick ignore taps on the emptied slot.
            imageView.setTag(null);
            // Cancelling first stops a load still running for an earlier cell from painting into
            // the slot after it is blanked.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
            viewHolder.categoryText.get(i).setText("");
            viewHolder.categoryTipsText.get(i).setText("");
            viewHolder.categoryTipsViews.get(i).setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public int getViewType(MartShowRow martShow) {
        // The type is fixed and does not depend on the row passed in.
        return 1;
    }

    /**
     * Holds four index-aligned lists filled in getView, plus the row's shared click listener.
     */
    private static class ViewHolder {
        List<ImageView> categoryImage = new ArrayList<ImageView>();
        List<CategoryTipsView> categoryTipsViews = new ArrayList<CategoryTipsView>();
        List<TextView> categoryText = new ArrayList<TextView>();
        List<TextView> categoryTipsText = new ArrayList<TextView>();
        CateGoryOnClickListener cateGoryOnClickListener;
    }

    class CateGoryOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow m) {
            this.martShow = m;
        }

        /**
         * Resolves the tapped slot from the view's tag and rejects a missing or out-of-range
         * index, so a cleared slot does nothing; the cell's content URL is then expanded to a full
         * URL before the target is chosen.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            List<MartShowCell> cells = ((Category.CategoryRow) martShow).getMartShowCells();
            if (!(tag instanceof Integer) || (Integer) tag >= cells.size()) {
                return;
            }
            int pos = (Integer) tag;
            String url = ((Category.CategoryItem) cells.get(pos)).getContentUrl();
            url = UrlProvider.getFullUrl(url);

            // URLs containing the address from getDFireUrl need a logged-in user, and a logged-out
            // user is sent to the captcha login page instead.
            if (!TextUtils.isEmpty(url) && url.contains(UrlProvider.getDFireUrl(context))) {
                if (!PreferenceProvider.instance(context).getIsLogin()) {
                    Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA,context);
                    return;
                }
                // The page opened here is a signed entry URL from SignatureImpl, not the cell's
                // own URL.
                String jumpUrl = SignatureImpl.getdFireEnterUrl(context);
                startActivity(context, jumpUrl);
            } else {

                // Other URLs need login only when their query has requireLogin=true;
                // TextUtils.equals treats a missing map or parameter as no match.
                Map<String,String> map = UrlUtils.getQuery(url);
                if(map != null && TextUtils.equals(map.get("requireLogin"),"true")){
                    if (!PreferenceProvider.instance(context)
                            .getIsLogin()) {
                        // 未登录，转到登录页面

                        Router.openUri(
                                UrlProvider.UIR_LOGIN_BY_CAPTCHA,
                                context);
                        return;
                    }
                }

                // When the URL matches the host and path of the configured signIn page, check-in
                // info is refreshed before the page opens.
                if (Utils.matchHostPath(url, UrlProvider.getConfigUrl(context, "signIn"))) {
                    Director.getInstance(context).refreshCheckInInfo();
                }
                startActivity(context, url);
            }
        }

    }
}
