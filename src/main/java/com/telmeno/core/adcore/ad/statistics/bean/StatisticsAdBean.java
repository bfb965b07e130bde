/*
 * Holds one ad's or one request's analytics fields as private state, with getters, and setters for
 * the fields callers fill in. Nothing here validates or derives a value: each setter stores what
 * it is given, and reads see the last write. Unset values take three forms: -1 for the fields that
 * start at it, 0 or false for other primitives, and null for strings, boxed values, lists and the
 * JSON object.
 */
package com.telmeno.core.adcore.ad.statistics.bean;

import java.util.List;

import org.json.JSONObject;

/**
 * The fields of one ad's (or one position request's) analytics events, read by StatisticsHelp.
 * -1 marks an unset time or eCPM where StatisticsHelp leaves the field out.
 */
public class StatisticsAdBean {
    /**
     * Start and finish are stored separately, and no method here turns them into adRequestTake. A
     * caller sets that duration itself, for instance 300 when the request starts at 1500 and
     * finishes at 1800.
     */
    private long startRequestTime;
    private long finishRequestTime;
    private long adRequestTake;
    /**
     * These durations start at 0, not -1, so the bean cannot tell a zero duration from one that
     * was never set.
     */
    private long adRewardTake;
    private long adClickTake;
    private long adCloseTake;
    private long adImpressionTake;
    private long adRewardCloseTake;
    private long adImpressingTake;
    private long s2sRequestPriceTake;
    private long s2sRequestMaterialTake;
    /**
     * The only duration that starts at -1, so it is the one StatisticsHelp can leave out; setting
     * 0 reports a real zero wait.
     */
    private long stratifyBestWaiting = -1;
    private long cacheTake;
    private String cachePoolStrWhenAdShow;
    private String placementId;
    /**
     * Starts as the string "1", so a bean whose strategy type is never set still reports that
     * value instead of null.
     */
    private String stgType = "1";
    private String priority;
    private String bidType;
    private String sourceId;
    private String stgId;
    private String stgName;
    private String crowdId;
    private String adModule;
    private String adModuleName;
    /**
     * Four session ids are kept apart, and nothing here ties one to another; each setter replaces
     * only its own.
     */
    private String sessionId;
    private String reqSessionId;
    private String sourceSessionId;
    private String mSessionId;
    private String fetchLocalStgReason;
    private String cachePlacementId;
    private String cacheSourceId;
    private String currentPlacementId;
    private String currentSourceId;
    private String limitStg;
    /**
     * predictEcpm is kept as a string, unlike the double eCPM fields below.
     */
    private String predictEcpm;
    private String predictId;
    private String configResultMessage;
    private String adPosId;
    private String mediation;
    private String mediationId;
    private String aderIds;
    private String adFromId;
    private String adAppName;
    private String adAppPackageName;
    private String adAppDeveloperName;
    private String adReflectionAbnormalClassName;
    private String advertiser;
    private String adTitle;
    private String adDesc;
    private String adStyleName;
    private String adSdkVersionName;
    private String fillAdpos;
    private String positionId;
    private String vAdPosId;
    private String vAdPosName;
    private String adPosName;
    private String adPositionTypeName;
    private String csjRequestId;
    private String placementRequestId;
    private String bidRange;
    private String wtfRange;
    private String bidSourceId;
    private String autoStrategyVersion;
    private String adpoolAdposId;
    private String cachePlacementPriority;
    private String currentPlacementPriority;
    private String adPosDbId;
    /**
     * The int fields start at 0, so a count, type or level that was never set reads the same as a
     * real 0.
     */
    private int impressionType;
    private int impressionOrder;
    private int todayImpTimes;
    private int totalImpTimes;
    private int unitRequestNum;
    private int unitRequestType;
    private int fillCount;
    private int weight;
    private int limitType;
    private int preloadType;
    private int configResultCode;
    private int adType;
    private int adStyle;
    private int adMode;
    private int adSdkVersionCode;
    private int fillType;
    private int adPositionType;
    private int showLimit;
    private int ecpmLimit;
    private int loadMode;
    private int targetAdWorkerHashCode;
    private int bidLevel;
    private int wtfLevel;
    private int autoConfigWtfCount;
    private int autoStrategyType;
    /**
     * adPoolCachePlacementEcpm, cachePlacementEcpm and currentPlacementEcpm start at -1 and can be
     * left out when unset; adEcpm, adEcpmReveal, bidPrice and trueEcpm start at 0.
     */
    private double adPoolCachePlacementEcpm = -1;
    private double adEcpm;
    private double adEcpmReveal;
    private double cachePlacementEcpm = -1;
    private double currentPlacementEcpm = -1;
    private double bidPrice;
    private double trueEcpm;
    /**
     * Boxed, so these read null until set, and a caller that unboxes them must check first.
     */
    private Double cachePrice;
    private Double promotionPrdEcpm;
    /**
     * Boxed booleans have three states: null for unknown, besides true and false.
     */
    private Boolean isClickSame;
    private Boolean isShowWithView;
    private Boolean isSameResource;
    private Boolean hasAutoConfig;
    /**
     * The plain booleans start false, except sourceRequestUpload, which starts true.
     */
    private boolean install;
    private boolean sourceRequestUpload = true;
    private boolean useLocalStg;
    private boolean predict;
    private boolean singleAdOpenShare;
    private boolean openShare;
    /**
     * The setters keep the list they are given, not a copy, so a caller that changes its list
     * later changes what this bean reports.
     */
    private List<String> limitAdId;
    private List<String> limitPlatform;
    private JSONObject eventDataJsonObject;

    public long getStartRequestTime() { return startRequestTime; }
    /**
     * Times are stored exactly as given, with no check on their range or order.
     */
    public void setStartRequestTime(long startRequestTime) { this.startRequestTime = startRequestTime; }
    public long getFinishRequestTime() { return finishRequestTime; }
    public void setFinishRequestTime(long finishRequestTime) { this.finishRequestTime = finishRequestTime; }
    public long getAdRequestTake() { return adRequestTake; }
    public void setAdRequestTake(long adRequestTake) { this.adRequestTake = adRequestTake; }
    public long getAdRewardTake() { return adRewardTake; }
    public long getAdClickTake() { return adClickTake; }
    public void setAdClickTake(long adClickTake) { this.adClickTake = adClickTake; }
    public long getAdCloseTake() { return adCloseTake; }
    public void setAdCloseTake(long adCloseTake) { this.adCloseTake = adCloseTake; }
    public long getAdImpressionTake() { return adImpressionTake; }
    public void setAdImpressionTake(long adImpressionTake) { this.adImpressionTake = adImpressionTake; }
    public long getAdRewardCloseTake() { return adRewardCloseTake; }
    public long getAdImpressingTake() { return adImpressingTake; }
    public long getS2SRequestPriceTake() { return s2sRequestPriceTake; }
    public long getS2SRequestMaterialTake() { return s2sRequestMaterialTake; }
    /**
     * Passing -1 to the setter puts the field back in its unset state.
     */
    public long getStratifyBestWaiting() { return stratifyBestWaiting; }
    public void setStratifyBestWaiting(long stratifyBestWaiting) { this.stratifyBestWaiting = stratifyBestWaiting; }
    public long getCacheTake() { return cacheTake; }
    public void setCacheTake(long cacheTake) { this.cacheTake = cacheTake; }
    public String getCachePoolStrWhenAdShow() { return cachePoolStrWhenAdShow; }
    public String getPlacementId() { return placementId; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }
    public String getStgType() { return stgType; }
    /**
     * Passing null replaces the "1" default with null.
     */
    public void setStgType(String stgType) { this.stgType = stgType; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getBidType() { return bidType; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getStgId() { return stgId; }
    public void setStgId(String stgId) { this.stgId = stgId; }
    public String getStgName() { return stgName; }
    public void setStgName(String stgName) { this.stgName = stgName; }
    public String getCrowdId() { return crowdId; }
    public void setCrowdId(String crowdId) { this.crowdId = crowdId; }
    public String getAdModule() { return adModule; }
    public String getAdModuleName() { return adModuleName; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getReqSessionId() { return reqSessionId; }
    public void setReqSessionId(String reqSessionId) { this.reqSessionId = reqSessionId; }
    public String getSourceSessionId() { return sourceSessionId; }
    public void setSourceSessionId(String sourceSessionId) { this.sourceSessionId = sourceSessionId; }
    public String getMSessionId() { return mSessionId; }
    public void setMSessionId(String mSessionId) { this.mSessionId = mSessionId; }
    public String getFetchLocalStgReason() { return fetchLocalStgReason; }
    public void setFetchLocalStgReason(String fetchLocalStgReason) { this.fetchLocalStgReason = fetchLocalStgReason; }
    public String getCachePlacementId() { return cachePlacementId; }
    public void setCachePlacementId(String cachePlacementId) { this.cachePlacementId = cachePlacementId; }
    public String getCacheSourceId() { return cacheSourceId; }
    public void setCacheSourceId(String cacheSourceId) { this.cacheSourceId = cacheSourceId; }
    public String getCurrentPlacementId() { return currentPlacementId; }
    public void setCurrentPlacementId(String currentPlacementId) { this.currentPlacementId = currentPlacementId; }
    public String getCurrentSourceId() { return currentSourceId; }
    public void setCurrentSourceId(String currentSourceId) { this.currentSourceId = currentSourceId; }
    public String getLimitStg() { return limitStg; }
    public void setLimitStg(String limitStg) { this.limitStg = limitStg; }
    public String getPredictEcpm() { return predictEcpm; }
    public String getPredictId() { return predictId; }
    public String getConfigResultMessage() { return configResultMessage; }
    public void setConfigResultMessage(String configResultMessage) { this.configResultMessage = configResultMessage; }
    public String getAdPosId() { return adPosId; }
    public void setAdPosId(String adPosId) { this.adPosId = adPosId; }
    public String getMediation() { return mediation; }
    public String getMediationId() { return mediationId; }
    public String getAderIds() { return aderIds; }
    public String getAdFromId() { return adFromId; }
    public String getAdAppName() { return adAppName; }
    public String getAdAppPackageName() { return adAppPackageName; }
    public String getAdAppDeveloperName() { return adAppDeveloperName; }
    public String getAdReflectionAbnormalClassName() { return adReflectionAbnormalClassName; }
    public void setAdReflectionAbnormalClassName(String adReflectionAbnormalClassName) { this.adReflectionAbnormalClassName = adReflectionAbnormalClassName; }
    public String getAdvertiser() { return advertiser; }
    public String getAdTitle() { return adTitle; }
    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
    public String getAdDesc() { return adDesc; }
    public void setAdDesc(String adDesc) { this.adDesc = adDesc; }
    public String getAdStyleName() { return adStyleName; }
    public String getAdSdkVersionName() { return adSdkVersionName; }
    public void setAdSdkVersionName(String adSdkVersionName) { this.adSdkVersionName = adSdkVersionName; }
    public String getFillAdpos() { return fillAdpos; }
    public String getPositionId() { return positionId; }
    public void setPositionId(String positionId) { this.positionId = positionId; }
    public String getVAdPosId() { return vAdPosId; }
    public void setVAdPosId(String vAdPosId) { this.vAdPosId = vAdPosId; }
    public String getVAdPosName() { return vAdPosName; }
    public String getAdPosName() { return adPosName; }
    public void setAdPosName(String adPosName) { this.adPosName = adPosName; }
    public String getAdPositionTypeName() { return adPositionTypeName; }
    public void setAdPositionTypeName(String adPositionTypeName) { this.adPositionTypeName = adPositionTypeName; }
    public String getCsjRequestId() { return csjRequestId; }
    public String getPlacementRequestId() { return placementRequestId; }
    public String getBidRange() { return bidRange; }
    public String getWtfRange() { return wtfRange; }
    public String getBidSourceId() { return bidSourceId; }
    public void setBidSourceId(String bidSourceId) { this.bidSourceId = bidSourceId; }
    public String getAutoStrategyVersion() { return autoStrategyVersion; }
    public void setAutoStrategyVersion(String autoStrategyVersion) { this.autoStrategyVersion = autoStrategyVersion; }
    public String getAdpoolAdposId() { return adpoolAdposId; }
    public String getCachePlacementPriority() { return cachePlacementPriority; }
    public void setCachePlacementPriority(String cachePlacementPriority) { this.cachePlacementPriority = cachePlacementPriority; }
    public String getCurrentPlacementPriority() { return currentPlacementPriority; }
    public void setCurrentPlacementPriority(String currentPlacementPriority) { this.currentPlacementPriority = currentPlacementPriority; }
    public String getAdPosDbId() { return adPosDbId; }
    public int getImpressionType() { return impressionType; }
    public int getImpressionOrder() { return impressionOrder; }
    public int getTodayImpTimes() { return todayImpTimes; }
    public int getTotalImpTimes() { return totalImpTimes; }
    public int getUnitRequestNum() { return unitRequestNum; }
    public int getUnitRequestType() { return unitRequestType; }
    public int getFillCount() { return fillCount; }
    public void setFillCount(int fillCount) { this.fillCount = fillCount; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getLimitType() { return limitType; }
    public void setLimitType(int limitType) { this.limitType = limitType; }
    public int getPreloadType() { return preloadType; }
    public void setPreloadType(int preloadType) { this.preloadType = preloadType; }
    /**
     * The config result's code and message are set apart, and nothing keeps them in step.
     */
    public int getConfigResultCode() { return configResultCode; }
    public void setConfigResultCode(int configResultCode) { this.configResultCode = configResultCode; }
    public int getAdType() { return adType; }
    public int getAdStyle() { return adStyle; }
    public int getAdMode() { return adMode; }
    public int getAdSdkVersionCode() { return adSdkVersionCode; }
    public void setAdSdkVersionCode(int adSdkVersionCode) { this.adSdkVersionCode = adSdkVersionCode; }
    public int getFillType() { return fillType; }
    public int getAdPositionType() { return adPositionType; }
    public void setAdPositionType(int adPositionType) { this.adPositionType = adPositionType; }
    public int getShowLimit() { return showLimit; }
    public int getEcpmLimit() { return ecpmLimit; }
    public void setEcpmLimit(int ecpmLimit) { this.ecpmLimit = ecpmLimit; }
    public int getLoadMode() { return loadMode; }
    public void setLoadMode(int loadMode) { this.loadMode = loadMode; }
    public int getTargetAdWorkerHashCode() { return targetAdWorkerHashCode; }
    /**
     * Stores only the int the caller passes; the bean holds no reference to the worker itself.
     */
    public void setTargetAdWorkerHashCode(int targetAdWorkerHashCode) { this.targetAdWorkerHashCode = targetAdWorkerHashCode; }
    public int getBidLevel() { return bidLevel; }
    public void setBidLevel(int bidLevel) { this.bidLevel = bidLevel; }
    public int getWtfLevel() { return wtfLevel; }
    public int getAutoConfigWtfCount() { return autoConfigWtfCount; }
    public void setAutoConfigWtfCount(int autoConfigWtfCount) { this.autoConfigWtfCount = autoConfigWtfCount; }
    public int getAutoStrategyType() { return autoStrategyType; }
    public double getAdPoolCachePlacementEcpm() { return adPoolCachePlacementEcpm; }
    public double getAdEcpm() { return adEcpm; }
    /**
     * adEcpm and adEcpmReveal are set apart; setting one leaves the other as it was.
     */
    public void setAdEcpm(double adEcpm) { this.adEcpm = adEcpm; }
    public double getAdEcpmReveal() { return adEcpmReveal; }
    public void setAdEcpmReveal(double adEcpmReveal) { this.adEcpmReveal = adEcpmReveal; }
    public double getCachePlacementEcpm() { return cachePlacementEcpm; }
    /**
     * Setting -1 marks this eCPM unset again, the value it starts at.
     */
    public void setCachePlacementEcpm(double cachePlacementEcpm) { this.cachePlacementEcpm = cachePlacementEcpm; }
    public double getCurrentPlacementEcpm() { return currentPlacementEcpm; }
    public void setCurrentPlacementEcpm(double currentPlacementEcpm) { this.currentPlacementEcpm = currentPlacementEcpm; }
    public double getBidPrice() { return bidPrice; }
    /**
     * bidPrice and trueEcpm start at 0, so an unset price reads as a zero bid.
     */
    public void setBidPrice(double bidPrice) { this.bidPrice = bidPrice; }
    public double getTrueEcpm() { return trueEcpm; }
    public void setTrueEcpm(double trueEcpm) { this.trueEcpm = trueEcpm; }
    public Double getCachePrice() { return cachePrice; }
    public Double getPromotionPrdEcpm() { return promotionPrdEcpm; }
    public Boolean getIsClickSame() { return isClickSame; }
    public Boolean getIsShowWithView() { return isShowWithView; }
    public Boolean getIsSameResource() { return isSameResource; }
    public Boolean getHasAutoConfig() { return hasAutoConfig; }
    /**
     * Passing null, unlike false, puts the field back to unknown.
     */
    public void setHasAutoConfig(Boolean hasAutoConfig) { this.hasAutoConfig = hasAutoConfig; }
    public boolean isInstall() { return install; }
    public boolean isSourceRequestUpload() { return sourceRequestUpload; }
    public boolean isUseLocalStg() { return useLocalStg; }
    public void setUseLocalStg(boolean useLocalStg) { this.useLocalStg = useLocalStg; }
    public boolean isPredict() { return predict; }
    public boolean isSingleAdOpenShare() { return singleAdOpenShare; }
    public boolean isOpenShare() { return openShare; }
    public List<String> getLimitAdId() { return limitAdId; }
    /**
     * Stores the reference as given; passing null clears it.
     */
    public void setLimitAdId(List<String> limitAdId) { this.limitAdId = limitAdId; }
    public List<String> getLimitPlatform() { return limitPlatform; }
    public void setLimitPlatform(List<String> limitPlatform) { this.limitPlatform = limitPlatform; }
    /**
     * Returns the held object itself, so changes a reader makes to it stay in this bean.
     */
    public JSONObject getEventDataJsonObject() { return eventDataJsonObject; }
}
