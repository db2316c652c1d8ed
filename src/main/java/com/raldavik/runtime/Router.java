/*
 * Turns route strings into view Intents and starts them. A route "host/path?query" becomes
 * "<package name>://host/path?query" and is limited to this app's own package. http/https
 * addresses are either wrapped into the webViewAlias route with an encoded url parameter or handed
 * to the system as is, and other strings that already have a scheme pass through unchanged.
 * openUri builds the Uri with buildUri, so changes to the mapping affect both.
 */
package com.raldavik.runtime;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 页面路由：路由 "host/path[?query]"（如 "login/byCaptcha?from=x"）打开为
 * "&lt;应用包名&gt;://host/path[?query]" 的 ACTION_VIEW Intent，只在本应用内查找页面
 * （页面在 AndroidManifest 中以同样的 scheme/host/path 声明 intent-filter）。
 * http/https 地址在设置了 webViewAlias 时交给该路由页面，以参数 url 传入；否则交给系统打开。
 */
public class Router {

    private static final String TAG = "Router";

    private static String webViewAlias;

    /**
     * 打开网页用的路由，如 "main/webview"
     */
    public static void setWebViewAlias(String alias) {
        webViewAlias = alias;
    }

    /**
     * 路由对应的完整 Uri，uri 为空时返回 null
     */
    public static Uri buildUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // Lower-casing is used only to test the scheme; the original string is what gets parsed or
        // encoded.
        String lower = uri.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            if (TextUtils.isEmpty(webViewAlias)) {
                return Uri.parse(uri);
            }
            String encoded;
            try {
                encoded = URLEncoder.encode(uri, "utf-8");
            } catch (UnsupportedEncodingException e) {
                encoded = uri;
            }
            // If the alias already has a query, url is appended with & instead of a second ?.
            String alias = webViewAlias + (webViewAlias.contains("?") ? "&" : "?") + "url=" + encoded;
            return Uri.parse(context.getPackageName() + "://" + alias);
        }
        if (uri.contains("://")) {
            return Uri.parse(uri);
        }
        // A leading slash is dropped, so "/login/byCaptcha" and "login/byCaptcha" map to the same
        // "<package>://login/byCaptcha".
        String route = uri.startsWith("/") ? uri.substring(1) : uri;
        return Uri.parse(context.getPackageName() + "://" + route);
    }

    /**
     * 打开路由；找不到页面时只记录日志，返回 false
     */
    public static boolean openUri(String uri, Context context) {
        if (context == null) {
            return false;
        }
        Uri target = buildUri(context, uri);
        if (target == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, target);
        // Only app-scheme Uris are restricted to this package; web addresses opened without an
        // alias can go to any app that handles them.
        if (context.getPackageName().equals(target.getScheme())) {
            intent.setPackage(context.getPackageName());
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no page for " + target);
            return false;
        }
    }

    /**
     * 打开当前页面时使用的 Uri（Intent 的 data），没有时为 null
     */
    public static Uri getUri(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        return activity.getIntent().getData();
    }
}
