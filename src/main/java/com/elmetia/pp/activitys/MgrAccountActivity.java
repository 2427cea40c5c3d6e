/*
 * Account screen that shows whether a phone number is bound, opens the bind and change-password
 * screens, and logs the user out after confirmation. The user's type from AppApplication decides
 * the labels: 0 is treated as a platform account, any other value as a third-party login, bound or
 * not. refreshBindState draws the bound state and is run again on each resume, and the
 * type-specific labels are then set on top of it.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.text.util.StringUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.support.LogoutCallback;
import com.elmetia.pp.storage.TokenStore;
import com.elmetia.pp.models.User;
import com.sina.weibo.sdk.openapi.LogoutAPI;

public class MgrAccountActivity extends BaseActivity {

    private RelativeLayout bindPhoneLayout;
    private RelativeLayout modifyPwdLayout;
    private TextView mobileText;
    private TextView bindStatusText;
    private TextView pwdStatusText;
    
    /**
     * Kept as a field so the confirm dialog outlives the click handler that creates it.
     */
    private ConfirmDialog logoutDialog;
    
    void logout() {
        try {
            // Types 200 and 400 each sign out of their own SDK first; the local user is then
            // cleared and the screen closed.
            if (AppApplication.getInstance().getUser().getType() == 200 && LoginActivity.oauthClient != null) {
                LoginActivity.oauthClient.logout(this);
            }
            if (AppApplication.getInstance().getUser().getType() == 400) {
                new LogoutAPI(TokenStore.readToken(this)).logout(new LogoutCallback(this));
            }
            AppApplication.getInstance().clearUser();
            finish();
        } catch (Exception e) {
            AppApplication.getInstance().clearUser();
            finish();
        }
    }
    
    private void refreshBindState() {
        final String mobile = AppApplication.getInstance().getUser().getMobile();
        // No mobile means unbound; only the status label changes and the other views keep their
        // layout state.
        if (StringUtils.isEmpty(mobile)) {
            bindStatusText.setText(getString(R.string.not_bind));
        } else {
            bindStatusText.setText(getString(R.string.has_bind));
            // When bound, the number is moved to the right edge, 45 px from it, in place of its
            // layout position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, 45, 0);
            mobileText.setLayoutParams(params);
            // Masks the middle digits, e.g. "12345678901" is shown as "123****8901".
            mobileText.setText(new StringBuilder().append(mobile.substring(0, 3)).
                    append("****").append(mobile.substring(7, 11)).toString());
            // Once bound, tapping the row no longer opens the bind screen, and the change-password
            // row is shown.
            bindPhoneLayout.setClickable(false);
            modifyPwdLayout.setVisibility(View.VISIBLE);
            pwdStatusText.setText(getString(R.string.modify_pwd));
        }
    }
    
    public void onClick(final View view) {
        final Intent intent = new Intent();
        switch (view.getId()) {
        case R.id.bindPhoneLayout:  //绑定手机
            intent.setClass(this, BindPhoneActivity.class);
            startActivity(intent);
            break;
        case R.id.changePwdLayout:  //修改密码
            intent.setClass(this, ModifyPwdActivity.class);
            startActivity(intent);
            break;
        case R.id.unRegisterButton: //注销
            // The logout runs only through the confirm button, which is handled by LogoutListener.
            logoutDialog = new ConfirmDialog(this, R.layout.view_confirm_dialog,
                    getString(R.string.logout_hint), "", getString(R.string.cancel),
                    null, getString(R.string.confirm), 
                    new LogoutListener(this), null);
            logoutDialog.show();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgr_account);
        initViews();
        titleView.setText(getString(R.string.mgr_account_title));
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.bindPhoneLayout);
        modifyPwdLayout = (RelativeLayout) findViewById(R.id.changePwdLayout);
        bindStatusText = (TextView) findViewById(R.id.bindStatusText);
        mobileText = (TextView) findViewById(R.id.mobileText);
        pwdStatusText = (TextView) findViewById(R.id.changePwdStatus);
        // Draws the bind state first; the checks below then replace labels for each kind of user.
        refreshBindState();
        final User userInfo = AppApplication.getInstance().getUser();
        // A third-party user without a phone is asked to bind one and cannot change a password.
        if (userInfo.getType() != 0 && StringUtils.isEmpty(userInfo.getMobile())) { //第三方登陆，但是未绑定
            bindStatusText.setText(getString(R.string.not_bind));
            mobileText.setText(getString(R.string.need_bind_phone_hint));
            modifyPwdLayout.setVisibility(View.GONE);
        } else if (userInfo.getType() != 0 && !StringUtils.isEmpty(userInfo.getMobile())) {  //第三方登陆，有绑定手机
            pwdStatusText.setText(getString(R.string.modify_pwd));
        } else {  //平台用户
            bindStatusText.setText(getString(R.string.platform_account));
            pwdStatusText.setText(getString(R.string.platform_pwd));
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Run again so a number bound on the bind screen shows on return; platform users then get
        // their labels back.
        refreshBindState();
        if (AppApplication.getInstance().getUser().getType() == 0) {  //平台用户
            bindStatusText.setText(getString(R.string.platform_account));
            pwdStatusText.setText(getString(R.string.platform_pwd));
        }
    }
    
}
