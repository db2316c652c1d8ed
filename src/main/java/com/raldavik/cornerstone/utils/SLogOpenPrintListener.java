/*
 * Turns on log printing after a run of quick clicks.
 */
package com.raldavik.cornerstone.utils;

import android.view.View;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 连续快速点击后打开日志打印
 */
public class SLogOpenPrintListener implements View.OnClickListener {

	private int clickNum ;

	private long lastTime ;

	public SLogOpenPrintListener() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	@Override
	public void onClick(View v) {
		SLog.d("slog","点到了");
		long thisTime = System.currentTimeMillis();
		// Clicks under 500 ms apart raise the count and a slower click resets it. The ninth quick
		// click opens printing, and so does every click after it.
		if(clickNum>6){
			SLog.openPrint();
		}else{
			if(thisTime-lastTime<500){
				clickNum++;
			}else{
				clickNum = 0;
			}
			lastTime = thisTime;
		}

	}

}
