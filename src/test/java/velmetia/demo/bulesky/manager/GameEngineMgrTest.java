/*
 * Robolectric tests of GameEngineMgr as the game page sees it. The page is the WebView of a
 * PassTrueRedbagWebFragment. Each test drives the readiness setters, or the page's NativeBridge
 * interface, and then reads the last JavaScript the shadowed WebView evaluated. Before each test
 * the manager, XMMgr and the bridge go to AppRun.newProcess, the default config is chosen, a plain
 * activity is built, and only then is init() called on the instance that getInstance() returns.
 */
package velmetia.demo.bulesky.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.telmeno.core.base.net.ServerSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

import velmetia.demo.DemoTestRunner;
import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.bridge.NativeBridge;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueRedbagWebFragment;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.xmile.XMMgr;

/** The game page's start data, the readiness flags, and the polling of the SDK account. */
@RunWith(DemoTestRunner.class)
public class GameEngineMgrTest {
    private FragmentActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted(0);
    }

    @Before
    public void newProcess() throws Exception {
        AppRun.newProcess(GameEngineMgr.class, XMMgr.class, NativeBridge.class);
        AppRun.useConfig(null);
        // gamePage() attaches the fragment to whatever this field holds, so a test that builds its
        // own controller must replace the field before calling it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GameEngineMgr.getInstance().init();
    }

    /** The game page as the main screen's tab 0 shows it. */
    private WebView gamePage() {
        // commitNow() adds the fragment at once, so its view exists when it is read below. get(0)
        // relies on this being the activity's only fragment.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PassTrueRedbagWebFragment.createInstance()).commitNow();
        return (WebView) activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void readyGamePageGetsClientReadyBack() throws Exception {
        // The quote in the id checks that the reply escapes it inside the single-quoted JS
        // literal.
        AppGlobalData.xmUserId = "u'1";
        WebView page = gamePage();
        // The fragment loads index.html from the hot-update address as soon as it is shown, before
        // any readiness is set.
        assertEquals(AppConfigDef.hotUpdateUrl + "index.html", shadowOf(page).getLastLoadedUrl());
        GameEngineMgr.getInstance().setXmAccountReady();
        GameEngineMgr.getInstance().setXmChannelReady();

        // the page's own call once it has loaded
        ((NativeBridge) shadowOf(page).getJavascriptInterface(NativeBridge.JS_NAME)).gameReady();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("xm_jsbridge_clientreadyback('") && js.endsWith("')"));
        // the page reads the single-quoted JS string: a backslash takes the next character as it is
        String json = js.substring("xm_jsbridge_clientreadyback('".length(), js.length() - 2).replaceAll("\\\\(.)", "$1");
        // The prefix and the closing two characters are stripped, then each backslash pair is
        // turned into its second character. An escaped u\'1 in the reply comes back as u'1 here.
        assertEquals("u'1", new JSONObject(json).getString("userId"));
        assertEquals(AppConfigDef.gameServerUrl, new JSONObject(json).getString("gameserverurl"));
    }

    @Test
    public void clientReadyBackWaitsForGameAccountAndChannel() throws Exception {
        WebView page = gamePage();
        GameEngineMgr engine = GameEngineMgr.getInstance();
        // invoke() and the account and channel flags are all set before the game reports ready,
        // and none of them reaches the page.
        engine.invoke("x()");
        engine.setXmAccountReady();
        engine.setXmChannelReady();
        assertNull("nothing reaches the page before the game is ready", shadowOf(page).getLastEvaluatedJavascript());

        // Only the manager is reset, so a new instance works with the same page. This time the
        // game is ready first and the channel comes last.
        AppRun.newProcess(GameEngineMgr.class);
        engine = GameEngineMgr.getInstance();
        engine.init();
        engine.setGameReady();
        engine.setXmAccountReady();
        engine.setXmConfigReady();
        assertNull("the channel is still missing", shadowOf(page).getLastEvaluatedJavascript());
        engine.setXmChannelReady();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("xm_jsbridge_clientreadyback("));
    }

    @Test
    public void gamePageHearsWhenTheAppPausesAndResumes() {
        // This test builds its own controller so it can pause and resume the activity. The field
        // is replaced so that gamePage() attaches to this activity.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        WebView page = gamePage();
        // Lifecycle calls reach the page only after the game is marked ready.
        GameEngineMgr.getInstance().setGameReady();
        controller.pause();
        assertEquals("xm_jsbridge_onpause()", shadowOf(page).getLastEvaluatedJavascript());
        controller.resume();
        assertEquals("xm_jsbridge_onresume()", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void startCheckFetchesTheAccountAgainUntilItComes() {
        LocalDataUtil.saveData("XM_PRIVACY_AGREED", "1");
        String host = ServerSettings.host();
        // An array, so the anonymous listener can count logins: locals captured by an inner class
        // must be effectively final.
        int[] logins = {0};
        // The first account fetch must run while the server property points at this address, and
        // the test relies on that fetch failing.
        System.setProperty("velmetia.server", "http://127.0.0.1:9");
        try {
            XMMgr.getInstance().afterInit(activity, new XMMgr.XMInitListener() {
                public void AfterAgreed() {
                }

                public void AfterLogin() {
                    logins[0]++;
                    GameEngineMgr.getInstance().setXmAccountReady();
                }

                public void AfterConfig() {
                }

                public void AfterChannel() {
                }
            });
            // Gives the first attempt its turn before finally restores the real address.
            AppRun.until(() -> true, 10);
        } finally {
            System.setProperty("velmetia.server", host);
        }
        // No login came from the first attempt. The wait below needs a retry against the restored
        // address, and the count of one shows that the account arrived through a single AfterLogin
        // call.
        assertEquals(0, logins[0]);
        AppRun.until(() -> logins[0] > 0, 200);
        assertEquals(1, logins[0]);
    }
}
