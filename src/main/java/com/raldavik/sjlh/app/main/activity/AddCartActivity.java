/*
 * Shows the add-to-cart page for one commodity. onCreate sets the layout and reads the
 * Commodity.CommodityCell that the launching intent carries under EXTRA_COMMODITY.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.view.MoneyTextView;

/**
 * 说明：加入购物车页
 */
public class AddCartActivity extends BaseFragmentActivity {

    /**
     * Intent extra key; the sender must put a serializable Commodity.CommodityCell under it,
     * because onCreate casts the extra to that type.
     */
    public static final String EXTRA_COMMODITY = "commodity";

    private ImageView mCommodityImage;

    private TextView mCommodityName;

    private TextView mCommodityTitle;

    private MoneyTextView mPrice;

    private MoneyTextView mPriceOld;

    private Commodity.CommodityCell mCommodityCell;

    private View mAddCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_cart_activity);
        Intent intent = getIntent();
        // Without an intent the layout stays shown and mCommodityCell stays null.
        if (intent == null) {
            return;
        }
        // getSerializableExtra returns null when the key is absent, so mCommodityCell can be null
        // even with an intent.
        mCommodityCell = (Commodity.CommodityCell) intent.getSerializableExtra(EXTRA_COMMODITY);

    }

    /**
     * Binds the view fields by id; it needs the layout from setContentView in place, and the
     * fields stay null until it runs.
     */
    private void setupView() {
        mCommodityImage = (ImageView) findViewById(R.id.goods_image);
        mCommodityName = (TextView) findViewById(R.id.goods_name);
        mCommodityTitle = (TextView) findViewById(R.id.goods_title);
        mPrice = (MoneyTextView) findViewById(R.id.goods_price);
        mPriceOld = (MoneyTextView) findViewById(R.id.goods_old_price);
    }


    /**
     * This page reports an empty referrer id.
     */
    @Override
    public String getReferrerId() {
        return "";
    }
}
