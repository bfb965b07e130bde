/*
 * Holds the global config's fields as public data, with lists keyed by ad type for per-type timing
 * and pool exclusions, which readers scan themselves.
 */
package com.telmeno.core.adcore.ad.loader.config;

import java.util.List;

/** The ad platform's global config, sent with each position config. */
public class GlobalConfigBean {
    public String projectId;
    public boolean openADCodeSharePool;
    /**
     * Boxed, so an absent value stays null rather than 0.
     */
    public Double sharePoolLimitEcpm;
    public boolean allBidAdPutCache;
    public List<ConfigsBean> configs;
    /** Per ad type, the positions left out of the high-eCPM pool. */
    public List<PoolConfig> highPoolConfigList;
    /** Per ad type, the positions left out of the bottom pool. */
    public List<PoolConfig> basePoolConfigList;

    public static class PoolConfig {
        public int adType;
        public List<String> positionIds;
    }

    /** Per ad type: how long a cached ad lasts (s) and how long a loader group waits (ms). */
    public static class ConfigsBean {
        public int adType;
        /**
         * Both defaults hold for any type the config leaves out, or sends without these fields.
         */
        public int expireTime = 1800;
        public int overTime = 5000;
    }
}
