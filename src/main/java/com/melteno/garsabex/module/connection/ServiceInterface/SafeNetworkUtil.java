/*
 * Fetches an sk value from a given URL, stores it in preferences, and records interface call
 * failures as statistics logs. getFindSKFromNetwork sends a high-priority request through
 * WaitingRequestController. Its reply handler parses the JSON and either saves the values or
 * passes the code and message to addInterfaceCallFailureStatistics.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.customnetwork.WaitingRequestController;
import com.raldavik.customnetwork.req.CustomStringRequest;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.statistics.StatisticsInsert;
import com.melteno.garsabex.model.InterfaceCallFailureStatistics;
import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeNetworkUtil {
	public SafeNetworkUtil(){
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * 到网络请求SK
	 */
	public static void getFindSKFromNetwork(final Context ctx,
			final String url) {
		CustomStringRequest req = new CustomStringRequest<StringResponseInfo>(
				ctx, url, new NetworkResponseListener<StringResponseInfo>() {
					{
						if (Boolean.FALSE) {
							System.out.println(AntilazyLoad.class);
						}
					}

					@Override
					public void onResponse(StringResponseInfo t) {
						if (t != null) {
							String result = t.getData();
							if (!TextUtils.isEmpty(result)) {
								try {
									// Any missing key or wrong type below throws JSONException,
									// which is caught at the end and sent to
									// addExceptionStatistics, so nothing is stored.
									JSONObject response = new JSONObject(result);
									int code = response.getInt("code");
									// Only code 10000 counts as success here; every other code is
									// logged as a failure with the reply's msg.
									if (code == 10000) {
										JSONObject data = response
												.getJSONObject("data");
										if (data != null) {
											String sk = data.getString("sk");
											String invalidDate = data
													.getString("invalidDate");
											int sign = data.getInt("sign");
											// Example: sk "a", invalidDate "b" and sign 3 are
											// stored as "sk=a&invalidDate=b&sign=3"; an empty sk
											// or invalidDate stores nothing.
											if (!TextUtils.isEmpty(sk)
													&& !TextUtils
															.isEmpty(invalidDate)) {
												PreferenceProvider
														.instance(ctx)
														.setSKInfo(
																"sk=" + sk
																		+ "&invalidDate="
																		+ invalidDate
																		+ "&sign="
																		+ sign);
											}
										}
									} else {
										// Reading msg also throws when the key is absent, which
										// sends the error to exception statistics instead of the
										// failure log.
										String msg = response.getString("msg");
										addInterfaceCallFailureStatistics(ctx,
												code, url, "" + msg);
									}
								} catch (JSONException e) {
									StatisticsInsert.getInstance(ctx)
											.addExceptionStatistics(e);
								}
							}
						}

					}

					// Network errors are dropped: no retry and no log.
					@Override
					public void onErrorResponse(RaldavikNetworkError e) {

					}
				});

		req.setPriority(RaldavikRequest.Priority.HIGH);
		WaitingRequestController.getInstance(ctx).addToHighReqQueue(req);
	}
	
	/**
	 * Builds the failure record from code, msg and url, serializes it with fastjson and inserts it
	 * under the "interfaceCallFailure" log type.
	 */
	public static void addInterfaceCallFailureStatistics(Context context,
			int code, String url, String msg) {
		InterfaceCallFailureStatistics interfaceCallFailureSta = new InterfaceCallFailureStatistics();
		interfaceCallFailureSta.setCode(code);
		interfaceCallFailureSta.setMsg(msg);
		interfaceCallFailureSta.setUrl(url);
		StatisticsInsert.getInstance(context).insertLog(
				"interfaceCallFailure",
				JSON.toJSONString(interfaceCallFailureSta));
	}
	
}
