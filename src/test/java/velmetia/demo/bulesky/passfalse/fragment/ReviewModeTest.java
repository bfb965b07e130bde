/*
 * Robolectric tests of the review-mode data usage screen, PassFalseTimerFragment inside
 * PassFalseMainActivity, and of its static date and percentage helpers. Usage comes from a shadow
 * NetworkStatsManager that sums a static map of received bytes per day over each queried range. A
 * test sets the device's history by filling that map. setUp gives the listed managers to
 * AppRun.newProcess, registers a binder for the usage service so the manager can be created, and
 * records 30 MB today and 10 MB two days ago. The tests then compare the screen's texts with
 * values worked out from the same map.
 */
package velmetia.demo.bulesky.passfalse.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.INetworkStatsService;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import com.telmeno.core.base.net.ServerSettings;

import standin.StandInServer;

import velmetia.demo.DemoTestRunner;
import velmetia.demo.R;
import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.device.DeviceMgr;
import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.keepactive.KeepActiveMgr;
import velmetia.demo.bulesky.launch.activity.LaunchActivity;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.passfalse.activity.PassFalseMainActivity;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.xmile.XMMgr;

@RunWith(DemoTestRunner.class)
@Config(shadows = ReviewModeTest.ShadowNetworkStatsManager.class)
public class ReviewModeTest {
    /**
     * 1024 * 1024 is computed as an int and widened to long, so products such as 30 * MB are long
     * arithmetic.
     */
    private static final long MB = 1024 * 1024;

    /** The device's usage records: bytes received on each day, by the day's 00:00. */
    @Implements(NetworkStatsManager.class)
    public static class ShadowNetworkStatsManager {
        /**
         * Keyed by a day's 00:00 in milliseconds. The map is static, so all tests share it and
         * setUp clears it.
         */
        static final Map<Long, Long> DAYS = new HashMap<>();

        @Implementation
        protected NetworkStats.Bucket querySummaryForUser(int type, String subscriberId, long start, long end) {
            // The range is half-open, so a record keyed exactly at end belongs to the next query.
            // Example: for [today, today + 1 day) only today's 30 MB counts. type and subscriberId
            // are ignored, so every network type reports the same total.
            long rx = 0;
            for (Map.Entry<Long, Long> day : DAYS.entrySet()) {
                if (day.getKey() >= start && day.getKey() < end) rx += day.getValue();
            }
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // Only mRxBytes is set, by reflection. Every other figure in the bucket keeps its
            // default.
            ReflectionHelpers.setField(bucket, "mRxBytes", rx);
            return bucket;
        }
    }

    private long today;
    private PassFalseTimerFragment fragment;

    /** Before the application is created: it reads the server's address. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted(0);
    }

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess(XMMgr.class, GameEngineMgr.class, AdManager.class, GameUserMgr.class, GameNetMgr.class, KeepActiveMgr.class, DeviceMgr.class);
        // Set after newProcess, so this test's config field holds the game server address from
        // ServerSettings.
        AppConfigDef.gameServerUrl = ServerSettings.gameServerUrl();
        // Robolectric publishes no usage service; the device has one, which the shadow answers for
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                (INetworkStatsService) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{INetworkStatsService.class}, (proxy, method, args) -> null));
        // Today's 00:00 by the local calendar. The records, the day queries and the date labels
        // all use this same key.
        today = PassFalseTimerFragment.dayStart(System.currentTimeMillis(), 0);
        ShadowNetworkStatsManager.DAYS.clear();
        ShadowNetworkStatsManager.DAYS.put(today, 30 * MB);
        // Two days back is usually in this month, but on the 1st or 2nd it falls in the previous
        // one. monthBytes() handles either case.
        ShadowNetworkStatsManager.DAYS.put(today - 2 * DateUtils.DAY_IN_MILLIS, 10 * MB);
    }

    private void openTimerScreen() {
        // setup() takes the activity through resume, so the fragment is in its container by the
        // time it is looked up.
        PassFalseMainActivity activity = Robolectric.buildActivity(PassFalseMainActivity.class).setup().get();
        fragment = (PassFalseTimerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_passfalse_container);
    }

    /**
     * The expected month total, built from the records with the fragment's own monthRange and the
     * shadow's half-open test. Example: on the 15th both records fall in the month, giving 40 MB.
     * On the 1st, two days back is last month, so this month holds 30 MB.
     */
    private long monthBytes(long day) {
        long[] month = PassFalseTimerFragment.monthRange(day);
        long sum = 0;
        for (Map.Entry<Long, Long> d : ShadowNetworkStatsManager.DAYS.entrySet()) {
            if (d.getKey() >= month[0] && d.getKey() < month[1]) sum += d.getValue();
        }
        return sum;
    }

    @Test
    public void reviewModeFromTheLauncherShowsTodayAndThisMonth() throws Exception {
        // Review mode comes from isNatureChannel being true in the config. The launcher must then
        // start PassFalseMainActivity.
        AppRun.useConfig(AppRun.config("\"isNatureChannel\": false", "\"isNatureChannel\": true"));
        LocalDataUtil.saveData("XM_PRIVACY_AGREED", "1");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent review = AppRun.nextStarted(100);
        assertEquals(PassFalseMainActivity.class.getName(), review.getComponent().getClassName());
        fragment = (PassFalseTimerFragment) ((PassFalseMainActivity) AppRun.open(review).get())
                .getSupportFragmentManager().findFragmentById(R.id.fl_passfalse_container);
        // The screen opens on today, shown as yyyy-MM-dd. No limit is set yet, so the daily mask
        // is visible; it is gone once limits exist.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today), fragment.tvDate.getText().toString());
        assertEquals("今日流量", fragment.tvDailyTitle.getText().toString());
        assertEquals("已用 30.0MB", fragment.tvDailyProg.getText().toString());
        assertEquals("本月流量", fragment.tvMoonTitle.getText().toString());
        assertEquals("已用 " + PassFalseTimerFragment.formatBytes(monthBytes(today)), fragment.tvMoonProg.getText().toString());
        assertEquals(View.VISIBLE, fragment.dailyMask.getVisibility());
    }

    @Test
    public void pickingADateShowsThatDay() {
        openTimerScreen();
        // tvDate5 picks the day two days before today, as the expected values below show.
        fragment.tvDate5.performClick();
        long day = today - 2 * DateUtils.DAY_IN_MILLIS;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day), fragment.tvDate.getText().toString());
        assertEquals(new SimpleDateFormat("MM/dd", Locale.getDefault()).format(day) + "流量", fragment.tvDailyTitle.getText().toString());
        assertEquals("已用 10.0MB", fragment.tvDailyProg.getText().toString());
        // this month's, or the month before's by its number
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(day);
        // Calendar.MONTH counts from 0, hence the + 1. Example: run on March 1, the picked day is
        // February 27, MONTH is 1, and the title is 2月流量. Only the month is compared, not the
        // year.
        String title = month.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? "本月流量" : (month.get(Calendar.MONTH) + 1) + "月流量";
        assertEquals(title, fragment.tvMoonTitle.getText().toString());
        assertEquals("已用 " + PassFalseTimerFragment.formatBytes(monthBytes(day)), fragment.tvMoonProg.getText().toString());
    }

    @Test
    public void settingALimitUpdatesTheProgress() {
        openTimerScreen();
        fragment.clSetLimit.performClick();
        // The click opens an AlertDialog whose view holds two inputs. The first is the daily limit
        // and the second is the monthly one, both in MB, as the 上限 60MB text below shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup inputs = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) inputs.getChildAt(0)).setText("60");
        ((EditText) inputs.getChildAt(1)).setText("3000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        // 30 MB of a 60 MB daily limit gives 30 / 60 = 50%, which sets both the bar and the
        // progress text.
        assertEquals(50, fragment.pbDailyFlow.getProgress());
        assertEquals("已用 30.0MB 50%", fragment.tvDailyProg.getText().toString());
        assertEquals("上限 60MB", fragment.tvDailyLimit.getText().toString());
        assertEquals(View.GONE, fragment.dailyMask.getVisibility());
        // The monthly bar's expected value comes from percentOfLimit on the month's bytes and the
        // 3000 MB limit, because the month total depends on the date.
        assertEquals(PassFalseTimerFragment.percentOfLimit(monthBytes(today), 3000), fragment.pbMoonFlow.getProgress());
    }

    @Test
    public void startReadsTheUsageAgain() {
        openTimerScreen();
        // Changed after the screen has read its data, so only a fresh query on the start button
        // can show 45.0MB.
        ShadowNetworkStatsManager.DAYS.put(today, 45 * MB);
        fragment.btnStart.performClick();
        assertEquals("已用 45.0MB", fragment.tvDailyProg.getText().toString());
    }

    @Test
    public void percentOfLimit() {
        // A limit of 0 gives 0 rather than dividing by zero. 25 MB of 100 MB is 25, and 250 MB of
        // 100 MB is capped at 100.
        assertEquals(0, PassFalseTimerFragment.percentOfLimit(5 * MB, 0));
        assertEquals(25, PassFalseTimerFragment.percentOfLimit(25 * MB, 100));
        assertEquals(100, PassFalseTimerFragment.percentOfLimit(250 * MB, 100));
    }

    @Test
    public void dayAndMonthRanges() {
        Calendar calendar = Calendar.getInstance();
        // 15:30 on the last day of a month, so both ranges run into April. Seconds are set, but
        // milliseconds keep the current value, and dayStart drops them.
        calendar.set(2024, Calendar.MARCH, 31, 15, 30, 0);
        long day = PassFalseTimerFragment.dayStart(calendar.getTimeInMillis(), 0);
        assertArrayEquals(new long[]{at(2024, Calendar.MARCH, 31), at(2024, Calendar.APRIL, 1)}, PassFalseTimerFragment.dayRange(day));
        assertArrayEquals(new long[]{at(2024, Calendar.MARCH, 1), at(2024, Calendar.APRIL, 1)}, PassFalseTimerFragment.monthRange(day));
        // An offset of -1 day from March 1 lands on February 29, because 2024 is a leap year.
        assertEquals(at(2024, Calendar.FEBRUARY, 29), PassFalseTimerFragment.dayStart(at(2024, Calendar.MARCH, 1), -1));
    }

    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so the result is that date's 00:00 in the default time
        // zone with no milliseconds left over.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }
}
