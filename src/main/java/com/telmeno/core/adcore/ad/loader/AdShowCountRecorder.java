/*
 * Keeps one process-wide instance backed by a private SharedPreferences file. Each count is stored
 * under the key's name prefixed with the day as yyyyMMdd. A new day therefore starts from zero,
 * while older days' entries stay in the file. Both methods are synchronized, so a
 * read-increment-write in recordShow does not interleave with another call on the instance.
 */
package com.telmeno.core.adcore.ad.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmeno.core.adcore.core.SceneAdSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Counts today's shows per code position ("crowd-position-code" key), kept on the device. */
public class AdShowCountRecorder {
    private static final AdShowCountRecorder INSTANCE = new AdShowCountRecorder();

    public static AdShowCountRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Requires SceneAdSdk.getApplication() to be non-null at call time.
     */
    private SharedPreferences prefs() {
        return SceneAdSdk.getApplication().getSharedPreferences("xmscenesdk_ad_show_count", Context.MODE_PRIVATE);
    }

    private static String today() {
        // Uses the device's default time zone for the day; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public synchronized int getShowCount(String key) {
        return prefs().getInt(today() + "_" + key, 0);
    }

    public synchronized void recordShow(String key) {
        String dayKey = today() + "_" + key;
        // apply writes asynchronously, but the in-memory value is updated at once, so the next
        // getShowCount sees the increment.
        prefs().edit().putInt(dayKey, prefs().getInt(dayKey, 0) + 1).apply();
    }
}
