/*
 * Logout confirmation dialog. Cancel only dismisses, while confirm dismisses and then calls
 * LogoutDialogListener.onConfirm. Showing, delayed retries and per-activity rebuilding come from
 * BaseAntiDialog.
 */
package com.telmeno.core.login.dialogs;

import android.view.View;

import com.telmeno.core.antiaddictionsdk.R;

public class LogoutDialog extends BaseAntiDialog {

    public interface LogoutDialogListener {
        void onConfirm();
    }

    private LogoutDialogListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_logout;
    }

    @Override
    protected void initDialog(View view) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View v) {
        dialog.dismiss();
        if(null != listener) {
            listener.onConfirm();
        }
    }

    private void onCancelClick(View v) {
        dialog.dismiss();
    }

    /**
     * Sets the listener only here; a null listener makes confirm behave like cancel.
     */
    public static LogoutDialog create(LogoutDialogListener listener) {
        LogoutDialog logoutDialog = new LogoutDialog();
        logoutDialog.listener = listener;
        return logoutDialog;
    }
}
