/*
 * Reads the splash code from the intent and gets or creates its ad from the shared SplashRule. It
 * hooks the ad's end to closeSplash before asking the rule to show it. closeSplash records a
 * no-splash timestamp, sets the result for a launch splash, and finishes without animation.
 */
package velmetia.demo.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import velmetia.demo.R;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.ad.rules.SplashRule;
import velmetia.demo.bulesky.ad.splash.XMSplashAD;

/**
 * Shows one splash ad (extras splashId, isLaunchSplash, minEcpm) and closes when it ends. A launch
 * splash answers LaunchActivity with SplashRule.LAUNCH_SPLASH_RESULT_CODE.
 */
public class SplashActivity extends FragmentActivity {
    private boolean isLaunchSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulesky_splash_activity);
        String splashId = getIntent().getStringExtra("splashId");
        isLaunchSplash = getIntent().getBooleanExtra("isLaunchSplash", false);
        // -1 when the extra is absent; it is passed unchanged to showAd.
        double minEcpm = getIntent().getDoubleExtra("minEcpm", -1);

        SplashRule rule = AdManager.getInstance().getSplashRule();
        XMSplashAD ad = rule.getOrCreateAD(splashId);
        if (ad == null) {
            closeSplash();
            return;
        }
        // The hook is set before showAd, so an ad that ends at once still closes this page.
        ad.setOnEnd(this::closeSplash);
        rule.showAd(splashId, minEcpm);
    }

    private void closeSplash() {
        // Guards against a second end callback after the page is already finishing.
        if (isFinishing()) {
            return;
        }
        AdManager.getInstance().getSplashRule().setNoSplashStamp(System.currentTimeMillis());
        if (isLaunchSplash) {
            setResult(SplashRule.LAUNCH_SPLASH_RESULT_CODE);
        }
        finish();
        // Zero animations after finish make the splash vanish without a transition.
        overridePendingTransition(0, 0);
    }
}
