/*
 * Builds a horizontal row in code: a checkbox with the agreement text, followed by two clickable
 * text links. Each link's click handler reads the listener when it is clicked, so
 * setItemClickListener may be called after construction; with none set, clicks do nothing.
 * isPrivacyAccepted reports only the checkbox state.
 */
package com.telmeno.core.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.login.dialogs.AgreementDialogFragment;

/**
 * The agreement line of the login dialogs: a box to tick ("I have read and agree"), and the user
 * protocol and privacy policy links, told to the listener when clicked.
 */
public class PrivacyCheckBox extends LinearLayout {

    private final CheckBox checkBox;
    private AgreementDialogFragment.AgreementListener itemClickListener;

    public PrivacyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        checkBox = new CheckBox(context);
        // The agreement text sits on the checkbox itself, so tapping the text also toggles the
        // box.
        checkBox.setText(R.string.module_anti_addiction_privacy_agree);
        addView(checkBox);
        addView(link(R.string.module_anti_addiction_user_protocol, true));
        addView(link(R.string.module_anti_addiction_privacy_policy, false));
    }

    /**
     * The flag picks which listener method runs: true for the user protocol, false for the privacy
     * policy.
     */
    private TextView link(int text, boolean userProtocol) {
        TextView link = new TextView(getContext());
        link.setText(text);
        link.setTextColor(0xFF1E6FD9);
        link.setOnClickListener(v -> {
            if (itemClickListener == null) {
                return;
            }
            if (userProtocol) {
                itemClickListener.onUserProtocolClicked();
            } else {
                itemClickListener.onPrivacyPolicyClicked();
            }
        });
        return link;
    }

    public void setItemClickListener(AgreementDialogFragment.AgreementListener listener) {
        itemClickListener = listener;
    }

    public boolean isPrivacyAccepted() {
        return checkBox.isChecked();
    }
}
