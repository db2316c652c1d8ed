/*
 * Gathers device and app details once per process into a lazily built singleton. It reads model,
 * OS release, maker and brand from Build, the version from the package, push keys from manifest
 * meta-data, and a channel from an APK entry name or, failing that, from meta-data. It settles on
 * a device id by trying preferences, then Settings.System, then two files, and creates a random
 * UUID only if all are empty. It then builds a user agent from a WebView's own agent plus
 * key(value) tags. All of this runs in the constructor; saveDeviceInfo is a later, separate call
 * that persists the object and spreads a newly created id.
 */
package com.melteno.garsabex.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.raldavik.cornerstone.utils.FileUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.webview.WebviewCreator;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取APP和手机基本信息
 */

public class DeviceInfo
{
    /**
     * Both directory names below are combined with this file name; the id is written under both
     * and read from the dotted one first.
     */
    private static final String UDID_FILENAME = "udid.dat";
    private static final String UDID_PATHNAME = "/.sdg";
    private static final String NEW_UDID_PATHNAME = "/sdg";
    private static final String UDID_KEY = "udid";
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * Volatile so that the double-checked locking in instance hands other threads a fully built
     * object.
     */
    private static volatile DeviceInfo deviceInfo=null;
    public static final String BRIDGE_LIB_VERSION = "3.3";

    /**
     * Always holds a value after construction, because initUUID ends by creating a random UUID.
     */
    private String udid;
    private String deviceName;
    private String brand;
    private String osVersion;
    private String manufacturer;
    private String versionName;
    private int versionCode;
    private String channel;
    /**
     * The native agent followed by space-separated key(value) tags, built once in the constructor.
     */
    private String userAgent;
    private Context context;
    private String getuiAppKey;
    private String getuiAppId;
    private String getuiAppSecret;

    private String bridgeLibVersion;
    /**
     * Agent read from a WebView on the main thread or from preferences on any other thread, else a
     * fixed default string.
     */
    private String nativeUserAgent;

    private String miAppKey = "YOUR_MI_APP_KEY";
    private String miAppID ="YOUR_MI_APP_ID";
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    /**
     * Set only by createUUID, so saveDeviceInfo spreads an id to files and settings only when this
     * process generated it.
     */
    private boolean recreateUUID = false;

    private DeviceInfo(Context context){
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        setDeviceName(Build.MODEL);
        setOsVersion(Build.VERSION.RELEASE);
        setManufacturer(Build.MANUFACTURER);
        setBrand(Build.BRAND);

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Version fields are read here first; getChannel reads them again from the same
            // package.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

            // Any exception in this block, including one from absent meta-data, is printed and
            // leaves the remaining fields unset.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null)
            {
                getuiAppId = appInfo.metaData.getString("PUSH_APPID");
                getuiAppKey = appInfo.metaData.getString("PUSH_APPKEY");
                getuiAppSecret = appInfo.metaData.getString("PUSH_APPSECRET");

                // The APK entry name is tried first and UMENG_CHANNEL meta-data second; see
                // getChannel.
                channel = getChannel();
                SLog.d("渠道号:" + channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The WebView is built only on the main thread; other threads read the agent saved in
        // preferences.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // The forceSysCore preference picks the system WebView over the X5 one.
            boolean forceSysCore = PreferenceProvider.instance(context).getForceSysCore();

            com.tencent.smtt.sdk.WebView webView;
            if (forceSysCore)
            {
                webView = WebviewCreator.getInstance().getSysWebview(context);
            }
            else
            {
                webView = WebviewCreator.getInstance().getX5Webview(context);
            }

            webView.layout(0, 0, 0, 0);

            nativeUserAgent = webView.getSettings().getUserAgentString();
        }
        else
        {
            nativeUserAgent = PreferenceProvider.instance(context).getNativeUA();
        }
        // Covers both an empty WebView agent and nothing saved in preferences.
        if (TextUtils.isEmpty(nativeUserAgent))
        {
            nativeUserAgent = "Mozilla/5.0 (Linux; Android 4.0.0;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
        }

        // Must run before the tag map below is filled, since that map reads udid.
        initUUID(context);
        DataProcess.getInstance().saveAsync(context, UDID_KEY, udid, null);

        // HashMap iteration order is unspecified, so the tag order in the agent is not fixed;
        // deviceName is the literal android, not the model.
        HashMap<String, String> uainfo = new java.util.HashMap<String, String>();
        uainfo.put("appVersion", versionName);
        uainfo.put(UDID_KEY, udid);
        uainfo.put("deviceName", "android");
        uainfo.put("bridgeLibVersion", BRIDGE_LIB_VERSION);
        uainfo.put("ttid", channel);
        uainfo.put("appType", "buyer");

        //原始的UA + uainfo
        StringBuilder sb = new StringBuilder();
        sb.append(nativeUserAgent + " ");
        for (String key : uainfo.keySet())
        {
            // Each pair adds text like appType(buyer) plus a trailing space, and a null channel
            // appears as ttid(null).
            sb.append(key + "(" + uainfo.get(key) + ") ");
        }

        userAgent = sb.toString();

    }

    @SuppressLint("CommitPrefEdits")
    private void initUUID(Context context)
    {
        // The first non-empty value wins, in this order: preferences, Settings.System, the two
        // files, then a new random id.
        if (udid == null)
        {
            // 第一步：先从PreferenceProvider中读取
            String idSp = PreferenceProvider.instance(context).getUUID();
            if (!TextUtils.isEmpty(idSp))
            {
                udid = idSp;
            }
            else
            {
                // 第二步：从Settings中读取
                String udidFromSettings = getUDIDFromSettings();
                if (!TextUtils.isEmpty(udidFromSettings))
                {
                    udid = udidFromSettings;
                }
                else
                {
                    // 第三步：从文件中读取
                    String udidFromFile = getUDIDFromFile();
                    if (!TextUtils.isEmpty(udidFromFile))
                    {
                        udid = udidFromFile;
                    }
                    else
                    {
                        // 第四步：生成新的UUID
                        createUUID();
                    }
                }
            }

        }
    }

    /**
     * Only the first caller's context is used; later calls return the existing object and ignore
     * their argument.
     */
    public static DeviceInfo instance(Context context)
    {
        if(deviceInfo==null)
        {
            synchronized (DeviceInfo.class)
            {
                if (deviceInfo==null)
                    deviceInfo = new DeviceInfo(context);
            }

        }

        return deviceInfo;
    }

    private void saveUDIDToSettings(String udid)
    {
        try
        {
            // Exceptions from writing system settings, such as a SecurityException when the app
            // may not write them, are printed and swallowed.
            Settings.System.putString(context.getContentResolver(), UDID_KEY, udid);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private String getUDIDFromSettings()
    {
        // The empty string is returned only when the read throws; a setting that is absent gives
        // null from getString.
        String udidStr = "";
        try
        {
            udidStr = Settings.System.getString(context.getContentResolver(), UDID_KEY);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return udidStr;
    }

    private void saveUDIDToFile(String udid)
    {
        // Writes the same id under both directories, so either lookup in getUDIDFromFile finds it.
        FileUtil.setData(context, NEW_UDID_PATHNAME, UDID_FILENAME, udid);
        FileUtil.setData(context, UDID_PATHNAME, UDID_FILENAME, udid);
    }

    private String getUDIDFromFile()
    {
        // The dotted directory is read first; the other is tried only when that yields nothing.
        String udidStr = FileUtil.getData(context, UDID_PATHNAME, UDID_FILENAME);
        if (TextUtils.isEmpty(udidStr))
        {
            udidStr = FileUtil.getData(context, NEW_UDID_PATHNAME, UDID_FILENAME);
        }
        return udidStr;
    }

    private void createUUID()
    {
        recreateUUID = true;

        UUID uuidObj = UUID.randomUUID();
        udid = uuidObj.toString();
    }

    /**
     * 保存当前设备信息，将UUID存储到多种地方
     */
    public void saveDeviceInfo()
    {
        // Preferences are updated on every call; files and system settings only when this process
        // generated the id.
        PreferenceProvider.instance(context).setDeviceInfo(this);

        if(recreateUUID && udid != null)
        {
            saveUDIDToFile(udid);
            saveUDIDToSettings(udid);
            // Cleared so that repeated calls do not rewrite the files and settings.
            recreateUUID = false;
        }

    }

    public String toJsonString(){
        // Built by plain concatenation, so a null field shows as the text null inside the quotes.
        String jsonStr = "{\"deviceName\":\"" + deviceName + "\",\"osVersion\":\"" + osVersion + "\",\"manufacturer\":\"" + manufacturer
                 + "\"}";

        return jsonStr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getUDID(){ return udid;};

    public String getUserAgent()
    {
        return userAgent;
    }

    public String getNativeUserAgent()
    {
        return nativeUserAgent;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public String getGetuiAppKey()
    {
        return getuiAppKey;
    }

    public String getGetuiAppSecret()
    {
        return getuiAppSecret;
    }

    private String getChannel(){
        String metaChannel = getMETAChannel(context);
        // UMENG_CHANNEL is consulted only when the APK has no usable channel entry; if that lookup
        // fails as well, the result is the text "null", not a null reference.
        if(TextUtils.isEmpty(metaChannel)){
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            String channel = "null";
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Re-reads the version fields as a side effect.
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;

                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null)
                {
                    // The meta-data value may be stored as a String or an Integer, e.g. 1001
                    // becomes "1001"; any other type keeps "null".
                    Object object = appInfo.metaData.get("UMENG_CHANNEL");

                    if(object instanceof String) {
                        channel = appInfo.metaData.getString("UMENG_CHANNEL");
                    }else if(object instanceof Integer) {
                        channel = "" + appInfo.metaData.getInt("UMENG_CHANNEL");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            metaChannel = channel;
        }
        return metaChannel;
    }

    /**
     * 读取META-INF/的渠道号
     * @param context
     * @return
     */
    public static String getMETAChannel(Context context){
        String channel = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zip = null;
        try {
            // Scans the installed APK's entries and keeps the first name that starts with
            // META-INF/sdgChannel or sdgChannel.
            zip = new ZipFile(sourceDir);
            Enumeration<?> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/sdgChannel") || entryName.startsWith("sdgChannel")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Everything after the first underscore is the channel: META-INF/sdgChannel_abc_01 gives
        // abc_01, while a name with no underscore, or no match at all, gives an empty string.
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            return channel.substring(split[0].length() + 1);
        }
        return "";
    }
}
