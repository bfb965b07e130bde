/*
 * Immutable value naming the ad position to load; for an id of 123, toString gives
 * SceneAdRequest{adPosId=123}.
 */
package com.telmeno.core.base.common.ad;

/** An ad request: the ad position (the platform's adPosId) to load. */
public class SceneAdRequest {
    private final String adPosId;

    public SceneAdRequest(String adPosId) {
        this.adPosId = adPosId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    @Override
    public String toString() {
        return "SceneAdRequest{adPosId=" + adPosId + "}";
    }
}
