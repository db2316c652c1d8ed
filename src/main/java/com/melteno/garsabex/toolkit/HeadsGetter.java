/*
 * Builds HTTP header maps for requests from one process-wide instance. The user agent is read once
 * from DeviceInfo at creation. Cookies, token and location are reread from the JS-params
 * preferences, and the UDID from DeviceInfo, on every call. The url variant also adds the sn and
 * ak values from SafeDuplicate.
 */
package com.melteno.garsabex.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.melteno.garsabex.model.DeviceInfo;
import com.raldavik.login.safe.SafeDuplicate;
import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public class HeadsGetter {
    private static HeadsGetter mInstance;

    private String ua;
    private DeviceInfo deviceInfo;
    private static Context context;

    /**
     * The first caller's context creates the instance, and later contexts are ignored.
     * Synchronization keeps concurrent first calls from building two instances.
     */
    public static synchronized HeadsGetter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HeadsGetter(context);
        }
        return mInstance;
    }

    private HeadsGetter(Context context) {
        this.context = context.getApplicationContext();
        fetchInfo(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private void fetchInfo(Context context) {
        deviceInfo = DeviceInfo.instance(context);
        ua = deviceInfo.getUserAgent();
    }

    public String getUa() {
        return ua;
    }

    public Map<String, String> getHeaders(String url) {
        Map<String, String> res = new HashMap<String, String>();
        SharedPreferences sp = PreferenceProvider.instance(context).getJSParamsPreference();
        // Missing preference keys yield empty strings, so these headers are always present.
        String lat = sp.getString("latitude", "");
        String lng = sp.getString("longitude", "");
        String cookies = sp.getString("cookies", "");
        String token = sp.getString("token", "");
        String udid = deviceInfo.getUDID();

        res.put("User-Agent", ua);
        res.put("Cookie", cookies);
        res.put("token", token);
        res.put("udid", udid);
        res.put("lat", lat);
        res.put("lng", lng);
        if (url != null) {
            int index = url.indexOf("?");
            String ak = SafeDuplicate.getInstance().getPublicKey(context);
            // A null public key is sent as an empty ak header.
            ak = (ak == null) ? "" : ak;
            if (index != -1) {
                res.put("sn", SafeDuplicate.getInstance().getParamSN(context, url.substring(index + 1)));
                res.put("ak", ak);
            } else {
                res.put("sn", SafeDuplicate.getInstance().getParamSN(context, null));
                res.put("ak", ak);
            }

        }

        return res;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> res = new HashMap<String, String>();
        SharedPreferences sp = PreferenceProvider.instance(context).getJSParamsPreference();
        String lat = sp.getString("latitude", "");
        String lng = sp.getString("longitude", "");
        String cookies = sp.getString("cookies", "");
        String token = sp.getString("token", "");
        String udid = deviceInfo.getUDID();

        res.put("User-Agent", ua);
        res.put("Cookie", cookies);
        res.put("token", token);
        res.put("udid", udid);
        res.put("lat", lat);
        res.put("lng", lng);

        return res;
    }
}
