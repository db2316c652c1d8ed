/*
 * Builds request URLs for the app's item, landmark, shop, update, address, login, coupon and
 * upload endpoints, sends them through the shared request queues and reports each outcome to a
 * caller-supplied listener. getItems, getLocate, getShop, the Context-based update, getLoginState,
 * messageState and couponState parse the reply on a Workshop worker thread. Those that see a
 * server-reported failure record it through addInterfaceCallFailureStatistics, and the three list
 * endpoints also keep Storage's last-fetch time and the WCache entry for their URL in step with
 * success. Landmark, shop and location queries carry ak, the URL-encoded public key from
 * SafeDuplicate, and sn, a signature computed over part of the query; the locate and shop builders
 * return null when getPublicKey returns null. The Activity-based calls hand their URL to
 * NetworkManager configured with setResponseRunUI. The static page size and line item count are
 * process-wide settings shared by every caller.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.company.sdk.util.GsonUtil;
import com.google.gson.Gson;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.NetworkController;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.network.NetworkUploadController;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.network.WCache;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.req.CustomStringRequest;
import com.raldavik.network.toolbox.req.FileRequest;
import com.raldavik.statistics.Statistics;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.model.InterfaceCallFailureStatistics;
import com.melteno.garsabex.model.ResponseInfo;
import com.raldavik.login.safe.SafeDuplicate;
import com.melteno.garsabex.module.connection.toolkit.Storage;
import com.melteno.garsabex.provider.UrlProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNetworkUtil extends NetworkBaseUtil {

    /**
     * Each suffix is both the path appended to its endpoint prefix and the key under which Storage
     * saves or removes that endpoint's last fetch time, so renaming one changes both.
     */
    private static final String GET_ITEMS_URL_SUFFIX = "getItems.jsonp";
    private static final String LOCATE_URL_SUFFIX = "locate.do";
    private static final String SHOP_URL_SUFFIX = "shop.do";

    public static int getLineItemCount() {
        return lineItemCount;
    }

    public static void setLineItemCount(int lineItemCount) {
        MainNetworkUtil.lineItemCount = lineItemCount;
    }
    public static final int LINE_ITEM_COUNT = 4;

    /**
     * Mutable, process-wide copy of LINE_ITEM_COUNT (4); a setLineItemCount call changes what
     * every later getLineItemCount caller sees.
     */
    protected static int lineItemCount = LINE_ITEM_COUNT;

    public static int getPageCatSize() {
        return pageCatSize;
    }

    public static void setPageCatSize(int pageCatSize) {
        MainNetworkUtil.pageCatSize = pageCatSize;
    }
    public static final int PAGE_CAT_SIZE = 3;

    /**
     * Sent as pageSize by getItemsParam; it starts at PAGE_CAT_SIZE (3), and any setPageCatSize
     * call applies to all later getItems requests in the process.
     */
    protected static int pageCatSize = PAGE_CAT_SIZE;

    /**
     * Wraps code, url and msg in an InterfaceCallFailureStatistics, serializes it with the shared
     * Gson and stores it as a high-priority interfaceCallFailure statistics log, stamped with the
     * server time estimated from the local clock. Callers pass -1 when they have no numeric code
     * to record.
     */
    public static void addInterfaceCallFailureStatistics(Context ctx, int code, String url, String msg) {
    	InterfaceCallFailureStatistics info = new InterfaceCallFailureStatistics();
		info.setCode(code);
		info.setMsg(msg);
		info.setUrl(url);
		Gson gson = GsonUtil.getGsonInstance();
		Statistics.getInstance(ctx).insertLog("", "interfaceCallFailure", gson.toJson(info), Statistics.Priority.HIGH, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
	}

    /**
     * Example: with pageCatSize 3, getItemsUrl("12,34", 2, true) yields the item-center prefix
     * followed by getItems.jsonp?shopIds=12,34&page=2&pageSize=3&getMore=true&type=native.
     */
    public static String getItemsUrl(String shopIds, int page, boolean getMore) {
        String itemsUrl =  getItemCenterPrefix()+GET_ITEMS_URL_SUFFIX+"?"+getItemsParam(shopIds, page, getMore);
        return itemsUrl;
    }

    /**
     * shopIds is concatenated without URL encoding, so the caller must pass text that is already
     * valid in a query string.
     */
    public static String getItemsParam(String shopIds, int page, boolean getMore){
        return "shopIds="+shopIds+"&page="+page+"&pageSize="+getPageCatSize()+"&getMore="+getMore+"&type=native";
    }

    /**
     * Sends an uncached GET for one page of items. Every reply body reaches the listener as HTTP
     * 200 with the raw body, even when status is false or the JSON cannot be read; only transport
     * errors produce another code.
     */
    public static void getItems(final Context ctx, String shopIds, int page, boolean getMore, final ResponseListener listener) {

        // Built once and captured so that the worker keys its statistics and cache eviction by the
        // same string that was requested.
        final String itemsUrl = getItemsUrl(shopIds, page, getMore);
        SLog.d("itemsUrl", itemsUrl);

        CustomStringRequest req = new CustomStringRequest(ctx.getApplicationContext(), Request.Method.GET, itemsUrl, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                // Runs on a Workshop worker, so the JSON parse, the Storage writes and the
                // listener call all happen on that worker thread rather than the thread that
                // delivered the response.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean status = obj.getBoolean("status");
                            // A true status refreshes the last fetch time. A false one records the
                            // server message with code -1, forgets the fetch time and evicts any
                            // cache entry keyed by this exact URL.
                            if (status) {
                                Storage.getInstance(ctx).saveLastFetchTime(GET_ITEMS_URL_SUFFIX);
                            } else {
                                String msg = obj.getString("message");
                                addInterfaceCallFailureStatistics(ctx, -1, itemsUrl, msg);
                                Storage.getInstance(ctx).removeLastFetchTime(GET_ITEMS_URL_SUFFIX);
                                WCache mCache = NetworkController.getInstance().getCache(ctx);
                                if (mCache != null) {
                                    mCache.remove(NetworkGlobals.getCacheKey(itemsUrl));
                                }
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        // Reached after the try block whether or not parsing failed, because
                        // JSONException is only printed; a body without a status field therefore
                        // still reaches the listener.
                        ResponseInfo info = new ResponseInfo();
                        info.setCode(HttpURLConnection.HTTP_OK);
                        info.setData(response);
                        info.setMsg("");
                        if (listener != null) {
                            listener.onResponse(info);
                        }
                    }
                };
                Workshop.instance().postWorkerTask(run);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failure: the code and message come from the HTTP response when one
                // exists, and without one (a timeout or no connection) they stay -1 and empty. No
                // failure statistics are recorded on this path.
                ResponseInfo info = new ResponseInfo();
                int statusCode = -1;
                String msg = "";
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    msg = error.getMessage();
                }
                info.setCode(statusCode);
                info.setData("");
                info.setMsg(msg);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        });
        // Turns off caching for this request's reply.
        req.setShouldCache(false);
        NetworkController.getInstance().addToRequestQueue(ctx, req);
    }

    /**
     * index is sent as dt and md is fixed at 1. When no public key is available, getLocateUrl
     * returns null and the method returns before queueing, so the listener is never called.
     */
    public static void getLocate(final Context ctx, final double lat, final double lng, final int index, String sId, int page, final ResponseListener listener) {

        final String locateUrl = getLocateUrl(ctx, lat, lng, 1, index, sId, page);
        if (locateUrl == null) {
            return;
        }
        SLog.d("locateUrl", locateUrl);

        CustomStringRequest req = new CustomStringRequest(ctx.getApplicationContext(), Request.Method.GET, locateUrl, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                SLog.e("线程id_接口回调线程", ""+ Process.myPid());
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.getInt("code");
                            // 10000 is this endpoint's success code: it stamps the fetch time and
                            // saves the requested lat and lng as strings in Storage, so the stored
                            // position only changes after a successful locate.
                            if (code == 10000) {
                                Storage.getInstance(ctx).saveLastFetchTime(LOCATE_URL_SUFFIX);
                                Storage.getInstance(ctx).saveLat(""+lat);
                                Storage.getInstance(ctx).saveLng(""+lng);
                            } else {
                                // Any other code is recorded with the server's own code (getItems
                                // records -1 instead), and the fetch time and this URL's cache
                                // entry are dropped.
                                String msg = obj.getString("msg");
                                addInterfaceCallFailureStatistics(ctx, code, locateUrl, msg);
                                Storage.getInstance(ctx).removeLastFetchTime(LOCATE_URL_SUFFIX);
                                WCache mCache = NetworkController.getInstance().getCache(ctx);
                                if (mCache != null) {
                                    mCache.remove(NetworkGlobals.getCacheKey(locateUrl));
                                }
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        // As in getItems, the listener sees HTTP 200 and the raw body whatever the
                        // code, so it has to read the code from the body itself.
                        ResponseInfo info = new ResponseInfo();
                        info.setCode(HttpURLConnection.HTTP_OK);
                        info.setData(response);
                        info.setMsg("");
                        if (listener != null) {
                            listener.onResponse(info);
                        }
                    }
                };
                Workshop.instance().postWorkerTask(run);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseInfo info = new ResponseInfo();
                int statusCode = -1;
                String msg = "";
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    msg = error.getMessage();
                }
                info.setCode(statusCode);
                info.setData("");
                info.setMsg(msg);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        });
        // No setShouldCache call is made here, so the request keeps its default caching setting.
        NetworkController.getInstance().addToRequestQueue(ctx, req);
    }

    /**
     * Signs only "lat=..&lng=.." with getParamSN; ak is URL-encoded as UTF-8, while sn is appended
     * exactly as returned. Example: lat 31.2, lng 121.5, md 1, index 0 gives
     * ak=<key>&lat=31.2&lng=121.5&sn=<sn>&md=1&dt=0 after the landmark prefix and locate.do.
     * Returns null if getPublicKey returns null or the encoding throws.
     */
    public static String getLocateUrl(Context ctx, double lat, double lng, int md, int index) {
        String urlParam = null;
        String sn = SafeDuplicate.getInstance().getParamSN(ctx, getLocateParam(lat, lng));
        String ak = SafeDuplicate.getInstance().getPublicKey(ctx);
        if (ak != null) {
            try {
                urlParam = "ak=" + URLEncoder.encode(ak, "utf-8") + "&" + getLocateParam(lat, lng) + "&sn=" + sn + "&md=" + md + "&dt=" + index;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (urlParam != null) {
            return UrlProvider.getLandmarkPrefix()+LOCATE_URL_SUFFIX+"?"+urlParam;
        }
        return null;
    }

    /**
     * The locate url of one page of the home list: sId names the list, page counts from 1. Both
     * follow the signed part, like md and dt.
     */
    public static String getLocateUrl(Context ctx, double lat, double lng, int md, int index, String sId, int page) {
        // A null URL is passed straight through, so callers such as getLocate can stop before
        // queueing.
        String url = getLocateUrl(ctx, lat, lng, md, index);
        return url == null ? null : url + getPageParam(sId, page);
    }

    /**
     * Builds the paging suffix: a null or empty sId is left out, but page never is. Example:
     * ("home", 2) gives &sId=home&page=2, and (null, 1) gives &page=1. sId is not URL-encoded.
     */
    private static String getPageParam(String sId, int page) {
        StringBuilder param = new StringBuilder();
        if (!TextUtils.isEmpty(sId)) {
            param.append("&sId=").append(sId);
        }
        return param.append("&page=").append(page).toString();
    }

    public static String getLocateNotifyUrl(Context ctx, double lat, double lng, int md, String landmarkId) {
        String urlParam = null;
        // The signature input here is lat, lng and nlid, while the query carries ak, lat, lng, sn,
        // md and nlid; landmarkId goes in exactly as given, without encoding.
        String notifyParam = "lat="+lat+"&lng="+lng+"&nlid="+landmarkId;
        String sn = SafeDuplicate.getInstance().getParamSN(ctx, notifyParam);
        String ak = SafeDuplicate.getInstance().getPublicKey(ctx);
        if (ak != null) {
            try {
                urlParam = "ak=" + URLEncoder.encode(ak, "utf-8") + "&" + getLocateParam(lat, lng) + "&sn=" + sn + "&md=" + md + "&nlid=" + landmarkId;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Like getLocateUrl, this returns null when getPublicKey returns null or the encoding
        // throws.
        if (urlParam != null) {
            return UrlProvider.getLandmarkPrefix()+LOCATE_URL_SUFFIX+"?"+urlParam;
        }
        return null;
    }

    /**
     * Doubles use Java's default string form, so 31.0 is written as 31.0, and values below 0.001
     * come out in exponent form such as 1.0E-4.
     */
    public static String getLocateParam(double lat, double lng) {
        String param = "lat="+lat+"&lng="+lng;
        return param;
    }

    /**
     * Follows the same flow as getLocate, but for shop.do. lid, referrer and the paging values go
     * to the URL builder, and a null URL (no public key) ends the call with no listener callback.
     * The listener gets HTTP 200 and the raw body for every reply.
     */
    public static void getShop(final Context ctx, String lid, final int index, String referrer, String sId, int page, final ResponseListener listener) {

        final String shopUrl = getShopUrl(ctx, lid, 1, index, referrer, sId, page);
        SLog.e("shopUrl", ""+shopUrl);
        if (shopUrl == null) {
            return;
       }
        CustomStringRequest req = new CustomStringRequest(ctx.getApplicationContext(), Request.Method.GET, shopUrl, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                SLog.e("线程id_接口回调线程", ""+ Process.myPid());
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.getInt("code");
                            // 10000 marks success and only refreshes the shop fetch time. Other
                            // codes are recorded with their own value and clear both the fetch
                            // time and this URL's cache entry.
                            if (code == 10000) {
                                Storage.getInstance(ctx).saveLastFetchTime(SHOP_URL_SUFFIX);
                            } else {
                                String msg = obj.getString("msg");
                                addInterfaceCallFailureStatistics(ctx, code, shopUrl, msg);
                                Storage.getInstance(ctx).removeLastFetchTime(SHOP_URL_SUFFIX);
                                WCache mCache = NetworkController.getInstance().getCache(ctx);
                                if (mCache != null) {
                                    mCache.remove(NetworkGlobals.getCacheKey(shopUrl));
                                }
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        ResponseInfo info = new ResponseInfo();
                        info.setCode(HttpURLConnection.HTTP_OK);
                        info.setData(response);
                        info.setMsg("");
                        if (listener != null) {
                            listener.onResponse(info);
                        }
                    }
                };
                Workshop.instance().postWorkerTask(run);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseInfo info = new ResponseInfo();
                int statusCode = -1;
                String msg = "";
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    msg = error.getMessage();
                }
                info.setCode(statusCode);
                info.setData("");
                info.setMsg(msg);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        });
        NetworkController.getInstance().addToRequestQueue(ctx, req);
    }

    /**
     * Signs only "lid=" plus lid. md and dt are appended after sn and are not part of the signed
     * text, and lid itself is not URL-encoded.
     */
    public static String getShopUrl(Context ctx, String lid, int md, int index) {
        String urlParam = null;
        String sn = SafeDuplicate.getInstance().getParamSN(ctx, "lid="+lid);
        String ak = SafeDuplicate.getInstance().getPublicKey(ctx);
        if (ak != null) {
            try {
                urlParam = "ak=" + URLEncoder.encode(ak, "utf-8") + "&lid=" + lid + "&sn=" + sn + "&md=" + md + "&dt=" + index;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (urlParam != null) {
            return UrlProvider.getLandmarkPrefix()+SHOP_URL_SUFFIX+"?"+urlParam;
        }
        return null;
    }

    /**
     * The shop url of one page of the home list. A non-empty referrer (where the landmark was
     * chosen) is sent with it, url-encoded; see getLocateUrl for sId and page.
     */
    public static String getShopUrl(Context ctx, String lid, int md, int index, String referrer, String sId, int page) {
        String url = getShopUrl(ctx, lid, md, index);
        if (url == null) {
            return null;
        }
        // The referrer goes between dt and the paging suffix; if encoding throws, the referrer is
        // dropped and the URL is still returned.
        if (!TextUtils.isEmpty(referrer)) {
            try {
                url += "&referrer=" + URLEncoder.encode(referrer, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url + getPageParam(sId, page);
    }

    /**
     * Checks for an app update. Only a reply whose code is 200 reaches the listener, and it
     * carries the data field rather than the whole body. Code 400 is ignored. Any other code,
     * including the default 0 when code is absent, is recorded with -1 and evicts this URL's cache
     * entry, provided a msg field exists.
     */
    public static void update(final Context ctx, String appversion, String udid, String os, String osversion, final ResponseListener listener) {
        // The query values are concatenated without encoding, so appversion, udid, os and
        // osversion must already be valid in a query string.
        String updateUrl = UrlProvider.getFullUrl("version/app/update.jsonp?appversion="+appversion+"&udid="+udid+"&os="+os+"&osversion="+osversion);
        SLog.d("updateUrl", updateUrl);
        // This passes ctx itself, not its application context, to the request, unlike the list
        // calls above.
        CustomStringRequest req = new CustomStringRequest(ctx, Request.Method.GET, updateUrl, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.optInt("code", 0);
                            if (code == HttpURLConnection.HTTP_OK) {
                                String data = obj.optString("data", "");
                                ResponseInfo info = new ResponseInfo();
                                info.setCode(HttpURLConnection.HTTP_OK);
                                info.setData(data);
                                info.setMsg("");
                                if (listener != null) {
                                    listener.onResponse(info);
                                }
                            } else if (code != HttpURLConnection.HTTP_BAD_REQUEST) {
                                // getString throws when msg is absent; the JSONException is then
                                // only printed, so neither the statistics nor the cache eviction
                                // happen.
                                String msg = obj.getString("msg");
                                addInterfaceCallFailureStatistics(ctx, -1, updateUrl, msg);
                                WCache mCache = NetworkController.getInstance().getCache(ctx);
                                if (mCache != null) {
                                    mCache.remove(NetworkGlobals.getCacheKey(updateUrl));
                                }
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                };
                Workshop.instance().postWorkerTask(run);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures still reach the listener, with the HTTP status or -1; this is
                // the only path besides code 200 that calls it.
                ResponseInfo info = new ResponseInfo();
                int statusCode = -1;
                String msg = "";
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    msg = error.getMessage();
                }
                info.setCode(statusCode);
                info.setData("");
                info.setMsg(msg);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        });
        req.setShouldCache(false);
        NetworkController.getInstance().addToRequestQueue(ctx, req);
    }

    /**
     * The whole update reply is parsed into the listener's type (NewUpdateData) and delivered on
     * the UI thread of ctx.
     */
    public static void update(Activity ctx, String appversion, String udid, String os, String osversion, OnResponseListener listener) {
        String updateUrl = UrlProvider.getFullUrl("version/app/update.jsonp?appversion="+appversion+"&udid="+udid+"&os="+os+"&osversion="+osversion);
        new NetworkManager(ctx, updateUrl, listener).setResponseRunUI(ctx).connect();
    }

    public static void getOpenCity(Activity ctx, OnResponseListener listener) {
        // A fixed URL with no query parameters; reply parsing and threading are left to
        // NetworkManager.
        String queryOpenCityUrl = UrlProvider.getFullUrl("api/rest/opencity.do");
        new NetworkManager(ctx, queryOpenCityUrl, listener).setResponseRunUI(ctx).connect();
    }

    /**
     * Sends comment, contactInfo and the current landmark id from the application's director as
     * one JSON object body, using a POST with the custom content-type string request.
     */
    public static void submitUserComment(Activity ctx, String comment, String contactInfo, OnResponseListener listener) {
        String url = UrlProvider.getFullUrl("member/submitUserComment.do");
        HashMap<String, String> map = new HashMap<>();
        map.put("comment", comment);
        map.put("contactInfo", contactInfo);
        // ctx's application must be a OneApplication, or this cast throws ClassCastException
        // before any request is made.
        map.put("landmarkId", ((OneApplication)ctx.getApplication()).getDirector().getLandmarkId());
        String body = JSON.toJSONString(map);
        new NetworkManager(ctx, url, listener).setCustomContentTypeStringRequest().setPost().setBody(body).setResponseRunUI(ctx).connect();
    }

    /**
     * Builds the landmark search query in this order: city, name, ak, then sn signed over exactly
     * that prefix, then md=1, which therefore lies outside the signature. The one-argument
     * URLEncoder.encode uses the platform default charset. delayTime is set before connect, and
     * the manager is returned to the caller.
     */
    public static NetworkManager getLocations(Activity ctx, String city, String name, int delayTime, OnResponseListener listener) {
        String headerUrl = UrlProvider.getFullUrl("api/landmark.do?");
        StringBuffer commodityMoreUrl = new StringBuffer();
        commodityMoreUrl.append("city=" + URLEncoder.encode(city));
        commodityMoreUrl.append("&name=" + URLEncoder.encode(name));
        commodityMoreUrl.append("&ak=" + URLEncoder.encode(SafeDuplicate.getInstance().getPublicKey(ctx)));
        // toString() captures the query before sn is appended, so moving this line changes what is
        // signed.
        commodityMoreUrl.append("&sn=" + URLEncoder.encode(SafeDuplicate.getInstance().getParamSN(ctx, commodityMoreUrl.toString())));
        commodityMoreUrl.append("&md=" + 1);
        String url = headerUrl + commodityMoreUrl.toString();
        NetworkManager networkManager = new NetworkManager(ctx, url, listener);
        networkManager.setResponseRunUI(ctx).setDelayTime(delayTime).connect();
        return networkManager;
    }

    /**
     * Same as the name search but by coordinates: lng and lat are unencoded doubles, sn covers
     * lng, lat and ak, and no delay is set.
     */
    public static NetworkManager getLocations(Activity ctx, double lng, double lat, OnResponseListener listener) {
        String headerUrl = UrlProvider.getFullUrl("api/landmark.do?");
        StringBuffer commodityMoreUrl = new StringBuffer();
        commodityMoreUrl.append("lng=" + lng);
        commodityMoreUrl.append("&lat=" + lat);
        commodityMoreUrl.append("&ak=" + URLEncoder.encode(SafeDuplicate.getInstance().getPublicKey(ctx)));
        commodityMoreUrl.append("&sn=" + URLEncoder.encode(SafeDuplicate.getInstance().getParamSN(ctx, commodityMoreUrl.toString())));
        commodityMoreUrl.append("&md=" + 1);
        String url = headerUrl + commodityMoreUrl.toString();
        NetworkManager networkManager = new NetworkManager(ctx, url, listener);
        networkManager.setResponseRunUI(ctx).connect();
        return networkManager;
    }

    /**
     * Sends the new landmark as a form-style POST body rather than a query: lng, lat, the encoded
     * address and name, and ak, then sn signed over all of those, then t=5, which the signature
     * does not cover.
     */
    public static void addLandmark(Activity ctx, double lng, double lat, String address, String name, OnResponseListener listener) {
        String url = UrlProvider.getFullUrl("api/rest/addLandmark.do");
        StringBuffer commodityMoreUrl = new StringBuffer();
        commodityMoreUrl.append("lng=" + lng);
        commodityMoreUrl.append("&lat=" + lat);
        commodityMoreUrl.append("&address=" + URLEncoder.encode(address));
        commodityMoreUrl.append("&name=" + URLEncoder.encode(name));
        commodityMoreUrl.append("&ak=" + URLEncoder.encode(SafeDuplicate.getInstance().getPublicKey(ctx)));
        commodityMoreUrl.append("&sn=" + URLEncoder.encode(SafeDuplicate.getInstance().getParamSN(ctx, commodityMoreUrl.toString())));
        commodityMoreUrl.append("&t=5");
        new NetworkManager(ctx, url, listener).setPost().setBody(commodityMoreUrl.toString()).setResponseRunUI(ctx).connect();
    }

    /**
     * The listener gets the raw body (with "data": {numfound, doc:{relationType}}) on the main
     * thread, as the cart it may clear updates views.
     */
    public static void getShopLandmarkRelation(final Context ctx, String shopids, String landmarkid, final ResponseListener listener) {
        // shopids and landmarkid go into the query unencoded.
        String headerUrl = UrlProvider.getFullUrl("dataapi/landmark/getShopLandmarkRelation.do?");
        StringBuffer commodityMoreUrl = new StringBuffer();
        commodityMoreUrl.append("shopids=" + shopids);
        commodityMoreUrl.append("&landmarkid=" + landmarkid);
        final String url = headerUrl + commodityMoreUrl.toString();

        CustomStringRequest req = new CustomStringRequest(ctx.getApplicationContext(), Request.Method.GET, url, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                // Posted to the main thread rather than a worker; the explicit MainNetworkUtil
                // qualifier is needed because the anonymous listener declares its own onResponse,
                // which would otherwise be called instead.
                Workshop.instance().postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MainNetworkUtil.onResponse(response, listener);
                    }
                });
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors, with or without an HTTP response, go through onFailure, so this call
                // records failure statistics where the inline error listeners do not.
                if (error != null && error.networkResponse != null) {
                    onFailure(ctx, url, error.networkResponse.statusCode, error.getMessage(), listener);
                } else {
                    onFailure(ctx, url, -1, "", listener);
                }
            }
        });
        req.setShouldCache(false);
        NetworkController.getInstance().addToRequestQueue(ctx, req);
    }

    /**
     * 获取历史地址: the user's address book near the landmark (a null id is sent as "0").
     */
    public static void getAddress(Activity ctx, String landmarkId, OnResponseListener listener) {
        String url = UrlProvider.getFullUrl("member/getAddressBookByPosition.do?landmarkid=" + (landmarkId == null ? "0" : landmarkId));
        new NetworkManager(ctx, url, listener).setResponseRunUI(ctx).connect();
    }

    /**
     * 设置默认地址. No one is told the result.
     */
    public static void choicedAddress(Activity ctx, String addressId) {
        // addressId is concatenated without encoding, and the null listener means the reply is
        // dropped.
        String url = UrlProvider.getFullUrl("member/useAddress.do?addressId=" + addressId);
        new NetworkManager(ctx, url, null).setResponseRunUI(ctx).connect();
    }

    /**
     * Hands a body that arrived (or came from the cache) to the listener as a 200 ResponseInfo, on
     * the calling thread.
     */
    public static void onResponse(String response, ResponseListener listener) {
        ResponseInfo info = new ResponseInfo();
        info.setCode(HttpURLConnection.HTTP_OK);
        info.setData(response);
        info.setMsg("");
        if (listener != null) {
            listener.onResponse(info);
        }
    }

    /**
     * Records the failed call and hands the listener the HTTP status (-1 without one) and message.
     */
    public static void onErrorResponse(Context ctx, String url, RaldavikNetworkError error, ResponseListener listener) {
        if (error != null) {
            onFailure(ctx, url, error.getStatusCode(), error.getMessage(), listener);
        } else {
            onFailure(ctx, url, -1, "", listener);
        }
    }

    /**
     * Shared failure tail for getShopLandmarkRelation and onErrorResponse: the statistics are
     * recorded first, then the listener, if any, gets the status and message with empty data.
     */
    private static void onFailure(Context ctx, String url, int statusCode, String msg, ResponseListener listener) {
        addInterfaceCallFailureStatistics(ctx, statusCode, url, msg);
        ResponseInfo info = new ResponseInfo();
        info.setCode(statusCode);
        info.setData("");
        info.setMsg(msg);
        if (listener != null) {
            listener.onResponse(info);
        }
    }

    /**
     * Fetches the member info. An empty body delivers nothing. A responseCode of 0 or more
     * delivers the raw body as HTTP 200, while a negative or absent one (the optInt default is -1)
     * only records the msg field with code -1, so the listener hears nothing.
     */
    public static void getLoginState(final Context ctx, final ResponseListener listener) {
        // Built from getUrlPrefix plus the path, not through getFullUrl as the other member calls
        // are.
        String url = UrlProvider.getUrlPrefix() + "member/getUserInfo.do";
        CustomStringRequest req = new CustomStringRequest(ctx, Request.Method.GET, url, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("responseCode", -1);
                            if (code >= 0) {
                                ResponseInfo info = new ResponseInfo();
                                info.setCode(HttpURLConnection.HTTP_OK);
                                info.setData(response);
                                info.setMsg("");
                                if (listener != null) {
                                    listener.onResponse(info);
                                }
                            } else {
                                // If msg is absent, getString throws and the JSONException is only
                                // printed, so nothing is recorded.
                                String msg = object.getString("msg");
                                addInterfaceCallFailureStatistics(ctx, -1, url, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Workshop.instance().postWorkerTask(run);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseInfo info = new ResponseInfo();
                int statusCode = -1;
                String msg = "";
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    msg = error.getMessage();
                }
                info.setCode(statusCode);
                info.setData("");
                info.setMsg(msg);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        });
        req.setShouldCache(false);
        NetworkController.getInstance().addToRequestQueue(ctx, req);
        // A 10 s timeout with zero retries, using Volley's default backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts mobile and identity as form data to the caller's url. Only responseCode 0 reaches the
     * listener. A negative or absent code is recorded with -1, a positive code is neither
     * delivered nor recorded, and an empty body is dropped.
     */
    public static void messageState(final Context ctx, String url, final String mobile, final String identity, final ResponseListener listener) {
        final Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("identity", identity);
        CustomStringRequest csr = new CustomStringRequest(ctx, Request.Method.POST, url, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("responseCode", -1);
                            if (code == 0) {
                                ResponseInfo info = new ResponseInfo();
                                info.setCode(HttpURLConnection.HTTP_OK);
                                info.setData(response);
                                info.setMsg("");
                                if (listener != null) {
                                    listener.onResponse(info);
                                }
                            } else if (code < 0) {
                                String msg = object.getString("msg");
                                addInterfaceCallFailureStatistics(ctx, -1, url, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Workshop.instance().postWorkerTask(run);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseInfo info = new ResponseInfo();
                int statusCode = -1;
                String msg = "";
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    msg = error.getMessage();
                }
                info.setCode(statusCode);
                info.setData("");
                info.setMsg(msg);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        });
        // The form fields are attached after construction and before queueing, so the request
        // carries them when it is sent.
        csr.setPostData(map);
        csr.setShouldCache(false);
        NetworkController.getInstance().addToRequestQueue(ctx, csr);
    }

    /**
     * Uses the same reply rules as messageState, but for a GET of the caller's url: 0 delivers the
     * body, a code below 0 records the msg, and a code above 0 does nothing.
     */
    public static void couponState(final Context ctx, String url,  final ResponseListener listener) {
        CustomStringRequest csr = new CustomStringRequest(ctx, Request.Method.GET, url, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("responseCode", -1);
                            if (code == 0) {
                                ResponseInfo info = new ResponseInfo();
                                info.setCode(HttpURLConnection.HTTP_OK);
                                info.setData(response);
                                info.setMsg("");
                                if (listener != null) {
                                    listener.onResponse(info);
                                }
                            } else if (code < 0) {
                                String msg = object.getString("msg");
                                addInterfaceCallFailureStatistics(ctx, -1, url, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Workshop.instance().postWorkerTask(run);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseInfo info = new ResponseInfo();
                int statusCode = -1;
                String msg = "";
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    msg = error.getMessage();
                }
                info.setCode(statusCode);
                info.setData("");
                info.setMsg(msg);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        });
        csr.setShouldCache(false);
        NetworkController.getInstance().addToRequestQueue(ctx, csr);
    }

    /**
     * Uploads one file through the separate upload queue. The callbacks run directly, without a
     * Workshop task. Code 0 gives HTTP 200 with the body, a negative or missing code gives 400
     * without data, and a positive code leaves the ResponseInfo's code and data unset.
     */
    public static void uploadImage(final Context ctx, String url, String filename, final ResponseListener listener){
        File file = new File(filename);

        FileRequest fileRequest = new FileRequest(ctx, url, new com.raldavik.network.toolbox.listener.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty reply returns before any ResponseInfo is built, so the listener is not
                // called.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code", -1);
                    ResponseInfo info = new ResponseInfo();
                    if (code == 0) {
                        info.setCode(HttpURLConnection.HTTP_OK);
                        info.setData(response);
                    }else if (code < 0) {
                        info.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                    }
                    if (listener != null) {
                        listener.onResponse(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseInfo info = new ResponseInfo();
                // Every transport error is reported as 400; the HTTP status and message of the
                // response are not passed on.
                info.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        }, file);

        // A 10 s timeout with no retries, and low priority so that higher-priority requests on the
        // upload queue are taken first.
        fileRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        fileRequest.setPriority(Request.Priority.LOW);

        NetworkUploadController.getInstance().addToRequestQueue(ctx,fileRequest);
    }
}
