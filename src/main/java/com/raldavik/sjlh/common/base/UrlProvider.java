/*
 * Builds the app's request, page, image and deep-link URLs as static helpers. Hosts are chosen
 * from the build type given by BuildConfigUtils and the flags in Constants, or read by tag from
 * the remote config map through getConfigUrl. Relative paths are resolved against those hosts, and
 * query parameters or image-resize suffixes are appended. Some state is shared and mutable:
 * ENDFORMAT and QUALITY shape every image suffix at call time, and CITY_CODE and SHOP_IDS are read
 * by the message-center and coupon builders. Several builders chain others, for example
 * getRedirectUrl runs getFullUrl and then reconstructUrl.
 */
package com.raldavik.sjlh.common.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.SLog;

public class UrlProvider {

    /**
     * Format suffix appended to resized image URLs. Only openWebp changes it, switching between
     * ENDWEBP and ENDNULL, so it affects both getImageUrl variants from then on.
     */
    private static String ENDFORMAT = ".webp";

    public static final String ENDNULL = "";

    public static final String ENDWEBP = ".webp";

    public static final int QUALITY_LOW = 50;

    public static final int QUALITY_HIGH = 90;

    /**
     * Quality number written into the image suffix as "<QUALITY>Q". It is public and non-final, so
     * callers can switch it between QUALITY_LOW and QUALITY_HIGH, and the value is read at each
     * call.
     */
    public static int QUALITY = QUALITY_HIGH;

    public static void openWebp(boolean open) {
        if (open) {
            ENDFORMAT = ENDWEBP;
        } else {
            ENDFORMAT = ENDNULL;
        }
    }

    /**
     * Read by getMessageCenterUrl and getCouponUrl when they append their query. It is URI-encoded
     * there, while SHOP_IDS is appended as is.
     */
    public static String CITY_CODE;

    public static String SHOP_IDS;


    /**
     * Counts release and beta as release builds. onlineDev is online (see isOnline) but not
     * release. getBuildType must not return null, because equals is called on it.
     */
    public static boolean isRelease() {
        String type = BuildConfigUtils.getBuildType();
        return type.equals("release") || type.equals("beta");
    }

    public static boolean isOnline() {
        String type = BuildConfigUtils.getBuildType();
        return type.equals("release") || type.equals("onlineDev") || type.equals("beta");
    }

    /**
     * Only relative paths get the host prefix. For example "a/b.json" becomes getUrlPrefix() +
     * "a/b.json". Absolute http(s) URLs and null are returned unchanged.
     */
    public static String getFullUrl(String url) {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            return getUrlPrefix() + url;
        } else {
            return url;
        }
    }

    public static boolean isFullUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * An empty url gives "". A full http(s) url is used as is. Otherwise the url is treated as a
     * query fragment appended to the "newCategory" config URL. For example "cat.html" and "a=1"
     * give "cat.html?a=1", and a config URL that already has "?" gets the fragment appended
     * directly.
     */
    public static String getCommodityMoreUrl(Context mContext, String url) {
        StringBuffer mbuf = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            return "";
        } else if (isFullUrl(url)) {
            mbuf.append(url);
        } else {
            mbuf.append(getConfigUrl(mContext, "newCategory"));
            if (TextUtils.isEmpty(mbuf)) {
                SLog.w("UrlProvider", "注意检测到配置系统上的的url为空,TAG名:", "newCategory", "---getCommodityMoreUrl");
                return "";
            }
            if (!mbuf.toString().contains("?")) {
                mbuf.append("?");
                mbuf.append(url);
            } else {
                mbuf.append(url);
            }
        }
        return mbuf.toString();
    }


    /**
     * Empty shopIds or landmarkId are only logged, not rejected, so the parameters are still
     * appended with whatever value they hold.
     */
    public static String getCategoryUrl(Context mContext, String shopIds, String landmarkId) {
        StringBuffer mbuf = new StringBuffer();
        if (TextUtils.isEmpty(shopIds) || TextUtils.isEmpty(landmarkId)) {
            SLog.w("UrlProvider", "注意检测到shopIds或者landmarkId为空,shopIds:", shopIds, ",landmarkId:", landmarkId, "---getCategoryUrl");
        }
        mbuf.append(getConfigUrl(mContext, "newCategory"));
        if (TextUtils.isEmpty(mbuf)) {
            SLog.w("UrlProvider", "注意检测到配置系统上的的url为空,TAG名:", "newCategory", "---getCategoryUrl");
            return "";
        }
        if (!mbuf.toString().contains("?")) {
            mbuf.append("?shopIds=");
            mbuf.append(shopIds);
            mbuf.append("&landmarkId=");
            mbuf.append(landmarkId);
        } else {
            mbuf.append("shopIds=");
            mbuf.append(shopIds);
            mbuf.append("&landmarkId=");
            mbuf.append(landmarkId);
        }
        return mbuf.toString();

    }


    /**
     * Daily builds use a fixed image host. Other builds use the "image" config URL. An empty base
     * makes the result "".
     */
    public static String getItemImageUrl(Context mContext, String url) {
        StringBuffer mbuf = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            return "";
        } else if (isFullUrl(url)) {
            mbuf.append(url);
        } else {
            if (Constants.isDaily()) {
                mbuf.append("http://imgsize.shop.example/img/");
            } else {
                mbuf.append(getConfigUrl(mContext, "image"));
            }
            if (TextUtils.isEmpty(mbuf)) {
                return "";
            }
            mbuf.append(url);
        }
        return mbuf.toString();
    }


    /**
     * Resolves the path like the two-argument overload, then passes it through getImageUrl with
     * the same size to add the resize suffix.
     */
    public static String getItemImageUrl(Context mContext, String url, int size) {
        StringBuffer mbuf = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            SLog.w("UrlProvider", "注意检测到url为空---getItemImageUrl");
            return "";
        } else if (isFullUrl(url)) {
            mbuf.append(url);
        } else {
            if (Constants.isDaily()) {
                mbuf.append("http://imgsize.shop.example/img/");
            } else {
                mbuf.append(getConfigUrl(mContext, "image"));
            }
            if (TextUtils.isEmpty(mbuf)) {
                SLog.w("UrlProvider", "注意检测到配置系统上的的url为空,TAG名:", "image", "---getItemImageUrl");
                return "";
            }
            mbuf.append(url);
        }
        String newUrl = getImageUrl(mContext, mbuf.toString(), size);
        return newUrl;
    }

    /**
     * In daily builds, URLs already on the configured image host are returned untouched. A size of
     * 0 or less delegates to the size-less variant.
     */
    public static String getImageUrl(Context mContext, String url, int size) {
        String imageHost = Constants.isDaily() ? getConfigUrl(mContext, "image") : null;
        if (url != null && imageHost != null && url.startsWith(imageHost)) {
            return url;
        }
        if (size <= 0) {
            return getImageUrl(url);
        } else if (TextUtils.isEmpty(url)) {
            return "";
        }
        // PNG URLs never get a suffix, so PNGs keep their original format.
        if (url.contains(".png")) {
            return url;
        }
        // append width, quality and format suffix for the image service
        if (!url.contains("@")) {
            return url + "@" + size + "w_" + QUALITY + "Q" + ENDFORMAT;
        } else {
            return url + "|" + size + "w_" + QUALITY + "Q" + ENDFORMAT;
        }

    }


    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains(".png")) {
            return url;
        }
        if (!url.contains("@")) {
            return url + "@" + QUALITY + "Q" + ENDFORMAT;
        } else {
            return url + "|" + QUALITY + "Q" + ENDFORMAT;
        }
    }


    /**
     * Resolves a relative url against the "detail" config URL, then appends only the ids the URL
     * does not already carry. Presence is judged by substring checks on "itemId=" and "shopId=".
     */
    public static String getGoodDetailUrl(Context mContext, String url, String itemId, String shopId) {
        StringBuffer mbuf = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            SLog.w("UrlProvider", "注意检测到url为空---getGoodDetailUrl");
            return "";
        }
        if (isFullUrl(url)) {
            mbuf.append(url);
        } else {
            mbuf.append(getConfigUrl(mContext, "detail"));
            if (TextUtils.isEmpty(mbuf)) {
                SLog.w("UrlProvider", "注意检测到配置系统上的的url为空,TAG名:", "detail", "---getGoodDetailUrl");
                return "";
            }
            mbuf.append(url);
        }

        // append itemId and shopId only where the url lacks them
        if (!mbuf.toString().contains("itemId=") && itemId != null && !mbuf.toString().contains("shopId=") && shopId != null) {
            if (mbuf.toString().contains("?")) {
                mbuf.append("&itemId=");
                mbuf.append(itemId);
                mbuf.append("&shopId=");
                mbuf.append(shopId);
            } else {
                mbuf.append("?itemId=");
                mbuf.append(itemId);
                mbuf.append("&shopId=");
                mbuf.append(shopId);
            }
        } else if (mbuf.toString().contains("itemId=") && !mbuf.toString().contains("shopId=") && shopId != null) {
            mbuf.append("&shopId=");
            mbuf.append(shopId);
        } else if (!mbuf.toString().contains("shopId=") && shopId != null) {
            if (mbuf.toString().contains("?")) {
                mbuf.append("&shopId=");
                mbuf.append(shopId);
            } else {
                mbuf.append("?shopId=");
                mbuf.append(shopId);
            }
        } else if (!mbuf.toString().contains("itemId=") && itemId != null) {
            mbuf.append(mbuf.toString().contains("?") ? "&itemId=" : "?itemId=");
            mbuf.append(itemId);
        }
        return mbuf.toString();
    }


    /**
     * Passes a null itemId, so only the shopId branch can append anything.
     */
    public static String getGoodDetailUrl(Context mContext, String url, String shopId) {
        return getGoodDetailUrl(mContext, url, null, shopId);
    }

    public static String getCheckLuckGameUrl() {
        return getUrlPrefix() + "market/api/luck_game/check_luck_game.json";
    }


    public static String getUrlPrefix() {
        return getHttpsUrlPrefix();
    }

    /**
     * Check order matters. release, onlineDev and beta map to the www host first. Then a daily
     * build or a debug flag maps to the daily host, and every other build maps to the gray host.
     * The scheme comes from BuildConfigUtils.getHttpType().
     */
    public static String getHttpsUrlPrefix() {
        String type = BuildConfigUtils.getBuildType();
        String httpType=BuildConfigUtils.getHttpType();
        if (isOnline()) {
            return httpType + "://www.shop.example/";
        } else if (type.equals("daily") || Constants.isDebug()) {
            return httpType + "://daily.shop.example/";
        } else {
            return httpType + "://gray.shop.example/";
        }
    }


    /**
     * A missing "action_new" config entry falls back to a fixed path under getUrlPrefix().
     */
    public static String getActionUrl(Context mContext) {
        String url = getConfigUrl(mContext, "action_new");
        url = url == null ? getUrlPrefix() + "content/getshopmode/list.jsonp?boardCodes=start-new" : url;
        return url;
    }

    /**
     * Uses the same environment selection as getHttpsUrlPrefix, with payment-service hosts.
     */
    public static String getGoPayHttpsUrlPrefix() {
        String type = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return BuildConfigUtils.getHttpType() + "://gopay.shop.example/";
        } else if (type.equals("daily") || Constants.isDebug()) {
            return BuildConfigUtils.getHttpType() + "://dailygopay.shop.example/";
        } else {
            return BuildConfigUtils.getHttpType() + "://graygopay.shop.example/";
        }
    }

    /**
     * Route paths kept as plain mutable static strings. Nothing in this class reads them.
     */
    public static String URI_CHOOSE_PHOTO = "scan/photoChoose";

    public static String URI_TIPS = "scan/tips";

    public static String UIR_LOGIN_BY_CAPTCHA = "login/byCaptcha";

    public static String UIR_LOGIN_PWD_RESET = "login/pwdReset";

    public static String UIR_LOGIN_PWD_MODIFY = "login/pwdModify";

    public static String UIR_PAY_PWD_SET = "pay/payPwdSet";

    public static String UIR_LOGIN_BY_PWD = "login/byPwd";
    public static String UIR_MEDIA_PLAY_VIDEO = "media/playVideo";

    /**
     * @Description 短信绑定与修改手机号
     */
    public static String UIR_LOGIN_BIND_MOBILE = "login/bindMobile";

    public static String UIR_ACCOUNT_SAFE = "usercenter/account";

    public static String UIR_PAY = "pay/pay";

    public static String UIR_PHOTO_CHOSE = "scan/photo";

    public static String UIR_SCAN = "scan/scan";

    /**
     * @Description 设置
     */
    public static String UIR_SETTING = "usercenter/setting";

    /**
     * The config entry wins. Without it, the fallback depends only on isOnline.
     */
    public static String getDFireUrl(Context mContext) {
        String url = getConfigUrl(mContext, "DFireUrl");
        if (url == null) {
            if (isOnline()) {
                url = "https://meal.2dfire.com/third_app/dinner/index";
            } else {
                url = "https://meal.2dfire-pre.com/third_app/dinner/index";
            }
        }
        return url;
    }

    public static String getBoxMarsUrl(Context mContext) {
        String url = getConfigUrl(mContext, "BoxmarsURL");
        if (url == null) {
            if (isOnline()) {
                url = "http://h5.boxmars.com/sjlh/index.html";
            } else {
                url = "https://test.marsooo.com/sjlh/index.html";
            }

        }
        return url;
    }


    /**
     * The mContext argument is not used. The value comes from the config map held by the IConfig
     * module. The result is null when there is no config, no map, or no entry for the tag, and
     * callers handle null in their own ways: fallback, "" or passing it on.
     */
    public static String getConfigUrl(Context mContext, String tag) {
        ConfigJsonInfo config = ModuleManager.getModule(IConfig.class).getConfig();
        if (config != null && config.getConfigUrl() != null) {
            return config.getConfigUrl().get(tag);
        }
        return null;
    }


    public static String getHotLine(Context mContext) {
        String url;
        try {
            ConfigJsonInfo config = ModuleManager.getModule(IConfig.class).getConfig();
            if (config != null && config.getConfigUrl() != null) {
                url = config.getConfigUrl().get("hotLine");

                if (TextUtils.isEmpty(url) || !url.contains("://")) {
                    url = "057100000000";
                } else {
                    int begin = url.indexOf("tel=");
                    if (begin > -1) {
                        return url.substring(begin + "tel=".length(), url.length());
                    }
                    url = "057100000000";
                }
            } else {
                url = "057100000000";
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = "057100000000";
        }
        return url;
    }

    /**
     * Hyphens are stripped first, so "0571-123" becomes "tel:0571123". Any other non-digit
     * character makes the fixed default number be used instead.
     */
    public static Uri getHotLineUri(Context mContext) {
        String phone = getDigitsOnly(getHotLine(mContext));
        if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone)) {
            return Uri.parse("tel:" + phone);
        } else {
            return Uri.parse("tel:057100000000");
        }
    }

    /**
     * Only hyphens are removed, and other characters stay. An empty or null input returns null,
     * which getHotLineUri then rejects.
     */
    public static String getDigitsOnly(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return str.replace("-", "");
    }

    /**
     * The query is appended with "&", so the configured URL is expected to carry a "?" already. A
     * missing entry gives "".
     */
    public static String getMessageCenterUrl(Context mContext) {
        String url = getConfigUrl(mContext, "messageCenter_4.0");
        url = url == null ? "" : url + "&cityCode=" + Uri.encode(CITY_CODE) + "&shopIds=" + SHOP_IDS;
        return url;
    }

    public static String getCouponUrl(Context mContext) {
        String url = getConfigUrl(mContext, "userCoupons");
        url = url == null ? "" : url + "&cityCode=" + Uri.encode(CITY_CODE) + "&shopIds=" + SHOP_IDS;
        return url;
    }

    /**
     * Logged-out users are sent to the "login" config URL with the target attached. The target is
     * first made absolute, stripped of "page=new-app-page", then URI-encoded. Logged-in users get
     * the url unchanged.
     */
    public static String getRedirectUrl(Context mContext, String url) {
        PreferenceProvider preferenceProvider = PreferenceProvider.instance(mContext);
        boolean isLogin = preferenceProvider.getIsLogin();
        if (!isLogin) {
            return getConfigUrl(mContext, "login") + "&redirectUrl=" + Uri.encode(reconstructUrl(getFullUrl(url)));
        } else {
            return url;
        }
    }

    /**
     * Uses the same environment selection as getHttpsUrlPrefix. getWebViewConfigMD5Url mirrors it
     * for the matching checksum file.
     */
    public static String getWebViewConfigUrl() {
        String type = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return "https://cdn.shop.example/appconfig/online/lianhua-android-config.json";
        } else if (type.equals("daily") || Constants.isDebug()) {
            return "https://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/daily/lianhua-android-config.json";
        } else {
            return "http://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/gray/lianhua-android-config.json";
        }
    }

    public static String getWebViewConfigMD5Url() {
        String type = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return "https://cdn.shop.example/appconfig/online/lianhua-android-config-md5.json";
        } else if (type.equals("daily") || Constants.isDebug()) {
            return "https://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/daily/lianhua-android-config-md5.json";
        } else {
            return "https://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/gray/lianhua-android-config-md5.json";
        }
    }

    @Deprecated
    public static String getUploadImageUrl() {
        if (isOnline() || Constants.isGray()) {
            return "https://sp.shop.example/sp/upload/new";
        } else {
            return "https://sp.shop.example/sp/upload/new";
        }
    }

    /**
     * 图片直传接口
     */
    public static String getUploadImageStreamUrl() {
        if (isOnline() || Constants.isGray()) {
            return "http://sp.shop.example/sp/upload/stream";
        } else {
            return "http://sp.shop.example/sp/upload/stream";
        }
    }

    public static String getMsgCenterUrl() {
        return getUrlPrefix() + "msgcenter/msgbox/homepoint";
    }

    /**
     * The frontCatId argument is sent as the pageSize parameter.
     */
    public static String getCategoryInitUrl(String shopId, int frontCatId) {
        return getUrlPrefix() + "itemcenter/buyer/open/item/categoryItem/init_new.jsonp?shopIds=" + shopId + "&pageSize=" + frontCatId;

    }

    /**
     * An empty frontCatId omits the extra parameter. Otherwise it is sent as userId.
     */
    public static String getCategoryInitUrlV2(String shopIds, String frontCatId) {

        String flag = getUrlPrefix();
        if (TextUtils.isEmpty(frontCatId))
            return flag + "ib/buyer/category/item/init?shopIds=" + shopIds;
        else {
            return flag + "ib/buyer/category/item/init?shopIds=" + shopIds + "&userId=" + frontCatId;
        }

    }


    public static String getShopInitUrl(String shopId) {
        return getUrlPrefix() + "shop/shop/homepage?shopId=" + shopId;
    }

    public static String getCategoryPageUrl(String shopId, long frontCatId, int pagebegin, int pageSize) {
        return getUrlPrefix() + "itemcenter/buyer/open/item/categoryItem/page_new.jsonp?shopIds=" + shopId + "&pageBegin=" + pagebegin + "&frontCatId=" + frontCatId + "&pageSize=" + pageSize;
    }
    public static String getCategoryPageUrlV2(String shopIds, int offset,int pagesize, long parentId,String childCatIds,long sortBy,String userId){
        return getUrlPrefix() + "itemcenter/buyer/open/categorylist/queryItems?shopIds=" + shopIds + "&offset=" + offset + "&pageSize=" + pagesize + "&parentCatId=" + parentId + "&childCatIds=" + childCatIds+ "&sortBy=" + sortBy + "&userId=" + userId;
    }

    /**
     * An empty childCatIds is sent as "0", so the parameter is never blank.
     */
    public static String getShopCategoryPageUrl(String shopId, int pageBegin, int pageSize, long categoryId, String childCatIds, long sortBy) {
        if (TextUtils.isEmpty(childCatIds)) {
            childCatIds = "0";
        }
        return getUrlPrefix() + "shop/shop/homepageItem?shopId=" + shopId + "&offset=" + pageBegin + "&pageSize=" + pageSize +
                "&parentCatId=" + categoryId + "&childCatIds=" + childCatIds + "&sortBy=" + sortBy;
    }

    public static String getCheckSpecialPriceUrl(long itemId, String mobile, String cartIds) {
        return getUrlPrefix() + "market/api/specialPrice/checkSpecialPrice.jsonp?itemId=" + itemId + "&mobile=" + mobile + "&shopCartItemIds=" + cartIds;

    }

    public static String getCheckSpecialPriceUrlV2(long barId, String userPhone, String cartIds) {

        return getUrlPrefix() + "market/api/item_limit/judge.jsonp?itemId=" + barId + "&mobile=" + userPhone + "&shopCartItemIds=" + cartIds;
    }

    public static String getQueryOrderUrl() {
        return getUrlPrefix() + "trade/buyer/order/queryOrderList";
    }

    public static String getConfirmOrderUrl() {
        return getUrlPrefix() + "trade/order/confirmOrder";
    }

    public static String getDeleteOrderUrl() {
        return getUrlPrefix() + "trade/order/deleteOrder";
    }

    public static String getImproveOrderUrl(Context mContext, long id) {
        String url = getConfigUrl(mContext, "improve_order");
        return url == null ? "" : url + "&orderId=" + id;
    }

    public static String getLocateDoUrl() {
        return getUrlPrefix() + "landmark/homepage/selfAppHomePage";
    }

    public static String getLandmarkByKeyUrl() {
        return getUrlPrefix() + "landmark/landmark/queryLandmarkByKey";
    }

    public static String getLandmarkUrl() {
        return getUrlPrefix() + "landmark/landmark/queryNearLandmark";
    }

    // removes the "page=new-app-page" parameter from the query string
    public static String reconstructUrl(String url) {
        // Null or empty input returns null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains("?")) {
            // Only the text after the "?" is examined. With "&" present, the parameters are
            // rebuilt in order, skipping the marker, and the first kept one takes the "?". For
            // example "h/p?page=new-app-page&a=1" gives "h/p?a=1", and if every parameter is the
            // marker only the base path remains.
            String[] temp = url.split("[?]");
            String params = temp.length > 1 ? temp[1] : "";
            if (params.contains("&")) {
                String[] tempParams = params.split("&");
                String result = temp[0];
                boolean isFirst = true;
                for (String parem : tempParams) {
                    if (parem.equals("page=new-app-page")) {
                        continue;
                    }
                    if (isFirst) {
                        result = result + "?" + parem;
                        isFirst = false;
                    } else {
                        result = result + "&" + parem;
                    }
                }
                url = result;
            } else if (params.equals("page=new-app-page")) {
                url = temp[0];
            }
        }
        return url;
    }

    public static String getDomain() {
        String type = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return "www.shop.example";
        } else if (type.equals("daily") || Constants.isDebug()) {
            return "daily.shop.example";
        } else {
            return "gray.shop.example";
        }
    }

    /**
     * Unlike getHttpsUrlPrefix, this checks for the "gray" build type and ignores the debug flag.
     * Any other non-online build, including debug, gets the daily host.
     */
    public static String getMUrlPrefix() {
        String type = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return "http://h5.m.shop.example/";
        } else if (type.equals("gray")) {
            return "http://gray.m.shop.example/";
        } else {
            return "http://daily.m.shop.example/";
        }
    }

    public static String getHttpsMUrlPrefix() {
        String type = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return "https://m.shop.example/";
        } else if (type.equals("gray")) {
            return "https://graym.shop.example/";
        } else {
            return "http://daily.m.shop.example/";
        }
    }


    public static String getDomainV2() {
        String type = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return "shop.example";
        } else if (type.equals("daily") || Constants.isDebug()) {
            return "daily.shop.example";
        } else {
            return "gray.shop.example";
        }
    }


    /**
     * True only for absolute http(s) URLs ending in ".gif". The suffix check is case-sensitive,
     * and query strings after the name make it false.
     */
    public static boolean isGif(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }
        if (!src.startsWith("http://") && !src.startsWith("https://")) {
            return false;
        }
        if (src.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    /**
     * A plain substring test on the host text, so any URL containing it anywhere counts.
     */
    public static boolean isdFireUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("2dfire.com")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getWelcomeAdsUrl() {
        return getUrlPrefix() + "/content/page.jsonp?pageCode=startPage";
    }

    public static String getUploadImgUrl() {
        if (isOnline()) {
            return "http://sp.shop.example/sp/upload/stream";
        } else {
            return "http://daily.shop.example/sp/upload/stream";
        }
    }

    /**
     * These referrer methods return fixed custom-scheme deep-link strings. They do not depend on
     * the build type.
     */
    public static String getActionReferrer(){
        return "daguanjia://www.shop.example/action.html";
    }

    public static String getBindMobileReferrer(){
        return "daguanjia://go/binding_mobile";
    }

    public static String getCategoryReferrer(){
        return "daguanjia://www.shop.example/category.html";
    }

    public static String getFeedbackPage(){
        return "lianhuajingxuan://go.native/feedback";
    }

    public static String getGlobalPageReferrer(){
        return "daguanjia://www.shop.example/globalPage.html";
    }

    public static String getHomepageAdressListReferrer(){
        return "daguanjia://go/addresslist_homepage";
    }

    public static String getLoginByPwdReferrer(){
        return "daguanjia://go/login_pwd";
    }

    public static String getLoginReferrer(){
        return "daguanjia://go/login";
    }

    public static String getMainPageReferrer(){
        return "daguanjia://www.shop.example/index.html";
    }

    public static String getNativeMapReferrer(){
        return "daguanjia://www.shop.example/nativemap.html";
    }

    public static String getOneHourPageReferrer(){
        return "daguanjia://www.shop.example/oneHourPage.html";
    }

    public static String getOrderReferrer(){
        return "daguanjia://www.shop.example/order.html";
    }

    public static String getOrderReferrer2() {
        return "daguanjia://go/orders";
    }

    public static String getPersonalCenterReferrer(){
        return "daguanjia://www.shop.example/personalcenter.html";
    }

    public static String getResetPwdReferrer(){
        return "daguanjia://go/change_pwd";
    }

    public static String getSearchPlaceReferrer(){
        return "daguanjia://go/searchPlace";
    }

    public static String getShopReferrer(){
        return "daguanjia://go/shop";
    }

    public static String getVersionUpdateDialogReferrer(){
        return "daguanjia://go/version_update";
    }

    public static String getWxAuthReferrer(){
        return "daguanjia://go/wx_authorization";
    }
}
