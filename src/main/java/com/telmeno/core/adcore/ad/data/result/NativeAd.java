/*
 * Subclasses wrap the SDK's ad object and read the render's material from it through the abstract
 * getters. registerView hands the chosen click views to doRegister. A subclass reports the SDK's
 * show and click through notifyAdShow and notifyAdClick, which forward to the listener given at
 * construction and do nothing when that listener is null.
 */
package com.telmeno.core.adcore.ad.data.result;

import android.view.View;
import android.view.ViewGroup;

import com.telmeno.core.adcore.core.IAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A source's native (feed) ad, T being the SDK's ad object: its material for a render, and the
 * registration of the render's views, after which the SDK reports the show and the clicks.
 */
public abstract class NativeAd<T> {
    /**
     * Protected so that subclasses can read their material straight from the SDK object.
     */
    protected T mNativeAdObj;
    protected List<String> mImageUrlList;
    private final IAdListener adListener;

    public NativeAd(T nativeAdObj, IAdListener adListener) {
        this.mNativeAdObj = nativeAdObj;
        this.adListener = adListener;
    }

    /** Registers the whole ad layout as clickable. */
    public void registerView(ViewGroup container, View nativeAdLayout) {
        // Wraps the layout in a one-element list, so this form also goes through
        // doRegister(ViewGroup, List) and never through the single-view doRegister.
        registerView(container, Collections.singletonList(nativeAdLayout));
    }

    /** Registers only the given views as clickable. */
    public void registerView(ViewGroup container, List<View> clickViews) {
        // A null list becomes an empty list, so doRegister never receives null.
        doRegister(container, clickViews == null ? new ArrayList<>() : clickViews);
    }

    /** For an SDK that registers only a whole layout; used when registerView(ViewGroup, List) is missing. */
    protected abstract void doRegister(ViewGroup container, View nativeAdLayout);

    protected abstract void doRegister(ViewGroup container, List<View> clickViews);

    public abstract void unRegisterView();

    protected void notifyAdShow() {
        // The listener may be null; the show is then simply not forwarded.
        if (adListener != null) {
            adListener.onAdShowed();
        }
    }

    protected void notifyAdClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public abstract boolean isIsApp();

    public abstract String getIconUrl();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getBtnText();

    /** The advertiser. */
    public abstract String getSource();

    /** The source's logo, a drawable resource. */
    public abstract int getAdTag();

    public abstract String getAdTagUrl();

    public abstract List<String> getImageUrlList();

    /** A video view, or null for an image ad. */
    public abstract View getAdvancedView();

    public abstract String getSourceType();
}
