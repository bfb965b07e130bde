/*
 * An immutable pair of a loader and an eCPM. The eCPM is fixed at construction and does not follow
 * later changes to the loader's getEcpm.
 */
package com.telmeno.core.adcore.ad.loader;

/** A group's loaded result: the loader and its eCPM. */
public class AdLoaderEcpmResult {
    public final AdLoader loader;
    public final double ecpm;

    public AdLoaderEcpmResult(AdLoader loader, double ecpm) {
        this.loader = loader;
        this.ecpm = ecpm;
    }
}
