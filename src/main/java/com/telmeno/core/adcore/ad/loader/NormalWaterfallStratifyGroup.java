/*
 * Adds nothing to WaterfallStratifyGroup; only the type tells a showing request's tier apart from
 * a preload one.
 */
package com.telmeno.core.adcore.ad.loader;

/** A waterfall tier of a request that shows its ad. */
public class NormalWaterfallStratifyGroup extends WaterfallStratifyGroup {

    public NormalWaterfallStratifyGroup(StratifyGroupParams params) {
        super(params);
    }
}
