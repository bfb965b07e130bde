/*
 * Thin wrapper over android.util.Log, gated by one static switch. Every level checks the flag,
 * maps a null tag to the default, and turns a null message into the text "null" through
 * String.valueOf.
 */
package com.telmeno.core.base.utils.log;

import android.util.Log;

/** The SDK's log: Android's log under the given tag (a default one for null), while enabled. */
public final class LogUtils {

    private static final String DEFAULT_TAG = "xmscenesdk";
    /**
     * Starts false, so nothing is logged until setLogEnable(true) is called.
     */
    private static boolean sLogEnable;

    private LogUtils() {
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static boolean isLogEnable() {
        return sLogEnable;
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void logv(String tag, String msg) {
        if (sLogEnable) {
            Log.v(tag(tag), String.valueOf(msg));
        }
    }

    public static void logd(String tag, String msg) {
        if (sLogEnable) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void logi(String tag, String msg) {
        if (sLogEnable) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void logw(String tag, String msg) {
        if (sLogEnable) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, String msg) {
        if (sLogEnable) {
            Log.e(tag(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, Throwable throwable) {
        if (sLogEnable) {
            // The throwable's toString becomes the message, and Log.e appends its stack trace.
            Log.e(tag(tag), String.valueOf(throwable), throwable);
        }
    }
}
