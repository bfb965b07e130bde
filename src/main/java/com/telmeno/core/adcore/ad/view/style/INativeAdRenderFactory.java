/*
 * Installed through AdWorkerParams.setCusStyleRenderFactory; the caller passes the style, context,
 * container and ad, and gets back the render that fills them.
 */
package com.telmeno.core.adcore.ad.view.style;

import android.content.Context;
import android.view.ViewGroup;

import com.telmeno.core.adcore.ad.data.result.NativeAd;

/** Gives the render of a native ad of a style (the ad position type) in a container. */
public interface INativeAdRenderFactory {
    INativeAdRender getNativeAdRender(int style, Context context, ViewGroup container, NativeAd<?> ad);
}
