/*
 * Full registration dialog that collects real name, ID number, account, password and its
 * confirmation. Each time BaseAntiDialog rebuilds the dialog, initDialog rebinds the field
 * references and handlers. Register, close and back actions go to FullRegisterDialogListener,
 * which also receives agreement-link clicks through the privacy checkbox. No validation happens
 * here: onRegister gets the raw strings and the checkbox state, and the listener reports back
 * through the RegisterView methods, which show toasts using the application context.
 */
package com.telmeno.core.login.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.login.views.PrivacyCheckBox;
import zenvario.sdk.common.utils.ToastUtils;

/**
 * 完整 注册 弹窗
 */
public class FullRegisterDialog extends BaseAntiDialog implements RegisterView, DialogInterface.OnDismissListener {

    /**
     * Because the listener extends AgreementListener, the same object can be handed to the privacy
     * checkbox.
     */
    public interface FullRegisterDialogListener extends AgreementDialogFragment.AgreementListener {

        /**
         * @param realName 真实姓名
         * @param ID 身份证
         * @param account 帐号
         * @param password 密码
         * @param rePassword 重复密码
         */
        void onRegister(RegisterView v, String realName, String ID, String account, String password,
                        String rePassword, boolean isAgreeProtocol);

        void onCancel();
    }

    /**
     * Set only by create; when it is null, register clicks do nothing and close only dismisses.
     */
    private FullRegisterDialogListener listener;

    /**
     * These references are replaced on every rebuild, so they always point at the views of the
     * current dialog.
     */
    private EditText realNameEdit;
    private EditText idEdit;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;

    private PrivacyCheckBox privacyCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_register;
    }

    @Override
    protected void initDialog(View view) {
        realNameEdit = view.findViewById(R.id.edt_real_name);
        idEdit = view.findViewById(R.id.edt_ID);
        accountEdit = view.findViewById(R.id.edt_account);
        passwordEdit = view.findViewById(R.id.edt_password);
        passwordConfirmEdit = view.findViewById(R.id.edt_password_confirm);
        privacyCheckBox = view.findViewById(R.id.checkbox);

        view.findViewById(R.id.btn_register).setOnClickListener(v -> {
            onRegisterClick(v);
        });
        // The dialog here is the one the base class assigned just before calling this hook.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return onKey(dialog, keyCode, event);
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            onCloseClick(v);
        });
        privacyCheckBox.setItemClickListener(listener);
    }



    private boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // The base dialog is not cancelable, so back does nothing by default. Here, back dismisses
        // the dialog and calls onCancel, but only when a listener exists.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(null != listener) {
                // One press delivers both a down and an up event; removing the key listener first
                // keeps onCancel from firing twice.
                dialog.setOnKeyListener(null);
                dialog.dismiss();
                listener.onCancel();
            }
        }
        // Returning false leaves the key unconsumed; since the dialog is not cancelable, the
        // default handling does not close it.
        return false;
    }

    private void onCloseClick(View v) {
        dialog.dismiss();
        if(null != listener) {
            listener.onCancel();
        }
    }

    private void onRegisterClick(View v) {
        if(null == listener) {
            return;
        }
        String realName = readText(realNameEdit);
        String idNo = readText(idEdit);
        String account = readText(accountEdit);
        String password = readText(passwordEdit);
        String rePassword = readText(passwordConfirmEdit);
        // The dialog stays open here; closing it is left to the listener through dismissDialog.
        listener.onRegister(this, realName, idNo, account, password, rePassword, privacyCheckBox.isPrivacyAccepted());
    }


    private String readText(EditText editText) {
        Editable editable = editText.getText();
        // A null or empty Editable yields "", so the listener never receives null fields.
        if(null != editable && editable.length() > 0) {
            return editable.toString();
        }
        return "";
    }

    @Override
    public void dismissDialog() {
        dialog.dismiss();
    }


    @Override
    public void showRegisterError() {
        // The toast resource is resolved from the application context, not from the dialog's
        // activity.
        Context context = SceneAdSdk.getApplication();
        String tip = context.getString(R.string.module_anti_addiction_dialog_register_error_info);
        ToastUtils.getInstance().show(tip);
    }

    @Override
    public void onRegisterSuccess() {
        Context context = SceneAdSdk.getApplication();
        Toast.makeText(context, R.string.module_anti_addiction_dialog_register_success, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showPrivacyError() {
        String tip = SceneAdSdk.getApplication().getResources().getString(R.string.module_anti_addiction_dialog_login_not_accept_privacy_error);
        ToastUtils.getInstance().show(tip);
    }

    @Override
    public void showIdError(String message) {
        ToastUtils.getInstance().show(message);
    }

    /**
     * The return type is BaseAntiDialog, so callers only get show, dismiss and isShowing without a
     * cast.
     */
    public static BaseAntiDialog create(FullRegisterDialogListener listener) {
        FullRegisterDialog fullRegisterDialog = new FullRegisterDialog();
        fullRegisterDialog.listener = listener;
        return fullRegisterDialog;
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.getInstance().show(message);
    }
}
