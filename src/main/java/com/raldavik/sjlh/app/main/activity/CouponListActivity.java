/*
 * Shows a pop-up of coupons passed as a JSON array string in the "couponList" extra. The page
 * closes at once if the intent, the string or the parsed list is empty. Otherwise it marks the
 * coupon list as shown in preferences, loads the first coupon's image into the header, fills the
 * list through CouponAdapter and tints the list background with the first coupon's color.
 * Finishing turns off the window transition.
 */
package com.raldavik.sjlh.app.main.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.CouponAdapter;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.common.base.PreferenceProvider;

import java.util.List;

/**
 * 说明：优惠券列表Activity
 */
public class CouponListActivity extends BaseFragmentActivity {
    private static final String COUPON_LIST_ACTIVITY_IS_SHOW = "coupon_list_activity_is_show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_show_v3);
        if (getIntent() == null) {
            finish();
            return;
        }
        String couponListString = getIntent().getStringExtra("couponList");
        if (TextUtils.isEmpty(couponListString)) {
            finish();
            return;
        }
        // The flag is stored before parsing, so a string that parses to an empty list still counts
        // as shown.
        PreferenceProvider.instance(this).setCouponListIsShow(true);
        List<HomeCouponShow.CouponCell> couponCells = JSONArray.parseArray(couponListString, HomeCouponShow.CouponCell.class);
        if (couponCells == null || couponCells.size() == 0) {
            finish();
            return;
        }
        ImageView focusImage = (ImageView) findViewById(R.id.focus_show_content);
        // The header image and the background color both come from the first coupon only.
        ImageLoader.getInstance().displayImage(couponCells.get(0).getImgUrl(), focusImage);
        ListView couponListView = (ListView) findViewById(R.id.coupon_list);
        couponListView.setAdapter(new CouponAdapter(this, couponCells));
        // getColorString is called twice with the same input; null means the color is missing or
        // has a bad length, and the background is then left unchanged.
        if (getColorString(couponCells.get(0).getBackColor()) != null) {
            int backgroudColor = Color.parseColor(getColorString(couponCells.get(0).getBackColor()));
            // The cast needs the list background to be a GradientDrawable (a shape drawable);
            // setColor replaces its fill color.
            GradientDrawable drawable = (GradientDrawable) couponListView.getBackground();
            drawable.setColor(backgroudColor);
        }
        findViewById(R.id.focus_show_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the window animation for every way this page closes.
        overridePendingTransition(0,0);
    }

    /**
     * 解析颜色值
     */
    private String getColorString(String color) {
        // Accepts lengths 6 to 9 only. Lengths 6 and 8 are taken as bare RGB or ARGB hex and get a
        // "#" prefix, so "FF0000" becomes "#FF0000" and "80FF0000" becomes "#80FF0000".
        if (TextUtils.isEmpty(color) || color.length() < 6 || color.length() > 9) {
            return null;
        }
        if (color.length() == 6 || color.length() == 8) {
            return "#" +color;
        }

        // Lengths 7 and 9 are returned unchanged, on the assumption that they already start with
        // "#", as in "#FF0000".
        return color;
    }

    @Override
    public String getReferrerId() {
        return "";
    }
}
