/*
 * Change-password screen: it checks the three inputs locally, then makes two requests in a row.
 * First the salt for the user's mobile is fetched; when it arrives, the change is sent with the
 * current password, the salt and the new password. The inputs are copied into fields on the click
 * so they are still available when the salt reply comes back. A loading dialog covers each request
 * and is hidden when its reply is handled.
 */
package com.elmetia.pp.activitys;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.views.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {

    EditTextWithDel passwordInput;
    EditTextWithDel newPasswordInput;
    EditTextWithDel confirmPasswordInput;
    
    /**
     * Copied from the inputs at submit time and reused when the salt reply arrives.
     */
    String password;
    String newPassword;
    private String confirmPassword;
    
    Button submitButton;
    
    /**
     * Set from the salt reply and passed to the password change request.
     */
    String salt;
    
    /**
     * Watchers are attached to the three inputs in onCreate.
     */
    private TextWatcher passwordWatcher = 
            new PasswordWatcher(this);
    private TextWatcher newPasswordWatcher = 
            new NewPasswordWatcher(this);
    private TextWatcher confirmPasswordWatcher = new ConfirmPasswordWatcher(this);
    
    void onModifyResult(NetResult result) {
        hideLoadingDialog();
        // On success the screen closes and the server message is shown; on failure the message is
        // shown only when shouldShowMessage allows it.
        if (result.code == 1001) {
            finish();
            ToastHelper.showToast(this, result.message);
        } else if (shouldShowMessage(result)) {
            ToastHelper.showToast(this, result.message);
        }
    }
    
    // The salt is fetched first, then the password change is sent with it
    void onSaltResult(NetResult result) {
        // The loading dialog is hidden before the second request starts, so it is not shown during
        // the change request.
        hideLoadingDialog();
        if (result.code == 1001) {
            try {
                salt = new JSONObject(result.result).getString("salt");
                NetHelper.modifyPassword(AppApplication.getInstance().getUser().getMobile(), "", password, salt,
                        newPassword, new ModifyPwdCallback(this));
            } catch (JSONException e) {
                // A salt reply without a readable "salt" stops the flow; no change request is
                // sent.
                e.printStackTrace();
            }
        } else if (shouldShowMessage(result)) {
            ToastHelper.showToast(this, result.message);
        }
    }
    
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.changePasswordButton:
            password = passwordInput.getText().toString();
            newPassword = newPasswordInput.getText().toString();
            confirmPassword = confirmPasswordInput.getText().toString();
            // Checks run in order and stop at the first failure, so one toast names one problem;
            // e.g. a five-character current password is rejected before the new one is checked.
            if (StringUtils.isEmpty(password)) {
                ToastHelper.showToast(this, getString(R.string.input_cur_pwd_hint));
            } else if (password.length() < 6) {
                ToastHelper.showToast(this, getString(R.string.cur_pwd_length_limit));
            } else if (StringUtils.isEmpty(newPassword)) {
                ToastHelper.showToast(this, getString(R.string.input_new_pwd_hint));
            } else if (newPassword.length() < 6) {
                ToastHelper.showToast(this, getString(R.string.new_pwd_length_limit));
            } else if (StringUtils.isEmpty(confirmPassword)) {
                ToastHelper.showToast(this, getString(R.string.confirm_new_pwd_hint));
            } else if (!newPassword.equals(confirmPassword)) {
                ToastHelper.showToast(this, getString(R.string.diff_new_pwd_hint));
            } else {
                EditTextWithDel focusedInput;
                // The keyboard is closed for whichever input has focus, the confirmation input if
                // neither of the others does.
                if (passwordInput.isFocused()) {
                    focusedInput = passwordInput;
                } else if (newPasswordInput.isFocused()) {
                    focusedInput = newPasswordInput;
                } else {
                    focusedInput = confirmPasswordInput;
                }
                NetworkUtils.hideKeyboard(this, focusedInput);
                showDialogById(R.string.loading_message);
                // Step one: request the salt for the user's mobile; the change request is sent
                // only after the reply arrives.
                NetHelper.getSalt(AppApplication
                        .getInstance().getUser().getMobile(),
                        new SendCodeCallback(this));
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initViews();
        titleView.setText(getString(R.string.modify_pwd_title));
        submitButton = (Button) findViewById(R.id.changePasswordButton);
        passwordInput = (EditTextWithDel) findViewById(R.id.curPassword);
        passwordInput.addTextChangedListener(passwordWatcher);
        newPasswordInput = (EditTextWithDel) findViewById(R.id.newPassword);
        newPasswordInput.addTextChangedListener(newPasswordWatcher);
        confirmPasswordInput = (EditTextWithDel) findViewById(R.id.confirmNewPassword);
        confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher);
        
        // Only the first empty input decides, and its length is 0, so the button starts styled as
        // disabled when any input is empty; if all three hold text none of these calls runs.
        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            this.setButtonEnabledStyle(submitButton, 
                passwordInput.getText().toString().length() > 0);
        } else if (StringUtils.isEmpty(newPasswordInput.getText().toString())) {
            this.setButtonEnabledStyle(submitButton, 
                    newPasswordInput.getText().toString().length() > 0);
        } else if (StringUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            this.setButtonEnabledStyle(submitButton, 
                    confirmPasswordInput.getText().toString().length() > 0);
        }
    }
    
}
