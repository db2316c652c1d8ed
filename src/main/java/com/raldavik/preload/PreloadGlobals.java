/*
 * Keeps the application context in a static field that init() fills in. The constructor's
 * Boolean.FALSE branch never runs.
 */
package com.raldavik.preload;

import android.content.Context;

import io.github.galvodex.droidfix.AntilazyLoad;

public class PreloadGlobals {
	private static Context sAppContext;
	
	public PreloadGlobals() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public static void init(Context application) {
		// Each call replaces the context stored by any earlier call.
		sAppContext = application.getApplicationContext();
	}
}
