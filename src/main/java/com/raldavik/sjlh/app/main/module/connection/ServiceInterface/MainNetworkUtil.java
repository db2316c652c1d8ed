/*
 * Static helpers that build request URLs or bodies for server calls and send them through
 * NetworkManager, mostly with responses delivered on the given activity's UI thread. Signed calls
 * take a public key and an sn signature from SignatureTool over a parameter string, so the signed
 * string and the sent parameters depend on the order they are built in. Failures are recorded
 * through AppTraceTool, either as an interfaceCallFailure entry or as a traced request failure.
 * lineItemCount and pageCatSize are process-wide settings that start at the constants and change
 * through their setters.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.network.error.CommonError;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.model.InterfaceCallFailureStatistics;
import com.raldavik.sjlh.app.main.model.ResponseInfo;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 偶尔访问的服务端接口
 */
public class MainNetworkUtil extends NetworkBaseUtil {
    private static final String LOCATE_URL_SUFFIX = "locate.do";
    private static final String GET_ITEMS_URL_SUFFIX = "getItems.jsonp";
    public static final int LINE_ITEM_COUNT = 4;
    public static final int PAGE_CAT_SIZE = 3;
    /**
     * Mutable copies of the constants. The setters change them for the whole process and apply no
     * bounds check.
     */
    private static int lineItemCount = LINE_ITEM_COUNT;
    private static int pageCatSize = PAGE_CAT_SIZE;
    private static final String SHOP_URL_SUFFIX = "shop.do";

    public static int getLineItemCount() {
        return lineItemCount;
    }

    public static void setLineItemCount(int lineItemCount) {
        MainNetworkUtil.lineItemCount = lineItemCount;
    }

    public static void setPageCatSize(int pageCatSize) {
        MainNetworkUtil.pageCatSize = pageCatSize;
    }

    /**
     * 接口失败统计
     *
     * @param context
     * @param code
     * @param url
     */
    public static void addInterfaceCallFailureStatistics(Context context, int code, String url, String message) {
        // Code, message and url are serialized to JSON and stored under the "interfaceCallFailure"
        // key.
        InterfaceCallFailureStatistics statistics = new InterfaceCallFailureStatistics();
        statistics.setCode(code);
        statistics.setMsg(message);
        statistics.setUrl(url);
        AppTraceTool.insert("interfaceCallFailure", JSON.toJSONString(statistics));
    }

    /**
     * 地标地址查询接口
     *
     * @param context
     * @param lat
     * @param lng
     * @param dt
     * @param handler
     */
    public static void getLocate(Context context, double lat, double lng, final int dt, final ResponseListener handler) {
        // Passes a null landmark id and a delay of -1.
        getLocate(context, lat, lng, dt, null, -1, handler);
    }


    /**
     * 地标地址查询接口
     *
     * @param context
     * @param dt
     * @param nlid           地标id
     * @param delaytime
     * @param responseLisner
     */
    public static void getLocate(final Context context, double lat, double lng, final int dt, String nlid, int delaytime, final ResponseListener responseLisner) {
    }


    /**
     * getlocate 通知后台地址,不处理返回结果
     *
     * @param context
     * @param lat
     * @param lng
     * @param dt
     * @param nlid
     * @return
     */
    public static String getLocateNotifyUrl(Context context, double lat, double lng, int dt, String nlid) {
        //生成SN签名参数
        String param = "lat=" + lat + "&lng=" + lng + "&nlid=" + nlid;
        // Example: lat 31.2, lng 121.5 and nlid "7" sign "lat=31.2&lng=121.5&nlid=7". A null nlid
        // is concatenated as the text "null", both here and in the query below.
        String signedParam = SignatureTool.getInstance().getParamSN(context, param);
        String sn = signedParam;
        String publicKey = SignatureTool.getInstance().getPublicKey(context);
        // With no public key no URL can be built, so null is returned and the caller must handle
        // it.
        if (publicKey == null) {
            return null;
        }

        String methodRequstPath = null;

        try {
            // Only ak is URL-encoded; sn is appended as returned. dt is sent as md, while the dt
            // parameter itself is fixed at 1.
            methodRequstPath = "ak=" + URLEncoder.encode(publicKey, "utf-8") + "&"
                    + getLocateParam(lat, lng) + "&sn=" + sn + "&md=" + dt
                    + "&dt=1&nlid=" + nlid + "&pc=lianhuaIndexV3&oid=" + Constants.getOidParam();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The path stays null only if encoding throws, and every Java platform must support UTF-8.
        if (methodRequstPath == null) {
            return null;
        } else {
            return UrlProvider.getLocateDoUrl() + "?" + methodRequstPath;
        }
    }

    /**
     * 定位接口的参数
     *
     * @param lat
     * @param lng
     * @return
     */
    public static String getLocateParam(double lat, double lng) {
        // Doubles are written with Double.toString, so 31.2 becomes "31.2". getLocateNotifyUrl
        // signs the same lat and lng text it sends through this method.
        return "lat=" + lat + "&lng=" + lng;
    }

    /**
     * 升级
     *
     * @param activity
     * @param appVersion
     * @param udid
     * @param os
     * @param osVersion
     * @param handler
     */
    public static void update(Activity activity, String appVersion, String udid, String os, String osVersion, final OnResponseListener handler) {
        // Query values are concatenated without URL encoding, so none of them may contain
        // characters such as & or spaces.
        String url = UrlProvider.getFullUrl("content/upgrade.jsonp?appVersion=" + appVersion + "&udid=" + udid + "&os=" + os + "&osVersion=" + osVersion);
        NetworkManager manager = new NetworkManager(activity, url, handler);
        // Logging is turned on with the tag "nyb", so NetworkManager logs the URL and response
        // under that tag.
        manager.setResponseRunUI(activity).oPenLog("nyb").connect();
    }

    /**
     * 获取所有开通的城市
     *
     * @param activity
     * @param handler
     */
    public static void getOpenCity(Activity activity, final OnResponseListener handler) {
        String url = UrlProvider.getFullUrl("api/rest/opencity.do");
        NetworkManager manager = new NetworkManager(activity, url, handler);
        manager.setResponseRunUI(activity).connect();
    }

    /**
     * @param comment     对app的评价
     * @param contactInfo 用户信息（可为空）
     * @param handler
     */
    public static void submitUserComment(Activity activity, String comment, String contactInfo, final OnResponseListener handler) {
        String url = UrlProvider.getFullUrl("member/submitUserComment.do");
        String body = null;
        Map<String, String> map = new HashMap<>();
        // The body is a JSON object with these four keys. The landmark id comes from the Director
        // singleton for this activity.
        map.put("kaId", Constants.getKAId());
        map.put("comment", comment);
        map.put("contactInfo", contactInfo);
        map.put("landmarkId", Director.getInstance(activity).getLandmarkId());
        body = JSON.toJSONString(map);
        NetworkManager manager = new NetworkManager(activity, url, handler);
        // Flags the request for a non-jsonp content type, sets the JSON body, and sets the method
        // flag to POST.
        manager.setCustomContentTypeStringRequest().setPost().setBody(body).setResponseRunUI(activity).connect();

    }

    /**
     * 通过关键字站点输入提示获得locations;
     *
     * @param activity
     * @param handler
     */
    public static NetworkManager getLocations(Activity activity, String city, String key, int delaytime, final OnResponseListener handler) {
        StringBuffer sf = new StringBuffer(UrlProvider.getLandmarkUrl() + "?");
        // Result count is fixed at 20; city and key are URL-encoded.
        sf.append("count=" + 20).append("&city=" + URLEncoder.encode(city)).append("&key=" + URLEncoder.encode(key));
        NetworkManager manager = new NetworkManager(activity, sf.toString(), handler);
        // setDelayTime ignores a delaytime of zero or less. The manager is returned so the caller
        // keeps a handle to the request.
        manager.setResponseRunUI(activity).setDelayTime(delaytime).connect();
        return manager;
    }

    /**
     * 保存地标
     *
     * @param lng    经度
     * @param lat    纬度
     * @param addr   中文地址
     * @param name   地标名称
     * @param handle
     */
    public static void addLandmark(Activity activity, double lng, double lat, String addr, String name, final OnResponseListener handle) {
        String url = UrlProvider.getFullUrl("api/rest/addLandmark.do");
        StringBuffer sB = new StringBuffer();
        sB.append("lng=" + lng);
        sB.append("&lat=" + lat);
        sB.append("&address=" + URLEncoder.encode(addr));
        sB.append("&name=" + URLEncoder.encode(name));
        // addr, name and the public key must be non-null, since URLEncoder.encode throws on null.
        // The one-argument encode uses the platform default charset.
        sB.append("&ak=" + URLEncoder.encode(SignatureTool.getInstance().getPublicKey(activity)));
        // The sn covers everything appended so far, lng through ak. t=5 is added after signing and
        // is not covered. Moving a line across this one changes what is signed.
        sB.append("&sn=" + URLEncoder.encode(SignatureTool.getInstance().getParamSN(activity, sB.toString())));
        sB.append("&t=5");
        NetworkManager manager = new NetworkManager(activity, url, handle);
        manager.setPost().setBody(sB.toString()).setResponseRunUI(activity).connect();
    }

    /**
     * 根据多个shopid,获取配送范围内shop列表信息
     *
     * @param handler   返回接口
     * @param shopIds   逗号分隔的商家编号
     * @param landmarkId landmarkId
     */
    public static void getShopLandmarkRelation(Context context, String shopIds, String landmarkId, final ResponseListener handler) {
        String baseUrl = UrlProvider.getFullUrl("search/service/landmark/getShopLandmarkRelation.do?");
        StringBuffer sB = new StringBuffer();
        sB.append("shopids=").append(shopIds).append("&landmarkid=").append(landmarkId);
        String url = baseUrl + sB.toString();
    }


    /**
     * 获取历史地址
     *
     * @param activity
     * @param landmarkId
     * @param handler
     */
    public static void getAddress(Activity activity, String landmarkId, final OnResponseListener handler) {
        NetworkManager manager;
        String baseUrl = UrlProvider.getFullUrl("member/getAddressBookByPosition.do?");
        StringBuffer sB = new StringBuffer();
        // A null landmark id is sent as 0.
        sB.append("landmarkid=" + (landmarkId == null ? "0" : landmarkId));
        String url = baseUrl + sB.toString();
        manager = new NetworkManager(activity, url, handler);
        manager.setResponseRunUI(activity).connect();
    }

    /**
     * 设置默认地址
     *
     * @param activity
     * @param addressId
     */
    public static void choicedAddress(Activity activity, String addressId) {
        String baseUrl = UrlProvider.getFullUrl("member/useAddress.do?");
        StringBuffer sB = new StringBuffer();
        sB.append("addressId=" + addressId);
        String url = baseUrl + sB.toString();
        // No listener is passed. On success NetworkManager substitutes one that ignores results,
        // so the response is parsed and dropped.
        NetworkManager manager = new NetworkManager(activity, url, null);
        manager.setResponseRunUI(activity).connect();
    }

    /**
     * 获取消息状态
     */
    public static void messageState(Context context, String url, String mobile, String identity, final ResponseListener responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("identity", identity);

    }

    /**
     * 图片上传接口
     *
     * @param context
     * @param url
     * @param filePath
     * @param handler
     */
    public static void uploadImage(Context context, String url, String filePath, final ResponseListener handler) {
        File file = new File(filePath);
    }

    /**
     * 优惠活动的状态接口
     *
     * @param context
     * @param id              优惠活动的id
     * @param responseHandler
     */
    public static void couponState(final Context context, final String id, final ResponseListener responseHandler) {

    }

    public static void onErrorResponse(CommonError volleyError, Context context, String url, final ResponseListener handler) {
        // A null error leaves code -1 and an empty message. The message goes only to the request
        // trace, which is written before the listener is called.
        String message = "";
        ResponseInfo info = new ResponseInfo();
        int code = -1;
        // Code is set after the error is read, so the listener's ResponseInfo carries the response code.
        if (volleyError != null) {
            code = Integer.valueOf(volleyError.getResponseCode());
            message = volleyError.getMessage();
        }
        info.setCode(code);
        AppTraceTool.traceRequestFail(url, message, code);
        if (handler != null) {
            handler.onResponse(info);
        }
    }

    public static String getLocateUrl(Context context, double lat, double lng, int dt, int delaytime) {
        return null;
    }
}
