/*
 * Guards a DialogFragment against being shown twice by keeping its own showing flag. Both show
 * overloads check the flag, and onDismiss clears it. The file also declares AgreementListener, the
 * protocol and privacy-policy callback pair that the login and register dialog listeners extend.
 */
package com.telmeno.core.login.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A non-cancelable dialog fragment without a title, where the showing flag stops it from being
 * shown twice.
 */
public class AgreementDialogFragment extends DialogFragment {
    private boolean showing;

    public boolean isShowing() {
        return showing;
    }

    /**
     * Does nothing until the fragment has a dialog with a window; after that, the window
     * background is made transparent.
     */
    protected void hideBackground(){
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Holo light min-width dialog theme is used together with STYLE_NO_TITLE.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        setCancelable(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is cleared after the platform dismissal runs, so the next show call goes
        // through again.
        showing = false;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (showing) {
            return;
        }
        super.show(manager, tag);
        // The flag is set only after super.show has returned.
        showing = true;
    }


    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        if (showing) {
            // When already showing, the caller's transaction is still committed and its id
            // returned, but the dialog is not added to it again.
            return transaction.commit();
        }
        showing = true;
        return super.show(transaction, tag);
    }

    public interface AgreementListener {

        void onUserProtocolClicked();

        void onPrivacyPolicyClicked();
    }
}
