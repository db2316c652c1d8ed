/*
 * Shows a first-run overlay of guide images through the WindowManager, kept as a lazily built
 * singleton. addShowListener registers an anchor view per step index, and each anchor's layout
 * listener records its window position and calls showMask. showMask adds a dim background, each
 * step's two images and an exit button once more than two steps exist, and repositions them on
 * later layouts. Tapping exit calls remove, which detaches everything and may open an
 * advertisement page. A two-sided handshake with setNotify delivers the notify only after both
 * calls have happened.
 */
package com.melteno.garsabex.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.company.cube.util.LocalDisplay;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.FocusShow.FocusCell;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.parser.HomeNotify;
import com.melteno.garsabex.toolkit.NewPageGenerator;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;

public class HomeGuide {
	
	private Context mContext;

	private WindowManager mWindowManager;

	/**
	 * showMask and remove look up keys 1 to size. With keys {1,2,4}, size 3 looks up 1, 2 and 3,
	 * and step 4 is never shown or removed.
	 */
	private HashMap<Integer, GuideVo> guideMap;// 这里要求index从1开始

	private View backgroundView = null;

	private ImageView exitView = null;

	/**
	 * Set once the overlay views are in the window. showMask then updates them instead of adding
	 * them, and removeView asks the WindowManager only when it is set.
	 */
	private boolean isAddView = false;

	private int homeIndex = -1;

	private Director mDirector;
	private HomeNotify notify;
	private FocusCell focusAdv;
	/**
	 * FLAG stays -1 until the first of setNotify or remove. The second of those calls
	 * shows the notify and clears the singleton, so the notify waits for both.
	 */
	private volatile int FLAG = -1;

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object.
	 */
	private volatile static HomeGuide instance = null;
	
	/**
	 * Only the first caller's context is kept; later calls ignore the argument until handshake
	 * clears the instance.
	 */
	public static HomeGuide getInstance(Context context) {
		if (instance == null) {
			synchronized (HomeGuide.class) {
				if (instance == null) {
					instance = new HomeGuide(context);
				}
			}
		}
		return instance;
	}
	
	public HomeGuide(Context context) {
		mContext = context;
		initWindowManager();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	private void initWindowManager() {
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * With top-left gravity, x and y act as offsets from the top-left corner, matching
	 * getLocationInWindow coordinates.
	 */
	private LayoutParams getParasms(int x, int y) {
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wl.height = LayoutParams.WRAP_CONTENT;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.TOP | Gravity.LEFT;
		wl.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		wl.format = PixelFormat.TRANSLUCENT;
		wl.x = x;
		wl.y = y;
		return wl;
	}

	/**
	 * Returns null for any index other than 1, 2 or 3.
	 */
	private View getGuideView(int index) {
		ImageView guideView = null;
		if (1 == index) {
			guideView = new ImageView(mContext);
			guideView.setImageResource(R.drawable.home_guide_1);
		} else if (2 == index) {
			guideView = new ImageView(mContext);
			guideView.setImageResource(R.drawable.home_guide_2);
		} else if (3 == index) {
			guideView = new ImageView(mContext);
			guideView.setImageResource(R.drawable.home_guide_3);
		}
		return guideView;
	}

	/**
	 * A null view is ignored, and a second registration for an index already in the map is
	 * dropped, so the first anchor wins.
	 */
	public void addShowListener(View view, int index) {
		if (view == null) {
			return;
		}
		
		if (guideMap == null) {
			guideMap = new HashMap<>();
			GuideVo vo = new GuideVo();
			vo.index = index;
			vo.acturalView = view;
			vo.guideView = getGuideView(index);
			vo.viewEx = getViewEx(index);
			vo.listener = new UpdateOnGlobalLayoutListener(vo);
			// From here on, showMask runs on every layout pass of this anchor.
			vo.acturalView.getViewTreeObserver().addOnGlobalLayoutListener(vo.listener);
			guideMap.put(index, vo);
		} else {
			GuideVo temp = guideMap.get(index);
			if (temp == null) {
				GuideVo vo = new GuideVo();
				vo.index = index;
				vo.acturalView = view;
				vo.guideView = getGuideView(index);
				vo.viewEx = getViewEx(index);
				vo.listener = new UpdateOnGlobalLayoutListener(vo);
				vo.acturalView.getViewTreeObserver().addOnGlobalLayoutListener(vo.listener);
				guideMap.put(index, vo);
			}
		}
	}

	private class UpdateOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		private GuideVo vo;

		public UpdateOnGlobalLayoutListener(GuideVo v) {
			vo = v;
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}

		@Override
		public void onGlobalLayout() {
			int x, y;
			int[] location = new int[2];
			// Fills location with the anchor's window x and y.
			vo.acturalView.getLocationInWindow(location);
			x = location[0];
			y = location[1];
			vo.x = x;
			vo.y = y;
			showMask();
		}
	}

	/**
	 * Step 1 sits a quarter of the anchor's width to the right; with x=40 and width 200 it lands
	 * at 90. Steps 2 and 3 sit at the anchor's corner.
	 */
	private void addView(GuideVo vo, int index) {
		int x = 0;
		int y = 0;
		if (1 == index) {
			x = vo.x + vo.acturalView.getWidth()/4;
			y = vo.y;
		} else if (2 == index) {
			x = vo.x;
			y = vo.y;
		} else if (3 == index) {
			x = vo.x;
			y = vo.y;
		}
		mWindowManager.addView(vo.guideView, getParasms(x, y));
	}
	
	/**
	 * Repeats addView's arithmetic so an update does not move the image relative to the first
	 * placement; updateViewLayout needs the view already added.
	 */
	private void refreshView(GuideVo vo, int index) {
		int x = 0;
		int y = 0;
		if (1 == index) {
			x = vo.x + vo.acturalView.getWidth()/4;
			y = vo.y;
		} else if (2 == index) {
			x = vo.x;
			y = vo.y;
		} else if (3 == index) {
			x = vo.x;
			y = vo.y;
		}
		mWindowManager.updateViewLayout(vo.guideView, getParasms(x, y));
	}

	/**
	 * The extra image goes just below the anchor, so anchor y=100 with height 48 gives y=148. Step
	 * 2 is shifted left 15dp, and step 3 by half the anchor's right edge.
	 */
	private void addViewEx(GuideVo vo, int index) {
		int x = 0;
		int y = 0;
		if (1 == index) {
			x = vo.x;
			y = vo.y + vo.acturalView.getHeight();
		} else if (2 == index) {
			LocalDisplay.init(mContext);
			int offset = LocalDisplay.dp2px(15);
			x = vo.x - offset;
			y = vo.y + vo.acturalView.getHeight();
		} else if (3 == index) {
			x = vo.x - vo.acturalView.getRight()/2;
			y = vo.y + vo.acturalView.getHeight();
		}
		mWindowManager.addView(vo.viewEx, getParasms(x, y));
	}
	
	private void refreshViewEx(GuideVo vo, int index) {
		int x = 0;
		int y = 0;
		if (1 == index) {
			x = vo.x;
			y = vo.y + vo.acturalView.getHeight();
		} else if (2 == index) {
			LocalDisplay.init(mContext);
			int offset = LocalDisplay.dp2px(15);
			x = vo.x - offset;
			y = vo.y + vo.acturalView.getHeight();
		} else if (3 == index) {
			x = vo.x - vo.acturalView.getRight()/2;
			y = vo.y + vo.acturalView.getHeight();
		}
		mWindowManager.updateViewLayout(vo.viewEx, getParasms(x, y));
	}

	private View getViewEx(int index) {
		ImageView view = null;
		if (1 == index) {
			view = new ImageView(mContext);
			view.setBackgroundResource(R.drawable.home_guide_1_ex);
		} else if (2 == index) {
			view = new ImageView(mContext);
			view.setBackgroundResource(R.drawable.home_guide_2_ex);
		} else if (3 == index) {
			view = new ImageView(mContext);
			view.setBackgroundResource(R.drawable.home_guide_3_ex);
		}
		return view;
	}

	private void addBackground() {
		// Created once and reused. Its drawable's alpha is then set to 120 of 255, so the screen
		// behind shows through.
		if (backgroundView == null) {
			backgroundView = new View(mContext);
			backgroundView.setBackgroundColor(Color.parseColor("#e0000000"));
			backgroundView.getBackground().setAlpha(120);
		}
		LayoutParams wl = new LayoutParams();
		wl.height = LayoutParams.MATCH_PARENT;
		wl.width = LayoutParams.MATCH_PARENT;
		wl.format = PixelFormat.TRANSLUCENT;
		wl.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		wl.gravity = Gravity.TOP | Gravity.LEFT;
		
		mWindowManager.addView(backgroundView, wl);
	}

	private void addExitView() {
		if (exitView == null) {
			exitView = new ImageView(mContext);
			exitView.setBackgroundResource(R.drawable.home_guide_4);
		}
		LayoutParams wl = new LayoutParams();
		wl.height = LayoutParams.WRAP_CONTENT;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.format = PixelFormat.TRANSLUCENT;
		wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the button reach windows behind it.
		wl.flags = LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		exitView.setOnClickListener(new OnClickListener () {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				HomeGuide.this.remove();
			}
        	
        });
		LocalDisplay.init(mContext);
		// Lifts the button 15dp above the bottom edge.
		int h = LocalDisplay.dp2px(15);
		wl.y = h;
		mWindowManager.addView(exitView, wl);
	}

	private void removeView(View view) {
		if (view == null) 
			return;
		if (isAddView)
			mWindowManager.removeView(view);
	}

	private void showMask() {
		if (isAddView == false) {
			// With two or fewer registered steps, nothing is shown, and each layout pass returns
			// here.
			if (guideMap == null || guideMap.size() <= 2)
				return;
			addBackground();
			for (int i = 0; i < guideMap.size(); i++) {
				GuideVo vo = guideMap.get(i + 1);
				if (vo != null) {
					addView(vo, i + 1);
					addViewEx(vo, i + 1);
				}
			}
			addExitView();
			isAddView = true;
		} else {
			for (int i = 0; i < guideMap.size(); i++) {
				GuideVo vo = guideMap.get(i + 1);
				if (vo != null) {
					refreshView(vo, i + 1);
					refreshViewEx(vo, i + 1);
				}
			}
		}
	}
	
	/**
	 * The listener-removal method was renamed in API 16, so older releases use the old name.
	 */
	private void removeListener(GuideVo vo) {
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN ){
            vo.acturalView.getViewTreeObserver().removeOnGlobalLayoutListener(vo.listener);
        } else {
            vo.acturalView.getViewTreeObserver().removeGlobalOnLayoutListener(vo.listener);
        }
	}

	public void remove() {
		if (guideMap == null) {
			return;
		}
		// Size is taken before clear. With fewer than three steps the overlay was never shown, so
		// the advertisement is skipped. A second call finds size 0 and only repeats the handshake.
		int size = guideMap.size();
		for (int i = 0; i < size; i++) {
			GuideVo vo = guideMap.get(i + 1);
			if (vo != null) {
				removeListener(vo);
				removeView(vo.guideView);
				removeView(vo.viewEx);
			}
		}
		guideMap.clear();
		removeView(backgroundView);
		removeView(exitView);
		if (3 > size) {
			handshake();
		} else {
			showAdv();
			handshake();
		}
	}

	/**
	 * Locking on this stops two threads from both reading -1. The first caller only sets FLAG to
	 * 0; the second sends the notify and drops the singleton so the next getInstance builds a new
	 * one.
	 */
	private void handshake() {
		boolean ready;
		synchronized (this) {
			ready = FLAG == 0;
			FLAG = 0;
		}
		if (ready) {
			showNotify();
			instance = null;
		}
	}

	private void showAdv() {
		// Opens the advertisement page only when setFocusAdv supplied a cell.
		if (focusAdv != null)
			NewPageGenerator.startAdvertisementPage(mContext,
					focusAdv.getContentUrl(), focusAdv.getImgUrl());
	}
	
	private void showNotify() {
		// Needs both a director and a notify from setNotify; otherwise nothing is sent.
		if (notify != null && mDirector != null) {
			mDirector.onLocationChanged(notify);
		}
	}

	public void setFocusAdv(FocusCell focusAdv) {
		this.focusAdv = focusAdv;
	}

	/**
	 * Stores the target before the handshake, so showNotify sees it whichever side arrives second.
	 */
	public void setNotify(Director director, HomeNotify notify) {
		this.mDirector = director;
		this.notify = notify;
		handshake();
	}

	public void setHomeIndex(int homeIndex) {
		this.homeIndex = homeIndex;
	}
}
