/*
 * Builds the URLs, deep-link referrers and environment flags the app uses. Hosts are chosen from
 * the build type read through BuildConfigProvider, and from per-tag URLs held in the
 * ConfigController config. The environment checks isOnline, isDaily and isDebug drive the prefix
 * methods, and getUrlPrefix feeds getFullUrl and the API path builders. Relative page and image
 * paths are completed from that prefix or from a config tag such as "newCategory", "image" or
 * "detail"; most builders return an empty string when the tag is missing. Image URLs take their
 * width, quality and format suffix from the static QUALITY and ENDFORMAT fields, so changing those
 * affects every image URL built afterwards.
 */
package com.melteno.garsabex.provider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.company.sdk.util.URLUtil;
import com.raldavik.config.ConfigController;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.cornerstone.utils.SLog;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 对外提供url
 */

public class UrlProvider {

    /**
     * Starts as ".webp" even though ENDWEBP is declared below: ENDWEBP is a compile-time constant,
     * so the forward reference is resolved when compiling. Only openWebp changes this value later.
     */
    private static String ENDFORMAT = UrlProvider.ENDWEBP;
    public final static int QUALITY_HIGH =90;
    public final static int QUALITY_LOW = 50;
    /**
     * Mutable and shared. Both getImageUrl overloads read it at call time, so assigning
     * QUALITY_LOW here changes the "90Q" part of later image suffixes to "50Q".
     */
    public static int QUALITY = QUALITY_HIGH;
    public final static String ENDWEBP = ".webp";
    /**
     * An empty suffix: image URLs then end with the "Q" quality marker and carry no format
     * extension.
     */
    public final static String ENDNULL = "";

    public UrlProvider() {
        // 引用热修复的AntilazyLoad类，该分支不会执行
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Switches the format suffix for every image URL built after this call. Already built strings
     * keep whatever suffix they had.
     */
    public static void openWebp(boolean open){
        if (open){
            ENDFORMAT = ENDWEBP;
        }else{
            ENDFORMAT = ENDNULL;
        }
    }

    /*首页*/
     public static String getMainPageReferrer(){
        // The referrer getters below return fixed daguanjia-scheme strings in one of two shapes: a
        // host path ending in .html, or a short go/ path. Orders have one getter of each shape.
        return "daguanjia://www.flashmart.example/index.html";
     }
    /*促销*/
    public static String getActionReferrer(){
        return "daguanjia://www.flashmart.example/action.html";
    }
    /*全球购首页分类*/
    public static String getGlobalPageReferrer(){
        return "daguanjia://www.flashmart.example/globalPage.html";
    }
    /*一小时达首页分类*/
    public static String getOneHourPageReferrer(){
        return "daguanjia://www.flashmart.example/oneHourPage.html";
    }
    /*原生首页分类*/
    public static String getNativeMapReferrer(){
        return "daguanjia://www.flashmart.example/nativemap.html";
    }
    /*分类*/
    public static String getCategoryReferrer(){
        return "daguanjia://www.flashmart.example/category.html";
    }
    /*订单*/
    public static String getOrderReferrer(){
        return "daguanjia://www.flashmart.example/order.html";
    }

    /*订单*/
    public static String getOrderReferrer2(){
        return "daguanjia://go/orders";
    }

    /*个人中心*/
    public static String getPersonalCenterReferrer(){
        return "daguanjia://www.flashmart.example/personalcenter.html";
    }

    /*登录*/
    public static String getLoginReferrer() {return "daguanjia://go/login";}
    /*密码登录*/
    public static String getLoginByPwdReferrer() {return "daguanjia://go/login_pwd";}

    public static String getResetPwdReferrer() {return "daguanjia://go/change_pwd";}

    public static String getBindMobileReferrer() {return "daguanjia://go/binding_mobile";}

    public static String getWxAuthReferrer() {return "daguanjia://go/wx_authorization";}

    public static String getHomepageAdressListReferrer() {return "daguanjia://go/addresslist_homepage";}

    public static String getSearchPlaceReferrer() {return "daguanjia://go/searchPlace";}

    public static String getShopReferrer() {return "daguanjia://go/shop";}

    public static String getVersionUpdateDialogReferrer() {return "daguanjia://go/version_update";}

    /**
     * Unlike isOnline, this leaves out the "onlineDev" build type, so an onlineDev build talks to
     * online hosts yet is not treated as a release.
     */
    public static boolean isRelease() {
        String buildType = BuildConfigProvider.getBuildType();
        return buildType.equals("release") || buildType.equals("beta");
    }

    /**
     * 内网版本或者线上版本
     */
    public static boolean isOnline() {
        // Any build type that is not release, onlineDev or beta falls through to the daily or gray
        // branches of the prefix methods.
        String buildType = BuildConfigProvider.getBuildType();
        return  buildType.equals("release") || buildType.equals("onlineDev") || buildType.equals("beta");
    }

    /**
     * 判断是不是灰度版本
     * @return true:灰度， false: 非灰度
     */
    public static boolean isGray() {
        String buildType = BuildConfigProvider.getBuildType();
        return buildType.equals("gray");
    }

    /**
     * 日常
     */
    public static boolean isDaily() {
        String buildType = BuildConfigProvider.getBuildType();
        return buildType.equals("daily");
    }

    /**
     * debug包
     */
    public static boolean isDebug() {
        String buildType = BuildConfigProvider.getBuildType();
        return buildType.equals("debug");
    }

    /**
     * 根据给定的url判断url是否完整，如果不完整，则加上关联url前缀,这样就兼容半完整url。
     */
    public static String getFullUrl(String url) {

        // A null url comes back as null rather than as a prefixed string.
        if (url == null)
            return url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return getUrlPrefix() + url;

        }
        return url;
    }

    /**
     * 根据给定的url判断url是否完整
     */
    public static boolean isFullUrl(String url) {

        if (url == null)
            return false;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        return true;
    }

    /**
     * An absolute url is returned as is. A relative one is attached to the "newCategory" config
     * URL. Empty input, or a missing or empty config entry, gives "".
     */
    public static String getCommodityMoreUrl(Context ctx, String url) {
        StringBuffer commodityMoreUrl = new StringBuffer();
        if(TextUtils.isEmpty(url)){
            return "";
        }
        if(isFullUrl(url)){
            commodityMoreUrl.append(url);
        }else{
            commodityMoreUrl.append(emptyIfNull(getConfigUrl(ctx, "newCategory")));
            if (TextUtils.isEmpty(commodityMoreUrl)){
                SLog.w("nyb", "注意检测到配置系统上的的url为空,TAG名:", "newCategory", "---getCommodityMoreUrl");
               return "";
            } else {
                // When the configured base already has a query, the relative part is appended with
                // no separator. Whatever the base ends with must then lead straight into it.
                if (commodityMoreUrl.toString().contains("?")) {
                    commodityMoreUrl.append(url);
                } else {
                    commodityMoreUrl.append("?").append(url);
                }
            }
        }

        return commodityMoreUrl.toString();
    }

    /**
     * Empty shopIds or landmarkId is only logged; the URL is still built. StringBuffer writes a
     * null value as the text "null".
     */
    public static String getCategoryUrl(Context ctx, String shopIds, String landmarkId) {
        StringBuffer categoryUrl = new StringBuffer();
        if (TextUtils.isEmpty(shopIds) || TextUtils.isEmpty(landmarkId)) {
            SLog.w("nyb", "注意检测到shopIds或者landmarkId为空,shopIds:", shopIds, ",landmarkId:", landmarkId, "---getCategoryUrl");
        }
        categoryUrl.append(emptyIfNull(getConfigUrl(ctx, "newCategory")));
        if (TextUtils.isEmpty(categoryUrl)) {
            SLog.w("nyb", "注意检测到配置系统上的的url为空,TAG名:", "newCategory", "---getCategoryUrl");
            return "";
        } else {
            if (!categoryUrl.toString().contains("?")) {
                categoryUrl.append("?shopIds=").append(shopIds)
                        .append("&landmarkId=").append(landmarkId);
            } else {
                // A base that already holds "?" gets "shopIds=" appended directly, with no "&" in
                // between.
                categoryUrl.append("shopIds=").append(shopIds)
                        .append("&landmarkId=").append(landmarkId);
            }
        }
        return categoryUrl.toString();
    }

    /**
     * Absolute URLs pass through. Relative paths get a host in front and no size or quality suffix
     * is added.
     */
    public static String getItemImageUrl(Context ctx, String url) {
        StringBuffer itemImageUrl = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            SLog.w("nyb","注意检测到url为空---getItemImageUrl");
            return "";
        } else {
            if(isFullUrl(url)){
                itemImageUrl.append(url);
            }else {
                // Daily builds use a fixed image host here instead of the "image" config entry.
                // Other builds return "" if that entry is missing or empty.
                if (isDaily()) {
                    itemImageUrl.append("http://imgsize.flashmart.example/img/");
                } else {
                    itemImageUrl.append(emptyIfNull(getConfigUrl(ctx, "image")));
                }
                if (TextUtils.isEmpty(itemImageUrl)) {
                    SLog.w("nyb", "注意检测到配置系统上的的url为空,TAG名:", "image", "---getItemImageUrl");
                    return "";
                } else {
                    itemImageUrl.append(url);
                }
            }
        }
        return itemImageUrl.toString();
    }

    /**
     * Builds the URL the same way as the two-argument overload, then hands it to getImageUrl for
     * the width, quality and format suffix.
     */
    public static String getItemImageUrl(Context ctx, String url, int width) {
        StringBuffer itemImageUrl = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            SLog.w("nyb", "注意检测到url为空---getItemImageUrl");
            return "";
        } else {
            if(isFullUrl(url)){
                itemImageUrl.append(url);
            }else {
                if (isDaily()) {
                    itemImageUrl.append("http://imgsize.flashmart.example/img/");
                } else {
                    itemImageUrl.append(emptyIfNull(getConfigUrl(ctx, "image")));
                }
                if (TextUtils.isEmpty(itemImageUrl)) {
                    SLog.w("nyb", "注意检测到配置系统上的的url为空,TAG名:", "image", "---getItemImageUrl");
                    return "";
                } else {
                    itemImageUrl.append(url);
                }
            }
        }
        return UrlProvider.getImageUrl(ctx, itemImageUrl.toString(), width);
    }

    public static String getImageUrl(Context ctx, String url, int width) {
        // The "image" config host is looked up only in daily builds. In other builds imageHost
        // stays null and the early return below can never happen.
        String imageHost = isDaily() ? getConfigUrl(ctx, "image") : null;
        if (url != null && imageHost != null && url.startsWith(imageHost)){
            return url;
        }
        // A zero or negative width falls back to the quality-only suffix from the single-argument
        // overload.
        if (width <= 0) {
            url = getImageUrl(url);
            return url;
        }
        if (TextUtils.isEmpty(url)) return "";
        // A URL containing ".png" anywhere is returned without any suffix.
        if (url.contains(".png")) return url;
        if (!url.contains("@")) {
            url += "@" + width + "w_" + QUALITY + "Q" + ENDFORMAT;
        }else {
            url += "|" + width + "w_" + QUALITY + "Q" + ENDFORMAT;
        }
        return url;
    }

    public static  String getImageUrl(String url){
        if (TextUtils.isEmpty(url)) return "";
        if (url.contains(".png")) return url;
        if (!url.contains("@")) {
            url += "@" + QUALITY + "Q" + ENDFORMAT;
        }else {
            url += "|" + QUALITY + "Q" + ENDFORMAT;
        }
        return url;
    }

    /**
     * Relative paths are completed from the "detail" config entry. The parameter steps below then
     * add only the itemId and shopId pairs that the URL does not already contain.
     */
    public static String getGoodDetailUrl(Context ctx, String url, String itemId, String shopId) {
        StringBuffer completeUrl = new StringBuffer();
        if(TextUtils.isEmpty(url)){
            SLog.w("nyb", "注意检测到url为空---getGoodDetailUrl");
            return "";

        }
        if(isFullUrl(url)){
            completeUrl.append(url);
        }else {
            completeUrl.append(emptyIfNull(getConfigUrl(ctx, "detail")));
            if (TextUtils.isEmpty(completeUrl)) {
                SLog.w("nyb", "注意检测到配置系统上的的url为空,TAG名:", "detail", "---getGoodDetailUrl");
                return "";
            } else {
                completeUrl.append(url);
            }
        }
        // Both ids are added together only when both are non-null and neither is present. With
        // "detail" base D, path "a.html", itemId "5" and shopId "7", the result is
        // "Da.html?itemId=5&shopId=7", assuming D has no "?".
        if (!completeUrl.toString().contains("itemId=") && itemId!= null && !completeUrl.toString().contains("shopId=") && shopId != null) {
            if( completeUrl.toString().contains("?")){
                completeUrl.append("&itemId=").append(itemId).append("&shopId=").append(shopId);
            }else {
                completeUrl.append("?itemId=").append(itemId).append("&shopId=").append(shopId);
            }
        }else if (completeUrl.toString().contains("itemId=") && !completeUrl.toString().contains("shopId=") && shopId != null) {
            // This branch is reached when the URL already has itemId= but lacks shopId=. It always
            // joins with "&".
            completeUrl.append("&shopId=").append(shopId);
        } else if (!completeUrl.toString().contains("shopId=") && shopId != null) {
            // This branch is reached when itemId is null, or when the URL already has itemId= but
            // shopId is not needed by an earlier branch. Only shopId is added, with "?" or "&"
            // chosen by whether a query exists.
            if(completeUrl.toString().contains("?")) {
                completeUrl.append("&shopId=").append(shopId);
            }else{ completeUrl.append("?shopId=").append(shopId);
            }
        } else if (!completeUrl.toString().contains("itemId=") && itemId != null) {
            // This branch is reached when shopId is null or already present. In that case only a
            // missing itemId is added.
            completeUrl.append(completeUrl.toString().contains("?") ? "&itemId=" : "?itemId=").append(itemId);
        }
        return completeUrl.toString();
    }

    /**
     * Passes a null itemId, so only shopId can be added by the longer overload.
     */
    public static String getGoodDetailUrl(Context ctx, String url, String shopId) {
        return getGoodDetailUrl(ctx, url, null, shopId);
    }


    /**
     * 检查幸运转盘信息
     */
    public static String getCheckLuckGameUrl() {
        // The full URL follows the environment through getUrlPrefix.
        return getUrlPrefix() + "market/api/luck_game/check_luck_game.json";
    }

    /**
     * 获得url前缀
     */
    public static String getUrlPrefix() {
        // There are three outcomes: online types, then daily or debug, then everything else,
        // including gray and any unknown build type, which use the gray host.
        String buildType = BuildConfigProvider.getBuildType();
        if (isOnline()) {
            return "http://www.flashmart.example/";
        } else {
            if (buildType.equals("daily") || isDebug()) {
                return "http://daily.flashmart.example/";
            } else {
                return "http://gray.flashmart.example/";
            }
        }
    }

    /**
     * 会员（登录）接口的前缀，环境判断同 getUrlPrefix。名为 https，协议与本应用其它域名一样用 http
     */
    public static String getHttpsUrlPrefix() {
        // Uses the same three-way environment choice as getUrlPrefix, on a different host.
        String buildType = BuildConfigProvider.getBuildType();
        if (isOnline()) {
            return "http://www.shop.example/";
        } else {
            if (buildType.equals("daily") || isDebug()) {
                return "http://daily.shop.example/";
            } else {
                return "http://gray.shop.example/";
            }
        }
    }

    /**
     * 获得促销链接
     */
    public static String getActionUrl(Context ctx) {
        // Only a null config value triggers the built-in fallback. An empty string from config is
        // returned as it is.
        String actionUrl = getConfigUrl(ctx, "action_new");
        // 如果读取配置的url为空，则用兜底的
        if (actionUrl == null) {
            actionUrl = UrlProvider.getUrlPrefix() + "content/getshopmode/list.jsonp?boardCodes=start-new";
        }
        return actionUrl;
    }

    public static String getServerTimeUrl() {
        return UrlProvider.getUrlPrefix() + "getServTime";
    }

    /**
     * Only two choices here: online types, and every other build type, which uses the branch path.
     */
    public static String getPatchUrl() {
        if (isOnline()) {
            //线上
            return "http://cdn.flashmart.example/SDG-Front-end-group/iosHotfix/v1.0.0/build/android/";
        } else {
            return "http://cdndaily.flashmart.example/SDG-Front-end-group/iosHotfix_branch/gray/build/android/";
        }

    }

    /**
     * 返回配置url
     *
     * @param tag 标签目录
     */
    public static String getConfigUrl(Context ctx, String tag) {
        // Returns null when the config is not loaded, has no URL map, or lacks the tag. Callers
        // either wrap the result with emptyIfNull or check it for null themselves.
        String url = null;
        ConfigJsonInfo configJsonInfo = ConfigController.getInstance(ctx).getConfig();
        if (configJsonInfo != null && configJsonInfo.getConfigUrl() != null) {
            url = configJsonInfo.getConfigUrl().get(tag);
        }
        return url;
    }

    /**
     * Lets the builders append a missing config entry as "" to their StringBuffer, so
     * TextUtils.isEmpty can then detect it.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /** The configured url for tag followed by params, or "" when the config lacks the tag. */
    private static String configUrlWith(Context ctx, String tag, String params) {
        String url = getConfigUrl(ctx, tag);
        // The params are appended exactly as given with no "?" inserted. Callers in this class
        // pass pairs beginning with "&".
        return url == null ? "" : url + params;
    }

    /*获取hotline*/
    public static String getHotLine(Context context){
        // This built-in value is returned whenever the config gives no usable value, including
        // when an exception is thrown and caught below.
        String currentHotLine = "057100000000";
        try {
            ConfigJsonInfo configJsonInfo = ConfigController.getInstance(context).getConfig();
            if (configJsonInfo == null || configJsonInfo.getConfigUrl() == null) {
                return currentHotLine;
            }
            String url = configJsonInfo.getConfigUrl().get("hotLine");
            if (!TextUtils.isEmpty(url) && url.contains("://")){
                int index = url.indexOf("tel=");
                if (index > -1) {
                    currentHotLine = url.substring(index + 4, url.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentHotLine;
    }

    /**
     * 获得电话号码的URI
     */
    public static Uri getHotLineUri(Context context) {
        // Dashes are removed first. The result is used only if it is then purely digits, so
        // "0571-1" becomes "tel:05711", while any other character falls back to the default.
        String hotLine = UrlProvider.getDigitsOnly(UrlProvider.getHotLine(context));
        String defaultHotLine= "057100000000";
        if (!TextUtils.isEmpty(hotLine) && TextUtils.isDigitsOnly(hotLine)){
            return Uri.parse("tel:" + hotLine);
        }
        else {
            return Uri.parse("tel:" + defaultHotLine);
        }
    }

    /*去掉'-'*/
    public static String getDigitsOnly(String context) {
        // Returns null, not "", for empty input. getHotLineUri handles that through
        // TextUtils.isEmpty.
        return TextUtils.isEmpty(context)? null : context.replace("-", "");
    }

    /**
     * 消息中心的url
     */
    public static String getMessageCenterUrl(Context ctx, String cityCode, String shopIds) {
        // cityCode goes through URLUtil.encodeUrl, while shopIds is appended raw. The result is ""
        // when the "messageCenter_4.0" tag is missing.
        return configUrlWith(ctx, "messageCenter_4.0", "&cityCode=" + URLUtil.encodeUrl(cityCode)
                + "&shopIds=" + shopIds);
    }

    /**
     * 优惠券的url
     */
    public static String getCouponUrl(Context ctx, String cityCode, String shopIds) {
        return configUrlWith(ctx, "userCoupons", "&cityCode=" + URLUtil.encodeUrl(cityCode)
                + "&shopIds=" + shopIds);
    }

    public static String getRedirectUrl(Context ctx, String redirectUrl) {
        String url;
        // A logged-in user gets redirectUrl back untouched, with no prefix added and no parameter
        // stripped.
        boolean isLogin = PreferenceProvider.instance(ctx).getIsLogin();
        if (!isLogin) {
            // The order matters here. The relative target is completed with the environment
            // prefix, then the page=new-app-page parameter is stripped, then the result is encoded
            // into the login config URL.
            url = getConfigUrl(ctx, "login") + "&redirectUrl=" +
                    URLUtil.encodeUrl(reconstructUrl(getFullUrl(redirectUrl)));
        } else {
            url = redirectUrl;
        }
        return url;
    }

    /**
     * WebView 配置地址
     */
    public static String getWebViewConfigUrl() {
        // Uses the same three-way choice as getUrlPrefix. getWebViewConfigMD5Url below mirrors
        // each branch with its "-md5" file.
        String buildType = BuildConfigProvider.getBuildType();
        if (isOnline()) {
            //线上
            return "http://cdn.flashmart.example/appconfig/online/garsabex-android-native-config.json";
        } else {
            if (buildType.equals("daily") || isDebug()) {
                return "http://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/daily/garsabex-android-config.json";
            } else {
                return "http://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/gray/garsabex-android-config.json";
            }
        }
    }

    /**
     * 获取ZIP文件 MD5地址
     */
    public static String getWebViewConfigMD5Url() {
        String buildType = BuildConfigProvider.getBuildType();
        if (isOnline()) {
            return "http://cdn.flashmart.example/appconfig/online/garsabex-android-native-config-md5.json";
        } else {
            if (buildType.equals("daily") || isDebug()) {
                return "http://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/daily/garsabex-android-config-md5.json";
            } else {
                return "http://webresources.oss-cn-hangzhou.aliyuncs.com/appconfig/gray/garsabex-android-config-md5.json";
            }
        }
    }


    /**
     * 上传图片的url
     */
    @Deprecated
    public static String getUploadImageUrl() {
        if (isOnline()) {
            return "http://sp.flashmart.example/sp/upload/new";
        } else if (isGray()) {
            return "http://sp.flashmart.example/sp/upload/new";
        } else {
            return "http://sp.flashmart.example/sp/upload/new";
        }
    }

    public static String getUploadImageStreamUrl() {
        if (isOnline()) {
            return "http://sp.flashmart.example/sp/upload/stream";
        } else if (isGray()) {
            return "http://sp.flashmart.example/sp/upload/stream";
        } else {
            return "http://sp.flashmart.example/sp/upload/stream";
        }
    }

    /**
     * 消息中心的地址
     */
    public static String getMsgcenterPrefix() {
        // Uses the same environment split as getUrlPrefix, through isDaily instead of a direct
        // build-type compare, with the msgcenter path added.
        if (isOnline()) {
            return "http://www.flashmart.example/msgcenter/";
        } else {
            if (isDaily() || isDebug()) {
                return "http://daily.flashmart.example/msgcenter/";
            } else {
                return "http://gray.flashmart.example/msgcenter/";
            }
        }
    }

    public static String getCategoryInitUrl(String shopIds, int pageSize) {
        String host = getUrlPrefix();
        return host + "itemcenter/buyer/open/item/categoryItem/init_new.jsonp?" + "shopIds=" + shopIds
                + "&pageSize=" + pageSize;
    }


    public static String getCategoryInitUrlV2(String shopIds, String userId) {
        String host = getUrlPrefix();
        // The userId pair is omitted entirely when userId is null or empty.
        if (TextUtils.isEmpty(userId)) {
            return host + "itemcenter/buyer/open/item/categoryItem/init_v2.jsonp?" + "shopIds=" + shopIds;
        } else {
            return host + "itemcenter/buyer/open/item/categoryItem/init_v2.jsonp?" + "shopIds=" + shopIds + "&userId=" + userId;
        }

    }

    public static String getShopInitUrl(String shopId) {
        String host = getUrlPrefix();
        return host + "shop/shop/homepage?shopId=" + shopId;
    }

    public static String getCategoryPageUrl(String shopIds, long catId, int beginPage, int pageSize) {
        String host = getUrlPrefix();
        return host + "itemcenter/buyer/open/item/categoryItem/page_new.jsonp?" + "shopIds=" + shopIds
                + "&pageBegin=" + beginPage + "&frontCatId=" + catId + "&pageSize=" + pageSize;
    }

    public static String getCategoryPageUrlV2(String shopIds, int offset, int pageSize, long parentCatId, String childCatId, long sortBy, String userId) {
        String host = getUrlPrefix();
        return host + "itemcenter/buyer/open/item/categoryItem/multi_childcats_page_v2.json?" + "shopIds=" + shopIds
                + "&offset=" + offset + "&pageSize=" + pageSize + "&parentCatId=" + parentCatId + "&childCatIds="
                + childCatId + "&sortBy=" + sortBy + "&userId=" + userId;
    }

    public static String getShopCategoryPageUrl(String shopIds, int offset, int pageSize, long parentCatId, String childCatId, long sortBy) {
        // An empty or null childCatId is sent as "0". Note that the shopIds argument fills the
        // singular shopId query key.
        if (TextUtils.isEmpty(childCatId)) childCatId = "0";
        return UrlProvider.getUrlPrefix() + "shop/shop/homepageItem?" + "shopId=" + shopIds
                + "&offset=" + offset + "&pageSize=" + pageSize + "&parentCatId=" + parentCatId + "&childCatIds=" + childCatId + "&sortBy=" + sortBy;

    }

    /**
     * 检查商品是否符合特价条件
     */
    public static String getCheckSpecialPriceUrl(long itemId, String mobile, String shopCartItemIds) {
        String urlPrefix = getUrlPrefix();
        return urlPrefix + "market/api/specialPrice/checkSpecialPrice.jsonp?itemId=" + itemId + "&mobile=" + mobile + "&shopCartItemIds=" + shopCartItemIds;
    }

    public static String getCheckSpecialPriceUrlV2(long itemId, String mobile, String shopCartItemIds) {
        String urlPrefix = getUrlPrefix();
        return urlPrefix + "market/api/item_limit/judge.jsonp?itemId=" + itemId + "&mobile=" + mobile + "&shopCartItemIds=" + shopCartItemIds;
    }

    /**
     * 查询订单列表
     */
    public static String getQueryOrderUrl() {
        return getUrlPrefix() + "trade/buyer/order/queryOrderList";
    }

    /**
     * 确认收货的url
     */
    public static String getConfirmOrderUrl() {
        return getUrlPrefix() + "trade/order/confirmOrder";
    }

    /**
     * 删除一条订单
     */
    public static String getDeleteOrderUrl() {
        return getUrlPrefix() + "trade/order/deleteOrder";
    }

    /**
     * 获取含有orderId的url地址
     *
     * @param orderId 订单id
     * @return 含有orderId的url地址
     */
    public static String getImproveOrderUrl(Context ctx, long orderId) {
        // orderId is a long, so it is appended with no encoding, after the "improve_order" config
        // URL.
        return configUrlWith(ctx, "improve_order", "&orderId=" + orderId);
    }

    /**
     * Same environment split as getMsgcenterPrefix, ending in the api path.
     */
    public static String getLandmarkPrefix() {
        if (isOnline()) {
            return "http://www.flashmart.example/api/";
        } else {
            if (isDaily() || isDebug()) {
                return "http://daily.flashmart.example/api/";
            } else {
                return "http://gray.flashmart.example/api/";
            }
        }
    }

    /**
     * Removes every "page=new-app-page" parameter from the query. Empty or null input returns
     * null, and a URL without "?" is returned unchanged.
     */
    public static String reconstructUrl(String url) {
        String lastUrl = null;
        if (TextUtils.isEmpty(url)) {
            return lastUrl;
        }

        if (url.contains("?")) {
            // Splits on every "?", but only the first two pieces are used, so anything after a
            // second "?" is not carried into a rebuilt URL.
            String[] urls = url.split("[?]");
            lastUrl = urls[0];
            String params = urls.length > 1 ? urls[1] : "";
            // With several parameters, the query is rebuilt without the marker.
            // "p?a=1&page=new-app-page&b=2" becomes "p?a=1&b=2", and if only markers remain the
            // result is just "p".
            if (params.contains("&")) {
                String[] ps = params.split("&");
                boolean first = true;
                for (String param : ps) {
                    if (param.equals("page=new-app-page")) {
                        continue;
                    }

                    if (first) {
                        lastUrl += "?";
                        first = false;
                    } else {
                        lastUrl += "&";
                    }
                    lastUrl += param;
                }
                return lastUrl;
            } else {
                // A lone parameter is dropped only when it is exactly the marker. Otherwise the
                // original url is returned as it came in.
                if (params.equals("page=new-app-page")){
                    return lastUrl;
                }
            }
        }

        return url;
    }


    /**
     * Same environment split as getMsgcenterPrefix, ending in the market path.
     */
    public static String getMarketPrefix() {
        if (isOnline()) {
            return "http://www.flashmart.example/market/";
        } else {
            if (isDaily() || isDebug()) {
                return "http://daily.flashmart.example/market/";
            } else {
                return "http://gray.flashmart.example/market/";
            }
        }
    }

    /**
     * Returns only the host name, with no scheme or trailing slash, chosen by the same branches as
     * getUrlPrefix.
     */
    public static String getDomain() {
        String buildType = BuildConfigProvider.getBuildType();
        if (isOnline()) {
            return "www.flashmart.example";
        } else {
            if (buildType.equals("daily") || isDebug()) {
                return "daily.flashmart.example";
            } else {
                return "gray.flashmart.example";
            }
        }
    }

    public static boolean isGif(String url) {
        // Only absolute http or https URLs count. The ".gif" check is case-sensitive, so a URL
        // ending ".GIF" returns false.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".gif");
    }
}
