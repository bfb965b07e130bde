/*
 * Registry of ad sources kept in a concurrent map keyed by source type. The Baidu source is
 * created lazily on its first lookup when its app id is set, and every other source must be
 * registered explicitly.
 */
package com.telmeno.core.adcore.core;

import android.text.TextUtils;

import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.baiducore.BaiduSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad sources usable in this run, by source type. The SDK's own sources are registered once
 * their media id is set in SceneAdParams (Baidu: baiduAppId); others are registered by whoever
 * plugs them in.
 */
public class SourceManager {
    private static final SourceManager INSTANCE = new SourceManager();
    /**
     * Keyed by getSourceType(); registering a second source of the same type replaces the first.
     */
    private final Map<String, AdSource> sources = new ConcurrentHashMap<>();

    public static SourceManager getInstance() {
        return INSTANCE;
    }

    public void register(AdSource source) {
        sources.put(source.getSourceType(), source);
    }

    /** Null for a source that is not registered (and not configured). */
    public AdSource getAdSource(String sourceType) {
        // sourceType is checked for null first, because the concurrent map rejects null keys.
        // After the first lookup creates the Baidu source, later lookups find it in the map.
        if (sourceType != null && !sources.containsKey(sourceType) && BaiduSource.SOURCE_TYPE.equals(sourceType)
                && SceneAdSdk.getParams() != null && !TextUtils.isEmpty(SceneAdSdk.getParams().getBaiduAppId())) {
            register(new BaiduSource());
        }
        return sourceType == null ? null : sources.get(sourceType);
    }
}
