/*
 * Two-button dialog that offers exiting or going to registration. Each button dismisses first and
 * then calls onExit or onGoRegister on the listener passed to create, if there is one. Inflation,
 * per-activity rebuilding and delayed retries come from BaseAntiDialog.
 */
package com.telmeno.core.login.dialogs;

import android.view.View;

import com.telmeno.core.antiaddictionsdk.R;

public class TouristTimeoutDialog extends BaseAntiDialog {

    public interface TouristTimeoutDialogListener{

        /**
         * 跳转注册
         */
        void onGoRegister();

        void onExit();
    }

    private TouristTimeoutDialogListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_tourist_timeout_mode;
    }

    @Override
    protected void initDialog(View view) {
        // The dialog is built non-cancelable by the base class, so back presses do not close it;
        // these two handlers dismiss it.
        view.findViewById(R.id.btn_tourist_exit).setOnClickListener(this::onExitClick);
        view.findViewById(R.id.btn_tourist_go_register).setOnClickListener(this::onGoRegisterClick);
    }

    private void onExitClick(View v) {
        dialog.dismiss();
        if(null != listener) {
            listener.onExit();
        }
    }

    private void onGoRegisterClick(View v) {
        dialog.dismiss();
        if(null != listener) {
            listener.onGoRegister();
        }
    }

    /**
     * The only place the listener is set; with null, both buttons just dismiss.
     */
    public static TouristTimeoutDialog create(TouristTimeoutDialogListener listener) {
        TouristTimeoutDialog touristTimeoutDialog = new TouristTimeoutDialog();
        touristTimeoutDialog.listener = listener;
        return touristTimeoutDialog;
    }
}
