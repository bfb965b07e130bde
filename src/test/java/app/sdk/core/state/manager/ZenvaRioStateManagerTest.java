/*
 * Tests ZenvaRioStateManager through UserSessionManager and ZenvaRioAPI. Each test resets the
 * singletons, pins the manager's clock with at(), and counts foreground time by advancing
 * Robolectric's main looper with play(). The listener only records, in order, which dialog the
 * manager asked for. The clock and the looper move separately, so a date change does not add play
 * time and play time does not move the date.
 */
package app.sdk.core.state.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.telmeno.core.api.ZenvaRioAPI;
import com.telmeno.core.api.ZenvaRioAPITest;
import com.telmeno.core.login.dialogs.BaseAntiDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import app.sdk.core.state.listener.ZenvaRioStateListener;
import app.sdk.core.util.UserSessionManager;

/** The limits: thresholds, switches, hours closed to minors, the day's count. */
@RunWith(velmetia.demo.DemoTestRunner.class)
public class ZenvaRioStateManagerTest {

    /**
     * Names of the dialogs requested, in request order.
     */
    private final List<String> told = new ArrayList<>();
    private final ZenvaRioStateListener listener = new ZenvaRioStateListener() {
        @Override
        public BaseAntiDialog showRemainingTimeDialog() {
            told.add("remaining");
            // The returned dialog is not used by these tests.
            return null;
        }

        @Override
        public void showDailyLimitDialog() {
            told.add("daily");
        }

        @Override
        public void showTouristTimeoutDialog() {
            told.add("tourist");
        }

        @Override
        public void showMinorDialog() {
            told.add("minor");
        }

        @Override
        public void showHourlyLimitDialog() {
            told.add("hourly");
        }
    };
    private ZenvaRioStateManager manager;
    private UserSessionManager session;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Clears account, play time and switch state left by an earlier test in the same JVM.
        ZenvaRioAPITest.resetSingletons();
        manager = ZenvaRioStateManager.getInstance();
        session = UserSessionManager.getInstance();
        // Noon is outside the minors' closed hours, so only the time limits decide.
        at(2024, 3, 6, 12, 0);
    }

    private void at(int year, int month, int day, int hour, int minute) {
        LocalDateTime time = LocalDateTime.of(year, month, day, hour, minute);
        // Replaces the manager's clock field directly with a fixed one; it stays at this instant
        // until at() is called again.
        manager.clock = Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    private void play(int minutes) {
        // Moves the main looper's time by the given minutes and runs tasks due in that span;
        // manager.clock does not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void limitSwitchesOff_andAdults_mayPlay() {
        session.enterTouristMode();
        manager.onAppForeground();
        play(60);
        assertTrue(manager.isPlayForbidden());
        ZenvaRioAPI.getInstance().setTouristTimeLimitEnable(false);
        assertFalse(manager.isPlayForbidden());

        // The fourth argument is the allowed hours per day; 0 forbids play at once.
        session.saveAccount("kid", "t", "d", 0, false);
        assertTrue(manager.isPlayForbidden());
        ZenvaRioAPI.getInstance().setMinorTimeLimitEnable(false);
        assertFalse(manager.isPlayForbidden());
        ZenvaRioAPI.getInstance().setMinorTimeLimitEnable(true);
        // With the last flag true the same account may play although the minor switch is back on,
        // the adult case of the test name.
        session.saveAccount("kid", "t", "d", 0, true);
        assertFalse(manager.isPlayForbidden());
    }

    @Test
    public void minor_closedFrom22To8_andNoHoursMeansNoPlay() {
        // Three allowed hours, so any refusal in this test comes from the hour of day.
        session.saveAccount("kid", "t", "d", 3, false);
        at(2024, 3, 6, 21, 59);
        assertFalse(manager.isPlayForbidden());
        at(2024, 3, 6, 22, 0);
        assertTrue(manager.isPlayForbidden());
        at(2024, 3, 7, 7, 59);
        // Adding a listener while play is forbidden tells it at once which dialog applies: hourly
        // in the closed hours.
        manager.addListener(listener);
        assertEquals(List.of("hourly"), told);
        at(2024, 3, 7, 8, 0);
        assertFalse(manager.isPlayForbidden());

        session.saveAccount("kid", "t", "d", 0, false);
        assertTrue(manager.isPlayForbidden());
        // With 0 hours the same call asks for the minor dialog instead; the expected list grows by
        // exactly one entry.
        manager.addListener(listener);
        assertEquals(List.of("hourly", "minor"), told);
    }

    @Test
    public void playTime_countedPerDay_andOnlyInFront() {
        session.saveAccount("kid", "t", "d", 1, false);
        manager.onAppForeground();
        play(60);
        assertTrue(manager.isPlayForbidden());
        // Only the date moves, without playing, and the day's count starts again.
        at(2024, 3, 7, 12, 0);
        assertFalse(manager.isPlayForbidden());

        // Background time is not counted: 120 minutes pass on the looper and the one-hour account
        // may still play.
        manager.onAppBackground();
        play(120);
        assertFalse(manager.isPlayForbidden());
    }
}
