/*
 * Drives the app's ad rules end to end under Robolectric, with StandInServer answering the game
 * config. Before each test the named singletons are reset to a new-process state and
 * re-initialised. The start helper then brings up an activity and waits for both the config
 * callback and the account-ready flag, so it must run before any rule is loaded or shown. Results
 * are read from the shared events list that every Events listener appends to, from shadow dialogs
 * and started intents, and from LocalDataUtil's stored counters. The interstitial rule's private
 * ad map is read by reflection to see which ad codes it built.
 */
package velmetia.demo.bulesky.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telmeno.core.adcore.ad.data.AdInfo;
import com.telmeno.core.adcore.core.bean.ErrorInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import velmetia.demo.DemoTestRunner;
import velmetia.demo.R;
import velmetia.demo.activity.SplashActivity;
import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.ad.interfaces.IFeedLoadBack;
import velmetia.demo.bulesky.ad.interfaces.IFeedShowBack;
import velmetia.demo.bulesky.ad.interfaces.IInterActionLoadBack;
import velmetia.demo.bulesky.ad.interfaces.IInterActionShowBack;
import velmetia.demo.bulesky.ad.rules.InterActionRule;
import velmetia.demo.bulesky.ad.rules.SplashRule;
import velmetia.demo.bulesky.bridge.NativeBridge;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.xmile.XMMgr;
import velmetia.demo.view.CusNativeAdStyle;
import velmetia.demo.view.SettingFeedAdStyle;

/** The app's ad rules over the ad SDK and its Baidu stand-in, with the stand-in server's game config. */
@RunWith(DemoTestRunner.class)
public class AdRulesTest {
    /**
     * One day in milliseconds, used to move the stored last show time into the previous day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private FragmentActivity activity;
    /**
     * Callback names in arrival order, shared by every Events instance; some tests compare its
     * whole toString, so phases that reuse it clear it first.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any test's setup runs.
        StandInServer.ensureStarted(0);
    }

    @Before
    public void newProcess() throws Exception {
        // The listed singletons are reset so each test begins as a new process; init is then
        // called on the managers the tests use.
        AppRun.newProcess(AdManager.class, XMMgr.class, GameEngineMgr.class, NativeBridge.class);
        AdManager.getInstance().init();
        GameEngineMgr.getInstance().init();
    }

    /** An activity in front, the game config loaded (first start or not) and the account ready. */
    private void start(String config, boolean firstStart) throws Exception {
        AppRun.useConfig(config);
        // A stored agreement flag skips the privacy dialog; on a first start the dialog is instead
        // shown and its agree button clicked below.
        if (!firstStart) {
            LocalDataUtil.saveData("XM_PRIVACY_AGREED", "1");
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // AfterLogin marks the account ready and AfterConfig records "config"; the wait at the end
        // of start needs both.
        XMMgr.getInstance().afterInit(activity, new XMMgr.XMInitListener() {
            public void AfterAgreed() {
            }

            public void AfterLogin() {
                GameEngineMgr.getInstance().setXmAccountReady();
            }

            public void AfterConfig() {
                events.add("config");
            }

            public void AfterChannel() {
            }
        });
        if (firstStart) {
            // Polls until the privacy dialog exists before clicking it, since it is shown
            // asynchronously.
            AppRun.until(() -> ShadowDialog.getLatestDialog() != null, 10);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_agree).performClick();
        }
        // Ensures the config and account are in before the test calls any rule.
        AppRun.until(() -> events.contains("config") && GameEngineMgr.getInstance().isXmAccountReady(), 50);
    }

    /** Lets loads finish: the clock moves on ms. */
    private static void settle(long ms) {
        // The counter lives in a one-element array because the lambda cannot change a local; each
        // poll adds 50, so settle(1000) ends on the 21st poll (21 × 50 = 1050 > 1000).
        long[] waited = {0};
        AppRun.until(() -> (waited[0] += 50) > ms, 50);
    }

    /** As the app does: the interstitial preloaded once the config is in, shown later. */
    private void preloadAndShowInterstitial() {
        // The no-argument loadAd passes no load listener, so only the show reports to events.
        AdManager.getInstance().getInterActionRule().loadAd();
        settle(1000);
        AdManager.getInstance().getInterActionRule().showAd(interShow);
        AppRun.until(() -> events.contains("showed"), 50);
    }

    /** What the ads tell: one listener for both kinds, loads and shows. */
    private class Events implements IInterActionShowBack, IFeedShowBack, IInterActionLoadBack, IFeedLoadBack {
        public void onAdLoaded() {
            events.add("loaded");
        }

        public void onAdFailed() {
            events.add("load failed");
        }

        public void onAdShowed(AdInfo info) {
            events.add("showed");
        }

        public void onAdShowFailed(ErrorInfo error) {
            events.add("failed");
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onAdClicked() {
            events.add("clicked");
        }
    }

    private final Events interShow = new Events();

    @Test
    public void interstitialShowsOnTheCurrentActivityAndReloadsAfterClosing() throws Exception {
        start(null, false);
        preloadAndShowInterstitial();
        // With no stored count, the first show of the day builds code 20098 and stores a count of
        // 1.
        assertEquals("[20098]", interstitialCodes());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The dialog's context wraps the activity from start, which shows the ad is attached to
        // the current activity.
        assertEquals(activity, ((ContextWrapper) ad.getContext()).getBaseContext());
        assertEquals("1", LocalDataUtil.getData("TODAY_PLAY_SPLASH_COUNT", ""));

        // Dismissing reports "closed"; the next show must produce a different, showing dialog,
        // which proves a new ad was loaded after the close.
        ad.dismiss();
        AppRun.until(() -> events.contains("closed"), 50);
        AdManager.getInstance().getInterActionRule().showAd(interShow);
        AppRun.until(() -> ShadowDialog.getLatestDialog() != ad && ShadowDialog.getLatestDialog().isShowing(), 50);
        // Each show raises the stored count for the day by one.
        assertEquals("2", LocalDataUtil.getData("TODAY_PLAY_SPLASH_COUNT", ""));
    }

    @Test
    public void interstitialCodeFollowsTodaysShowCount() throws Exception {
        start(null, false);
        long now = System.currentTimeMillis();
        // A last show time of now with a count of 3 counts as the same day, which gives code
        // 20100.
        LocalDataUtil.saveData("LAST_PLAY_SPLASH_TIME", "" + now);
        LocalDataUtil.saveData("TODAY_PLAY_SPLASH_COUNT", "3");
        preloadAndShowInterstitial();
        assertEquals("three shows today: the normal code", "[20100]", interstitialCodes());
        ShadowDialog.getLatestDialog().dismiss();

        // init again gives a fresh rule, so the map holds only the next code. Clearing events
        // keeps the wait for "showed" from passing at once on the earlier show.
        AdManager.getInstance().init();
        events.clear();
        // A last show time one day back makes the stored 7 stale, so the code falls back to 20098
        // and the count restarts at 1.
        LocalDataUtil.saveData("LAST_PLAY_SPLASH_TIME", "" + (now - DAY));
        LocalDataUtil.saveData("TODAY_PLAY_SPLASH_COUNT", "7");
        preloadAndShowInterstitial();
        assertEquals("[20098]", interstitialCodes());
        assertEquals("a new day starts counting again", "1", LocalDataUtil.getData("TODAY_PLAY_SPLASH_COUNT", ""));
    }

    @Test
    public void preloadsTellTheirLoadCallbacks() throws Exception {
        start(null, false);
        FrameLayout container = new FrameLayout(activity);
        // The feed rule loads into a container with a style and reports to the given load
        // callback.
        AdManager.getInstance().getFeedRule().loadAd(activity, container, new SettingFeedAdStyle(activity, container), new Events());
        settle(1000);
        assertTrue("feed", events.contains("loaded"));

        events.clear();
        // The interstitial load is given a null first argument and its own load callback.
        AdManager.getInstance().getInterActionRule().loadAd(null, new Events());
        settle(1000);
        assertTrue("interstitial", events.contains("loaded"));
    }

    @Test
    public void interstitialThatCannotShowTellsItsCallback() throws Exception {
        start(null, false);
        AdManager.getInstance().getInterActionRule().loadAd();
        settle(1000);
        // Finishing the activity before showing makes the show fail. Only "config" and "failed"
        // may appear, because the no-argument load reported nothing.
        activity.finish();
        AdManager.getInstance().getInterActionRule().showAd(interShow);
        settle(100);
        assertEquals("[config, failed]", events.toString());
    }

    /** The codes of the interstitial ads the rule has made. */
    private static String interstitialCodes() {
        try {
            // Reads the private mAdMap; its key set's toString lists the codes built. A missing or
            // renamed field becomes an AssertionError.
            Field map = InterActionRule.class.getDeclaredField("mAdMap");
            map.setAccessible(true);
            return ((Map<?, ?>) map.get(AdManager.getInstance().getInterActionRule())).keySet().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launchSplashOpensForAReturningPlayer() throws Exception {
        start(null, false);
        AdManager.getInstance().getSplashRule().showLaunchSplash(activity);
        // A returning player gets SplashActivity started for result with the launch request code,
        // splash id 20096 and the launch flag.
        ShadowActivity.IntentForResult splash = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashRule.LAUNCH_SPLASH_REQUEST_CODE, splash.requestCode);
        assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals("20096", splash.intent.getStringExtra("splashId"));
        assertTrue(splash.intent.getBooleanExtra("isLaunchSplash", false));
    }

    @Test
    public void launchSplashClosedForNewPlayersTellsTheGame() throws Exception {
        // A first start with open_newPlayer given as 0 in place of 1 keeps the launch splash
        // closed.
        start(AppRun.config("\"open_newPlayer\": 1", "\"open_newPlayer\": 0"), true);
        WebView page = new WebView(activity);
        // The page is bound and the game marked ready so that the rule's notice to the game
        // arrives as evaluated JavaScript on this page.
        NativeBridge.bind(page);
        GameEngineMgr.getInstance().setGameReady();
        AdManager.getInstance().getSplashRule().showLaunchSplash(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("xm_jsbridge_noSplashBack()", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void splashScreenShowsTheAdAndAnswersWhenItCloses() throws Exception {
        start(null, false);
        // Built as showLaunchSplash builds it for a returning player, with minEcpm set to -1.
        Intent intent = new Intent(activity, SplashActivity.class).putExtra("splashId", "20096")
                .putExtra("isLaunchSplash", true).putExtra("minEcpm", -1d);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        ViewGroup container = controller.get().findViewById(R.id.splash_container);
        // The ad view is added to the container first; the activity must then still be open and
        // only finish later, returning the launch result code and setting the no-splash stamp.
        AppRun.until(() -> container.getChildCount() > 0, 50);
        assertFalse(controller.get().isFinishing());
        AppRun.until(() -> controller.get().isFinishing(), 200);
        assertEquals(SplashRule.LAUNCH_SPLASH_RESULT_CODE, shadowOf(controller.get()).getResultCode());
        assertTrue(AdManager.getInstance().getSplashRule().getNoSplashStamp() > 0);
    }

    @Test
    public void inGameSplashWaitsForItsInterval() throws Exception {
        start(null, false);
        SplashRule rule = AdManager.getInstance().getSplashRule();
        // A stamp 29 s old starts nothing and one 31 s old starts the in-game splash, so the
        // required interval lies between the two.
        rule.setNoSplashStamp(System.currentTimeMillis() - 29_000);
        rule.showSplashAd(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        rule.setNoSplashStamp(System.currentTimeMillis() - 31_000);
        rule.showSplashAd(activity);
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals("20097", splash.getStringExtra("splashId"));
        assertFalse(splash.getBooleanExtra("isLaunchSplash", true));
    }

    @Test
    public void feedAdShowsInItsContainerOnePerContainer() throws Exception {
        start(null, false);
        FrameLayout container = new FrameLayout(activity);
        // Set as the content view so the container is attached before the ad renders into it.
        activity.setContentView(container);
        Events show = new Events();
        AdManager.getInstance().getFeedRule().showAd(activity, container, new SettingFeedAdStyle(activity, container), show);
        AppRun.until(() -> events.contains("showed"), 50);
        View ad = container.getChildAt(0);
        // SettingFeedAdStyle renders a horizontal LinearLayout with a non-empty title.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) ad).getOrientation());
        assertFalse(((TextView) ad.findViewById(R.id.tv_ad_title)).getText().toString().isEmpty());

        ad.performClick();
        assertTrue(events.contains("clicked"));
        // A click reports "clicked" but no second "showed".
        assertEquals(1, events.stream().filter(e -> e.equals("showed")).count());

        AdManager.getInstance().getFeedRule().closeAd(container);
        // closeAd hides the container.
        assertEquals(View.GONE, container.getVisibility());
        // Showing again with another style yields a new view, yet it stays horizontal: a container
        // keeps the style of its first render.
        AdManager.getInstance().getFeedRule().showAd(activity, container, new CusNativeAdStyle(activity, container), show);
        AppRun.until(() -> container.getVisibility() == View.VISIBLE && container.getChildCount() > 0 && container.getChildAt(0) != ad, 50);
        assertNotSame(ad, container.getChildAt(0));
        assertEquals("the container keeps its first render", LinearLayout.HORIZONTAL, ((LinearLayout) container.getChildAt(0)).getOrientation());
    }
}
