/*
 * Builds statistics events as string maps, serializes each to JSON with fastjson and records it
 * under a fixed event name through the StatisticsInsert instance for the given Context. The
 * constants are spm codes that callers pass to the onClickEvent overloads; the shop codes ending
 * in "d_" need a shopId appended. getSpm reads the spm query parameter out of a url and throws
 * SpmNullPointerException when it is missing. spliceSpm strips spm parameters from a target url
 * through filterSpm and then appends the source spm. It reports non-standard spm use as a private
 * spmUnStandard event, and in daily, gray and debug builds it also logs or throws.
 */
package com.melteno.garsabex.module.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.statistics.StatisticsInsert;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.provider.BuildConfigProvider;
import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds spm codes of the form a_x.b_x.c_x.d_x and writes statistics events as JSON through
 * StatisticsInsert, one event name per method. The shop codes ending in "d_" are completed by
 * appending a shopId, so shopId 12 turns SHOP_GOODSLIST into "a_garsabex.b_shop.c_1.d_12".
 */
public class STAgent {

  // 首页
  public static final String HOME = "a_garsabex.b_index";


  // 首页-底部导航
  public static final String HOME_CART = "a_garsabex.b_index.c_bottom.d_3";
  // 全球好货
  public static final String GLOBAL_SALE = "a_garsabex.b_index.c_toptab.d_2";
  // 品类
  public static final String CATEGORY = "a_garsabex.b_index.c_bottom.d_1";
  // 1小时达
  public static final String ONE_HOUR = "a_garsabex.b_index.c_toptab.d_1";
  // 用户
  public static final String USER = "a_garsabex.b_index.c_bottom.d_2";
  // 订单
  public static final String ORDER = "a_garsabex.b_index.c_bottom.d_4";

  // 首页-顶部导航（c2）:地址选择弹层/首页搜索输入框/邮箱 spm 入参
  public static final String CHOOSE_ADDRESS = "a_garsabex.b_index.c_address.d_2";
  /**
   * The address-bar codes share c_address and differ only in the d segment: d_1 search, d_2 the
   * address picker above, d_3 mailbox.
   */
  public static final String HOME_SEARCH = "a_garsabex.b_index.c_address.d_1";
  public static final String HOME_MAILBOX_SPM = "a_garsabex.b_index.c_address.d_3";

  // 首页 - 首屏推荐（c3）spm 入参
  // 卡片主题（ztg）
  public static final String CARD_CLICK_THEME = "a_garsabex.b_index.c_ztg.d_0";
  /**
   * Click and slide on the same card theme differ only in the last segment, d_0 for click and d_1
   * for slide; the jxll and jrfqzx groups below follow the same pattern.
   */
  public static final String CARD_SLIDE_THEME = "a_garsabex.b_index.c_ztg.d_1";
  // 动态场景
  public static final String DYNAMIC_SCENE = "a_garsabex.b_index.c_dtcj.d_0";
  // 进入品类精选（jxll、品类入口、c4）
  public static final String TO_CATEGORY_CLICK_CATEGORY = "a_garsabex.b_index.c_jxll.d_2";
  public static final String TO_CATEGORY_SLIDE_CATEGORY = "a_garsabex.b_index.c_jxll.d_3";
  // 精选品类 - 点击/滑动商品（c5）
  public static final String GOODS_ADD_CART_CATEGORY = "a_garsabex.b_index.c_jxll.d_0";
  /**
   * Goods actions in the jxll area use d_0 and d_1, while entering the area uses d_2 and d_3, so
   * all four jxll codes stay distinct.
   */
  public static final String GOODS_SLIDE_CATEGORY = "a_garsabex.b_index.c_jxll.d_1";
  // 猜你喜欢（c6）
  public static final String ADD_CART_GUESS_YOUR_LIKE = "a_garsabex.b_index.c_cnxh.d_0";
  // 回到顶部（c7）
  public static final String BACK_TO_TOP = "a_garsabex.b_index.c_bottom.d_5";
  // 首页-jrfqzx 专区
  public static final String ENTER_SPECIAL_CLICK_TODAY = "a_garsabex.b_index.c_jrfqzx.d_0";
  /**
   * The jrfqzx area numbers its four actions d_0 to d_3 under one c segment.
   */
  public static final String ENTER_SPECIAL_SLIDE_TODAY = "a_garsabex.b_index.c_jrfqzx.d_1";
  public static final String GOODS_SLIDE_TODAY = "a_garsabex.b_index.c_jrfqzx.d_2";
  public static final String GOODS_ADD_CART_TODAY = "a_garsabex.b_index.c_jrfqzx.d_3";
  // 首页-xzsh 专区
  public static final String ENTER_SPECIAL_CLICK_LIVE = "a_garsabex.b_index.c_xzsh.d_0";
  /**
   * In the xzsh area, d_1 is adding to cart, not sliding as in the jrfqzx codes.
   */
  public static final String GOODS_ADD_CART_LIVE = "a_garsabex.b_index.c_xzsh.d_1";
  // 新增送货地址-首页出现送货地址窗口点击“新增送货地址”按钮
  public static final String ADD_NEW_ADRRESS = "a_garsabex.b_homepageAddress.c_newAddressBtn.d_0";
  // 新增送货地址-首页收货地址列表
  public static final String RECEIVE_ADDRESS_LIST = "a_garsabex.b_homepageAddress.c_receiveAddressList.d_0";
  // 新增送货地址-首页收货地址-点击“搜索地址”按钮打开地图
  public static final String OPEN_MAP = "a_garsabex.b_homepageAddress.c_locateSearchBtn.d_0";
  // 地址搜索-地址列表
  public static final String ADDRESS_SEARCH_NATIVE = "a_garsabex.b_addressSearchNative.c_0.d_addressList";
  // 地图定位
  // 地图-周边收货地址列表
  public static final String MAP_ADDRESS_LIST = "a_garsabex.b_map.c_addressList.d_0";
  // 地图-搜索地址列表
  public static final String MAP_ADDRESS_SEARCH = "a_garsabex.b_map.c_addressSearch.d_0";
  // 地图-在当前位置搜索
  public static final String MAP_SEARCH_HERE = "a_garsabex.b_map.c_locateCurrentBtn.d_0";

  // 品类
  // 品类-品类列表 spm  入参
  public static final String CATEGORY_CATEGORYLIST = "a_garsabex.b_category.c_categoryList.d_0";
  // 品类-商品列表
  public static final String CATEGORY_GOODSLIST = "a_garsabex.b_category.c_goodsList.d_0";
  // 品类-筛选
  public static final String CATEGORY_FILTER_SECONDARY_ENTRY = "a_garsabex.b_category.c_filterSecondary.d_0";
  /**
   * d_0 marks the filter entry itself; d_1 and d_2 record the chosen option.
   */
  public static final String CATEGORY_FILTER_ALL = "a_garsabex.b_category.c_filterSecondary.d_1";
  public static final String CATEGORY_FILTER_OTHER = "a_garsabex.b_category.c_filterSecondary.d_2";
  // 品类-排序条件
  public static final String CATEGORY_FILTERSORT_ENTRY = "a_garsabex.b_category.c_filterSort.d_0";
  /**
   * The sort entry is d_0 and each sort order has its own d value from 1 to 4.
   */
  public static final String CATEGORY_FILTERSORT_SALESMOST = "a_garsabex.b_category.c_filterSort.d_1";
  public static final String CATEGORY_FILTERSORT_PRICELOWEST = "a_garsabex.b_category.c_filterSort.d_2";
  public static final String CATEGORY_FILTERSORT_PRICEHIGHEST = "a_garsabex.b_category.c_filterSort.d_3";
  public static final String CATEGORY_FILTERSORT_COMPREHENSIVE = "a_garsabex.b_category.c_filterSort.d_4";
  // 品类-商品列表-展示形式
  public static final String CATEGORY_LISTSTYLE = "a_garsabex.b_category.c_listStyle.d_0";
  /**
   * The list and grid layouts share c_listStyle and differ by d_0 and d_1.
   */
  public static final String CATEGORY_GRIDSTYLE = "a_garsabex.b_category.c_listStyle.d_1";
  // 	品类-商品列表-商品推荐列表
  public static final String CATEGORY_RECOMMEND = "a_garsabex.b_category.c_recommend.d_0";
  /**
   * This shares c_addToCart with CATEGORY_ADD_CART and is told apart only by d_1.
   */
  public static final String CATEGORY_RECOMMEND_ADD_CART = "a_garsabex.b_category.c_addToCart.d_1";
  // 品类-商品列表-搜索，（不带附加信息）
  public static final String CATEGORY_SEARCH = "a_garsabex.b_category.c_search.d_0";
  // 品类-商品列表-加入购物车（不带附加信息）
  public static final String CATEGORY_ADD_CART = "a_garsabex.b_category.c_addToCart.d_0";
  // 进入购物车
  public static final String CATEGORY_CART = "a_garsabex.b_category.c_cart.d_0";

  // 门店
  // 门店-商品列表 d_ 拼接 shopId
  public static final String SHOP_GOODSLIST = "a_garsabex.b_shop.c_1.d_";
  // 门店-搜索 d_ 入参 shopId
  public static final String SHOP_SEARCH = "a_garsabex.b_shop.c_3.d_";
  // 门店-购物车 d_ 入参 shopId
  public static final String SHOP_CART = "a_garsabex.b_shop.c_2.d_";
  // 门店-加入购物车
  public static final String SHOP_ADD_CART = "a_garsabex.b_shop.c_addToCart.d_0";
  // 门店-品类列表 spm  入参
  public static final String SHOP_CATEGORYLIST = "a_garsabex.b_shop.c_categoryList.d_0";
  // 门店-筛选
  public static final String SHOP_FILTER_SECONDARY_ENTRY = "a_garsabex.b_shop.c_filterSecondary.d_0";
  /**
   * The shop filter codes mirror the category filter codes, with b_shop in place of b_category.
   */
  public static final String SHOP_FILTER_ALL = "a_garsabex.b_shop.c_filterSecondary.d_1";
  public static final String SHOP_FILTER_OTHER = "a_garsabex.b_shop.c_filterSecondary.d_2";
  // 门店-排序条件
  public static final String SHOP_FILTERSORT_ENTRY = "a_garsabex.b_shop.c_filterSort.d_0";
  /**
   * The shop sort codes use the same d numbering as the category sort codes.
   */
  public static final String SHOP_FILTERSORT_SALESMOST = "a_garsabex.b_shop.c_filterSort.d_1";
  public static final String SHOP_FILTERSORT_PRICELOWEST = "a_garsabex.b_shop.c_filterSort.d_2";
  public static final String SHOP_FILTERSORT_PRICEHIGHEST = "a_garsabex.b_shop.c_filterSort.d_3";
  public static final String SHOP_FILTERSORT_COMPREHENSIVE = "a_garsabex.b_shop.c_filterSort.d_4";
  // 门店-商品列表-展示形式
  public static final String SHOP_LISTSTYLE = "a_garsabex.b_shop.c_listStyle.d_0";
  public static final String SHOP_GRIDSTYLE = "a_garsabex.b_shop.c_listStyle.d_1";
  // 	门店-商品列表-商品推荐列表
  public static final String SHOP_RECOMMEND = "a_garsabex.b_shop.c_recommend.d_0";
  /**
   * This shares c_addToCart with SHOP_ADD_CART and is told apart only by d_1.
   */
  public static final String SHOP_RECOMMEND_ADD_CART = "a_garsabex.b_shop.c_addToCart.d_1";
  // 公共模块-升级
  public static final String APP_UPDATE_SHOW = "a_garsabex.b_update";
  /**
   * The update dialog buttons sit under c_1 with d_1 ignore, d_2 ok and d_3 cancel; the show code
   * above has no c or d segment.
   */
  public static final String APP_UPDATE_IGNORE = "a_garsabex.b_update.c_1.d_1";
  public static final String APP_UPDATE_OK = "a_garsabex.b_update.c_1.d_2";
  public static final String APP_UPDATE_CANCEL = "a_garsabex.b_update.c_1.d_3";

  // 公共-强制升级
  public static final String APP_FORCE_UPDATE_SHOW = "a_garsabex.b_updatef";
  /**
   * The forced update dialog has only quit (d_1) and ok (d_2) under b_updatef.
   */
  public static final String APP_FORCE_UPDATE_QUIT = "a_garsabex.b_updatef.c_1.d_1";
  public static final String APP_FORCE_UPDATE_OK = "a_garsabex.b_updatef.c_1.d_2";

  // 来电
  public static final String CALLER = "a_garsabex.b_2.c_3.d_7";
  // 分享
  public static final String SHARE_SPM = "a_garsabex.b_2.c_3.d_5";
  // 用户 spm 入参
  // 用户中心-优惠券
  public static final String USER_COUPON_SPM = "a_garsabex.b_2.c_1.d_2";
  // 用户中心-个人信息
  public static final String USER_INFO_SPM = "a_garsabex.b_2.c_1.d_4";
  // 用户中心-邮箱
  public static final String USER_MAILBOX_SPM = "a_garsabex.b_2.c_1.d_5";
  // 用户中心-登录注册按钮
  public static final String USER_LOGIN_BTN_SPM = "a_garsabex.b_2.c_1.d_6";
  // 用户中心-退款管理
  public static final String USER_REFUND_SPM = "a_garsabex.b_2.c_1.d_7";
  // 用户中心-地址管理
  public static final String USER_ADDR_SPM = "a_garsabex.b_2.c_1.d_8";

  /**
   * Every method is static, so an instance holds no state.
   */
  public STAgent() {
    // Boolean.FALSE unboxes to false, so the print never runs and the block only places a
    // reference to AntilazyLoad in the constructor code; the two exception classes repeat it.
    if (Boolean.FALSE) {
      System.out.println(AntilazyLoad.class);
    }
  }

  /**
   * 网页事件
   *
   * @param url 网页的url
   */
  public static void onHtmlEvent(Context context, String url) {
    // The method builds a one-key map, serializes it and records it as htmlClick; the other event
    // methods use the same three steps with their own keys and event names.
    Map<String, String> map = new HashMap<>();
    map.put("url", url);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("htmlClick", json);
  }

  /**
   * 推送事件
   *
   * @param url 推送的字段
   */
  public static void onPushEvent(Context context, String url) {
    // The payload matches onHtmlEvent, a single "url" key, and only the event name pushClick tells
    // the two apart.
    Map<String, String> map = new HashMap<>();
    map.put("url", url);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("pushClick", json);
  }

  /**
   * 焦点热区
   *
   * @param imgUrl 区域所在图片url
   * @param px     点击时鼠标相对图片左上角的x方向位移
   * @param py     点击时鼠标相对图片左上角的y方向位移
   */
  public static void onFocusHotspotEvent(Context context, String imgUrl, double px, double py) {
    Map<String, String> map = new HashMap<>();
    map.put("imgUrl", imgUrl);
    // The coordinates are stored as text through string concatenation, so a px of 3.0 becomes
    // "3.0".
    map.put("px", "" + px);
    map.put("py", "" + py);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("focusHotspot", json);
  }

  /**
   * 离开到闪电购外部页面事件
   *
   * @param url 跳转地址
   */
  public static void onLeaveAppEvent(Context context, String url) {
    // The url is logged at debug level before the leaveApp event is recorded; onOpenAppEvent logs
    // under the same tag.
    SLog.d("\u524d\u540e\u53f0\u6d4b\u8bd5", new Object[]{"onLeaveAppEvent url=", url});

    Map<String, String> map = new HashMap<>();
    map.put("url", url);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("leaveApp", json);
  }

  /**
   * 打开闪电购事件
   */
  public static void onOpenAppEvent(Context context) {
    SLog.d("\u524d\u540e\u53f0\u6d4b\u8bd5", "onOpenAppEvent");

    // The openApp event carries an empty string as its payload rather than a JSON object.
    StatisticsInsert.getInstance(context).insertLog("openApp", "");
  }

  /**
   * 点击事件
   *
   * @param spm      唯一标识
   * @param referrer 上一页面 spm-b 段
   */
  public static void onClickEvent(Context context, String spm, String referrer) {
    Map<String, String> map = new HashMap<>();
    map.put("spm", spm);
    // The capitalized "Referrer" key is the same spelling the other overloads use, so every
    // clickMonitor payload with a referrer has one key name.
    map.put("Referrer", referrer);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("clickMonitor", json);
  }

  /**
   * 点击事件
   *
   * @param spm        唯一标识
   * @param referrer   上一页面 spm-b 段
   * @param id         商品或品类id 入参为 shopId (商品列表页、购物车页)
   * @param actionType 类型
   */
  public static void onClickEvent(Context context, String spm, String referrer, long id, String
      actionType) {
    Map<String, String> map = new HashMap<>();
    map.put("spm", spm);
    // The id is turned into text, so 12 becomes "12". The actType key is added only for a
    // non-empty actionType, so null or "" leaves it out of the JSON.
    map.put("Id", id + "");
    map.put("Referrer", referrer);
    if (!TextUtils.isEmpty(actionType)) {
      map.put("actType", actionType);
    }

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("clickMonitor", json);
  }

  /**
   * 点击事件
   *
   * @param spm 唯一标识
   */
  public static void onClickEvent(Context context, String spm) {
    // The payload holds only spm, with no Id or Referrer key.
    Map<String, String> map = new HashMap<>();
    map.put("spm", spm);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("clickMonitor", json);
  }

  /**
   * 点击事件
   *
   * @param spm 唯一标识
   * @param id  商品或品类id
   */
  public static void onClickEvent(Context context, String spm, long id) {
    Map<String, String> map = new HashMap<>();
    map.put("spm", spm);
    map.put("Id", id + "");
    // Unlike the two-argument overload, Referrer is present but set to an empty string.
    map.put("Referrer", "");

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("clickMonitor", json);
  }

  /**
   * APP升级特殊埋点
   *
   * @param spm               app升级埋点
   * @param latestVesionName 升级的版本
   */
  public static void onUpdateClickEvent(Context context, String spm, String latestVesionName) {

    // The current version and device id come from DeviceInfo, and the mobile number comes from
    // PreferenceProvider.
    String udid = DeviceInfo.instance(context).getUDID();
    String versionName = DeviceInfo.instance(context).getVersionName();
    String tel = PreferenceProvider.instance(context).getMobile();

    // The details are flattened into one comma-separated string, such as
    // "udid:<udid>,versionName:<current>,latestVersionName:<latest>,tel:<mobile>", instead of
    // separate JSON keys; a null part appears as the text "null".
    String updateInfo = "udid:" + udid + "," +
            "versionName:" + versionName + "," +
            "latestVersionName:" + latestVesionName + "," +
            "tel:" + tel;

    Map<String, String> map = new HashMap<>();
    map.put("spm", spm);
    map.put("updateInfo", updateInfo);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("clickMonitor", json);
  }

  /**
   * hybrid 事件
   *
   * @param originUrl webview 中页面的原始url
   * @param url       bridge调用url中的action
   * @param exception 错误信息
   */
  public static void onHyBridParamsEvent(Context context, String originUrl, String url, String
      exception) {
    // The page url, the bridge action and the error text become three keys of one hyBridMonitor
    // event.
    HashMap<String, String> map = new HashMap<>();
    map.put("webViewUrl", originUrl);
    map.put("actionUrl", url);
    map.put("exception", exception);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("hyBridMonitor", json);

  }

  /**
   * spliceSpm calls this for its two non-standard cases; the exception text holds the target url
   * and the source spm.
   */
  private static void onSpmUnStandardEvent(Context context, String exception) {

    HashMap<String, String> map = new HashMap<>();
    map.put("exception", exception);

    String json = JSONObject.toJSONString(map);
    StatisticsInsert.getInstance(context).insertLog("spmUnStandard", json);
  }


  /**
   * spliceSpm throws this unchecked exception in daily, gray and debug builds when the filtered
   * target url still contains "spm=".
   */
  public static class SpmUnnecessaryException extends RuntimeException {
    public SpmUnnecessaryException(String message) {
      super(message);
      if (Boolean.FALSE) {
        System.out.println(AntilazyLoad.class);
      }
    }
  }

  /**
   * getSpm throws this exception when a non-empty url has no spm parameter or an empty one.
   */
  public static class SpmNullPointerException extends NullPointerException {
    public SpmNullPointerException(String message) {
      super(message);
      if (Boolean.FALSE) {
        System.out.println(AntilazyLoad.class);
      }
    }
  }

  /**
   * A null or empty url returns null without throwing; any other url either yields its spm value
   * or throws.
   */
  public static String getSpm(String url) {
    String spm = null;
    if (!TextUtils.isEmpty(url)) {
      if (!url.startsWith("http") && !url.startsWith("https")) {
        url = "http://" + url;
      }
      Uri uri = Uri.parse(url);
      spm = uri.getQueryParameter("spm");
      if (TextUtils.isEmpty(spm)) {
        throw new SpmNullPointerException("Spm cannot be null or ''");
      }
    }
    return spm;
  }

  /**
   * For target "a.html?x=1&spm=old" and source "s", filterSpm gives "a.html?x=1", and the "?"
   * branch returns "a.html?x=1&spm=s". With an empty or null target, the source spm is returned
   * unchanged.
   */
  public static String spliceSpm(Context appContext, String targetUrl, String sourceSpm) throws SpmUnnecessaryException, SpmNullPointerException {
    targetUrl = filterSpm(targetUrl);
    String buildType = BuildConfigProvider.getBuildType();
    // An empty sourceSpm is reported, and logged in daily, gray and debug builds, but it is not
    // rejected; the url is still spliced with it.
    if (TextUtils.isEmpty(sourceSpm)) {
      String exception = "targetUrl: " + targetUrl + "; sourceSpm: " + sourceSpm  + "; " + "Spm cannot be null or ''";
      onSpmUnStandardEvent(appContext, exception);
      if (buildType.equals("daily") || buildType.equals("gray") || buildType.equals("debug")) {
        SLog.e("jdoe", "exception: " + exception);
      }
    }
    if (!(TextUtils.isEmpty(targetUrl))) {
      // This check runs on the url after filtering. In other build types nothing is thrown, and a
      // second spm is appended after the one already present.
      if (targetUrl.contains("spm=")) {
        String exception = "targetUrl: " + targetUrl + "; sourceSpm: " + sourceSpm  + "; " + "Spm is unnecessary in the url";
        onSpmUnStandardEvent(appContext, exception);
        if (buildType.equals("daily") || buildType.equals("gray") || buildType.equals("debug")) {
          throw new SpmUnnecessaryException("Spm is unnecessary in the url");
        }
      }
      // The separator depends on whether a query already exists: "a.html" becomes "a.html?spm=s".
      if (targetUrl.contains("?")) {
        sourceSpm = targetUrl + "&" + "spm=" + sourceSpm;
      } else {
        sourceSpm = targetUrl + "?" + "spm=" + sourceSpm;
      }
    }

    return sourceSpm;
  }

  // 去掉 url 查询参数中的 spm
  private static String filterSpm(String sourceUrl) {
    String url;
    String[] params = null;
    // An empty input returns null, which spliceSpm's isEmpty check then skips.
    if (TextUtils.isEmpty(sourceUrl)) {
      return null;
    }

    if (sourceUrl.contains("?")) {
      // A limit of -1 keeps a trailing empty part, so "a.html?" still yields a params[1] of ""
      // instead of an array with one element.
      params = sourceUrl.split("[?]", -1);
      url = params[0];

      String paramsStr = params[1];
      // With several parameters, the query is rebuilt from those that do not contain "spm=", and
      // the first one kept gets "?". For example, "a?x=1&spm=s&y=2" becomes "a?x=1&y=2" and
      // "a?spm=s&spm=t" becomes "a". The contains test also drops a key such as "myspm=".
      if (paramsStr.contains("&")) {
        params = paramsStr.split("&");
        boolean isFirst = true;
        for (String param : params) {
          if (!param.contains("spm=")) {
            if (isFirst) {
              url = url + "?" + param;
              isFirst = false;
            } else {
              url = url + "&" + param;
            }
          }
        }
      } else {
        // With a single parameter, the url is kept whole unless that parameter holds "spm=", so
        // "a?spm=s" returns just "a".
        if (!paramsStr.contains("spm=")) {
          url = sourceUrl;
        }
      }
    } else {
      // A url with no "?" has no query to filter and is returned as it is.
      url = sourceUrl;
    }

    return url;
  }
}
