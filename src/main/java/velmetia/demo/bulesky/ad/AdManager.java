/*
 * A lazily created singleton that owns one SplashRule, one InterActionRule and one FeedRule for
 * the process. Callers reach the rules through the getters, and init starts all three in splash,
 * interstitial, feed order.
 */
package velmetia.demo.bulesky.ad;

import velmetia.demo.bulesky.ad.rules.FeedRule;
import velmetia.demo.bulesky.ad.rules.InterActionRule;
import velmetia.demo.bulesky.ad.rules.SplashRule;

/** The app's three ad rules: splash, interstitial, feed. */
public class AdManager {
    private static AdManager mInstance;

    private final SplashRule splashRule = new SplashRule();
    private final InterActionRule interActionRule = new InterActionRule();
    private final FeedRule feedRule = new FeedRule();

    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * The rules exist from construction, so the getters return them even before init; init only
     * starts them.
     */
    public void init() {
        splashRule.init();
        interActionRule.init();
        feedRule.init();
    }

    public SplashRule getSplashRule() {
        return splashRule;
    }

    public InterActionRule getInterActionRule() {
        return interActionRule;
    }

    public FeedRule getFeedRule() {
        return feedRule;
    }
}
