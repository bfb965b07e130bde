/*
 * Reads device settings through the content resolver: the Android id, and whether developer
 * options and USB debugging are switched on.
 */
package com.telmeno.core.base.utils.device;

import android.content.Context;
import android.provider.Settings;

/** Device facts the SDK reports. */
public final class Machine {

    private Machine() {
    }

    /** The device's Android id, or null when it can't be read. */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isOpenDevelopmentSettings(Context context) {
        // A missing setting reads as the default 0, so an unset flag counts as off and any nonzero
        // value counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isOpenUsbDebug(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }
}
