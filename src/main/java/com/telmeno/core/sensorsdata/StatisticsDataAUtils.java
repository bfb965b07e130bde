/*
 * Static helpers for analytics payloads: the device maker with a fallback, screen size given for
 * the upright orientation, and two ways of merging JSON properties. The case-insensitive merge
 * first clears clashing keys, then reuses the plain merge.
 */
package com.telmeno.core.sensorsdata;

import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of the analytics payloads. */
public final class StatisticsDataAUtils {

    private StatisticsDataAUtils() {
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // An empty or null maker gives UNKNOWN; any other value has surrounding spaces trimmed.
        return TextUtils.isEmpty(manufacturer) ? "UNKNOWN" : manufacturer.trim();
    }

    /** The width of the screen held upright (rotation is a Surface.ROTATION_* value). */
    public static int getNaturalWidth(int rotation, int width, int height) {
        // For example, a 1920x1080 report at ROTATION_90 gives width 1080 and height 1920; at
        // ROTATION_0 or ROTATION_180 the values pass through unchanged.
        return isTurned(rotation) ? height : width;
    }

    public static int getNaturalHeight(int rotation, int width, int height) {
        return isTurned(rotation) ? width : height;
    }

    private static boolean isTurned(int rotation) {
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /** Copies every key of source into dest, replacing same-named keys; a null source adds nothing. */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) {
        if (source == null) {
            return;
        }
        try {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A failing key stops the loop and leaves the keys copied so far in dest.
                dest.put(key, source.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Like mergeJSONObject, but a key replaces the dest keys that differ from it only in case. */
    public static void mergeSuperJSONObject(JSONObject source, JSONObject dest) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Matches are collected first and removed afterwards, so dest is not changed while its
            // key iterator is running.
            List<String> sameNames = new ArrayList<>();
            Iterator<String> destKeys = dest.keys();
            while (destKeys.hasNext()) {
                String destKey = destKeys.next();
                if (destKey.equalsIgnoreCase(key)) {
                    sameNames.add(destKey);
                }
            }
            for (String name : sameNames) {
                dest.remove(name);
            }
        }
        // For example, source {"Name":1} with dest {"name":0,"NAME":2} removes both dest keys and
        // leaves {"Name":1}.
        mergeJSONObject(source, dest);
    }
}
