/*
 * Drives one ad position from config to display and keeps its statistics. Every load entry point
 * goes through start(), which resets the per-load state (mode, session id, unit bean, show record
 * and callback flag). start() then reaches startGroups(), either directly with a pool's given
 * config or after the config request. The loader group reports only through the relay, which
 * records fill and show results before forwarding them to the caller's listener. Callers load,
 * then check isReady() and show(); close() and destroy() drop the group, and the pool helpers at
 * the end serve the loaders during a load.
 */
package com.telmeno.core.adcore.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.telmeno.core.adcore.ad.controller.PositionConfigController;
import com.telmeno.core.adcore.ad.data.AdInfo;
import com.telmeno.core.adcore.ad.data.HighEcpmPositionConfigBean;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.AbstractAdLoaderStratifyGroup;
import com.telmeno.core.adcore.ad.loader.AdLoader;
import com.telmeno.core.adcore.ad.loader.AdLoaderFactory;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.ad.loader.manager.AutoStrategyManager;
import com.telmeno.core.adcore.ad.statistics.StatisticsHelp;
import com.telmeno.core.adcore.ad.statistics.bean.AdShowRecord;
import com.telmeno.core.adcore.ad.statistics.bean.StatisticsAdBean;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.adcore.core.bean.FillBottomAdPoolBean;
import com.telmeno.core.adcore.core.bean.HighEcpmFillBean;
import com.telmeno.core.adcore.global.AdSourceType;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads and shows the ad of one position. load() fetches the position's config (the stored one
 * when the platform fails), builds the loader groups through AdLoaderFactory and runs them; the
 * listener hears loaded or failed once per load, always posted to the main thread. The cache-mode
 * loads run the same way but put their ad into a pool instead: the position's normal pool
 * (preload and refills), the high-eCPM pool or the bottom pool (by ad type).
 */
public class AdWorker {
    /**
     * Kind of the running load, set by start(). It picks the config path, the pool that
     * autoPutCache writes to, the cache key and whether a show record is kept.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_PUSH_CACHE = 1;
    private static final int MODE_FILL_HIGH_ECPM = 2;
    private static final int MODE_HIGH_POOL = 3;
    private static final int MODE_BOTTOM_POOL = 4;

    private final Context context;
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private IAdListener adListener;
    /**
     * Log tag; newCacheAdWorker appends "_CACHE" so that cache loads log apart.
     */
    private String adWorkerLog = "xmscenesdk_AD_LOAD";
    private int mode = MODE_NORMAL;
    /**
     * Set only by loadFillHighEcpm and exposed through getLowestEcpm; start() never clears it.
     */
    private Double lowestEcpm;
    /**
     * Config of the current load, set by positionInfo. getVAdPosId and the cache keys read it, so
     * they fall back or stay empty until a config is applied.
     */
    private PositionConfigBean positionConfig;
    /**
     * Pool item config from loadFillHighEcpmPool or loadFillBottomAdPool. start() uses it only in
     * the matching pool modes, and getAdTypeKey falls back to it when positionConfig is still
     * null.
     */
    private PositionConfigBean givenConfig;
    /**
     * The running loader group; startGroups destroys the previous one before replacing it, and
     * close() sets it to null.
     */
    private AbstractAdLoaderStratifyGroup group;
    /** The last ad this worker put into a pool. */
    private AdLoader cachedLoader;
    /** The ad this load showed: getAdInfo names it from then on. */
    private AdLoader shownLoader;
    /**
     * Null until the first load, which lets load() tell a fresh worker from one with a pending
     * load; each start() draws a new one.
     */
    private String sessionId;
    /**
     * Start of the current load in ms. An ad whose cache time is earlier than this counts as
     * coming from the cache.
     */
    private long loadStartTime;
    /**
     * Set by the first loaded or failed report of a load, so later reports from the same load are
     * dropped; start() clears it.
     */
    private boolean callbackDone;
    /**
     * Set by destroy(). startGroups checks it, so a config answer that arrives after destroy
     * starts no loaders; start() clears it again.
     */
    private boolean destroyed;
    /**
     * Kept only for normal loads; cache loads leave it null, so they send none of the trackM*
     * events.
     */
    private AdShowRecord showRecord;
    /**
     * Statistics of the current load; start() replaces it with a fresh bean for each load.
     */
    private StatisticsAdBean unitBean = new StatisticsAdBean();
    /**
     * Session ids whose unit event was already sent; never cleared, so one session uploads at most
     * once.
     */
    private final Set<String> uploadedUnits = new HashSet<>();

    /** What the groups and loaders report to; relays to the caller's listener. */
    private final IAdListener2 relay = new IAdListener2() {
        @Override
        public void onAdLoaded() {
            if (callbackDone) {
                return;
            }
            callbackDone = true;
            AdLoader loader = group == null ? null : group.getSucceedLoader(false);
            if (showRecord != null) {
                // The fill counts as cached when the loader's cache time precedes this load's
                // start, e.g. cached at 900 with the load started at 1000.
                showRecord.setFill(true, loader != null && loader.getCacheTime() < loadStartTime,
                        loader == null ? 0 : loader.getEcpm(), 1, 1, 1);
                StatisticsHelp.trackMGet(showRecord);
            }
            LogUtils.logi(adWorkerLog, getPosition() + " loaded");
            // Posted to the main thread even when already there, so the listener always runs after
            // this returns. adListener is read at run time, so a destroy() before then drops the
            // callback.
            ThreadUtils.runInUIThreadDelayed(() -> {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }, 0);
        }

        @Override
        public void onAdFailed(String message) {
            if (callbackDone) {
                return;
            }
            // Marked done before the post, so a loaded report that arrives afterward is ignored
            // and the caller hears only one outcome.
            callbackDone = true;
            if (showRecord != null) {
                showRecord.setFill(false, false, 0, 1, -1, 0);
                StatisticsHelp.trackMGet(showRecord);
            }
            LogUtils.logw(adWorkerLog, getPosition() + " failed: " + message);
            ThreadUtils.runInUIThreadDelayed(() -> {
                if (adListener != null) {
                    adListener.onAdFailed(message);
                }
            }, 0);
        }

        // Show, click and close events are not posted. They reach the listener on whatever thread
        // reports them, and they are not limited to one per load.
        @Override
        public void onAdShowed() {
            if (showRecord != null) {
                showRecord.setShowResult(true, 200, "展示成功", 0);
                StatisticsHelp.trackMShow(showRecord);
            }
            if (adListener != null) {
                adListener.onAdShowed();
            }
        }

        @Override
        public void onAdShowFailed(ErrorInfo errorInfo) {
            // errorInfo must be non-null whenever a show record exists; only listeners that
            // implement IAdListener2 hear of the failure.
            if (showRecord != null) {
                showRecord.setShowResult(false, errorInfo.getCode(), errorInfo.getMessage(), 1);
                StatisticsHelp.trackMShow(showRecord);
            }
            if (adListener instanceof IAdListener2) {
                ((IAdListener2) adListener).onAdShowFailed(errorInfo);
            }
        }

        @Override
        public void onAdClicked() {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    };

    public AdWorker(Context context, SceneAdRequest request, AdWorkerParams params) {
        this(context, request, params, null);
    }

    /**
     * A null params becomes an empty AdWorkerParams, so getParams() never returns null.
     */
    public AdWorker(Context context, SceneAdRequest request, AdWorkerParams params, IAdListener listener) {
        this.context = context;
        this.request = request;
        this.params = params == null ? new AdWorkerParams() : params;
        this.adListener = listener;
    }

    /** A worker for the same request, to fill the position's cache. */
    public static AdWorker newCacheAdWorker(AdWorker worker) {
        // Shares context, request and params but no listener. The copy stays in normal mode until
        // one of its cache loads sets the mode.
        AdWorker cacheWorker = new AdWorker(worker.context, worker.request, worker.params);
        cacheWorker.adWorkerLog = worker.adWorkerLog + "_CACHE";
        return cacheWorker;
    }

    // ---- loads ----

    /** Loads the position's ad to show it. */
    public void load() {
        // A normal load still pending answers this call too; starting again would swap its group.
        if (mode == MODE_NORMAL && sessionId != null && !callbackDone && !destroyed) {
            return;
        }
        start(MODE_NORMAL, 0);
    }

    /**
     * Cache loads differ only by the preloadType tag on the unit bean (1 to 6 here); all of them
     * put their ad into the normal pool.
     */
    public void loadPushCache() {
        start(MODE_PUSH_CACHE, 1);
    }

    public void loadPushCacheCheckCacheEmptyAutoPush() {
        start(MODE_PUSH_CACHE, 2);
    }

    public void loadPushCacheForStartPreLoad() {
        start(MODE_PUSH_CACHE, 3);
    }

    public void loadFillVADPosIdCache() {
        start(MODE_PUSH_CACHE, 4);
    }

    public void loadFillVADPosIdCacheEmptyAutoPush() {
        start(MODE_PUSH_CACHE, 5);
    }

    public void loadFillVADPosIdCacheForStartPreLoad() {
        start(MODE_PUSH_CACHE, 6);
    }

    /** Loads only sources whose eCPM beats the cached ad of the bean, into the position's cache. */
    public void loadFillHighEcpm(HighEcpmFillBean bean) {
        // Stored before start(), which leaves it untouched, so getLowestEcpm gives it to the
        // loaders during this load.
        lowestEcpm = bean.getEcpm();
        start(MODE_FILL_HIGH_ECPM, 7);
    }

    /** Loads a high-eCPM pool (the item is its config) into the high-eCPM pool of its type. */
    public void loadFillHighEcpmPool(HighEcpmPositionConfigBean.HighEcpmPositionConfigItem item, long lastRequestTime, long lastResponseTime) {
        // Kept on the worker and used by start() only in the pool modes, so a normal load on the
        // same worker still requests the position's config.
        givenConfig = item.bindItems();
        unitBean.setCacheTake(lastResponseTime - lastRequestTime);
        start(MODE_HIGH_POOL, 8);
    }

    /** Loads a bottom pool into the bottom pool of its type. */
    public void loadFillBottomAdPool(FillBottomAdPoolBean bean) {
        givenConfig = bean.getItem().bindItems();
        start(MODE_BOTTOM_POOL, 9);
    }

    /**
     * Resets every per-load field before anything can report, so a new load never mixes with the
     * previous one's session, flags or statistics.
     */
    private void start(int loadMode, int preloadType) {
        mode = loadMode;
        destroyed = false;
        callbackDone = false;
        shownLoader = null;
        sessionId = StatisticsHelp.randomSessionId();
        loadStartTime = System.currentTimeMillis();
        unitBean = new StatisticsAdBean();
        unitBean.setAdPosId(getPosition());
        unitBean.setSessionId(sessionId);
        unitBean.setPreloadType(preloadType);
        unitBean.setLoadMode(loadMode);
        unitBean.setStgType(getStgType());
        unitBean.setStartRequestTime(loadStartTime);
        unitBean.setTargetAdWorkerHashCode(hashCode());
        showRecord = null;
        // The show record gets its own session id, which is linked into the unit bean as the M
        // session id.
        if (isNormalMode()) {
            showRecord = new AdShowRecord(StatisticsHelp.randomSessionId(), getPosition());
            unitBean.setMSessionId(showRecord.getSessionId());
            StatisticsHelp.trackMPrepare(showRecord);
        }
        StatisticsHelp.mustangAdStart(unitBean);
        // Pool loads take their config from the pool item and skip the request: the config time
        // cost is passed as 0 and no config result is recorded.
        if (givenConfig != null && (mode == MODE_HIGH_POOL || mode == MODE_BOTTOM_POOL)) {
            startGroups(givenConfig, 0);
            return;
        }
        PositionConfigController.getInstance(context).requestPositionConfig(getPosition(), new ICommonRequestListener<PositionConfigBean>() {
            @Override
            public void onSuccess(PositionConfigBean bean) {
                // positionInfo runs before configResult, so the request statistic already carries
                // the position's names and strategy.
                positionInfo(bean);
                configResult(200, "success", false);
                // Config time is measured from loadStartTime after the statistic is sent, e.g. a
                // load started at 1000 and answered at 1250 gives 250.
                startGroups(bean, System.currentTimeMillis() - loadStartTime);
            }

            @Override
            public void onFail(String message) {
                // Falls back to the position's stored config. With none, the load fails through
                // the relay, so the listener still hears exactly once.
                PositionConfigBean stored = PositionConfigCache.getPositionConfig(getPosition());
                if (stored != null) {
                    positionInfo(stored);
                }
                configResult(500, message, stored != null);
                if (stored != null) {
                    LogUtils.logw(adWorkerLog, getPosition() + " config request failed, using the stored config: " + message);
                    startGroups(stored, System.currentTimeMillis() - loadStartTime);
                } else {
                    relay.onAdFailed("config of " + getPosition() + " unavailable: " + message);
                }
            }
        });
    }

    /**
     * Records the config outcome with code 200 on success and 500 on failure. When a stored config
     * is used, the failure message also serves as the reason.
     */
    private void configResult(int code, String message, boolean useLocal) {
        long now = System.currentTimeMillis();
        unitBean.setConfigResultCode(code);
        unitBean.setConfigResultMessage(message);
        unitBean.setUseLocalStg(useLocal);
        unitBean.setFetchLocalStgReason(useLocal ? message : null);
        unitBean.setFinishRequestTime(now);
        unitBean.setAdRequestTake(now - loadStartTime);
        StatisticsHelp.doAdRequestStatistic(unitBean);
    }

    /** The position's names, type and strategy, for the unit bean and the show record. */
    private void positionInfo(PositionConfigBean config) {
        positionConfig = config;
        // ofPositionType may give null; then the type name stays null while the numeric type is
        // still recorded.
        AdSourceType type = AdSourceType.ofPositionType(config.getAdPositionType());
        unitBean.setAdPositionType(config.getAdPositionType());
        unitBean.setAdPositionTypeName(type == null ? null : type.getTypeName());
        unitBean.setAdPosName(config.adPosName);
        unitBean.setVAdPosId(config.vAdPosId);
        unitBean.setStgId(config.getStgId());
        unitBean.setStgName(config.stgName);
        unitBean.setCrowdId(config.crowdId);
        unitBean.setEcpmLimit(config.getEcpmLimit());
        StatisticsHelp.mergeAdLimitStatisticsBean(unitBean, config);
        if (showRecord != null) {
            showRecord.setPosition(config.adPosName, config.getAdPositionType(), type == null ? null : type.getTypeName(),
                    config.vAdPosId, config.getStgId(), config.stgName, config.crowdId);
        }
    }

    /**
     * Returns early when destroy() ran between the config request and its answer.
     */
    private void startGroups(PositionConfigBean config, long configTimeCost) {
        if (destroyed) {
            return;
        }
        // The request and stored-config paths have already applied this bean, so in practice only
        // a given pool config is applied here.
        if (positionConfig != config) {
            positionInfo(config);
        }
        AutoStrategyManager.putLevels(config.getAutoStrategyId(), config.ecpmLevels);
        AdLoaderFactory.LoaderParams loaderParams = new AdLoaderFactory.LoaderParams();
        loaderParams.sessionId = sessionId;
        // Every mode other than normal loads as a preload.
        loaderParams.preLoad = !isNormalMode();
        loaderParams.context = context;
        loaderParams.positionConfig = config;
        loaderParams.worker = this;
        loaderParams.sceneRequest = request;
        loaderParams.requestConfigTimeCost = configTimeCost;
        // The previous group is destroyed first, so the worker holds only one group at a time.
        if (group != null) {
            group.destroy();
        }
        group = AdLoaderFactory.createLoaderStratifyGroup(loaderParams);
        // A null group means the factory built nothing from this config, which is reported as a
        // load failure.
        if (group == null) {
            relay.onAdFailed("no usable ad source for " + getPosition());
            return;
        }
        group.load();
    }

    // ---- show ----

    public boolean isReady() {
        return group != null && group.isReady();
    }

    public void show(Activity activity) {
        // Without a ready group, the failure goes through the relay, so it is tracked and
        // IAdListener2 listeners get code -1.
        if (!isReady()) {
            relay.onAdShowFailed(new ErrorInfo(-1, getPosition() + " has no loaded ad"));
            return;
        }
        StatisticsHelp.trackMShowStart(getPosition(), showRecord == null ? null : showRecord.getSessionId());
        // The shown loader is remembered before showing, so getAdInfo keeps naming it even after
        // close() drops the group.
        shownLoader = group.getSucceedLoader();
        group.show(activity, 0);
    }

    /** Lets go of the loaded (or shown) ad; a later load() starts again. */
    public void close() {
        // Destroys the succeeded loader as well as the group; isReady() then stays false until
        // another load succeeds.
        if (group != null) {
            AdLoader loader = group.getSucceedLoader(false);
            if (loader != null) {
                loader.destroy();
            }
            group.destroy();
            group = null;
        }
    }

    public void destroy() {
        close();
        // The listener is dropped too. A later load() runs again because start() clears destroyed,
        // but it reports to no one until setAdListener is called.
        destroyed = true;
        adListener = null;
    }

    /** The shown ad's info once this load showed one, else the loaded ad's, or, for a cache load, that of the ad it put into its pool. */
    public AdInfo getAdInfo() {
        AdLoader loader = shownLoader != null ? shownLoader : group == null ? null : group.getSucceedLoader(false);
        // Normal loads never fall back to cachedLoader, so after close() they give null unless an
        // ad was shown.
        if (loader == null && !isNormalMode()) {
            loader = cachedLoader;
        }
        return loader == null ? null : loader.getAdInfo();
    }

    // ---- for the groups and pools ----

    public void setAdListener(IAdListener listener) {
        this.adListener = listener;
    }

    /**
     * Loaders report through this relay rather than the caller's listener; that is where the
     * once-per-load guard and the statistics live.
     */
    public IAdListener2 getADListener() {
        return relay;
    }

    public AdWorkerParams getParams() {
        return params;
    }

    public void setAdWorkerLog(String adWorkerLog) {
        this.adWorkerLog = adWorkerLog;
    }

    public String getAdWorkerLog() {
        return adWorkerLog;
    }

    public AdShowRecord getShowRecord() {
        return showRecord;
    }

    public StatisticsAdBean getUnitBean() {
        return unitBean;
    }

    public String getPosition() {
        return request.getAdPosId();
    }

    public String getVAdPosId() {
        return positionConfig == null ? null : positionConfig.getVAdPosId();
    }

    /** The pool key of this worker's cache loads: the ad type for the high-eCPM and bottom pools. */
    public String getCacheKey() {
        // For example, a bottom-pool worker whose config has type 3 uses "3", and a normal worker
        // with vAdPosId "v1" uses "v1".
        return mode == MODE_HIGH_POOL || mode == MODE_BOTTOM_POOL ? getAdTypeKey() : getNormalCacheKey();
    }

    /** The virtual position id when the config gives one, else the position. */
    public String getNormalCacheKey() {
        return TextUtils.isEmpty(getVAdPosId()) ? getPosition() : getVAdPosId();
    }

    public String getAdCodeSharePoolCacheKey() {
        return getAdTypeKey();
    }

    public String getBottomAdPoolCacheKey() {
        return getAdTypeKey();
    }

    private String getAdTypeKey() {
        // Before any config is applied, this falls back to the pool item's config, and then to
        // type 0.
        PositionConfigBean config = positionConfig != null ? positionConfig : givenConfig;
        return String.valueOf(config == null ? 0 : config.getAdPositionType());
    }

    /** "1" for a position's own strategy, "3" for a high-eCPM pool, "6" for a bottom pool. */
    public String getStgType() {
        return mode == MODE_HIGH_POOL ? "3" : mode == MODE_BOTTOM_POOL ? "6" : "1";
    }

    public boolean isNormalMode() {
        return mode == MODE_NORMAL;
    }

    public boolean isVAdPosIdRequestMode() {
        // False until a config carrying a virtual position id has been applied.
        return !TextUtils.isEmpty(getVAdPosId());
    }

    public boolean isFillHighEcpmMode() {
        return mode == MODE_FILL_HIGH_ECPM;
    }

    public Double getLowestEcpm() {
        return lowestEcpm;
    }

    public boolean hasUploadUnit(String sessionId) {
        return uploadedUnits.contains(sessionId);
    }

    /** Sends the position request's unit event once per session, with its result (null = no fill). */
    public void uploadUnit(String sessionId, AdLoader result) {
        // add returns false for a session id already in the set, which limits each session to one
        // upload.
        if (!uploadedUnits.add(sessionId)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (result != null) {
            // The fill count is at least one, e.g. 0 becomes 1 while 2 from
            // addAdLoadedSuccessCount stays 2.
            unitBean.setFillCount(Math.max(1, unitBean.getFillCount()));
            unitBean.setSourceId(result.getSource().getSourceType());
            unitBean.setPlacementId(result.getPositionId());
            unitBean.setAdEcpm(result.getEcpm());
            unitBean.setAdEcpmReveal(result.getEcpm());
            unitBean.setPriority(result.getStatisticsAdBean().getPriority());
            unitBean.setWeight(result.getWeightL());
            // The cache fields are filled only when the result was cached before this load began.
            if (result.getCacheTime() < loadStartTime) {
                unitBean.setCachePlacementId(result.getPositionId());
                unitBean.setCacheSourceId(result.getSource().getSourceType());
                unitBean.setCachePlacementEcpm(result.getEcpm());
                unitBean.setCachePlacementPriority(result.getStatisticsAdBean().getPriority());
            }
        }
        // Sent even with a null result, so a no-fill session is still reported, with its duration
        // measured from loadStartTime.
        StatisticsHelp.adUnitRequestStatistic(unitBean, loadStartTime, now, now - loadStartTime);
    }

    public void addAdLoadedSuccessCount(String sessionId) {
        // Counts each loaded ad; uploadUnit later raises the count to at least one.
        unitBean.setFillCount(unitBean.getFillCount() + 1);
    }

    /** The live ad that a share-pool ad replaced. */
    public void updateUnitBeanByShareCachePoolAd(String sessionId, AdLoader replaced) {
        // replaced must be non-null; its placement, source, eCPM and priority go into the current*
        // fields.
        unitBean.setCurrentPlacementId(replaced.getPositionId());
        unitBean.setCurrentSourceId(replaced.getSource().getSourceType());
        unitBean.setCurrentPlacementEcpm(replaced.getEcpm());
        unitBean.setCurrentPlacementPriority(replaced.getStatisticsAdBean().getPriority());
    }

    public void updateUnitBeanByAutoConfig(String sessionId, AutoStrategyManager.EcpmLevel level) {
        // Marks the load as auto-configured and copies the level's bid level, top price, top
        // source and strategy id.
        unitBean.setHasAutoConfig(true);
        unitBean.setBidLevel(level.level);
        unitBean.setBidPrice(level.maxEcpm);
        unitBean.setBidSourceId(level.maxEcpmSourceType);
        unitBean.setAutoStrategyVersion(level.autoStrategyId);
    }

    /**
     * This worker's cached ad, taken (or, with justLookAtThePool, only looked at); with
     * checkInnerSubPool the share pool is tried when the position's own cache is empty.
     */
    public AdLoader autoGetCache(boolean checkInnerSubPool, boolean justLookAtThePool) {
        AdLoaderCachePool.NormalCachePool pool = AdLoaderCachePool.getNormalCachePool();
        // Take mode polls, which removes the ad; look mode reads it in place. The share-pool
        // fallback keeps the same distinction.
        AdLoader loader = justLookAtThePool ? pool.getCache(getCacheKey()) : pool.poll(getCacheKey());
        if (loader == null && checkInnerSubPool) {
            loader = justLookAtThePool
                    ? AdLoaderCachePool.getSharePool().findCacheAd(getAdCodeSharePoolCacheKey(), getPosition(), getVAdPosId(), false)
                    : AdLoaderCachePool.getSharePool().getCacheAd(getAdCodeSharePoolCacheKey(), getPosition(), getVAdPosId());
        }
        return loader;
    }

    /** Puts a loaded ad into this worker's pool: the high-eCPM or bottom pool in those modes. */
    public void autoPutCache(String cacheKey, AdLoader loader) {
        // Remembered so that getAdInfo can still name a cache load's ad. Push-cache and high-eCPM
        // fill modes both land in the normal pool.
        cachedLoader = loader;
        if (mode == MODE_HIGH_POOL) {
            AdLoaderCachePool.getHighPool().put(cacheKey, loader);
        } else if (mode == MODE_BOTTOM_POOL) {
            AdLoaderCachePool.getBottomPool().put(cacheKey, loader);
        } else {
            AdLoaderCachePool.getNormalCachePool().put(cacheKey, loader);
        }
    }

    /** Takes the cached ad of cacheKey if it was cached less than maxCacheTime seconds ago. */
    public AdLoader getCache(String cacheKey, String sessionId, int maxCacheTime) {
        AdLoader loader = AdLoaderCachePool.getNormalCachePool().getCache(cacheKey);
        // Peeks first and polls only a fresh ad, so a stale one stays in the pool. For example,
        // maxCacheTime 30 allows up to 30000 ms, and an ad cached 31 s ago gives null.
        if (loader == null || System.currentTimeMillis() - loader.getCacheTime() > maxCacheTime * DateUtils.SECOND_IN_MILLIS) {
            return null;
        }
        return AdLoaderCachePool.getNormalCachePool().poll(cacheKey);
    }
}
