/*
 * A one-method test that callers use to drop configured items from a load; an item for which it
 * returns true is left out.
 */
package com.telmeno.core.adcore.ad.loader;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;

public interface AdSourceFilter {
    /** True when the item is to be left out of the load. */
    boolean isFiltered(PositionConfigBean.PositionConfigItem item);
}
