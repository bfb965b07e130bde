/*
 * Callbacks through which login handling closes the dialog or reports login and password errors.
 */
package com.telmeno.core.login.dialogs;

public interface LoginView extends LoginDialogView{

    /**
     * 关闭弹窗
     */
    void hideDialog();

    /**
     * 显示登录失败提示
     */
    void showLoginError(String message);

    /**
     * 显示 密码校验失败
     */
    void showPasswordError();
}
