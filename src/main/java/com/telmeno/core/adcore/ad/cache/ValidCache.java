/*
 * Immutable pairing of an AdInfo with the ad position type it was cached under; both values are
 * fixed at construction.
 */
package com.telmeno.core.adcore.ad.cache;

import com.telmeno.core.adcore.ad.data.AdInfo;

/** A cached ad as the pools' listeners see it: the ad and its type. */
public class ValidCache {
    private final AdInfo adInfo;
    private final int adPositionType;

    public ValidCache(AdInfo adInfo, int cacheType, int adPositionType) {
        this.adInfo = adInfo;
        this.adPositionType = adPositionType;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * This is the type passed to the constructor and is kept apart from adInfo's own
     * getAdPositionType.
     */
    public int getAdPositionType() {
        return adPositionType;
    }
}
