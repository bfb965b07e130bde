/*
 * Keeps the last configs in a static in-memory map backed by SharedPreferences, with each bean
 * stored as fastjson text under its own key. A read checks memory, then storage, and caches what
 * it parsed. A write updates both. Position configs use one key per ad position, while the
 * high-eCPM and global configs use one fixed key each. Storage is used only once SceneAdSdk has an
 * application.
 */
package com.telmeno.core.adcore.ad.loader.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.telmeno.core.adcore.ad.data.HighEcpmPositionConfigBean;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.config.GlobalConfigBean;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last configs fetched from the ad platform: in memory, and stored on the device so that a
 * failed fetch, even in a later run, can fall back to them.
 */
public final class PositionConfigCache {
    private static final String PREFS = "xmscenesdk_position_config";
    private static final String KEY_HIGH = "high_ecpm_config";
    private static final String KEY_GLOBAL = "global_config";

    /**
     * Beans of several types share one map; read checks the stored value against the requested
     * class.
     */
    private static final Map<String, Object> memory = new ConcurrentHashMap<>();

    private PositionConfigCache() {
    }

    public static PositionConfigBean getPositionConfig(String adPosId) {
        PositionConfigBean bean = read("position_" + adPosId, PositionConfigBean.class);
        // bindItems runs on every read, including reads served from memory.
        return bean == null ? null : bean.bindItems();
    }

    public static void savePositionConfig(String adPosId, PositionConfigBean bean) {
        write("position_" + adPosId, bean);
    }

    public static HighEcpmPositionConfigBean getHighEcpmConfig() {
        return read(KEY_HIGH, HighEcpmPositionConfigBean.class);
    }

    public static void saveHighEcpmConfig(HighEcpmPositionConfigBean bean) {
        write(KEY_HIGH, bean);
    }

    public static GlobalConfigBean getGlobalConfig() {
        return read(KEY_GLOBAL, GlobalConfigBean.class);
    }

    public static void saveGlobalConfig(GlobalConfigBean bean) {
        write(KEY_GLOBAL, bean);
    }

    private static <T> T read(String key, Class<T> type) {
        Object value = memory.get(key);
        // A value missing from memory, or of another type, falls through to storage.
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        // Before the application is set, only memory can answer.
        if (SceneAdSdk.getApplication() == null) {
            return null;
        }
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // A parsed bean is put into memory, so later reads skip parsing. A parse failure is
            // logged and returns null, and the stored text is left untouched.
            T bean = JSON.parseObject(json, type);
            memory.put(key, bean);
            return bean;
        } catch (RuntimeException e) {
            LogUtils.loge(null, "stored config " + key + " unreadable: " + e.getMessage());
            return null;
        }
    }

    private static void write(String key, Object bean) {
        // A null bean is ignored, so this class never clears a stored config.
        if (bean == null) {
            return;
        }
        memory.put(key, bean);
        // Memory is updated even without an application. apply writes to storage asynchronously,
        // so a new value is visible in memory before it reaches the file.
        if (SceneAdSdk.getApplication() != null) {
            prefs().edit().putString(key, JSON.toJSONString(bean)).apply();
        }
    }

    private static SharedPreferences prefs() {
        // Callers check getApplication first, because this call needs a non-null application.
        return SceneAdSdk.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
