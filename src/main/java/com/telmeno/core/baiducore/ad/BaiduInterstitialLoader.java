/*
 * Baidu express interstitial ad source built on the shared loader base. loadAfterInit creates and
 * loads the ad, and the listener turns Baidu events into failure statistics, a loadNext fallback
 * and IAdListener notifications. doShow displays the ad once Baidu reports it ready. expressAd
 * exists only after loadAfterInit, so biddingECPMLoss and doShow check it for null. In bidding
 * mode the source price comes from Baidu's ECPM level at the moment the load is reported.
 */
package com.telmeno.core.baiducore.ad;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.blankj.utilcode.util.ReflectUtils;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.AdLoader;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.global.AdSourceType;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.HashMap;

public class BaiduInterstitialLoader extends BaiduBaseLoader {

    private ExpressInterstitialAd expressAd;

    public BaiduInterstitialLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item, IAdListener listener, AdWorkerParams params, String appPosId) {
        super(context, source, item, listener, params, appPosId);
    }

    /**
     * Base bookkeeping runs first. Baidu is then told the winning source and given the loser's
     * parameters; this is skipped if no ad was ever created.
     */
    @Override
    protected void biddingECPMLoss(AdLoader loser) {
        super.biddingECPMLoss(loser);
        if (expressAd != null) {
            String winnerSource = getWinnerSource();
            HashMap<String, Object> loserParams = buildLoserParams(loser);
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价失败，" + winnerSource + ", 回传信息："+loserParams.toString());
            expressAd.biddingFail(winnerSource, loserParams);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // isReady keeps an ad from showing before its content has arrived. Otherwise the show
        // fails with code -100 and nothing is displayed.
        if (expressAd != null && expressAd.isReady()) {
            expressAd.show(activity);
        } else {
            notifyShowFailed(-100, "BaiduLoader10 展示还未准备好");
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }

    @Override
    protected void loadAfterInit() {
        // Built on the application rather than the passed context. The app SID, listener and
        // request parameters are all attached before load() runs.
        expressAd = new ExpressInterstitialAd(application, positionId);
        expressAd.setAppSid(SceneAdSdk.getParams().getBaiduAppId());
        expressAd.setLoadListener(new ExpressInterstitialListener() {
            // Both onNoAd and onAdFailed record the failure and hand over to the next source
            // through loadNext.
            @Override
            public void onNoAd(int code, String message) {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onNoAd");

                loadFailStat(code, message);
                loadNext();
            }

            // Only logs; adListener.onAdLoaded is sent from onVideoDownloadSuccess instead.
            @Override
            public void onADLoaded() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onADLoaded");

            }

            @Override
            public void onAdCacheSuccess() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onAdCacheSuccess");
            }

            @Override
            public void onAdCacheFailed() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onAdCacheFailed");
            }

            @Override
            public void onADExposed() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onADExposed");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            // Reported as a show failure rather than a load failure, so no other source is tried.
            @Override
            public void onADExposureFailed() {
                notifyShowFailed(-100, "BaiduLoader10 onADExposureFailed");
            }

            @Override
            public void onAdFailed(int code, String message) {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onAdFailed");
                loadFailStat(code, message);
                loadNext();
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onAdClick");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onAdClose");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onLpClosed");
            }

            // This is where loading completes for adListener. In bidding, the parsed ECPM level
            // becomes the current source price before onAdLoaded, so the bid is known when the
            // load is reported.
            @Override
            @Deprecated
            public void onVideoDownloadSuccess() {
                if (isBidding()) {
                    setCurADSourceEcpmPrice(parseEcpmLevel(expressAd.getECPMLevel()));
                }
                if (adListener != null) {
                    LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onVideoDownloadSuccess");
                    adListener.onAdLoaded();
                }

            }

            @Override
            @Deprecated
            public void onVideoDownloadFailed() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader10 onVideoDownloadFailed");
            }
        });
        expressAd.setRequestParameters(createRequestBuilder().build());
        expressAd.load();
    }

    /**
     * Reads two levels of private SDK fields by reflection. If those internal fields are absent,
     * this throws and the caller receives the Throwable.
     */
    @Override
    protected Object getAdData() throws Throwable {
        return ReflectUtils.reflect((Object) ReflectUtils.reflect(expressAd).field("mNativeInterstitialAdProd").get()).field("A").get();
    }
}
