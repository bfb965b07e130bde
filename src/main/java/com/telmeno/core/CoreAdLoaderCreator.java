/*
 * Given an ad source and a position item, returns a loader only for the Baidu source and picks the
 * loader class by the item's ad position type. Every other source or type yields null, so a null
 * result means this class has no loader to offer. All three loaders get the same six arguments.
 */
package com.telmeno.core;

import android.content.Context;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.AdLoader;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.global.AdSourceType;
import com.telmeno.core.baiducore.BaiduSource;
import com.telmeno.core.baiducore.ad.BaiduFeedLoader;
import com.telmeno.core.baiducore.ad.BaiduInterstitialLoader;
import com.telmeno.core.baiducore.ad.BaiduSplashLoader;

/** The loaders of the SDK's own sources: Baidu's splash, interstitial and feed loaders by ad type. */
public class CoreAdLoaderCreator {

    /** Null when the source is not the SDK's own, or has no loader for the item's ad type. */
    public static AdLoader createLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item,
                                        IAdListener listener, AdWorkerParams params, String appPosId) {
        // The source type is compared first, so a non-Baidu source returns null without the item
        // being read.
        if (!BaiduSource.SOURCE_TYPE.equals(source.getSourceType())) {
            return null;
        }
        // Maps the item's numeric position type to an AdSourceType. Only SPLASH, INTERACTION
        // (built as an interstitial loader) and FEED have loaders here.
        AdSourceType type = AdSourceType.ofPositionType(item.getAdPositionType());
        if (type == AdSourceType.SPLASH) {
            return new BaiduSplashLoader(context, source, item, listener, params, appPosId);
        } else if (type == AdSourceType.INTERACTION) {
            return new BaiduInterstitialLoader(context, source, item, listener, params, appPosId);
        } else if (type == AdSourceType.FEED) {
            return new BaiduFeedLoader(context, source, item, listener, params, appPosId);
        }
        return null;
    }
}
