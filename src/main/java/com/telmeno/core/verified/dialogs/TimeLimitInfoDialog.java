/*
 * A dialog whose message and button label are both chosen by an int type set through create. The
 * button always dismisses the dialog, and for every type except 2 it also exits the app.
 */
package com.telmeno.core.verified.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.login.dialogs.BaseAntiDialog;

/**
 * A minor's time limit: type 0 today's play time is used up, 1 the hours closed to minors (both
 * end the game), 2 little play time left today (closes).
 */
public class TimeLimitInfoDialog extends BaseAntiDialog {

    /**
     * Indexed by type, so the entry order must stay daily (0), hourly (1), remaining (2).
     */
    private static final int[] MESSAGES = {R.string.module_anti_addiction_daily_limit_message,
            R.string.module_anti_addiction_hourly_limit_message, R.string.module_anti_addiction_remaining_time_message};

    /**
     * Must be 0, 1 or 2 before initDialog runs, because any other value is out of MESSAGES' bounds
     * and throws.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_time_limit_info;
    }

    @Override
    protected void initDialog(View view) {
        TextView content = view.findViewById(R.id.tv_content);
        content.setText(MESSAGES[type]);
        Button button = view.findViewById(R.id.btn_confirm);
        button.setText(type == 2 ? R.string.module_anti_addiction_got_it : R.string.module_anti_addiction_exit_game);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (type != 2) {
                AppUtils.exitApp();
            }
        });
    }

    /**
     * This is the only place type is set. For example, create(2) gives the remaining-time message
     * with a got-it button that only closes the dialog.
     */
    public static BaseAntiDialog create(int type) {
        TimeLimitInfoDialog timeLimitInfoDialog = new TimeLimitInfoDialog();
        timeLimitInfoDialog.type = type;
        return timeLimitInfoDialog;
    }
}
