/*
 * Exposes build metadata from the generated BuildConfig, folding variant build types into plain
 * debug or release.
 */
package com.melteno.garsabex.provider;

import com.melteno.garsabex.BuildConfig;

/**
 * 通过这里获取 BuildConfig 里面的属性
 */
public class BuildConfigProvider {

    /**
     * The three debug names become "debug" and the three release names become "release", so
     * "releaseDroidFix" gives "release"; any other type is returned unchanged.
     */
    public static String getBuildType() {

        String buildType = BuildConfig.BUILD_TYPE;

        if (buildType.equals("debug")
                || buildType.equals("debugDroidFix")
                || buildType.equals("debugDroid")) {
            buildType = "debug";
        }

        if (buildType.equals("release")
                || buildType.equals("releaseDroidFix")
                || buildType.equals("releaseDroid")) {
            buildType = "release";
        }

        return buildType;
    }

    public static final boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isSupportPatch() {
        return true;
    }
}
