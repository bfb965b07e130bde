/*
 * Dialog offering a choice between entering tourist mode and going to login. Each button dismisses
 * first and then calls onEnterTourist or onGoLogin on the listener passed to create, if there is
 * one. Inflation, per-activity rebuilding and delayed retries come from BaseAntiDialog.
 */
package com.telmeno.core.login.dialogs;

import android.view.View;

import com.telmeno.core.antiaddictionsdk.R;

public class TouristModeDialog extends BaseAntiDialog {

    public interface TouristModeDialogListener{
        void onEnterTourist();
        void onGoLogin();
    }

    private TouristModeDialogListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_tourist_mode;
    }

    @Override
    protected void initDialog(View view) {
        // The base builder sets setCancelable(false), so back presses and outside taps do not
        // close this dialog; these buttons do.
        view.findViewById(R.id.btn_tourist_mode).setOnClickListener(this::onTouristClick);
        view.findViewById(R.id.btn_tourist_go_login).setOnClickListener(this::onGoLoginClick);
    }

    private void onGoLoginClick(View v) {
        dialog.dismiss();
        if(null != listener) {
            listener.onGoLogin();
        }
    }

    private void onTouristClick(View v) {
        dialog.dismiss();
        if(null != listener) {
            listener.onEnterTourist();
        }
    }

    public static TouristModeDialog create(TouristModeDialogListener listener) {
        TouristModeDialog touristModeDialog = new TouristModeDialog();
        touristModeDialog.listener = listener;
        return touristModeDialog;
    }
}
