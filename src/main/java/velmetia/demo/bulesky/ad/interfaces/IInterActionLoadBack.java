/*
 * Two no-argument callbacks for success or failure, so no error detail reaches the listener.
 */
package velmetia.demo.bulesky.ad.interfaces;

/**
 * Callbacks for the outcome of loading an interstitial ad.
 */
public interface IInterActionLoadBack {
    void onAdLoaded();

    void onAdFailed();
}
