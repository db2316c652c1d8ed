/*
 * A TextView for amount strings that hides a ".00" fraction. setTextValue trims the text only when
 * it has exactly one dot and the part after it is "00". setOriginalValue applies the same trim,
 * then strikes through everything after a leading "￥". Empty or null values go to setText
 * unchanged.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 金额展示
 */
public class MoneyTextView extends TextView {
    public MoneyTextView(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void setTextValue(String value){
        if (!TextUtils.isEmpty(value)){
            int index = value.indexOf(".");
            if (index > -1){
                String[] array = value.split("\\.");
                // Examples: "12.00" becomes "12" and "12.50" is kept. "1.2.00" splits into 3 parts
                // and is kept. "12." splits into 1 part and is kept.
                if (2 == array.length){
                    String second = array[1];
                    if ("00".equals(second)){
                        setText(value.substring(0, index));
                    }else{
                        setText(value);
                    }
                }else{
                    setText(value);
                }
            }else{
                setText(value);
            }
        }else{
            setText(value);
        }
    }

    public void setOriginalValue(String value){
        if (!TextUtils.isEmpty(value)) {
            int sign = value.indexOf("￥");//原价
            int index = value.indexOf(".");
            if (index > -1){
                String[] array = value.split("\\.");
                if (2 == array.length){
                    String second = array[1];
                    if ("00".equals(second)){
                        value = value.substring(0, index);
                    }
                }
            }
            SpannableString sp = new SpannableString(value);
            // The strike starts at index 1, so "￥12" keeps the symbol plain and strikes "12".
            // Values without a leading "￥" get no span.
            if (sign == 0){
                sp.setSpan(new StrikethroughSpan(), 1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//删除线
            }
            setText(sp);
        }else{
            setText(value);
        }
    }
}
