package com.raldavik.network.toolbox.util;

import com.android.volley.NetworkResponse;

public class IntegrityCheckUtil {

    public IntegrityCheckUtil(){

    }

    public static boolean isIntegrity(final byte[] data, final String metaMD5) {
        final String oriDataMD5 = Md5Util.stringMD5(data);
        return oriDataMD5 != null && metaMD5 != null && oriDataMD5.equalsIgnoreCase(metaMD5);
    }

    public static boolean hasIntegritySignal(final NetworkResponse response) {
        return response.headers.containsKey("x-oss-meta-md5");
    }

    // criteria of integrity check
    // NetworkResponse response, int statusCode = 200
    // NetworkResponse response, int statusCode = 200, must check OSS data integrity
    public static boolean isIntegrity(final NetworkResponse response) {
        if (response.statusCode != 200) {
            return false;
        }
        // no OSS md5 header, nothing to verify
        if (!hasIntegritySignal(response)) {
            return true;
        }
        final String metaMD5 = response.headers.get("x-oss-meta-md5");
        return isIntegrity(response.data, metaMD5);
    }

    public static String getMD5(final String cacheKey, final NetworkResponse response){
        return Md5Util.stringMD5(response.data);
    }

}
