/*
 * Holds one guide step: its anchor view, two overlay images, the anchor's window position and the
 * layout listener registered on the anchor.
 */
package com.melteno.garsabex.guide;

import android.view.View;
import android.view.ViewTreeObserver;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * Home第一次进入的一组引导图
 */
public class GuideVo {

	public View acturalView;

	public View viewEx;

	public View guideView;

	public int x;

	public int y;

	public int index;
	
	public boolean isSet = false;

	public ViewTreeObserver.OnGlobalLayoutListener listener;

	public GuideVo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

}
