/*
 * Mapped from the "data" of the position reply. bindItems then copies position-level values into
 * each item, because items are later used apart from their bean. Items from bidConfigs are marked
 * as bids and those from adConfig as waterfall. Both lists start empty, so a reply without them
 * still gives lists that can be iterated. An item's show-count key and position type depend on
 * that binding.
 */
package com.telmeno.core.adcore.ad.data;

import android.text.TextUtils;

import com.telmeno.core.adcore.ad.loader.manager.AutoStrategyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad position's config from the ad platform: its bid items (bidConfigs) and its waterfall
 * items (adConfig), read by AdLoaderFactory, and the cache and limit rules of the position.
 */
public class PositionConfigBean {
    public String adPosId;
    public String vAdPosId;
    public String adPosName;
    public int adPositionType;
    public String stgId;
    public String stgName;
    public String crowdId;
    public boolean autoStrategy;
    public String autoStrategyId;
    /** The auto strategy's eCPM levels (lowEcpm, highEcpm, level). */
    public List<AutoStrategyManager.EcpmLevel> ecpmLevels;
    /** Integer.MAX_VALUE means the platform sent no eCPM limit. */
    public int ecpmLimit = Integer.MAX_VALUE;
    public boolean cacheNotEmptyAutoBidding;
    public boolean cacheEmptyAutoPush;
    public String limitStg;
    public List<String> limitAdId;
    public List<String> limitPlatform;
    /**
     * Starts empty, so bindItems and callers can iterate even when the reply leaves the list out.
     */
    public ArrayList<PositionConfigItem> bidConfigs = new ArrayList<>();
    /**
     * The waterfall items, bound with bid set to false.
     */
    public ArrayList<PositionConfigItem> adConfig = new ArrayList<>();

    /** Tells each item its position and whether it bids; called once the config is parsed. */
    public PositionConfigBean bindItems() {
        for (PositionConfigItem item : bidConfigs) {
            item.bind(this, true);
        }
        for (PositionConfigItem item : adConfig) {
            item.bind(this, false);
        }
        return this;
    }

    public boolean isAutoStrategy() {
        return autoStrategy;
    }

    public String getAutoStrategyId() {
        return autoStrategyId;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public ArrayList<PositionConfigItem> getBidConfigs() {
        return bidConfigs;
    }

    public ArrayList<PositionConfigItem> getAdConfig() {
        return adConfig;
    }

    public String getStgId() {
        return stgId;
    }

    public int getEcpmLimit() {
        return ecpmLimit;
    }

    public boolean isCacheNotEmptyAutoBidding() {
        return cacheNotEmptyAutoBidding;
    }

    public boolean isCacheEmptyAutoPush() {
        return cacheEmptyAutoPush;
    }

    public String getLimitStg() {
        return limitStg;
    }

    public List<String> getLimitAdId() {
        return limitAdId;
    }

    public List<String> getLimitPlatform() {
        return limitPlatform;
    }

    public String getVAdPosId() {
        return vAdPosId;
    }

    /** One source's code position (adId on adPlatform) within the position. */
    public static class PositionConfigItem {
        public String adId;
        public String adPlatform;
        public int adPositionType;
        public Double thirdEcpm;
        public int priorityS;
        public int weightL;
        /** Shows allowed while the item's eCPM is at or above the position's ecpmLimit; 0 = no cap. */
        public int maxShowCount;
        /**
         * These three are filled only by bind, not by parsing, so they hold their defaults until
         * bindItems runs.
         */
        private transient boolean bid;
        private transient String adPosId;
        private transient String crowdId;

        void bind(PositionConfigBean position, boolean isBid) {
            bid = isBid;
            // The virtual position id wins when present: vAdPosId "v1" with adPosId "100" gives
            // "v1", while an empty or null vAdPosId falls back to "100".
            adPosId = TextUtils.isEmpty(position.vAdPosId) ? position.adPosId : position.vAdPosId;
            crowdId = position.crowdId;
            // 0 means the item came without its own type, so it takes the position's; a non-zero
            // type from the reply is kept.
            if (adPositionType == 0) {
                adPositionType = position.adPositionType;
            }
        }

        public Double getThirdEcpm() {
            return thirdEcpm;
        }

        public String getAdPlatform() {
            return adPlatform;
        }

        public String getAdId() {
            return adId;
        }

        public int getAdPositionType() {
            return adPositionType;
        }

        /** "crowd-position-code" when the item has a show cap, else null. */
        public String getRecordShowCountKey() {
            // Example: crowdId "c1", position "100", adId "a7" and maxShowCount 3 give
            // "c1-100-a7". With maxShowCount 0 the result is null, matching no cap.
            return maxShowCount > 0 ? crowdId + "-" + adPosId + "-" + adId : null;
        }

        public int getMaxShowCount() {
            return maxShowCount;
        }

        public int getPriorityS() {
            return priorityS;
        }

        public int getWeightL() {
            return weightL;
        }

        /**
         * True for items from bidConfigs after bindItems; false for adConfig items and for items
         * not yet bound.
         */
        public boolean isBid() {
            return bid;
        }
    }
}
