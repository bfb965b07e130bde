/*
 * Wraps one bottom-pool config item. AdWorker.loadFillBottomAdPool calls bindItems on it, so the
 * item must be non-null.
 */
package com.telmeno.core.adcore.core.bean;

import com.telmeno.core.adcore.ad.data.BottomAdPoolConfig;

/** One bottom-pool load: the pool's config item. */
public class FillBottomAdPoolBean {
    private final BottomAdPoolConfig.BottomAdPoolConfigItem item;

    public FillBottomAdPoolBean(BottomAdPoolConfig.BottomAdPoolConfigItem item) {
        this.item = item;
    }

    public BottomAdPoolConfig.BottomAdPoolConfigItem getItem() {
        return item;
    }
}
