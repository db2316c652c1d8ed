/*
 * Stores app and user settings in two SharedPreferences files. The default preferences hold
 * version, user-agent, patch, home-screen and login-salt values, and the private SP_JS_PARAMS file
 * holds device info, push keys, login state and user profile data. A single instance, created on
 * the first instance(Context) call, opens both files and caches one editor for each. Setters write
 * synchronously with commit(), and getters return a fixed default when a key is missing. Guide,
 * preload and version-code reads fall back to older separate files while the current key has never
 * been written.
 */
package com.melteno.garsabex.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melteno.garsabex.model.DeviceInfo;

/**
 * <p>
 * 取参数来源 SharedPreferences
 */
public final class PreferenceProvider {

    private static final String KEY_OLD_VERSION_CODE = "old_version_code";

    private static final String KEY_DEX_PATCH_MD5 = "dex_patch_md5";
    private static final String KEY_LOAD_DEX_PATCH = "load_dex_patch";

    /**
     * KEY_PUSH_SECRET and KEY_APP_SECRET hold the same string, so the push-secret and app-secret
     * getters and setters all read and write one entry.
     */
    private static final String KEY_PUSH_SECRET = "appSecret";

    private static final String KEY_LOCATION_BACK = "location_back";

    private static final String KEY_GOODS_LIST_STYLE = "goods_list_style";

    private static final String KEY_LATITUDE = "latitude";

    private static final String KEY_LONGITUDE = "longitude";

    private static final String KEY_HOME_CITY = "home_city";

    private static final String KEY_TOUCH_GLOBAL_SALE = "touched_global_sale";

    private static final String KEY_HOME_INDEX = "current_home_index";

    private static final String KEY_USER_NICK = "user_nick";

    private static final String KEY_USER_AVATAR = "user_avatar";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_HAS_PWD = "has_pwd";

    private static final String KEY_USER_ICON_LOCAL_PATH = "user_icon_local_path";

    public static final String KEY_USER_ICON_URL = "user_icon_url";

    private static final String KEY_SK_INFO = "sk_info";

    private static final String KEY_LOGIN_SALT = "key_login_salt";

    private static final String KEY_IS_LOGIN = "user_isLogin";

    private static final String KEY_IS_NEW_USER = "isNewUser";

    private static final String KEY_MOBILE = "mobile";

    private static final String KEY_LAST_VERSION_CODE = "key_last_version_code";

    private static final String KEY_PUSH_KEY = "appkey";

    private static final String KEY_MSG_ID = "msgid";

    private static final String KEY_APP_SECRET = "appSecret";

    private static final String KEY_UDID = "udid";

    private static final String KEY_DEVICE_INFO = "deviceInfo";

    private static final String KEY_COOKIES = "cookies";
    
    private static final String KEY_NATIVE_UA = "native_user_agent";

    private static final String KEY_VERSION_CODE = "version_code";

    private static final String KEY_VERSION_NAME = "version_name";

    private static final String KEY_PRELOAD = "need_preload";

    private static final String KEY_SHOW_GUIDE = "show_guide_page";

    private Context mContext;
    
    private SharedPreferences spDefault;

    /**
     * Created once in the constructor and shared by every caller of getDefaultEditor(); puts made
     * through it stay pending until some commit() on this same editor.
     */
    private SharedPreferences.Editor defaultEditor;

    private SharedPreferences spJsParams;

    /**
     * Shared editor for SP_JS_PARAMS with the same pending-until-commit behaviour; setDeviceInfo
     * and the location setter put several values on it and commit once.
     */
    private SharedPreferences.Editor mJSEditor;
    
    private static final String SP_JS_PARAMS = "SP_JS_PARAMS";

    private static class Instance {
        private Instance(){
            
        }
        /**
         * Created lazily on first use; the context passed on later calls is ignored.
         */
        static PreferenceProvider getInstance(Context context) {
            if (mProvider == null)
                mProvider = new PreferenceProvider(context);
            return mProvider;
        }

        private static PreferenceProvider mProvider;
    }

    public static PreferenceProvider instance(Context context) {
        return Instance.getInstance(context);
    }

    private PreferenceProvider(Context context) {
        mContext = context.getApplicationContext();
        spDefault = PreferenceManager.getDefaultSharedPreferences(context);
        defaultEditor = spDefault.edit();
        spJsParams  = mContext.getSharedPreferences(SP_JS_PARAMS, Context.MODE_PRIVATE);
        mJSEditor   = spJsParams.edit();
    }

    /**
     * Exposes the file itself, so callers can read or edit keys outside these typed accessors.
     */
    public SharedPreferences getDefaultPreference(){
        return spDefault;
    }

    public SharedPreferences getJSParamsPreference(){
        return spJsParams;
    }
    
    public SharedPreferences.Editor getJSEditor(){
        return mJSEditor;
    }

    /**
     * Reads any key from the JS file and gives null when it is absent; it bypasses the typed
     * getters, so their defaults do not apply here.
     */
    public String getJSParamsString(String key) {
        return spJsParams.getString(key, null);
    }
    
    public SharedPreferences.Editor getDefaultEditor() {
        return defaultEditor;
    }

    /**
     * Syncs stored device values with info in two phases, default-file values first and then the
     * JS file. The user agent is written only when non-empty and different, the version code
     * through setVersionCode with its own commit, and the version name when different, with two
     * nulls counting as equal.
     */
    public void setDeviceInfo(DeviceInfo info){

        // A fresh editor that shadows the defaultEditor field, so these puts are committed alone
        // and do not pick up anything pending on the shared editor.
        SharedPreferences.Editor defaultEditor = getDefaultPreference().edit();

        SharedPreferences.Editor editor = getJSEditor();

        String ua = getNativeUA();

        String version = getVersionName();

        // getVersionCode may itself migrate the legacy code and commit before this comparison.
        int code = getVersionCode();

        if (!TextUtils.isEmpty(info.getNativeUserAgent())
                && !TextUtils.equals(info.getNativeUserAgent(), ua)) {
            defaultEditor.putString(KEY_NATIVE_UA, info.getNativeUserAgent());
        }

        if (code != info.getVersionCode()) {
            setVersionCode(info.getVersionCode());
        }

        if (!TextUtils.equals(info.getVersionName(), version)) {
            defaultEditor.putString(KEY_VERSION_NAME, info.getVersionName());
        }
        defaultEditor.commit();

        String pushId = getPushKey();
        String pushSecret = getPushSecret();
        String deviceInfoString = getJSParamsPreference().getString(KEY_DEVICE_INFO, null);
        String uidfaString = getJSParamsPreference().getString(KEY_UDID, null);

        // If any one of push key, push secret, device JSON or UDID differs from what is stored,
        // all four are rewritten in one commit; info must supply non-null values here because
        // equals is called on them.
        if (!info.getGetuiAppKey().equals(pushId)
                || !info.getGetuiAppSecret().equals(pushSecret)
                || !info.toJsonString().equals(deviceInfoString)
                || !info.getUDID().equals(uidfaString)) {
            editor.putString(KEY_DEVICE_INFO, info.toJsonString());
            editor.putString(KEY_UDID, info.getUDID());
            editor.putString(KEY_PUSH_KEY, info.getGetuiAppKey());
            editor.putString(KEY_PUSH_SECRET, info.getGetuiAppSecret());
            editor.commit();
        }
    }

    /**
     * Reads the legacy "garsabex_guide" file only while KEY_SHOW_GUIDE has never been written.
     * The legacy value is returned but not copied over. The default is false.
     */
    public boolean isShowGuidePage(){
        SharedPreferences sp = getDefaultPreference();
    	if(!sp.contains(KEY_SHOW_GUIDE)){
            // 兼容旧的引导页存储
            SharedPreferences spShowGuide = mContext.getSharedPreferences("garsabex_guide", Context.MODE_PRIVATE);
            return spShowGuide.getBoolean("isShowGuidePage", false);
    	}

        return sp.getBoolean(KEY_SHOW_GUIDE, false);
    }

    public void setShowGuidePage(boolean isShow){
        SharedPreferences sp = getDefaultPreference();
        sp.edit().putBoolean(KEY_SHOW_GUIDE, isShow).commit();
    }

    /**
     * Same fallback to "garsabex_preload", but with a default of true. No setter for
     * KEY_PRELOAD exists here, so the legacy value keeps being read.
     */
    public boolean needPreload(){
        SharedPreferences sp = getDefaultPreference();
        if(!sp.contains(KEY_PRELOAD)){
            // 兼容旧的预加载存储
            SharedPreferences spPreload = mContext.getSharedPreferences("garsabex_preload", Context.MODE_PRIVATE);
            return spPreload.getBoolean("isNeedPreLoad", true);
        }

        return sp.getBoolean(KEY_PRELOAD, true);
    }

    public String getVersionName() {
        return getDefaultPreference().getString(KEY_VERSION_NAME, null);
    }

    public void setVersionName(String version) {
        getDefaultPreference().edit().putString(KEY_VERSION_NAME, version).commit();
    }

    public int getVersionCode() {
        SharedPreferences sp = getDefaultPreference();
        // On first read the code is copied from the legacy garsabex_version file into default
        // preferences, or 123 if that file has none, so after this call the key always exists and
        // the legacy file is no longer consulted.
        if (!sp.contains(KEY_VERSION_CODE)) {
            // 从旧的版本号存储迁移过来
            SharedPreferences spPreload = mContext.getSharedPreferences("garsabex_version", Context.MODE_PRIVATE);
            int defVersionCode = 123;
            int version = spPreload.getInt("versionCode", defVersionCode);
            sp.edit().putInt(KEY_VERSION_CODE, version).commit();
        }
        return sp.getInt(KEY_VERSION_CODE, 123);
    }

    /**
     * Commits immediately; setDeviceInfo relies on this instead of putting the version code on its
     * own editor.
     */
    public void setVersionCode(int code){
        SharedPreferences sp = getDefaultPreference();
        sp.edit().putInt(KEY_VERSION_CODE, code).commit();
    }

    public String getNativeUA() {
        return getDefaultPreference().getString(KEY_NATIVE_UA, null);
    }
    
    public void setNativeUA(String ua) {
        getDefaultPreference().edit().putString(KEY_NATIVE_UA, ua).commit();
    }

    public String getUUID() {
        return getJSParamsPreference().getString(KEY_UDID, null);
    }

    public void setUUID(String value) {
        SharedPreferences sp = getJSParamsPreference();
        sp.edit().putString(KEY_UDID,value).commit();
    }

    public String getDeviceInfo(){
        // Returns "" rather than null when no device info is stored, unlike most getters here.
        return getJSParamsPreference().getString(KEY_DEVICE_INFO, "");
    }

    public void setDeviceInfo(String deviceInfo) {
        getJSParamsPreference().edit().putString(KEY_DEVICE_INFO, deviceInfo).commit();
    }

    public String getPushKey() {
        return getJSParamsPreference().getString(KEY_PUSH_KEY, null);
    }

    public void setPushKey(String key) {
        getJSParamsPreference().edit().putString(KEY_PUSH_KEY, key).commit();
    }

    public String getPushSecret() {
        return getJSParamsPreference().getString(KEY_PUSH_SECRET, null);
    }

    public void setPushSecret(String secret) {
        // Writes through the shared JS editor under KEY_APP_SECRET, the same key that
        // getPushSecret reads.
        getJSEditor().putString(KEY_APP_SECRET, secret).commit();
    }

    public String getAppSecret() {
        return getJSParamsPreference().getString(KEY_APP_SECRET, null);
    }

    public void setAppSecret(String secret) {
        getJSParamsPreference().edit().putString(KEY_APP_SECRET, secret).commit();
    }

    public String getMsgId() {
        return getJSParamsPreference().getString(KEY_MSG_ID, null);
    }

    public void setMsgId(String msgid) {
        getJSParamsPreference().edit().putString(KEY_MSG_ID, msgid).commit();
    }

    /**
     * Read as a String from the JS file; the int version code in the default file is a separate
     * entry.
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
     * Returns the stored flag from the JS file; it is independent of isNewUser(), which derives
     * its answer from the version code.
     */
    public boolean getIsNewUser() {
        return getJSParamsPreference().getBoolean(KEY_IS_NEW_USER, false);
    }

    public void setIsNewUser(boolean isNewUser) {
        getJSParamsPreference().edit().putBoolean(KEY_IS_NEW_USER, isNewUser).commit();
    }

    public boolean getIsLogin(){
        return getJSParamsPreference().getBoolean(KEY_IS_LOGIN, false);
    }
    
    /**
     * 保存cookie
     * @param cookie
     */
    public void setCookies(String cookie){
        // Cookies live in the JS file under "cookies" and read as null until first set.
        getJSParamsPreference().edit().putString(KEY_COOKIES, cookie).commit();
    }
    
    /**
     * 获取cookie
     */
    public String getCookies(){
        return getJSParamsPreference().getString(KEY_COOKIES, null);
    }

    public void setIsLogin(boolean isLogin) {
        getJSParamsPreference().edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

    public void setUserNick(String nick){
    	 getJSParamsPreference().edit().putString(KEY_USER_NICK, nick).commit();
    }
    
    public String getUserNick() {
    	return getJSParamsPreference().getString(KEY_USER_NICK, null);
    }

    public void setUserAvatar(String userIcon) {
    	getJSParamsPreference().edit().putString(KEY_USER_AVATAR, userIcon).commit();
    }
    
    public String getUserAvatar() {
    	return getJSParamsPreference().getString(KEY_USER_AVATAR, null);
    }

    public void setUserId(String id) {
    	getJSParamsPreference().edit().putString(KEY_USER_ID, id).commit();
    }

    public String getUserId() {
    	return getJSParamsPreference().getString(KEY_USER_ID, null);
    }

    public void setHasPwd(boolean isHas) {
    	getJSParamsPreference().edit().putBoolean(KEY_HAS_PWD, isHas).commit();
    }

    public boolean getHasPwd(){
    	return getJSParamsPreference().getBoolean(KEY_HAS_PWD, false);

    }

    public void setUserIconLocalPath(String url) {
    	getJSParamsPreference().edit().putString(KEY_USER_ICON_LOCAL_PATH, url).commit();
    }
    public String getUserIconLocalPath(){
    	return getJSParamsPreference().getString(KEY_USER_ICON_LOCAL_PATH, null);

    }

    /**
     * sk_info sits in the default file, not in the JS file that holds the other user fields.
     */
    public String getSKInfo() {
        return getDefaultPreference().getString(KEY_SK_INFO, null);
    }

    public void setSKInfo(String skInfo) {
        getDefaultPreference().edit().putString(KEY_SK_INFO, skInfo).commit();
    }

    /**
     * The login salt the pay signature uses; "" until one is set.
     */
    public String getSalt() {
        return getDefaultPreference().getString(KEY_LOGIN_SALT, "");
    }

    public void setSalt(String salt) {
        getDefaultEditor().putString(KEY_LOGIN_SALT, salt).commit();
    }

    public void setHomeIndex(int index) {
        getDefaultEditor().putInt(KEY_HOME_INDEX, index).commit();
    }

    public int getHomeIndex(){
       return getDefaultPreference().getInt(KEY_HOME_INDEX, 0);
    }

    public boolean getTouchGlobal(){
       return getDefaultPreference().getBoolean(KEY_TOUCH_GLOBAL_SALE , false);
    }

    public void setTouchGlobalSale(boolean isTouch) {
         getDefaultEditor().putBoolean(KEY_TOUCH_GLOBAL_SALE, isTouch).commit();
    }

    /**
     * True when the stored version code equals 123, the value getVersionCode writes when neither
     * the current key nor the legacy file has a code; the first call also triggers that migration.
     */
    public boolean isNewUser(){
        return getVersionCode() == 123;
    }

    public boolean isLocationBack(){
        return getDefaultPreference().getBoolean(KEY_LOCATION_BACK, false);
    }

    public void setKeyLocationBack(boolean value){
         getDefaultEditor().putBoolean(KEY_LOCATION_BACK, value).commit();
    }

    public void setHomeCityName(String newCity){
        getDefaultEditor().putString(KEY_HOME_CITY, newCity).commit();
    }

    /**
     * Home city defaults to "" rather than null, so callers get an empty name before the first
     * set.
     */
    public String getHomeCityName(){
       return getDefaultPreference().getString(KEY_HOME_CITY, "");
    }

    /**
     * Both coordinates go onto the shared JS editor and are saved together by the single commit
     * after the latitude put; the argument order is longitude first.
     */
    public void setBaiduLocation(String longitude , String latitude){
        SharedPreferences.Editor editor = getJSEditor();
        editor.putString(KEY_LONGITUDE, longitude);
        editor.putString(KEY_LATITUDE, latitude).commit();
    }

    public void setGoodsListStyle(int style){
        // Uses the shared default editor, so this commit also flushes any put still pending on it.
        SharedPreferences.Editor editor = getDefaultEditor();
        editor.putInt(KEY_GOODS_LIST_STYLE, style);
        editor.commit();
    }

    public int getGoodsListStyle(){
       return getDefaultPreference().getInt(KEY_GOODS_LIST_STYLE,0);
    }

    /**
     * Stores the patch tag under dex_patch_md5; getPatchTag returns "" until one is set.
     */
    public void setPatchTag(String tag) {
        SharedPreferences.Editor editor = getDefaultEditor();
        editor.putString(KEY_DEX_PATCH_MD5, tag);
        editor.commit();
    }

    public String getPatchTag() {
        return getDefaultPreference().getString(KEY_DEX_PATCH_MD5, "");
    }

    /**
     * Stores the load-patch flag in the default file through the shared editor.
     */
    public void setLoadPatch(boolean isLoad) {
        SharedPreferences.Editor editor = getDefaultEditor();
        editor.putBoolean(KEY_LOAD_DEX_PATCH, isLoad);
        editor.commit();
    }

    public void setForceSysCore(boolean isForce){
        // The key is a literal rather than a constant, so the setter and getter must keep the same
        // string.
        getDefaultEditor().putBoolean("force_sys_core", isForce).commit();
    }

    public boolean getForceSysCore(){
         return getDefaultPreference().getBoolean("force_sys_core", false);
    }
}
