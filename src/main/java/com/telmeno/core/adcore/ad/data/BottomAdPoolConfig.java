/*
 * Groups the pool configs that loaded (poolConfigs) apart from those the platform reported errors
 * for (errorPoolConfigs). Each item extends PositionConfigBean, so a pool carries a full position
 * config, bid and waterfall items included, plus its adPoolId.
 */
package com.telmeno.core.adcore.ad.data;

import java.util.List;

/** The bottom (fallback) pool's config: per ad position type, the pool to load and its minimum. */
public class BottomAdPoolConfig {
    public List<SuccessPositionConfigItem> poolConfigs;
    public List<ErrorPositionConfigItem> errorPoolConfigs;

    public BottomAdPoolConfig(List<SuccessPositionConfigItem> poolConfigs, List<ErrorPositionConfigItem> errorPoolConfigs) {
        this.poolConfigs = poolConfigs;
        this.errorPoolConfigs = errorPoolConfigs;
    }

    public static class BottomAdPoolConfigItem extends PositionConfigBean {
        public String adPoolId;

        public String getAdPoolId() {
            return adPoolId;
        }
    }

    public static class SuccessPositionConfigItem extends BottomAdPoolConfigItem {
        public int minCacheAdCount;
    }

    public static class ErrorPositionConfigItem extends BottomAdPoolConfigItem {
        /**
         * The platform's text for why this pool's config failed.
         */
        public String errorMsg;
    }
}
