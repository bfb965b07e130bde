/*
 * Mapped from the "data" of the highEcpmPool reply. Pool configs arrive as success and error
 * lists, both for the high-eCPM pools and for the bottom pools; the bottom pools use
 * BottomAdPoolConfig's item classes. Success items add nothing to the base item, while error items
 * add the platform's message.
 */
package com.telmeno.core.adcore.ad.data;

import java.util.List;

/**
 * The high-eCPM pool config from the ad platform: one pool per ad position type, and the bottom
 * pool's config, which comes with it.
 */
public class HighEcpmPositionConfigBean {
    public List<SuccessPositionConfigItem> poolConfigs;
    public List<ErrorPositionConfigItem> errorPoolConfigs;
    public List<BottomAdPoolConfig.SuccessPositionConfigItem> bottomAdPoolConfigs;
    public List<BottomAdPoolConfig.ErrorPositionConfigItem> errorBottomAdPoolConfigs;

    /** A pool is loaded like a position; its durations are in seconds. */
    public static class HighEcpmPositionConfigItem extends PositionConfigBean {
        public String adPoolId;
        public int minCacheCount;
        public int stepCount;
        public int minDuration;
        public int maxDuration;

        public String getAdPoolId() {
            return adPoolId;
        }
    }

    public static class SuccessPositionConfigItem extends HighEcpmPositionConfigItem {
    }

    public static class ErrorPositionConfigItem extends HighEcpmPositionConfigItem {
        public String errorMsg;
    }
}
