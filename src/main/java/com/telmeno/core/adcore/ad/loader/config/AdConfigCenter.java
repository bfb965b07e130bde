/*
 * Gives the rest of the SDK typed reads of the global config that PositionConfigCache keeps, each
 * going through global(). When no config is cached, global() yields a fresh GlobalConfigBean with
 * default values instead of null. Per-type settings are found by a linear scan of the config's
 * list. tryRefreshAutoConfigByAdId asks PositionConfigController to fetch a position's config
 * again and only logs the outcome. The two share-pool reads are static and the rest go through the
 * singleton, but all read the cache at call time, so their values change as soon as the cache
 * does.
 */
package com.telmeno.core.adcore.ad.loader.config;

import com.telmeno.core.adcore.ad.controller.PositionConfigController;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.utils.log.LogUtils;

/** Reads the global config kept by PositionConfigCache, with defaults while none is known. */
public class AdConfigCenter {
    private static final AdConfigCenter INSTANCE = new AdConfigCenter();

    public static AdConfigCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The fallback bean is not stored back, so each call without a cached config builds a new one:
     * its booleans read false, projectId and sharePoolLimitEcpm read null, and configs is null.
     */
    private static GlobalConfigBean global() {
        GlobalConfigBean config = PositionConfigCache.getGlobalConfig();
        return config == null ? new GlobalConfigBean() : config;
    }

    public boolean isAllBidAdPutCache() {
        return global().allBidAdPutCache;
    }

    /** Never null: a type the config leaves out gets the defaults. */
    public GlobalConfigBean.ConfigsBean getGlobalConfigByAdType(int adType) {
        GlobalConfigBean config = global();
        if (config.configs != null) {
            // The first entry with a matching adType wins, so a duplicate later in the list is
            // never seen.
            for (GlobalConfigBean.ConfigsBean bean : config.configs) {
                if (bean.adType == adType) {
                    return bean;
                }
            }
        }
        // Built fresh on each call and not added to the config, so edits to it are lost; it
        // carries expireTime 1800 and overTime 5000.
        GlobalConfigBean.ConfigsBean bean = new GlobalConfigBean.ConfigsBean();
        bean.adType = adType;
        return bean;
    }

    /** Fetches the position's config again; the cache keeps the new one. */
    public void tryRefreshAutoConfigByAdId(String adPosId) {
        // Returns at once; the listener only logs, so a caller can't learn whether the refresh
        // worked.
        PositionConfigController.getInstance(SceneAdSdk.getApplication()).requestPositionConfig(adPosId, new ICommonRequestListener<PositionConfigBean>() {
            @Override
            public void onSuccess(PositionConfigBean bean) {
                LogUtils.logi(null, "refreshed the config of " + adPosId);
            }

            @Override
            public void onFail(String message) {
                LogUtils.logw(null, "refreshing the config of " + adPosId + " failed: " + message);
            }
        });
    }

    public String getProjectId() {
        return global().projectId;
    }

    public static boolean isOpenADCodeSharePool() {
        return global().openADCodeSharePool;
    }

    /**
     * Null when no config is cached or the config leaves the field out, so unboxing it without a
     * check can throw.
     */
    public static Double getADCodeSharePoolLimitEcpm() {
        return global().sharePoolLimitEcpm;
    }
}
