/*
 * Identifies the Baidu ad source to the ad core by returning the fixed key "baidu".
 */
package com.telmeno.core.baiducore;

import com.telmeno.core.adcore.ad.source.AdSource;

/** The Baidu ad SDK as an ad source ("baidu"); CoreAdLoaderCreator makes its loaders. */
public class BaiduSource extends AdSource {
    public static final String SOURCE_TYPE = "baidu";

    @Override
    public String getSourceType() {
        return SOURCE_TYPE;
    }
}
