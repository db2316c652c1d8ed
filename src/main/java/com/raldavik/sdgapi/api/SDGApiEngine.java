/*
 * Runs HTTP requests with HttpURLConnection, either on the caller's thread or on a shared pool of
 * three threads. startSynchronous applies headers, writes a form body for POST and reads the
 * status. It then copies the first value of each response header and reports the Date header to
 * SDGApiSyncTime. Finally it decodes the body using the Content-Type charset, defaulting to UTF-8.
 * A non-2xx status or an IOException becomes an SDGApiException. startAsynchronous wraps the same
 * call and reports the result to the callback.
 */
package com.raldavik.sdgapi.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求引擎：在线程池中用 HttpURLConnection 执行 SDGApiRequest，结果交给回调（在请求线程中）。
 */
public class SDGApiEngine {

    /**
     * Every asynchronous request shares these threads; beyond three at once, requests wait in the
     * pool's queue.
     */
    private static final int THREAD_COUNT = 3;

    private static final int CONNECT_TIMEOUT_MS = 15000;

    private static final int READ_TIMEOUT_MS = 15000;

    private static ExecutorService executor;

    /**
     * 建立线程池，重复调用无影响
     */
    public static synchronized void init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
    }

    /**
     * Creating the pool here lets startAsynchronous work even when init was never called.
     */
    private static synchronized ExecutorService getExecutor() {
        init();
        return executor;
    }

    public static void startAsynchronous(final SDGApiRequest request, final SDGApiCallback callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SDGApiResponse response;
                try {
                    response = startSynchronous(request);
                } catch (SDGApiException e) {
                    // Only SDGApiException is caught, so a runtime exception ends the task with
                    // neither callback method called.
                    SDGApiLog.logE("request fail: " + request.getUrl() + ", " + e.getMessage());
                    if (callback != null) {
                        callback.onFail(request, e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(request, response);
                }
            }
        });
    }

    /**
     * 在当前线程执行请求，非 2xx 或网络异常时抛出 SDGApiException
     */
    public static SDGApiResponse startSynchronous(SDGApiRequest request) throws SDGApiException {
        if (request == null || request.getUrl() == null) {
            // Code -1 marks a failure with no HTTP status.
            throw new SDGApiException(-1, "request url is empty");
        }
        HttpURLConnection connection = null;
        try {
            SDGApiLog.logD((request.isPost() ? "POST " : "GET ") + request.getUrl());
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getPropertys().entrySet()) {
                // Entries with a null name or value are skipped, since HttpURLConnection rejects a
                // null header name.
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.isPost()) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The form content type is a default only; a Content-Type header supplied by the
                // caller is kept.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                }
                // A null body is sent as an empty POST body.
                byte[] body = request.getBodyData() == null ? new byte[0]
                        : request.getBodyData().getBytes("UTF-8");
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(body);
                    os.flush();
                } finally {
                    os.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            // Reading the status code sends the request when it has not been sent already.
            int code = connection.getResponseCode();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Only the first value of each header is kept; the null key that HttpURLConnection
                // uses for the status line is skipped.
                if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Every response reaches the time sync, error statuses included, before success is
            // checked.
            SDGApiSyncTime.getInstance().onServerDate(connection.getHeaderField("Date"));

            boolean success = code >= 200 && code < 300;
            // Non-2xx bodies come from the error stream, which can be null, and are then read as
            // empty.
            InputStream is = success ? connection.getInputStream() : connection.getErrorStream();
            byte[] bytes = is == null ? new byte[0] : readFully(is);
            String data = new String(bytes, parseCharset(connection.getContentType()));
            if (!success) {
                // The status code is thrown, but the decoded error body is not kept in the
                // exception.
                throw new SDGApiException(code, "http status " + code);
            }
            return new SDGApiResponse(code, data, headers);
        } catch (IOException e) {
            // SDGApiException is not an IOException, so the one thrown above is not wrapped again
            // here; network failures get code -1 and fall back to toString when there is no
            // message.
            throw new SDGApiException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
        } finally {
            // The connection is released on every path, including after a thrown exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * "text/html; charset=\"GBK\"" gives "GBK" if the platform supports it; a missing, malformed
     * or unsupported charset gives "UTF-8".
     */
    private static String parseCharset(String contentType) {
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Starts at 1 because the first part is the media type itself.
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String charset = pair[1].trim().replace("\"", "");
                    try {
                        // isSupported throws for an illegal charset name, and that case falls
                        // through to the default.
                        if (java.nio.charset.Charset.isSupported(charset)) {
                            return charset;
                        }
                    } catch (Exception e) {
                        // 非法字符集名，用默认
                    }
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] readFully(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            return bos.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            is.close();
        }
    }
}
