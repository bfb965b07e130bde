/*
 * Carries one show flow's data from construction to the show result. The constructor fixes the
 * session and position ids and starts the clock. setPosition adds the config's names, setFill
 * records the load result and its time, and setShowResult records the show and its time. The
 * setters may be called again and each call overwrites; nothing checks their order, and the
 * getters read whatever was last set.
 */
package com.telmeno.core.adcore.ad.statistics.bean;

/**
 * One show flow of a position (the M_* events): prepared at load, got (filled or not), shown or
 * failed. sessionId is the flow's M-session id.
 */
public class AdShowRecord {
    private final String sessionId;
    private final String adPosId;
    /** The scene of the show; the SDK's own requests have none. */
    private String adScene;
    private String adPosName;
    private int adPosType;
    private String adPosTypeName;
    private String vAdPosId;
    private String vAdPosName;
    private String stgId;
    private String stgName;
    private String crowdPackId;
    private boolean cache;
    /**
     * Boxed, so a record whose load has no result yet can be told apart from one that didn't fill.
     */
    private Boolean isFill;
    private boolean success;
    private double adEcpmNumber;
    private double adEcpmReal;
    /**
     * Set at construction and never reset, this is the zero point of both take and preTake.
     */
    private final long startTime = System.currentTimeMillis();
    private long take;
    private long unitTake;
    private long preTake;
    private int resultCode;
    private String resultInfo;
    private int errorType;
    private int stgFeed;
    private int getFeed;
    private int fillFeed;

    public AdShowRecord(String sessionId, String adPosId) {
        this.sessionId = sessionId;
        this.adPosId = adPosId;
    }

    /** Copies the position's names and strategy once its config is known. */
    public void setPosition(String adPosName, int adPosType, String adPosTypeName, String vAdPosId, String stgId, String stgName, String crowdPackId) {
        this.adPosName = adPosName;
        this.adPosType = adPosType;
        this.adPosTypeName = adPosTypeName;
        this.vAdPosId = vAdPosId;
        // The virtual position name copies adPosName only when a virtual id exists, so a plain
        // position reports null for both.
        this.vAdPosName = vAdPosId == null ? null : adPosName;
        this.stgId = stgId;
        this.stgName = stgName;
        this.crowdPackId = crowdPackId;
    }

    /** The load's result: filled or not, from the cache or not, at what eCPM, and the feed counts. */
    public void setFill(boolean fill, boolean cache, double ecpm, int stgFeed, int getFeed, int fillFeed) {
        this.isFill = fill;
        this.cache = cache;
        this.adEcpmNumber = ecpm;
        // Both eCPM fields get the same value here.
        this.adEcpmReal = ecpm;
        // Measured from construction: built at 1000 ms and filled at 1350 ms gives take 350, and
        // unitTake gets the same 350.
        this.take = System.currentTimeMillis() - startTime;
        this.unitTake = take;
        this.stgFeed = stgFeed;
        this.getFeed = getFeed;
        this.fillFeed = fillFeed;
    }

    /** The show's result; preTake is the time from the load's start to the show. */
    public void setShowResult(boolean success, int resultCode, String resultInfo, int errorType) {
        this.success = success;
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
        this.errorType = errorType;
        // Also measured from construction, so it includes the load: built at 1000 and shown at
        // 2000 gives 1000, even when setFill gave 350. Calling this before setFill leaves take at
        // 0.
        this.preTake = System.currentTimeMillis() - startTime;
    }

    public String getSessionId() { return sessionId; }
    public String getAdPosId() { return adPosId; }
    public String getAdScene() { return adScene; }
    public String getAdPosName() { return adPosName; }
    public int getAdPosType() { return adPosType; }
    public String getAdPosTypeName() { return adPosTypeName; }
    public String getVAdPosId() { return vAdPosId; }
    public String getVAdPosName() { return vAdPosName; }
    public String getStgId() { return stgId; }
    public String getStgName() { return stgName; }
    public String getCrowdPackId() { return crowdPackId; }
    public boolean isCache() { return cache; }
    /** Null until the load has a result. */
    public Boolean getIsFill() { return isFill; }
    public boolean isSuccess() { return success; }
    public double getAdEcpmNumber() { return adEcpmNumber; }
    public double getAdEcpmReal() { return adEcpmReal; }
    public long getTake() { return take; }
    public long getUnitTake() { return unitTake; }
    public long getPreTake() { return preTake; }
    public int getResultCode() { return resultCode; }
    public String getResultInfo() { return resultInfo; }
    public int getErrorType() { return errorType; }
    public int getStgFeed() { return stgFeed; }
    public int getGetFeed() { return getFeed; }
    public int getFillFeed() { return fillFeed; }
}
