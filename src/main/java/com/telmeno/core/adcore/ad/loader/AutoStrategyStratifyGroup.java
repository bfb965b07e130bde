/*
 * Adds no behaviour of its own: the constructor passes the params and position config to
 * AutoConfigStratifyGroup, which builds the waterfall's loaders.
 */
package com.telmeno.core.adcore.ad.loader;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;

/** The auto-strategy waterfall of a request that shows its ad. */
public class AutoStrategyStratifyGroup extends AutoConfigStratifyGroup {

    public AutoStrategyStratifyGroup(StratifyGroupParams params, PositionConfigBean positionConfig) {
        super(params, positionConfig);
    }
}
