/*
 * Persists a JSON object as its string form under one key in the sensorsdata preferences. Callers
 * read a parsed copy, change it, and commit the whole object back.
 */
package com.telmeno.core.sensorsdata.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmeno.core.adcore.core.SceneAdSdk;

import org.json.JSONException;
import org.json.JSONObject;

/** The super properties, kept across runs; get() returns a fresh copy each time. */
public class SuperPropertiesSP {

    private static final String KEY = "super_properties";

    private final SharedPreferences preferences;

    public SuperPropertiesSP() {
        preferences = SceneAdSdk.getApplication().getSharedPreferences("sensorsdata", Context.MODE_PRIVATE);
    }

    public JSONObject get() {
        try {
            // An absent key gives an empty object, and stored text that fails to parse also gives
            // an empty object.
            return new JSONObject(preferences.getString(KEY, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void commit(JSONObject properties) {
        preferences.edit().putString(KEY, properties.toString()).apply();
    }
}
