/*
 * Gives the Baidu loaders a common base over AdLoader: a fresh SDK request builder for each load,
 * the SDK's string eCPM level turned into a price, and the map describing a lost bid. Subclasses
 * pass their constructor arguments straight to AdLoader and build on these helpers.
 */
package com.telmeno.core.baiducore.ad;

import android.content.Context;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.AdLoader;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;

import java.util.HashMap;

/** What the Baidu loaders share: the request parameters, the eCPM level's price, the loss report. */
public abstract class BaiduBaseLoader extends AdLoader {

    public BaiduBaseLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item,
                           IAdListener listener, AdWorkerParams params, String appPosId) {
        super(context, source, item, listener, params, appPosId);
    }

    protected RequestParameters.Builder createRequestBuilder() {
        return new RequestParameters.Builder();
    }

    /** The SDK's eCPM level (a number in a string) as a price; 0 when it is not a number. */
    protected double parseEcpmLevel(String ecpmLevel) {
        // parseDouble throws NumberFormatException for text like "abc" and NullPointerException
        // for null. Both are RuntimeExceptions, so both give 0.
        try {
            return Double.parseDouble(ecpmLevel);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** What the SDK is told of a lost bid: the winner's price and source, and the reason (203: a higher bid won). */
    protected HashMap<String, Object> buildLoserParams(AdLoader loser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ecpm", loser.getWinnerEcpm());
        params.put("adn", getWinnerSource());
        params.put("reason", 203);
        // The loser's own eCPM is cut to an int, so 12.9 is reported as 12.
        params.put("loser_ecpm", (int) loser.getEcpm());
        return params;
    }
}
