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

import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.net.decode.GameAccountLoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    static final String ADULT_ID = "110101199001011237";
    static final String MINOR_ID = "110101201506014564";

    /** What the game's login callback heard. */
    final List<String> heard = new ArrayList<>();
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
    };
    IZenvaRioAPI api;
    Application app;
    Activity activity;

    /** A new process: fresh SDK singletons; the game inits the SDK, then shows its activity. */
    @Before
    public void startGame() throws Exception {
        StandInServer.ensureStarted(0);
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app, new SceneAdParams().setPrdid("1").setChannel("1"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid" + UUID.randomUUID().toString().substring(0, 8));
        api = ZenvaRioAPI.getInstance();
        api.initLifeCycle(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ZenvaRioAPI.class, UserSessionManager.class, ZenvaRioStateManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static void setClock(int hour) throws Exception {
        Field field = ZenvaRioStateManager.class.getDeclaredField("clock");
        field.setAccessible(true);
        LocalDateTime time = LocalDateTime.now().withHour(hour).withMinute(0);
        field.set(ZenvaRioStateManager.getInstance(), Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void play(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static Dialog dialog() {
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

    static void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tickAgreement() {
        ((LinearLayout) view(R.id.checkbox)).getChildAt(0).performClick();
    }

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
        assertFalse(api.checkAndLogin(callback));
        type(R.id.edt_account, account);
        type(R.id.edt_password, password);
        tickAgreement();
        int before = heard.size();
        click(R.id.btn_login);
        await(() -> heard.size() > before);
    }

    @Test
    public void loginWithAccountAndPassword_thenStateQueries() throws Exception {
        String account = register(ADULT_ID);
        assertEquals(0, api.getLoginState());
        assertNull(api.getUserName());

        loginInDialog(account, "pw");

        assertEquals("success", heard.get(0));
        assertFalse(dialog().isShowing());
        assertEquals(2, api.getLoginState());
        assertEquals(account, api.getUserName());
        assertTrue(api.getUserToken().length() > 0);
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), api.getUserDeviceId());
    }
}
