/*
 * Implements every callback of IAdListener2 as an empty method. A subclass overrides only the
 * events it cares about, and the others are dropped.
 */
package com.telmeno.core.adcore.ad.listener;

import com.telmeno.core.adcore.core.IAdListener2;
import com.telmeno.core.adcore.core.bean.ErrorInfo;

/** An ad listener that does nothing; override what you need. */
public class SimpleAdListener implements IAdListener2 {
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed(String message) {
    }

    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
    }

    /**
     * A listener hears this only as an IAdListener2, because AdLoader.notifyShowFailed tests for
     * that interface before calling it.
     */
    @Override
    public void onAdShowFailed(ErrorInfo errorInfo) {
    }
}
