package com.melteno.garsabex.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a WebResourceResponse handed to the WebView before the request has answered.
 * Reads block until setInputStream is called; a null stream (failed request) reads as empty.
 */
public class RequestInputStream extends InputStream {

    private final Object lock = new Object();

    private InputStream inputStream;

    private boolean isSet = false;

    /**
     * Only the first call counts; waiting readers are woken up.
     */
    public void setInputStream(InputStream inputStream) {
        synchronized (lock) {
            if (isSet) {
                return;
            }
            this.inputStream = inputStream;
            isSet = true;
            lock.notifyAll();
        }
    }

    private InputStream waitForStream() throws IOException {
        synchronized (lock) {
            while (!isSet) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("interrupted while waiting for the response");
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
            return isSet && inputStream != null ? inputStream.available() : 0;
        }
    }

    @Override
    public void close() throws IOException {
        InputStream is;
        synchronized (lock) {
            is = inputStream;
        }
        if (is != null) {
            is.close();
        }
    }
}
