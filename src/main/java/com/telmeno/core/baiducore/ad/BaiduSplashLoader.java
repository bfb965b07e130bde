/*
 * Baidu splash ad source built on the shared loader base. loadAfterInit requests a splash ad sized
 * to the screen in dp. The interaction listener turns Baidu events into failure statistics, a
 * loadNext fallback, bidding reports and IAdListener calls. doShow places the ad into the
 * container taken from the worker params. Loading completes on cache success, and bidding success
 * is reported to Baidu when the ad appears; losses go through biddingECPMLoss. destroy releases
 * the Baidu ad after the base cleanup.
 */
package com.telmeno.core.baiducore.ad;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.baidu.mobads.sdk.internal.dn;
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

public class BaiduSplashLoader extends BaiduBaseLoader {
    private SplashAd splashAd;

    public BaiduSplashLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item, IAdListener listener, AdWorkerParams params, String appPosId) {
        super(context, source, item, listener, params, appPosId);
    }

    /**
     * Same loss report as the interstitial source. Base bookkeeping runs first, then Baidu gets
     * the winner and the loser's parameters if an ad exists.
     */
    @Override
    protected void biddingECPMLoss(AdLoader loser) {
        super.biddingECPMLoss(loser);
        if (splashAd != null) {
            String winnerSource = getWinnerSource();
            HashMap<String, Object> loserParams = buildLoserParams(loser);
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价失败，" + winnerSource + ", 回传信息："+loserParams.toString());
            splashAd.biddingFail(winnerSource, loserParams);
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first; the Baidu ad is destroyed only if loadAfterInit created one.
        super.destroy();
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // A splash ad needs a container. Without one this returns, reported as a show failure with
        // code -100.
        if (params.getBannerContainer() == null) {
            LogUtils.loge(AD_LOG_TAG, "百度 开屏广告容器不可以为空，展示失败");
            debugToast("百度 开屏广告容器不可以为空，展示失败");
            notifyShowFailed(-100, "百度 开屏广告容器不可以为空，展示失败");
            return;
        }
        splashAd.show(params.getBannerContainer());
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.SPLASH;
    }

    @Override
    protected void loadAfterInit() {
        // Height and width come from the current configuration in dp. The extras are passed to
        // Baidu as string values.
        RequestParameters.Builder builder = createRequestBuilder()
                .setHeight(context.getResources().getConfiguration().screenHeightDp)
                .setWidth(context.getResources().getConfiguration().screenWidthDp)
                .addExtra("timeout", "5000")
                .addExtra("fetchAd", "false")
                .addExtra("loadAfterCacheEnd", "true");

        // Built with the application context and the listener in one step. The app SID and load()
        // follow, so callbacks are in place before loading starts.
        splashAd = new SplashAd(context.getApplicationContext(), positionId
                , builder.build()
                , new SplashInteractionListener() {
            @Override
            public void onAdPresent() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader1 onAdShowed");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
                if (splashAd != null) {
                    LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价成功，ecpm：" + splashAd.getECPMLevel());

                    splashAd.biddingSuccess(splashAd.getECPMLevel());
                }

            }

            @Override
            public void onAdFailed(String errorMsg) {
                LogUtils.loge(AD_LOG_TAG, "BaiduLoader1 onAdFailed " + errorMsg);
                loadFailStat(errorMsg);
                loadNext();
            }

            @Override
            public void onADLoaded() {

            }

            @Override
            public void onAdCacheSuccess() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader1 onAdCacheSuccess");
                if (isBidding()) {
                    setCurADSourceEcpmPrice(parseEcpmLevel(splashAd.getECPMLevel()));
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdCacheFailed() {

            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader1 onAdClick");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissed() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader1 onAdClosed");
                if (adListener != null) {
                    adListener.onAdClosed();
                }

            }

            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, "BaiduLoader1 onLpClosed");

            }
        });
        splashAd.setAppSid(SceneAdSdk.getParams().getBaiduAppId());
        splashAd.load();
    }

    @Override
    protected Object getAdData() throws Throwable {
        return ReflectUtils.reflect((dn) ReflectUtils.reflect(splashAd).field("mAdProd").get()).field("N").get();
    }
}
