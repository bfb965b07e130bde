/*
 * Wraps one SensorsDataUploadNetController and forwards profile and track uploads to it, filling
 * in no-op Volley listeners so the net controller never gets a null listener from here. The
 * instance is created lazily on the first getInstance call, which builds the net controller from
 * SceneAdSdk.getApplication(), so the SDK application must be available by then.
 */
package com.telmeno.core.sensorsdata;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telmeno.core.adcore.core.SceneAdSdk;

import org.json.JSONObject;

class SensorsDataUploadController {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static SensorsDataUploadController sIns;

    private SensorsDataUploadNetController sensorsDataUploadNetController;

    private SensorsDataUploadController () {
        sensorsDataUploadNetController = new SensorsDataUploadNetController(SceneAdSdk.getApplication());
    }

    public static SensorsDataUploadController getInstance() {
        if (sIns == null) {
            synchronized (SensorsDataUploadController.class) {
                // The second check under the class lock stops two threads that both saw null from
                // creating two instances.
                if (sIns == null) {
                    sIns = new SensorsDataUploadController();
                }
            }
        }
        return sIns;
    }

    public void profileSet(JSONObject properties, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // A null listener is replaced with one that ignores the result, so callers may pass null
        // for either listener.
        if (successListener == null) {
            successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            };
        }
        if (errorListener == null) {
            errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
        }
        sensorsDataUploadNetController.profileSet(properties, successListener, errorListener);
    }

    public void profileSetOnce(JSONObject properties, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        if (successListener == null) {
            successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            };
        }
        if (errorListener == null) {
            errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
        }
        sensorsDataUploadNetController.profileSetOnce(properties, successListener, errorListener);
    }

    public void trackEvent(String eventName, JSONObject properties) {
        // Always passes listeners that ignore the result, so neither success nor failure of a
        // track upload reaches the caller.
        sensorsDataUploadNetController.trackEvent(eventName, properties, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
