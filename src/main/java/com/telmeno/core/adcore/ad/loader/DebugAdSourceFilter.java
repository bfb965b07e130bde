/*
 * Lets a tester exclude ad platforms by naming them in a system property, which is read once when
 * the filter is built.
 */
package com.telmeno.core.adcore.ad.loader;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;

/**
 * In debug builds, leaves out the sources named in the system property
 * "xmscenesdk.filter.sources" (comma separated), so a tester can load one source alone.
 */
public class DebugAdSourceFilter implements AdSourceFilter {
    /**
     * Commas pad both ends so only whole names match: "a,b" becomes ",a,b,", which contains ",a,"
     * but not ",ab,".
     */
    private final String filtered = "," + System.getProperty("xmscenesdk.filter.sources", "") + ",";

    @Override
    public boolean isFiltered(PositionConfigBean.PositionConfigItem item) {
        return filtered.contains("," + item.getAdPlatform() + ",");
    }
}
