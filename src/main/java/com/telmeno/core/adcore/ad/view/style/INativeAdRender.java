/*
 * Holds one native ad render, made by INativeAdRenderFactory for a given style and container.
 */
package com.telmeno.core.adcore.ad.view.style;

import com.telmeno.core.adcore.ad.data.result.NativeAd;

/** Shows a native ad in its container: fills its views from the ad and registers them with it. */
public interface INativeAdRender {
    void setNativeData(NativeAd<?> nativeAd);
}
