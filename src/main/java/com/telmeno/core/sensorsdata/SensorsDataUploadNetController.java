/*
 * Package-private uploader. Its three entry points each fix the record type and hand off to
 * upload, which wraps the properties in one JSON record and adds a JsonObjectRequest to the
 * controller's own Volley queue. Profile records carry a null event name, and success and error go
 * straight to the caller's listeners.
 */
package com.telmeno.core.sensorsdata;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telmeno.core.base.net.ServerSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics records to the analytics server: POST {type, event, time, properties} as JSON to
 * ServerSettings.analyticsUrl() + "upload"; the reply JSON goes to the listener.
 */
class SensorsDataUploadNetController {

    private final RequestQueue requestQueue;

    SensorsDataUploadNetController(Context context) {
        // The application context is used, so the queue does not hold on to an Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    void trackEvent(String eventName, JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        upload(EventType.TRACK, eventName, properties, listener, errorListener);
    }

    void profileSet(JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        upload(EventType.PROFILE_SET, null, properties, listener, errorListener);
    }

    void profileSetOnce(JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        upload(EventType.PROFILE_SET_ONCE, null, properties, listener, errorListener);
    }

    private void upload(EventType type, String eventName, JSONObject properties, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type.getEventType());
            // A null event name removes the key, so profile records are sent with no event field.
            record.put("event", eventName);
            record.put("time", System.currentTimeMillis());
            record.put("properties", properties);
        } catch (JSONException e) {
            // put with a non-null key only fails for non-finite numbers
        }
        // A JsonObjectRequest with a body is sent as POST, and the URL becomes the host followed
        // by /analytics/upload.
        requestQueue.add(new JsonObjectRequest(ServerSettings.analyticsUrl() + "upload", record, listener, errorListener));
    }
}
