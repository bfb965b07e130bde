/*
 * load stamps the request start and calls the subclass's loadAfterInit. The SDK callbacks come
 * back through adListener, which times the request, fills the loader's single StatisticsAdBean and
 * forwards the result. After setTargetWorker, results and events go to that worker's listener,
 * else to the listener given to the constructor, so a cached ad taken by another worker reports to
 * that worker. loadNext reports at most one failure, and never one after a load. The eCPM is the
 * SDK's bid price once one is set, else the configured third eCPM.
 */
package com.telmeno.core.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.telmeno.core.adcore.ad.data.AdInfo;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.data.result.NativeAd;
import com.telmeno.core.adcore.ad.loader.manager.AutoStrategyManager;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.ad.statistics.StatisticsHelp;
import com.telmeno.core.adcore.ad.statistics.bean.StatisticsAdBean;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.core.IAdListener2;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.adcore.global.AdSourceType;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * Loads and shows one ad of one source's code position (positionId). A subclass per source and ad
 * type starts the SDK's load in loadAfterInit and reports through adListener: loaded and failed go
 * to the loader's group (or straight to the listener when it has none), showed, clicked and closed
 * go to the target worker's listener, and each is reported to StatisticsHelp. Loaders of a group
 * form a chain (pre/next).
 */
public abstract class AdLoader {
    /**
     * Starts generic; the constructor replaces it with the source type and position id, so every
     * loader logs under its own tag.
     */
    public String AD_LOG_TAG = "xmscenesdk_AD_LOADER";
    protected final Context context;
    protected final Context application;
    private final AdSource source;
    protected final PositionConfigBean.PositionConfigItem positionConfigItem;
    /** The source's code position. */
    protected final String positionId;
    /**
     * Never null after construction; setTargetWorker replaces it with the worker's params when
     * they exist.
     */
    protected AdWorkerParams params;
    protected final String appPosId;
    private final IAdListener listener;
    private final StatisticsAdBean statisticsAdBean = new StatisticsAdBean();

    private AdLoader nextLoader;
    private AdLoader preLoader;
    private AbstractAdLoaderStratifyGroup parentGroup;

    /**
     * True only after a successful load; loadNext sets it back to false.
     */
    boolean loadSucceed;
    /**
     * Set by the first load or failure result; loadNext checks it so a failure is reported at most
     * once.
     */
    boolean mHasLoadResult;
    /** Loaded only after its group's window closed. */
    boolean isTimeOut;
    boolean hasCallBackADLoadORADFailed;
    private boolean parentHasProcess;
    private boolean hasTransferShow;
    private boolean needRecordShowCount;

    /**
     * -1 means the SDK has not bid. getEcpm tests for >= 0, so a bid of 0 still counts as a price.
     */
    private double bidPrice = -1;
    private String sessionId;
    /**
     * Generated once per loader instance and sent with every statistic of this loader.
     */
    private final String sourceSessionId = StatisticsHelp.randomSessionId();
    private AdWorker targetWorker;
    /**
     * Seconds; 0 or less means the cached ad never expires.
     */
    private int cacheExpireTime;
    /**
     * Milliseconds at the successful load; the show, click and close times are measured from it.
     */
    private long cacheTime;
    private AdLoader winner;
    /**
     * Formatted as code-message, for example loadFailStat("no fill") stores "-1-no fill".
     */
    private String loadFailMessage;
    protected NativeAd<?> nativeAdData;

    /** What the SDK callbacks of a subclass call. */
    protected final IAdListener adListener = new IAdListener() {
        @Override
        public void onAdLoaded() {
            // Set first, so expiry and the later show timings count from this moment.
            cacheTime = System.currentTimeMillis();
            // Captured at load time from the group's window; always false without a group.
            isTimeOut = parentGroup != null && parentGroup.isGroupTimeout();
            // Must run before the fill statistic, so that the statistic carries the request
            // duration.
            finishRequestStat();
            // Reads the title and description into the bean before it is sent.
            readAdData();
            // All three eCPM fields take the same value: the bid price if one was set by now, else
            // the configured eCPM.
            statisticsAdBean.setAdEcpm(getEcpm());
            statisticsAdBean.setAdEcpmReveal(getEcpm());
            statisticsAdBean.setTrueEcpm(getEcpm());
            StatisticsHelp.adSourceRequestStatistic(statisticsAdBean, 200, "填充成功");
            // Both flags are set before the group is told, so the group's checks already see this
            // loader as loaded.
            loadSucceed = true;
            mHasLoadResult = true;
            LogUtils.logi(AD_LOG_TAG, "loaded " + getSource().getSourceType() + " " + positionId + ", ecpm " + getEcpm());
            // A grouped loader reports only to its group; the group decides what reaches the
            // listener.
            if (parentGroup != null) {
                parentGroup.parentOnAdLoaded(AdLoader.this);
            } else if (getTargetListener() != null) {
                getTargetListener().onAdLoaded();
            }
        }

        @Override
        public void onAdFailed(String message) {
            // Records the failure text before loadNext, so loadNext can pass it on to a listener.
            loadFailStat(message);
            loadNext();
        }

        @Override
        public void onAdShowed() {
            // The count is kept per day under the item's key in AdShowCountRecorder.
            if (needRecordShowCount) {
                AdShowCountRecorder.getInstance().recordShow(positionConfigItem.getRecordShowCountKey());
            }
            // The milliseconds from load to show, for example 5000 if the ad was shown five
            // seconds after it loaded.
            statisticsAdBean.setAdImpressionTake(System.currentTimeMillis() - cacheTime);
            // The show record is null when no worker has taken the ad.
            StatisticsHelp.adImpressionStatistic(statisticsAdBean, targetWorker == null ? null : targetWorker.getShowRecord(), 200, "展示成功");
            if (getTargetListener() != null) {
                getTargetListener().onAdShowed();
            }
        }

        @Override
        public void onAdClicked() {
            statisticsAdBean.setAdClickTake(System.currentTimeMillis() - cacheTime);
            StatisticsHelp.adClickStatistic(statisticsAdBean);
            if (getTargetListener() != null) {
                getTargetListener().onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            statisticsAdBean.setAdCloseTake(System.currentTimeMillis() - cacheTime);
            StatisticsHelp.adCloseStatistic(statisticsAdBean);
            if (getTargetListener() != null) {
                getTargetListener().onAdClosed();
            }
        }
    };

    public AdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                    IAdListener listener, AdWorkerParams params, String appPosId) {
        this.context = context;
        // The application context comes from SceneAdSdk when it has one, else from the given
        // context. debugToast uses it, so a toast does not need an activity.
        this.application = SceneAdSdk.getApplication() != null ? SceneAdSdk.getApplication() : context.getApplicationContext();
        this.source = source;
        this.positionConfigItem = positionConfigItem;
        this.positionId = positionConfigItem.getAdId();
        this.listener = listener;
        // Defaulted so that subclasses never have to null-check params.
        this.params = params == null ? new AdWorkerParams() : params;
        this.appPosId = appPosId;
        AD_LOG_TAG = "xmscenesdk_AD_LOADER_" + source.getSourceType() + "_" + positionId;
        StatisticsAdBean bean = statisticsAdBean;
        bean.setAdPosId(appPosId);
        bean.setPositionId(positionId);
        bean.setPlacementId(positionId);
        bean.setSourceId(source.getSourceType());
        bean.setSourceSessionId(sourceSessionId);
        // Bid items report "bid"; other items report their priority number as text, for example
        // "3".
        bean.setPriority(positionConfigItem.isBid() ? "bid" : String.valueOf(positionConfigItem.getPriorityS()));
        bean.setWeight(positionConfigItem.getWeightL());
        // At construction bidPrice is still -1, so this is the configured eCPM.
        bean.setAdEcpm(getEcpm());
        int type = positionConfigItem.getAdPositionType();
        bean.setAdPositionType(type);
        AdSourceType sourceType = AdSourceType.ofPositionType(type);
        // Null when no AdSourceType matches the position type.
        bean.setAdPositionTypeName(sourceType == null ? null : sourceType.getTypeName());
        AdReflectVersionUtils.VersionInfo version = AdReflectVersionUtils.reflectVersionInfoByAdSource(source.getSourceType());
        // Without version info the SDK version fields stay unset.
        if (version != null) {
            bean.setAdSdkVersionCode(version.getVersionCode());
            bean.setAdSdkVersionName(version.getVersionName());
        }
    }

    public void load() {
        // Stamped before loadAfterInit, so the request duration covers the whole SDK call.
        statisticsAdBean.setStartRequestTime(System.currentTimeMillis());
        try {
            loadAfterInit();
        } catch (Throwable e) {
            LogUtils.loge(AD_LOG_TAG, "load failed: " + e);
            loadFailStat(String.valueOf(e.getMessage()));
            loadNext();
        }
    }

    /** Starts the SDK's load; the SDK's callbacks report through adListener. */
    protected abstract void loadAfterInit();

    protected abstract void doShow(Activity activity);

    protected abstract AdSourceType getAdSourceType();

    /** The SDK's ad material, read after a load for the statistics; null when unknown. */
    protected Object getAdData() throws Throwable {
        return null;
    }

    public void show(Activity activity) {
        // Flagged before doShow, so the loader counts as shown even if doShow throws.
        hasTransferShow = true;
        doShow(activity);
    }

    /** This load failed: the group goes on with the other loaders (or the listener is told). */
    protected void loadNext() {
        // A loader that already has a result, whether a load or an earlier failure, reports
        // nothing more.
        if (mHasLoadResult) {
            return;
        }
        mHasLoadResult = true;
        loadSucceed = false;
        if (parentGroup != null) {
            parentGroup.parentOnAdFailed(this);
        } else if (getTargetListener() != null) {
            getTargetListener().onAdFailed(loadFailMessage);
        }
    }

    protected void loadFailStat(int code, String message) {
        loadFailMessage = code + "-" + message;
        LogUtils.logw(AD_LOG_TAG, "load failed: " + loadFailMessage);
        // The failure closes the request timing exactly as a fill does.
        finishRequestStat();
        StatisticsHelp.adSourceRequestStatistic(statisticsAdBean, code, message);
    }

    protected void loadFailStat(String message) {
        loadFailStat(-1, message);
    }

    public String getLoadFailMessage() {
        return loadFailMessage;
    }

    /** A loaded ad could not be shown: an impression error, and the group's listener is told. */
    protected void notifyShowFailed(int code, String message) {
        LogUtils.logw(AD_LOG_TAG, "show failed: " + code + " " + message);
        StatisticsHelp.adImpressionStatistic(statisticsAdBean, targetWorker == null ? null : targetWorker.getShowRecord(), code, message);
        ErrorInfo error = new ErrorInfo(code, message);
        // A grouped loader reports to the group. Otherwise only an IAdListener2 listener hears it,
        // and a plain IAdListener gets nothing.
        if (parentGroup != null) {
            parentGroup.onAdShowFailed(error);
        } else if (getTargetListener() instanceof IAdListener2) {
            ((IAdListener2) getTargetListener()).onAdShowFailed(error);
        }
    }

    private void finishRequestStat() {
        long now = System.currentTimeMillis();
        statisticsAdBean.setFinishRequestTime(now);
        // The duration is the finish time minus the start time stamped by load.
        statisticsAdBean.setAdRequestTake(now - statisticsAdBean.getStartRequestTime());
    }

    private void readAdData() {
        try {
            Object data = getAdData();
            // Only JSONObject material is read; a missing key gives null rather than an empty
            // string.
            if (data instanceof JSONObject) {
                statisticsAdBean.setAdTitle(((JSONObject) data).optString("title", null));
                statisticsAdBean.setAdDesc(((JSONObject) data).optString("desc", null));
            }
        } catch (Throwable e) {
            // A failure to read the material is recorded by the loader's class name and swallowed,
            // so it never undoes a successful load.
            statisticsAdBean.setAdReflectionAbnormalClassName(getClass().getName());
        }
    }

    private IAdListener getTargetListener() {
        // The target worker's listener replaces the constructor's listener once a worker is set.
        return targetWorker != null ? targetWorker.getADListener() : listener;
    }

    protected void debugToast(String message) {
        if (SceneAdSdk.isDebug()) {
            Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- bidding ----

    public boolean isBidding() {
        return positionConfigItem.isBid();
    }

    /** The price the SDK bid for this ad; it is the loader's eCPM from now on. */
    protected void setCurADSourceEcpmPrice(double price) {
        // From now on getEcpm returns this price, including 0.
        bidPrice = price;
        statisticsAdBean.setBidPrice(price);
    }

    /** This ad lost its bid to winner: reported, and the SDK is told through biddingECPMLoss. */
    public void notifyBiddingLoss(AdLoader winner) {
        this.winner = winner;
        // The winner's eCPM is truncated to int, and is 0 when there is no winner.
        StatisticsHelp.trackBidResult(statisticsAdBean, false, (int) (winner == null ? 0 : winner.getEcpm()));
        // Passes itself; sources that report losses override biddingECPMLoss.
        biddingECPMLoss(this);
    }

    /** This ad won its bid at its own price. */
    public void notifyBiddingWin() {
        StatisticsHelp.trackBidResult(statisticsAdBean, true, (int) getEcpm());
    }

    /** Tells the SDK that loser lost; sources that report losses override this. */
    protected void biddingECPMLoss(AdLoader loser) {
        LogUtils.logd(AD_LOG_TAG, "bid lost to " + getWinnerSource());
    }

    /** The eCPM of the ad this one lost to (0 when it lost to none). */
    public int getWinnerEcpm() {
        // Truncated like the reported value, for example 12.9 becomes 12.
        return winner == null ? 0 : (int) winner.getEcpm();
    }

    protected String getWinnerSource() {
        // Empty when this loader did not lose to a known winner.
        return winner == null ? "" : winner.getSource().getSourceType();
    }

    // ---- chain and state ----

    public AdLoader getNextLoader() { return nextLoader; }
    public void setNextLoader(AdLoader nextLoader) { this.nextLoader = nextLoader; }
    public AdLoader getPreLoader() { return preLoader; }
    public void setPreLoader(AdLoader preLoader) { this.preLoader = preLoader; }
    public AbstractAdLoaderStratifyGroup getParentAdLoaderStratifyGroup() { return parentGroup; }
    public void setParentAdLoaderStratifyGroup(AbstractAdLoaderStratifyGroup group) { this.parentGroup = group; }
    public void setCurrentIndex(int currentIndex) { }
    public boolean isHasTransferShow() { return hasTransferShow; }
    public boolean isParentHasProcess() { return parentHasProcess; }
    public void markParentHasProcess() { parentHasProcess = true; }

    /** Leaves its group: it may then be cached and taken by another worker. */
    public void disconnect() {
        // Only clears the group link; the chain links stay as they were.
        parentGroup = null;
    }

    /** Releases the SDK's ad; sources holding one override this. */
    public void destroy() {
        // Drops only the native material; SDK objects held by subclasses are theirs to release.
        nativeAdData = null;
    }

    /** The bid price once the SDK bid, else the configured eCPM (0 when none). */
    public double getEcpm() {
        // Example: a bid of 15.0 returns 15.0; with no bid and no configured eCPM it returns 0.
        if (bidPrice >= 0) {
            return bidPrice;
        }
        Double ecpm = positionConfigItem.getThirdEcpm();
        return ecpm == null ? 0 : ecpm;
    }

    public Object getEcpmByProperty() { return getEcpm(); }
    public int getPriorityS() { return positionConfigItem.getPriorityS(); }
    public int getWeightL() { return positionConfigItem.getWeightL(); }
    public String getPositionId() { return positionId; }
    public int getPositionType() { return positionConfigItem.getAdPositionType(); }
    public String getSessionId() { return sessionId; }
    public String getSourceSessionId() { return sourceSessionId; }
    public AdWorker getTargetWorker() { return targetWorker; }
    public AdSource getSource() { return source; }
    public StatisticsAdBean getStatisticsAdBean() { return statisticsAdBean; }
    public long getCacheTime() { return cacheTime; }

    public AdInfo getAdInfo() {
        return new AdInfo(appPosId, source.getSourceType(), positionId, getPositionType(), getEcpm());
    }

    /** Expired once its cache time (seconds, from the global config) has passed since it loaded. */
    public boolean isCacheExpired() {
        // Example: with 30 seconds, the ad expires 30,001 ms after cacheTime. The product is a
        // long, so large values do not overflow int.
        return cacheExpireTime > 0 && System.currentTimeMillis() - cacheTime > cacheExpireTime * DateUtils.SECOND_IN_MILLIS;
    }

    public void applyAutoConfig(AutoStrategyManager.EcpmLevel level, Object extra) {
        // A null level leaves the bid-level and strategy fields unchanged.
        if (level != null) {
            statisticsAdBean.setBidLevel(level.level);
            statisticsAdBean.setAutoStrategyVersion(level.autoStrategyId);
        }
    }

    public void setLimitConfig(PositionConfigBean config) {
        // config must not be null; it fills the limit and strategy fields of the bean.
        StatisticsHelp.mergeAdLimitStatisticsBean(statisticsAdBean, config);
        statisticsAdBean.setEcpmLimit(config.getEcpmLimit());
        statisticsAdBean.setStgId(config.getStgId());
        statisticsAdBean.setStgName(config.stgName);
        statisticsAdBean.setCrowdId(config.crowdId);
        statisticsAdBean.setAdPosName(config.adPosName);
        statisticsAdBean.setVAdPosId(config.vAdPosId);
    }

    public boolean isSupportPreLoad() { return true; }
    public boolean isSupportCalculateECPM() { return true; }
    public void setNeedRecordShowCount(boolean need) { this.needRecordShowCount = need; }
    public void setSceneAdRequest(SceneAdRequest request) { }
    public void setRequestConfigTimeCost(long cost) { }

    /**
     * The worker whose listener hears the shows, clicks and closes, and whose params (container,
     * render) the show uses; set again when a cached ad is taken.
     */
    public void setTargetWorker(AdWorker worker, String sessionId) {
        this.targetWorker = worker;
        // Keeps the current params when the worker is null or has no params.
        if (worker != null && worker.getParams() != null) {
            params = worker.getParams();
        }
        this.sessionId = sessionId;
        // A null worker records hash 0 and strategy type "1".
        statisticsAdBean.setTargetAdWorkerHashCode(worker == null ? 0 : worker.hashCode());
        statisticsAdBean.setReqSessionId(sessionId);
        statisticsAdBean.setStgType(worker == null ? "1" : worker.getStgType());
    }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setCacheExpireTime(int seconds) { this.cacheExpireTime = seconds; }
}
