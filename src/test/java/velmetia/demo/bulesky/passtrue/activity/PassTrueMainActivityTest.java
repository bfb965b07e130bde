/*
 * Robolectric tests of PassTrueMainActivity as the launcher opens it. They cover its four bottom
 * tabs, the ad dialogs on tab changes, analytics reports, the double back-press exit, the shake
 * bridge call, the Wi-Fi and speed figures, and the pages opened from tab 3. launch() edits the
 * config, saves privacy as agreed, adds an accelerometer, runs LaunchActivity and opens the
 * PassTrueMainActivity it started, keeping its controller for lifecycle steps. Tests switch tabs
 * through tab(), which clicks a tab and idles the main looper before returning the visible
 * fragment. They reach other screens by opening the intents that started() finds.
 */
package velmetia.demo.bulesky.passtrue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telmeno.core.base.net.ServerSettings;
import com.telmeno.core.encode.EncodeUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

import velmetia.demo.DemoTestRunner;
import velmetia.demo.R;
import velmetia.demo.activity.AboutMeActivity;
import velmetia.demo.activity.QAActivity;
import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.bridge.NativeBridge;
import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.keepactive.KeepActiveMgr;
import velmetia.demo.bulesky.launch.activity.LaunchActivity;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueRedbagWebFragment;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueScanGoodsFragment;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueSettingFragment;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueWIFIFragment;
import velmetia.demo.bulesky.speedtest.activity.WifiSpeedTestActivity;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.xmile.XMMgr;

import com.telmeno.core.support.functions.FunctionEntrance;

/** The main screen reached from the launcher: its tabs and the screens they open. */
@RunWith(DemoTestRunner.class)
public class PassTrueMainActivityTest {
    /**
     * Tab ids by position. tab(position) and the tests index this array from 0 to 3.
     */
    private static final int[] TABS = {R.id.ptBottomTabTab0, R.id.ptBottomTabTab1, R.id.ptBottomTabTab2, R.id.ptBottomTabTab3};

    /**
     * Kept so tests can pause, stop, restart and resume the main screen around other activities.
     */
    private ActivityController<? extends Activity> controller;
    private PassTrueMainActivity activity;

    /** Before the application is created: it reads the server's address. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted(0);
    }

    @Before
    public void launch() throws Exception {
        AppRun.newProcess(XMMgr.class, GameEngineMgr.class, AdManager.class, GameUserMgr.class, GameNetMgr.class, KeepActiveMgr.class,
                // the analytics upload's queue belongs to the application it started with
                Class.forName("com.telmeno.core.sensorsdata.SensorsDataUploadController"));
        // Set after newProcess from ServerSettings, once the server started in server() is
        // running.
        AppConfigDef.gameServerUrl = ServerSettings.gameServerUrl();
        // Three config edits: splashads_loading_max_time from 5 to 0, mainMoney from 1888 to 1234
        // and rainBean from 5000 to 25000. Later tests expect 1234 to show as 12.34元, so the money
        // is held in hundredths; 25000 rain beans show as they are.
        AppRun.useConfig(AppRun.config("\"splashads_loading_max_time\": 5", "\"splashads_loading_max_time\": 0",
                "\"mainMoney\": 1888", "\"mainMoney\": 1234", "\"rainBean\": 5000", "\"rainBean\": 25000"));
        LocalDataUtil.saveData("XM_PRIVACY_AGREED", "1");
        // Added before the launcher runs, so the accelerometer exists for the whole test and
        // getDefaultSensor finds it in the shake test.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The launcher may start other activities first, and started() passes over them to reach
        // the main screen.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        controller = AppRun.open(started(PassTrueMainActivity.class));
        activity = (PassTrueMainActivity) controller.get();
    }

    /** The next activity of that class the app started, passing the others (splash, wallpaper chooser). */
    private static Intent started(Class<?> type) {
        // Reads started intents one at a time until nextStarted returns null. Intents with no
        // component, such as a chooser, are skipped and do not fail the class name check.
        for (Intent next; (next = AppRun.nextStarted(100)) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError(type.getName() + " not started");
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private Fragment tab(int position) {
        activity.findViewById(TABS[position]).performClick();
        // Idling runs the fragment change the click posted, so the fragment returned belongs to
        // the new tab. Only the shown tab's fragment is expected to be visible, and the first
        // visible one found is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment;
        }
        throw new AssertionError("no tab shown");
    }

    /**
     * Clicks and then runs the main looper's pending work, so any started activity or fragment
     * change is ready to be read.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabShowsItsPage() {
        Class<?>[] pages = {PassTrueRedbagWebFragment.class, PassTrueWIFIFragment.class, PassTrueScanGoodsFragment.class, PassTrueSettingFragment.class};
        int[] marks = {R.id.ivTab0, R.id.ivTab1, R.id.ivTab2, R.id.ivTab3};
        // Position 0 comes last, so every tab, the first included, is reached by a click, and
        // exactly one tab mark is selected each time.
        for (int position : new int[]{1, 2, 3, 0}) {
            assertEquals(pages[position], tab(position).getClass());
            for (int i = 0; i < marks.length; i++) {
                assertEquals(i == position, activity.findViewById(marks[i]).isSelected());
            }
        }
    }

    @Test
    public void interstitialOnlyWhenMovingIntoOrOutOfTab2() {
        // Moves from the starting tab: into tab 1, into tab 2, from 2 to 3, and from 3 to 0. Only
        // the two moves that touch tab 2 expect an ad.
        int[] moves = {1, 2, 3, 0};
        boolean[] shows = {false, true, true, false};
        for (int i = 0; i < moves.length; i++) {
            int before = ads();
            tab(moves[i]);
            if (shows[i]) {
                // Waits until there is one more ad dialog than before this move.
                AppRun.until(() -> ads() > before, 100);
                // the user closes the ad before moving on
                ShadowDialog.getLatestDialog().dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // Two seconds of main-looper time give a delayed ad the chance to appear before
                // the count is checked as unchanged.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals("move to " + moves[i], before, ads());
            }
        }
    }

    /** The ad dialogs shown so far (the Wi-Fi tab's loading dialog aside). */
    private static int ads() {
        // Counts every dialog shown so far in the test, so callers compare the counts before and
        // after a move.
        return (int) ShadowDialog.getShownDialogs().stream().filter(dialog -> !(dialog instanceof ProgressDialog)).count();
    }

    @Test
    public void tabChangeIsReported() throws Exception {
        // Compared with the count before the click, so earlier reports for the same tab don't
        // matter. 扫图识物 is the name that tab 2's reports carry.
        int before = reports("扫图识物");
        tab(2);
        AppRun.until(() -> reports("扫图识物") > before, 100);
    }

    /** How many tab changes to that tab the analytics server holds, read back without the app. */
    private static int reports(String tab) {
        try {
            // A POST, because setDoOutput makes HttpURLConnection send the body. The query and the
            // reply are wrapped and unwrapped with EncodeUtils.
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.analyticsUrl() + "events").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "{}");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(EncodeUtils.encryptAesBody("{\"event\":\"change\"}").getBytes(StandardCharsets.UTF_8));
            }
            String reply = EncodeUtils.decryptAesBody(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            // Counts matches by splitting on the field, where limit -1 keeps trailing empty
            // pieces. Example: a reply that ends in its second match splits into 3 pieces, giving
            // 2. Without -1 the empty last piece would be dropped and the count would be 1.
            return reply.split("\"changing_over\":\"" + tab + "\"", -1).length - 1;
        } catch (Exception e) {
            // Any network or decoding failure fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The current manager is saved here and put back in finally.
        SecurityManager system = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException that carries the
        // status. The exit can then be checked without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first press is handled and shows the prompt to press again.
            assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            // Waits in real time past the two-second window, so the next press counts as a first
            // press again.
            Thread.sleep(2100);
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            assertEquals("too late: asks again", "再按一次退出", ShadowToast.getTextOfLatestToast());
            // The third press comes within the window and must exit. If it returns instead, the
            // AssertionError below is not a SecurityException, so it escapes the catch and fails
            // the test.
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("did not exit");
        } catch (SecurityException e) {
            // Only an exit with status 0 passes.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
    }

    @Test
    public void shakeCallsTheGameAndVibrates() {
        // Tab 0's fragment view is the game's WebView.
        WebView page = (WebView) tab(0).getView();
        // the page, once loaded, tells the app it is ready
        ((NativeBridge) shadowOf(page).getJavascriptInterface(NativeBridge.JS_NAME)).gameReady();
        shadowOf(Looper.getMainLooper()).idle();
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // At rest, a small move and a large one, with gravity kept on z.
        float[][] readings = {{0, 0, 9.8f}, {0.2f, 0.2f, 9.8f}, {15, 15, 9.8f}};
        for (float[] values : readings) {
            // Main-looper time moves on 100 ms before each reading, so the readings are spaced
            // apart in time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
            // The first two readings have x below 1 and must not trigger the shake call yet.
            if (values[0] < 1) {
                assertNotEquals("a small move is no shake", "xm_jsbridge_callbridgeback_shakeEvent()", shadowOf(page).getLastEvaluatedJavascript());
            }
        }
        assertEquals("xm_jsbridge_callbridgeback_shakeEvent()", shadowOf(page).getLastEvaluatedJavascript());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // In an Android vibration pattern the first value is the delay, so this is a 1000 ms wait
        // followed by 1000 ms of vibration. A repeat of -1 plays it once.
        assertArrayEquals(new long[]{1000, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void wifiTabListsNetworksAndSpeeds() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Two networks. home, at -40 dBm, is the connected one, matched by BSSID below.
        shadowOf(wifi).setScanResults(Arrays.asList(network("office", "aa:aa:aa:aa:aa:01", -70), network("home", "aa:aa:aa:aa:aa:02", -40)));
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setBSSID("aa:aa:aa:aa:aa:02");
        shadowOf(wifi).setConnectionInfo(connected);
        // Saved speed values that the tab reads. aveSpeedMax is left unset.
        LocalDataUtil.saveData("downSpeedMax", "2.5MB/S");
        LocalDataUtil.saveData("upSpeedMax", "800.0KB/S");

        tab(1);
        ListView list = activity.findViewById(R.id.psWifiList1);
        // Waits until the adapter holds both networks.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 100);
        assertEquals("office 信号 -70 dBm", row(list.getAdapter(), 0));
        // The connected network shows its connected state in place of a signal level.
        assertEquals("home 已连接", row(list.getAdapter(), 1));
        assertEquals("2.5MB/S", text(activity, R.id.tv_net_delay_num));
        // With no aveSpeedMax saved, the middle figure reads 0.0KB/S.
        assertEquals("0.0KB/S", text(activity, R.id.tv_better_net_delay_num));
        assertEquals("800.0KB/S", text(activity, R.id.tv_stable_net_num));
    }

    /**
     * Fills ScanResult's public fields directly. Only the name, BSSID and level matter for the
     * rows.
     */
    private static ScanResult network(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    private static String row(ListAdapter adapter, int position) {
        android.view.View row = adapter.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.tv_wifi_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_wifi_state)).getText();
    }

    @Test
    public void speedTestThenBack() throws Exception {
        tab(1);
        click(R.id.ivb_wlcs);
        Intent intent = started(WifiSpeedTestActivity.class);
        // The main screen is paused and stopped, as when the speed test covers it, so restart and
        // resume below replay its return.
        controller.pause().stop();
        Activity test = AppRun.open(intent).get();
        // Waits for the upload figure, then reads the saved download maximum. It must be a number
        // followed by KB/S or MB/S, such as 2.5MB/S.
        AppRun.until(() -> text(test, R.id.tv_up_speed).length() > 0, 100);
        String down = LocalDataUtil.getData("downSpeedMax", "");
        assertTrue(down, down.matches("[0-9.]+[KM]B/S"));
        test.findViewById(R.id.btn_back).performClick();
        assertTrue(test.isFinishing());

        // Back on the main screen, the three figures match the values the speed test saved.
        controller.restart().resume();
        assertEquals(down, text(activity, R.id.tv_net_delay_num));
        assertEquals(LocalDataUtil.getData("aveSpeedMax", ""), text(activity, R.id.tv_better_net_delay_num));
        assertEquals(LocalDataUtil.getData("upSpeedMax", ""), text(activity, R.id.tv_stable_net_num));
    }

    /** The new player's balance and rain beans come from the config (set in launch()). */
    @Test
    public void mineShowsBalanceAndRainBeansFromHome() throws Exception {
        tab(3);
        // mainMoney 1234 shows as 12.34元.
        AppRun.until(() -> text(activity, R.id.tv_money).equals("12.34元"), 100);
        assertEquals("25000", text(activity, R.id.ll_rainvalue));
        // refetched on every return to the page
        ((TextView) activity.findViewById(R.id.tv_money)).setText("");
        controller.pause().resume();
        AppRun.until(() -> text(activity, R.id.tv_money).equals("12.34元"), 100);
    }

    @Test
    public void eachMineButtonOpensItsPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab(3);
        // Waits for the page's data before any button is clicked.
        AppRun.until(() -> text(activity, R.id.ll_rainvalue).equals("25000"), 100);
        // Each row holds the button id, the activity it must start, and the expected title, or
        // null where no title is checked.
        Object[][] pages = {
                {R.id.cl_yjfk, FunctionEntrance.UserFeedBackActivity.class, "意见反馈"},
                {R.id.cl_gywm, AboutMeActivity.class, "关于我们"},
                {R.id.cl_cjwt, QAActivity.class, "常见问题"},
                {R.id.ivb_setting, FunctionEntrance.SettingActivity.class, "设置"},
                {R.id.cl_tjzmxzj, AddWidgetGuideActivity.class, null},
        };
        for (Object[] page : pages) {
            click((Integer) page[0]);
            Activity opened = AppRun.open(started((Class<?>) page[1])).get();
            if (page[2] != null) {
                assertEquals(page[2], text(opened, R.id.tv_title));
            }
            // Backing out finishes each page, and idling runs what that posted before the next
            // click.
            opened.findViewById(R.id.btn_back).performClick();
            assertTrue(opened.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The rain bean page shows the same 25000 as tab 3.
        click(R.id.ll_gold_bean);
        Activity beans = AppRun.open(started(MyRainBeanActivity.class)).get();
        assertEquals("25000", text(beans, R.id.tv_gold_bean_num));

        // The cash button sends the user back to the game tab, tab 0.
        click(R.id.iv_cash_btn);
        assertTrue(activity.findViewById(R.id.ivTab0).isSelected());
    }
}
