/*
 * Process-wide, changeable endpoints for the remote config and its MD5. ConfigController reads
 * them at each request, so a setter call affects the next fetch.
 */
package com.raldavik.config;

public class ConfigGlobals {

    private static String configUrl = "http://cdn.config-host.example/appconfig/online/android-native-config.json";
    private static String configMD5Url = "http://cdn.config-host.example/appconfig/online/android-native-config-md5.json";

    public static String getConfigUrl() {
        return configUrl;
    }

    public static void setConfigUrl(String configUrl) {
        ConfigGlobals.configUrl = configUrl;
    }

    public static String getConfigMD5Url() {
        return configMD5Url;
    }

    public static void setConfigMD5Url(String configMD5Url) {
        ConfigGlobals.configMD5Url = configMD5Url;
    }

}
