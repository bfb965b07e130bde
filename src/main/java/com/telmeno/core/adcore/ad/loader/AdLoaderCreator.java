/*
 * Builds loaders for sources outside the SDK's own by delegating to the source's createLoader, so
 * each AdSource chooses its own AdLoader subclass.
 */
package com.telmeno.core.adcore.ad.loader;

import android.content.Context;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;

/** The general creator: a source that is not one of the SDK's own makes its own loader. */
public class AdLoaderCreator {

    public static AdLoader createLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item,
                                        IAdListener listener, AdWorkerParams params, String appPosId) {
        // source must not be null. The arguments pass through unchanged, and the source's return
        // value, null included, is returned as is.
        return source.createLoader(context, item, listener, params, appPosId);
    }
}
