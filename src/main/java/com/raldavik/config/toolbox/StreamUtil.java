/*
 * Reads a whole InputStream into a byte array in 4096-byte chunks.
 */
package com.raldavik.config.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] streamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            // Runs on success and failure alike, so the caller never closes the stream; an
            // IOException from close propagates instead of the bytes already read.
            is.close();
        }
    }
}
