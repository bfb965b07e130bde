/*
 * Adds nothing to BiddingStratifyGroup; only the type tells a showing request's bid round apart.
 */
package com.telmeno.core.adcore.ad.loader;

/** The bid round of a request that shows its ad. */
public class NormalBiddingStratifyGroup extends BiddingStratifyGroup {

    public NormalBiddingStratifyGroup(StratifyGroupParams params) {
        super(params);
    }
}
