/*
 * Handles account login, registration, tourist mode and logout, and shows the time-limit and minor
 * dialogs for play restrictions. Dialog buttons call back into the listener methods here, which
 * check input and issue AccountLoginRequest or AccountRegisterRequest calls; their asynchronous
 * results go to onLoginSuccess, onLoginFailed, onRegisterComplete or onRegisterFailed, which
 * update UserSessionManager and the stored callback. Session and default login reuse the cached
 * user name and token, falling back to the login dialog on failure. Successful logins and tourist
 * entry can add this object as a ZenvaRioStateManager listener, whose show*Dialog overrides build
 * most restriction dialogs lazily.
 */
package app.zenvario.login;

import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.api.ZenvaRioAPI;
import com.telmeno.core.api.ILoginCallback;
import com.telmeno.core.api.LogoutCallback;
import com.telmeno.core.api.TouristTimeoutListener;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.utils.device.Machine;
import com.telmeno.core.login.dialogs.BaseAntiDialog;
import com.telmeno.core.login.dialogs.FullRegisterDialog;
import com.telmeno.core.login.dialogs.LoginDialog;
import com.telmeno.core.login.dialogs.LoginView;
import com.telmeno.core.login.dialogs.LogoutDialog;
import com.telmeno.core.login.dialogs.RegisterDialog;
import com.telmeno.core.login.dialogs.RegisterView;
import com.telmeno.core.login.dialogs.TouristModeDialog;
import com.telmeno.core.login.dialogs.TouristTimeoutDialog;
import com.telmeno.core.net.decode.GameAccountLoginResponse;
import com.telmeno.core.verified.dialogs.MinorDialog;
import com.telmeno.core.verified.dialogs.TimeLimitInfoDialog;

import java.text.ParseException;

import app.sdk.core.net.request.AccountLoginRequest;
import app.sdk.core.net.request.AccountRegisterRequest;
import app.sdk.core.state.listener.ZenvaRioStateListener;
import app.sdk.core.state.manager.ZenvaRioStateManager;
import app.sdk.core.util.ZenvaRioLogger;
import app.sdk.core.util.IdCardParser;
import app.sdk.core.util.UserSessionManager;

/**
 * Drives the anti-addiction dialogs and account requests, and is the listener for each dialog's
 * buttons. loginCallback is whichever callback was last passed to startLogin, loginWithAccount or
 * loginWithSession, and every use of it checks for null first.
 */
public class ZenvaRioLoginManager implements LoginDialog.LoginDialogListener,
        TouristModeDialog.TouristModeDialogListener, FullRegisterDialog.FullRegisterDialogListener,
        TouristTimeoutDialog.TouristTimeoutDialogListener , ZenvaRioStateListener, ZenvaRioFlow {


    /**
     * Either a LoginDialog or, in Android-ID auto-login mode, the same RegisterDialog held in
     * autoLoginDialog; every path that shows the login dialog shows this one.
     */
    private BaseAntiDialog loginDialog;
    private BaseAntiDialog touristModeDialog;
    private BaseAntiDialog realNameDialog;

    private BaseAntiDialog touristTimeoutDialog;
    /**
     * These four dialogs stay null until their show method first runs; isDialogVisible treats null
     * as not showing.
     */
    private BaseAntiDialog minorDialog;
    private BaseAntiDialog hourlyLimitDialog;
    private BaseAntiDialog dailyLimitDialog;
    private BaseAntiDialog remainingTimeDialog;

    private AccountRegisterRequest accountRegisterRequest;
    private AccountLoginRequest accountLoginRequest;
    /**
     * Set only in Android-ID auto-login mode; onRegisterComplete reports the follow-up login to
     * it.
     */
    private RegisterDialog autoLoginDialog;

    /**
     * Overwritten by each login entry point, so a later call replaces the callback of an earlier
     * request still in flight.
     */
    private ILoginCallback loginCallback;

    public ZenvaRioLoginManager() {
        // The mode is read once here, fixing which dialog acts as the login dialog for this
        // object's life.
        if (ZenvaRioAPI.getInstance().isAndroidIdAutoLogin()) {
            autoLoginDialog = RegisterDialog.create(new RegisterDialog.RegisterDialogListener() {
                @Override
                public void onRegister(RegisterView dialog, String realName, String idcard) {
                    // The Android ID fills both the account and the password arguments of
                    // registerAccount.
                    registerAccount(dialog, realName, idcard, Machine.getAndroidId(Utils.getApp()), Machine.getAndroidId(Utils.getApp()));
                }

                @Override
                public void onTourist() {
                    ZenvaRioLoginManager.this.onTourist();
                }

                @Override
                public void onPrivacyPolicyClicked() {
                    ZenvaRioLoginManager.this.onPrivacyPolicyClicked();
                }

                @Override
                public void onUserProtocolClicked() {
                    ZenvaRioLoginManager.this.onUserProtocolClicked();
                }

                @Override
                public void onClose() {
                    ZenvaRioLoginManager.this.onClose();
                }
            });

            loginDialog = autoLoginDialog;
        } else {
            loginDialog = LoginDialog.create(this);
        }

        // These dialogs and both request objects are created eagerly, so their show and request
        // calls need no null checks.
        touristModeDialog = TouristModeDialog.create(this);
        realNameDialog = FullRegisterDialog.create(this);
        touristTimeoutDialog  = TouristTimeoutDialog.create(this);
        accountLoginRequest = new AccountLoginRequest();
        accountRegisterRequest = new AccountRegisterRequest();
    }

    /**
     * 显示登录弹窗
     */
    private void showLoginDialog() {
        loginDialog.show();
    }


    private void showRealNameDialog() {
        realNameDialog.show();
    }

    private void showTouristModeDialog() {
        touristModeDialog.show();
    }

    // 注册防沉迷状态监听
    private void registerStateListener() {
        ZenvaRioStateManager.getInstance().addListener(this);
    }

    /**
     * 强制登录接口，弹出登录弹窗
     */
    @Override
    public void startLogin(ILoginCallback callback) {
        loginCallback = callback;
        showLoginDialog();
    }

    // 使用用户帐号登录
    @Override
    public void loginWithAccount(LoginView view, String userName, String password, ILoginCallback callback) {
        loginCallback = callback;
        // The request is asynchronous; its result arrives later in onLoginSuccess, with account
        // notification and state-listener registration both enabled, or in onLoginFailed.
        accountLoginRequest.login(userName, password, new ICommonRequestListener<GameAccountLoginResponse>() {

            @Override
            public void onSuccess(GameAccountLoginResponse response) {

                onLoginSuccess(view, userName, response, true, true);
            }

            @Override
            public void onFail(String message) {
                onLoginFailed(view, message);
            }
        });
    }

    private boolean isDialogVisible(BaseAntiDialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 默认登录
     */
    @Override
    public void loginDefault(ILoginCallback callback) {
        // Example: this passes registerStateListener true and enableAccountNotification false, so
        // a successful token login saves the session and adds the state listener but never calls
        // onLoginSuccess on the callback.
        loginWithSession(true, false, callback);
    }

    @Override
    public void loginWithSession(boolean registerStateListener, boolean enableAccountNotification, ILoginCallback callback) {
        loginCallback = callback;
        // 使用缓存中的帐号和token登录
        UserSessionManager session = UserSessionManager.getInstance();
        // loginWithToken takes the two flags in the opposite order from this method's parameters.
        loginWithToken(session.getUserName(), session.getToken(), enableAccountNotification, registerStateListener);
    }


    @Override
    public BaseAntiDialog showRemainingTimeDialog() {
        // Created on first call and reused; the dialog is returned so the caller can hold it.
        if (remainingTimeDialog == null) {
            remainingTimeDialog = TimeLimitInfoDialog.create(2);
        }

        remainingTimeDialog.show();
        return remainingTimeDialog;
    }

    @Override
    public void showDailyLimitDialog() {
        if (dailyLimitDialog == null) {
            dailyLimitDialog = TimeLimitInfoDialog.create(0);
        }

        dailyLimitDialog.show();
    }


    @Override
    public void showTouristTimeoutDialog() {
        touristTimeoutDialog.show();
    }

    @Override
    public boolean isDialogShowing() {
        boolean anyShowing = false;
        // Lazily created dialogs may still be null here; isDialogVisible counts them as hidden,
        // and the short-circuit stops querying once one is found showing.
        BaseAntiDialog[] dialogs = {loginDialog, realNameDialog, touristModeDialog, touristTimeoutDialog, minorDialog, dailyLimitDialog, hourlyLimitDialog, remainingTimeDialog};
        for (BaseAntiDialog dialog : dialogs) {
            anyShowing = anyShowing || isDialogVisible(dialog);
        }
        return anyShowing;
    }

    @Override
    public void showMinorDialog() {
        if (minorDialog == null) {
            minorDialog = new MinorDialog();
        }
        minorDialog.show();
    }


    /**
     * 登录弹窗上的登录操作
     * @param username 帐号
     */
    @Override
    public void onLogin(LoginView view, String username, String password, boolean isAgreeProtocol) {

        // Protocol agreement is checked before the fields, so a user who has not agreed sees the
        // privacy error even with empty fields.
        if (! isAgreeProtocol) {
            view.showPrivacyError();
            return;
        }

        // 必须参数判空
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            view.showPasswordError();
            return;
        }
        // 登录接口
        loginWithAccount(view, username, password, loginCallback);
    }


    /** 注册弹窗上的注册操作 */
    @Override
    public void onRegister(RegisterView dialog, String realName, String idcard, String account, String password, String passwordRepeat, boolean isAgreeProtocol) {
        // == 判空、检查注册密码
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idcard) || TextUtils.isEmpty(account) ||
                TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordRepeat)) {
            // Checks run in this order and stop at the first failure: empty fields, mismatched
            // passwords, ID number, then protocol agreement; e.g. a bad ID number with the
            // protocol unticked shows only the ID error.
            dialog.showRegisterError();
            return;
        }

        if (!password.equals(passwordRepeat)) {
            dialog.showRegisterError();
            return;
        }

        // == 依据身份证进行简单的规则校验
        String errorMessage = null;
        try {
            // A null or empty result means the ID passed; any text is shown to the user as the
            // error.
            errorMessage = IdCardParser.validate(idcard);
        } catch (ParseException e) {
            e.printStackTrace();
            // A ParseException is reported with this fixed message instead of breaking the
            // registration flow.
            errorMessage = "身份证校验码无效，不是正确身份证号码";
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            dialog.showIdError(errorMessage);
            return;
        }
        // == 用户协议必须同意才行
        if (!isAgreeProtocol) {
            dialog.showPrivacyError();
            return;
        }

        // 帐号注册
        registerAccount(dialog, realName, idcard, account, password);
    }


    /** 游客模式进入游戏 */
    @Override
    public void onEnterTourist() {
        // 进入游客通道
        ZenvaRioLogger.log("anti_addiction", "进入游客模式");
        // The session enters tourist mode before the callback hears of it, and the state listener
        // is added last.
        UserSessionManager.getInstance().enterTouristMode();

        if (loginCallback != null) {
            loginCallback.onTouristModeEnter();
        }

        registerStateListener();
    }

    @Override
    public void onCancel() {
        // Cancelling the tourist dialog returns to the login dialog.
        showLoginDialog();

    }

    @Override
    public void onGoLogin() {
        showLoginDialog();
    }

    @Override
    public void onGoRegister() {

        showRealNameDialog();
    }


    // 禁玩用户点击退出
    @Override
    public void onExit() {
        // Does nothing when no TouristTimeoutListener has been set on ZenvaRioAPI.
        TouristTimeoutListener touristTimeOutListener = ZenvaRioAPI.getInstance().getTouristTimeoutListener();
        if (touristTimeOutListener != null) {
            touristTimeOutListener.onTimeout();
        }
    }

    @Override
    public void onRegister() {
        showRealNameDialog();
    }

    @Override
    public void onPrivacyPolicyClicked() {
        if (loginCallback != null) {
            loginCallback.onPrivacyPolicyClicked();
        }
    }

    @Override
    public void onUserProtocolClicked() {
        if (loginCallback != null) {
            loginCallback.onUserProtocolClicked();
        }
    }

    @Override
    public void onClose(){

        // Closing goes back to loginDialog instead of ending the flow.
        showLoginDialog();
    }

    /** 登录弹窗选择游客模式 */
    @Override
    public void onTourist(){

        showTouristModeDialog();
    }

    @Override
    public void showHourlyLimitDialog() {
        if (hourlyLimitDialog == null) {
            hourlyLimitDialog = TimeLimitInfoDialog.create(1);
        }
        hourlyLimitDialog.show();
    }

    @Override
    public void logout(LogoutCallback callback) {
        logoutWithCallback(callback);
    }

    private void logoutWithCallback(LogoutCallback callback) {
        // The session is cleared and the callback run only when the dialog invokes the action
        // given here, not when logout itself is called.
        LogoutDialog.create(
                () -> logoutSession(callback)
        ).show();
    }

    /**
     * Static because it uses no instance state; the callback runs after clearSession has finished.
     */
    private static void logoutSession(LogoutCallback callback) {
        // 清除会话后回调
        UserSessionManager.getInstance().clearSession();
        if (callback != null) {
            callback.onLogout();
        }
    }

    private void registerAccount(RegisterView dialog, String realName, String idcard, String account, String password){
        // The request takes account and password first, then name and ID, unlike this method's
        // parameter order.
        accountRegisterRequest.register(account, password, realName, idcard, new ICommonRequestListener<Object>() {

            @Override
            public void onFail(String message) {
                ZenvaRioLogger.log("anti_addiction", "register onFail : " + message);
                onRegisterFailed(dialog, message);
            }

            @Override
            public void onSuccess(Object data) {
                ZenvaRioLogger.log("anti_addiction", "register success : " + data);
                onRegisterComplete(dialog);
            }
        });
    }

    /**
     * The callback learns of registration before any follow-up login starts.
     */
    private void onRegisterComplete(RegisterView dialog) {
        if (loginCallback != null) {
            loginCallback.onRegisterSuccess();
        }

        // The auto-login path skips dismissDialog. It logs in with the Android ID as both
        // username and password, and reports results to autoLoginDialog.
        if (ZenvaRioAPI.getInstance().isAndroidIdAutoLogin()) {
            // 开启 AndroidId 自动登录时，直接用 AndroidId 登录
            loginWithAccount(autoLoginDialog, Machine.getAndroidId(Utils.getApp()), Machine.getAndroidId(Utils.getApp()), loginCallback);
        } else {
            // The register dialog is told of success and dismissed before loginDialog is shown.
            if (dialog != null) {
                dialog.onRegisterSuccess();
                dialog.dismissDialog();
            }
            // 注册成功后弹出登录弹窗
            showLoginDialog();
        }
    }

    private void onRegisterFailed(RegisterView dialog, String message) {
        if (dialog != null) {
            // The server message is shown on the register dialog; loginCallback is not notified of
            // registration failures.
            dialog.showMessage(message);
        }
    }


    private void loginWithToken(String userName, String token, boolean enableAccountNotification, boolean registerStateListener) {
        // Token login never has a dialog to hide, so success passes a null view.
        accountLoginRequest.loginWithToken(userName, token, new ICommonRequestListener<GameAccountLoginResponse>() {

            @Override
            public void onSuccess(GameAccountLoginResponse response) {
                onLoginSuccess(null, userName, response, enableAccountNotification, registerStateListener);
            }

            @Override
            public void onFail(String message) {
                // Unlike account login, this path does not call loginCallback.onLoginFailed; it
                // shows the error as a toast, reopens the login dialog and clears the cached
                // session.
                Toast.makeText(SceneAdSdk.getApplication(), message, Toast.LENGTH_LONG).show();
                // 缓存登录失败，弹出登录弹窗并清除本地会话
                showLoginDialog();
                UserSessionManager.getInstance().clearSession();
            }
        });
    }

    private void onLoginFailed(LoginView view, String message) {
        // When play is forbidden the minor dialog replaces the inline error; either way the
        // callback is told of the failure.
        if (ZenvaRioStateManager.getInstance().isPlayForbidden()) {
            showMinorDialog();
        } else {
            if (view != null) {
                // 提示登录的结果
                view.showLoginError(message);
            }
        }
        if (loginCallback != null) {
            loginCallback.onLoginFailed(message);
        }
    }

    private void onLoginSuccess(LoginView dialog, String username, GameAccountLoginResponse response, boolean enableAccountNotification, boolean registerStateListener) {

        if (dialog != null) {
            dialog.hideDialog();
        }
        // resetSession runs before saveAccount, so the new account data is written to a freshly
        // reset session.
        UserSessionManager.getInstance().resetSession();
        // If the response value has a fraction, such as 1.5 hours, the cast stores 1.
        int totalOnlineTime = (int) response.getJuvenilesPlayGameMaxHour();
        UserSessionManager.getInstance().saveAccount(username, response.getToken(), response.getDeviceId(), totalOnlineTime, response.getIsAdult());

        if (loginCallback != null) {

            // The callback is notified only when enableAccountNotification is true; session login
            // from loginDefault passes false.
            if (enableAccountNotification) {
                loginCallback.onLoginSuccess(response);
            }
        }


        // Each successful login with this flag set calls ZenvaRioStateManager.addListener with
        // this object again.
        if (registerStateListener) {
            registerStateListener();
        }
    }
}
