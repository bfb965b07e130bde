/*
 * Gathers loaders in the order addAdLoader is called and attaches that list to one bidding group
 * of the same position id.
 */
package com.telmeno.core.adcore.ad.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a position's waterfall loaders that passed the checks, and hands them to the bidding
 * group, which reports their count with its unit request.
 */
public class QualifiedAdLoaderCollector {
    private final String adPosId;
    private final List<AdLoader> loaders = new ArrayList<>();

    public QualifiedAdLoaderCollector(String adPosId) {
        this.adPosId = adPosId;
    }

    public void addAdLoader(AdLoader loader) {
        loaders.add(loader);
    }

    public void bindBiddingGroup(BiddingStratifyGroup group, String adPosId) {
        // A null group or another position id leaves the group untouched. The list itself is
        // handed over, so loaders added later also appear in the group.
        if (group != null && this.adPosId.equals(adPosId)) {
            group.qualifiedWaterfallLoaders = loaders;
        }
    }
}
