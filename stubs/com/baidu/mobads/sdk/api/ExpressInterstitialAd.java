// Stand-in for the Baidu ad SDK's ExpressInterstitialAd (the SDK is not rebuilt): loads a plain
// placeholder ad at once, with no network, shows it in a dialog and calls the listener as the SDK would.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.internal.dn;

import java.util.HashMap;

public class ExpressInterstitialAd {
    private static final String TAG = "ExpressInterstitialAd";

    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appSid;
    private ExpressInterstitialListener listener;
    private RequestParameters requestParameters;
    private dn mNativeInterstitialAdProd;
    private boolean ready;

    public ExpressInterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void setRequestParameters(RequestParameters requestParameters) {
        // The request parameters, like the app id, are kept but never read.
        this.requestParameters = requestParameters;
    }

    @SuppressWarnings("deprecation")
    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onNoAd(-1, "no ad place id");
                return;
            }
            mNativeInterstitialAdProd = new dn(adPlaceId, "插屏");
            ready = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the ad once; a tap on it is a click, its close button closes it. */
    public void show(Activity activity) {
        if (!ready || activity.isFinishing()) {
            listener.onADExposureFailed();
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(mNativeInterstitialAdProd.createView(activity, "关闭", listener::onAdClick, dialog::dismiss));
        dialog.setOnDismissListener(d -> listener.onAdClose());
        dialog.show();
        listener.onADExposed();
    }

    public String getECPMLevel() {
        // Every loaded ad gives the same static dn.ECPM_LEVEL, and "" before a load, where the SDK
        // gives each ad's own price level.
        return mNativeInterstitialAdProd == null ? "" : dn.ECPM_LEVEL;
    }

    public void biddingFail(String winnerSource, HashMap<String, Object> params) {
        // This only logs, while the SDK reports the lost bid back to its server.
        Log.d(TAG, adPlaceId + " lost the bid to " + winnerSource + ": " + params);
    }
}
