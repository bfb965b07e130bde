/*
 * Real-name registration dialog that asks for a name and an ID number and checks them before
 * calling its listener. A register click goes through the privacy check, IdCardParser validation
 * and empty-field checks, and only input that passes all of them reaches
 * RegisterDialogListener.onRegister; failures become toasts. It also implements LoginView, so the
 * same object can be closed through hideDialog or report login errors. Like LoginDialog, it shows
 * a tourist button only when ZenvaRioAPI has tourist mode enabled.
 */
package com.telmeno.core.login.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.antiaddictionsdk.R;
import com.telmeno.core.api.ZenvaRioAPI;
import com.telmeno.core.login.views.PrivacyCheckBox;
import app.sdk.core.util.IdCardParser;
import zenvario.sdk.common.utils.ToastUtils;

import java.text.ParseException;

/**
 * 注册 登录 弹窗
 */
public class RegisterDialog extends BaseAntiDialog implements RegisterView, LoginView {

    public interface RegisterDialogListener extends AgreementDialogFragment.AgreementListener {

        void onRegister(RegisterView v, String realName, String ID);

        void onClose();

        void onTourist();
    }

    private RegisterDialogListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.zenvario_dialog_login_by_type_2;
    }

    @Override
    protected void initDialog(View view) {
        ZenvaRioAPI zenvaRioAPI = (ZenvaRioAPI) ZenvaRioAPI.getInstance();
        View touristModeButton = view.findViewById(R.id.btn_tourist_mode);
        if(zenvaRioAPI.isTouristModeEnable()) {
            touristModeButton.setVisibility(View.VISIBLE);
            touristModeButton.setOnClickListener(this::onTouristClick);
        } else {
            touristModeButton.setVisibility(View.GONE);
        }

        // The field with id edt_account supplies the real name, as read in onRegisterClick.
        EditText edtAccount = view.findViewById(R.id.edt_account);
        EditText edtCard = view.findViewById(R.id.edt_card);
        PrivacyCheckBox privacyCheckBox = view.findViewById(R.id.checkbox);
        view.findViewById(R.id.btn_register).setOnClickListener(v -> {

            onRegisterClick(edtAccount, edtCard, privacyCheckBox, v);
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            onCloseClick(v);
        });
        privacyCheckBox.setItemClickListener(listener);
    }

    private void onCloseClick(View v) {

        dismissDialog();
        if(null != listener) {
            listener.onClose();
        }
    }

    private void onRegisterClick(EditText edtAccount, EditText edtCard, PrivacyCheckBox privacyCheckBox, View v) {
        if(null == listener) {
            return;
        }
        String realName = readText(edtAccount);
        String idNo = readText(edtCard);
        // Privacy comes first: with the box unchecked, nothing else is checked or reported.
        if(!privacyCheckBox.isPrivacyAccepted()) {
            showPrivacyError();
            return;
        }
        String tipCheckNo = null;
        try {
            // A null or empty result is treated as a valid number, and any other text is shown to
            // the user.
            tipCheckNo = IdCardParser.validate(idNo);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure is turned into a fixed message, so it is reported like any other
            // invalid number.
            tipCheckNo = "身份证校验码无效，不是正确身份证号码";
        }
        // Blank input wins over the parser message. For example, name "Li" with ID "" shows the
        // register error even though validation also produced text.
        if(TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNo)){
            showRegisterError();
        } else if(!TextUtils.isEmpty(tipCheckNo)){
            showMessage(tipCheckNo);
        } else {
            // The dialog stays open; closing it is left to the listener through dismissDialog or
            // hideDialog.
            listener.onRegister(this, realName, idNo);
        }
    }

    private void onTouristClick(View view) {
        dialog.dismiss();
        if(null != listener) {
            listener.onTourist();
        }
    }

    @Override
    public void dismissDialog() {
        dialog.dismiss();
    }

    @Override
    public void hideDialog() {
        dismissDialog();
    }


    @Override
    public void showRegisterError() {
        Context context = SceneAdSdk.getApplication();
        String tip = context.getResources().getString(R.string.module_anti_addiction_dialog_register_error_info);
        ToastUtils.getInstance().show(tip);
    }

    @Override
    public void onRegisterSuccess() {

    }

    @Override
    public void showLoginError(String tip) {
        ToastUtils.getInstance().show(tip);
    }


    @Override
    public void showPasswordError() {
        // Shows a fixed literal instead of a string resource.
        ToastUtils.getInstance().show("姓名或者身份证输入错误");

    }

    @Override
    public void showPrivacyError() {
        String tip = SceneAdSdk.getApplication().getResources().getString(R.string.module_anti_addiction_dialog_login_not_accept_privacy_error);
        ToastUtils.getInstance().show(tip);
    }

    private String readText(EditText editText) {
        Editable editable = editText.getText();
        if(null != editable && editable.length() > 0) {
            return editable.toString();
        }
        return "";
    }

    /**
     * The only place the listener is set; with null, register clicks do nothing and close only
     * dismisses.
     */
    public static RegisterDialog create(RegisterDialogListener listener) {
        RegisterDialog registerDialog = new RegisterDialog();
        registerDialog.listener = listener;
        return registerDialog;
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.getInstance().show(message);
    }

    @Override
    public void showIdError(String message) {
        ToastUtils.getInstance().show(message);
    }
}
