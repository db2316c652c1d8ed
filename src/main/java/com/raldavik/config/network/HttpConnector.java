/*
 * Gives a connectivity check and a blocking GET that returns a response body as text.
 * performRequest opens one connection per call, applies both timeouts and any given headers, and
 * reads the body only on status 200. Every failure path, a non-200 status included, ends as null,
 * and the finally block disconnects the connection on each path.
 */
package com.raldavik.config.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldavik.config.toolbox.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain blocking HTTP GET for the config files; call it off the main thread.
 */
public class HttpConnector {

    /**
     * Used for both the connect and the read timeout, so a stalled request can block for about 15
     * seconds in each phase.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns the body as a UTF-8 string, or null when the request fails or the status is not 200.
     */
    public static String performRequest(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Bypasses the platform HTTP response cache so each call reaches the server.
            connection.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = connection.getInputStream();
            // Decodes as UTF-8 whatever charset the response declares.
            return new String(StreamUtil.streamToByteArray(is), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
