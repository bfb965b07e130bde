/*
 * A plain holder filled through setters and handed to each group's constructor. Nothing is
 * checked, so unset references stay null, priority and adPositionType stay 0, and autoStrategy
 * stays false. Per-request state lives in a RequestInfo, which is set on the params of every group
 * of one request. Groups read it back through getGroupCommonParam as a GroupCommonParam, a type
 * that offers only getters.
 */
package com.telmeno.core.adcore.ad.loader;

import android.content.Context;

import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener2;
import com.telmeno.core.base.common.ad.SceneAdRequest;

/** What AdLoaderFactory hands to each loader group it builds. */
public class StratifyGroupParams {
    private AdWorker adWorker;
    /**
     * Each group of a request gets its own params object carrying its own priority; the other
     * fields are usually the same across those groups.
     */
    private int priority;
    private String position;
    private IAdListener2 adListener;
    private Context context;
    private AdWorkerParams adWorkerParams;
    private String stgId;
    private int adPositionType;
    /**
     * The session id ties a group's load, unit upload and show to one request; show rebinds cached
     * loaders to it.
     */
    private String sessionId;
    private RequestInfo requestInfo;
    private boolean autoStrategy;
    private String autoStrategyId;

    public AdWorker getAdWorker() { return adWorker; }
    public void setAdWorker(AdWorker adWorker) { this.adWorker = adWorker; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public IAdListener2 getAdListener() { return adListener; }
    public void setAdListener(IAdListener2 adListener) { this.adListener = adListener; }
    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public AdWorkerParams getAdWorkerParams() { return adWorkerParams; }
    public void setAdWorkerParams(AdWorkerParams adWorkerParams) { this.adWorkerParams = adWorkerParams; }
    public void setStgId(String stgId) { this.stgId = stgId; }
    public int getAdPositionType() { return adPositionType; }
    public void setAdPositionType(int adPositionType) { this.adPositionType = adPositionType; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setRequestInfo(RequestInfo requestInfo) { this.requestInfo = requestInfo; }
    /** The request info set by setRequestInfo, shared by the groups of one request. */
    public GroupCommonParam getGroupCommonParam() { return requestInfo; }
    public boolean isAutoStrategy() { return autoStrategy; }
    public void setAutoStrategy(boolean autoStrategy) { this.autoStrategy = autoStrategy; }
    public String getAutoStrategyId() { return autoStrategyId; }
    public void setAutoStrategyId(String autoStrategyId) { this.autoStrategyId = autoStrategyId; }

    /** What every group of one request shares. */
    public static class GroupCommonParam {
        /**
         * The fields are protected, so only subclasses such as RequestInfo and code in this
         * package can set them.
         */
        protected SceneAdRequest sceneAdRequest;
        protected long requestConfigTimeCost;

        public SceneAdRequest getSceneAdRequest() { return sceneAdRequest; }
        public long getRequestConfigTimeCost() { return requestConfigTimeCost; }
    }

    /**
     * The writable form of GroupCommonParam, used by the code that builds the request; code
     * holding the base type cannot reach these setters without a cast.
     */
    public static class RequestInfo extends GroupCommonParam {
        public void setSceneAdRequest(SceneAdRequest sceneAdRequest) { this.sceneAdRequest = sceneAdRequest; }
        public void setRequestConfigTimeCost(long requestConfigTimeCost) { this.requestConfigTimeCost = requestConfigTimeCost; }
    }
}
