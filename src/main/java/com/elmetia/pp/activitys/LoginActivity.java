/*
 * Signs the user in either with a mobile number and password or through QQ, Weibo or WeChat. The
 * password path takes two requests: onClick validates the fields and asks for a salt, then
 * onSaltResult sends the mobile number, password, salt and a request time, and onLoginResult
 * stores the returned User. Each third-party path sets AppConfig.loginType (200 QQ, 400 Weibo, 300
 * WeChat, 0 for password) and ends in NetHelper.thirdPartyLogin with the same code. The WeChat
 * code can arrive either as action 105 or as handler message 1000. onLoginResult reads loginType
 * to decide whether to remember the mobile number.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import common.device.util.NetworkUtils;
import com.checkkit.util.NumberUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.QQInfo;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefStore;
import com.elmetia.pp.views.EditTextWithDel;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：登录页面
 * 
 */
public class LoginActivity extends BaseActivity {

	EditTextWithDel mobileInput;
	EditTextWithDel passwordInput;
	Button loginButton;

	String mobile;
	String password;
	String salt;
	/**
	 * Set just before each login request; the password login sends it along with the salt.
	 */
	long requestTime;

	private ImageView qqButton;
	private ImageView weiboButton;
	private ImageView wechatButton;

	/**
	 * Static, so a single QQ session object is shared by every instance of this activity.
	 */
	public static QQAuth qqAuth;
	private Tencent tencent;

	private WeiboAuth weiboAuth;
	private SsoHandler ssoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903061);

		AppApplication.getInstance().wxApi = WXAPIFactory.createWXAPI(this,
			"", false);
		AppApplication.getInstance().wxApi.registerApp("");

		LoginActivity.qqAuth =
			QQAuth.createInstance("", getApplicationContext());
		tencent = Tencent.createInstance("", this);

		initViews();
		titleView.setText(getString(2131165366));
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getString(2131165367));

		mobileInput = (EditTextWithDel) findViewById(R.id.et_mobile_id);
		passwordInput = (EditTextWithDel) findViewById(R.id.et_login_password_id);

		// Prefills the number remembered by onLoginResult and moves focus to the password field.
		String mobile = PrefStore.getInstance().getString("LastMobile", "");
		if (!StringUtils.isEmpty(mobile)) {
			mobileInput.setText(mobile);
			passwordInput.requestFocus();
		}

		loginButton = (Button) findViewById(R.id.btn_login_id);

		mobileInput.addTextChangedListener(mobileWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);

		// Both checks put the button in its disabled style when the matching field is empty; the
		// text watchers update the style afterwards.
		if (StringUtils.isBlank(mobileInput.getText().toString())) {
			setButtonEnabledStyle(loginButton, mobileInput.getText().toString().trim().length() > 0);
		}

		if (StringUtils.isEmpty(passwordInput.getText().toString())) {
			setButtonEnabledStyle(loginButton, passwordInput.getText().toString().length() > 0);
		}

		qqButton = (ImageView) findViewById(R.id.iv_qq);
		weiboButton = (ImageView) findViewById(R.id.iv_weibo);
		wechatButton = (ImageView) findViewById(R.id.iv_wechat);

		// backToMain keeps its inherited value unless the caller passes back_main.
		if(getIntent().hasExtra("back_main")) {
			backToMain = getIntent().getBooleanExtra("back_main", backToMain);
		}

		weiboAuth = new WeiboAuth(this, /**WEIBO_KEY*/
			"", /**REDIRECT_URL*/"",
			"email,direct_messages_read,direct_messages_write," +
				"friendships_groups_read,friendships_groups_write," +
				"statuses_to_me_read,follow_app_official_microblog," +
				"invitation_write"
		);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_login_id:
				AppConfig.loginType = 0;
				// The checks run in order and stop at the first failure: empty mobile number,
				// empty password, then the number format.
				mobile = mobileInput.getText().toString();
				password = passwordInput.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					ToastHelper.show(this, getString(2131165354));
					break;
				}

				if (StringUtils.isEmpty(password)) {
					ToastHelper.show(this, getString(2131165355));
					break;
				}

				if (!NumberUtils.matches(mobile, "")) {
					ToastHelper.show(this, getString(2131165356));
					break;
				}

				NetworkUtils.hideSoftInput(LoginActivity.this,
					(mobileInput.isFocused() ? mobileInput : passwordInput));
				showDialogById(2131165452);
				// The salt response goes to onSaltResult, which sends the actual login; the dialog
				// stays up across both requests.
				NetHelper.getSalt(mobile, new SaltCallback(this));
				break;

			case R.id.tvRightTextViewId:
				startActivity(new Intent(this, RegisterActivity.class));
				break;

			case R.id.tv_find_pwd_id:
				startActivity(new Intent(this, FindPwdActivity.class));
				break;

			case R.id.iv_qq:
				AppConfig.loginType = 200;

				// Any valid QQ session is logged out before the new login is started with scope
				// all.
				qqButton.setEnabled(false);
				if (LoginActivity.qqAuth.isSessionValid()) {
					LoginActivity.qqAuth.logout(this);
				}

				qqButton.setEnabled(true);
				LoginActivity.qqAuth.login(this, "all", new QqLoginListener(this));
				break;

			case R.id.iv_weibo:
				AppConfig.loginType = 400;

				weiboAuth.anthorize(new WeiboLoginListener(this));

				break;

			case R.id.iv_wechat:
				AppConfig.loginType = 300;

				// The button stays disabled while WeChat authorization is pending; it is
				// re-enabled here only when WeChat is not installed, and otherwise later by
				// onResume.
				wechatButton.setEnabled(false);

				if (!AppApplication.getInstance().wxApi.isWXAppInstalled()) {
					wechatButton.setEnabled(true);
					ToastHelper.show(this, getString(2131165368));
					return;
				}

				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// state is a random number from 0 to 9999 as text; for example, 4821 becomes
				// "4821".
				req.state = new StringBuilder(String.valueOf(new SecureRandom().nextInt(10000))).toString();
				if (AppApplication.getInstance().wxApi != null)
					AppApplication.getInstance().wxApi.sendReq(req);

				// Gives the application this activity's handler; handleMessage treats message 1000
				// as a WeChat code.
				AppApplication.getInstance().setHandler(handler);
				break;
		}
	}

	@SuppressWarnings("rawtypes")
	private TextWatcher mobileWatcher = new TextWatcher() {

		// Only turns the enabled style on, when the trimmed number is non-blank; clearing the
		// number never disables the button here.
		public void afterTextChanged(Editable s) {
			String text = s.toString().trim();
			if (!StringUtils.isBlank(text))
				setButtonEnabledStyle(loginButton, s.length() > 0);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};

	@SuppressWarnings("rawtypes")
	private TextWatcher passwordWatcher = new TextWatcher() {

		// Tracks the password both ways: an empty field disables the button style, and any
		// character enables it.
		public void afterTextChanged(Editable paramEditable) {
			setButtonEnabledStyle(loginButton, paramEditable.length() > 0);
		}

		public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
			int paramInt3) {
		}

		public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
			int paramInt3) {
		}

	};

	/**
	 * On code 1001 the response is parsed into a User, flagged as logged in and to be updated, and
	 * stored on the application. If the IsCountDown preference is set and backToMain is true,
	 * MainActivity is started without finishing this screen. Otherwise the dialog closes and the
	 * activity finishes with result code 1000. Any other code closes the dialog and shows the
	 * server message when shouldShowError allows.
	 */
	static void onLoginResult(LoginActivity activity, NetResult result) {
		if (result.code == 1001) {
			ToastHelper.show(activity, activity.getString(2131165369));
			User user = activity.gson.fromJson(result.result, User.class);
			user.setLogin(true);
			user.setUpdate(true);
			// only a mobile/password login remembers the mobile number
			if (AppConfig.loginType == 0 && !StringUtils.isBlank(user.getMobile())) {
				PrefStore.getInstance().putString("LastMobile", user.getMobile());
			}
			AppApplication.getInstance().setUser(user);
			if (PrefStore.getInstance().getBoolean("IsCountDown", false) && activity.backToMain) {
				activity.startActivity(new Intent(activity, MainActivity.class));
			} else {
				activity.dismissDialog();
				activity.setResult(1000, new Intent());
				activity.finish();
			}
		} else {
			activity.dismissDialog();
			if (activity.shouldShowError(result)) {
				ToastHelper.show(activity, result.message);
			}
		}
	}

	/**
	 * Records requestTime, then sends the QQ access token and openid with type 200.
	 */
	static void loginWithQQ(LoginActivity activity, QQInfo info) {
		activity.showDialogById(2131165365);
		activity.requestTime = System.currentTimeMillis();
		NetHelper.thirdPartyLogin(200, info.getAccess_token(), info.getOpenid(), new QqLoginCallback(activity));
	}

	/**
	 * An invalid token session does nothing. A valid token's uid, token and expiry are saved to
	 * the com_weibo_sdk_android preferences before the token is sent with type 400.
	 */
	static void loginWithWeibo(LoginActivity activity, Oauth2AccessToken token) {
		if (token.isSessionValid()) {
			activity.showDialogById(2131165365);
			activity.requestTime = System.currentTimeMillis();
			if (activity != null && token != null) {
				SharedPreferences.Editor editor = activity.getSharedPreferences("com_weibo_sdk_android", 32768).edit();
				editor.putString("uid", token.getUid());
				editor.putString("access_token", token.getToken());
				editor.putLong("expires_in", token.getExpiresTime());
				editor.commit();
			}
			NetHelper.thirdPartyLogin(400, token.getToken(), token.getUid(), new WeiboLoginCallback(activity));
		}
	}

	static void onSaltResult(LoginActivity activity, NetResult result) {
		if (result.code == 1001) {
			try {
				// A null result body sends no second request, and a JSONException is printed with
				// no login request sent.
				if (result.result != null) {
					activity.requestTime = System.currentTimeMillis();
					activity.salt = new JSONObject(result.result).getString("salt");
					NetHelper.login(activity.mobile, activity.password, activity.salt, activity.requestTime,
						new PasswordLoginCallback(activity));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			activity.dismissDialog();
			if (activity.shouldShowError(result)) {
				ToastHelper.show(activity, result.message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the three social buttons, because the QQ and WeChat paths disable theirs
		// while they start.
		qqButton.setEnabled(true);
		weiboButton.setEnabled(true);
		wechatButton.setEnabled(true);
	}

	@Override
	public final void onActionReceived(int actionId, Intent intent) {
		super.onActionReceived(actionId, intent);
		switch (actionId) {
			case 105:
				// The WeChat authorization code comes in as extra_data.
				loginWithWechat(intent.getStringExtra("extra_data"));
				break;
		}
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1000:
				loginWithWechat((String) msg.obj);
				break;
		}
	}

	private void loginWithWechat(String code) {
		showDialogById(2131165365);
		requestTime = System.currentTimeMillis();

		// WeChat supplies only the code, which is sent with type 300.
		NetHelper.thirdPartyLogin(300, code, "", new WechatLoginCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every activity result to the Weibo SSO handler when one exists and to the Tencent
		// instance, without calling the superclass.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		tencent.onActivityResult(requestCode, resultCode, data);
	}
}
