/*
 * Every call opens the same private preferences file through the application instance, so all
 * callers in the app share the values. saveData writes in the background with apply, and getData
 * returns the given default for a key that was never saved.
 */
package velmetia.demo.bulesky.utils;

import android.content.Context;
import android.content.SharedPreferences;

import velmetia.demo.application.DemoApplication;

/** Key/value strings saved on the device, kept across starts. */
public class LocalDataUtil {
    private static final String NAME = "bulesky_local_data";

    private static SharedPreferences prefs() {
        return DemoApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getData(String key, String def) {
        return prefs().getString(key, def);
    }
}
