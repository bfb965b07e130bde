/*
 * Builds the chain of ad loader groups for one ad position from its position config.
 * createLoaderStratifyGroup turns the bid items into one bidding group and the ad items into
 * waterfall groups, one per run of equal priority, linked in config order. It returns the bidding
 * group with the first waterfall group attached, or the first waterfall group if there is no
 * bidding group. Each item's loader comes from createLoaderForItem, which resolves the AdSource
 * and falls through createLoader's creators. checkAndCreateLoader vets waterfall items, and the
 * bid loop repeats part of those checks inline.
 */
package com.telmeno.core.adcore.ad.loader;

import android.content.Context;
import android.widget.Toast;

import com.telmeno.core.CoreAdLoaderCreator;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.config.AdConfigCenter;
import com.telmeno.core.adcore.ad.loader.config.GlobalConfigBean;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.ad.source.EmptyComponentAdSource;
import com.telmeno.core.adcore.ad.statistics.StatisticsHelp;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.core.IAdListener2;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.core.SourceManager;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.ArrayList;

public class AdLoaderFactory {

    /**
     * Request context handed from the caller to createLoaderStratifyGroup, and passed on unchanged
     * to checkAndCreateLoader for each waterfall item.
     */
    public static final class LoaderParams {
        public String sessionId;
        /**
         * When true, only loaders whose isSupportPreLoad is true are kept, and the preload group
         * variants are built instead of the normal ones.
         */
        public boolean preLoad;
        public Context context;
        public PositionConfigBean positionConfig;
        public AdWorker worker;
        public SceneAdRequest sceneRequest;
        /**
         * Copied into the shared RequestInfo and into every loader, so statistics can report how
         * long fetching the config took.
         */
        public long requestConfigTimeCost;
    }

    /**
     * Outcome of vetting one waterfall item; the default instance, with skipped false and loader
     * null, means the item was dropped for any reason other than the debug filter.
     */
    protected static final class LoaderResult {
        /**
         * True only when the debug filter removed the item; the caller ORs it into the flag that
         * shows the "filtered" toast.
         */
        protected boolean skipped;
        /**
         * Non-null only when the item passed every check; the caller adds it to the collector and
         * to the current waterfall group.
         */
        protected AdLoader loader;
    }

    /**
     * 校验单个配置项并创建 Loader
     */
    protected static LoaderResult checkAndCreateLoader(LoaderParams params,
            PositionConfigBean.PositionConfigItem configBean,
            GlobalConfigBean.ConfigsBean globalConfig,
            AdSourceFilter debugFilter) {
        // Checks run in a fixed order: debug filter, high-eCPM cut, loader creation, preload
        // support, the three show-limit checks, then the per-item eCPM show-count cap. The first
        // one that fails returns with loader null. Loader creation has to come before the later
        // checks, because they report through the loader's statistics bean.
        LoaderResult result = new LoaderResult();

        String sessionId = params.sessionId;
        boolean preLoad = params.preLoad;
        Context context = params.context;
        PositionConfigBean positionConfig = params.positionConfig;
        AdWorker adWorker = params.worker;
        String posId = adWorker.getPosition();
        IAdListener2 adListener = adWorker.getADListener();
        AdWorkerParams adWorkerParams = adWorker.getParams();
        SceneAdRequest request = params.sceneRequest;
        long requestConfigTimeCost = params.requestConfigTimeCost;
        // Both values come from the global config for this position's ad type; expireTime becomes
        // the loader's cache lifetime and overTime its best-waiting time.
        int cacheExpireTime = globalConfig.expireTime;
        int bestWaiting = globalConfig.overTime;

        // 过滤广告源
        if (debugFilter != null && debugFilter.isFiltered(configBean)) {
            // Marked skipped (not just dropped) so createLoaderStratifyGroup can warn with a toast
            // that a source was filtered.
            result.skipped = true;
            return result;
        }

        // 高 eCPM 过滤
        Double ecpm = configBean.getThirdEcpm();
        // In fill-high-eCPM mode, items priced at or below the worker's lowest eCPM are dropped;
        // e.g. lowest 50 and item 50 drops, item 50.5 passes. If either price is null, the item
        // passes.
        if (adWorker.isFillHighEcpmMode() && adWorker.getLowestEcpm() != null
                && ecpm != null && adWorker.getLowestEcpm() >= ecpm) {
            return result;
        }

        // 创建 Loader
        AdLoader loader = createLoaderForItem(sessionId, context, configBean,
                adListener, adWorkerParams, request, requestConfigTimeCost, posId, adWorker, cacheExpireTime);
        // Null covers both a missing AdSource and an unsupported source; createLoaderForItem has
        // already sent the 501 or 502 statistic.
        if (loader == null) {
            LogUtils.loge(null, "getAdSource return null : " + configBean.getAdPlatform());
            return result;
        }
        // Gives the loader the whole position config, not just this item.
        loader.setLimitConfig(positionConfig);

        // 预加载支持检查
        if (preLoad && !loader.isSupportPreLoad()) {
            // Statistic code 508 records that this code slot cannot serve a preload request.
            StatisticsHelp.adSourceRequestStatistic(loader.getStatisticsAdBean(), 508, "代码位不支持缓存");
            LogUtils.loge(null, "getAdSource don't support preLoad : " + configBean.getAdPlatform());
            return result;
        }

        // 执行展示次数限制校验
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---瀑布流开始判断代码位是否要加载---");
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", configBean.getAdId());
        // The first three limit checks report codes 1, 2 and 3 to adLimit; the eCPM show-count cap
        // below uses code 4.
        ShowLimitChecker checker = new ShowLimitChecker();
        if (checker.isOverProductLimit(configBean)) {
            StatisticsHelp.adLimit(loader.getStatisticsAdBean(), 1);
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---瀑布流结束判断代码位是否要加载---");
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
            return result;
        }
        if (checker.isOverAdTypeLimit(configBean)) {
            StatisticsHelp.adLimit(loader.getStatisticsAdBean(), 2);
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---瀑布流结束判断代码位是否要加载---");
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
            return result;
        }
        if (checker.isOverPlatformLimit(configBean)) {
            StatisticsHelp.adLimit(loader.getStatisticsAdBean(), 3);
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---瀑布流结束判断代码位是否要加载---");
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
            return result;
        }

        // 处理 ECPM 展示次数限制
        loader.setNeedRecordShowCount(false);
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "开始执行代码位展示次数限制");
        String recordShowCountKey = configBean.getRecordShowCountKey();
        if (recordShowCountKey == null) {
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "当前代码位未配置限制次数限制");
        } else {
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "人群ID-物理位/虚拟位ID-代码位：" + recordShowCountKey);
            // Integer.MAX_VALUE from getEcpmLimit is treated as "no limit price sent", and the cap
            // is skipped.
            int limitEcpmRecord = positionConfig.getEcpmLimit();
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "当前代码位展示限制的价格ecpm：" + limitEcpmRecord);
            if (limitEcpmRecord == Integer.MAX_VALUE) {
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "当前代码位ecpm未下发");
            } else {
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "开始过滤展示次数超过上限的代码位");
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "当前代码位设置的ecpm：" + ecpm);
                // Only items priced at or above the limit price are capped. With a limit of 100,
                // an item at 120 with maxShowCount 3 and 3 recorded shows is dropped (3 >= 3). An
                // item at 80, or one with no price, is not capped.
                if (ecpm != null && ecpm >= limitEcpmRecord) {
                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT",
                            "‘代码位设置的ecpm’ 大于或者等于 ‘当前代码位展示限制的价格ecpm’");
                    int showAdLimit = configBean.getMaxShowCount();
                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "当前代码位展示限制的次数：" + showAdLimit);
                    int showCountRecord = AdShowCountRecorder.getInstance().getShowCount(recordShowCountKey);
                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "当前代码位已经展示次数：" + showCountRecord);
                    // Set before the count comparison, so a capped item that still has shows left
                    // records each show under recordShowCountKey.
                    loader.setNeedRecordShowCount(true);
                    // A maxShowCount of 0 or less drops the item on the first request, since any
                    // recorded count is at least equal to it.
                    if (showCountRecord >= showAdLimit) {
                        StatisticsHelp.adLimit(loader.getStatisticsAdBean(), 4);
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "当前代码位已经超过展示次数限制");
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "此代码位限制请求");
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---瀑布流结束判断代码位是否要加载---");
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
                        return result;
                    }
                } else {
                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT",
                            "‘代码位设置的ecpm’ 小于 ‘当前代码位展示限制的价格ecpm’");
                    if (ecpm != null) {
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "此代码位不限制请求次数");
                    }
                }
            }
        }
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "结束执行代码位展示次数限制");
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---瀑布流结束判断代码位是否要加载---");
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");

        // Items that pass keep the global overTime as their best-waiting value; bid loaders
        // instead take it from their group.
        loader.getStatisticsAdBean().setStratifyBestWaiting(bestWaiting);
        result.loader = loader;
        return result;
    }

    /**
     * Per-item show-limit checks shared by the bid loop and checkAndCreateLoader. A new instance
     * is made for each item, and it holds no state.
     */
    private static final class ShowLimitChecker {

        /**
         * Logs the check, plus a skip message for the bingomobi platform. It returns false for
         * every item, so callers never report limit code 2.
         */
        public boolean isOverAdTypeLimit(PositionConfigBean.PositionConfigItem configBean) {
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "开始广告类型总体限制检测");
            if (configBean.getAdPlatform().equals("bingomobi")) {
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "广告源为缤果，不检测");
            }
            return false;
        }

        /**
         * Same pattern as the ad-type check. It returns false for every item, so callers never
         * report limit code 1.
         */
        public boolean isOverProductLimit(PositionConfigBean.PositionConfigItem configBean) {
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "开始产品纬度总体限制检测");
            if (configBean.getAdPlatform().equals("bingomobi")) {
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "广告源为缤果，不检测");
            }
            return false;
        }

        /**
         * Only logs, and returns false for every item, so callers never report limit code 3.
         */
        public boolean isOverPlatformLimit(PositionConfigBean.PositionConfigItem configBean) {
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "开始广告平台限制检测");
            return false;
        }
    }

    /**
     * Tries the core creator, then the general creator, and takes the first non-null result. If
     * both return null it builds an UnsupportedSourceAdLoader, so this method itself never returns
     * null.
     */
    public static AdLoader createLoader(Context context, AdSource sdkAdSource,
                                        PositionConfigBean.PositionConfigItem configBean,
                                        IAdListener listener, AdWorkerParams adWorkerParams,
                                        String appPosId) {
        AdLoader loader = CoreAdLoaderCreator.createLoader(context, sdkAdSource, configBean, listener, adWorkerParams, appPosId);
        if ( loader!= null){
            return loader;
        }

        // Reached only when the core creator has no loader for this source.
        loader = AdLoaderCreator.createLoader(context, sdkAdSource, configBean, listener, adWorkerParams, appPosId);
        if (loader!= null){
            return loader;
        }

        // The final fallback; createLoaderForItem detects this type and turns it into null after
        // sending statistic 502.
        return new UnsupportedSourceAdLoader(context, sdkAdSource, configBean, listener, adWorkerParams, appPosId);

    }

    /**
     * Bid items are processed first, so the bidding group exists before any waterfall group is
     * created and can be observed by each one. May return null when neither a bidding group nor
     * any waterfall group was created.
     */
    public static AbstractAdLoaderStratifyGroup createLoaderStratifyGroup(LoaderParams params) {
        String sessionId = params.sessionId;
        boolean preLoad = params.preLoad;
        Context context = params.context;
        PositionConfigBean positionConfig = params.positionConfig;
        AdWorker adWorker = params.worker;
        String posId = adWorker.getPosition();
        IAdListener2 adListener = adWorker.getADListener();
        AdWorkerParams adWorkerParams = adWorker.getParams();
        SceneAdRequest request = params.sceneRequest;
        long requestConfigTimeCost = params.requestConfigTimeCost;

        // In auto-strategy mode no per-item loaders are made for ad items; the auto groups receive
        // positionConfig and handle loading themselves.
        boolean bAutoStrategy = positionConfig.isAutoStrategy();
        String autoStrategyId = positionConfig.getAutoStrategyId();
        PreLoadBiddingStratifyGroup preAdLoaderGroup = null;
        NormalBiddingStratifyGroup adLoaderGroup = null;
        // Collects every vetted waterfall loader; it is bound to the bidding group at the end, and
        // only when auto strategy is off.
        QualifiedAdLoaderCollector qualifiedLoaderCollector = new QualifiedAdLoaderCollector(posId);
        WaterfallStratifyGroup firstWaterfallGroup = null;
        int adPositionType = positionConfig.getAdPositionType();
        GlobalConfigBean.ConfigsBean globalConfigsBean =
                AdConfigCenter.getInstance().getGlobalConfigByAdType(adPositionType);
        int cacheExpireTime = globalConfigsBean.expireTime;
        int bestWaiting = globalConfigsBean.overTime;
        ArrayList<PositionConfigBean.PositionConfigItem> bidItems = positionConfig.getBidConfigs();
        ArrayList<PositionConfigBean.PositionConfigItem> adItems = positionConfig.getAdConfig();

        // The debug filter exists only in debug builds; in release builds nothing is filtered and
        // the toast never shows.
        AdSourceFilter debugFilter = SceneAdSdk.isDebug()? new DebugAdSourceFilter() : null;
        StratifyGroupParams.RequestInfo requestInfo = new StratifyGroupParams.RequestInfo();
        requestInfo.setSceneAdRequest(request);
        requestInfo.setRequestConfigTimeCost(requestConfigTimeCost);
        // Set when any bid or waterfall item was removed by the debug filter.
        boolean findFilterAdPlatform = false;

        // Bid items skip the high-eCPM cut and the eCPM show-count cap that checkAndCreateLoader
        // applies to waterfall items.
        for (PositionConfigBean.PositionConfigItem configBean : bidItems) {
            // 过滤广告源
            if (debugFilter != null && debugFilter.isFiltered(configBean)) {
                findFilterAdPlatform = true;
                continue;
            }
            // A null loader already has its 501 or 502 statistic reported, so the item is just
            // skipped.
            AdLoader adLoader = createLoaderForItem(sessionId, context, configBean,
                    adListener, adWorkerParams, request, requestConfigTimeCost, posId, adWorker, cacheExpireTime);
            if (adLoader == null) {
                LogUtils.loge(null, "getAdSource return null : " + configBean.getAdPlatform());
                LogUtils.loge(null, configBean.getAdPlatform() + " 未依赖，或者未配置AppId");
                continue;
            }
            adLoader.setLimitConfig(positionConfig);
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---BID层开始判断代码位是否要加载---");
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", configBean.getAdId());
            // The if/else chain plays the role of the early returns in checkAndCreateLoader. Only
            // the final else branch can add the loader to a group.
            ShowLimitChecker showLimitChecker = new ShowLimitChecker();
            if (showLimitChecker.isOverProductLimit(configBean)) {
                StatisticsHelp.adLimit(adLoader.getStatisticsAdBean(), 1);
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---BID层结束判断代码位是否要加载---");
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
            } else if (showLimitChecker.isOverAdTypeLimit(configBean)) {
                StatisticsHelp.adLimit(adLoader.getStatisticsAdBean(), 2);
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---BID层结束判断代码位是否要加载---");
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
            } else if (showLimitChecker.isOverPlatformLimit(configBean)) {
                StatisticsHelp.adLimit(adLoader.getStatisticsAdBean(), 3);
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---BID层结束判断代码位是否要加载---");
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
            } else {
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---BID层结束判断代码位是否要加载---");
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "---------------------------------");
                // Bid loaders that cannot calculate eCPM are dropped without a statistic.
                if (adLoader.isSupportCalculateECPM()) {
                    StratifyGroupParams baseParams = new StratifyGroupParams();
                    baseParams.setAdWorker(adWorker);
                    baseParams.setPriority(0);
                    baseParams.setPosition(posId);
                    baseParams.setAdListener(adListener);
                    baseParams.setContext(context);
                    baseParams.setAdWorkerParams(adWorkerParams);
                    baseParams.setStgId(positionConfig.getStgId());
                    baseParams.setAdPositionType(adPositionType);
                    baseParams.setSessionId(sessionId);
                    baseParams.setRequestInfo(requestInfo);
                    baseParams.setAutoStrategy(bAutoStrategy);
                    baseParams.setAutoStrategyId(autoStrategyId);
                    // Only one of the two bidding groups is ever filled in a call, chosen by
                    // preLoad. Each group is created lazily with priority 0 when the first loader
                    // qualifies.
                    if (preLoad) {
                        if (adLoader.isSupportPreLoad()) {
                            // Created once per call from the first qualifying loader's params;
                            // later loaders reuse it.
                            if (preAdLoaderGroup == null) {
                                preAdLoaderGroup = new PreLoadBiddingStratifyGroup(baseParams);
                                preAdLoaderGroup.setBestWaiting(bestWaiting);
                            }
                            preAdLoaderGroup.addAdLoader(adLoader);
                            adLoader.getStatisticsAdBean().setStratifyBestWaiting(preAdLoaderGroup.getBestWaiting());
                        } else {
                            StatisticsHelp.adSourceRequestStatistic(adLoader.getStatisticsAdBean(), 508, "代码位不支持缓存");
                            LogUtils.loge(null, "getAdSource don't support preLoad : " + configBean.getAdPlatform());
                        }
                    } else {
                        // The normal counterpart of the lazy preload group, with the same rules.
                        if (adLoaderGroup == null) {
                            adLoaderGroup = new NormalBiddingStratifyGroup(baseParams);
                            adLoaderGroup.setBestWaiting(bestWaiting);
                        }
                        adLoaderGroup.addAdLoader(adLoader);
                        adLoader.getStatisticsAdBean().setStratifyBestWaiting(adLoaderGroup.getBestWaiting());
                    }
                }
            }
        }
        // previousLoaderGroup and waterfallGroup track the last two groups, so each newly opened
        // group can be linked from the one before it.
        WaterfallStratifyGroup previousLoaderGroup = null;
        // Starts at -1 so the first item with any other priority opens a group.
        int priority = -1;
        WaterfallStratifyGroup waterfallGroup = null;
        for (PositionConfigBean.PositionConfigItem configBean : adItems) {
            AdLoader adLoader = null;
            // With auto strategy on, adLoader stays null; the loop still runs so that one auto
            // group gets created.
            if (!bAutoStrategy) {
                LoaderResult loaderResult = checkAndCreateLoader(params, configBean, globalConfigsBean, debugFilter);
                // OR-ed so that a debug-filtered bid item is not overwritten by later waterfall
                // items.
                findFilterAdPlatform |= loaderResult.skipped;
                adLoader = loaderResult.loader;
                if (adLoader == null) {
                    continue;
                }
                // Only loaders that passed checkAndCreateLoader reach the collector.
                qualifiedLoaderCollector.addAdLoader(adLoader);
            }

            int priorityS = configBean.getPriorityS();
            // 自身策略时，优先级全部一样
            priorityS = bAutoStrategy ? 1 : priorityS;
            // A new group opens whenever the priority differs from the previous item's. Only
            // consecutive equal priorities share a group, so priorities 1,1,2,1 give three groups
            // in that order.
            if (priority != priorityS) {
                priority = priorityS;
                previousLoaderGroup = waterfallGroup;
                StratifyGroupParams baseParams = new StratifyGroupParams();
                baseParams.setAdWorker(adWorker);
                baseParams.setPriority(priority);
                baseParams.setPosition(posId);
                baseParams.setAdListener(adListener);
                baseParams.setContext(context);
                baseParams.setAdWorkerParams(adWorkerParams);
                baseParams.setStgId(positionConfig.getStgId());
                baseParams.setSessionId(sessionId);
                baseParams.setRequestInfo(requestInfo);
                baseParams.setAdPositionType(adPositionType);
                baseParams.setAutoStrategy(bAutoStrategy);
                baseParams.setAutoStrategyId(autoStrategyId);
                // Which of the four group types is built depends on auto strategy and preload; all
                // of them use the same baseParams.
                if (bAutoStrategy) {
                    if (preLoad) {
                        waterfallGroup = new AutoStrategyPreLoadStratifyGroup(baseParams,positionConfig);
                    } else {
                        waterfallGroup = new AutoStrategyStratifyGroup(baseParams,positionConfig);
                    }
                } else {
                    if (preLoad) {
                        waterfallGroup = new PreLoadWaterfallStratifyGroup(baseParams);
                    } else {
                        waterfallGroup = new NormalWaterfallStratifyGroup(baseParams);
                    }
                }
                // Every waterfall group observes the same bidding group, picked by preLoad, when
                // one exists.
                BiddingStratifyGroup biddingStratifyGroup = preLoad ? preAdLoaderGroup : adLoaderGroup;

                if ( biddingStratifyGroup != null) {
                    waterfallGroup.addObserverForBiddingStratifyGroup(biddingStratifyGroup);
                }
                waterfallGroup.setBestWaiting(bestWaiting);
                // Links the groups in config order; the first group created becomes the head that
                // is returned or attached to the bidding group.
                if (previousLoaderGroup != null) {
                    previousLoaderGroup.setNextLoaderGroup(waterfallGroup);
                } else {
                    firstWaterfallGroup = waterfallGroup;
                }
            }
            // Adds the vetted loader to the group just opened or continued.
            if (!bAutoStrategy && adLoader != null ) {
                waterfallGroup.addAdLoader(adLoader);

            }

        }
        // Shown once per call, no matter how many items were filtered.
        if (findFilterAdPlatform) {
            Toast.makeText(SceneAdSdk.getApplication(),
                    "注意！已过滤指定广告源", Toast.LENGTH_SHORT).show();
        }
        // Same choice as inside the loop: the preload group when preloading, otherwise the normal
        // one.
        BiddingStratifyGroup biddingStratifyGroup = preLoad ? preAdLoaderGroup : adLoaderGroup;
        // Called even when the bidding group is null; the collector only has content when auto
        // strategy is off.
        if (!bAutoStrategy) {
            qualifiedLoaderCollector.bindBiddingGroup(biddingStratifyGroup, posId);
        }
        // When a bidding group exists it becomes the entry point, and the waterfall chain hangs
        // off it.
        if (biddingStratifyGroup != null) {
            if (firstWaterfallGroup != null) {
                biddingStratifyGroup.setWaterfallGroup(firstWaterfallGroup);
            }
            return biddingStratifyGroup;
        }
        // No bid loaders qualified, so the waterfall head is returned; it is null when no ad item
        // opened a group.
        return firstWaterfallGroup;
    }

    /**
     * 为单个配置项创建 AdLoader
     */
    private static AdLoader createLoaderForItem(String sessionId, Context context,
            PositionConfigBean.PositionConfigItem configBean,
            IAdListener2 listener, AdWorkerParams params,
            SceneAdRequest request, long requestConfigTimeCost,
            String posId, AdWorker adWorker, int cacheExpireTime) {
        // Returns a configured loader only for a registered source with a supported loader. For
        // the other two cases it sends a statistic and returns null.
        String adSourceId = configBean.getAdPlatform();
        AdSource sdkAdSource = SourceManager.getInstance().getAdSource(adSourceId);
        // No source is registered under this platform name, e.g. its SDK was never set up with its
        // IDs.
        if (sdkAdSource == null) {
            LogUtils.loge(null, "getAdSource return null : " + adSourceId);
            // Built only to carry the statistics bean for code 501; it is never returned.
            AdLoader adLoader = new UnsupportedSourceAdLoader(context, new EmptyComponentAdSource(adSourceId), configBean, listener, params, posId);
            StatisticsHelp.adSourceRequestStatistic(adLoader.getStatisticsAdBean(), 501, "未配置媒体ID等相关初始化配置");
            return null;
        }
        // Never null, because createLoader falls back to UnsupportedSourceAdLoader.
        AdLoader adLoader = createLoader(context, sdkAdSource, configBean, listener, params, posId);
        adLoader.setSceneAdRequest(request);
        adLoader.setRequestConfigTimeCost(requestConfigTimeCost);
        adLoader.setTargetWorker(adWorker, sessionId);
        adLoader.setSessionId(sessionId);
        adLoader.setCacheExpireTime(cacheExpireTime);
        // Setup is done before the unsupported check, so the 502 statistic below also carries the
        // session id.
        adLoader.getStatisticsAdBean().setSessionId(sessionId);
        // The fallback type means neither creator knew this source, so the caller gets null
        // instead.
        if (adLoader instanceof UnsupportedSourceAdLoader) {
            StatisticsHelp.adSourceRequestStatistic(adLoader.getStatisticsAdBean(), 502, "未依赖广告源sdk");
            return null;
        }
        return adLoader;
    }
}
