/*
 * Only the show events carry data: AdInfo on success and ErrorInfo on failure. Close and click
 * carry nothing.
 */
package velmetia.demo.bulesky.ad.interfaces;

import com.telmeno.core.adcore.ad.data.AdInfo;
import com.telmeno.core.adcore.core.bean.ErrorInfo;

/**
 * Callbacks for showing an interstitial ad and for what happens after it appears.
 */
public interface IInterActionShowBack {

    void onAdShowed(AdInfo adinfo);

    void onAdShowFailed(ErrorInfo error);

    void onAdClosed();

    void onAdClicked();
}
