/*
 * load starts every bid loader together with a bestWaiting timer. closeBids runs on whichever
 * comes first: the last bid result, the timer, or an empty bid list. finishIfDone decides only
 * once both the bid round and the waterfall have finished; the waterfall reports through the
 * Observer update call. With an auto waterfall, closeBids first turns the bid prices into an eCPM
 * level and only then starts the waterfall. The decision is made once, and bids that load
 * afterwards with isTimeOut set go to the cache.
 */
package com.telmeno.core.adcore.ad.loader;

import android.app.Activity;

import com.telmeno.core.base.utils.thread.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A position's bid loaders (priority 0), loaded at once beside its waterfall (with an auto
 * strategy, the waterfall waits for the bids, which set its eCPM level). The round closes when
 * every bid has a result or the window (bestWaiting) closes; once the waterfall has reported too,
 * the highest eCPM of the best bid and the waterfall's ad wins, and the losing bids are told and let go.
 */
public abstract class BiddingStratifyGroup extends AbstractAdLoaderStratifyGroup implements Observer {
    private WaterfallStratifyGroup waterfallGroup;
    /** The waterfall's loaders that passed the checks (AdLoaderFactory's collector). */
    List<AdLoader> qualifiedWaterfallLoaders;
    /**
     * Once true, late bid results no longer close the round; they only feed the cache.
     */
    private boolean bidDone;
    /**
     * Starts true when there is no waterfall, so the decision then waits only for the bids.
     */
    private boolean waterfallDone;
    /**
     * Guards finishIfDone, so the winner is picked and delivered exactly once.
     */
    private boolean decided;
    private AdLoader waterfallResult;

    public BiddingStratifyGroup(StratifyGroupParams params) {
        super(params);
        // Tags the logs with the concrete subclass name.
        AD_STRATIFY_TAG = "[" + getClass().getSimpleName() + "] ";
    }

    public void setWaterfallGroup(WaterfallStratifyGroup waterfallGroup) {
        this.waterfallGroup = waterfallGroup;
    }

    public WaterfallStratifyGroup getWaterfallGroup() {
        return waterfallGroup;
    }

    @Override
    public void load() {
        // A usable cached ad ends the load here, and no loader starts.
        if (CachePoolEcpmHelper.takeFromCache(this)) {
            return;
        }
        List<AdLoader> loaders = CachePoolEcpmHelper.chain(this);
        waterfallDone = waterfallGroup == null;
        if (qualifiedWaterfallLoaders != null) {
            // Recorded only when the factory's collector list was given to this group.
            targetWorker.getUnitBean().setAutoConfigWtfCount(qualifiedWaterfallLoaders.size());
        }
        // The timer is scheduled before the loaders start. If it fires after the round closed, it
        // does nothing; otherwise it marks the group timed out and closes the round.
        ThreadUtils.runInUIThreadDelayed(() -> {
            if (!bidDone) {
                isTimeOut = true;
                closeBids();
            }
        }, bestWaiting);
        for (AdLoader loader : loaders) {
            loader.load();
        }
        // Without an auto waterfall, the waterfall loads in parallel with the bids; with one,
        // closeBids starts it.
        if (waterfallGroup != null && !isUseAutoWaterfall) {
            waterfallGroup.startLoad();
        }
        // With no bid loaders, the round closes at once.
        if (loaders.isEmpty()) {
            closeBids();
        }
    }

    @Override
    protected void onAdLoaded(AdLoader loader) {
        if (bidDone) {
            // A bid that loads after the round closed is kept in the cache only when it loaded
            // after the group's window had closed.
            if (loader.isTimeOut) {
                CachePoolEcpmHelper.keep(this, loader);
            }
        } else if (CachePoolEcpmHelper.allHaveResult(this)) {
            closeBids();
        }
    }

    @Override
    protected void onAdFailed(AdLoader loader) {
        // A failure after the round closed changes nothing.
        if (!bidDone && CachePoolEcpmHelper.allHaveResult(this)) {
            closeBids();
        }
    }

    private void closeBids() {
        bidDone = true;
        if (isUseAutoWaterfall && waterfallGroup != null) {
            Map<String, Double> bids = new HashMap<>();
            for (AdLoader loader : CachePoolEcpmHelper.chain(this)) {
                // Keyed by source type; a bid that failed or has no result yet maps to -1, for
                // example {a=30.0, b=-1.0}.
                bids.put(loader.getSource().getSourceType(), loader.loadSucceed ? loader.getEcpm() : -1);
            }
            // The level is set before loadNext starts the waterfall, so
            // AutoConfigStratifyGroup.startLoad prunes with it.
            generateEcpmLevel(bids, waterfallGroup);
            loadNext();
        }
        // Without an auto waterfall, the waterfall was already started in load, so only the
        // decision is checked.
        finishIfDone();
    }

    /** The waterfall's result (its ad, or null). */
    @Override
    public void update(Observable observable, Object result) {
        waterfallDone = true;
        // The waterfall passes its ad, or null when it has none.
        waterfallResult = (AdLoader) result;
        finishIfDone();
    }

    private void finishIfDone() {
        if (decided || !bidDone || !waterfallDone) {
            return;
        }
        decided = true;
        List<AdLoader> bids = CachePoolEcpmHelper.chain(this);
        AdLoader bestBid = findHighestEcpmLoader(bids);
        // A comparison result of zero or more picks the best bid, so the bid is taken unless the
        // waterfall's ad ranks higher.
        AdLoader winner = compareWithPriority(bestBid, waterfallResult) >= 0 ? bestBid : waterfallResult;
        for (AdLoader loader : bids) {
            // Only loaded bids that lost are handled; failed bids are left as they are.
            if (loader != winner && loader.loadSucceed) {
                // When caching all bids is enabled, losing bids are kept for later use instead of
                // being told they lost and removed.
                if (isAllBidAdPutCacheEnable) {
                    CachePoolEcpmHelper.keep(this, loader);
                } else {
                    loader.notifyBiddingLoss(winner);
                    deleteAdLoader(loader);
                }
            }
        }
        // A win is reported only to a bid; a waterfall winner triggers no bid win.
        if (winner != null && winner == bestBid) {
            winner.notifyBiddingWin();
        }
        // The group counts as loaded whenever either side produced a winner.
        loadSucceed = winner != null;
        CachePoolEcpmHelper.deliver(this, winner);
    }

    /** Starts the waterfall (after the bids, with an auto strategy). */
    @Override
    protected void loadNext() {
        // Here loadNext starts the waterfall; closeBids calls it only with an auto waterfall.
        if (waterfallGroup != null) {
            waterfallGroup.startLoad();
        }
    }

    @Override
    public boolean isReady() {
        // Uses the checked lookup, so an expired bid alone does not make the group ready.
        return getSucceedLoader() != null;
    }

    @Override
    public AdLoader getSucceedLoader(boolean isChecked) {
        AdLoader own = findHighestEcpmLoader(CachePoolEcpmHelper.chain(this));
        // An expired bid is dropped only when isChecked is true.
        if (own != null && isChecked && own.isCacheExpired()) {
            own = null;
        }
        AdLoader waterfall = waterfallGroup == null ? null : waterfallGroup.getSucceedLoader(isChecked);
        // Compares the best own bid with the waterfall's best in the same way finishIfDone does.
        return compareWithPriority(own, waterfall) >= 0 ? own : waterfall;
    }

    @Override
    public void show(Activity activity, int delayAutoRefresh) {
        CachePoolEcpmHelper.show(this, activity);
    }

    @Override
    public void destroy() {
        // Destroys its own loaders first, then the waterfall's.
        super.destroy();
        if (waterfallGroup != null) {
            waterfallGroup.destroy();
        }
    }

    @Override
    protected void uploadAdUnitRequestEvent() {
        // Uploads once per group, with the unchecked best loader, so an expired ad is still
        // reported.
        if (!hasUploadUnit()) {
            targetWorker.uploadUnit(sessionId, getSucceedLoader(false));
        }
    }
}
