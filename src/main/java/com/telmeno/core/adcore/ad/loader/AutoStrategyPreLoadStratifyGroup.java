/*
 * Adds no behaviour of its own: the constructor passes the params and position config to
 * AutoConfigStratifyGroup, which builds the loaders.
 */
package com.telmeno.core.adcore.ad.loader;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;

/** The auto-strategy waterfall of a load that fills a cache. */
public class AutoStrategyPreLoadStratifyGroup extends AutoConfigStratifyGroup {

    public AutoStrategyPreLoadStratifyGroup(StratifyGroupParams params, PositionConfigBean positionConfig) {
        super(params, positionConfig);
    }
}
