/*
 * Defines the app's custom permission-name constants for C2D messaging and MiPush message receipt.
 */
package com.melteno.garsabex;

/**
 * 类描述：自定义权限
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melteno.garsabex.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.melteno.garsabex.permission.MIPUSH_RECEIVE";
    }
}
