/*
 * Collects a verification code and a new password, entered twice, for a phone number handed over
 * by the previous screen. It then registers, resets the password or binds the phone, depending on
 * the mode chosen from the launching screen's name. Each network request gets a callback object
 * built around this activity, and the on...Result methods handle the replies: code 1001 takes the
 * success path, and otherwise the server message is shown when checkNetResult allows. Registration
 * chains further: success fetches a salt, then logs in with the stored phone and password and
 * saves the returned user. A countdown starts on creation and again after each code is sent,
 * disabling the send-code button.
 */
package com.elmetia.pp.activitys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.content.Intent;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.User;
import com.elmetia.pp.views.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity {
	Button sendCodeButton;
	String phone;
	String salt;
	/**
	 * Wall-clock time in milliseconds when the salt arrived; it is sent to login together with the
	 * salt.
	 */
	long saltTime;
	/**
	 * Holds the password from the last confirm click; the login that follows registration reads it
	 * from here.
	 */
	String password;
	private Drawable drawable;
	EditTextWithDel codeInput, passwordInput,confirmInput;
	Button confirmButton;
	private String confirmPassword;
	private String verificationCode;
	/**
	 * Created by startCountDown, so it is non-null once onCreate finishes, which oncancel and
	 * restart rely on.
	 */
	private CountDownTimerTask countDownTimer;
	private String source;
	/**
	 * 用于区别注册和修改信息的 <br/>
	 * 1-注册
	 * <br/>
	 * 2-忘记密码
	 * <br/>
	 * 3-绑定手机
	 */
	private int mode;

	/**
	 * The three watchers are built with this activity at field initialisation and attached to
	 * their inputs in onCreate.
	 */
	private TextWatcher confirmWatcher = new ConfirmPwdWatcher(this);

	private TextWatcher passwordWatcher = new PasswordWatcher(this);

	private TextWatcher codeWatcher = new CodeWatcher(this);

	/**
	 * On success it shows a new dialog rather than leaving none, finishes the login and register
	 * screens, and requests a salt. That dialog stays up until onSaltResult fails or onLoginResult
	 * runs.
	 */
	void onRegisterResult(NetResult result) {
		dismissDialog();
		if (result.code == 1001) {
			showDialogById(2131165455);
			ActivityStack.getInstance().finishActivity(LoginActivity.class);
			ActivityStack.getInstance().finishActivity(RegisterActivity.class);
			// 注册成功后先获取盐再自动登录
			NetHelper.getSalt(phone, new SaltCallback(this));
		} else if (checkNetResult(result)) {
			ToastHelper.show(this, result.message);
		}
	}

	/**
	 * On success it stores the bound number on the application's user and marks the user updated
	 * before closing this screen and the bind screen.
	 */
	void onBindPhoneResult(NetResult result) {
		dismissDialog();
		if (result.code == 1001) {
			ToastHelper.show(this, "手机号绑定成功");
			ActivityStack.getInstance().finishActivity(BindPhoneActivity.class);
			AppApplication.getInstance().getUser().setMobile(phone);
			AppApplication.getInstance().getUser().setUpdate(true);
			finish();
		} else if (checkNetResult(result)) {
			ToastHelper.show(this, result.message);
		}
	}

	void onResetPwdResult(NetResult result) {
		dismissDialog();
		if (result.code == 1001) {
			ActivityStack.getInstance().finishActivity(FindPwdActivity.class);
			ToastHelper.show(this, "密码重设成功");
			finish();
		} else if (checkNetResult(result)) {
			ToastHelper.show(this, result.message);
		}
	}

	void onSendCodeResult(NetResult result) {
		dismissDialog();
		if (result.code == 1001) {
			ToastHelper.show(this, "验证码已发送至您的手机，请注意查收");
			startCountDown();
		} else if (checkNetResult(result)) {
			ToastHelper.show(this, result.message);
		}
	}

	/**
	 * Leaves the dialog up on the happy path because the login request it starts is still pending;
	 * each failure branch (non-1001 code, null result, bad JSON) dismisses it. The salt is read
	 * from the "salt" key of the result JSON.
	 */
	void onSaltResult(NetResult result) {
		if (result.code == 1001) {
			try {
				if (result.result != null) {
					saltTime = System.currentTimeMillis();
					salt = new JSONObject(result.result).getString("salt");
					NetHelper.login(phone, password, salt, saltTime, new LoginCallback(this));
				} else {
					dismissDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissDialog();
			}
		} else {
			dismissDialog();
			if (checkNetResult(result)) {
				ToastHelper.show(this, result.message);
			}
		}
	}

	/**
	 * Parses the result into a User with the activity's gson, then overrides the mobile, login and
	 * update fields before storing it as the application's current user.
	 */
	void onLoginResult(NetResult result) {
		dismissDialog();
		if (result.code == 1001) {
			User user = gson.fromJson(result.result.toString(), User.class);
			user.setMobile(phone);
			user.setLogin(true);
			user.setUpdate(true);
			AppApplication.getInstance().setUser(user);
			finish();
		} else if (checkNetResult(result)) {
			ToastHelper.show(this, result.message);
		}
	}

	/**
	 * Starts a fresh timer on each call and greys out the send-code button, so no new code can be
	 * requested while the timer runs.
	 */
	final void startCountDown() {
		countDownTimer = new CountDownTimerTask(this);
		countDownTimer.start();
		sendCodeButton.setClickable(false);
		sendCodeButton.setBackgroundResource(R.drawable.shape_verify_disable);
		sendCodeButton.setTextColor(getResources().getColor(R.color.text_disable));
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.verification_confirm:
			verificationCode = codeInput.getText().toString();
			password = passwordInput.getText().toString();
			confirmPassword = confirmInput.getText().toString();
			// Checks run in order and stop at the first failure: code present and exactly 6
			// characters, password present and at least 6, confirm present and equal. Example:
			// code "12345" stops at the length check even if the passwords differ.
			if (StringUtils.isEmpty(verificationCode)) {
				ToastHelper.show(this, "验证码不能为空");
				return;
			}
			if (verificationCode.length() != 6) {
				ToastHelper.show(this, "验证码只能是6位");
				return;
			}
			if (StringUtils.isEmpty(password)) {
				ToastHelper.show(this, "密码不能为空");
				return;
			}
			if (password.length() < 6) {
				ToastHelper.show(this, "密码不能小于6位");
				return;
			}
			if (StringUtils.isEmpty(confirmPassword)) {
				ToastHelper.show(this, "确定密码不能为空");
				return;
			}
			if(!password.equals(confirmPassword)){
				ToastHelper.show(this, "两个密码不一致，请重新输入");
				return;
			}
			
			// Hides the keyboard through whichever input holds focus, falling back to the confirm
			// input when neither of the first two does.
			EditTextWithDel focusedInput;
			if(codeInput.isFocused())
				focusedInput=codeInput;
			else if(passwordInput.isFocused())
				focusedInput=passwordInput;
			else
				focusedInput=confirmInput;
			NetworkUtils.hideKeyboard(this, focusedInput);
			
			// Modes follow the field comment; a mode of 0, left when the source matched none of
			// the three names, sends nothing and shows no dialog.
			switch (mode) {
			case 1:// 用于注册时
				showDialogById(R.string.registering);
				NetHelper.register(phone, verificationCode, password, new RegisterCallback(this));
				break;
			case 2:// 忘记密码时
				showDialogById(R.string.verifying);
				NetHelper.resetPassword(phone, verificationCode, "", "", password, new FindPwdCallback(this));
				break;
			case 3:// 绑定手机时
				showDialogById(R.string.binding_phone);
				NetHelper.bindPhone(phone, verificationCode, password, new BindPhoneCallback(this));
				break;
			}
			break;
		case R.id.send_code:
			showDialogById(R.string.verifying);
			NetHelper.sendVerifyCode(phone, mode, new SendCodeCallback(this));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pwd);
		initViews();
		titleView.setText("设置密码");
		sendCodeButton = (Button) findViewById(R.id.send_code);
		confirmButton = (Button) findViewById(R.id.verification_confirm);

		codeInput = (EditTextWithDel) findViewById(R.id.code_container);
		codeInput.addTextChangedListener(codeWatcher);

		passwordInput = (EditTextWithDel) findViewById(R.id.password_container);
		passwordInput.addTextChangedListener(passwordWatcher);

		confirmInput = (EditTextWithDel) findViewById(R.id.confirm_password_container);
		confirmInput.addTextChangedListener(confirmWatcher);

		if (StringUtils.isNotEmpty(codeInput.getText().toString())) {
			boolean valid=codeInput.getText().toString().trim().length()>0;
			setButtonEnabledStyle(confirmButton,valid);
		} else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
			boolean valid=passwordInput.getText().toString().length()>0;
			setButtonEnabledStyle(confirmButton,valid);
		} else if (StringUtils.isEmpty(confirmInput.getText().toString())) {
			boolean valid=confirmInput.getText().toString().length()>0;
			setButtonEnabledStyle(confirmButton,valid);
		}

		drawable = getResources().getDrawable(R.drawable.close);
		// 判断是从哪个界面启动的
		Intent intent = getIntent();
		// ext_normal1 carries the phone number and ext_normal2 the simple name of the launching
		// screen; mode is picked by comparing that name.
		phone = intent.getStringExtra("ext_normal1");
		source = intent.getStringExtra("ext_normal2");
		if (source.equals("RegisterActivity")) {
			mode = 1;
		} else if (source.equals("BindPhoneActivity")) {
			mode = 3;
		} else if (source.equals("FindPwdActivity")) {
			mode = 2;
		}

		// The countdown starts immediately on entry, so the send-code button is disabled from the
		// start.
		startCountDown();
	}

	/**
	 * 取消倒计时
	 * 
	 * @param v
	 */
	public void oncancel(View v) {
		countDownTimer.cancel();
	}

	/**
	 * 重新开始倒计时
	 * 
	 * @param v
	 */
	public void restart(View v) {
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		// The null check covers teardown before onCreate reached startCountDown.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
