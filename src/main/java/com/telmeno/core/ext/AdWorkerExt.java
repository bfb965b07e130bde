/*
 * Narrows AdWorker's constructor so the app's workers always take an Activity and the app's
 * listener type, passing everything straight to the superclass.
 */
package com.telmeno.core.ext;

import android.app.Activity;

import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.base.common.ad.SceneAdRequest;

/** The app's ad worker: an AdWorker made on an activity with a SimpleAdListenerExt. */
public class AdWorkerExt extends AdWorker {

    public AdWorkerExt(Activity activity, SceneAdRequest request, AdWorkerParams params, SimpleAdListenerExt listener) {
        super(activity, request, params, listener);
    }
}
