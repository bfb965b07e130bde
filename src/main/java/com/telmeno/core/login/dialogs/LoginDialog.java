/*
 * Account-and-password login dialog built on BaseAntiDialog. initDialog wires the login, register,
 * close and optional tourist buttons. Each non-login button dismisses first and then notifies
 * LoginDialogListener. Login leaves the dialog open and passes the typed credentials, the checkbox
 * state and this LoginView to onLogin. The listener answers through LoginView: hideDialog or
 * dismissDialog closes the dialog, and each show…Error method logs under the "dev" tag and shows a
 * toast.
 */
package com.telmeno.core.login.dialogs;

import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.api.ZenvaRioAPI;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.login.views.PrivacyCheckBox;
import zenvario.sdk.common.utils.ToastUtils;

public class LoginDialog extends BaseAntiDialog implements LoginView {

    public interface LoginDialogListener extends AgreementDialogFragment.AgreementListener{

        void onClose();

        void onRegister();

        /**
         * isAgreeProtocol receives the privacy checkbox state.
         */
        void onLogin(LoginView loginView, String account, String password, boolean isAgreeProtocol);

        void onTourist();
    }

    private LoginDialogListener listener;

    @Override
    public void dismissDialog() {
        // The null check matters because the base onDismiss clears the field, which makes a
        // repeated dismiss call a no-op.
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void hideDialog() {
        dismissDialog();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_login;
    }

    @Override
    protected void initDialog(View view) {
        // The cast lets the code reach isTouristModeEnable.
        ZenvaRioAPI zenvaRioAPI = (ZenvaRioAPI) ZenvaRioAPI.getInstance();
        View touristModeButton = view.findViewById(R.id.btn_tourist_mode);
        // The tourist button is shown and wired only when tourist mode is enabled in
        // ZenvaRioAPI.
        if(zenvaRioAPI.isTouristModeEnable()) {
            touristModeButton.setVisibility(View.VISIBLE);
            touristModeButton.setOnClickListener(this::onTouristClick);
        } else {
            touristModeButton.setVisibility(View.GONE);
        }

        // These are locals captured by the lambdas; each rebuild creates new ones, so clicks read
        // the current dialog's fields.
        EditText editAccount = view.findViewById(R.id.edt_account);
        EditText editPassword = view.findViewById(R.id.edt_password);
        PrivacyCheckBox privacyCheckBox = view.findViewById(R.id.checkbox);
        view.findViewById(R.id.btn_login).setOnClickListener(v -> {
            if(null != listener) {
                // Blank fields arrive as "", and the dialog stays open until the listener closes
                // it.
                listener.onLogin(LoginDialog.this, readText(editAccount), readText(editPassword), privacyCheckBox.isPrivacyAccepted());
            }
        });
        view.findViewById(R.id.btn_register).setOnClickListener(v -> {
            dialog.dismiss();
            if(null != listener) {
                listener.onRegister();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismissDialog();
            if(null != listener) {
                listener.onClose();
            }
        });
        // The listener also serves as the checkbox's AgreementListener; it is null if create was
        // given null.
        privacyCheckBox.setItemClickListener(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Defers entirely to the base, which drops the dialog reference.
        super.onDismiss(dialog);
    }

    /**
     * Reachable only when tourist mode is enabled, since only then is this handler attached.
     */
    private void onTouristClick(View view) {
        dialog.dismiss();
        if(null != listener) {
            listener.onTourist();
        }
    }

    @Override
    public void showPasswordError() {
        String tip = SceneAdSdk.getApplication().getString(R.string.module_anti_addiction_dialog_login_password_error);
        LogUtils.logi("dev", "onLoginFail " + tip);
        ToastUtils.getInstance().show(tip);
    }

    @Override
    public void showPrivacyError() {
        String tip = SceneAdSdk.getApplication().getString(R.string.module_anti_addiction_dialog_login_not_accept_privacy_error);
        LogUtils.logi("dev", "onLoginFail " + tip);
        ToastUtils.getInstance().show(tip);
    }

    private String readText(EditText editText) {
        Editable editable = editText.getText();
        if(null != editable && editable.length() > 0) {
            return editable.toString();
        }
        return "";
    }


    @Override
    public void showLoginError(String tip) {
        LogUtils.logi("dev", "onLoginFail " + tip);
        ToastUtils.getInstance().show(tip);
    }

    /**
     * The only place the listener is assigned.
     */
    public static BaseAntiDialog create(LoginDialogListener listener) {
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.listener = listener;
        return loginDialog;
    }
}
