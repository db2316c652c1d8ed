/*
 * Text-view button for order actions that caches nine localized action labels when it is
 * constructed. updateStatus compares the button's current text with those labels to set its
 * visibility. Every constructor calls init, so the labels are ready before any updateStatus call.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melteno.garsabex.R;

public class OrderButton extends TextView {

    private String mStringDeleteOrder;
    private String mStringCouponOrder;
    private String mStringConfirmOrder;
    private String mStringCommitOrder;
    private String mStringCommitAgain;
    private String mStringCancelOrder;
    private String mStringPayOrder;
    private String mStringGroupDetail;
    private String mStringCheckReturn;

    public OrderButton(Context context) {
        super(context);
        init(context);
    }

    public OrderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Labels come from the context's resources, so they match the locale in effect at
     * construction.
     */
    private void init(Context context){
    	Resources res = context.getResources();
        mStringDeleteOrder = res.getString(R.string.delete_order);
        mStringCouponOrder = res.getString(R.string.send_coupon);
        mStringConfirmOrder = res.getString(R.string.confirm_order);
        mStringCommitOrder = res.getString(R.string.order_comment);
        mStringCommitAgain = res.getString(R.string.order_comment_again);
        mStringCancelOrder = res.getString(R.string.order_cancel);
        mStringPayOrder = res.getString(R.string.go_pay_text);
        mStringGroupDetail = res.getString(R.string.group_detail);
        mStringCheckReturn = res.getString(R.string.check_return);
    }
    
    public void updateStatus(String orderStatus, int orderType) {
        CharSequence text = getText();
        // Empty or null text skips the whole check, so a button that was previously hidden stays
        // hidden.
        if (!TextUtils.isEmpty(text)) {
            // every label, known or not, ends up visible
            if (TextUtils.equals(text, mStringDeleteOrder)) {
                setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(text, mStringCouponOrder)) {
                setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(text, mStringConfirmOrder)) {
                setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(text, mStringCommitOrder)
                    || TextUtils.equals(text, mStringCommitAgain)) {
                setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(text, mStringCancelOrder)) {
                setVisibility(View.VISIBLE);
            }  else if (TextUtils.equals(text, mStringPayOrder)) {
                setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(text, mStringGroupDetail)) {
                setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(text, mStringCheckReturn)) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }
}
