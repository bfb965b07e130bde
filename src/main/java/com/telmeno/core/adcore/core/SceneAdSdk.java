/*
 * Static holder of the application and params set at init, read by the rest of the SDK. init
 * stores both, sets logging from the debug flag, and starts preloading once both are present. The
 * getters answer null or false before init instead of failing, and a second init replaces both
 * values and preloads again.
 */
package com.telmeno.core.adcore.core;

import android.app.Application;

import com.telmeno.core.adcore.ad.loader.AdPreLoader;
import com.telmeno.core.base.utils.log.LogUtils;

/**
 * Entry of the ad SDK: the app calls {@link #init} once from its Application with its params; the
 * SDK's parts read the application and the params from here.
 */
public final class SceneAdSdk {

    private static Application sApplication;
    private static SceneAdParams sParams;

    private SceneAdSdk() {
    }

    public static void init(Application application, SceneAdParams params) {
        sApplication = application;
        sParams = params;
        // params must be non-null, because its debug flag is read right away.
        LogUtils.setLogEnable(params.isDebug());
        // Once initialised, the SDK preloads the configured positions, then fills the high-eCPM
        // and bottom pools (AdPreLoader).
        if (hasSdkInit()) {
            AdPreLoader.getInstance().startPreLoad();
        }
    }

    public static boolean hasSdkInit() {
        // Both must be set; init with a null application still stores the params but starts no
        // preload.
        return sApplication != null && sParams != null;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static SceneAdParams getParams() {
        return sParams;
    }

    public static boolean isDebug() {
        return sParams != null && sParams.isDebug();
    }

    public static String getCurChannel() {
        return sParams == null ? null : sParams.getChannel();
    }

    public static String getPrdid() {
        return sParams == null ? null : sParams.getPrdid();
    }
}
