/*
 * Drives the anti-addiction login SDK through IZenvaRioAPI the way a game would, against the
 * account server that StandInServer starts. Tests type into and click the SDK's dialogs and run
 * Robolectric's main looper by hand. restart imitates a new process: it clears the singletons by
 * reflection, then the game initialises the API and builds its activity. setClock pins the state
 * manager's clock to an hour. The helpers find the dialog on screen and assert it holds the wanted
 * view, so every type or click also checks that the right dialog is up.
 */
package com.telmeno.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.Utils;
import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.net.decode.GameAccountLoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.sdk.core.net.request.AccountRegisterRequest;
import app.sdk.core.state.manager.ZenvaRioStateManager;
import app.sdk.core.util.UserSessionManager;
import standin.StandInServer;

/** The anti-addiction login SDK as a game calls it, against the stand-in account server. */
@RunWith(velmetia.demo.DemoTestRunner.class)
public class ZenvaRioAPITest {

    /**
     * Used to register accounts that the tests treat as adult and as minor; registration validates
     * them, so both must stay valid numbers.
     */
    static final String ADULT_ID = "110101199001011237";
    static final String MINOR_ID = "110101201506014564";

    /** What the game's login callback heard. */
    final List<String> heard = new ArrayList<>();
    /**
     * Each callback appends one tag, failures with their message, so both the order and the count
     * of calls can be asserted.
     */
    final ILoginCallback callback = new LoginCallbackAdapter() {
        @Override
        public void onLoginSuccess(GameAccountLoginResponse response) {
            heard.add("success");
        }

        @Override
        public void onLoginFailed(String errorMessage) {
            heard.add("failed:" + errorMessage);
        }

        @Override
        public void onRegisterSuccess() {
            heard.add("register");
        }

        @Override
        public void onTouristModeEnter() {
            heard.add("tourist");
        }

        @Override
        public void onPrivacyPolicyClicked() {
            heard.add("privacy policy");
        }
    };
    /**
     * Replaced by every restart, so it must be read after one.
     */
    IZenvaRioAPI api;
    Application app;
    ActivityController<Activity> game;

    @Before
    public void startGame() throws Exception {
        // Every test builds its account names from a random UUID, so registrations never collide
        // on the server.
        StandInServer.ensureStarted(0);
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        SceneAdSdk.init(app, new SceneAdParams().setPrdid("1").setChannel("1"));
        // A random Android ID per test gives each one its own device, which getUserDeviceId and
        // Android-ID login read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid" + UUID.randomUUID().toString().substring(0, 8));
        restart();
    }

    /** A new process: fresh SDK singletons; the game inits the SDK, then shows its activity. */
    void restart() throws Exception {
        // Order matters: the singletons are cleared first so getInstance builds a new API, and the
        // lifecycle hook is registered before the activity exists so the API sees that activity
        // start.
        resetSingletons();
        api = ZenvaRioAPI.getInstance();
        api.initLifeCycle(app);
        game = Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * Each listed class keeps its singleton in a static field named instance; nulling it forces a
     * fresh object on the next getInstance. Renaming that field breaks every test here.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ZenvaRioAPI.class, UserSessionManager.class, ZenvaRioStateManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Swaps the private clock of the current state manager for a fixed clock at that hour today,
     * minute zero, with seconds left as they were. It must follow restart, which builds a new
     * manager.
     */
    static void setClock(int hour) throws Exception {
        Field field = ZenvaRioStateManager.class.getDeclaredField("clock");
        field.setAccessible(true);
        LocalDateTime time = LocalDateTime.now().withHour(hour).withMinute(0);
        field.set(ZenvaRioStateManager.getInstance(), Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 seconds. This gives
     * replies from background threads time to post to the main thread. The final assert fails the
     * test if the condition never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due, which is how the
     * SDK's time limits are driven here.
     */
    static void play(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The top dialog on screen, else the last one shown. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest dialog, because dismissed dialogs stay in the shown list.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog on screen holds this view: the check that the right dialog is up. */
    static View view(int id) {
        assertTrue(dialog().isShowing());
        View view = dialog().findViewById(id);
        assertTrue(view != null);
        return view;
    }

    static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Idles the looper after the click so that dialogs opened or closed by it are in place for the
     * next lookup; server replies still need await.
     */
    static void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The checkbox row's first child is the tick box; child 2 opens the privacy policy, as the
     * error test shows.
     */
    static void tickAgreement() {
        ((LinearLayout) view(R.id.checkbox)).getChildAt(0).performClick();
    }

    /**
     * Registers through the request class without any UI. It waits for either a success or a
     * failure message without checking which, and returns the random account name; the password is
     * always pw.
     */
    static String register(String idCard) throws InterruptedException {
        String account = "u" + UUID.randomUUID().toString().substring(0, 8);
        List<Object> done = new ArrayList<>();
        new AccountRegisterRequest().register(account, "pw", "张三", idCard, new com.telmeno.core.base.net.ICommonRequestListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                done.add(result);
            }

            @Override
            public void onFail(String msg) {
                done.add(msg);
            }
        });
        await(() -> !done.isEmpty());
        return account;
    }

    void loginInDialog(String account, String password) throws InterruptedException {
        // checkAndLogin returns false when it must show the login dialog, which this helper then
        // fills and submits.
        assertFalse(api.checkAndLogin(callback));
        type(R.id.edt_account, account);
        type(R.id.edt_password, password);
        tickAgreement();
        // Counting from the current size makes the wait work even after earlier callbacks.
        int before = heard.size();
        click(R.id.btn_login);
        await(() -> heard.size() > before);
    }

    @Test
    public void loginWithAccountAndPassword_thenStateQueries() throws Exception {
        String account = register(ADULT_ID);
        // With no login the state is 0 and there is no user name.
        assertEquals(0, api.getLoginState());
        assertNull(api.getUserName());

        loginInDialog(account, "pw");

        assertEquals("success", heard.get(0));
        assertFalse(dialog().isShowing());
        // State 2 is a logged-in account, against 1 for tourist mode and 0 for no login in the
        // other tests.
        assertEquals(2, api.getLoginState());
        assertEquals(account, api.getUserName());
        assertTrue(api.getUserToken().length() > 0);
        // The reported device id is the Android ID set in startGame.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), api.getUserDeviceId());
    }

    @Test
    public void loginErrors_agreementFirstThenEmptyFieldsThenServerMessage() throws Exception {
        String account = register(ADULT_ID);
        api.checkAndLogin(callback);
        // Validation runs in order: without the agreement the privacy toast shows, and with it but
        // with no password the password toast shows. Neither reaches the callback.
        click(R.id.btn_login);
        assertEquals(app.getString(R.string.module_anti_addiction_dialog_login_not_accept_privacy_error), ShadowToast.getTextOfLatestToast());
        tickAgreement();
        type(R.id.edt_account, account);
        click(R.id.btn_login);
        assertEquals(app.getString(R.string.module_anti_addiction_dialog_login_password_error), ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());

        // Only a complete form reaches the server, whose message goes to onLoginFailed and is also
        // shown as a toast.
        type(R.id.edt_password, "wrong");
        click(R.id.btn_login);
        await(() -> !heard.isEmpty());
        assertEquals("failed:密码错误", heard.get(0));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.getLoginState());
        ((LinearLayout) view(R.id.checkbox)).getChildAt(2).performClick();
        assertEquals("privacy policy", heard.get(1));
    }

    @Test
    public void loginAskedBeforeAnyActivity_dialogShowsOnTheFirstOne() throws Exception {
        // Repeats restart but asks for login before any activity exists.
        resetSingletons();
        api = ZenvaRioAPI.getInstance();
        api.initLifeCycle(app);
        assertFalse(api.checkAndLogin(callback));
        game = Robolectric.buildActivity(Activity.class).setup();
        // The dialog waits for the first activity; 1500 ms of looper time lets it appear.
        play(Duration.ofMillis(1500));
        view(R.id.btn_login);
    }

    @Test
    public void registerWithRealNameAndId_badIdRefused_thenLogin() throws Exception {
        api.checkAndLogin(callback);
        // Switches the dialog to its register form.
        click(R.id.btn_register);
        String account = "r" + UUID.randomUUID().toString().substring(0, 8);
        type(R.id.edt_real_name, "李四");
        // Differs from ADULT_ID only in the last digit, so the check-digit toast shows and nothing
        // is registered.
        type(R.id.edt_ID, "110101199001011230");
        type(R.id.edt_account, account);
        type(R.id.edt_password, "pw1");
        type(R.id.edt_password_confirm, "pw1");
        tickAgreement();
        click(R.id.btn_register);
        assertEquals("身份证校验码无效，不是正确身份证号码", ShadowToast.getTextOfLatestToast());

        // With a valid ID, success is reported both as a register callback and as a toast; the
        // login fields are then filled with the new account.
        type(R.id.edt_ID, ADULT_ID);
        click(R.id.btn_register);
        await(() -> heard.contains("register"));
        assertEquals(app.getString(R.string.module_anti_addiction_dialog_register_success), ShadowToast.getTextOfLatestToast());
        type(R.id.edt_account, account);
        type(R.id.edt_password, "pw1");
        tickAgreement();
        click(R.id.btn_login);
        await(() -> heard.contains("success"));
    }

    @Test
    public void androidIdAutoLogin_realNameDialogFirst_thenSilentLogin() throws Exception {
        // With Android-ID login on, the first start shows a real-name form instead of the login
        // dialog.
        api.setAndroidIdAutoLogin(true);
        assertFalse(api.checkAndLogin(callback));
        await(() -> dialog() != null && dialog().isShowing());
        type(R.id.edt_account, "王五");
        // Seventeen digits, so the length check refuses it before any other check.
        type(R.id.edt_card, "11010119900101123");
        tickAgreement();
        click(R.id.btn_register);
        assertEquals("身份证号码长度应该为15位或18位", ShadowToast.getTextOfLatestToast());
        type(R.id.edt_card, ADULT_ID);
        click(R.id.btn_register);
        await(() -> heard.contains("success"));
        // The account made this way is named by the device's Android ID.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), api.getUserName());

        // the next start without a session logs in with the Android ID, no dialog, and tells the game
        UserSessionManager.getInstance().clearSession();
        restart();
        api.setAndroidIdAutoLogin(true);
        heard.clear();
        assertFalse(api.checkAndLogin(callback));
        await(() -> heard.contains("success"));
        assertEquals(2, api.getLoginState());
    }

    @Test
    public void touristMode_countsOnlyInFront_timeoutGoesRegisterOrExits() throws Exception {
        List<String> exits = new ArrayList<>();
        api.setTouristModeEnable(true);
        api.setTouristTimeoutListener(() -> exits.add("exit"));
        // The activity built in restart is the current one, which shows the lifecycle hook was
        // registered in time.
        assertEquals(game.get(), api.getCurrentActivity());
        api.checkAndLogin(callback);
        // Entering tourist mode takes two clicks on the same button, yet only one tourist callback
        // results.
        click(R.id.btn_tourist_mode);
        click(R.id.btn_tourist_mode);
        assertEquals(List.of("tourist"), heard);
        assertEquals(1, api.getLoginState());
        // Tourist mode is state 1 with no token.
        assertNull(api.getUserToken());

        // 50 minutes in front, then 30 in the background that must not count. At 50 no dialog is
        // up; after 11 more, 61 in front, the timeout dialog offers registration, so the limit
        // lies between 50 and 61.
        play(Duration.ofMinutes(50));
        game.pause().stop();
        play(Duration.ofMinutes(30));
        game.start().resume();
        assertFalse(dialog().isShowing());
        play(Duration.ofMinutes(11));
        click(R.id.btn_tourist_go_register);
        view(R.id.edt_real_name);

        // play stays forbidden: a failed login shows the minor dialog, not the error
        click(R.id.iv_close);
        // A random unknown account makes the server answer with a failure.
        type(R.id.edt_account, "nobody" + UUID.randomUUID());
        type(R.id.edt_password, "pw");
        tickAgreement();
        click(R.id.btn_login);
        await(() -> heard.size() > 1);
        assertEquals("failed:用户不存在", heard.get(1));
        // The dialog shown in place of the error holds btn_exit and is dismissed directly.
        view(R.id.btn_exit);
        dialog().dismiss();

        // Entering tourist mode again with the time used up leads to the exit button, which calls
        // the listener set at the start exactly once.
        click(R.id.btn_tourist_mode);
        click(R.id.btn_tourist_mode);
        click(R.id.btn_tourist_exit);
        assertEquals(List.of("exit"), exits);
    }

    @Test
    public void minorLimits_closedHoursThenRemainingTimeThenDailyLimit() throws Exception {
        String account = register(MINOR_ID);
        // At 23:00 a minor's login ends in the hourly limit dialog.
        setClock(23);
        loginInDialog(account, "pw");
        assertEquals(app.getString(R.string.module_anti_addiction_hourly_limit_message), ((android.widget.TextView) view(R.id.tv_content)).getText().toString());
        dialog().dismiss();

        setClock(12);
        // The daily allowance read from the session is either 1 or 3 hours. For 1 hour: 50 minutes
        // brings the remaining-time warning, and 10 more reach 60, the daily limit.
        int hours = UserSessionManager.getInstance().getTotalOnlineTime();
        assertTrue(hours == 1 || hours == 3);
        play(Duration.ofMinutes(hours * 60 - 10));
        assertEquals(app.getString(R.string.module_anti_addiction_remaining_time_message), ((android.widget.TextView) view(R.id.tv_content)).getText().toString());
        click(R.id.btn_confirm);
        // Confirming the warning does not forbid play yet.
        assertFalse(ZenvaRioStateManager.getInstance().isPlayForbidden());
        play(Duration.ofMinutes(10));
        assertEquals(app.getString(R.string.module_anti_addiction_daily_limit_message), ((android.widget.TextView) view(R.id.tv_content)).getText().toString());
        assertTrue(ZenvaRioStateManager.getInstance().isPlayForbidden());
    }

    @Test
    public void tokenReLogin_whenSessionExists_thenExpiredTokenAsksForLogin() throws Exception {
        String account = register(ADULT_ID);
        loginInDialog(account, "pw");
        String token = api.getUserToken();
        String deviceId = api.getUserDeviceId();
        // Saves a session holding the real token, so the next start can log in by token.
        UserSessionManager.getInstance().saveAccount(account, token, "old", 24, true);

        restart();
        heard.clear();
        // With a saved session checkAndLogin returns true and logs in with no dialog and no
        // callback; the device id from the first login comes back once the reply arrives.
        assertTrue(api.checkAndLogin(callback));
        await(() -> deviceId.equals(api.getUserDeviceId()));
        assertEquals(token, api.getUserToken());
        assertTrue(heard.isEmpty());

        // A stale token is refused: the state drops to 0, an expiry toast shows and the login
        // dialog opens, still with no callback.
        UserSessionManager.getInstance().saveAccount(account, "stale", "d", 24, true);
        assertTrue(api.checkAndLogin(callback));
        await(() -> api.getLoginState() == 0);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        view(R.id.btn_login);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void logout_cancelKeepsSession_confirmClearsIt() throws Exception {
        loginInDialog(register(ADULT_ID), "pw");
        List<String> loggedOut = new ArrayList<>();
        // logout asks first. Cancel keeps state 2 and does not call back; confirm calls back once,
        // sets state 0 and clears the user name.
        api.logout(() -> loggedOut.add("out"));
        click(R.id.btn_cancel);
        assertEquals(2, api.getLoginState());
        api.logout(() -> loggedOut.add("out"));
        click(R.id.btn_confirm);
        assertEquals(List.of("out"), loggedOut);
        assertEquals(0, api.getLoginState());
        assertNull(api.getUserName());
    }
}
