/*
 * Wraps two SharedPreferences stores behind one lazily created instance: the app's default
 * preferences and a private file named by SP_JS_PARAMS. Each typed getter and setter targets one
 * fixed store and key, supplying its own default when the key is absent, and every setter writes
 * synchronously with commit(). Login, identity, cookie, device and location values sit in the
 * JS-params store, while version, guide, home-page and display settings sit in the default store.
 * A few readers fall back to older garsabex_* files while the default store lacks their key.
 */
package com.raldavik.sjlh.common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceProvider {

    private static final String KEY_ISLOGIN = "user_isLogin";

    /**
     * The only public key; other classes can use it with the stores returned by
     * getDefaultPreference or getJSParamsPreference.
     */
    public static final String KEY_USER_ICON_URL = "user_icon_url";

    private static final String KEY_USER_ICON_LOCAL_PATH = "user_icon_local_path";

    private static final String KEY_USER_NICK = "user_nick";

    private static final String KEY_USER_AVATAR = "user_avatar";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_HAS_PWD = "has_pwd";

    private static final String KEY_VERSION_NAME = "version_name";

    private static final String KEY_VERSION_CODE = "version_code";

    private static final String KEY_OLD_VERSION_CODE = "old_version_code";

    private static final String KEY_WELCOME_ADS_INFO = "welcomeAdsInfo";

    private static final String KEY_LATITUDE = "latitude";

    private static final String KEY_LONGITUDE = "longitude";

    private static final String KEY_UDID = "udid";

    private static final String KEY_MOBILE = "mobile";

    private static final String KEY_DEVICE_INFO = "deviceInfo";

    private static final String KEY_APP_SECRET = "appSecret";

    private static final String KEY_MSG_ID = "msgid";

    private static final String KEY_LAST_VERSION_CODE = "key_last_version_code";

    private static final String KEY_COOKIES = "cookies";

    private static final String KEY_NATIVE_UA = "native_user_agent";
    
    private static final String KEY_IS_NEW_USER = "isNewUser";
    
    private static final String KEY_LOGIN_USER_INFO = "loginUserInfo";

    private static final String KEY_LAST_CHECK_IN_DATE = "lastCheckInDate";
    
    private static final String KEY_COUPON_LIST_IS_SHOW = "coupon_list_is_show";
    private static final String KEY_IS_SET_PWD = "key_is_set_pwd";
    private static final String KEY_LOGIN_SALT = "key_login_salt";
    private static final String KEY_SK_INFO = "sk_info";
    private static final String KEY_HOME_INDEX = "current_home_index";
    private static final String KEY_TOUCH_GLOBAL_SALE = "touched_global_sale";
    private static final String KEY_LOCATION_BACK = "location_back";
    private static final String KEY_HOME_CITY = "home_city";
    private static final String KEY_GOODS_LIST_STYLE = "goods_list_style";

    private static final String KEY_DEX_PATCH_MD5 = "dex_patch_md5";
    private static final String KEY_DEX_PATCH_LOAD = "load_dex_patch";

    // force to use sys core
    private static final String KEY_FORCE_SYS_CORE = "force_sys_core";

    private static final String KEY_SHOW_GUIDE = "show_guide_page";
    private static final String KEY_PRELOAD = "need_preload";
    
    /**
     * File name of the second store, opened with MODE_PRIVATE in the constructor.
     */
    private static final String SP_JS_PARAMS = "SP_JS_PARAMS";
    
	private Context mContext;
    /**
     * Both editors are created once and shared by every caller; a put left uncommitted on one is
     * written out by the next commit made through that same editor, from anywhere.
     */
    private SharedPreferences.Editor defaultEditor;
    private SharedPreferences spDefault;
    private SharedPreferences.Editor mJSEditor;
    private SharedPreferences spJsParams;
    
    /**
     * The first call's Context builds the instance; later calls return it and ignore their
     * argument.
     */
    public static PreferenceProvider instance(Context context) {
        return Instance.getInstance(context);
    }

    /**
     * Opening both stores and both editors here means every later call reuses them; keeping the
     * application context stops the singleton from holding an activity.
     */
    private PreferenceProvider(Context context) {
        mContext = context.getApplicationContext();
        // Default preferences resolve to the same per-package file whatever Context is passed, so
        // using the caller's context here gives the same store as mContext would.
        spDefault = PreferenceManager.getDefaultSharedPreferences(context);
        defaultEditor = spDefault.edit();
        spJsParams = mContext.getSharedPreferences(SP_JS_PARAMS, Context.MODE_PRIVATE);
        mJSEditor = spJsParams.edit();
    }

    public SharedPreferences getDefaultPreference() {
        return spDefault;
    }

    public SharedPreferences getJSParamsPreference() {
        return spJsParams;
    }

    /**
     * Returns the shared editor, not a fresh one, so a caller's pending puts mix with this class's
     * own writes until the next commit.
     */
    public SharedPreferences.Editor getJSEditor() {
        return mJSEditor;
    }

    /**
     * Reads any key from the JS-params store, returning null when it is absent.
     */
    public String getJSParamsString(String tag) {
        return spJsParams.getString(tag, null);
    }

    public SharedPreferences.Editor getDefaultEditor() {
        return defaultEditor;
    }

    private static class Instance {
        private static PreferenceProvider mProvider;

        static PreferenceProvider getInstance(Context context) {
            if (mProvider == null) {
                mProvider =  new PreferenceProvider(context);
            }
            return mProvider;
        }
    }

    /**
     * Falls back to the older "garsabex_guide" file only while the default store lacks the key.
     * Nothing is copied across, so once setShowGuidePage runs, the old file is no longer read.
     */
    public boolean isShowGuidePage() {
        SharedPreferences sp = getDefaultPreference();
        if (!sp.contains(KEY_SHOW_GUIDE)) {
            SharedPreferences spGuide = mContext.getSharedPreferences("garsabex_guide",
                    Context.MODE_PRIVATE);
            return spGuide.getBoolean("isShowGuidePage", false);
        }

        return sp.getBoolean(KEY_SHOW_GUIDE, false);
    }

    public void setShowGuidePage(boolean isShow) {
        SharedPreferences spDefault = getDefaultPreference();
        spDefault.edit().putBoolean(KEY_SHOW_GUIDE, isShow).commit();
    }

    /**
     * Same fallback scheme as isShowGuidePage but with the garsabex_preload file, and both levels
     * default to true, so preloading is on until some value is stored.
     */
    public boolean needPreload() {
        SharedPreferences sp = getDefaultPreference();
        if (!sp.contains(KEY_PRELOAD)) {
            SharedPreferences spGuide = mContext.getSharedPreferences("garsabex_preload",
                    Context.MODE_PRIVATE);
            return spGuide.getBoolean("isNeedPreLoad", true);
        }

        return sp.getBoolean(KEY_PRELOAD, true);
    }

    /**
     * Null until setVersionName has stored a name.
     */
    public String getVersionName() {
        SharedPreferences sp = getDefaultPreference();
        return sp.getString(KEY_VERSION_NAME, null);
    }

    public void setVersionName(String versionName) {
        SharedPreferences sp = getDefaultPreference();
        sp.edit().putString(KEY_VERSION_NAME, versionName).commit();
    }

    /**
     * Migrates the code from the older "garsabex_version" file on first read. If that file
     * lacks it too, 123 itself is stored, and later reads return 123 until setVersionCode runs.
     */
    public int getVersionCode() {
        SharedPreferences sp = getDefaultPreference();

        if (!sp.contains(KEY_VERSION_CODE)) {
            SharedPreferences spPreference = mContext.getSharedPreferences("garsabex_version",
                    Context.MODE_PRIVATE);
            int verCode = spPreference.getInt("versionCode", 123);
            sp.edit().putInt(KEY_VERSION_CODE, verCode).commit();
        }

        return sp.getInt(KEY_VERSION_CODE, 123);
    }

    public void setVersionCode(int versionCode) {
        SharedPreferences sp = getDefaultPreference();
        sp.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
    }

    /**
     * User-agent string kept in the default store; null until setNativeUA runs.
     */
    public String getNativeUA() {
        return getDefaultPreference().getString(KEY_NATIVE_UA, null);
    }

    public void setNativeUA(String nativeUA) {
        getDefaultPreference().edit().putString(KEY_NATIVE_UA, nativeUA).commit();
    }

    /**
     * Read from the JS-params store, unlike the version and guide values; null when never set.
     */
    public String getUUID() {
        return getJSParamsPreference().getString(KEY_UDID, null);
    }

    public void setUUID(String uuid) {
        getJSParamsPreference().edit().putString(KEY_UDID, uuid).commit();
    }

    /**
     * Unlike most readers here, defaults to an empty string rather than null.
     */
    public String getDeviceInfo() {
        return getJSParamsPreference().getString(KEY_DEVICE_INFO, "");
    }

    public void setDeviceInfo(String deviceInfo) {
        getJSParamsPreference().edit().putString(KEY_DEVICE_INFO, deviceInfo).commit();
    }

    public String getAppSecret() {
        return getJSParamsPreference().getString(KEY_APP_SECRET, null);
    }

    public void setAppSecret(String appSecret) {
        getJSParamsPreference().edit().putString(KEY_APP_SECRET, appSecret).commit();
    }

    public String getMsgId() {
        return getJSParamsPreference().getString(KEY_MSG_ID, null);
    }

    public void setMsgId(String msgid) {
        getJSParamsPreference().edit().putString(KEY_MSG_ID, msgid).commit();
    }

    /**
     * Stored as a String in the JS-params store, apart from the int code that getVersionCode keeps
     * in the default store.
     */
    public String getLastVersionCode() {
        return getJSParamsPreference().getString(KEY_LAST_VERSION_CODE, null);
    }

    public String getMobile() {
        return getJSParamsPreference().getString(KEY_MOBILE, null);
    }

    public void setMobile(String mobile) {
        getJSParamsPreference().edit().putString(KEY_MOBILE, mobile).commit();
    }
    
    /**
     * Reads a stored flag independent of isNewUser(), which instead compares the version code with
     * 123, so the two can disagree.
     */
    public boolean getIsNewUser() {
        return getJSParamsPreference().getBoolean(KEY_IS_NEW_USER, false);
    }

    public void setIsNewUser(boolean isLogin) {
        getJSParamsPreference().edit().putBoolean(KEY_IS_NEW_USER, isLogin).commit();
    }

    /**
     * False until setIsLogin(true) has been committed.
     */
    public boolean getIsLogin() {
        return getJSParamsPreference().getBoolean(KEY_ISLOGIN, false);
    }

    public void setCookies(String cookies) {
        getJSParamsPreference().edit().putString(KEY_COOKIES, cookies).commit();
    }

    public String getCookies() {
        return getJSParamsPreference().getString(KEY_COOKIES, null);
    }

    /**
     * Changes only this flag; user id, nick, avatar and cookies keep their stored values until
     * their own setters run.
     */
    public void setIsLogin(boolean isLogin) {
        getJSParamsPreference().edit().putBoolean(KEY_ISLOGIN, isLogin).commit();
    }

    public void setUserNick(String userNick) {
        getJSParamsPreference().edit().putString(KEY_USER_NICK, userNick).commit();
    }

    public String getUserNick() {
        return getJSParamsPreference().getString(KEY_USER_NICK, null);
    }

    public void setUserAvatar(String userAvatar) {
        getJSParamsPreference().edit().putString(KEY_USER_AVATAR, userAvatar).commit();
    }

    public String getUserAvatar() {
        return getJSParamsPreference().getString(KEY_USER_AVATAR, null);
    }

    public void setUserId(String userId) {
        getJSParamsPreference().edit().putString(KEY_USER_ID, userId).commit();
    }

    public String getUserId() {
        return getJSParamsPreference().getString(KEY_USER_ID, null);
    }

    public void setHasPwd(boolean hasPwd) {
        getJSParamsPreference().edit().putBoolean(KEY_HAS_PWD, hasPwd).commit();
    }

    public boolean getHasPwd() {
        return getJSParamsPreference().getBoolean(KEY_HAS_PWD, false);
    }

    public void setUserIconLocalPath(String path) {
        getJSParamsPreference().edit().putString(KEY_USER_ICON_LOCAL_PATH, path).commit();
    }

    public String getUserIconLocalPath() {
        return getJSParamsPreference().getString(KEY_USER_ICON_LOCAL_PATH, null);
    }

    /**
     * Kept in the default store, not the JS-params store with the other session values.
     */
    public String getSKInfo() {
        return getDefaultPreference().getString(KEY_SK_INFO, null);
    }

    public void setSKInfo(String sk) {
        getDefaultPreference().edit().putString(KEY_SK_INFO, sk).commit();
    }

    /**
     * Goes through the shared default editor, so any puts still pending on it are committed too.
     */
    public void setHomeIndex(int index) {
        getDefaultEditor().putInt(KEY_HOME_INDEX, index).commit();
    }

    public int getHomeIndex() {
        return getDefaultPreference().getInt(KEY_HOME_INDEX, 0);
    }

    public boolean getTouchGlobal() {
        return getDefaultPreference().getBoolean(KEY_TOUCH_GLOBAL_SALE, false);
    }

    public void setTouchGlobalSale(boolean isTouch) {
        getDefaultEditor().putBoolean(KEY_TOUCH_GLOBAL_SALE, isTouch).commit();

    }

    /**
     * Calling this can write to disk, because getVersionCode stores the migrated or initial code
     * on first use; on a fresh install without garsabex_version, 123 is stored and this returns
     * true until setVersionCode stores another code.
     */
    public boolean isNewUser() {
        if (getVersionCode() == 123) { // 如果为初始值，说明未安装过
            return true;
        } else {
            return false;
        }
    }

    public boolean isLocationBack() {
        return getDefaultPreference().getBoolean(KEY_LOCATION_BACK, false);
    }

    public void setKeyLocationBack(boolean isLocationBack) {
        getDefaultEditor().putBoolean(KEY_LOCATION_BACK, isLocationBack).commit();
    }

    public void setHomeCityName(String city) {
        getDefaultEditor().putString(KEY_HOME_CITY, city).commit();
    }

    public String getHomeCityName() {
        return getDefaultPreference().getString(KEY_HOME_CITY, "");
    }

    /**
     * Both coordinates land with one commit, since the longitude put stays pending in the shared
     * JS editor until the latitude commit; the argument order is longitude first.
     */
    public void setBaiduLocation(String longitude, String latitude) {

        getJSEditor().putString(KEY_LONGITUDE, longitude);
        getJSEditor().putString(KEY_LATITUDE, latitude).commit();
    }

    /**
     * Coordinates are kept as strings and read back as empty strings when never set.
     */
    public String getLatParam() {
        return getJSParamsPreference().getString(KEY_LATITUDE, "");
    }

    public String getLngParam() {
        return getJSParamsPreference().getString(KEY_LONGITUDE, "");
    }

    public void setGoodsListStyle(int style) {

        // Takes the shared editor, so this commit also flushes anything else pending on it.
        SharedPreferences.Editor editor = getDefaultEditor();
        editor.putInt(KEY_GOODS_LIST_STYLE, style);
        editor.commit();
    }

    public int getGoodsListStyle() {
        return getDefaultPreference().getInt(KEY_GOODS_LIST_STYLE, 0);
    }

    public void setPatchTag(String md5) {
        SharedPreferences.Editor editor = getDefaultEditor();
        editor.putString(KEY_DEX_PATCH_MD5, md5);
        editor.commit();
    }

    public String getPatchTag() {
        return getDefaultPreference().getString(KEY_DEX_PATCH_MD5, "");
    }

    public void setLoadPatch(boolean bLoad) {
        SharedPreferences.Editor editor = getDefaultEditor();
        editor.putBoolean(KEY_DEX_PATCH_LOAD, bLoad);
        editor.commit();
    }

    public void setForceSysCore(boolean useSysCore) {
        getDefaultEditor().putBoolean(KEY_FORCE_SYS_CORE, useSysCore).commit();
    }

    public boolean getForceSysCore() {
        return getDefaultPreference().getBoolean(KEY_FORCE_SYS_CORE, false);
    }
    /**
     * Written to the JS-params store through the shared JS editor.
     */
    public void setLoginUserInfo(String userInfo) {
    	 getJSEditor().putString(KEY_LOGIN_USER_INFO, userInfo).commit();
    }

    public void setLastCheckInDate(String checkInDate){
    	// Uses the defaultEditor field directly, the same editor getDefaultEditor returns.
    	defaultEditor.putString(KEY_LAST_CHECK_IN_DATE, checkInDate).commit();
    }

    public String getLastCheckInDate(){
    	return getDefaultPreference().getString(KEY_LAST_CHECK_IN_DATE,"");
    }

    public void setWelcomeAdsInfo(String ads){
    	getDefaultEditor().putString(KEY_WELCOME_ADS_INFO, ads).commit();
    }
    public String getWelcomeAdsInfo(){
    	return getDefaultPreference().getString(KEY_WELCOME_ADS_INFO,null);
    }
    
    public boolean getCouponListIsShow() {
        return getDefaultPreference().getBoolean(KEY_COUPON_LIST_IS_SHOW, false);
    }

    public void setCouponListIsShow(boolean isShow) {
        getDefaultEditor().putBoolean(KEY_COUPON_LIST_IS_SHOW, isShow).commit();
    }
    
    public boolean getIsSetPwd() {
        return getDefaultPreference().getBoolean(KEY_IS_SET_PWD, false);
    }

    public void setIsSetPwd(boolean isSet) {
        getDefaultEditor().putBoolean(KEY_IS_SET_PWD, isSet).commit();
    }

    /**
     * Empty string when no salt has been stored.
     */
    public String getSalt() {
        return getDefaultPreference().getString(KEY_LOGIN_SALT, "");
    }

    public void setSalt(String salt) {
        getDefaultEditor().putString(KEY_LOGIN_SALT, salt).commit();
    }

    /**
     * Generic accessors use the default store with caller-chosen keys; a tag equal to a key above
     * reads or replaces that entry, for example "home_city" is the value set by setHomeCityName.
     */
    public void setBooleanValue(String tag, boolean value) {
        getDefaultEditor().putBoolean(tag, value).commit();
    }

    public boolean getBooleanValue(String tag) {
        return getDefaultPreference().getBoolean(tag, false);
    }

    public void setIntValue(String tag, String value) {
        getDefaultEditor().putString(tag, value).commit();
    }

    /**
     * Returns -1 when the tag is absent.
     */
    public int getIntValue(String tag) {
        return getDefaultPreference().getInt(tag, -1);
    }

    public void setStringValue(String tag, String value) {
        getDefaultEditor().putString(tag, value).commit();
    }

    /**
     * Returns an empty string when the tag is absent.
     */
    public String getStringValue(String tag) {
        return getDefaultPreference().getString(tag, "");
    }

}
