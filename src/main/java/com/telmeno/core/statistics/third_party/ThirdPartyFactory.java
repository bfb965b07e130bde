/*
 * Supplies one shared uploader that forwards an event and its properties to StatisticsDataApi's
 * track. It sends a copy tagged with an extra upload_channel key. getStatistics returns the same
 * lambda instance on every call.
 */
package com.telmeno.core.statistics.third_party;

import android.content.Context;

import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.sensorsdata.StatisticsDataApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the uploader of a third-party analytics service, which gets the ad impressions and clicks.
 * No third-party SDK is in the app, so the uploader hands them to the app's own analytics upload,
 * marked with upload_channel "third_party".
 */
public final class ThirdPartyFactory {

    public interface IThirdPartyStatistics {
        void execUpload(Context context, String event, JSONObject properties);
    }

    private static final IThirdPartyStatistics STATISTICS = (context, event, properties) -> {
        try {
            // Copying through the JSON text leaves the caller's object untouched when the tag is
            // added. properties must not be null, since its toString is read here, outside the
            // catch.
            JSONObject copy = new JSONObject(properties.toString());
            copy.put("upload_channel", "third_party");
            StatisticsDataApi.getInstance().track(event, copy);
        } catch (JSONException e) {
            // A JSON failure is only logged, and the event is then not tracked.
            LogUtils.loge(null, "third party upload failed: " + e.getMessage());
        }
    };

    private ThirdPartyFactory() {
    }

    public static IThirdPartyStatistics getStatistics() {
        return STATISTICS;
    }
}
