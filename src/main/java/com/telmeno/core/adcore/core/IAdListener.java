/*
 * Callbacks of AdWorker's relay; loaded or failed arrives on the main thread, once per load.
 */
package com.telmeno.core.adcore.core;

/** What an ad load and show report. */
public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String message);

    void onAdShowed();

    void onAdClicked();

    void onAdClosed();
}
