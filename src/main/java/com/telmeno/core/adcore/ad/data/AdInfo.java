/*
 * Immutable record of a loaded ad: the position and source it came from, the source's placement
 * id, its position type and its eCPM, all fixed at construction.
 */
package com.telmeno.core.adcore.ad.data;

/** What a caller may learn of a loaded ad. */
public class AdInfo {
    private final String adPosId;
    private final String source;
    private final String placementId;
    private final int adPositionType;
    /**
     * Stored exactly as given to the constructor, with no rounding or change of unit here.
     */
    private final double ecpm;

    public AdInfo(String adPosId, String source, String placementId, int adPositionType, double ecpm) {
        this.adPosId = adPosId;
        this.source = source;
        this.placementId = placementId;
        this.adPositionType = adPositionType;
        this.ecpm = ecpm;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getSource() {
        return source;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public double getEcpm() {
        return ecpm;
    }
}
