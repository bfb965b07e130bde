/*
 * Names an ad source by the type string from getSourceType, and can build an AdLoader for one code
 * position of it. The base createLoader makes none, so a subclass that provides loaders must
 * override it.
 */
package com.telmeno.core.adcore.ad.source;

import android.content.Context;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.AdLoader;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;

/**
 * An ad source (an ad network's SDK) known to SourceManager under its source type, e.g. "baidu".
 * The SDK's own sources get their loaders from CoreAdLoaderCreator; a source plugged in from
 * outside makes its own through createLoader.
 */
public abstract class AdSource {

    public abstract String getSourceType();

    /** The loader for one code position, or null when this source has none for it. */
    public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item, IAdListener listener,
                                 AdWorkerParams params, String appPosId) {
        // The default for sources whose loaders are made elsewhere.
        return null;
    }
}
