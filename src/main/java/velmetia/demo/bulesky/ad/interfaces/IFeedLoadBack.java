/*
 * Callbacks that report whether a feed ad load succeeded or failed.
 */
package velmetia.demo.bulesky.ad.interfaces;

public interface IFeedLoadBack {
    void onAdLoaded();
    void onAdFailed();
}
