/*
 * Holds the action names for page and UI operations that a web page may request through the
 * bridge. Each value must match exactly the action text the page puts in its JSON payload, because
 * ActionEvent copies that text unchanged. Renaming a value breaks pages that still send the old
 * name. Every constant carries the @WebAction annotation.
 */
package com.melteno.garsabex.module.glue;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 和界面相关的action
 *
 */
public class ActivityActions {
    /**
     * Spellings mix camelCase and lower case, for example displayReload and doubleback.
     * ActionEvent does not normalize case, so keep each spelling exactly as pages send it.
     */
    @WebAction
    public static final String ACTION_NEED_DISPLAY_RELOAD = "displayReload";
    @WebAction
    public static final String ACTION_SHOW_TITLEBAR = "showTitleBar"; // 显示标题栏
    @WebAction
    public static final String ACTION_HIDE_TITLEBAR = "hideTitleBar"; // 隐藏标题栏
    @WebAction
    public static final String ACTION_DOUBLE_BACK = "doubleback";
    @WebAction
    public static final String ACTION_GO_BACK_SPECIFIED = "gobackspecified"; // 返回到指定层级
    @WebAction
    public static final String ACTION_SHOW_LOADING = "showLoading"; // 显示loading动画
    @WebAction
    public static final String ACTION_HIDE_LOADING = "hideLoading"; // 隐藏loading动画
    @WebAction
    public static final String ACTION_GO_BACK_SELF = "gobackself";
    @WebAction
    public static final String ACTION_COPY_TO_CLIPBOARD = "copyToClipboard"; // 复制内容
    @WebAction
    public static final String ACTION_SHOW_ALERT = "showAlert"; // 调起对话框
    @WebAction
    public static final String ACTION_START_NATIVE_PAGE = "startNativePage"; // 调起原生页面
    @WebAction
    public static final String ACTION_OPEN_SCAN = "openScan"; // 打开本机扫码
    @WebAction
    public static final String ACTION_UMENG_EVENT = "umengEvent"; // 友盟统计事件
    @WebAction
    public static final String ACTION_CHECK_LOGIN = "checkLogin"; // 检查当前登录
    @WebAction
    public static final String ACTION_GET_VERSION = "getVersion"; // 获取版本
    @WebAction
    public static final String ACTION_WEIBO_AUTHORIZE = "weiboAuthorize"; // 微博授权
    @WebAction
    public static final String ACTION_WEIXIN_AUTHORIZE = "weixinAuthorize"; // 微信授权
    @WebAction
    public static final String ACTION_TAOBAO_AUTHORIZE = "taobaoAuthorize"; // 淘宝授权
    @WebAction
    public static final String ACTION_WEIXINPAY = "weixinpay";//微信支付
    @WebAction
    public static final String ACTION_ALIPAY = "alipay";//支付宝支付
    @WebAction
    public static final String ACTION_ALIPAY_CHECK = "alipayCheck";//支付宝支付检查
    @WebAction
    public static final String ACTION_WEI_XIN = "weixin"; // 微信
    @WebAction
    public static final String ACTION_WEI_XIN_IMG = "weixinImg"; // 微信图片
    @WebAction
    public static final String ACTION_CART_VISIBILITY = "setCartVisibility"; // 设置是否显示购物车
    //自定义的导航栏的相关界面的
    @WebAction
    public static final String ACTION_UPDATE_TITLE = "updateNTitle"; // 更新自定义的title
    @WebAction
    public static final String ACTION_UPDATE_NERBUTTON = "updateNTRButton"; // 更新自定义的导航栏的按钮
    @WebAction
    public static final String ACTION_UPDATE_PLUS = "updateNTRPlus";
    @WebAction
    public static final String ACTION_BACK_NAVIGATION = "backNavigation"; // 更新导航栏的返回按钮状态
    @WebAction
    public static final String ACTION_SYNC_SHOP_CART = "syncShopcart"; // 同步购物车

    @WebAction
    public static final String ACTION_ORDER_ANIM = "orderAnim";//下单效果动画
    //顶部的选项卡相关界面的
    @WebAction
    public static final String ACTION_TAB_PAGE="tabPage";//点击tab操作跳转页面
    //通用模块
    @WebAction
    public static final String ACTION_SET_CART_LOC ="setCartLoc"; // 设置按钮位置
    /**
     * The script that CHybridWebViewClient injects for transparent title bars sends this action
     * through bridge/operation? whenever the page scrolls back to the top.
     */
    @WebAction
    public static final String ACTION_SET_ALPHA ="setAlpha"; // 渐显顶部导航栏
    @WebAction
    public static final String ACTION_SET_CHANGE_POS ="setChangePos";
    @WebAction
    public static final String ACTION_NETWORK_ERROR ="netWorkError"; // 网络错误
    //自定义的导航栏的按钮
    @WebAction
    public static final String ACTION_SET_TITLEBAR_RIGHT ="setTitleBarRight"; // 设置顶部右导航栏
    @WebAction
    public static final String ACTION_SET_TITLEBAR_LEFT ="setTitleBarLeft"; // 设置顶部左导航栏
    @WebAction
    public static final String ACTION_SET_TITLEBAR_MIDDLE ="setTitleBarMiddle"; // 设置顶部中间导航栏
    @WebAction
    public static final String ACTION_SET_TITLEBAR_BACKGROUND ="setTitleBarBackground"; // 设置顶部导航栏背景
// 下拉刷新相关的逻辑
    @WebAction
    public static final String ACTION_PULL_REFRESH_OPEN ="pullRefreshOpen"; // 开启下拉刷新
    /**
     * The client also ends pull-to-refresh by itself after the first finished page load,
     * separately from any request the page sends here.
     */
    @WebAction
    public static final String ACTION_PULL_REFRESH_CLOSE ="pullRefreshClose"; // 关闭下拉刷新
    @WebAction
    public static final String ACTION_PULL_REFRESH_START ="pullRefreshStart"; // 开始下拉刷新
    @WebAction
    public static final String ACTION_PULL_REFRESH_FINISH ="pullRefreshFinish"; // 结束下拉刷新
    /**
     * The action named page is distinct from the page=new-app-page query parameter, which the
     * client checks in the URL text during navigation rather than as an action.
     */
    @WebAction
    public static final String ACTION_PAGE = "page";

    /**
     * Same text as ActionEvent's login marker. ActionEvent assigns this action to any URL that
     * contains login_in_app but neither operation prefix, so the page need not send JSON for it.
     */
    @WebAction
    public static final String ACTION_LOGIN_HTML ="login_in_app"; // 登陆界面
    @WebAction
    public static final String ACTION_OPEN_GPS ="opengps"; // 打开GPS
    @WebAction
    public static final String ACTION_OPEN_PICTURE ="openPicPicker"; // 选取图片

    /**
     * Only static constants live here; an instance holds no state.
     */
    public ActivityActions() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

}
