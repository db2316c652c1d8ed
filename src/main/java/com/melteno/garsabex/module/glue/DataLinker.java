/*
 * Bridges named actions from web pages in a hybrid WebView to native key-value storage, HTTP
 * requests, device data, GPS state and the cache directory. The WebView client first asks
 * actionHit whether a name is among the ACTION_ constants of DataActions, which are read once by
 * reflection into a static list shared by all instances, then passes the event to onActionEvent.
 * Most _sync actions return their value directly in the ActionProcessResult; the other actions
 * answer later by loading "javascript:callback(...)" into the page. Reads check DataProcess first
 * and fall back to the JS SharedPreferences; deletes clear both stores. The ajax actions return a
 * WebResourceResponse whose stream is filled once a queued request completes.
 */
package com.melteno.garsabex.module.glue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.company.sdk.util.URLUtil;
import com.company.sdk.util.UriBuilder;
import com.company.sdk.webview.connect.constant.MethodEnum;
import com.company.sdk.webview.util.NetWork;
import com.raldavik.cache.CacheController;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.customnetwork.req.CustomResRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.preload.PreloadController;
import com.raldavik.sdgapi.api.SDGApiCallback;
import com.raldavik.sdgapi.api.SDGApiEngine;
import com.raldavik.sdgapi.api.SDGApiException;
import com.raldavik.sdgapi.api.SDGApiRequest;
import com.raldavik.sdgapi.api.SDGApiResponse;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.StatisticsUploader;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.module.connection.Director;
import com.raldavik.login.safe.SafeDuplicate;
import com.melteno.garsabex.module.safejsinterface.FormdataOperation;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.toolkit.HeadsGetter;
import com.company.sdk.util.JsonMapper;
import com.melteno.garsabex.util.RequestInputStream;
import com.melteno.garsabex.util.RequestWithCustom;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLinker implements CHybridWebViewClient.WebActionTarget {
    /**
     * Used for every service lookup, for each queued network request and for the error toasts.
     */
    private Context mContext;
    private Director mDirector;
    /**
     * Holds values the page stored earlier; getWebkitValue reads here only after DataProcess has
     * nothing for the key.
     */
    private SharedPreferences mJsSharedPreferences;
    private SharedPreferences.Editor mJsEditor;
    /**
     * Shared across instances and filled by the first constructor call; actionHit compares names
     * against it.
     */
    private static List<String> mActionCollections;

    /**
     * The application context must be a OneApplication, or the cast throws ClassCastException
     * before any field is set.
     */
    public DataLinker(Context context) {
        mContext = context;
        mDirector = ((OneApplication) context.getApplicationContext()).getDirector();
        mJsSharedPreferences = PreferenceProvider.instance(context).getJSParamsPreference();
        mJsEditor = PreferenceProvider.instance(context).getJSEditor();
        // The reflection scan runs only while the list is still null, so later instances reuse the
        // names collected by the first one.
        if (mActionCollections == null) {
            mActionCollections = WebActionCollections.setUpActions(DataActions.class);
        }
    }


    /**
     * Answers the "getEncryptedValue" action. A null context or map, or an empty result from
     * SafeDuplicate, all yield the text "false", so the page never receives null or an empty
     * string.
     */
    public String getEncryptedValue(Context context, Map jsonData) {
        if (context == null || jsonData == null) {
            return "false";
        } else {
            // The "data" entry must be a String or the cast throws ClassCastException; a missing
            // entry passes a null flag on to getParamSN.
            String flag = (String) jsonData.get("data");
            //获取
            String res = SafeDuplicate.getInstance().getParamSN(context, flag);
            if(TextUtils.isEmpty(res)) {
                res = "false";
            }
            return res;
        }
    }

    /**
     * 获取webkit存储的数据
     *
     * @param key
     * @return
     */
    public String getWebkitValue(String key) {
        // A missing key and a stored empty string both come back as "false", so get_sync and get
        // report "false" when neither store holds the key.
        String value = mJsSharedPreferences.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            value = "false";
        }
        return value;
    }

    /**
     * 删除webkit存储的数据
     *
     * @param key
     * @return
     */
    public boolean deleteWebkitValue(String key) {
        // commit writes synchronously and returns whether the removal was persisted; onActionEvent
        // ignores that result.
        return mJsEditor.remove(key).commit();
    }


    /**
     * For callback "onGet", arg1 "k" and arg2 "v" this yields javascript:onGet('k', 'v'), with
     * both arguments escaped so they stay inside their quotes.
     */
    private String getWebViewUrl(String callback, String arg1, String arg2) {
        return new StringBuilder().append("javascript:").append(callback).append("('").append(escapeJsString(arg1)).append("', '").append(escapeJsString(arg2)).append("')").toString();
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        // The extra 16 characters leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Does nothing without a WebView or with an empty callback name, so actions can call it
     * without checking either.
     */
    private void callbackWebView(WebView webView, String callback, String arg1, String arg2) {
        if (webView != null && !TextUtils.isEmpty(callback)) {
            webView.loadUrl(getWebViewUrl(callback, arg1, arg2));
        }
    }


    /**
     * One-argument form used for single results such as the UDID, the GPS flag, the network type
     * and the cache size.
     */
    private void callbackWebView(WebView webView, String callback, String arg1) {
        if (webView != null && !TextUtils.isEmpty(callback)) {
            webView.loadUrl(new StringBuilder().append("javascript:").append(callback).append("('").append(escapeJsString(arg1)).append("')").toString());
        }
    }

    /**
     * A null name is rejected without touching the list. Matching here is case-sensitive, while
     * onActionEvent compares names ignoring case.
     */
    @Override
    public boolean actionHit(String action) {
        if (action == null) {
            return false;
        } else {
            return mActionCollections.contains(action);
        }

    }

    /**
     * The first chain handles actions whose answer goes back directly in the result. The second
     * chain covers callback-style actions; any branch that does not return, and any unknown name,
     * falls through to a final (true, "true").
     */
    @Override
    public ActionProcessResult onActionEvent(ActionEvent actionEvent) {
        String action = actionEvent.getAction();
        Map<String, Object> params = actionEvent.getParams();
        // The save runs asynchronously, so "true" is returned before the value is actually stored.
        if ("set_sync".equalsIgnoreCase(action)) {
            String key = String.valueOf(params.get("key"));
            String value = String.valueOf(params.get("value"));
            DataProcess.getInstance().saveAsync(mContext, key, value, null);
            return new ActionProcessResult(true, "true");
        } else if ("get_sync".equalsIgnoreCase(action)) {
            String key = String.valueOf(params.get("key"));
            String value = DataProcess.getInstance().get(mContext, key);
            if (TextUtils.isEmpty(value)) {
                value = getWebkitValue(key);
            }
            return new ActionProcessResult(true, value);
        } else if ("delete_sync".equalsIgnoreCase(action)) {
            String key = String.valueOf(params.get("key"));
            deleteWebkitValue(key);
            DataProcess.getInstance().deleteBykeyAsync(mContext, key, null);
            return new ActionProcessResult(true, "true");
        } else if ("getnetwork_sync".equalsIgnoreCase(action)) {
            String networkType = NetWork.getCurrentNetType(mContext);
            return new ActionProcessResult(true, networkType);
        } else if ("getEncryptedValue".equalsIgnoreCase(action)) {
            String sn = getEncryptedValue(mContext, params);
            return new ActionProcessResult(true, sn);
        } else if ("ajax_get".equalsIgnoreCase(action)) {
            WebResourceResponse wrs = ajaxRequestGet(actionEvent);
            return new ActionProcessResult(true, wrs);
        } else if ("ajax_post".equalsIgnoreCase(action)) {
            WebResourceResponse wrs = ajaxRequestPost(actionEvent);
            return new ActionProcessResult(true, wrs);
        }
        // With null or empty params nothing is saved, and control falls through to the same (true,
        // "true") returned at the end.
        if ("save".equalsIgnoreCase(action)) {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    DataProcess.getInstance().saveAsync(mContext, entry.getKey(), String.valueOf(entry.getValue()), null);
                }
                return new ActionProcessResult(true, "true");
            }
        } else if ("get".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            WebView webView = actionEvent.getWebView();
            String key = String.valueOf(params.get("key"));
            String value = DataProcess.getInstance().get(mContext, key);
            if (TextUtils.isEmpty(value)) {
                value = getWebkitValue(key);
            }
            callbackWebView(webView, callback, key, value);
            return new ActionProcessResult(true, "true");
        } else if ("delete".equalsIgnoreCase(action)) {
            String key = String.valueOf(params.get("key"));
            DataProcess.getInstance().deleteBykeyAsync(mContext, key, null);
            deleteWebkitValue(key);
            return new ActionProcessResult(true, "true");
        } else if ("sendGet".equalsIgnoreCase(action)) {
            WebView webView = actionEvent.getWebView();
            String callback = String.valueOf(params.get("callback"));
            Map<String, String> headers = null;
            Map<String, Object> requestUrlParams = null;
            if (params.containsKey("headers") && params.get("headers") instanceof Map) {
                headers = (Map<String, String>) params.get("headers");
            }
            if (params.containsKey("data") && params.get("data") instanceof Map) {
                requestUrlParams = (Map<String, Object>) params.get("data");
            }
            if (params.containsKey("url")) {
                String url = String.valueOf(params.get("url"));
                if (params.containsKey("sequence")) {
                    String sequence = String.valueOf(params.get("sequence"));
                    sendHttp(webView, url, requestUrlParams, callback, sequence, MethodEnum.GET.getMethod());
                } else {
                    sendHttpApi(webView, url, requestUrlParams, headers, callback, MethodEnum.GET.getMethod());
                }
            }
        } else if ("sendPost".equalsIgnoreCase(action)) {
            WebView webView = actionEvent.getWebView();
            String callback = String.valueOf(params.get("callback"));
            Map<String, String> headers = null;
            Map<String, Object> requestUrlParams = null;
            if (params.containsKey("headers") && params.get("headers") instanceof Map) {
                headers = (Map<String, String>) params.get("headers");
            }
            if (params.containsKey("data") && params.get("data") instanceof Map) {
                requestUrlParams = (Map<String, Object>) params.get("data");
            }
            if (params.containsKey("url")) {
                String url = String.valueOf(params.get("url"));
                if (params.containsKey("sequence")) {
                    String sequence = String.valueOf(params.get("sequence"));
                    sendHttp(webView, url, requestUrlParams, callback, sequence, MethodEnum.POST.getMethod());
                } else {
                    sendHttpApi(webView, url, requestUrlParams, headers, callback, MethodEnum.POST.getMethod());
                }
            }
        } else if ("getUdid".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            WebView webView = actionEvent.getWebView();
            String udid = DeviceInfo.instance(mContext).getUDID();
            callbackWebView(webView, callback, udid);
        } else if ("statistics".equalsIgnoreCase(action)) {
            if (params != null && !params.isEmpty()) {
                String phone = String.valueOf(params.get("phone"));
                String tagKey = String.valueOf(params.get("tagKey"));
                String tagValue = String.valueOf(params.get("tagValue"));
                String priority = String.valueOf(params.get("priority"));

                StatisticsInsert.getInstance(mContext).insertLog(tagKey,
                        tagValue);
                return new ActionProcessResult(true, "true");
            }
        } else if ("isGpsOpened".equalsIgnoreCase(action)) {
            WebView webView = actionEvent.getWebView();
            if (webView != null && mContext != null) {
                String callback = String.valueOf(params.get("callback"));
                LocationManager alm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    callbackWebView(actionEvent.getWebView(), callback, "true");
                } else {
                    callbackWebView(actionEvent.getWebView(), callback, "false");
                }
            }
        } else if ("uploadDatas".equalsIgnoreCase(action)) {
            StatisticsUploader.getInstance(mContext).upload();
        } else if ("getLocation".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            if (mDirector != null) {
                mDirector.startLocation(actionEvent.getWebView(), callback);
            }
        } else if ("getDeviceID".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            WebView webView = actionEvent.getWebView();
            String udid = DeviceInfo.instance(mContext).getUDID();
            callbackWebView(webView, callback, udid);
        } else if ("getCacheSize".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            WebView webView = actionEvent.getWebView();
            String size = this.getTotalCacheSize();
            callbackWebView(webView, callback, size);
        } else if ("clearCache".equalsIgnoreCase(action)) {
            final String callback = String.valueOf(params.get("callback"));
            final WebView webView = actionEvent.getWebView();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    CacheController.getInstance(mContext).clearCache(PreloadController.getInstance(mContext).getUrlListFromConfig());
                    Workshop.instance().postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackWebView(webView, callback, "");
                        }
                    });
                }
            };
            Workshop.instance().postWorkerTask(run);
            SActionManager actionManager = SActionManager.getInstance();
            actionManager.watchingAction("clear_cache",null);
        } else if ("getNetwork".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            String networkType = NetWork.getCurrentNetType(mContext);
            callbackWebView(actionEvent.getWebView(), callback, networkType);
        } else if ("statistics_sync".equalsIgnoreCase(action)) {
            if (params != null && params.size() > 0) {
                String phone = String.valueOf(params.get("phone"));
                String tagKey = String.valueOf(params.get("tagKey"));
                String tagValue = String.valueOf(params.get("tagValue"));
                String priority = String.valueOf(params.get("priority"));

                StatisticsInsert.getInstance(mContext).insertLog(tagKey,
                        tagValue);
            }
        }
        return new ActionProcessResult(true, "true");
    }

    public WebResourceResponse ajaxRequestGet(ActionEvent actionEvent) {
        String url = actionEvent.getUrl();
        String data = url.substring(url.indexOf("request/get?") + "request/get?".length(), url.length());
        String[] datas = data.split("&");
        String Url = datas[0].substring(datas[0].indexOf("baseurl=") + "baseurl=".length(), datas[0].length());
        Url = URLUtil.decodeUrl(Url);
        Url = URLUtil.getEncodedCh(Url);
        // The response object and its stream are created before the request is queued; the
        // listeners fill the stream later, on success or failure.
        final RequestInputStream requestInputStream = new RequestInputStream();
        // The MIME type is derived from the target URL, not from the response headers.
        WebResourceResponse wrs = new WebResourceResponse(UrlHelper.getMimeType(Url), "utf-8", requestInputStream);
        CustomResRequest req = new CustomResRequest<ByteArrayResponseInfo>(mContext, Url, new NetworkResponseListener<ByteArrayResponseInfo>() {
            @Override
            public void onResponse(ByteArrayResponseInfo response) {
                if (response != null) {
                    InputStream is = new ByteArrayInputStream(response.getData());
                    requestInputStream.setInputStream(is);
                }
            }

            @Override
            public void onErrorResponse(RaldavikNetworkError error) {
                // On failure the stream gets null and a toast reports the network fault; the page
                // receives no error value.
                requestInputStream.setInputStream(null);
                Toast.makeText(mContext, "网络发生故障...", Toast.LENGTH_SHORT).show();
            }
        });
        NetworkController.getInstance().addToRequestQueue(mContext.getApplicationContext(), req);
        return wrs;
    }

    private WebResourceResponse ajaxRequestPost(ActionEvent actionEvent) {
        //post请求
        String url = actionEvent.getUrl();
        String data = url.substring(url.indexOf("request/post?") + "request/post?".length(), url.length());
        String Url = data;
        Url = URLUtil.decodeUrl(Url);
        Url = URLUtil.getEncodedCh(Url);
        String formdata = null;
        // Any key other than formdata_flag and baseurl is ignored. If formdata_flag is missing, a
        // null flag is passed to FormdataOperation.get.
        JSONObject jsonObject = JSONObject.parseObject(Url);
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {

            if (entry.getKey().equals("formdata_flag")) {
                formdata = entry.getValue().toString();
            } else if (entry.getKey().equals("baseurl")) {
                Url = entry.getValue().toString();
            }
        }
        String formData = FormdataOperation.get(formdata);
        Map<String, String> formDatas = new HashMap<>();
        String[] datas = formData.split("&");
        for(int i=0; i < datas.length;i++){
            // split("=") keeps only the text between the first and second "=", so "a=1=2" posts a
            // as 1. A repeated name keeps its last value in the map.
            String[] temp = datas[i].split("=");
            formDatas.put(URLUtil.getEncodedCh(temp[0]), temp.length > 1 ? URLUtil.getEncodedCh(temp[1]) : "");
        }
        final RequestInputStream requestInputStream = new RequestInputStream();
        WebResourceResponse wrs = new WebResourceResponse(UrlHelper.getMimeType(Url), "utf-8", requestInputStream);
        // Method code 1 is the same code sendHttp uses for its POST branch; the GET path in
        // ajaxRequestGet uses the constructor without a code.
        CustomResRequest req = new CustomResRequest<ByteArrayResponseInfo>(mContext, 1, Url, new NetworkResponseListener<ByteArrayResponseInfo>() {
            @Override
            public void onResponse(ByteArrayResponseInfo response) {
                if (response != null) {
                    InputStream is = new ByteArrayInputStream(response.getData());
                    requestInputStream.setInputStream(is);
                }
            }

            @Override
            public void onErrorResponse(RaldavikNetworkError error) {
                requestInputStream.setInputStream(null);
                Toast.makeText(mContext, "网络发生故障...", Toast.LENGTH_SHORT).show();
            }
        });
        // The form map is attached after the listener and before queueing, so the request carries
        // its body when it is sent.
        req.setPostData(formDatas);
        NetworkController.getInstance().addToRequestQueue(mContext.getApplicationContext(), req);
        return wrs;
    }

    /**
     * 获取缓存大小
     *
     * @return
     */
    public String getTotalCacheSize() {
        // An empty cache path counts as zero bytes, which getFormatSize reports as "0K".
        String path = CacheController.getInstance(mContext).getCacheDir();
        long cacheSize = 0;
        if (!TextUtils.isEmpty(path)) {
            cacheSize = getFolderSize(new File(path));
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 取得文件夹大小
     *
     * @param file
     * @return
     */
    public static long getFolderSize(File file) {
        // Sums file lengths recursively. File.listFiles returns null for a non-directory or on an
        // I/O error; the resulting NullPointerException is caught, so that level returns what it
        // had summed, and each subdirectory's failure stays inside its own call.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 把字节转换成KB，MB等
     *
     * @param size
     * @return
     */
    public static String getFormatSize(double size) {
        // Uses 1024-based units and two decimals rounded half up. 512 bytes gives "0K", 1536 gives
        // "1.50KB", and 3221225472 bytes gives 3145728 KB, 3072 MB, 3 GB, so "3.00GB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString gives the shortest decimal form, so the rounding works on the digits
            // as printed rather than on the exact binary value.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // The terabyte case builds the BigDecimal from the double itself, so rounding there acts
        // on its exact binary value.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }


    /**
     * Returns false only when there is no WebView; otherwise the request is started and true is
     * returned at once, before any answer. Headers from HeadsGetter are sent with every request,
     * and any header the page supplies overrides the one with the same name.
     */
    private boolean sendHttpApi(final WebView webView, String url, Map<String, Object> data, Map<String, String> headers, final String callback, String type) {
        boolean isSend = false;
        if (webView == null) {
            return isSend;
        }
        SDGApiRequest request = new SDGApiRequest();
        Map<String, String> headerFromNative = HeadsGetter.getInstance(mContext).getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerFromNative.put(entry.getKey(), entry.getValue());
            }
        }
        //加入agent的信息
        request.addPropertys(headerFromNative);

        // A GET adds each data entry as a query parameter. A POST builds a form body such as
        // a=x%20y&b=1 with Uri.encode applied to each name and value. Any other type sends the URL
        // unchanged with no body.
        if (MethodEnum.GET.getMethod().equalsIgnoreCase(type)) {
            if (data != null && data.size() > 0) {
                UriBuilder uriBuilder = new UriBuilder(url);
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
                url = uriBuilder.toString();
            }
        } else if (MethodEnum.POST.getMethod().equalsIgnoreCase(type)) {
            request.setPost(true);
            StringBuilder builder = new StringBuilder();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    builder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
                }
                String str = builder.toString();
                // Drops the trailing "&" left by the loop; this runs only when at least one entry
                // was appended.
                str = str.substring(0, str.length() - 1);
                request.setBodyData(str);
            }
        }
        request.setUrl(url);
        SDGApiEngine.startAsynchronous(request, new SDGApiCallback() {
            @Override
            public void onResponse(SDGApiRequest sdgApiRequest, SDGApiResponse sdgApiResponse) {
                final String data = JsonMapper.quote(sdgApiResponse.getData()).replace("%", "\\u0025");
                // The API callback may run off the UI thread, and WebView calls must be made on
                // it, so loadUrl is posted to the view.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + callback + "('" + data + "')");
                    }
                });
            }

            @Override
            public void onFail(final SDGApiRequest sdgApiRequest, final SDGApiException e) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure message is escaped like other callback arguments; a null
                        // message reaches the page as the text "null".
                        webView.loadUrl("javascript:" + callback + "('" + escapeJsString(e.getMessage()) + "')");
                    }
                });
            }
        });

        return true;
    }

    /**
     * 网络访问帮助类
     *
     * @param webView
     * @param url
     * @param requestUrlParams
     * @param callback
     * @param sequence
     * @param get
     */
    private boolean sendHttp(final WebView webView, String url, final Map<String, Object> requestUrlParams, final String callback, final String sequence, String get) {
        // Returns false only when there is no WebView. Both branches call back with (escaped
        // sequence, response encoded by URLEncoder); errors only show a toast, so the page
        // callback never fires on failure.
        boolean isSend = false;
        if (webView == null) {
            return isSend;
        }
        // Method code 1 sends the params as a form map; the other branch uses code 0 and moves the
        // params into the query string.
        if ((MethodEnum.POST.getMethod()).equalsIgnoreCase(get)) {
            RequestWithCustom<String> strReq = new RequestWithCustom<String>(mContext, 1, url, (Map) requestUrlParams, new NetworkResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // URLEncoder output contains no quote or backslash, so it can sit inside
                        // the quoted literal; spaces arrive as "+", so the page must decode the
                        // second argument.
                        webView.loadUrl("javascript:" + callback + "('" + escapeJsString(sequence) + "', '" + URLEncoder.encode(response, "UTF-8") + "')");
                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(RaldavikNetworkError error) {
                    Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_SHORT).show();
                }
            });
            NetworkController.getInstance().addToRequestQueue(mContext, strReq);
        } else {
            // get 请求把参数拼到 url 上
            UriBuilder builder = null;
            // The URL is rebuilt only when there are params; otherwise the original url is used
            // unchanged. The map is still handed to the request constructor as well.
            if (requestUrlParams != null && requestUrlParams.size() > 0) {
                builder = new UriBuilder(url);
                for (Map.Entry<String, Object> entry : requestUrlParams.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            RequestWithCustom<String> strReq = new RequestWithCustom<String>(mContext, 0, builder == null ? url : builder.toString(), (Map) requestUrlParams, new NetworkResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        webView.loadUrl("javascript:" + callback + "('" + escapeJsString(sequence) + "', '" + URLEncoder.encode(response, "UTF-8") + "')");
                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(RaldavikNetworkError error) {
                    Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_SHORT).show();
                }
            });
            NetworkController.getInstance().addToRequestQueue(mContext, strReq);
        }
        return true;
    }

    /**
     * Collects the values of every static field whose name starts with "ACTION_"; instance fields
     * and other names are skipped. setAccessible lets private constants be read, and get(null)
     * works because only static fields reach it. A null constant value would throw
     * NullPointerException, which is not caught. Duplicates are kept, and order follows
     * getDeclaredFields, which is not guaranteed.
     */
    public static class WebActionCollections {
        public static List<String> setUpActions(Class dataActionsClass) {
            List<String> actions = new ArrayList<>();
            Field[] fields = dataActionsClass.getDeclaredFields();
            for (int i = 0; fields != null && i < fields.length; ++i) {
                Field field = fields[i];
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                boolean isStaticField = Modifier.isStatic(field.getModifiers());
                if (!isStaticField) {
                    continue;
                }
                if (field.getName() != null && field.getName().startsWith("ACTION_")) {
                    try {
                        actions.add(field.get(null).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

            }
            return actions;
        }
    }
}
