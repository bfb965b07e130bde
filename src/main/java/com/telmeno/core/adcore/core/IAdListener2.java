/*
 * AdWorker forwards show failures only to listeners of this subtype; plain IAdListener ones miss
 * them.
 */
package com.telmeno.core.adcore.core;

import com.telmeno.core.adcore.core.bean.ErrorInfo;

/** An ad listener that is also told when a loaded ad fails to show. */
public interface IAdListener2 extends IAdListener {
    void onAdShowFailed(ErrorInfo errorInfo);
}
