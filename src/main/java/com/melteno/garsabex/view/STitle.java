/*
 * Builds a title bar by inflating R.layout.stitle into this RelativeLayout and caching its child
 * views. Setters then change the title text, background color, back icon, right-hand image and
 * extra menu buttons. init runs in each constructor before anything else, because every setter
 * dereferences the fields it fills. Most setters return this, so calls can be chained, e.g.
 * setTitle("Home").setBack(activity).
 */
package com.melteno.garsabex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

public class STitle extends RelativeLayout {

	private Context mContext;
	private RelativeLayout relativeLayout;
	private Button titleName;
	private TextView backTitle;
	private ImageView backTitleImageView,titleRightImageView;

	public STitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		// Boolean.FALSE unboxes to false, so this print never runs; the branch only names
		// AntilazyLoad here.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public STitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public STitle(Context context) {
		super(context);
		mContext = context;
		init();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	private void init() {
		// Passing this as root attaches the inflated children directly to this view, which is why
		// the findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.stitle,this);
		
		relativeLayout = (RelativeLayout)this.findViewById(R.id.navigation);
		titleName = (Button)this.findViewById(R.id.title_name);
		backTitle = (TextView)this.findViewById(R.id.back_title);
		backTitleImageView = (ImageView)this.findViewById(R.id.back_title_imageView);

		titleRightImageView=(ImageView)this.findViewById(R.id.title_right_iv);
	}
	
	/*
	 * 动态设置标题栏背景色，参数为16进制,#ffffff
	 */
	public void setTitleBackgroundColor(String hex){
		// Only a seven-character string containing '#' is applied, such as "#ff6600". An alpha
		// form like "#80ff6600", or null, is ignored and the color stays as it was.
		if(hex!=null && hex.length()==7 && hex.contains("#")){
			relativeLayout.setBackgroundColor(Color.parseColor(hex));
		}
	}
	
	/*
	 * 设置标题栏的名字,不可点击
	 */
	public STitle setTitle(String hex){
		titleName.setText(hex);
		return this;
	}
	
	/*
	 * 设置标题栏的最大显示长度
	 */
	public STitle setTitleMaxLength(int maxLength) {
		// Zero or negative lengths leave the filters alone; otherwise any earlier filters are
		// replaced by this single one. TextView applies filters when text is set, so call this
		// before setTitle: a limit of 4 turns "Settings" into "Sett".
		if (maxLength > 0) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			titleName.setFilters(FilterArray);
		}
		return this;
	}
	
	public STitle setTitle(String hex, OnClickListener l){
		titleName.setOnClickListener(l);
		titleName.setText(hex);
		return this;
	}
	
	public STitle setTitleListener(OnClickListener l){
		titleName.setOnClickListener(l);
		return this;
	}
	
	public STitle setTitleRightImageView(Drawable drawable,float widht,float height){
		ViewGroup.LayoutParams lp = titleRightImageView.getLayoutParams();
		// dp sizes become pixels here, e.g. 24 dp at density 2.0 gives 48 px.
		lp.width = dip2px(mContext,widht);
		lp.height = dip2px(mContext,height);
		titleRightImageView.setLayoutParams(lp);
		// The drawable goes in as the background, so it stretches to the size just set rather than
		// keeping its own proportions.
		titleRightImageView.setBackgroundDrawable(drawable);
		return this;
	}
	
	public STitle setTitleRightImageView(Drawable drawable, OnClickListener l){
		titleRightImageView.setOnClickListener(l);
		// This overload sets the image source instead of the background, so a background set by
		// another overload stays visible behind it.
		titleRightImageView.setImageDrawable(drawable);
		return this;
	}
	
	/*
	 * 在右侧设置一个图片,再次设置标题栏右侧的按钮的时候，原来的右侧按钮就会不显示 它的参数是一个drawable
	 */
	public STitle setTitleRightImageView(Drawable drawable){
		titleRightImageView.setBackgroundDrawable(drawable);
		return this;
	}

	public STitle setBack(final Activity activity) {
		if (activity != null) {
			// With a null activity, the icon's visibility and listener are left untouched.
			backTitleImageView.setVisibility(View.VISIBLE);
			backTitleImageView.setOnClickListener(new OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		return this;
	}
	
	public STitle setBack(final Activity activity,String hexName) {
		// The label shows only for non-empty text, while the icon depends only on activity, so a
		// null activity with a name shows the label alone.
		if(hexName != null && !hexName.isEmpty()){
			backTitle.setVisibility(View.VISIBLE);
			backTitle.setText(hexName);
		}
		if (activity != null) {
			backTitleImageView.setVisibility(View.VISIBLE);
			backTitleImageView.setOnClickListener(new OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		return this;
	}
	
	public STitle setBackListener(OnClickListener l) {
		backTitleImageView.setVisibility(View.VISIBLE);
		backTitleImageView.setOnClickListener(l);
		return this;
	}
	
	public STitle setRightButton(int drawableID, float width, float height, float padding, OnClickListener l,
			boolean bReserve) {
		// Each call adds a new ImageView to this container, so repeated calls accumulate buttons
		// rather than replacing one.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.function_menu);

		ImageView functionMenu = new ImageView(mContext);
		functionMenu.setImageResource(drawableID);
		// The drawable resource ID doubles as the view ID, so two buttons with the same drawable
		// share an ID and findViewById returns only one of them.
		functionMenu.setId(drawableID);
		functionMenu.setScaleType(ImageView.ScaleType.FIT_END);
		functionMenu.setOnClickListener(l);

		int p = dip2px(mContext, padding);
		functionMenu.setPadding(0, p, p, p);
		LinearLayout.LayoutParams fmlp;
		// Only when both sizes are 0 does the button wrap its width and fill the height; if just
		// one is 0, that side becomes 0 px.
		if (width == 0 && height == 0) {
			fmlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		} else {
			fmlp = new LinearLayout.LayoutParams(dip2px(mContext, width), dip2px(mContext, height));
		}
		fmlp.gravity = Gravity.CENTER_VERTICAL;
		// bReserve puts the button at index 0, ahead of those already added; otherwise it goes
		// after them.
		if (bReserve) {
			linearLayout.addView(functionMenu, 0, fmlp);
		} else {
			linearLayout.addView(functionMenu, fmlp);
		}
		return this;
	}
	
	public STitle setRightButton(int drawableID, OnClickListener l, boolean bReserve) {
		return setRightButton(drawableID, 0, 0, 0, l, bReserve);
	}

	public STitle setRightButton(int drawableID, OnClickListener l) {
		return setRightButton(drawableID, 0, 0, 0, l, false);
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive values: 61 dp at density 1.5
		// is 91.5, plus 0.5, giving 92 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	private static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
