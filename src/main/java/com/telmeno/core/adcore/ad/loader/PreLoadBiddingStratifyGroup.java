/*
 * Adds nothing to BiddingStratifyGroup; only the type tells a cache-filling bid round apart.
 */
package com.telmeno.core.adcore.ad.loader;

/** The bid round of a load that fills a cache. */
public class PreLoadBiddingStratifyGroup extends BiddingStratifyGroup {

    public PreLoadBiddingStratifyGroup(StratifyGroupParams params) {
        super(params);
    }
}
