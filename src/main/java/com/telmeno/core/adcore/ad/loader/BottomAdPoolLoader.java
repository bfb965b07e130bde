/*
 * Keeps a fallback ad pool topped up by walking the configured pool entries one at a time. It
 * loads an ad for each entry whose position type holds fewer cached ads than its configured
 * minimum, and starts the next entry from the previous load's success or failure callback. A run
 * begins at startBottomPoolFill, or at refreshAndLoad, which first refreshes an expired high-eCPM
 * configuration; the requesting and delay-pending flags stop a second run from overlapping. When
 * the list is used up, every configured type is rechecked, and if any is still short a retry is
 * posted to the UI thread after 30 seconds, up to maxRetryCount consecutive times. Separately,
 * isPoolEnabledFor decides from the global config whether a given ad position may use the pool.
 */
package com.telmeno.core.adcore.ad.loader;

import android.text.format.DateUtils;

import com.telmeno.core.adcore.ad.data.BottomAdPoolConfig;
import com.telmeno.core.adcore.ad.data.HighEcpmPositionConfigBean;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.listener.SimpleAdListener;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.ad.loader.config.GlobalConfigBean;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.core.bean.FillBottomAdPoolBean;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Used only through INSTANCE, so the flags, counters and configuration below are shared by every
 * caller.
 */
public class BottomAdPoolLoader {
    private static final String LOG_TAG = "xmscenesdk_AD_LOAD_BOTTOM_AD_POOL";
    private static final BottomAdPoolLoader INSTANCE = new BottomAdPoolLoader();

    public static BottomAdPoolLoader getInstance() {
        return INSTANCE;
    }

    private BottomAdPoolLoader() {
    }

    // 当缓存个数不足时，延时多久再次重试（填充下一个兜底池中的广告）
    private static final long FILL_DELAY_MILLIS = 30 * DateUtils.SECOND_IN_MILLIS; // 30秒钟
    // 默认的最大连续延时重试次数
    public static final int DEFAULT_RETRY_LIMIT = 2;

    /**
     * Set by scheduleDelayedFill and cleared only when the delayed scan runs; while it is true,
     * startBottomPoolFill returns without doing anything.
     */
    private boolean fillDelayPending = false; // 是否正在延时重试等待中
    /**
     * Grows by one for each end-of-run check that finds a type short, and goes back to 0 when all
     * types are satisfied or the limit is reached.
     */
    private final AtomicInteger delayRetryCount = new AtomicInteger(0);// 连续延时填充兜底池次数
    private final ReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Holds types from success entries only and is rebuilt by parsePoolConfig; types that appear
     * only in the error list are never rechecked or counted toward the retry limit.
     */
    private final Set<Integer> positionTypes = new HashSet<>();

    private BottomAdPoolConfig poolConfig; // 兜底池配置
    /**
     * Only applyHighEcpmConfig changes this, and it only raises it, so the limit never drops
     * across config updates.
     */
    private int maxRetryCount = DEFAULT_RETRY_LIMIT; // 允许最大的重试次数
    /**
     * Counts loads that have started but not yet reported back, keyed by the type as a decimal
     * string; this is separate from the real cache count read from AdLoaderCachePool.
     */
    private final Map<String, Integer> cacheCounts = new HashMap<>();
    /**
     * True from the first item of a run until its list is empty.
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);

    private boolean isRequesting() {
        return requesting.get();
    }

    private boolean isConfigExpired() {
        return AdHighEcpmPoolLoader.getInstance().isConfigExpired(PositionConfigCache.getHighEcpmConfig());
    }

    /**
     * The flag must be cleared before refreshAndLoad, otherwise startBottomPoolFill would still
     * see a pending delay and the retry would never start.
     */
    private void onDelayedScan() {
        fillDelayPending = false;
        LogUtils.logd(LOG_TAG, "延时任务开始工作，开始扫描兜底池");
        refreshAndLoad();
    }

    private void checkCacheCounts() {
        LogUtils.logd(LOG_TAG, "开始检查兜底池缓存个数是否达标");
        boolean needFilling = false;
        // There is no break, so every type logs its numbers; a single short type is enough to
        // trigger a retry.
        for (Integer adPositionType : positionTypes) {
            if (needsFill(adPositionType)) {
                needFilling = true;
            }
        }
        if (needFilling) {
            scheduleRetryFill();
        } else {
            // 填充完毕，重置已延时填充次数
            LogUtils.logi(LOG_TAG, "兜底池广告填充完成, " +
                    "并重置计数");
            delayRetryCount.set(0);
        }
    }

    private void scheduleRetryFill() {
        int tryNum = delayRetryCount.incrementAndGet();
        // Example with the default limit 2: the first short check gets tryNum 1 and posts a
        // 30-second retry; if the type is still short, tryNum 2 reaches the limit, so only one
        // delayed retry happens and the counter resets for later runs.
        if (tryNum >= maxRetryCount) {
            LogUtils.logw(LOG_TAG, "连续延时填充兜底池次数达到上限：" +
                    maxRetryCount + "，暂停延时填充，并重置计数");
            delayRetryCount.set(0);
        } else {
            scheduleDelayedFill(FILL_DELAY_MILLIS);
            LogUtils.logd(LOG_TAG, "兜底池广告缓存数据不满足配置，延时" +
                    (FILL_DELAY_MILLIS / DateUtils.SECOND_IN_MILLIS) + "S再次重试，当前重试次数为：" +
                    tryNum + ", 最大重试次数为：" + maxRetryCount);
        }
    }

    /**
     * 配置过期时先重新请求配置，之后启动兜底池填充
     */
    public void refreshAndLoad() {
        // Filling starts whether the refresh succeeds or fails, using whatever poolConfig is held
        // when the callback fires.
        if (isConfigExpired()) {
            LogUtils.logw(LOG_TAG, "兜底池配置已过期，重新请求服务器配置");
            AdHighEcpmPoolLoader.getInstance().forceRefresh(new ICommonRequestListener<List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem>>() {
                @Override
                public void onSuccess(List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> list) {
                    startBottomPoolFill();
                }

                @Override
                public void onFail(String message) {
                    startBottomPoolFill();
                }
            });
            // Returning here keeps the callback as the only path that starts filling, so a run
            // does not start twice.
            return;
        }
        startBottomPoolFill();
    }

    /**
     * 更新兜底池配置
     * @param config 新的兜底池配置
     */
    public void updatePoolConfig(BottomAdPoolConfig config) {
        // A null config is ignored and the previous poolConfig stays in place.
        if (config == null) {
            return;
        }
        poolConfig = config;
        LogUtils.logd(LOG_TAG, "请求兜底池配置成功");
        // Unlike applyHighEcpmConfig, this path leaves maxRetryCount unchanged.
        parsePoolConfig(config);
    }

    public void applyHighEcpmConfig(HighEcpmPositionConfigBean config) {
        if(config == null) {
            return;
        }
        poolConfig = new BottomAdPoolConfig(
                config.bottomAdPoolConfigs,
                config.errorBottomAdPoolConfigs
        );
        LogUtils.logd(LOG_TAG, "请求/刷新 兜底池配置成功");
        parsePoolConfig(poolConfig);
        for (Integer adPositionType : positionTypes) {
            // Example: types with minimums 1 and 4 give 3 and 6, so the limit becomes max(2, 3, 6)
            // = 6; a larger minimum allows more consecutive delayed retries.
            int adTypeRetryLimit = getMinCacheCount(adPositionType) + DEFAULT_RETRY_LIMIT;
            maxRetryCount = Math.max(
                    maxRetryCount,
                    adTypeRetryLimit);
        }
    }

    /**
     * 返回对应的 adPositionType 配置的最小缓存个数, 默认值 0
     */
    private int getMinCacheCount(int adPositionType) {
        // Success entries are checked first, and the first one with a matching type decides the
        // result.
        if (poolConfig != null && poolConfig.poolConfigs != null) {
            for (BottomAdPoolConfig.SuccessPositionConfigItem item : poolConfig.poolConfigs) {
                if (adPositionType == item.getAdPositionType()) {
                    int minCacheAdCount = item.minCacheAdCount;
                    LogUtils.logd(LOG_TAG, "广告类型["
                            + adPositionType + "]配置的最小兜底缓存个数为：" + minCacheAdCount);
                    return minCacheAdCount;
                }
            }
        }
        // A type found only among error entries returns 0, so needsFill is false and that entry is
        // always skipped.
        if (poolConfig != null && poolConfig.errorPoolConfigs != null) {
            for (BottomAdPoolConfig.ErrorPositionConfigItem item : poolConfig.errorPoolConfigs) {
                if (adPositionType == item.getAdPositionType()) {
                    LogUtils.logw(LOG_TAG, "兜底池["
                            + item.getAdPoolId() + "]配置异常: " + item.errorMsg + ", 返回个数0，不触发该兜底广告位");
                    return 0;
                }
            }
        }
        LogUtils.logd(LOG_TAG, "广告类型[" + adPositionType + "]没有配置最小兜底缓存个数, 返回个数0，不触发该兜底广告位");
        return 0;
    }

    private boolean isDelayPending() {
        return fillDelayPending;
    }

    /**
     * 是否需要触发 类型对应的兜底池广告拉取
     * @return true: 当前缓存不足, 需要填充; false: 缓存已满足配置
     */
    private boolean needsFill(int adPositionType) {
        // Example: 1 cached ad with a minimum of 2 gives true; with a minimum of 0 the result is
        // always false.
        int cachedCount = getCachedAdCount(adPositionType);
        int minCacheCount = getMinCacheCount(adPositionType);
        boolean needFilling = cachedCount < minCacheCount;
        LogUtils.logd(LOG_TAG, "兜底池缓存，类型【"
                + adPositionType + "】的缓存个数：" + cachedCount +
                "，配置的最小缓存个数为：" + minCacheCount +
                "，是否需要填充：" + needFilling);
        return needFilling;
    }

    private void parsePoolConfig(BottomAdPoolConfig config) {
        List<BottomAdPoolConfig.SuccessPositionConfigItem> successItems =
                config.poolConfigs;
        // Cleared before refilling; if the success list is null the set stays empty and
        // checkCacheCounts finds nothing to fill.
        positionTypes.clear();
        if (successItems != null) {
            for (PositionConfigBean item : successItems) {
                int adPositionType = item.getAdPositionType();
                positionTypes.add(adPositionType);
                LogUtils.logd(LOG_TAG, "解析得下发兜底池，广告类型为：" + adPositionType);
            }
        }

    }

    private List<BottomAdPoolConfig.BottomAdPoolConfigItem> collectPoolItems(BottomAdPoolConfig config) {
        // A new list is built, so fillNextAd can remove items from it without changing the lists
        // held in the config; success entries come before error entries.
        LinkedList<BottomAdPoolConfig.BottomAdPoolConfigItem> result = new LinkedList<>();
        List<BottomAdPoolConfig.SuccessPositionConfigItem> successItems = config.poolConfigs;
        if (successItems != null && !successItems.isEmpty()) {
            result.addAll(successItems);
        }
        List<BottomAdPoolConfig.ErrorPositionConfigItem> errorItems = config.errorPoolConfigs;
        if (errorItems != null && !errorItems.isEmpty()) {
            result.addAll(errorItems);
        }
        return result;
    }

    /** 启动一个延时任务，在延迟时间后检查缓存情况并扫描兜底池 */
    private void scheduleDelayedFill(long delayMillis) {
        fillDelayPending = true;
        // The scan runs on the UI thread after the delay and re-enters through refreshAndLoad, so
        // an expired config is refreshed before the retry fills.
        ThreadUtils.runInUIThreadDelayed(this::onDelayedScan, delayMillis);
        LogUtils.logd(LOG_TAG, "延时填充兜底池任务已添加，延时："
                + (delayMillis / DateUtils.SECOND_IN_MILLIS) + "秒");
    }

    /** 队列中是否还有兜底缓存广告，没有时 结束本次填充动作 */
    private void loadNextOrFinish(List<BottomAdPoolConfig.BottomAdPoolConfigItem> pendingItems) {
        // Called both to start a run and from each load callback; an empty list ends the run,
        // clears requesting, and lets checkCacheCounts decide whether to post a retry.
        if (pendingItems != null && !pendingItems.isEmpty()) {
            requesting.set(true);
            fillNextAd(pendingItems);
        } else {
            requesting.set(false);
            LogUtils.logd(LOG_TAG, "兜底池加载完成");
            checkCacheCounts();
        }
    }

    /** 开启兜底池填充入口方法 */
    public void startBottomPoolFill() {
        // The three guards, checked in order, drop the call if there is no config, a run is
        // already going, or a delayed retry is waiting.
        if (poolConfig == null) {
            LogUtils.logw(LOG_TAG, "兜底池广告配置获取失败，无法启动");
            return;
        }
        if (isRequesting()) {
            LogUtils.logw(LOG_TAG, "兜底池广告正在请求中，不需要重复启动");
            return;
        }
        if (isDelayPending()) {
            LogUtils.logw(LOG_TAG, "兜底池广告正在延时重试等待中，不需要重复启动");
            return;
        }
        List<BottomAdPoolConfig.BottomAdPoolConfigItem> fillAdList = collectPoolItems(poolConfig);
        // With an empty list nothing is loaded and requesting stays false.
        if (!fillAdList.isEmpty()) {
            loadNextOrFinish(fillAdList);
        } else {
            LogUtils.logw(LOG_TAG, "未启用兜底池功能，配置兜底池列表为空");
        }
    }

    private int getCachedAdCount(int adPositionType) {
        return AdLoaderCachePool.getInstance().getCacheCount(String.valueOf(adPositionType), false);
    }

    private void fillNextAd(List<BottomAdPoolConfig.BottomAdPoolConfigItem> pendingItems) {
        // Always works on the head of the shared list; each path below removes that item before
        // the chain moves on.
        BottomAdPoolConfig.BottomAdPoolConfigItem item = pendingItems.get(0);
        int adType = item.getAdPositionType();
        final String adPositionID = item.getAdPoolId();
        LogUtils.logd(LOG_TAG, "检查是否开始兜底池广告："
                + adPositionID + ", 类型：" + adType);
        String typeString = String.valueOf(adType);
        boolean needFilling = needsFill(adType);
        // Both conditions must hold: the real cache is below the minimum, and fewer loads of this
        // type are in flight than the minimum.
        if (needFilling && !isCacheFull(typeString, adType)) {
            // The in-flight count is raised before the load so isCacheFull sees it; each callback
            // below lowers it again.
            incrementCacheCount(typeString);
            // Success and failure both call loadNextOrFinish, so the chain moves on whatever the
            // outcome of a load.
            SimpleAdListener adListener = new SimpleAdListener() {
                @Override
                public void onAdFailed(String message) {
                    super.onAdFailed(message);
                    decrementCacheCount(typeString); // 请求广告失败，移出计数
                    LogUtils.logi(LOG_TAG, "兜底广告加载失败，物理广告位："
                            + adPositionID + "，广告类型：" + adType);
                    loadNextOrFinish(pendingItems);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    decrementCacheCount(typeString);
                    LogUtils.logi(LOG_TAG, "兜底广告加载成功，物理广告位："
                            + adPositionID + "，广告类型：" + adType);
                    loadNextOrFinish(pendingItems);
                }
            };
            // A new AdWorker is built for each item, using the application context and the item's
            // pool id as the request position.
            AdWorker adWorker = new AdWorker(SceneAdSdk.getApplication(), new SceneAdRequest(adPositionID), new AdWorkerParams(), adListener);
            adWorker.loadFillBottomAdPool(new FillBottomAdPoolBean(item));
            // Dropping the head means the callback's loadNextOrFinish continues with the following
            // item.
            pendingItems.remove(item);
            LogUtils.logi(LOG_TAG, "开始填充兜底广告，物理广告位："
                    + adPositionID + "，广告类型："
                    + adType);
        } else {
            // 跳过 填充动作
            String reason = !needFilling ? "缓存池已满足个数" : "正在填充中";
            LogUtils.logi(LOG_TAG, "当前广告组在兜底"
                    + reason + "，不需要继续填充，物理广告位："
                    + adPositionID + "，广告类型："
                    + adType);
            // On the skip path the chain continues at once on the same call stack, so entries that
            // need nothing are passed without waiting.
            pendingItems.remove(item);
            loadNextOrFinish(pendingItems);
        }
    }

    public boolean isPoolEnabledFor(String adPositionId, PositionConfigBean bottomAdPositionConfig) {
        GlobalConfigBean configBean = PositionConfigCache.getGlobalConfig();
        // A missing position config, a missing global config or an empty filter list all count as
        // enabled.
        if (bottomAdPositionConfig == null || configBean == null
                || configBean.basePoolConfigList == null || configBean.basePoolConfigList.size() == 0) {
            LogUtils.logw(LOG_TAG, "全局配置没有兜底池过滤配置，默认开启兜底池");
            return true;
        }
        // The full filter list is built and logged only in debug builds.
        if(SceneAdSdk.isDebug()){
            StringBuilder msg = new StringBuilder("当前全局兜底池过滤配置为：");
            for (GlobalConfigBean.PoolConfig item : configBean.basePoolConfigList) {
                msg.append("类型【")
                        .append(item.adType)
                        .append("】:");
                if (item.positionIds != null) {
                    for (String positionId : item.positionIds) {
                        msg.append(positionId)
                                .append(", ");
                    }
                }
                msg.append("=======");
            }
            LogUtils.logd(LOG_TAG, msg.toString());
        }
        int adType = bottomAdPositionConfig.getAdPositionType();
        // The first filter entry whose adType matches decides; types with no entry fall through to
        // enabled.
        for (GlobalConfigBean.PoolConfig item : configBean.basePoolConfigList) {
            if (adType == item.adType) {
                if (item.positionIds == null || item.positionIds.isEmpty()) {
                    LogUtils.logd(LOG_TAG, "当前广告类型：" + adType + ", 没有配置广告位过滤规则，视为支持兜底池");
                    return true;
                }
                // positionIds works as an exclusion list: with ["a","b"], id "b" gives false and
                // id "c" gives true.
                boolean enable = !item.positionIds.contains(adPositionId);
                LogUtils.logd(LOG_TAG, "检查当前广告位：" + adPositionId +
                        ", 类型：" + adType + ", 是否启用兜底池: " + enable);
                return enable;
            }
        }
        LogUtils.logd(LOG_TAG, "当前广告类型：" + adType + ", 没有配置广告位过滤规则，视为支持兜底池");
        return true;
    }

    /** 广告请求结束后，类型计数自减 */
    private void decrementCacheCount(String typeString) {
        // The write lock keeps the read-modify-write from mixing with incrementCacheCount or
        // isCacheFull.
        cacheLock.writeLock().lock();
        try {
            // Assumes incrementCacheCount has already stored an entry for this key; Math.max keeps
            // the count from going below zero.
            Integer count = cacheCounts.get(typeString);
            cacheCounts.put(typeString, Math.max(0, count - 1));
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    private boolean isCacheFull(String typeString, int adType) {
        try {
            // The read lock covers the map read; getMinCacheCount is also called while the lock is
            // held.
            cacheLock.readLock().lock();
            Integer cachedCount = cacheCounts.get(typeString);
            // A type that has never been counted is treated as 0 in flight.
            int currentCachedCount = cachedCount != null ? cachedCount : 0;
            return currentCachedCount >= getMinCacheCount(adType);
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    private void incrementCacheCount(String typeString) {
        // 在请求广告之前，类型缓存计数加一
        cacheLock.writeLock().lock();
        try {
            Integer count = cacheCounts.get(typeString);
            // The first load of a type stores 1; later loads add one to the stored value.
            cacheCounts.put(typeString, (count != null) ? count + 1 : 1);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }
}
