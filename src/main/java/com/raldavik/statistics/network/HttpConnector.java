/*
 * Sends one file as the body of an HTTP POST and returns the server's reply as text.
 * performRequest configures the connection and streams the file through copy, then reads the reply
 * through copy as well, but only when the status is 200. Nothing is kept between calls, and the
 * connection is disconnected in the finally block whenever it was opened.
 */
package com.raldavik.statistics.network;

import com.raldavik.cornerstone.utils.SLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a file as the raw body of a POST over HttpURLConnection, which follows the JVM's
 * default proxy selection.
 */
public class HttpConnector {

    /**
     * Exceeding either timeout throws SocketTimeoutException, an IOException, so performRequest
     * returns null.
     */
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;

    private static final int READ_TIMEOUT_MS = 30 * 1000;

    private static final int BUFFER = 4096;

    /**
     * Returns the reply body as UTF-8 text when the server answers 200, or null on any other
     * status or on an I/O failure. headers may be null.
     */
    public static String performRequest(String url, File file, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // setRequestProperty replaces earlier values, so a Content-Type among the caller's
            // headers wins over this one.
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Sends Content-Length up front and streams the body without buffering it; a missing
            // file gives length 0 here and then FileNotFoundException on opening, so the call
            // returns null.
            connection.setFixedLengthStreamingMode(file.length());

            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    copy(in, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            // Blocks until the response starts; any status but 200, including 201 or 204, ends in
            // null.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                SLog.w("statslog", "Upload response code: " + responseCode);
                return null;
            }
            InputStream responseIn = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(responseIn, body);
                return new String(body.toByteArray(), "UTF-8");
            } finally {
                responseIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Neither stream is closed here; the callers close both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
