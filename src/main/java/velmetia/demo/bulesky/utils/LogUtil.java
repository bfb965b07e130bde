/*
 * Thin wrappers over android.util.Log that write every message under one fixed tag, at info, debug
 * or error level, so the app's lines can be filtered together.
 */
package velmetia.demo.bulesky.utils;

import android.util.Log;

/** The app's log, under one tag. */
public class LogUtil {
    private static final String TAG = "velmetia";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
