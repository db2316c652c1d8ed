/*
 * Runs a one-shot background job ten seconds after getConfigClearCache is called: it clears
 * expired web cache entries, then downloads the JSON config and saves it to the database.
 */
package com.melteno.garsabex.webview;

import android.content.Context;

import com.company.sdk.webcache.common.net.HttpConnector;
import com.company.sdk.webcustomconfig.Config;
import com.company.sdk.webcustomconfig.webcache.ConfigWebResourceCacheManager;
import com.melteno.garsabex.toolkit.SetHeaders;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewGetConfigClearCache {
	
	/**
	 * Held for the object's lifetime and read only when the task runs, to build the request
	 * headers.
	 */
	private Context ctx;
	
	public WebViewGetConfigClearCache(Context ctx) {
		super();
		this.ctx = ctx;
	}
	
	/**
	 * 功能：获取配置文件，获取并清除过期的缓存文件
	 */
	public void getConfigClearCache(){
		//定时任务，10秒之后执行以下任务
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {  
			public void run() {  
				//同步清除过期的缓存文件
				ConfigWebResourceCacheManager.getInstance_2().syncClearExpiredCache();
				//获取并存储配置文件
				try {
					String jsonStr = HttpConnector.performRequestReturnString("https://cdn.shop.example/buyer/1.0.1/build/online.json",
							new SetHeaders(WebViewGetConfigClearCache.this.ctx).setHeaders());
					Config.getInstance().saveNewConfigToDB(jsonStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Stops the timer's thread after its single run; otherwise that thread would stay
				// alive.
				timer.cancel();
            }
        };
        // The delay is in milliseconds: 1000 * 10 gives 10,000 ms, which is 10 seconds.
        timer.schedule(task, 1000 * 10);
	}
	
}
