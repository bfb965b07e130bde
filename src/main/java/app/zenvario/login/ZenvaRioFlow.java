/*
 * Declares the login operations a caller drives: forced dialog login, account and session logins,
 * default login, logout, and a check for whether any anti-addiction dialog is showing.
 */
package app.zenvario.login;

import com.telmeno.core.api.ILoginCallback;
import com.telmeno.core.api.LogoutCallback;
import com.telmeno.core.login.dialogs.LoginView;

/**
 * Each login method reports through the ILoginCallback passed to it.
 */
public interface ZenvaRioFlow {
    /**
     * 强制登录接口，弹出登录弹窗
     */
    void startLogin(ILoginCallback callback);

    /**
     * 使用帐号密码登录
     */
    void loginWithAccount(LoginView view, String userName, String password, ILoginCallback callback);

    /**
     * 使用会话中保存的帐号和token登录游戏账号
     * @param callback 登录结果回调
     */
    void loginWithSession(boolean registerStateListener, boolean enableAccountNotification, ILoginCallback callback);

    /**
     * 默认登录
     */
    void loginDefault(ILoginCallback callback);

    /**
     * 防沉迷任意一个弹窗是否正在显示
     */
    boolean isDialogShowing();

    /**
     * 退出登录
     */
    void logout(LogoutCallback callback);
}
