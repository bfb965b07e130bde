/*
 * Builds analytics events and user-profile updates and hands them to SensorsDataUploadController.
 * Track events combine a device-info map built from system APIs, the persisted super properties
 * from SuperPropertiesSP, the caller's properties, and per-event network and first-day flags;
 * profile updates carry only the caller's properties. While PrivacyManager reports the Android id
 * as disabled, each event is parked in mCacheList instead of sent, and disableAndroidId(false)
 * rebuilds device info and replays the queue in order. All super-property reads and writes lock on
 * superPropertiesSP so that no read-modify-write interleaves with another.
 */
package com.telmeno.core.sensorsdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Response;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.device.Machine;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.deviceActivate.PrivacyManager;
import com.telmeno.core.sensorsdata.sp.FirstDaySP;
import com.telmeno.core.sensorsdata.sp.SuperPropertiesSP;
import com.telmeno.core.sensorsdata.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDataApi {

    private static final String TAG = "StatisticsDataApi";
    private final SuperPropertiesSP superPropertiesSP;
    private final FirstDaySP firstDaySP;
    private SimpleDateFormat mIsFirstDayDateFormat;

    private String mAndroidId = null;
    private Map<String, Object> mDeviceInfo;

    /**
     * Stays null until the first event is deferred, and is created under this object's lock. Once
     * created, the list itself is the lock for adds and replay.
     */
    private List<CacheBean> mCacheList;

    /**
     * Properties are stored by reference, so whatever the caller has changed in that object by
     * replay time is what gets sent.
     */
    private void cache(EventType eventType, String eventName, JSONObject properties) {
        synchronized (this) {
            if (mCacheList == null) {
                mCacheList = new ArrayList<>();
            }
        }
        synchronized (mCacheList) {
            mCacheList.add(new CacheBean(eventType, eventName, properties));
        }
    }


    private static class InnerStatisticsDataApi {
        /**
         * Holder idiom: the instance is created when this class is first loaded through
         * getInstance, and class initialization guarantees a single instance without explicit
         * locking.
         */
        private static final StatisticsDataApi STATISTICS_DATA_API = new StatisticsDataApi();
    }

    public static StatisticsDataApi getInstance() {
        return InnerStatisticsDataApi.STATISTICS_DATA_API;
    }

    /**
     * True when nothing is stored yet, or when the stored value equals time formatted as
     * yyyy-MM-dd in the default locale; a stored value from any other day gives false.
     * Synchronized because the formatter is created lazily here, and SimpleDateFormat is not safe
     * to use from several threads at once.
     */
    private synchronized boolean isFirstDay(long time) {
        String storedDate = firstDaySP.get();
        if (TextUtils.isEmpty(storedDate)) {
            return true;
        } else {
            if (mIsFirstDayDateFormat == null) {
                mIsFirstDayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
            String today = mIsFirstDayDateFormat.format(time);
            return storedDate.equals(today);
        }
    }

    /**
     * Collects device facts into a read-only map. Each lookup that can fail is wrapped on its own,
     * so a failure only leaves out its keys (SDK version, app version) or falls back to
     * DisplayMetrics sizes. $device_id appears only when mAndroidId is non-empty, which is why
     * both callers set mAndroidId first.
     */
    private Map<String, Object> setupDeviceInfo() {
        final Map<String, Object> deviceInfo = new HashMap<>();

        {
            deviceInfo.put("$os", "Android");

            try {
                IModuleSceneAdService service = ModuleService.getService(IModuleSceneAdService.class);
                deviceInfo.put("sdk_version_name", service.getSDKVersionName());
                deviceInfo.put("sdk_version_code", service.getSDKVersionCode());
            } catch (Exception e) {
            }

            final String osVersion = Build.VERSION.RELEASE;
            deviceInfo.put("$os_version", osVersion == null ? "UNKNOWN" : osVersion);
            deviceInfo.put("$manufacturer", StatisticsDataAUtils.getManufacturer());
            final String model = Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                deviceInfo.put("$model", "UNKNOWN");
            } else {
                deviceInfo.put("$model", model.trim());
            }
            try {
                final PackageManager manager = SceneAdSdk.getApplication().getPackageManager();
                final PackageInfo packageInfo = manager.getPackageInfo(SceneAdSdk.getApplication().getPackageName(), 0);
                deviceInfo.put("$app_version", packageInfo.versionName);
            } catch (Exception e) {
                LogUtils.loge(TAG, "Exception getting app version name");
                LogUtils.loge(TAG, e);
            }


            final Resources resources = SceneAdSdk.getApplication().getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            try {
                final WindowManager windowManager = (WindowManager) SceneAdSdk.getApplication()
                        .getSystemService(Context.WINDOW_SERVICE);
                final Display display = windowManager.getDefaultDisplay();
                final int rotation = display.getRotation();
                // From API 17 the real display size replaces DisplayMetrics, which can leave out
                // system decoration. The rotation then lets StatisticsDataAUtils report width and
                // height for the device's natural orientation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    final Point size = new Point();
                    display.getRealSize(size);
                    widthPixels = size.x;
                    heightPixels = size.y;
                }
                deviceInfo.put("$screen_width", StatisticsDataAUtils.getNaturalWidth(rotation, widthPixels, heightPixels));
                deviceInfo.put("$screen_height", StatisticsDataAUtils.getNaturalHeight(rotation, widthPixels, heightPixels));
            } catch (Exception e) {
                // If the window service or display lookup throws, the DisplayMetrics values are
                // stored as they are, without rotation handling.
                deviceInfo.put("$screen_width", widthPixels);
                deviceInfo.put("$screen_height", heightPixels);
            }
            if (!TextUtils.isEmpty(mAndroidId)) {
                deviceInfo.put("$device_id", mAndroidId);
            }
        }
        return Collections.unmodifiableMap(deviceInfo);
    }

    private void trackEvent(EventType eventType, String eventName, JSONObject properties) {
        trackEvent(eventType, eventName, properties, null, null);
    }

    private void trackEvent(final EventType eventType, String eventName, final JSONObject properties, final Response.Listener<JSONObject> successListener, final Response.ErrorListener errorListener) {
        // Checked on every call, so caching stops as soon as disableAndroidId(false) clears the
        // flag; cached events keep no listeners.
        if (PrivacyManager.getInstance().isDisableAndroidId()) {
            cache(eventType, eventName, properties);
            return;
        }
        try {
            if (eventType.isTrack()) {
                // The merge order is device info, then super properties, then the caller's
                // properties. The network and first-day keys are put afterwards, so they replace
                // any same-named key from those sources.
                final JSONObject trackProperties = new JSONObject(mDeviceInfo);
                {
                    synchronized (superPropertiesSP) {
                        StatisticsDataAUtils.mergeJSONObject(superPropertiesSP.get(), trackProperties);
                    }
                }
                StatisticsDataAUtils.mergeJSONObject(properties, trackProperties);
                final String networkType = NetworkUtils.networkType(SceneAdSdk.getApplication());
                trackProperties.put("$wifi", networkType.equals("WIFI"));
                trackProperties.put("$network_type", networkType);
                trackProperties.put("$is_first_day", isFirstDay(System.currentTimeMillis()));
                // 直接替换离线缓存的device_id
                if (trackProperties.has("$device_id") && mDeviceInfo.containsKey("$device_id")) {
                    trackProperties.put("$device_id", mDeviceInfo.get("$device_id"));
                }
                SensorsDataUploadController.getInstance().trackEvent(eventName, trackProperties);
            } else if (eventType.isProfile()){
                // Profile updates start from an empty object, so no device info, super properties
                // or network flags are added, and eventName is ignored.
                final JSONObject profilePropertiesJSONObject = new JSONObject();

                StatisticsDataAUtils.mergeJSONObject(properties, profilePropertiesJSONObject);

                if (eventType == EventType.PROFILE_SET) {
                    SensorsDataUploadController.getInstance().profileSet(profilePropertiesJSONObject, successListener, errorListener);
                } else if (eventType == EventType.PROFILE_SET_ONCE) {
                    SensorsDataUploadController.getInstance().profileSetOnce(profilePropertiesJSONObject, successListener, errorListener);
                }
            }
        } catch (JSONException exception) {
            // A JSON failure drops the event after printing the trace; nothing is cached or
            // retried.
            exception.printStackTrace();
        }
    }

    public void track(String eventName, JSONObject properties) {
        trackEvent(EventType.TRACK, eventName, properties);
    }

    public void track(String eventName) {
        // Sends the event with no caller properties, so it carries only the device, super and
        // automatic keys.
        trackEvent(EventType.TRACK, eventName, new JSONObject());
    }

    public void profileSet(JSONObject properties) {
        // No listeners are given, so the upload controller substitutes ones that ignore the
        // outcome.
        trackEvent(EventType.PROFILE_SET, null, properties);
    }

    public void profileSetOnce(JSONObject properties, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        trackEvent(EventType.PROFILE_SET_ONCE, null, properties, successListener, errorListener);
    }


    public void registerSuperProperties(JSONObject superProperties) {
        if (superProperties == null) {
            return;
        }
        // Read, merge and commit happen under one lock, so a concurrent register, unregister or
        // clear cannot lose this update.
        synchronized (superPropertiesSP) {
            JSONObject propertiesJSONObject = superPropertiesSP.get();

            StatisticsDataAUtils.mergeSuperJSONObject(superProperties, propertiesJSONObject);


            superPropertiesSP.commit(propertiesJSONObject);
        }
    }

    /**
     * Clears all previously set Super Properties. The next
     * tracked event will not contain these properties.
     */
    public void clearSuperProperties() {
        synchronized (superPropertiesSP) {
            superPropertiesSP.commit(new JSONObject());
        }
    }

    /**
     * Remove a single superProperty, so that it will not be sent with future calls to
     * {@link #track(String, JSONObject)}.
     * <p/>
     * <p>If there is a superProperty registered with the given name, it will be permanently
     * removed from the existing superProperties.
     * To clear all superProperties, use {@link #clearSuperProperties()}
     *
     * @param superPropertyName name of the property to unregister
     */
    public void unregisterSuperProperty(String superPropertyName) {
        synchronized (superPropertiesSP) {
            JSONObject propertiesJSONObject = superPropertiesSP.get();
            // Removing a name that is not present leaves the object unchanged, and it is committed
            // anyway.
            propertiesJSONObject.remove(superPropertyName);
            superPropertiesSP.commit(propertiesJSONObject);
        }
    }


    /**
     * Returns a JSONObject of the superProperties to be sent with every tracked event.
     * @return superProperties The Super Properties currently in effect.
     */
    public JSONObject getSuperProperties() {
        final JSONObject ret;
        synchronized (superPropertiesSP) {
            ret = superPropertiesSP.get();
        }
        return ret;
    }


    private StatisticsDataApi() {
        // Device info is built only when the Android id is allowed. Otherwise mDeviceInfo stays
        // null until disableAndroidId(false) builds it, and trackEvent caches events instead of
        // reading it.
        if (!PrivacyManager.getInstance().isDisableAndroidId()) {
            mAndroidId = Machine.getAndroidId(SceneAdSdk.getApplication());
            mDeviceInfo = setupDeviceInfo();
        }
        superPropertiesSP = new SuperPropertiesSP();
        firstDaySP = new FirstDaySP();
    }

    public void  disableAndroidId(boolean disable) {
        // Passing true changes nothing here. false enables the Android id in PrivacyManager, which
        // trackEvent reads; device info must be rebuilt before the replay, because trackEvent reads
        // mDeviceInfo.
        if (!disable) {
            PrivacyManager.getInstance().setDisableAndroidId(false);
            mAndroidId = Machine.getAndroidId(SceneAdSdk.getApplication());
            mDeviceInfo = setupDeviceInfo();

            // Replay calls trackEvent after the flag is cleared, so each event is sent rather than
            // added back to the list being iterated.
            if (mCacheList != null) {
                synchronized (mCacheList) {
                    for (CacheBean bean : mCacheList) {
                        trackEvent(bean.eventType, bean.eventName, bean.properties);
                    }
                    // Clearing after the loop means a later disableAndroidId(false) does not send
                    // the same events twice.
                    mCacheList.clear();
                }
            }
        }
    }

    /**
     * Holds one deferred call exactly as passed to cache, including the null eventName of profile
     * events.
     */
    private class CacheBean {
        EventType eventType;
        String eventName;
        JSONObject properties;

        public CacheBean(EventType eventType, String eventName, JSONObject properties) {
            this.eventType = eventType;
            this.eventName = eventName;
            this.properties = properties;
        }
    }
}
