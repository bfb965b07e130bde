// Stand-in for the Baidu ad SDK's ExpressInterstitialListener (the SDK is not rebuilt).
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onNoAd(int code, String message);

    void onADLoaded();

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onADExposed();

    void onADExposureFailed();

    void onAdFailed(int code, String message);

    void onAdClick();

    void onAdClose();

    void onLpClosed();

    @Deprecated
    void onVideoDownloadSuccess();

    @Deprecated
    void onVideoDownloadFailed();
}
