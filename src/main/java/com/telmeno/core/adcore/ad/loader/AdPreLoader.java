/*
 * Preloads the ad positions a server config lists and keeps the cache pools topped up, through one
 * shared instance. requestPreLoad fetches the config. handlePreLoadConfig then starts as many
 * loads as the config's queue size. Each load's callback, or each skip, hands its slot to the next
 * position at the head of the same list. pendingCacheKeys, guarded by cacheLock, marks the keys
 * being loaded, so preloads and fillCacheFromGroup never load one key twice at once. When a
 * preload ends with loadingConfigs empty, the high-eCPM pool fill may start, at most once;
 * fillHighEcpmFromCache and fillCacheFromGroup are separate entry points that bid against a cached
 * ad or refill a group's cache.
 */
package com.telmeno.core.adcore.ad.loader;

import android.text.TextUtils;

import com.telmeno.core.adcore.ad.controller.PositionConfigController;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.data.PreLoadBean;
import com.telmeno.core.adcore.ad.listener.SimpleAdListener;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.core.bean.HighEcpmFillBean;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 预加载回调处理类
 *
 */
public class AdPreLoader {

    /**
     * Base log tag; fillHighEcpmFromCache and fillCacheFromGroup append "_" and the position id or
     * the group's cache key to it.
     */
    private static final String LOG_TAG = "xmscenesdk_AD_LOAD_PRE_LOAD";


    /**
     * Cache keys with a load in flight from a preload or a group refill; read and written only
     * under cacheLock, since a HashSet is not thread safe by itself.
     */
    private final Set<String> pendingCacheKeys = new HashSet<>();
    /**
     * Preload positions whose load has started and not yet reported back; onPreLoadFinished treats
     * an empty list as the end of preloading, and the copy-on-write list lets callbacks remove
     * entries while others log it.
     */
    private final List<PreLoadBean.AdConfigBean> loadingConfigs = new CopyOnWriteArrayList<>();
    private final ReadWriteLock cacheLock = new ReentrantReadWriteLock();

    /**
     * 高价值池填充是否已启动，避免重复开始填充
     */
    private final AtomicBoolean highEcpmPoolFilling = new AtomicBoolean(false);

    /**
     * Cleared only when the config request fails or its answer comes before the SDK is
     * initialised. After a config fetch that preloads, every later requestPreLoad call is rejected.
     */
    private final AtomicBoolean preLoadRunning = new AtomicBoolean(false);

    /**
     * Set by the first fillBottomPool call and never cleared in this class, so the bottom pool
     * fill starts at most once for the singleton's lifetime.
     */
    private final AtomicBoolean bottomPoolFilling = new AtomicBoolean(false);

    // 静态内部类：线程安全的懒加载单例
    private static class SingletonHolder {
        /**
         * The JVM runs the holder's class initialisation once, on the first getInstance call, so
         * every caller gets this one instance without locking.
         */
        private static final AdPreLoader INSTANCE = new AdPreLoader();
    }

    /**
     * 预加载广告允许同时请求的数量
     */
    private int maxConcurrentLoads = 3;

    /**
     * The compare-and-set lets only the first caller start the fill; the flag is never cleared in
     * this class, so later calls do nothing. The pool loader gets maxConcurrentLoads, which stays
     * 3 until a preload config replaces it.
     */
    private void fillHighEcpmPool() {
        if (highEcpmPoolFilling.compareAndSet(false, true)) {
            LogUtils.logi(LOG_TAG, "开始填充高价值广告池");
            AdHighEcpmPoolLoader.getInstance().startFill(maxConcurrentLoads);
        }
    }

    /**
     * 预加载所有广告对象
     */
    public void startPreLoad() {
        // Passes true, so the high-eCPM fill starts by itself once every preload load has reported
        // back.
        requestPreLoad(true);
    }

    /**
     * 开始填充高价值广告池
     */
    public void refillHighEcpmPool() {
        // Goes through the same once-only guard, so it has no effect after the fill has started
        // once, whoever started it.
        fillHighEcpmPool();
    }

    void fillBottomPool() {
        if (bottomPoolFilling.compareAndSet(false, true)) {
            LogUtils.logi(LOG_TAG, "开始自动填充兜底广告池");
            BottomAdPoolLoader.getInstance().startBottomPoolFill();
        }
    }

    /** Marks the key; false when it was already marked. */
    private boolean addPendingCacheKey(String cacheKey) {
        cacheLock.writeLock().lock();
        try {
            // Set.add is the atomic test-and-mark: of two callers racing on one key, only one gets
            // true.
            return pendingCacheKeys.add(cacheKey);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    public boolean isHighEcpmPoolFilling() {
        return highEcpmPoolFilling.get();
    }

    /**
     * 获取AdPreLoader实例
     *
     * @return 单例
     */
    public static AdPreLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * isCallHighPool is carried through every callback down to onPreLoadFinished; false leaves the
     * high-eCPM fill to a later refillHighEcpmPool call.
     */
    public void requestPreLoad(boolean isCallHighPool) {
        if (preLoadRunning.compareAndSet(false, true)) {
            PositionConfigController.getInstance(SceneAdSdk.getApplication()).requestPreLoadConfig(new ICommonRequestListener<PreLoadBean>() {
                @Override
                public void onSuccess(PreLoadBean bean) {
                    handlePreLoadConfig(bean, isCallHighPool);
                }

                @Override
                public void onFail(String message) {
                    // Clearing the flag lets a later requestPreLoad call fetch the config again.
                    preLoadRunning.set(false);
                }
            });
        } else {
            LogUtils.logw(LOG_TAG, "已启动过预加载，请不要重复调用");
        }
    }

    private void removePendingCacheKey(String cacheKey) {
        cacheLock.writeLock().lock();
        try {
            pendingCacheKeys.remove(cacheKey);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    private void handlePreLoadConfig(PreLoadBean entity, final boolean isCallHighPool) {
        if (!SceneAdSdk.hasSdkInit()) {
            LogUtils.logw(null, "请先初始化再调用 com.telmeno.core.adcore.ad.loader.AdPreLoader.preLoadAd");
            preLoadRunning.set(false);
            return;
        }
        // The server value replaces the default of 3 and is also what fillHighEcpmPool later
        // passes to the pool loader.
        maxConcurrentLoads = entity.adLoadQueueSize;
        LogUtils.logi(LOG_TAG, "下发的预加载广告允许同时请求数量，" + maxConcurrentLoads);
        // The loads consume this same list: preLoadPosition removes each entry as it starts or
        // skips it.
        List<PreLoadBean.AdConfigBean> configs = entity.positionList;
        LogUtils.logi(LOG_TAG, "预加载下发的物理广告位 " + configs.toString());
        // An empty list still reports the end, so with isCallHighPool true the high-eCPM fill
        // starts at once.
        if (configs.isEmpty()) {
            LogUtils.logi(LOG_TAG, "预加载下发的物理广告位为空");
            onPreLoadFinished(isCallHighPool);
            return;
        }
        /*
         * 按下发的同时请求数量启动预加载，
         * 每个广告位加载结束后会从剩余的广告位中继续加载下一个
         * */
        int size = configs.size() < maxConcurrentLoads ? configs.size() : maxConcurrentLoads;
        // Example: 5 positions and a queue size of 3 start 3 loads here, and each of the other 2
        // starts when one of those 3 reports back.
        for (int i = 0; i < size; i++) {
            // A skipped position starts the next one itself and may drain the list within one
            // iteration, so the list can run empty before size calls are made.
            if (configs.isEmpty()) {
                break;
            }
            // Always takes the head, because each call removes the entry it handled.
            preLoadPosition(configs, configs.get(0), isCallHighPool);
        }
    }

    /**
     * Handles one position. It skips the position when its key is already cached or being loaded;
     * otherwise it starts a cache load whose callbacks free the key and pull the next position.
     * The key is the virtual position id when one is set, else the physical id.
     */
    private void preLoadPosition(final List<PreLoadBean.AdConfigBean> configs,
                                 final PreLoadBean.AdConfigBean config, final boolean isCallHighPool) {
        final String positionId = config.adPosId;
        final String vAdPosId = config.vAdPosId;
        final String cacheKey = TextUtils.isEmpty(vAdPosId) ? positionId : vAdPosId;
        if (AdLoaderCachePool.getNormalCachePool().hasCache(cacheKey)) {
            LogUtils.logi(LOG_TAG, "当前广告组在缓存池已有，忽略重复调用，物理广告位：" + positionId +
                    "，虚拟广告位：" + vAdPosId);
            // Skips a key that is already cached and moves straight on, so the concurrency slot is
            // not lost. Both skips check for the end, as no load callback may be left to do it.
            configs.remove(config);
            preLoadNextPosition(configs, isCallHighPool);
            onPreLoadFinished(isCallHighPool);
        } else if (isPendingCacheKey(cacheKey) || !addPendingCacheKey(cacheKey)) {
            LogUtils.logi(LOG_TAG, "当前广告组正在预加载缓存中，忽略重复调用，物理广告位：" + positionId +
                    "，虚拟广告位：" + vAdPosId);
            configs.remove(config);
            preLoadNextPosition(configs, isCallHighPool);
            onPreLoadFinished(isCallHighPool);
        } else {
            // The key was marked by the check above, which only one caller of a key can pass, before
            // the load starts, so fillCacheFromGroup and later preloads skip it while it is in
            // flight.
            AdWorker adWorker = new AdWorker(SceneAdSdk.getApplication(), new SceneAdRequest(positionId), new AdWorkerParams(), new SimpleAdListener() {
                @Override
                public void onAdFailed(String message) {
                    super.onAdFailed(message);
                    // Both callbacks work in this order: free the key, drop the config from
                    // loadingConfigs, start the next position, then check for the end. Starting
                    // the next one first keeps loadingConfigs from looking empty while positions
                    // remain.
                    removePendingCacheKey(cacheKey);
                    loadingConfigs.remove(config);
                    LogUtils.logi(LOG_TAG, "预加载结束，物理广告位：" + positionId + "，虚拟广告位：" + vAdPosId);
                    LogUtils.logi(LOG_TAG, "正在加载的广告位，数量：" + loadingConfigs.size() + "，列表" + loadingConfigs.toString());
                    preLoadNextPosition(configs, isCallHighPool);
                    onPreLoadFinished(isCallHighPool);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    removePendingCacheKey(cacheKey);
                    loadingConfigs.remove(config);
                    LogUtils.logi(LOG_TAG, "预加载结束，物理广告位：" + positionId + "，虚拟广告位：" + vAdPosId);
                    LogUtils.logi(LOG_TAG, "正在加载的广告位，数量：" + loadingConfigs.size() + "，列表" + loadingConfigs.toString());
                    preLoadNextPosition(configs, isCallHighPool);
                    onPreLoadFinished(isCallHighPool);
                }
            });
            // A set virtual id picks the virtual-id fill; otherwise the physical position's
            // push-cache load is used.
            if (!TextUtils.isEmpty(vAdPosId)) {
                adWorker.loadFillVADPosIdCacheForStartPreLoad();
            } else {
                adWorker.loadPushCacheForStartPreLoad();
            }
            configs.remove(config);
            loadingConfigs.add(config);
            LogUtils.logi(LOG_TAG, "开始预加载，物理广告位：" + positionId + "，虚拟广告位：" + vAdPosId);
            LogUtils.logi(LOG_TAG, "正在加载的广告位，数量：" + loadingConfigs.size() + "，列表" + loadingConfigs.toString());
        }
    }

    private void preLoadNextPosition(List<PreLoadBean.AdConfigBean> configs, boolean isCallHighPool) {
        if (!configs.isEmpty()) {
            preLoadPosition(configs, configs.get(0), isCallHighPool);
        }
    }

    /**
     * 预加载结束时处理高价值池填充
     * 下发的广告位为空或每个广告位加载结束时调用，
     * 没有正在加载的广告位时才开始填充高价值池
     */
    private void onPreLoadFinished(boolean isCallHighPool) {
        // With isCallHighPool true, the fill waits until the last in-flight load has reported
        // back; the once-only guard in fillHighEcpmPool absorbs repeat calls from later callbacks.
        if (isCallHighPool && loadingConfigs.isEmpty()) {
            fillHighEcpmPool();
        } else if (!isCallHighPool) {
            LogUtils.logd(LOG_TAG, "分离预加载广告和高价池广告的调用时机，请之后手动调用高价池广告预加载");
        } else {
            LogUtils.logd(LOG_TAG, "等待预加载广告还没处理完，再开始高价池广告");
        }
    }

    /**
     * 从缓存池开始填充竞价
     *
     * @param positionWorker 当前广告请求对象
     */
    void fillHighEcpmFromCache(AdWorker positionWorker) {
        if (positionWorker == null) {
            return;
        }
        String adPositionId = positionWorker.getPosition();
        PositionConfigBean cachePositionConfigBean = PositionConfigCache.getPositionConfig(adPositionId);
        // Only positions whose cached config allows bidding against a non-empty cache go on; a
        // position with no cached config stops here too.
        if (cachePositionConfigBean == null || !cachePositionConfigBean.isCacheNotEmptyAutoBidding()) {
            return;
        }
        // 获取共享池缓存广告位
        AdLoader cachedAdLoader = AdLoaderCachePool.getSharePool().getSharePoolCache(positionWorker.getAdCodeSharePoolCacheKey(), positionWorker.getPosition(), positionWorker.getVAdPosId(), false);
        // The shared pool is tried first. The normal cache pool is read only when the shared pool
        // has nothing, and with neither there is nothing to bid against.
        if (cachedAdLoader != null) {
            LogUtils.logd(LOG_TAG, "当前共享池有缓存代码位");
        } else {
            LogUtils.logd(LOG_TAG, "当前共享池无缓存代码位");

            // 普通缓存池是否有缓存广告
            cachedAdLoader = AdLoaderCachePool.getNormalCachePool().getCache(positionWorker.getNormalCacheKey());
            if (cachedAdLoader != null) {
                LogUtils.logd(LOG_TAG, "当前普通缓存池有缓存代码位");
            } else {
                LogUtils.logd(LOG_TAG, "当前普通缓存池无缓存代码位");
            }
            // 没有缓存广告
            if (cachedAdLoader == null) {
                return;
            }
        }

        LogUtils.logi(LOG_TAG + "_" + adPositionId, "当前缓存池序号第一广告源，adSource=" + cachedAdLoader.getSource().getSourceType() + "，positionId=" + cachedAdLoader.getPositionId() + "，ecpm=" + cachedAdLoader.getEcpm());
        AdWorker newPositionWorker = AdWorker.newCacheAdWorker(positionWorker);
        // The bean carries the cached ad's position id, source type, eCPM, priority and cache
        // time, so loadFillHighEcpm has the cached ad's figures to weigh new ads against.
        HighEcpmFillBean bean = new HighEcpmFillBean();
        bean.setPositionId(cachedAdLoader.getPositionId());
        bean.setSourceType(cachedAdLoader.getSource().getSourceType());
        bean.setEcpm(cachedAdLoader.getEcpm());
        bean.setPriority(cachedAdLoader.getStatisticsAdBean().getPriority());
        bean.setCacheTime(cachedAdLoader.getCacheTime());
        LogUtils.logd(LOG_TAG, "开始执行缓存比价，填充的最低Ecpm为：" + cachedAdLoader.getEcpm());
        newPositionWorker.loadFillHighEcpm(bean);
    }

    /**
     * 缓存分层填充填补缓存池
     *
     * @param group 分层 {@link AbstractAdLoaderStratifyGroup}
     */
    void fillCacheFromGroup(AbstractAdLoaderStratifyGroup group) {
        // Defaults to the checked path, which obeys the position's cache-empty rule.
        fillCacheFromGroup(group, true);
    }

    /**
     * 缓存分层填充填补缓存池
     *
     * @param group 分层 {@link AbstractAdLoaderStratifyGroup}
     */
    void fillCacheFromGroup(AbstractAdLoaderStratifyGroup group, boolean isCheckCacheNotEmpty) {
        if (group == null) {
            LogUtils.logw(LOG_TAG, "adLoaderStratifyGroup 参数为空，后续重新预加载逻辑自动跳过");
            return;
        }
        String positionId = group.getAdPositionID();
        String logTag = LOG_TAG + "_" + group.cacheKey;
        // Checked mode stops when the position's config forbids refilling an empty cache, or while
        // the group may still have loads that have not reached the pool; with no cached config it
        // goes ahead. Forced mode skips all of these checks.
        if (isCheckCacheNotEmpty) {
            LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "非强制自动填充缓存池");
            PositionConfigBean cachePositionConfigBean = PositionConfigCache.getPositionConfig(positionId);
            if (cachePositionConfigBean != null) {
                if (!cachePositionConfigBean.isCacheEmptyAutoPush()) {
                    LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "缓存池已空，设置缓存池空禁止自动填充缓存池");
                    return;
                } else {
                    LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "缓存池已空，设置缓存池空自动填充缓存池");
                    if (!group.allAdLoaderParentHasProcess()) {
                        LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "不执行自动填充缓存池，此AdLoaderStratifyGroup可能还有正在加载的广告没有放进去缓存池");
                        return;
                    }
                }
            } else {
                LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "广告位缓存规则无缓存");
            }
        } else {
            LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "强制自动填充缓存池");
        }

        final String cacheKey = group.cacheKey;
        // The key is shared with preloading, and marked by the check, which only one caller of a
        // key can pass, so a refill never runs alongside a preload or another refill of the same
        // key.
        if (isPendingCacheKey(cacheKey) || !addPendingCacheKey(cacheKey)) {
            LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "当前广告组正在缓存中，忽略重复调用");
            return;
        } else {
            LogUtils.logi(logTag, group.AD_STRATIFY_TAG + "开始自动填充缓存池");
            // Unlike the preload path, this one leaves loadingConfigs alone, so a refill never
            // holds back the high-eCPM fill.
            final AdWorker positionWorker = group.getTargetWorker();
            // Adding cache to the cache pool
            final AdWorker newPositionWorker = AdWorker.newCacheAdWorker(positionWorker);

            // The key is released only from these two callbacks; until one of them runs, preloads
            // and other refills of this key are skipped.
            newPositionWorker.setAdListener(new SimpleAdListener() {
                @Override
                public void onAdFailed(String message) {
                    super.onAdFailed(message);
                    removePendingCacheKey(cacheKey);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    removePendingCacheKey(cacheKey);
                }
            });
            // Filling the cache
            if (positionWorker.isVAdPosIdRequestMode()) {
                if (isCheckCacheNotEmpty) {
                    newPositionWorker.loadFillVADPosIdCacheEmptyAutoPush();
                } else {
                    newPositionWorker.loadFillVADPosIdCache();
                }
           } else {
                if (isCheckCacheNotEmpty) {
                    newPositionWorker.loadPushCacheCheckCacheEmptyAutoPush();
                } else {
                    newPositionWorker.loadPushCache();
                }
            }
        }
    }

    /**
     * Takes only the read lock, so concurrent lookups don't block each other; the answer can go
     * stale at once, which is why callers still go through addPendingCacheKey.
     */
    private boolean isPendingCacheKey(String cacheKey) {
        try {
            cacheLock.readLock().lock();
            return pendingCacheKeys.contains(cacheKey);
        } finally {
            cacheLock.readLock().unlock();
        }
    }

}
