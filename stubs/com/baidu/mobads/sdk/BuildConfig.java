package com.baidu.mobads.sdk;

/**
 * Stand-in for the Baidu ad SDK's build-config class: the version of the stand-in in stubs/,
 * read by reflection (AdReflectVersionUtils, through AdVersion.BAIDU).
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0-standin";

    private BuildConfig() {
    }
}
