/*
 * Holds the parsed preload settings: adLoadQueueSize, and a list of entries that each pair an
 * adPosId with a vAdPosId. The list starts as an empty ArrayList.
 */
package com.telmeno.core.adcore.ad.data;

import java.util.ArrayList;
import java.util.List;

/** The preload config: the positions loaded into the cache at start, and how many at once. */
public class PreLoadBean {
    public int adLoadQueueSize;
    public List<AdConfigBean> positionList = new ArrayList<>();

    public static class AdConfigBean {
        public String adPosId;
        public String vAdPosId;

        @Override
        public String toString() {
            // Prints both ids in braces, for logging a position entry.
            return "{adPosId=" + adPosId + ", vAdPosId=" + vAdPosId + "}";
        }
    }
}
