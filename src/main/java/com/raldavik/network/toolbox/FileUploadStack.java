/*
 * Sends Volley requests for the upload queue. A request without a file falls back to HurlStack. A
 * request with a file gets merged headers, its timeout and a fixed-length POST body streamed from
 * disk, on a connection from HurlStack's createConnection. The status, body stream and headers are
 * then wrapped into an Apache HttpResponse, the form BasicNetwork consumes.
 */
package com.raldavik.network.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.toolbox.req.FileRequest;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpStack of the upload queue. A request that carries a file (RaldavikRequest.getFile() or
 * FileRequest.getFile()) is POSTed with the file's bytes as the body; any other request goes
 * through HurlStack unchanged.
 */
public class FileUploadStack extends HurlStack {

    /**
     * Chunk size for copying the file into the request body.
     */
    private static final int BUFFER_SIZE = 4096;

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // A null file, whether the request type carries none or its getter returns null, keeps the
        // normal HurlStack path.
        File file = getFile(request);
        if (file == null) {
            return super.performRequest(request, additionalHeaders);
        }

        // Request headers go in first and additional headers second, so on a shared name the
        // additional value wins.
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> requestHeaders = request.getHeaders();
        if (requestHeaders != null) {
            map.putAll(requestHeaders);
        }
        if (additionalHeaders != null) {
            map.putAll(additionalHeaders);
        }

        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : map.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Declares the body length up front from file.length(), so the connection streams the file
        // instead of buffering it; an empty file sends a zero-length body.
        connection.setFixedLengthStreamingMode(file.length());
        connection.addRequestProperty("Content-Type", request.getBodyContentType());
        // The body must be written in full before getResponseCode(), which completes the request
        // and waits for the reply.
        writeFile(connection, file);

        int responseCode = connection.getResponseCode();
        // HttpURLConnection reports -1 when no status code can be read from the reply.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The version is always recorded as HTTP/1.1, whatever the server used.
        ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        StatusLine responseStatus = new BasicStatusLine(protocolVersion, responseCode,
                connection.getResponseMessage());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(entityFromConnection(connection));
        // The null key holds the status line and is skipped; for a repeated header only its first
        // value is kept.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }

    private static File getFile(Request<?> request) {
        if (request instanceof RaldavikRequest) {
            return ((RaldavikRequest<?>) request).getFile();
        }
        if (request instanceof FileRequest) {
            return ((FileRequest) request).getFile();
        }
        return null;
    }

    /**
     * Copies the file in BUFFER_SIZE chunks and closes both streams; if the file cannot be opened,
     * the exception comes before the connection's output stream is requested.
     */
    private static void writeFile(HttpURLConnection connection, File file) throws IOException {
        InputStream in = new FileInputStream(file);
        OutputStream out = null;
        try {
            out = connection.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * getInputStream() throws for error statuses such as 404, so the error stream is read instead
     * and the error body still reaches Volley.
     */
    private static BasicHttpEntity entityFromConnection(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        // getContentLength() gives -1 when the server sends no length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }
}
