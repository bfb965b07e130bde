/*
 * Play time is tracked in two parts. countPlayTime moves the time since countedUntil into
 * SharedPreferences, and playedToday adds the still uncounted part while in front, so checks made
 * between ticks see the exact time. onAppForeground starts a one-minute tick on the main looper,
 * and onAppBackground counts the last stretch and stops the tick. Each tick counts, checks, then
 * reschedules itself. checkLimits decides which listener method fires and is skipped while a
 * ZenvaRioFlow dialog is showing. Session state is read from UserSessionManager on every call, so
 * a login or a switch to tourist mode is seen at the next check.
 */
package app.sdk.core.state.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.blankj.utilcode.util.Utils;
import com.telmeno.core.api.IZenvaRioAPI;
import com.telmeno.core.api.PresenterProvider;
import com.telmeno.core.api.ZenvaRioAPI;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.zenvario.login.ZenvaRioFlow;
import app.sdk.core.state.listener.ZenvaRioStateListener;
import app.sdk.core.util.UserSessionManager;
import app.sdk.core.util.ZenvaRioLogger;

/**
 * Counts play time while the app is in front and applies the anti-addiction limits to the session:
 * a tourist plays 60 minutes a day; a minor plays only the hours the login allowed for today, never
 * from 22:00 to 08:00, and is warned when 10 minutes are left. The limits apply while their
 * switches in ZenvaRioAPI are on; listeners are told each time a limit is found, once a minute.
 * Play time is kept per account and day in SharedPreferences.
 */
public final class ZenvaRioStateManager {

    /**
     * The tourist's daily allowance, 3,600,000 ms.
     */
    static final long TOURIST_LIMIT_MILLIS = DateUtils.HOUR_IN_MILLIS;
    /**
     * A minor is warned once when 600,000 ms or less of today's allowance remain.
     */
    static final long REMAINING_WARNING_MILLIS = 10 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * Together with MINOR_OPEN_FROM_HOUR, this closes hours 22 through 7 inclusive; see
     * isMinorClosedHour.
     */
    static final int MINOR_CLOSED_FROM_HOUR = 22;
    static final int MINOR_OPEN_FROM_HOUR = 8;
    private static final long TICK_MILLIS = DateUtils.MINUTE_IN_MILLIS;
    private static final String PREFS = "zenvario_play_time";
    private static final String TAG = "anti_addiction";

    private static volatile ZenvaRioStateManager instance;

    /** Day and hour of the limits; play time itself is measured with SystemClock. */
    Clock clock = Clock.systemDefaultZone();

    private final List<ZenvaRioStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so that removeCallbacks in onAppBackground cancels exactly the
     * pending tick.
     */
    private final Runnable tick = this::onTick;
    private boolean foreground;
    /**
     * The elapsedRealtime up to which play time is already stored; it only has meaning while
     * foreground is true.
     */
    private long countedUntil;
    /**
     * Limits the ten-minute warning to one per listener registration; set in checkLimits and
     * cleared in addListener.
     */
    private boolean remainingTimeTold;

    private ZenvaRioStateManager() {
    }

    public static ZenvaRioStateManager getInstance() {
        if (instance == null) {
            synchronized (ZenvaRioStateManager.class) {
                if (instance == null) {
                    instance = new ZenvaRioStateManager();
                }
            }
        }
        return instance;
    }

    public static void setLogEnable(boolean logEnable) {
        ZenvaRioLogger.setEnable(logEnable);
    }

    /** Registers a listener once, and checks the limits for the current session at once. */
    public void addListener(ZenvaRioStateListener listener) {
        // A listener added twice is kept once. Each add still clears the warning flag, so a newly
        // added listener can get the warning even if an earlier one already did.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        remainingTimeTold = false;
        checkLimits();
    }

    public void onAppForeground() {
        // A second foreground call with no background call in between leaves countedUntil and the
        // pending tick as they are, so no time is counted twice and no second tick is scheduled.
        if (!foreground) {
            foreground = true;
            countedUntil = SystemClock.elapsedRealtime();
            handler.postDelayed(tick, TICK_MILLIS);
        }
        checkLimits();
    }

    public void onAppBackground() {
        if (foreground) {
            // Counting happens before foreground is cleared, so the stretch up to now is stored
            // while playedToday still includes it.
            countPlayTime();
            foreground = false;
            handler.removeCallbacks(tick);
        }
    }

    private void onTick() {
        countPlayTime();
        checkLimits();
        // Reposted after the work is done, so ticks are a minute apart plus the time the work
        // takes.
        handler.postDelayed(tick, TICK_MILLIS);
    }

    /** True while a limit keeps the session from playing. */
    public boolean isPlayForbidden() {
        UserSessionManager session = UserSessionManager.getInstance();
        IZenvaRioAPI api = ZenvaRioAPI.getInstance();
        if (session.isTouristLoggedIn()) {
            // The tourist branch comes first, so a tourist never reaches the minor rules.
            return api.isTouristTimeLimitEnable() && playedToday() >= TOURIST_LIMIT_MILLIS;
        }
        if (session.isLoggedIn() && !session.isAdult() && api.isMinorTimeLimitEnable()) {
            // A minor is blocked with zero allowed hours, in closed hours, or once today's time
            // reaches the allowance. For example, 2 allowed hours and 7,200,000 ms played give
            // true.
            return session.getTotalOnlineTime() <= 0 || isMinorClosedHour() || playedToday() >= minorAllowedMillis();
        }
        return false;
    }

    private void checkLimits() {
        // a dialog of the flow is up: the player can't play now, and the flow goes on first
        ZenvaRioFlow flow = ((PresenterProvider) ZenvaRioAPI.getInstance()).getPresenter();
        if (flow != null && flow.isDialogShowing()) {
            return;
        }
        UserSessionManager session = UserSessionManager.getInstance();
        IZenvaRioAPI api = ZenvaRioAPI.getInstance();
        // Read once, so every listener in this round sees the same value.
        long played = playedToday();
        if (session.isTouristLoggedIn()) {
            // This repeats on every tick while the limit holds, so the tourist dialog is requested
            // once a minute.
            if (api.isTouristTimeLimitEnable() && played >= TOURIST_LIMIT_MILLIS) {
                ZenvaRioLogger.log(TAG, "游客体验时间已用完");
                for (ZenvaRioStateListener listener : listeners) {
                    listener.showTouristTimeoutDialog();
                }
            }
            return;
        }
        if (!session.isLoggedIn() || session.isAdult() || !api.isMinorTimeLimitEnable()) {
            return;
        }
        // Example: 1 allowed hour and 52 minutes played leave 480,000 ms, which is under the
        // warning threshold, so showRemainingTimeDialog is called if the warning has not been
        // given yet.
        long left = minorAllowedMillis() - played;
        for (ZenvaRioStateListener listener : listeners) {
            // The order decides which dialog wins: no allowance, then closed hours, then time used
            // up, then the warning.
            if (session.getTotalOnlineTime() <= 0) {
                listener.showMinorDialog();
            } else if (isMinorClosedHour()) {
                listener.showHourlyLimitDialog();
            } else if (left <= 0) {
                listener.showDailyLimitDialog();
            } else if (left <= REMAINING_WARNING_MILLIS && !remainingTimeTold) {
                listener.showRemainingTimeDialog();
            }
        }
        // Set after the loop, so every listener gets the warning in the same round; it stays set
        // until addListener clears it.
        if (left > 0 && left <= REMAINING_WARNING_MILLIS) {
            remainingTimeTold = true;
        }
    }

    private long minorAllowedMillis() {
        // Converts whole hours to milliseconds: 2 hours give 7,200,000.
        return UserSessionManager.getInstance().getTotalOnlineTime() * DateUtils.HOUR_IN_MILLIS;
    }

    private boolean isMinorClosedHour() {
        // Uses the local wall-clock hour in clock's zone. At 21:59 play is open; at 22:00 and
        // 07:59 it is closed; at 08:00 it is open again.
        int hour = LocalDateTime.now(clock).getHour();
        return hour >= MINOR_CLOSED_FROM_HOUR || hour < MINOR_OPEN_FROM_HOUR;
    }

    /** The play time of today's session, with the time not yet counted. */
    private long playedToday() {
        long played = prefs().getLong(playKey(), 0);
        // While in front, the time since the last count is added; in the background, the stored
        // value is already complete.
        return foreground ? played + SystemClock.elapsedRealtime() - countedUntil : played;
    }

    private void countPlayTime() {
        long now = SystemClock.elapsedRealtime();
        UserSessionManager session = UserSessionManager.getInstance();
        // With no session the stretch is not stored, yet countedUntil still moves on below, so
        // that time is never credited to a later account.
        if (session.isTouristLoggedIn() || session.isLoggedIn()) {
            SharedPreferences sp = prefs();
            // Read, add and write happen in one edit. apply updates the in-memory value at once,
            // so the next read sees the new total.
            sp.edit().putLong(playKey(), sp.getLong(playKey(), 0) + now - countedUntil).apply();
        }
        countedUntil = now;
    }

    /** Today's play time is kept under the account name ("" for the tourist); an older day is dropped. */
    private SharedPreferences prefs() {
        SharedPreferences sp = Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Today's date in clock's zone, as ISO text; it is compared with the stored "day" key.
        String today = LocalDateTime.now(clock).toLocalDate().toString();
        if (!today.equals(sp.getString("day", null))) {
            // On the first access of a new day, every account's time is cleared together and the
            // new day is stored, so each account starts the day at zero.
            sp.edit().clear().putString("day", today).apply();
        }
        return sp;
    }

    private static String playKey() {
        UserSessionManager session = UserSessionManager.getInstance();
        // Accounts on one device keep separate totals, while all tourist play shares one key.
        return "played_" + (session.isTouristLoggedIn() ? "" : session.getUserName());
    }
}
