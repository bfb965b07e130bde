/*
 * A dialog whose single button dismisses it and then quits the whole app through AppUtils.exitApp,
 * with no path back into play.
 */
package com.telmeno.core.verified.dialogs;

import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.login.dialogs.BaseAntiDialog;

/**
 * Tells a minor that play is closed now. The only way out is leaving the game.
 */
public class MinorDialog extends BaseAntiDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_minor;
    }

    @Override
    protected void initDialog(View view) {
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            // The dialog is dismissed first, so its window is gone before the app exits.
            dialog.dismiss();
            AppUtils.exitApp();
        });
    }
}
