/*
 * Adds nothing to WaterfallStratifyGroup; only the type tells a cache-filling tier apart from a
 * showing one.
 */
package com.telmeno.core.adcore.ad.loader;

/** A waterfall tier of a load that fills a cache. */
public class PreLoadWaterfallStratifyGroup extends WaterfallStratifyGroup {

    public PreLoadWaterfallStratifyGroup(StratifyGroupParams params) {
        super(params);
    }
}
