// Stand-in for the Baidu ad SDK's NativeResponse (the SDK is not rebuilt): a native ad's material.
package com.baidu.mobads.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface NativeResponse {
    /** 2: the ad downloads an app. */
    int getAdActionType();

    String getIconUrl();

    String getTitle();

    String getDesc();

    String getBrandName();

    String getBaiduLogoUrl();

    String getImageUrl();

    List<String> getMultiPicUrls();

    String getVideoUrl();

    int getDuration();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    void recordImpression(View view);

    interface AdInteractionListener {
        void onADExposed();

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();

        void onADExposureFailed(int reason);
    }
}
