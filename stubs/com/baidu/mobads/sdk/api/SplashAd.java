// Stand-in for the Baidu ad SDK's SplashAd (the SDK is not rebuilt): loads a plain placeholder ad at once,
// with no network, shows it in the given container and calls the listener as the SDK would.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.internal.dn;

import java.util.HashMap;

public class SplashAd {
    private static final String TAG = "SplashAd";
    /** The placeholder closes itself after this long, as a splash does. */
    private static final long SHOW_MILLIS = 3000;

    private final String adPlaceId;
    private final SplashInteractionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = this::dismiss;
    private String appSid;
    private dn mAdProd;
    private View adView;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        // The context and request parameters are ignored.
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("no ad place id");
                return;
            }
            mAdProd = new dn(adPlaceId, "开屏");
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(ViewGroup container) {
        if (mAdProd == null) {
            listener.onAdFailed("ad not loaded");
            return;
        }
        adView = mAdProd.createView(container.getContext(), "跳过", listener::onAdClick, this::dismiss);
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
        handler.postDelayed(dismiss, SHOW_MILLIS);
    }

    private void dismiss() {
        handler.removeCallbacks(dismiss);
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView = null;
            listener.onAdDismissed();
        }
    }

    public String getECPMLevel() {
        // Every loaded ad gives the same static dn.ECPM_LEVEL, and "" before a load, instead of
        // each ad's own price level.
        return mAdProd == null ? "" : dn.ECPM_LEVEL;
    }

    public void biddingSuccess(String secondPrice) {
        // biddingSuccess and biddingFail only log, while the SDK reports the bid result back to
        // its server.
        Log.d(TAG, adPlaceId + " won the bid at " + secondPrice);
    }

    public void biddingFail(String winnerSource, HashMap<String, Object> params) {
        Log.d(TAG, adPlaceId + " lost the bid to " + winnerSource + ": " + params);
    }

    public void destroy() {
        handler.removeCallbacks(dismiss);
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView = null;
        }
    }
}
