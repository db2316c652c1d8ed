/*
 * Keeps string values in one static map shared across the process: set stores a value under a key
 * and get returns it once.
 */
package com.melteno.garsabex.module.safejsinterface;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public class FormdataOperation {
    public static Map<String, String> formData = new HashMap<String, String>();

    public FormdataOperation() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static void set(String key, String obj) {
        // A repeated key replaces the earlier value.
        formData.put(key, obj);
    }

    // Values are consumed once: reading a key removes it.
    public static String get(String key) {
        String str = formData.get(key);
        formData.remove(key);
        return str;
    }

}
