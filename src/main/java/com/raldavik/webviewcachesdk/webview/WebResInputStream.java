/*
 * Lets a reader start on a resource before it has been fetched: reads wait on lock until
 * setInputStream supplies the real stream, then forward to it. lock guards inputStream, isSet and
 * closed, which the delivering thread and the reading threads share. A close before delivery is
 * remembered, so the stream delivered afterwards is closed at once.
 */
package com.raldavik.webviewcachesdk.webview;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream handed to the WebView before the resource has arrived. Reads block until the network
 * callback sets the data with setInputStream; a null stream (failed request) reads as empty.
 */
public class WebResInputStream extends InputStream {

    private final String url;

    private final Object lock = new Object();

    private InputStream inputStream;

    /**
     * Separates "not yet delivered" from "delivered as null", and never goes back to false.
     */
    private boolean isSet = false;

    private boolean closed = false;

    public WebResInputStream(String url) {
        this.url = url;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the first call counts: the request delivers once, and readers are woken up.
     */
    public void setInputStream(InputStream inputStream) {
        synchronized (lock) {
            if (isSet) {
                return;
            }
            this.inputStream = inputStream;
            isSet = true;
            lock.notifyAll();
            // When already closed, the late stream is closed below, outside the lock.
            if (!closed) {
                return;
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private InputStream waitForStream() throws IOException {
        synchronized (lock) {
            // A loop rather than a single wait, because wait can return without notify.
            while (!isSet) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt status for the caller and ends the read with an
                    // IOException.
                    Thread.currentThread().interrupt();
                    throw new IOException("interrupted while waiting for " + url);
                }
            }
            return inputStream;
        }
    }

    @Override
    public int read() throws IOException {
        InputStream is = waitForStream();
        return is == null ? -1 : is.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        InputStream is = waitForStream();
        return is == null ? -1 : is.read(buffer, offset, length);
    }

    @Override
    public int available() throws IOException {
        synchronized (lock) {
            // Never blocks: 0 until the stream arrives, and 0 when it arrived as null.
            return isSet && inputStream != null ? inputStream.available() : 0;
        }
    }

    @Override
    public void close() throws IOException {
        InputStream is;
        synchronized (lock) {
            closed = true;
            is = inputStream;
        }
        // is is null when close comes before delivery; a reader already waiting is not woken by
        // close and waits until setInputStream.
        if (is != null) {
            is.close();
        }
    }
}
