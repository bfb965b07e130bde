/*
 * Runs LaunchActivity from a cold start: the privacy agreement, the launch splash, a timed or
 * early login, and the choice between PassTrueMainActivity and PassFalseMainActivity from the
 * config. It also covers retries after a failed login and the query built by GameNetMgr's plain
 * requests. Each test resets the singletons and the game server URL, builds config text through
 * AppRun.config with entries swapped, and lets StandInServer answer. The next screen is read
 * through AppRun.nextStarted, and SplashActivity's start is skipped where only the following
 * screen matters.
 */
package velmetia.demo.bulesky.launch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.telmeno.core.base.net.ServerSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;

import velmetia.demo.DemoTestRunner;
import velmetia.demo.R;
import velmetia.demo.activity.SplashActivity;
import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.ad.rules.SplashRule;
import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.gameuser.interfaces.IGameNetCallBack;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.keepactive.KeepActiveMgr;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.passfalse.activity.PassFalseMainActivity;
import velmetia.demo.bulesky.passtrue.activity.PassTrueMainActivity;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.xmile.XMMgr;

/** The start from the launcher: agreement, real mode, review mode, a failed login. */
@RunWith(DemoTestRunner.class)
public class LaunchActivityTest {
    /**
     * The config entry that several tests replace to set the splash's maximum loading time.
     */
    private static final String DELAY = "\"splashads_loading_max_time\": 5";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted(0);
    }

    @Before
    public void newProcess() throws Exception {
        AppRun.newProcess(XMMgr.class, GameEngineMgr.class, AdManager.class, GameUserMgr.class, GameNetMgr.class, KeepActiveMgr.class);
        AppConfigDef.gameServerUrl = ServerSettings.gameServerUrl();
    }

    private ActivityController<LaunchActivity> launch(String config, boolean agreedBefore) throws Exception {
        AppRun.useConfig(config);
        if (agreedBefore) {
            LocalDataUtil.saveData("XM_PRIVACY_AGREED", "1");
        }
        return Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    /** The next started activity other than the launch splash. */
    private static Intent nextScreen(long stepMs) {
        Intent next = AppRun.nextStarted(stepMs);
        // Skips at most one SplashActivity start and returns the start after it.
        return next != null && next.getComponent().getClassName().equals(SplashActivity.class.getName()) ? AppRun.nextStarted(stepMs) : next;
    }

    @Test
    public void firstRunAsksForTheAgreementAndRemembersIt() throws Exception {
        ActivityController<LaunchActivity> controller = launch(null, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A null here means nothing was started during the wait.
        assertNull("nothing starts before agreeing", AppRun.nextStarted(100));

        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        assertNotNull(nextScreen(100));
        assertEquals("1", LocalDataUtil.getData("XM_PRIVACY_AGREED", ""));
        // The first-launch flag stays true for the rest of this process; after a new process and a
        // relaunch, no dialog appears and the flag is false.
        assertTrue(XMMgr.getInstance().isFirstLaunch());

        controller.get().finish();
        // Clearing the shadow dialogs makes the later null check see only the relaunch.
        ShadowDialog.reset();
        AppRun.newProcess(XMMgr.class, GameEngineMgr.class);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertNull("asked once", ShadowDialog.getLatestDialog());
        assertFalse(XMMgr.getInstance().isFirstLaunch());
    }

    @Test
    public void realModeLogsInAfterTheConfiguredDelay() throws Exception {
        // The maximum splash time becomes 3 s, which delays the login.
        ActivityController<LaunchActivity> controller = launch(AppRun.config(DELAY, "\"splashads_loading_max_time\": 3"), true);
        Intent splash = AppRun.nextStarted(10);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        AppRun.until(() -> GameEngineMgr.getInstance().isXmConfigReady(), 10);
        long[] waited = {0};
        // waited grows by 10 each poll and stops at login or past 5000. A login at 3000 ms gives
        // about 3000, and the check allows down to 2500.
        AppRun.until(() -> GameUserMgr.getInstance().getUserLoginBean() != null || (waited[0] += 10) > 5000, 10);
        assertTrue("not before 3 s: " + waited[0], waited[0] >= 2500);
        Intent main = AppRun.nextStarted(10);
        assertEquals(PassTrueMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // the encoded requests after login use the key it returned
        AppRun.until(() -> GameNetMgr.getInstance().getCacheMsg("baiduai/token") != null, 100);
        assertTrue(GameNetMgr.getInstance().getCacheMsg("baiduai/token").contains("access_token"));
    }

    @Test
    public void closingTheLaunchSplashLogsInAtOnce() throws Exception {
        ActivityController<LaunchActivity> controller = launch(AppRun.config(DELAY, "\"splashads_loading_max_time\": 60"), true);
        Intent splash = AppRun.nextStarted(10);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Returning the splash's result code starts the main screen at once, though the maximum
        // time is 60 s.
        shadowOf(controller.get()).receiveResult(splash, SplashRule.LAUNCH_SPLASH_RESULT_CODE, null);
        Intent main = AppRun.nextStarted(10);
        assertEquals(PassTrueMainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void bannedChannelOfThisVersionGoesToReviewMode() throws Exception {
        // With onoff at 1 for this version, the start goes to review mode.
        launch(AppRun.config("\"onoff\": 0", "\"onoff\": 1"), true);
        assertEquals(PassFalseMainActivity.class.getName(), nextScreen(100).getComponent().getClassName());
    }

    @Test
    public void banOfAnotherVersionKeepsRealMode() throws Exception {
        // The ban names version 0.9 in place of 1.0.0, so it does not apply and real mode stays.
        launch(AppRun.config("\"onoff\": 0", "\"onoff\": 1", "\"version\": \"1.0.0\"", "\"version\": \"0.9\"", DELAY, "\"splashads_loading_max_time\": 0"), true);
        assertEquals(PassTrueMainActivity.class.getName(), nextScreen(100).getComponent().getClassName());
    }

    @Test
    public void failedLoginStaysOnTheLaunchScreenAndIsTriedAgain() throws Exception {
        // A path the server does not serve makes the login fail.
        AppConfigDef.gameServerUrl = ServerSettings.host() + "/nogame/";
        ActivityController<LaunchActivity> controller = launch(AppRun.config(DELAY, "\"splashads_loading_max_time\": 0",
                "\"isNatureChannel\": false", "\"isNatureChannel\": true"), true);
        // After the channel is ready, nothing is started and the launch screen stays open;
        // restoring the URL lets the retry reach PassFalseMainActivity.
        AppRun.until(() -> GameEngineMgr.getInstance().isXmChannelReady(), 100);
        assertNull(AppRun.nextStarted(100));
        assertFalse(controller.get().isFinishing());

        AppConfigDef.gameServerUrl = ServerSettings.gameServerUrl();
        assertEquals(PassFalseMainActivity.class.getName(), nextScreen(100).getComponent().getClassName());
    }

    @Test
    public void failedLoginInRealModeIsTriedAgain() throws Exception {
        AppConfigDef.gameServerUrl = ServerSettings.host() + "/nogame/";
        launch(AppRun.config(DELAY, "\"splashads_loading_max_time\": 0"), true);
        assertEquals(SplashActivity.class.getName(), AppRun.nextStarted(10).getComponent().getClassName());
        // Running the queued main-looper work sends the first login to the failing address before
        // the URL is restored.
        shadowOf(Looper.getMainLooper()).idle(); // the first login goes to the wrong address

        AppConfigDef.gameServerUrl = ServerSettings.gameServerUrl();
        Intent main = AppRun.nextStarted(100);
        assertNotNull("tried again", main);
        assertEquals(PassTrueMainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void plainRequestSendsEachValueAsOneParameter() throws Exception {
        // The echo path replies with the raw query string, so the test sees exactly what was sent.
        StandInServer.ensureStarted(0).handle("/echo/", exchange -> StandInServer.reply(exchange, 200, exchange.getRequestURI().getRawQuery()));
        AppConfigDef.gameServerUrl = ServerSettings.host() + "/echo/";
        String deviceId = AppGlobalData.xmDeviceId;
        // A fixed device id is set for the request and put back once the reply arrives.
        AppGlobalData.xmDeviceId = "d1";
        String[] query = {null};
        GameNetMgr.getInstance().sendMsg("userLogin", new JSONObject().put("name", "Tom & Jerry"), false, new IGameNetCallBack() {
            public void Success(String message) {
                query[0] = message;
            }

            public void Error(int code, String message) {
                query[0] = "error " + message;
            }
        });
        AppRun.until(() -> query[0] != null, 10);
        AppGlobalData.xmDeviceId = deviceId;
        // read as a server reads a query: pairs split at '&', each at its first '=', then decoded
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query[0].split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : null);
        }
        // Exactly three parameters, in this order; parm carries the whole JSON pair as one value,
        // so the '&' inside it was encoded and did not split the query.
        assertEquals("[parm, openId, gameId]", params.keySet().toString());
        assertEquals("name=Tom & Jerry", params.get("parm"));
    }
}
