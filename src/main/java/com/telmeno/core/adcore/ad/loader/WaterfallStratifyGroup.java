/*
 * Runs one tier of a waterfall and links tiers through nextAdLoaderStratifyGroup. load serves the
 * head tier from the cache when no bidding group watches it; otherwise startLoad fires every
 * loader and a timer. Loader callbacks and the timer each call decide, and the decided flag lets
 * only the first call take effect. decide either starts the next tier or sends the result to the
 * bidding observer or to CachePoolEcpmHelper.deliver.
 */
package com.telmeno.core.adcore.ad.loader;

import android.app.Activity;

import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;

import java.util.List;
import java.util.Observer;

/**
 * One priority tier of a position's waterfall. Its loaders load at once; when all have a result,
 * or its window (bestWaiting) closes, the highest eCPM wins. With none loaded the next tier loads;
 * the last tier's result goes to the bidding group that observes the waterfall, or, without one,
 * to the worker's listener.
 */
public abstract class WaterfallStratifyGroup extends AbstractAdLoaderStratifyGroup {
    /**
     * When set, results go to the bidding group instead of the listener, and load skips the cache.
     */
    private Observer biddingObserver;
    private boolean started;
    /**
     * Set by the first decide. After that, a load result only matters as a late ad to keep.
     */
    private boolean decided;

    public WaterfallStratifyGroup(StratifyGroupParams params) {
        super(params);
        AD_STRATIFY_TAG = "[" + getClass().getSimpleName() + " " + priorityS + "] ";
    }

    @Override
    protected void addObserverForBiddingStratifyGroup(Observer observer) {
        biddingObserver = observer;
    }

    @Override
    public void load() {
        // A waterfall watched by a bidding round always loads, so the bid sees live ads rather
        // than a cached one.
        if (biddingObserver == null && CachePoolEcpmHelper.takeFromCache(this)) {
            return;
        }
        startLoad();
    }

    /** Starts this tier once. */
    void startLoad() {
        if (started) {
            return;
        }
        started = true;
        List<AdLoader> loaders = CachePoolEcpmHelper.chain(this);
        // A tier with no loaders decides at once, passing straight to the next tier or delivering
        // null.
        if (loaders.isEmpty()) {
            decide();
            return;
        }
        // The timer is posted before any load starts. If every loader answers first, it later
        // finds decided set and does nothing; otherwise it decides with whatever has loaded by
        // then.
        ThreadUtils.runInUIThreadDelayed(() -> {
            if (!decided) {
                isTimeOut = true;
                decide();
            }
        }, bestWaiting);
        for (AdLoader loader : loaders) {
            loader.load();
        }
    }

    @Override
    protected void onAdLoaded(AdLoader loader) {
        if (decided) {
            // Loaded after the window closed: not shown by this request, kept for a later one.
            if (loader.isTimeOut) {
                hasWaterfallTimeoutFill = true;
                CachePoolEcpmHelper.keep(this, loader);
            }
        } else if (CachePoolEcpmHelper.allHaveResult(this)) {
            decide();
        }
    }

    @Override
    protected void onAdFailed(AdLoader loader) {
        if (!decided && CachePoolEcpmHelper.allHaveResult(this)) {
            decide();
        }
    }

    private void decide() {
        // Set before anything else, so the timer or a loader answering after this point cannot
        // decide again.
        decided = true;
        AdLoader best = findHighestEcpmLoader(CachePoolEcpmHelper.chain(this));
        // The highest eCPM of this tier wins; with loaders at 5 and 8, the 8 is delivered. Moving
        // to the next tier happens only when nothing loaded and a next tier exists, so the last
        // tier delivers null.
        if (best == null && nextAdLoaderStratifyGroup != null) {
            loadNext();
        } else {
            loadSucceed = best != null;
            if (biddingObserver != null) {
                biddingObserver.update(null, best);
            } else {
                CachePoolEcpmHelper.deliver(this, best);
            }
        }
    }

    @Override
    protected void loadNext() {
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "no ad loaded, next tier");
        ((WaterfallStratifyGroup) nextAdLoaderStratifyGroup).startLoad();
    }

    @Override
    public boolean isReady() {
        return getSucceedLoader() != null;
    }

    @Override
    public AdLoader getSucceedLoader(boolean isChecked) {
        // The search returns the first tier that has a usable ad, not the highest ad across tiers.
        // With isChecked, an expired winner counts as none, and the search falls through to later
        // tiers.
        AdLoader loader = findHighestEcpmLoader(CachePoolEcpmHelper.chain(this));
        if (loader != null && isChecked && loader.isCacheExpired()) {
            loader = null;
        }
        if (loader == null && nextAdLoaderStratifyGroup != null) {
            return nextAdLoaderStratifyGroup.getSucceedLoader(isChecked);
        }
        return loader;
    }

    @Override
    public void show(Activity activity, int delayAutoRefresh) {
        CachePoolEcpmHelper.show(this, activity);
    }

    @Override
    protected void uploadAdUnitRequestEvent() {
        // Uploads at most once per group; the loader reported is the first usable one, expired or
        // not.
        if (!hasUploadUnit()) {
            targetWorker.uploadUnit(sessionId, getSucceedLoader(false));
        }
    }
}
