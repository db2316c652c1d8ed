/*
 * Runs a small exercise method. It prints a string's length only when the double argument equals
 * 0.1, joins a list of strings, and reads ./abc.txt fully into an in-memory buffer through copy.
 */
package com.melteno.garsabex.test;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ThaadTest {

    public ThaadTest() {
        // The condition unboxes to false, so the print never runs and only the reference to
        // AntilazyLoad stays in the code.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void testMethod(double x, List<String> list) {
        String result = null;
        if (x == 0.1) {
            result = "thaad";
        }
        if (result != null) {
            System.out.println(result.length());
        }

        String subResult = "";
        for (String string : list) {
            subResult = subResult + string;
        }

        // The path is relative to the process working directory. If opening fails, the method
        // prints the trace and returns without copying.
        File file = new File("./abc.txt");

        InputStream is;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            OutputStream os = new ByteArrayOutputStream();
            copy(is, os);
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public boolean copy(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[1024];
        int c;
        // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024 bytes is
        // written with its actual count c, so a short final read adds no stale bytes. Streams are
        // left open for the caller, and any IOException propagates.
        while ((c = inputStream.read(buffer)) >= 0) {
            outputStream.write(buffer, 0, c);
        }
        return true;
    }
}
