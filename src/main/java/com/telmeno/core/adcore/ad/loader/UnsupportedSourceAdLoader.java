/*
 * Takes a slot in a loader chain for a position whose platform cannot be loaded in this app, so
 * the chain still walks every configured position. Its load reports a failure without contacting
 * any network, and its show always fails.
 */
package com.telmeno.core.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.global.AdSourceType;

/** Stands for a code position whose source or SDK the app lacks: its load fails at once. */
public class UnsupportedSourceAdLoader extends AdLoader {

    public UnsupportedSourceAdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item,
                                     IAdListener listener, AdWorkerParams params, String appPosId) {
        super(context, source, item, listener, params, appPosId);
    }

    @Override
    protected void loadAfterInit() {
        // Records code 502 as this loader's load failure, then calls loadNext right away.
        loadFailStat(502, "未依赖广告源sdk");
        loadNext();
    }

    @Override
    protected void doShow(Activity activity) {
        // -100 is the same show-failure code that CachePoolEcpmHelper.show uses.
        notifyShowFailed(-100, "unsupported source " + getSource().getSourceType());
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // The source type is derived from the configured position type, not from the unsupported
        // source.
        return AdSourceType.ofPositionType(getPositionType());
    }
}
