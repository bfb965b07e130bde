/*
 * Holds every loaded ad that has not been shown, in one process-wide instance whose pools are
 * reached through static getters. Each KeyedPool keeps a sorted list per key under its own lock.
 * It prunes and destroys expired ads on every read and reports each put and each successful
 * removal to StatisticsHelp. NormalCachePool and BottomPool add only named accessors, and the
 * bottom pool starts a refill after a take. SharePool owns no ads: it searches the high-eCPM and
 * normal pools and, when taking, removes the ad from whichever pool held it.
 */
package com.telmeno.core.adcore.ad.loader.cache;

import com.telmeno.core.adcore.ad.loader.AdHighEcpmPoolLoader;
import com.telmeno.core.adcore.ad.loader.AdLoader;
import com.telmeno.core.adcore.ad.loader.BottomAdPoolLoader;
import com.telmeno.core.adcore.ad.loader.config.AdConfigCenter;
import com.telmeno.core.adcore.ad.statistics.StatisticsHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The loaded ads waiting to be shown. The normal pool holds each position's preloaded ads under
 * its cache key; the high-eCPM and bottom pools hold ads per ad position type (the type as a
 * decimal string). Each key's ads are kept highest eCPM first; an ad past its cache time is
 * dropped when its key is read. The share pool is a view over the others: for one position, the
 * high-eCPM pool of its type and, when the platform opens code sharing, the other positions'
 * normal-pool ads of that type.
 */
public class AdLoaderCachePool {
    /**
     * These are the event codes passed to StatisticsHelp: PUT on an insert, TAKE only when a
     * remove actually found the ad.
     */
    public static final int CACHE_EVENT_PUT = 1;
    public static final int CACHE_EVENT_TAKE = 2;

    /**
     * Created eagerly, so the pools exist before the first getter call and are never replaced.
     */
    private static final AdLoaderCachePool INSTANCE = new AdLoaderCachePool();
    private final NormalCachePool normalPool = new NormalCachePool();
    private final KeyedPool highPool = new KeyedPool();
    private final BottomPool bottomPool = new BottomPool();
    private final SharePool sharePool = new SharePool();

    public static AdLoaderCachePool getInstance() {
        return INSTANCE;
    }

    public static NormalCachePool getNormalCachePool() {
        return INSTANCE.normalPool;
    }

    public static KeyedPool getHighPool() {
        return INSTANCE.highPool;
    }

    public static BottomPool getBottomPool() {
        return INSTANCE.bottomPool;
    }

    public static SharePool getSharePool() {
        return INSTANCE.sharePool;
    }

    /** The number of live ads of one type in the high-eCPM pool (isHigh) or the bottom pool. */
    public int getCacheCount(String adPositionType, boolean isHigh) {
        // Counting reads through live, so expired ads of that type are dropped and destroyed as a
        // side effect.
        return (isHigh ? highPool : bottomPool).count(adPositionType);
    }

    /** Ads per key, highest eCPM first. */
    public static class KeyedPool {
        /**
         * A key's list is created on its first put and stays in the map even after it empties.
         */
        private final Map<String, List<AdLoader>> ads = new HashMap<>();

        public synchronized void put(String key, AdLoader loader) {
            // A null key or loader is ignored without a statistics event.
            if (key == null || loader == null) {
                return;
            }
            List<AdLoader> list = ads.get(key);
            if (list == null) {
                list = new ArrayList<>();
                ads.put(key, list);
            }
            // An ad already in the list (by equals) is not added twice and reports no event.
            if (list.contains(loader)) {
                return;
            }
            // The new ad goes after every ad with an equal or higher eCPM, so ties keep arrival
            // order. For example, inserting 8 into [9,7,7] lands at index 1, while inserting 7
            // lands at index 3.
            int index = 0;
            while (index < list.size() && list.get(index).getEcpm() >= loader.getEcpm()) {
                index++;
            }
            list.add(index, loader);
            StatisticsHelp.adCachePoolEventStatistic(loader.getStatisticsAdBean(), key, CACHE_EVENT_PUT, null);
        }

        public synchronized boolean hasCache(String key) {
            return !live(key).isEmpty();
        }

        public synchronized int count(String key) {
            return live(key).size();
        }

        /** The best live ad of key, left in the pool. */
        public synchronized AdLoader peek(String key) {
            List<AdLoader> list = live(key);
            return list.isEmpty() ? null : list.get(0);
        }

        /** The best live ad of key, taken out of the pool. */
        public synchronized AdLoader poll(String key) {
            // peek and remove both hold this pool's lock, and the lock is reentrant, so no other
            // thread can take the same ad in between. An empty key returns null and removes
            // nothing.
            AdLoader loader = peek(key);
            remove(key, loader);
            return loader;
        }

        /**
         * Returns false when the loader is null or no longer in the list; SharePool.getCacheAd
         * relies on this to detect an ad that another caller took first.
         */
        synchronized boolean remove(String key, AdLoader loader) {
            List<AdLoader> list = ads.get(key);
            if (loader != null && list != null && list.remove(loader)) {
                StatisticsHelp.adCachePoolEventStatistic(loader.getStatisticsAdBean(), key, CACHE_EVENT_TAKE, null);
                return true;
            }
            return false;
        }

        /**
         * The lists are copied after pruning, so callers can iterate without holding the lock; the
         * AdLoader objects themselves are not copied.
         */
        synchronized Map<String, List<AdLoader>> snapshot() {
            Map<String, List<AdLoader>> copy = new HashMap<>();
            for (String key : ads.keySet()) {
                copy.put(key, new ArrayList<>(live(key)));
            }
            return copy;
        }

        /** The key's ads after dropping (and destroying) those past their cache time. */
        private List<AdLoader> live(String key) {
            List<AdLoader> list = ads.get(key);
            if (list == null) {
                return new ArrayList<>();
            }
            Iterator<AdLoader> iterator = list.iterator();
            while (iterator.hasNext()) {
                AdLoader loader = iterator.next();
                if (loader.isCacheExpired()) {
                    iterator.remove();
                    // An expired ad is reported with code 1 and destroyed, so it cannot be shown
                    // from any pool afterward.
                    StatisticsHelp.adShowDurationLimit(loader.getStatisticsAdBean(), 1);
                    loader.destroy();
                }
            }
            return list;
        }
    }

    public static class NormalCachePool extends KeyedPool {
        /** A look at the best ad of key; it stays in the pool. */
        public AdLoader getCache(String key) {
            return peek(key);
        }
    }

    public static class BottomPool extends KeyedPool {
        /** Takes the best ad of key (an ad type), and starts a refill of the bottom pool. */
        public AdLoader getBottomAdLoader(String key) {
            // The refill starts only when an ad was actually taken.
            AdLoader loader = poll(key);
            if (loader != null) {
                BottomAdPoolLoader.getInstance().refreshAndLoad();
            }
            return loader;
        }
    }

    public static class SharePool {

        /**
         * A look at the best ad the position may share: from the high-eCPM pool of its type
         * (shareKey) when that pool is on for it, and from other positions' normal-pool ads of
         * that type when code sharing is open and the ad reaches the share eCPM floor. Ads cached
         * under the position's own key count only with includeOwn.
         */
        public AdLoader findCacheAd(String shareKey, String position, String vAdPosId, boolean includeOwn) {
            Object[] best = findBest(shareKey, position, vAdPosId, includeOwn);
            return best == null ? null : (AdLoader) best[2];
        }

        public AdLoader getSharePoolCache(String shareKey, String position, String vAdPosId, boolean includeOwn) {
            return findCacheAd(shareKey, position, vAdPosId, includeOwn);
        }

        /** Takes what findCacheAd(..., false) shows; a high-eCPM pool ad taken starts its refill. */
        public AdLoader getCacheAd(String shareKey, String position, String vAdPosId) {
            // The position's own normal-pool ads are excluded. If the chosen ad was removed
            // between the search and this take, the remove fails and null is returned.
            Object[] best = findBest(shareKey, position, vAdPosId, false);
            if (best == null || !((KeyedPool) best[0]).remove((String) best[1], (AdLoader) best[2])) {
                return null;
            }
            // The pools are compared by identity to tell a high-pool take, which needs a refill,
            // from a normal-pool one.
            if (best[0] == INSTANCE.highPool) {
                AdHighEcpmPoolLoader.getInstance().checkAndFill(shareKey, position);
            }
            return (AdLoader) best[2];
        }

        /** {pool, key, loader} of the best ad, or null. */
        private Object[] findBest(String shareKey, String position, String vAdPosId, boolean includeOwn) {
            // The high-pool ad is the first candidate. A normal-pool ad replaces it only with a
            // strictly higher eCPM, so at 10 against 10 the high-pool ad stays, while a
            // normal-pool 11 wins.
            Object[] best = null;
            // The position's config comes from PositionConfigCache and may be null if nothing was
            // ever stored.
            if (AdHighEcpmPoolLoader.getInstance().isHighPoolEnabled(position, PositionConfigCache.getPositionConfig(position))) {
                AdLoader high = INSTANCE.highPool.peek(shareKey);
                if (high != null) {
                    best = new Object[]{INSTANCE.highPool, shareKey, high};
                }
            }
            if (AdConfigCenter.isOpenADCodeSharePool()) {
                // A null floor means no minimum eCPM applies.
                Double floor = AdConfigCenter.getADCodeSharePoolLimitEcpm();
                // The own key is vAdPosId when that is non-empty, otherwise the position id.
                String ownKey = vAdPosId == null || vAdPosId.isEmpty() ? position : vAdPosId;
                for (Map.Entry<String, List<AdLoader>> entry : INSTANCE.normalPool.snapshot().entrySet()) {
                    if (!includeOwn && entry.getKey().equals(ownKey)) {
                        continue;
                    }
                    for (AdLoader loader : entry.getValue()) {
                        // shareKey is matched against the decimal string of each ad's position
                        // type. The scan covers every key's whole list, not just its head.
                        if (String.valueOf(loader.getPositionType()).equals(shareKey)
                                && (floor == null || loader.getEcpm() >= floor)
                                && (best == null || loader.getEcpm() > ((AdLoader) best[2]).getEcpm())) {
                            best = new Object[]{INSTANCE.normalPool, entry.getKey(), loader};
                        }
                    }
                }
            }
            return best;
        }
    }
}
