// Stand-in for the Baidu ad SDK's SplashInteractionListener (the SDK is not rebuilt).
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onAdPresent();

    void onAdFailed(String errorMsg);

    void onADLoaded();

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onAdClick();

    void onAdDismissed();

    void onLpClosed();
}
