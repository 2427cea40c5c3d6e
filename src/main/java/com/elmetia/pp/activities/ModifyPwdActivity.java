/*
 * Drives the change-password screen. Two text watchers switch the commit button between its green
 * and grey drawables through orderStrategy, and two eye toggles switch each field between masked
 * and visible input. Submitting first checks both entries locally: each must be non-empty and at
 * least six characters. It then chains two requests. requestSecret fetches a salt for the cached
 * user's mobile number, and only a successful salt reply triggers resetPassword with the old
 * password, the salt and the new password. Each reply follows the same pattern: hide the loading
 * indicator, treat code 1001 as success, and otherwise show the server message only when
 * handleResultError returns true.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.NetResult;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity {

    private EditText oldPwdEdit;//旧密码输入框
    private EditText newPwdEdit;//新密码输入框
    private Button commitButton;//提交按钮
    private ImageView newPwdEyes;
    private ImageView oldPwdEyes;
    /**
     * Both flags start true to match the masked fields. Each toggle reads its flag to choose the
     * next input type and eye icon, then flips it.
     */
    private boolean oldPwdHidden = true;//旧密码是否被隐藏
    private boolean newPwdHidden = true;//新密码是否被隐藏
    /**
     * oldPwd and newPwd are captured in submitPwdChange and read later in onSaltResult. The reset
     * request therefore sends the values as they were at submit time, even if the fields are
     * edited while the salt request is running.
     */
    private String oldPwd;//旧密码
    private String newPwd;//新密码
    /**
     * Filled from the "salt" key of the requestSecret response and passed straight into
     * resetPassword.
     */
    private String salt;//请求重置密码需要用到

    //旧密码输入输入处理，判断改变按钮是可用状态还是不可用状态
    private TextWatcher oldPwdWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Returns early while the new-password field is empty, so typing in the old field
            // alone leaves the button state untouched. Once both fields have text, the old field's
            // length decides. For example, with new "abc123" and old cleared to "",
            // applyButtonState receives false.
            if(StringUtils.isEmpty(newPwdEdit.getText().toString()))return;
            orderStrategy.applyButtonState(oldPwdEdit, commitButton, s.length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };

    //新密码输入输入处理，判断改变按钮是可用状态还是不可用状态
    private TextWatcher newPwdWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirror of the old-password watcher: it does nothing while the old field is empty,
            // and otherwise the new field's length decides the button state.
            if(StringUtils.isEmpty(oldPwdEdit.getText().toString()))return;
            orderStrategy.applyButtonState(newPwdEdit, commitButton, s.length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };


    //初始化
    private void initView(){
        initHeader();
        titleText.setText(getString(R.string.pp_pm_modify_pwd));

        commitButton = (Button) findViewById(R.id.btn_commit);
        oldPwdEdit = (EditText) findViewById(R.id.edt_oldPwd);
        oldPwdEdit.addTextChangedListener(oldPwdWatcher);

        newPwdEdit = (EditText) findViewById(R.id.edt_newPwd);
        newPwdEdit.addTextChangedListener(newPwdWatcher);

        newPwdEyes = (ImageView)findViewById(R.id.iv_new_pwd_eyes);
        oldPwdEyes = (ImageView)findViewById(R.id.iv_old_pwd_eyes);

        // Sets the starting button state. If the old field is empty, the call gets false and the
        // button starts grey; the else branch covers an old field with text and an empty new
        // field. When both already hold text, no call is made here.
        if(StringUtils.isEmpty(oldPwdEdit.getText().toString())){
            orderStrategy.applyButtonState(oldPwdEdit, commitButton, oldPwdEdit.getText().toString().length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }else if(StringUtils.isEmpty(newPwdEdit.getText().toString())){
            orderStrategy.applyButtonState(newPwdEdit, commitButton, newPwdEdit.getText().toString().length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    }

    //返回当前获取焦点的EditText
    private EditText getFocusedEdit(){
        // If neither field has focus, the new-password field is returned, so hideSoftInput always
        // receives a non-null view.
        if(oldPwdEdit.isFocused()){
            return oldPwdEdit;
        }else if(newPwdEdit.isFocused()){
            return newPwdEdit;
        }
        return newPwdEdit;
    }

    //服务器返回修改密码结果后的操作
    private void onChangePwdResult(NetResult result){
        dismissLoading();
        // On 1001 the screen closes and the server's message is shown; any other code shows the
        // message only if handleResultError returns true.
        if(result.code == 1001){
            finish();
            showToastText(result.message);
        }else if(handleResultError(result,false)){
            showToastText(result.message);
        }
    }

    //密码可见与隐藏的切换
    private void toggleNewPwdVisibility(){
        // Revealing uses TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and logs an analytics event; hiding
        // logs nothing. setSelection puts the cursor back at the end after the input type changes.
        if(newPwdHidden){
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.modifyPasswordShowPassword, AnalyticsEventKeys.modifyPasswordShowPasswordCn);
            newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            newPwdEdit.setSelection(newPwdEdit.getText().length());
            newPwdEyes.setImageResource(R.drawable.pp_pwd_eye_open);
            newPwdHidden = false;
        }else{
            newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPwdEdit.setSelection(newPwdEdit.getText().length());
            newPwdEyes.setImageResource(R.drawable.pp_pwd_eye_close);
            newPwdHidden = true;
        }
    }
    private void toggleOldPwdVisibility(){
        // Same reveal and hide steps as the new-password toggle, applied to the old field, its eye
        // icon and its own flag.
        if(oldPwdHidden){
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.modifyPasswordShowPassword, AnalyticsEventKeys.modifyPasswordShowPasswordCn);
            oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
            oldPwdEyes.setImageResource(R.drawable.pp_pwd_eye_open);
            oldPwdHidden = false;
        }else{
            oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
            oldPwdEyes.setImageResource(R.drawable.pp_pwd_eye_close);
            oldPwdHidden = true;
        }
    }

    //请求获取服务器返回salt码后的操作
    private void onSaltResult(NetResult result){
        // The indicator is dismissed here, before resetPassword is sent, so no loading indicator
        // is shown during the second request.
        dismissLoading();
        if(result.code == 1001){
            try{
                // result.result must be a JSON object with a string "salt". A malformed body or a
                // missing key throws JSONException, which is only printed, so no reset request is
                // sent and no message is shown.
                JSONObject jsonObject = new JSONObject(result.result);
                salt = jsonObject.getString("salt");

                NetHelper.create(ModifyPwdActivity.this).resetPassword(AppApplication.getInstance().dataCacheManager.getUser().getMobile(), "", oldPwd, salt, newPwd, new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        onChangePwdResult(result);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else if(handleResultError(result,false)){
            showToastText(result.message);
        }
    }

    //提交修改密码给服务器
    private void submitPwdChange(){
        oldPwd = oldPwdEdit.getText().toString();
        newPwd = newPwdEdit.getText().toString();

        // Checks run in this order: old empty, old under six characters, new empty, new under six
        // characters. Only the first failing check shows its toast, and no request is sent. For
        // example, old "12345" gets the old-password-too-short toast.
        if(StringUtils.isEmpty(oldPwd)){
            showToastText(getString(R.string.pp_um_old_pwd_not_empty));
        }else if(oldPwd.length() < 6){
            showToastText(getString(R.string.pp_um_old_pwd_not_less_than_six));
        }else if(StringUtils.isEmpty(newPwd)){
            showToastText(getString(R.string.pp_um_new_pwd_not_empty));
        }else if(newPwd.length() < 6){
            showToastText(getString(R.string.pp_um_new_pwd_not_less_than_six));
        }else{
            // The keyboard is hidden from whichever field has focus before the loading indicator
            // appears.
            NetworkUtils.hideSoftInput(ModifyPwdActivity.this, getFocusedEdit());
            showLoading(R.string.wait);
            //重置密码需要先获取服务器返回的salt码
            NetHelper.create(ModifyPwdActivity.this).requestSecret(AppApplication.getInstance().dataCacheManager.getUser().getMobile(), new NetResultListener() {
                @Override
                public void onResult(NetResult result) {
                    onSaltResult(result);
                }
            });
        }
    }

    /**
     * The commit button logs an analytics event and then runs the full submit path; the two eye
     * containers toggle their own field.
     */
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btn_commit:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.modifyPasswordClickToSure, AnalyticsEventKeys.modifyPasswordConfirm);
                submitPwdChange();
                break;
            case R.id.rl_old_pwd_eyes:
                toggleOldPwdVisibility();
                break;
            case R.id.rl_new_pwd_eyes:
                toggleNewPwdVisibility();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modifypwd);
        setPageTag("ModifyPwdActivity");

        // initOrderStrategy must run before initView, because initView and both watchers call
        // orderStrategy.
        initOrderStrategy();
        initView();
    }

}
