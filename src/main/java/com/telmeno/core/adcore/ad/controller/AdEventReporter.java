/*
 * Lazily created singleton that passes an event name and its JSON properties straight to
 * StatisticsDataApi.track, adding nothing of its own.
 */
package com.telmeno.core.adcore.ad.controller;

import android.content.Context;

import com.telmeno.core.sensorsdata.StatisticsDataApi;

import org.json.JSONObject;

/** Hands each ad event built by StatisticsHelp to the analytics upload (StatisticsDataApi). */
public class AdEventReporter {
    private static volatile AdEventReporter instance;

    private AdEventReporter() {
    }

    /**
     * Double-checked locking on the volatile field creates a single reporter even if several
     * threads make the first call at once.
     */
    public static AdEventReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (AdEventReporter.class) {
                if (instance == null) {
                    instance = new AdEventReporter();
                }
            }
        }
        return instance;
    }

    public void reportEvent(String event, JSONObject properties) {
        StatisticsDataApi.getInstance().track(event, properties);
    }
}
