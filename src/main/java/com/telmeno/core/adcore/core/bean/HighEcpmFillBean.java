/*
 * Mutable bean describing a cached ad to bid against. AdWorker.loadFillHighEcpm reads only its
 * eCPM and stores it as the worker's lowest eCPM for the loaders. The remaining fields are only
 * carried here.
 */
package com.telmeno.core.adcore.core.bean;

/** A bid against a cached ad: only sources that beat the cached eCPM are loaded. */
public class HighEcpmFillBean {
    private String positionId;
    private String sourceType;
    /**
     * Primitive, so an unset bean gives 0.0, which AdWorker boxes into a non-null lowest eCPM.
     */
    private double ecpm;
    private String priority;
    private long cacheTime;

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
