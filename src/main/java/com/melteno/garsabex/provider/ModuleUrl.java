/*
 * Maps a build-type string to the remote endpoints for its environment: web view config and its
 * MD5 file, H5 resource packages and patches, per-bundle config, the site prefix and the
 * server-time URL. "release", "onlineDev" and "beta" count as online and "gray" as gray. Any other
 * value, including "daily", "debug" and null, falls through to the daily endpoints. Each getter
 * checks isOnline first and isGray second.
 */
package com.melteno.garsabex.provider;

import android.text.TextUtils;

public class ModuleUrl {

    /**
     * Returns the location of the Android web view config JSON for the environment of the given
     * build type.
     */
    public static String getWebViewConfigUrl(String buildType) {
        String url;
        if (isOnline(buildType)) {
            url = "https://cdn.shop.example/appconfig/online/app-android-native-config.json";
        } else if (isGray(buildType)) {
            url = "https://webresources.storage.example/appconfig/gray/app-android-config.json";
        } else {
            url = "https://webresources.storage.example/appconfig/daily/app-android-config.json";
        }
        return url;
    }

    /**
     * Same branching as getWebViewConfigUrl, pointing to the matching MD5 JSON file in the same
     * environment.
     */
    public static String getWebViewConfigMD5Url(String buildType) {
        String url;
        if (isOnline(buildType)) {
            url = "https://cdn.shop.example/appconfig/online/app-android-native-config-md5.json";
        } else if (isGray(buildType)) {
            url = "https://webresources.storage.example/appconfig/gray/app-android-config-md5.json";
        } else {
            url = "https://webresources.storage.example/appconfig/daily/app-android-config-md5.json";
        }
        return url;
    }

    /**
     * Ends with a slash, so it serves as a directory base for appending a package file name.
     */
    public static String getWebResourcePackageUrl(String buildType) {
        String url;
        if (isOnline(buildType)) {
            url = "https://cdn.shop.example/appresource/online/app-h5-package/v2/";
        } else if (isGray(buildType)) {
            url = "https://webresources.storage.example/appresource/gray/app-h5-package/v2/";
        } else {
            url = "https://webresources.storage.example/appresource/daily/app-h5-package/v2/";
        }
        return url;
    }

    /**
     * Patch counterpart of getWebResourcePackageUrl; it also ends with a slash.
     */
    public static String getWebResourcePatchUrl(String buildType) {
        String url;
        if (isOnline(buildType)) {
            url = "https://cdn.shop.example/appresource/online/app-h5-package-patch/v2/";
        } else if (isGray(buildType)) {
            url = "https://webresources.storage.example/appresource/gray/app-h5-package-patch/v2/";
        } else {
            url = "https://webresources.storage.example/appresource/daily/app-h5-package-patch/v2/";
        }
        return url;
    }

    /**
     * bundleName goes in through %s. For example, "home" gives ".../home-config.json", and null
     * gives "null-config.json".
     */
    public static String getBundleConfigUrl(String buildType, String bundleName) {
        String url;
        if (isOnline(buildType)) {
            url = String.format("https://cdn.shop.example/appbundle/online/app-android-bundle/%s-config.json", bundleName);
        } else if (isGray(buildType)) {
            url = String.format("https://webresources.storage.example/appbundle/gray/app-android-bundle/%s-config.json", bundleName);
        } else {
            url = String.format("https://webresources.storage.example/appbundle/daily/app-android-bundle/%s-config.json", bundleName);
        }
        return url;
    }

    /**
     * TextUtils.equals is null-safe, so a null build type returns false here and in the checks
     * below.
     */
    public static boolean isOnline(String buildType) {
        return TextUtils.equals("release", buildType) || TextUtils.equals("onlineDev", buildType)
                || TextUtils.equals("beta", buildType);
    }

    public static boolean isGray(String buildType) {
        return TextUtils.equals("gray", buildType);
    }

    public static boolean isDaily(String buildType) {
        return TextUtils.equals("daily", buildType);
    }

    /**
     * Nothing in this class matches "debug" under isOnline or isGray, so debug builds get the
     * daily endpoints.
     */
    public static boolean isDebug(String buildType) {
        return TextUtils.equals("debug", buildType);
    }

    /**
     * The prefix uses plain http and ends with a slash, so getServerTimeUrl can append a path
     * directly.
     */
    public static String getUrlPrefix(String buildType) {
        String url;
        if (isOnline(buildType)) {
            url = "http://www.shop.example/";
        } else if (isGray(buildType)) {
            url = "http://gray.shop.example/";
        } else {
            url = "http://daily.shop.example/";
        }
        return url;
    }

    public static String getServerTimeUrl(String buildType) {
        return getUrlPrefix(buildType) + "getServTime";
    }

    /**
     * Takes no build type, so every environment gets the same config location.
     */
    public static String getRNConfigUrl() {
        return "https://rn.assets.example/rnapp/daily/rnapp-android-1.3.0.json";
    }
}
