/*
 * Tab label that switches its text color with the selected state and can draw a small tip image
 * just right of its centered text. Colors come from styled attributes read once at construction.
 * The text width is measured then and again on each setText, and both onDraw and
 * getTextHorizonPadding rely on it. drawTip(true) loads the tip bitmap and sizes lazily,
 * drawTip(false) drops them, and onDraw draws the tip only while both the matrix and the bitmap
 * are present.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

public class SlidingTextView extends TextView{
    private int selectedTextColor;
    private int unSelectedTextColor;
    private Drawable selectedTabDrawable;

    private float textWidth=-1f;
    private CharSequence textSeq;
    private int tipHeight;
    private int tipWidth;
    private int tipMarginTop;
    private Matrix matrix;
    private Bitmap tipBitmap;
    private Context context;

    public SlidingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAttribute(context,attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public SlidingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttribute(context,attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private void setupAttribute(Context context, AttributeSet attrs) {
        this.context=context;
        // Attributes are read by position within the BubbleTabView styleable, with white as the
        // fallback for both colors.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleTabView);
        selectedTabDrawable = typedArray.getDrawable(1);
        selectedTextColor = typedArray.getColor(3, Color.WHITE);
        unSelectedTextColor = typedArray.getColor(4, Color.WHITE);
        typedArray.recycle();
        // The TextView constructor calls setText before this class's field initializers run, and
        // those then reset textWidth to -1, so the width is measured again here.
        textWidth = Layout.getDesiredWidth(getText(), getPaint());
    }

    private void initTip(Context context){
        // Resources load only once. If the drawable is not a BitmapDrawable, tipBitmap stays null,
        // nothing is drawn, and the next drawTip(true) tries again.
        if(matrix==null||tipBitmap==null){
            matrix = new Matrix();
            Resources res = context.getResources();
            Drawable d = res.getDrawable(R.drawable.ic_tomorrow_arrive);
            if(d instanceof BitmapDrawable){
                tipBitmap = ((BitmapDrawable)d).getBitmap();
            }
            tipHeight=res.getDimensionPixelSize(R.dimen.height_home_tab_tip);
            tipWidth=res.getDimensionPixelSize(R.dimen.width_home_tab_tip);
            tipMarginTop=res.getDimensionPixelSize(R.dimen.margin_home_tab_tip);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            setTextColor(selectedTextColor);
        }else{
            setTextColor(unSelectedTextColor);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if(textWidth==-1||!TextUtils.equals(textSeq,text)){
            textWidth = Layout.getDesiredWidth(text, getPaint());
        }

    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getTextHorizonPadding(){
        int l = getLeft();
        int r = getRight();
        // Assumes the text is centered: a view 200 px wide holding 120 px of text leaves 40 px on
        // each side.
        return (r-l-getTextWidth())/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(matrix!=null&&tipBitmap!=null){
            matrix.reset();
            // Scales the bitmap to tipWidth by tipHeight, e.g. a 20 px wide bitmap with a 10 px
            // tip width gives 0.5.
            float scaleWidth=tipWidth/(float)tipBitmap.getWidth();
            float scaleHeight=tipHeight/(float)tipBitmap.getHeight();
            matrix.postScale(scaleWidth,scaleHeight);
            // postTranslate is applied after the scale, so the offset stays in pixels. The tip's
            // left edge sits at the text's right end, e.g. (200 + 120) / 2 = 160.
            matrix.postTranslate((canvas.getWidth()+textWidth)/2,tipMarginTop);
            canvas.drawBitmap(tipBitmap,matrix,null);
        }
    }

    public void drawTip(boolean showTip){
        if(showTip){
            initTip(context);
        }else{
            matrix=null;
            tipBitmap=null;
        }
        invalidate();
    }
}
