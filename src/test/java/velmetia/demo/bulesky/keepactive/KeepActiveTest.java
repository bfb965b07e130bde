/*
 * Covers the notifications posted each time the main screen stops, messages and notifications
 * delivered through JPushInterface, and NoticOpenActivity's routing. newProcess and mainScreen are
 * package-level helpers shared with KeepActiveModulesTest. newProcess resets the singletons,
 * config, wallpaper shadow, game server URL and BaseActivity's static activity list, and must run
 * before mainScreen. Notifications are checked through the shadow notification manager by id and
 * layout, and push sends are counted from log lines under one tag.
 */
package velmetia.demo.bulesky.keepactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmeno.core.base.net.ServerSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;
import velmetia.demo.DemoTestRunner;
import velmetia.demo.R;
import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.ad.rules.SplashRule;
import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.keepactive.module.notific.Notific;
import velmetia.demo.bulesky.launch.activity.LaunchActivity;
import velmetia.demo.bulesky.launch.activity.NoticOpenActivity;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.passtrue.activity.PassTrueMainActivity;
import velmetia.demo.bulesky.speedtest.activity.WifiSpeedTestActivity;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.xmile.XMMgr;
import zuo.biao.library.base.BaseActivity;

/** Notifications on leaving the main screen, push messages and the NoticOpenActivity trampoline. */
@RunWith(DemoTestRunner.class)
public class KeepActiveTest {
    /**
     * The order in which the notifications rotate; the index's parity also chooses the
     * notification id.
     */
    static final int[] LAYOUTS = {R.layout.bulesky_notific_wifi0, R.layout.bulesky_notific_wifi1,
            R.layout.bulesky_notific_wifi2, R.layout.bulesky_notific_wifi3, R.layout.bulesky_notific_wifi4};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    static void newProcess() throws Exception {
        AppRun.newProcess(XMMgr.class, GameEngineMgr.class, AdManager.class, GameUserMgr.class, GameNetMgr.class, KeepActiveMgr.class);
        StandInServer.ensureStarted(0);
        AppRun.useConfig(null);
        // The shadow keeps its live wallpaper in a static field, so it is cleared here for every
        // test.
        WallpaperManagerShadow.reset();
        AppConfigDef.gameServerUrl = ServerSettings.gameServerUrl();
        // BaseActivity keeps open screens in a static list that outlives a test; it is cleared so
        // that screens from earlier tests do not affect NoticOpenActivity's routing.
        Field screens = BaseActivity.class.getDeclaredField("ACTIVITY_LIST");
        screens.setAccessible(true);
        ((List<?>) screens.get(null)).clear();
    }

    /** From the launcher to the main screen, as a user starts the app (the launch splash closed at once). */
    static ActivityController<? extends Activity> mainScreen() throws Exception {
        LocalDataUtil.saveData("XM_PRIVACY_AGREED", "1");
        // With the agreement stored, launching starts the splash at once; answering with the
        // launch result code makes LaunchActivity start the main screen, which is then opened.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent splash = AppRun.nextStarted(10);
        shadowOf(launch.get()).receiveResult(splash, SplashRule.LAUNCH_SPLASH_RESULT_CODE, null);
        Intent main = AppRun.nextStarted(10);
        assertEquals(PassTrueMainActivity.class.getName(), main.getComponent().getClassName());
        return AppRun.open(main);
    }

    static String startedScreen() {
        Intent next = AppRun.nextStarted(10);
        // Null when nothing started within the wait.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int logged(String text) {
        // Counts the log lines under the "velmetia" tag that begin with the given text.
        return (int) ShadowLog.getLogsForTag("velmetia").stream().filter(log -> log.msg.startsWith(text)).count();
    }

    @Test
    public void leavingTheMainScreenPostsTheNotificationsInTurnThenTheOfflinePush() throws Exception {
        // A mainMoney of 1234 in place of 1888 appears as 12.34 in the balance text checked below.
        AppRun.useConfig(AppRun.config("\"mainMoney\": 1888", "\"mainMoney\": 1234"));
        ActivityController<? extends Activity> main = mainScreen();
        int first = -1;
        // Six stop and restart cycles, each posting one notification.
        for (int k = 0; k < 6; k++) {
            main.pause().stop();
            if (k == 0) {
                assertEquals(1, notifications.size());
                int layout = notifications.getAllNotifications().get(0).contentView.getLayoutId();
                while (LAYOUTS[++first] != layout) ;
            }
            // in turn from a random start, wrapping after wifi4; wifi0/2/4 share one id, wifi1/3 the other
            int i = (first + k) % LAYOUTS.length;
            Notification shown = notifications.getNotification(i % 2 == 1 ? Notific.NOTIFICID_WIFI : Notific.NOTIFICID_REDBAG);
            assertEquals(LAYOUTS[i], shown.contentView.getLayoutId());
            if (i == 0) {
                // Rendering the RemoteViews yields real views, so the balance text can be read.
                TextView balance = shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notific_candraw_text1);
                assertEquals("12.34元/150元", balance.getText().toString());
            }
            main.restart().resume();
        }
        // Every one of the six sends must log the first prefix and none the second.
        AppRun.until(() -> logged("发送推送(成功)") == 6, 10);
        assertEquals(0, logged("发送推送(失败)"));
    }

    @Test
    public void aPushMessageWithATitlePostsTheWifi1Notification() {
        KeepActiveMgr.getInst().Init(app);
        // A message with an empty title posts nothing; the short wait lets any posting run before
        // the check.
        JPushInterface.deliverMessage(app, "", "no title");
        AppRun.until(() -> true, 10);
        assertNull(notifications.getNotification(Notific.NOTIFICID_WIFI));

        JPushInterface.deliverMessage(app, "WiFi", "text");
        AppRun.until(() -> notifications.getNotification(Notific.NOTIFICID_WIFI) != null, 10);
        assertEquals(R.layout.bulesky_notific_wifi1, notifications.getNotification(Notific.NOTIFICID_WIFI).contentView.getLayoutId());
    }

    @Test
    public void openingAPushOrANotificationGoesThroughNoticOpenActivity() throws Exception {
        KeepActiveMgr.getInst().Init(app);
        // deliverNotification returns the id the notification was posted under.
        Notification push = notifications.getNotification(JPushInterface.deliverNotification(app, 1, "WiFi", "open me"));
        assertEquals(R.layout.bulesky_jpush_wifi1, push.contentView.getLayoutId());
        push.contentIntent.send();
        assertEquals(NoticOpenActivity.class.getName(), startedScreen());

        KeepActiveMgr.getInst().getNotific().sendWifi3(app);
        Notification notific = notifications.getNotification(Notific.NOTIFICID_WIFI);
        // Clicking the applied view fires the button's pending intent, which must open
        // NoticOpenActivity.
        notific.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notific_wifi_btn2).performClick();
        assertEquals(NoticOpenActivity.class.getName(), startedScreen());
    }

    @Test
    public void noticOpenActivityRoutesToTheMainScreenElseTheSpeedTestElseTheLauncher() throws Exception {
        KeepActiveMgr.getInst().Init(app);
        // With no screen open the route is LaunchActivity. A live speed-test screen takes the
        // route, a live main screen wins over it, and once both are destroyed the route falls back
        // to the launcher.
        assertEquals(LaunchActivity.class.getName(), route());
        ActivityController<WifiSpeedTestActivity> speedTest = Robolectric.buildActivity(WifiSpeedTestActivity.class).create();
        assertEquals(WifiSpeedTestActivity.class.getName(), route());
        ActivityController<PassTrueMainActivity> main = Robolectric.buildActivity(PassTrueMainActivity.class).create();
        assertEquals(PassTrueMainActivity.class.getName(), route());
        main.destroy();
        speedTest.destroy();
        assertEquals(LaunchActivity.class.getName(), route());
    }

    private String route() {
        // Only creating the trampoline must be enough for it to start the next screen and finish.
        NoticOpenActivity trampoline = Robolectric.buildActivity(NoticOpenActivity.class).create().get();
        assertTrue("leaves no blank screen", trampoline.isFinishing());
        return shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName();
    }
}
