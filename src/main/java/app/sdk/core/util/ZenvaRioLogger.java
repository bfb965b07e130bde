/*
 * Forwards messages to android.util.Log at info, debug or warn level and drops them all while the
 * shared switch is off, which is its starting state.
 */
package app.sdk.core.util;

import android.util.Log;

/**
 * The anti-addiction module's log, written only while its switch is on
 * (ZenvaRioAPI.setLogEnable, through ZenvaRioStateManager.setLogEnable).
 */
public final class ZenvaRioLogger {

    /**
     * volatile, so a switch flipped on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean enable;

    private ZenvaRioLogger() {
    }

    public static void setEnable(boolean logEnable) {
        enable = logEnable;
    }

    public static void log(String tag, String msg) {
        if (enable) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enable) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enable) {
            Log.w(tag, msg);
        }
    }
}
