/*
 * Loads a Baidu feed ad and later shows it. loadAfterInit asks the SDK's native manager for feed
 * ads. On success the first response is wrapped into nativeAdData and the listener is told the ad
 * loaded; any failure is logged, recorded and handed on to the next loader. doShow needs both
 * nativeAdData and the banner container, and uses the factory's custom render when one is
 * returned, or the base feed render otherwise.
 */
package com.telmeno.core.baiducore.ad;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.ad.view.style.BaseFeedRender;
import com.telmeno.core.adcore.ad.view.style.INativeAdRender;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.global.AdSourceType;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.List;

import app.ad.baidu.BaiduNativeAd;

/**
 * A Baidu feed ad: loads one native ad (a BaiduNativeAd) and shows it in the worker's container
 * through the render its params give (a plain BaseFeedRender when they give none).
 */
public class BaiduFeedLoader extends BaiduBaseLoader {

    public BaiduFeedLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item,
                           IAdListener listener, AdWorkerParams params, String appPosId) {
        super(context, source, item, listener, params, appPosId);
    }

    @Override
    protected void loadAfterInit() {
        BaiduNativeManager manager = new BaiduNativeManager(application, positionId);
        // The app sid is read from SceneAdSdk's params on every load rather than held by the
        // loader.
        manager.setAppSid(SceneAdSdk.getParams().getBaiduAppId());
        manager.loadFeedAd(createRequestBuilder().build(), new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> responses) {
                // A null or empty list counts as no ad and goes through onNoAd with code -1, which
                // joins the same failure path as onNativeFail.
                if (responses == null || responses.isEmpty()) {
                    onNoAd(-1, "no native ad");
                    return;
                }
                // Only the first response is kept; any further ones in the list are dropped.
                nativeAdData = new BaiduNativeAd(context, responses.get(0), adListener);
                adListener.onAdLoaded();
            }

            @Override
            public void onNativeFail(int code, String message) {
                LogUtils.logi(AD_LOG_TAG, "BaiduFeedLoader onNativeFail " + code + " " + message);
                loadFailStat(code, message);
                loadNext();
            }

            @Override
            public void onNoAd(int code, String message) {
                // No-ad and failure share one path: log it, record the failure, then try the next
                // loader.
                onNativeFail(code, message);
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        if (nativeAdData == null || params.getBannerContainer() == null) {
            notifyShowFailed(-100, "百度 信息流广告没有加载或没有容器");
            return;
        }
        // The factory may be absent, or may return null for this position type; either way the
        // check below falls back to BaseFeedRender.
        INativeAdRender render = params.getCusStyleRenderFactory() == null ? null
                : params.getCusStyleRenderFactory().getNativeAdRender(getPositionType(), activity, params.getBannerContainer(), nativeAdData);
        if (render == null) {
            render = new BaseFeedRender(activity, params.getBannerContainer());
        }
        render.setNativeData(nativeAdData);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FEED;
    }
}
