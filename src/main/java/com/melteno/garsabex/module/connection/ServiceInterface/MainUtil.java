/*
 * Gives screens one entry point for home-page service calls: it builds activity page URLs on
 * UrlProvider's prefix, serves locate and shop data from cache when fresh, and queries or clears
 * the message and coupon red dots. Locate and shop calls check a per-interface last fetch time in
 * Storage, then look up a CacheController entry keyed by the request URL. A hit is decoded as
 * UTF-8 and handed to MainNetworkUtil.onResponse, while a miss or a stale window falls through to
 * MainNetworkUtil's network call. Red-dot results change ReminderViewController visibility, always
 * posted to the main thread through Workshop.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.raldavik.cache.CacheController;
import com.raldavik.cache.base.WCache;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.customnetwork.req.CustomStringRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.melteno.garsabex.controller.ReminderViewController;
import com.melteno.garsabex.model.Coupon;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.model.NewMessage;
import com.melteno.garsabex.model.ResponseInfo;
import com.melteno.garsabex.module.connection.toolkit.Storage;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUtil {
	/**
	 * Compared with Utilities.getDistance in getLocate: a new position closer than 100 m to the
	 * stored one may reuse the cached result.
	 */
	public static final int MAX_DISTANCE = 100; //判定为非同一位置的最小距离，单位：米
    // 默认缓存有效期10分钟
    public static final long DEFAULT_VALID_PERIOD = (60 * 10) * 1000;


    /**
     * The line item count lives in MainNetworkUtil; this getter and setter only forward to it.
     */
    public static int getLineItemCount() {
        return MainNetworkUtil.getLineItemCount();
    }

    public static void setLineItemCount(int count) {
        MainNetworkUtil.setLineItemCount(count);
    }

    public static int getPageCatSize() {
        return MainNetworkUtil.getLineItemCount();
    }

    public static void setPageCatSize(int lineItemCount) {
        MainNetworkUtil.setPageCatSize(lineItemCount);
    }


    /**
     * Example: contentUrl "a.html" and itemIds "1,2" give prefix +
     * "/buyer/activity/php/a.html?page=new-app-page&fullscreen=true&itemIds=1,2". A null or empty
     * itemIds omits the last parameter.
     */
    public static String getNewBannerUrl(String contentUrl, String itemIds) {
        StringBuffer sbUrl = new StringBuffer();

        sbUrl.append(UrlProvider.getUrlPrefix()).append("/buyer/activity/php/").append(contentUrl)
                .append("?page=new-app-page&fullscreen=true");
        if(itemIds != null && !itemIds.equals("")) {
            sbUrl.append("&itemIds=").append(itemIds);
        }

        return sbUrl.toString();
    }

    /**
     * Unlike the activity pages, the path goes straight under the prefix, and the page asks for
     * native_cache instead of fullscreen.
     */
    public static String getSelfBusinessUrl(String contentUrl) {
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(UrlProvider.getUrlPrefix()).append("/").append(contentUrl)
                .append("?page=new-app-page&native_cache=true");

        return sbUrl.toString();
    }

    /**
     * Builds the same URL shape as getNewBannerUrl, from a countdown page name.
     */
    public static String getAtivtyDiscountUrl(String countdownUrl, String itemIds) {
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(UrlProvider.getUrlPrefix()).append("/buyer/activity/php/").append(countdownUrl)
                .append("?page=new-app-page&fullscreen=true");
        if(itemIds != null && !itemIds.equals("")) {
            sbUrl.append("&itemIds=").append(itemIds);
        }

        return sbUrl.toString();
    }

    /**
     * Sets both fullscreen and native_cache and never adds itemIds.
     */
    public static String getSceneUrl(String contentUrl) {
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(UrlProvider.getUrlPrefix()).append("/buyer/activity/php/").append(contentUrl)
                .append("?page=new-app-page&fullscreen=true&native_cache=true");
        return sbUrl.toString();
    }


    /**
     * Uses the ten-minute default, 600000 ms, as the freshness window.
     */
    public static void getLocate(Context ctx, double lat, double lng, int catID, final ResponseListener listener) {
        getLocate(ctx, lat, lng, catID, listener, DEFAULT_VALID_PERIOD);
    }
    
    /**
     * Passes null ad ids and an hl of -1 to the full overload.
     */
    public static void getLocate(Context ctx, double lat, double lng, int catID, final ResponseListener listener, long validPeriod) {
        getLocate(ctx, lat, lng, catID, null, -1, listener, validPeriod);
    }
    
    /**
     * Serves from cache only when both the position check and the time check pass; otherwise, or
     * on any cache miss, it requests over the network with the new coordinates. Example: with
     * validPeriod 600000 and the last fetch at T, a call at T + 500000 keeps the cache window
     * open, while one at T + 700000 forces the network.
     */
    public static void getLocate(Context ctx, double lat, double lng, int catID, String adids, int hl, final ResponseListener listener, long validPeriod) {

        // 获得上一页位置
        String oLat = Storage.getInstance(ctx).readLat();
        String oLng = Storage.getInstance(ctx).readLng();
        double oLat2 = 0, oLng2 = 0;
        // A stored position is used only when both parts are non-empty; otherwise the previous
        // point stays at 0, 0. A stored value that is not a number makes parseDouble throw
        // NumberFormatException.
        if (oLat != null && !oLat.equals("") && oLng != null && !oLng.equals("")) {
            oLat2 = Double.parseDouble(oLat);
            oLng2 = Double.parseDouble(oLng);
        }

        // 如果没有发生明显位置变化 且 未过期
        if(Utilities.getDistance(lat, lng, oLat2, oLng2) < MAX_DISTANCE && Storage.getInstance(ctx).readLastFetchTime(InterfaceName.LOCATE) + validPeriod >= System.currentTimeMillis()) {

        	// 读取缓存
        	String url = MainNetworkUtil.getLocateUrl(ctx, oLat2, oLng2, 1, catID,adids,hl);
        	SLog.d("locateUrl", url);
        	// The cache key is the URL built from the stored position and page 1, not from the new
        	// coordinates, so it matches the earlier request; within 100 m the two count as the
        	// same place.
        	WCache.Entry n_cache = CacheController.getInstance(ctx).getCacheEntry(url);
        	boolean hasCache = false;
        	
        	try {
        		// A missing entry, or one without data, leaves hasCache false. A hit calls the
        		// listener synchronously on the caller's thread.
        		if (n_cache != null && n_cache.data != null) {
        			String response = new String(n_cache.data, "utf-8");
        			MainNetworkUtil.onResponse(response, listener);
        			// 命中缓存
        			hasCache = true;
        		}
        	} catch (UnsupportedEncodingException e) {
        		// UTF-8 is always supported, so this path in practice never runs; if it did,
        		// hasCache would stay false and the call would fall back to the network.
        		e.printStackTrace();
        	}
        	
        	// 未命中缓存，走网络
        	if (!hasCache) {
        		MainNetworkUtil.getLocate(ctx, lat, lng, catID,adids,hl,listener);
        	}
        } else {
        	// Reached when the position moved at least 100 m or the window expired.
        	MainNetworkUtil.getLocate(ctx, lat, lng, catID,adids,hl,listener);
        }
    }

    /**
     * Always hits the network with page 1 and bypasses the cache. If the URL builder returns null,
     * the method returns and the listener is never called.
     */
    public static void getLocationNotify(Context ctx, double lat, double lng, String subscribeID, final ResponseListener listener) {

		final String locateUrl = MainNetworkUtil.getLocateNotifyUrl(ctx, lat, lng, 1, subscribeID);
        if (locateUrl == null) {
            return;
        }

		SLog.d("locateUrl", locateUrl);
		
		CustomStringRequest req = new CustomStringRequest<StringResponseInfo>(ctx.getApplicationContext(),locateUrl,
                new NetworkResponseListener<StringResponseInfo>() {
			    
            @Override
            public void onResponse(StringResponseInfo stringResponse) {
            	SLog.e("线程id_接口回调线程",""+android.os.Process.myPid());
                // A null response or an empty data body is dropped without calling the listener.
                if (stringResponse != null) {
                    final String response = stringResponse.getData();
                    if (!TextUtils.isEmpty(response)) {
                    	MainNetworkUtil.onResponse(response, listener);
                    	// Parsing runs on a Workshop worker after the listener has been served, so
                    	// the failure statistics never delay the caller. A code other than 10000
                    	// is recorded with its message and URL. A missing code or msg field throws
                    	// JSONException, which is printed and skips the record.
                    	Runnable run = new Runnable() {
							
							@Override
							public void run() {
								try {
				                	JSONObject obj = new JSONObject(response);
				                	int code = obj.getInt("code");
				                	
									if (code != 10000) {//统计掉单率
										String msg = obj.getString("msg");
										MainNetworkUtil.addInterfaceCallFailureStatistics(ctx, code, locateUrl, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						Workshop.instance().postWorkerTask(run);
						
                    }
                }
            }

            @Override
            public void onErrorResponse(RaldavikNetworkError error) {
            	// Network errors go to MainNetworkUtil, which receives the URL along with the
            	// listener.
            	MainNetworkUtil.onErrorResponse(ctx, locateUrl, error, listener);
            }
        });  
        // Nothing is sent until the request is queued here.
        NetworkController.getInstance().addToRequestQueue(ctx, req);
    }

    /**
     * Uses the ten-minute default window and no type code.
     */
    public static void getShop(Context ctx, String shopID, int catID, final ResponseListener listener) {
        getShop(ctx, shopID, catID, null, listener, DEFAULT_VALID_PERIOD);
    }

    /**
     * Passes null ad ids and an hl of -1 to the full overload.
     */
    public static void getShop(Context ctx, String shopID, int catID, String typeCode, final ResponseListener listener, long validPeriod) {
        getShop(ctx, shopID, catID, typeCode, null, -1, listener, validPeriod);
    }

    /**
     * Unlike getLocate, freshness depends only on the SHOP fetch time, and the position plays no
     * part. The cache key is the shop URL with page 1 and the given category, type code, ad ids
     * and hl, so a change in any of them misses the cache.
     */
    public static void getShop(Context ctx, String shopID, int catID, String typeCode, String adids, int hl, final ResponseListener listener, long validPeriod) {
        // 如果未过期
        if(Storage.getInstance(ctx).readLastFetchTime(InterfaceName.SHOP) + validPeriod >= System.currentTimeMillis()) {
            // 读取缓存
            String url = MainNetworkUtil.getShopUrl(ctx, shopID, 1, catID,typeCode ,adids,hl);
            WCache.Entry n_cache = CacheController.getInstance(ctx).getCacheEntry(url);
            boolean hasCache = false;


            try {
                if (n_cache != null && n_cache.data != null) {
                    String response = new String(n_cache.data, "utf-8");
                    MainNetworkUtil.onResponse(response, listener);
                    // 命中缓存
                    hasCache = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 未命中缓存，走网络
            if (!hasCache) {
                // Handles a cache miss inside the freshness window.
                MainNetworkUtil.getShop(ctx, shopID, catID, typeCode, adids, hl, listener);
            }
        } else {
            MainNetworkUtil.getShop(ctx, shopID, catID, typeCode,adids,hl,listener);
        }
    }


    /**
     * Reports the app version, UDID and OS version from DeviceInfo, with a fixed platform of
     * "android"; the result goes straight to the listener.
     */
    public static void update(Activity ctx, final OnResponseListener listener) {

        String appversion = DeviceInfo.instance(ctx).getVersionName();
        String udid = DeviceInfo.instance(ctx).getUDID();
        String osversion = DeviceInfo.instance(ctx).getOsVersion();
        MainNetworkUtil.update(ctx, appversion, udid, "android", osversion, listener);
    }

    /**
     * Logged in with a stored mobile number, it asks the homepoint endpoint and shows the reminder
     * only when the reply is HTTP 200 and parses to a NewMessage whose isPoint is true; that
     * branch never hides the reminder. Logged in without a number, it does nothing. Logged out, it
     * always hides the reminder.
     */
    public static void getNewMessageState(final Context ctx, boolean isLogin, final String viewType) {
        if(isLogin) {
            String mobileNumer = PreferenceProvider.instance(ctx).getMobile();
            if(!TextUtils.isEmpty(mobileNumer)) {
                String url = UrlProvider.getMsgcenterPrefix() + "msgbox/homepoint";
                MainNetworkUtil.messageState(ctx, url, mobileNumer, "1", new ResponseListener() {
                    @Override
                    public void onResponse(ResponseInfo responseInfo) {
                        if(responseInfo != null && responseInfo.getCode() == HttpURLConnection.HTTP_OK) {
                            NewMessage newMessage = null;

                            try {

                                // Any exception here, such as null data or bad JSON, is printed
                                // and leaves visibility unchanged.
                                newMessage = JSON.parseObject(responseInfo.getData().trim(), NewMessage.class);

                                if(newMessage != null) {
                                    final NewMessage message = newMessage;
                                    // View changes must happen on the main thread, so the result
                                    // is posted there.
                                    Workshop.instance().postMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(message.isPoint()) {
                                                ReminderViewController.getInstance().syncVisibility(viewType, View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });
            }

        } else {
            Workshop.instance().postMainThread(new Runnable() {
                @Override
                public void run() {
                    ReminderViewController.getInstance().syncVisibility(viewType, View.GONE);
                }
            });

        }
    }

    /**
     * Tells the clearpoint endpoint to clear the dot and ignores the reply; the view is hidden
     * here only when logged out.
     */
    public static void resetMessageState(final Context ctx, boolean isLogin, final String viewType) {
        if(isLogin) {
            String mobileNumer = PreferenceProvider.instance(ctx).getMobile();
            if(!TextUtils.isEmpty(mobileNumer)) {
                String url = UrlProvider.getMsgcenterPrefix() + "msgbox/clearpoint";
                MainNetworkUtil.messageState(ctx, url, mobileNumer, "1", new ResponseListener() {
                    @Override
                    public void onResponse(ResponseInfo responseInfo) {

                    }


                });
            }

        } else {
            Workshop.instance().postMainThread(new Runnable() {
                @Override
                public void run() {
                    ReminderViewController.getInstance().syncVisibility(viewType, View.GONE);
                }
            });

        }
    }

    /**
     * Logged in, it queries the coupon red-dot endpoint without a mobile number. It shows the
     * reminder only when the status is true and the coupon count is above 0, for example a count
     * of 2; a count of 0 leaves visibility as it is. Logged out, it hides the reminder.
     */
    public static void getCouponState(final Context ctx, boolean isLogin, final String viewType) {
        if(isLogin) {
            String url = UrlProvider.getMarketPrefix() + "api/hongbao/getRedDot.jsonp";
            MainNetworkUtil.couponState(ctx, url, new ResponseListener() {
                @Override
                public void onResponse(ResponseInfo responseInfo) {
                    if(responseInfo != null && responseInfo.getCode() == HttpURLConnection.HTTP_OK) {
                        Coupon coupon = null;
                        try {
                            coupon = JSON.parseObject(responseInfo.getData().trim(), Coupon.class);
                            if(coupon != null) {
                                final Coupon c = coupon;
                                Workshop.instance().postMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(c.isStatus()) {
                                            if(c.getEntry().getCouponCount() > 0) {
                                                ReminderViewController.getInstance().syncVisibility(viewType, View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } else {
            Workshop.instance().postMainThread(new Runnable() {
                @Override
                public void run() {
                    ReminderViewController.getInstance().syncVisibility(viewType, View.GONE);
                }
            });

        }
    }

    /**
     * Records that coupons were read and ignores the reply; when logged out it does nothing.
     */
    public static void recordeCouponReadTime(final Context ctx, boolean isLogin) {
        if(isLogin) {
            String url = UrlProvider.getMarketPrefix() + "api/hongbao/recodeRedDot.jsonp";
            MainNetworkUtil.couponState(ctx, url, new ResponseListener() {
                @Override
                public void onResponse(ResponseInfo responseInfo) {

                }
            });
        }
    }
}
