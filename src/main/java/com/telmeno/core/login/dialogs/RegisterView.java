/*
 * Callbacks for registration handling to show messages, ID and form errors, and success, on top of
 * LoginDialogView.
 */
package com.telmeno.core.login.dialogs;

public interface RegisterView extends LoginDialogView{

    /**
     * 弹出提示
     */
    void showMessage(String message);


    void showIdError(String message);

    /**
     * 显示注册【对话框】校验 错误
     */
    void showRegisterError();

    void onRegisterSuccess();
}
