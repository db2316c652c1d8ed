/*
 * An EditText that shows a clear icon on the right while it has focus and holds text, erases the
 * text when that icon is tapped, and reports input length to a Listener. The view registers itself
 * as its own touch and focus listener, so outside listeners given to the overridden setters are
 * stored and called from onTouch and onFocusChange. After each edit, afterTextChanged reports
 * validity and checkShowTips reports how many characters are still missing.
 */
package com.raldavik.login.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.raldavik.login.R;

public class EditTextWithClear extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {
	
	private static final int MAX = 4;
	private Drawable clearIcon;
	private OnTouchListener touchListener;
	private OnFocusChangeListener focusChangeListener;
	private int maxLength = MAX;
	/**
	 * Becomes true after the first text change of any kind, so an empty field reports showTips(0)
	 * only once it has been edited.
	 */
	private boolean isShowEmptyTips = false;

	public EditTextWithClear(Context context) {
		super(context);
		init();
	}

	public EditTextWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setOnTouchListener(OnTouchListener t) {
		touchListener = t;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener f) {
		focusChangeListener = f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Index 2 is the right drawable, which is null while the icon is hidden, so taps clear
		// only when the icon shows. The hit band is the icon's width to the left of the right
		// padding: width 600, padding 20 and icon 40 mean x above 540.
		if (getCompoundDrawables()[2] != null) {
			boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon
					.getIntrinsicWidth());
			if (touchable) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					this.setText("");
				}
				// Every event in the band is consumed, not just ACTION_UP, so the outside listener
				// never sees touches on the icon.
				return true;
			}
		}

		return touchListener != null ? touchListener.onTouch(v, event) : false;
	}
	
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(!TextUtils.isEmpty(getText()));
		} else {
			setClearIconVisible(false);
		}

		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(v, hasFocus);
		}
		
		checkShowTips();
	}

	private void init() {
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(getDefaultClearIconId());
		}
		// Bounds must be set here because setCompoundDrawables draws with the drawable's own
		// bounds rather than its intrinsic size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(hasFocus() && !TextUtils.isEmpty(getText()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (textListener == null) {
					return;
				}
				// Valid when the length equals maxLength or reaches 6. With maxLength 4, "1234"
				// and "123456" pass but "12345" does not. Spaces count here, unlike in
				// checkShowTips.
				if (maxLength == text.length() || text.length() >= 6) {
					textListener.isValid(true);
					checkShowTips();
				} else {
					textListener.isValid(false);
				}
				
				if (isNeedAlwaysCheck) {
					checkShowTips();
				}
				isShowEmptyTips = true;
			}
		});
		
		// super is required, because the overridden setters would only store this in the
		// outside-listener fields.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
	}

	private int getDefaultClearIconId() {
		return R.drawable.edit_clear_logo;
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	private void checkShowTips() {
		if (textListener == null) {
			return;
		}
		// 用户输入的所有空格都要删除
		String text = getText().toString();
		if (!TextUtils.isEmpty(text)) {
			String result = text.trim().replaceAll(" ", "");
			// With maxLength 4, "1 2" becomes "12", giving count 2 and showTips(2), while four or
			// more non-space characters give hideTips.
			int count = maxLength - result.length();
			if (count > 0) {
				textListener.showTips(count);
			} else {
				textListener.hideTips();
			}
		} else if (isShowEmptyTips) {
			textListener.showTips(0);
		}
	}

	private Listener textListener;
	private boolean isNeedAlwaysCheck = false;

	public void setTextListener(Listener textListener) {
		this.textListener = textListener;
	}
	
	public void setNeedAlwaysCheck(boolean needAlwaysCheck) {
		this.isNeedAlwaysCheck = needAlwaysCheck;
	}
	
	public interface Listener {

		public void isValid(boolean isValid);

		public void showTips(int count);
		
		public void hideTips();
	}

}
