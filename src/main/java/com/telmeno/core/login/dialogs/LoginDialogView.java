package com.telmeno.core.login.dialogs;

/**
 * Callbacks a presenter uses to report a privacy-check failure and to close the dialog.
 */
public interface LoginDialogView {

    /**
     * 显示 隐私 校验失败
     */
    void showPrivacyError();

    /**
     * 关闭弹窗
     */
    void dismissDialog();
}
