/*
 * Stores one string in the sensorsdata preferences. The constructor writes today's date only when
 * no value is stored, so later constructions keep the first date.
 */
package com.telmeno.core.sensorsdata.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmeno.core.adcore.core.SceneAdSdk;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The first day the analytics ran on this device, yyyy-MM-dd; written on the first run. */
public class FirstDaySP {

    private static final String KEY = "first_day";

    private final SharedPreferences preferences;

    public FirstDaySP() {
        preferences = SceneAdSdk.getApplication().getSharedPreferences("sensorsdata", Context.MODE_PRIVATE);
        if (get().isEmpty()) {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(System.currentTimeMillis());
            // apply writes to disk in the background, but the in-memory preferences already return
            // the new value to get() straight away.
            preferences.edit().putString(KEY, today).apply();
        }
    }

    public String get() {
        return preferences.getString(KEY, "");
    }
}
