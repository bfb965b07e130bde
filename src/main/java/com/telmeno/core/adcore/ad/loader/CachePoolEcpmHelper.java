/*
 * Static helpers that connect the stratify groups to the cache pools. A waterfall load first tries
 * takeFromCache. When the tiers decide, deliver either caches the winner (cache-mode worker) or
 * reports it to the listener, and keep moves an ad that will not be shown into its owning group's
 * cache. chain walks a group's linked loaders and feeds allHaveResult and the failure message.
 * show rebinds a loader that may have come from a cache to the requesting worker before showing
 * it.
 */
package com.telmeno.core.adcore.ad.loader;

import android.app.Activity;

import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.bean.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the loader groups meet the caches: a request served from its position's cache, a group's
 * result handed on (to the cache, or to the listener after the share and bottom pools had their
 * say), a late ad kept, and the cached ad compared with a live one.
 */
public class CachePoolEcpmHelper {

    /** The worker's cached ad when it beats adLoader (swapped into the cache with isNeedReplace), else adLoader. */
    public static AdLoader getHigherEcpmAd(String adPositionId, AdWorker worker, AdLoader adLoader, boolean isNeedReplace) {
        AdLoader cached = AdLoaderCachePool.getNormalCachePool().getCache(worker.getCacheKey());
        // A tie goes to adLoader: with cached eCPM 10 and adLoader 10, the live ad is returned.
        // When only adLoader is null, any cached ad wins; when both are null, null is returned.
        if (cached == null || (adLoader != null && cached.getEcpm() <= adLoader.getEcpm())) {
            return adLoader;
        }
        if (isNeedReplace) {
            // The ad is taken through the worker rather than only peeked, and the losing live ad
            // takes its place. For example, cached 12 against live 10 returns the cached ad and
            // leaves 10 in the cache.
            cached = worker.autoGetCache(false, false);
            if (adLoader != null) {
                worker.autoPutCache(worker.getCacheKey(), adLoader);
            }
        }
        return cached;
    }

    /** adLoader and the worker's (or, with checkShare, the share pool's) best cached ad, higher eCPM first. */
    public static AdLoader[] getTopTwoEcpmAd(String adPositionId, AdWorker worker, AdLoader adLoader, boolean isNeedReplace, boolean checkShare) {
        AdLoader cached = checkShare
                ? AdLoaderCachePool.getSharePool().findCacheAd(worker.getAdCodeSharePoolCacheKey(), adPositionId, worker.getVAdPosId(), true)
                : AdLoaderCachePool.getNormalCachePool().getCache(worker.getCacheKey());
        // The comparison always reads the normal pool, whatever checkShare says; replacing is
        // turned off whenever the share pool was searched.
        AdLoader higher = getHigherEcpmAd(adPositionId, worker, adLoader, isNeedReplace && !checkShare);
        // If adLoader won, the second slot holds the looked-up cached ad, which may be null;
        // otherwise it holds adLoader.
        return new AdLoader[]{higher, higher == adLoader ? cached : adLoader};
    }

    /**
     * A normal request whose position has a cached ad takes it at once (or the share pool's ad,
     * when that is better); the cache is then refilled (or, while ads are left, a bid against the
     * cached one starts).
     */
    static boolean takeFromCache(AbstractAdLoaderStratifyGroup group) {
        AdWorker worker = group.targetWorker;
        // A worker not in normal mode returns false, and its tiers load as usual.
        if (!worker.isNormalMode()) {
            return false;
        }
        AdLoader cached = group.autoGetCache(false);
        if (cached == null) {
            return false;
        }
        // Placing the cached ad at the head of the chain lets chain and getSucceedLoader treat it
        // like a freshly loaded ad.
        group.insertFirstAdLoaderForCache(cached);
        group.loadSucceed = true;
        group.checkFromShareAdPool(cached);
        // If the pool still holds an ad for this key, a high-eCPM fill against it starts; if the
        // take emptied it, the group refills the cache.
        if (AdLoaderCachePool.getNormalCachePool().hasCache(group.cacheKey)) {
            AdPreLoader.getInstance().fillHighEcpmFromCache(worker);
        } else {
            AdPreLoader.getInstance().fillCacheFromGroup(group);
        }
        group.uploadAdUnitRequestEvent();
        if (group.listener != null) {
            group.listener.onAdLoaded();
        }
        return true;
    }

    /**
     * A group's final result. A cache-mode worker puts it into its pool; a normal one first lets
     * the share pool (or, with no result, the bottom pool) offer a better ad. The listener hears
     * loaded, or failed with each loader's reason.
     */
    static void deliver(AbstractAdLoaderStratifyGroup group, AdLoader best) {
        boolean loaded;
        // The share or bottom pool may still replace best, so success is read back from
        // getSucceedLoader rather than from best.
        if (group.targetWorker.isNormalMode()) {
            group.checkFromShareAdPool(best);
            loaded = group.getSucceedLoader(false) != null;
        } else {
            loaded = best != null;
            if (loaded) {
                // A cache-mode worker stores the winner under its own group's key instead of
                // reporting it for showing.
                keep(best.getParentAdLoaderStratifyGroup(), best);
            }
        }
        // loadSucceed is set before the unit event is uploaded, so the event reflects this result;
        // the event goes out even when no listener is set.
        group.loadSucceed = loaded;
        group.uploadAdUnitRequestEvent();
        if (group.listener == null) {
            return;
        }
        if (loaded) {
            group.listener.onAdLoaded();
        } else {
            group.listener.onAdFailed(failMessage(group));
        }
    }

    /** An ad its group will not show (late, or a bid kept by allBidAdPutCache) goes to the worker's pool. */
    static void keep(AbstractAdLoaderStratifyGroup group, AdLoader loader) {
        // With no group given, the loader's own parent is used; if both are null, the ad is
        // neither removed nor cached.
        AbstractAdLoaderStratifyGroup owner = group == null ? loader.getParentAdLoaderStratifyGroup() : group;
        if (owner != null) {
            // Removing it from the chain first stops the group from offering it again while it
            // sits in the pool.
            owner.deleteAdLoader(loader);
            owner.autoPutCache(owner.cacheKey, loader);
        }
    }

    static void show(AbstractAdLoaderStratifyGroup group, Activity activity) {
        AdLoader loader = group.getSucceedLoader();
        if (loader == null) {
            group.onAdShowFailed(new ErrorInfo(-100, "no loaded ad for " + group.adPositionID));
            return;
        }
        // A loader taken from a cache may still point at the worker that loaded it; rebinding it
        // with this group's session sends its show callbacks to this request.
        if (loader.getTargetWorker() != group.targetWorker) {
            loader.setTargetWorker(group.targetWorker, group.sessionId);
        }
        if (loader.getParentAdLoaderStratifyGroup() == null) {
            loader.setParentAdLoaderStratifyGroup(group);
        }
        loader.show(activity);
    }

    static List<AdLoader> chain(AbstractAdLoaderStratifyGroup group) {
        List<AdLoader> list = new ArrayList<>();
        // The contains check ends the walk if the links loop back, so a cycle cannot hang it; a
        // null firstAdLoader gives an empty list.
        for (AdLoader loader = group.firstAdLoader; loader != null && !list.contains(loader); loader = loader.getNextLoader()) {
            list.add(loader);
        }
        return list;
    }

    /**
     * An empty chain counts as complete.
     */
    static boolean allHaveResult(AbstractAdLoaderStratifyGroup group) {
        for (AdLoader loader : chain(group)) {
            if (!loader.mHasLoadResult) {
                return false;
            }
        }
        return true;
    }

    private static String failMessage(AbstractAdLoaderStratifyGroup group) {
        // The result reads "no ad filled for <position>" followed by "; <source type> <position
        // id>: <fail message>" for each loader of every group.
        StringBuilder sb = new StringBuilder("no ad filled for ").append(group.adPositionID);
        appendFailures(group, sb);
        return sb.toString();
    }

    private static void appendFailures(AbstractAdLoaderStratifyGroup group, StringBuilder sb) {
        // Walks this group and every later one; a bidding group's own waterfall is appended right
        // after its bid loaders.
        for (AbstractAdLoaderStratifyGroup g = group; g != null; g = g.nextAdLoaderStratifyGroup) {
            for (AdLoader loader : chain(g)) {
                sb.append("; ").append(loader.getSource().getSourceType()).append(' ').append(loader.getPositionId())
                        .append(": ").append(loader.getLoadFailMessage());
            }
            if (g instanceof BiddingStratifyGroup) {
                appendFailures(((BiddingStratifyGroup) g).getWaterfallGroup(), sb);
            }
        }
    }
}
