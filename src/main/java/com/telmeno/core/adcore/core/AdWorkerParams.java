/*
 * Carries the show settings a worker passes on: the container view and the factory for native ad
 * renders. Both stay null unless set, including when AdWorker made this instance itself because it
 * was given null params.
 */
package com.telmeno.core.adcore.core;

import android.view.ViewGroup;

import com.telmeno.core.adcore.ad.view.style.INativeAdRenderFactory;

/** How a worker's ad is shown: the container of a splash or feed ad, and the feed ad's render. */
public class AdWorkerParams {
    private ViewGroup bannerContainer;
    /**
     * Asked for a render of a style and container when a native ad is shown.
     */
    private INativeAdRenderFactory cusStyleRenderFactory;

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public void setBannerContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    public INativeAdRenderFactory getCusStyleRenderFactory() {
        return cusStyleRenderFactory;
    }

    public void setCusStyleRenderFactory(INativeAdRenderFactory cusStyleRenderFactory) {
        this.cusStyleRenderFactory = cusStyleRenderFactory;
    }
}
