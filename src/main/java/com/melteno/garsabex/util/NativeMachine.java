/*
 * Loads the native library named Safe once, when the class initialises, and exposes two native
 * string getters backed by it; a load failure is only logged.
 */
package com.melteno.garsabex.util;

import com.raldavik.cornerstone.utils.SLog;

public class NativeMachine {
	static {
        // Loading JNI library
        try {
            SLog.i("JNI", "Trying to load libNativeJniAdder.so");
            System.loadLibrary("Safe");

        } catch (UnsatisfiedLinkError ule) {
        	SLog.e("JNI", "WARNING:Gould not load libNativeJniAdder.so");
        }
    }

    public static native String getName();
    
    public static native String getPath();
}
