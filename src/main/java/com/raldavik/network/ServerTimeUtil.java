/*
 * Estimates the server clock from a GET whose body is read as whole seconds, and formats times.
 * getServerTimeFromNetwork queues the request on the high queue of WaitingRequestController and
 * stores local minus server time through PreferencesStorage. getCurServerTimeFromLocal later
 * subtracts that stored offset from the local clock, so it is only meaningful after a successful
 * response.
 */
package com.raldavik.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.raldavik.network.storage.PreferencesStorage;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.CustomStringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerTimeUtil {

	public static void getServerTimeFromNetwork(final Context ctx, String url) {
		CustomStringRequest req = new CustomStringRequest(ctx, Request.Method.GET, url,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (response == null || response.equals("")) {
							return;
						}
						try {
							// Seconds become milliseconds; with body "1000" and local time
							// 1,005,000 the stored offset is 5,000. A non-numeric body throws, is
							// caught, and leaves the old offset.
							long serverTime = Long.parseLong(response) * 1000;
							long curLocalTime = System.currentTimeMillis();
							long errorTime = curLocalTime - serverTime;
							PreferencesStorage.getInstance(ctx).setErrorTime(
									errorTime);
						} catch (Exception e) {

						}
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		req.setPriority(Request.Priority.HIGH);
		WaitingRequestController.getInstance(ctx).addToHighReqQueue(req);
	}
	
	private static long getErrorTime(Context ctx){
		return PreferencesStorage.getInstance(ctx).getErrorTime();
	}
	
	
	public static long getCurServerTimeFromLocal(Context ctx){
		return System.currentTimeMillis()-getErrorTime(ctx);
	}
	
	public static  String convertLongToString(long timeInMill){
		String format = "yyyy-MM-dd HH:mm:ss";
		// A new formatter per call uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(timeInMill));
	}

}
