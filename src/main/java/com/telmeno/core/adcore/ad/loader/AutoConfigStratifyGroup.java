/*
 * Builds one waterfall tier at construction, with a loader for every configured item that
 * AdLoaderFactory accepts. startLoad first prunes the loaders below the floor of autoEcpmLevel,
 * then runs the ordinary waterfall.
 */
package com.telmeno.core.adcore.ad.loader;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.config.AdConfigCenter;
import com.telmeno.core.adcore.ad.loader.manager.AutoStrategyManager;

/**
 * The waterfall of a position with an auto strategy: one tier holding every waterfall item, built
 * here from the position's config. When the bid round has matched an eCPM level, the items below
 * the level's floor, which could not beat the bids, are not loaded.
 */
public abstract class AutoConfigStratifyGroup extends WaterfallStratifyGroup {
    /**
     * Null until a level is set, and then startLoad prunes nothing.
     */
    AutoStrategyManager.EcpmLevel autoEcpmLevel;

    public AutoConfigStratifyGroup(StratifyGroupParams params, PositionConfigBean positionConfig) {
        super(params);
        AdLoaderFactory.LoaderParams loaderParams = new AdLoaderFactory.LoaderParams();
        loaderParams.sessionId = sessionId;
        // A worker not in normal mode loads for the cache, so its loaders are built as preloads.
        loaderParams.preLoad = !targetWorker.isNormalMode();
        loaderParams.context = context;
        loaderParams.positionConfig = positionConfig;
        loaderParams.worker = targetWorker;
        // Without common params, the scene request and the config time cost stay unset.
        if (params.getGroupCommonParam() != null) {
            loaderParams.sceneRequest = params.getGroupCommonParam().getSceneAdRequest();
            loaderParams.requestConfigTimeCost = params.getGroupCommonParam().getRequestConfigTimeCost();
        }
        for (PositionConfigBean.PositionConfigItem item : positionConfig.getAdConfig()) {
            AdLoaderFactory.LoaderResult result = AdLoaderFactory.checkAndCreateLoader(loaderParams, item,
                    AdConfigCenter.getInstance().getGlobalConfigByAdType(positionConfig.getAdPositionType()), null);
            // An item that fails the factory's checks yields a null loader and is skipped.
            if (result.loader != null) {
                addAdLoader(result.loader);
            }
        }
    }

    @Override
    void startLoad() {
        if (autoEcpmLevel != null) {
            for (AdLoader loader : CachePoolEcpmHelper.chain(this)) {
                // The comparison is strict: with a floor of 50, a loader at 30 is removed and one
                // at exactly 50 stays.
                if (loader.getEcpm() < autoEcpmLevel.lowEcpm) {
                    deleteAdLoader(loader);
                }
            }
        }
        // Runs after pruning, so removed loaders never start.
        super.startLoad();
    }
}
