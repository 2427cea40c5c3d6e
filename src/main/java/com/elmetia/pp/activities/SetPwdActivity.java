/*
 * Collects a six-digit SMS code and a new password for one of three flows, picked from the source
 * extra: registration, password reset or binding a phone number. submit checks both fields and
 * sends them through NetHelper. Each flow's callback dismisses the loading dialog and closes the
 * earlier screens on success; on failure it shows the server message when handleResultError
 * returns true. Registration goes further: once the account is created it fetches a salt, signs in
 * with it, caches the returned User, and opens AddCarActivity when that user's car list is empty.
 * A 60-second CaptchaTimer keeps the resend button disabled; it starts on creation and again after
 * each successful resend.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Car;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.User;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.views.EditTextWithDel;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************
 * Description : 设置密码
 **********************************/
public class SetPwdActivity extends BaseActivity {
	/**
	 * Phone number from the ext_normal1 extra. Every request uses it, and it is written into the
	 * cached User after registration or binding.
	 */
	private String mobile;
	private String captcha;
	/**
	 * Captured in submit and kept so the sign-in that follows registration can send it again
	 * together with the salt.
	 */
	private String pwd;
	private String salt;
	/**
	 * Set from System.currentTimeMillis() just before signIn and passed to it along with the salt.
	 */
	private long requestTime;
	
	private EditText captchaEdit;
	private EditText pwdEdit;
	private Button getCaptchaBtn;
	private Button commitBtn;
	private String source;
	/**
	 * Stays 0 when source matches none of the three expected names, and then submit's switch sends
	 * no request at all.
	 */
	private int flowType;	//flowType  流程类型 ，1：注册， 2：找回密码，3：绑定手机号码
	
	/**
	 * Each startCountDown replaces this timer; onDestroy cancels whichever one is current.
	 */
	private CaptchaTimer captchaTimer;
	private ImageView eyeIcon;
	/**
	 * True means the field is currently masked, so the next toggle reveals it. togglePwdVisible
	 * flips it on every call.
	 */
	private boolean pwdVisible = true;
	/**
	 * Acts only once the captcha field has non-blank text. It then passes whether the password is
	 * non-empty, plus the green and gray drawables, to orderStrategy.applyButtonState for
	 * commitBtn.
	 */
	private TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(!StringUtils.isBlank(captchaEdit.getText().toString())){
				orderStrategy.applyButtonState(pwdEdit, commitBtn,  s.length()>0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
			}
		}
	};

	/**
	 * Mirrors pwdWatcher: acts only when the password field is non-empty, and reports whether the
	 * captcha text is non-empty.
	 */
	private TextWatcher captchaWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(!StringUtils.isEmpty(pwdEdit.getText().toString())){
				orderStrategy.applyButtonState(captchaEdit, commitBtn, s.length()>0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
			}
		}
	};

	/**
	 * Code 1001 means success in all of these callbacks. On success it closes BindPhoneActivity,
	 * writes the new mobile into the cached User and marks that User updated; otherwise the
	 * message is shown only when handleResultError returns true.
	 */
	private void onBindPhoneResult(NetResult result){
		dismissLoading();
		if(result.code == 1001) {
			showToastText("手机号绑定成功");
			ActivityStack.getInstance().finishActivity(BindPhoneActivity.class);
			AppApplication.getInstance().dataCacheManager.getUser().setMobile(mobile);
			AppApplication.getInstance().dataCacheManager.getUser().setUpdate(true);
			finish();
		} else {
			if(handleResultError(result, false)) {
				showToastText(result.message);
			}
		}
	}

	/* 提交找回密码 回调  */
	private void onResetPwdResult(NetResult result){
		dismissLoading();
		// On success it closes the FindPwdActivity that led here, and then this screen.
		if(result.code == 1001){
			// 密码重设成功
			ActivityStack.getInstance().finishActivity(FindPwdActivity.class);
			showToastText("密码重设成功");
			finish();
		}else{
			if(handleResultError(result, false)) {
				showToastText(result.message);
			}	
		}
	}
     
	/**
	 * The 60-second countdown restarts only when the resend succeeds, so a failed request leaves
	 * the resend button clickable.
	 */
	private void onCaptchaResult(NetResult result){
		dismissLoading();

		if(result.code == 1001){	// 发送成功
			showToastText("验证码已发送至您的手机，请注意查收");
			startCountDown();
		} else {	// 发送失败
			if(handleResultError(result,false)) {
				showToastText(result.message);
			}
		}
	}

	/**
	 * Last step of the registration chain, used as the signIn callback. It parses result.result
	 * into a User, sets its mobile and its login and update flags, and stores it before reading
	 * the car list back from the cache.
	 */
	private void onRegisterResult(NetResult result) {
		dismissLoading();

		if(result.code == 1001) {
			User user = JsonUtil.fromJson(result.result.toString(), User.class);
			user.setMobile(mobile);
			user.setLogin(true);
			user.setUpdate(true);
			AppApplication.getInstance().dataCacheManager.setUser(user);				
			List<Car> cars = AppApplication.getInstance().dataCacheManager.getUser().getCar_list();
			// A null list skips the add-car screen. Only a list that exists but is empty opens
			// AddCarActivity, and this screen finishes in both cases.
			if(cars != null && cars.size() == 0) {
				openAddCar(); 
				finish();
			}else{
				finish();
			}
		}else{
            if(handleResultError(result, false)){
                showToastText(result.message);
            }
        }
	}

	/**
	 * 密码是否可见切换
	 */
	private void togglePwdVisible() {
		if (pwdVisible) {
			// The analytics event is logged only when the password is being revealed, not when it
			// is hidden again.
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENTLOGINREGISTERSETPASSWORDSHOWPASSWORD, AnalyticsEventKeys.EVENTLOGINREGISTERSETPASSWORDSHOWPASSWORDCN);
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// After each input-type change the selection is set to the text length, so the cursor
			// sits at the end in both branches.
			pwdEdit.setSelection(pwdEdit.getText().length());
			eyeIcon.setImageResource(R.drawable.pp_pwd_eye_open);
			pwdVisible=false;
		} else {
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwdEdit.setSelection(pwdEdit.getText().length());
			eyeIcon.setImageResource(R.drawable.pp_pwd_eye_close);
			pwdVisible=true;
		}
	}

	/**
	 * After a successful registration it keeps a loading dialog up with the auto-login text,
	 * closes LoginActivity and RegisterActivity, and starts the salt request. That dialog is
	 * dismissed later, by onSaltResult on failure or by onRegisterResult.
	 */
	private void onRegisterSubmitResult(NetResult result) {
		dismissLoading();

		if(result.code == 1001) {
			showLoading(R.string.auto_loginint);
			ActivityStack.getInstance().finishActivity(LoginActivity.class);
			ActivityStack.getInstance().finishActivity(RegisterActivity.class);
			requestSalt();
		} else {
			if(handleResultError(result, false)) {
				showToastText(result.message);
			}
		}
	}

	/**
	 * Leaves the loading dialog up on success, because the sign-in started here is still running.
	 * A null result body or a JSON parse failure dismisses the dialog and stops with no toast.
	 */
	private void onSaltResult(NetResult result) {
		if(result.code == 1001) {// 获取盐值成功，直接登录
			try {
				if(result.result != null) {
					requestTime = System.currentTimeMillis();
					JSONObject json = new JSONObject(result.result);
					salt = json.getString("salt");
					NetHelper.create(this).signIn(mobile, pwd, salt, requestTime, new NetResultListener(){
						@Override
						public void onResult(NetResult result) {
							onRegisterResult(result);
						}
					});
				} else {
					dismissLoading();
				}
			} catch(JSONException e) {
				e.printStackTrace();
				dismissLoading();
			}
		} else {
			dismissLoading();
			if(handleResultError(result, false)) {
				showToastText(result.message);
			}
		}
	}

	/**
	 * 提交验证码以及设置的密码
	 */
	private void submit(){
		// Checks run in order and stop at the first failure, each with its own toast: empty code,
		// code not exactly six characters, empty password, password under six characters. For
		// example, code 12345 fails the second check even if the password is valid, and code
		// 123456 with password abc fails the last one.
		captcha = captchaEdit.getText().toString();
		pwd = pwdEdit.getText().toString();
		// 验证码
		if(StringUtils.isEmpty(captcha)) {
			showToastText("验证码不能为空");
		}else if(captcha.length() != 6) {
			showToastText("验证码只能是6位");

		}else if(StringUtils.isEmpty(pwd)){	// 密码设置
			showToastText("密码不能为空");
		}
		// 密码长度
		else if(pwd.length()<6 ){
			showToastText("密码不能小于6位");
		}else{
			// 隐藏键盘
			NetworkUtils.hideSoftInput(this, getFocusedEditText());
			// The keyboard is hidden before branching. Only flowType 1, 2 or 3 sends a request,
			// each with its own loading text and result handler.
			switch(flowType) {
			case 1:		// 注册
				showLoading(R.string.registering);
				NetHelper.create(this).registerUser(mobile, captcha, pwd, new NetResultListener(){
					@Override
					public void onResult(NetResult result) {
						onRegisterSubmitResult(result);
					}
				});
				break;

			case 2: // 找回密码
				showLoading(R.string.wait);
				NetHelper.create(this).resetPassword(mobile,captcha,"","",pwd, new NetResultListener() {

					@Override
					public void onResult(NetResult result) {
						onResetPwdResult(result);

					}
				});

				break;
			case 3:
				showLoading(R.string.bind_phone);
				NetHelper.create(this).bindMobile(mobile, captcha, pwd, new NetResultListener() {
					@Override
					public void onResult(NetResult result) {
						onBindPhoneResult(result);
					}
				});

			}

		}
	}

	/**
	 * Opens AddCarActivity with request code 2001 and ext_normal1 set to CarMgrActivity. The
	 * caller finishes this screen right afterwards.
	 */
	private void openAddCar() {
		Intent intent = new Intent(this, AddCarActivity.class);
		intent.putExtra("ext_normal1", "CarMgrActivity");
		startActivityForResult(intent, 2001);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setpwd);
		setPageTag("SetPwdActivity");
		initOrderStrategy();
		initView();
		
		Intent intent = getIntent();
		mobile = intent.getStringExtra("ext_normal1");
		source = intent.getStringExtra("ext_normal2");
		// Maps the launching screen's name to flowType: RegisterActivity gives 1, FindPwdActivity
		// gives 2, BindPhoneActivity gives 3.
		if(source.equals("RegisterActivity")){
			flowType=1;
		}else if(source.equals("BindPhoneActivity")){
			flowType=3;
		}else if(source.equals("FindPwdActivity")){
			flowType=2;
		}
		
		// 验证码倒计时器
		startCountDown();
	}

	@Override
	protected void onDestroy() {
		// Cancels the current timer so its ticks stop writing to getCaptchaBtn once the screen is
		// gone.
		if(captchaTimer != null) {
			captchaTimer.cancel();
		}
		super.onDestroy();
	}
	
	private void initView(){
		initHeader();
		titleText.setText("设置密码");
		getCaptchaBtn = (Button)findViewById(R.id.btn_getCaptcha);
		commitBtn = (Button)findViewById(R.id.btn_commit);
		captchaEdit =(EditTextWithDel)findViewById(R.id.edt_captcha);
		captchaEdit.addTextChangedListener(captchaWatcher);
		pwdEdit= (EditText)findViewById(R.id.edt_pwd);
		pwdEdit.addTextChangedListener(pwdWatcher);
		eyeIcon=(ImageView) findViewById(R.id.iv_eyes);
		// Sets commitBtn's state once through orderStrategy, before any typing fires the watchers.
		// The view lookups above must run before this.
		if(StringUtils.isBlank(captchaEdit.getText().toString())) {
			orderStrategy.applyButtonState(captchaEdit, commitBtn,  captchaEdit.getText().toString().trim().length()>0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
		} else if(StringUtils.isEmpty(pwdEdit.getText().toString())) {
			orderStrategy.applyButtonState(pwdEdit, commitBtn, pwdEdit.getText().toString().length()>0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
		}
	}
	
	private void requestCaptcha(){
		showLoading(R.string.wait);
		NetHelper.create(this).requestCaptcha(mobile, flowType, new NetResultListener(){
			@Override
			public void onResult(NetResult result) {
				onCaptchaResult(result);
			}
		});
	}
	
	/**
	 * Returns the field that has focus, or pwdEdit when neither has it, so hideSoftInput always
	 * gets a view.
	 */
	private EditText getFocusedEditText(){
		if(captchaEdit.isFocused()){
			return captchaEdit;
		}else if(pwdEdit.isFocused()){
			return pwdEdit;
		}
		return pwdEdit;
	}
	
	/**
	 * Dispatches on view id: the resend button, the commit button (which logs an analytics event
	 * before calling submit), and the rl_eyes container, which toggles password visibility.
	 */
	public void onClick(View v) {
		int id=v.getId();
		switch(id) {
		case R.id.btn_getCaptcha:	// 重新获取验证码
			requestCaptcha();
			break;
		case R.id.btn_commit:	// 确定提交数据
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENTLOGINREGISTERSETPASSWORDCLICKTOSURE, AnalyticsEventKeys.EVENTLOGINREGISTERSETPASSWORDCONFIRM);
			submit();
			break;
		case R.id.rl_eyes:
			togglePwdVisible();
			break;
		}
	}
	/**
	 * Drives the resend button's label. onTick shows the whole seconds left, using integer
	 * division, so 45500 ms reads 45秒后重发. onFinish restores the label, the green background, the
	 * white text and clickability.
	 */
	class CaptchaTimer extends CountDownTimer{
		public CaptchaTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCaptchaBtn.setText("重新获取");
			getCaptchaBtn.setClickable(true);
			getCaptchaBtn.setBackgroundResource(R.drawable.pp_green_btn_selector);
			getCaptchaBtn.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCaptchaBtn.setText(millisUntilFinished/1000+"秒后重发");
		}
	}

	public void oncancel(View view){
		captchaTimer.cancel();
	}

	/**
	 * CountDownTimer.start runs again from the full 60 seconds. Unlike startCountDown, it does not
	 * change the button's clickability or colours.
	 */
	public void restart(View view){
		captchaTimer .start();
	}

	/**
	 * Requests the secret for this mobile; onSaltResult turns the reply into a sign-in.
	 */
	public void requestSalt(){
		NetHelper.create(this).requestSecret(mobile, new NetResultListener(){

			@Override		   
			public void onResult(NetResult result) {
				onSaltResult(result);
			}
		});
	}
	/**
	 * 开始倒数计时
	 */
	private void startCountDown(){
		// 60000 ms counted in 1000 ms steps gives one label update per second for one minute. The
		// button is greyed and made unclickable here, and only onFinish makes it clickable again.
		captchaTimer = new CaptchaTimer(60000L, 1000L);
		captchaTimer.start();
		getCaptchaBtn.setClickable(false);
		getCaptchaBtn.setBackgroundResource(R.drawable.pp_gray_btn);
		getCaptchaBtn.setTextColor(getResources().getColor(R.color.color_60ffffff));
	}
}
