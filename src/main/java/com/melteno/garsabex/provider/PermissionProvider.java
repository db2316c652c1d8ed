/*
 * Provides fixed permission names and the start action used when the business app talks to the
 * SDK's bridge service.
 */
package com.melteno.garsabex.provider;

/**
 * 业务和sdk 通信相关的权限提供者
 */
public class PermissionProvider {

    public static String getBridgeServicePermission() {
        return "com.raldavik.sjlh.android.permissions.SERVICE";
    }

    public static String getBridgeClientPermission() {
        return "com.raldavik.sjlh.android.permissions.NORMAL";
    }

    public static String getBridgeServiceStartAction() {
        return "com.raldavik.sjlh.bridgehead.BridgeheadRemote";
    }
}
