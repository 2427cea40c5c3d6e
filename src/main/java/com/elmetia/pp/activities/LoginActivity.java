/*
 * Runs the login screen, which has a mobile-and-password path and three third-party authorization
 * paths. QQ and Weibo go through the ShareSDK platform listener, and WeChat goes through a
 * SendAuth request whose reply comes back through the application handler. The password path
 * checks the input, asks the server for a salt for the mobile, then signs in with mobile,
 * password, salt and a timestamp. Every path ends in onLoginResult, which caches the user, starts
 * device binding and then chains the message sync, unread count and uniform balance requests. The
 * last step either opens the add-car screen or finishes with result 1000.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Car;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import lib.log.util.LogUtils;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;
import common.device.util.NetworkUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 登录页面类
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

    private EditText mobileEdit;
    private EditText pwdEdit;
    private Button loginButton;

    private ImageView qqLoginIcon;
    private ImageView weiboLoginIcon;
    private ImageView wechatLoginIcon;
    private ImageView eyeIcon;
    /**
     * True while the password field masks its text; togglePwdVisibility picks the input type and
     * eye icon from it, then flips it.
     */
    private boolean pwdHidden = true;

    /**
     * Profile map from the platform's onComplete, stored by sendAuthMessage.
     */
    private HashMap<String, Object> platformUserInfo;
    private String normalExtra;
    /**
     * Public static flag; this class only ever sets it to true, in onDestroy.
     */
    public static boolean shouldRefresh = true;

    /**
     * Mobile and password are copied from the fields in submitLogin, so edits made while requests
     * are in flight do not change what onSaltResult sends.
     */
    private String mobile;
    private String password;
    private String salt;
    /**
     * Milliseconds taken just before each signIn or authUser request; the password path passes it
     * to signIn together with the salt.
     */
    private long requestTime;

    private TextWatcher mobileWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Acts only when the password is non-empty, passing whether the mobile is non-empty with
        // the green and gray drawables; with an empty password the state set in initView stays.
        public void afterTextChanged(Editable s) {
            if (!StringUtils.isEmpty(pwdEdit.getText().toString()))
                orderStrategy.applyButtonState(mobileEdit, loginButton, s.length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };

    private TextWatcher pwdWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Mirror of the mobile watcher: acts only when the mobile is non-empty and passes whether
        // the password has any text.
        public void afterTextChanged(Editable s) {
            if (!StringUtils.isEmpty(mobileEdit.getText().toString())) {
                orderStrategy.applyButtonState(pwdEdit, loginButton,
                        s.length() > 0,
                        R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
            }
        }
    };

    /**
     * Registers the cached client id at most once per stored flag; the callback sets the flag to
     * true for whatever code comes back, so later logins skip the request.
     */
    private void bindClientId() {
        boolean isBindClientID = PrefsProvider.getInstance().getBoolean("isBindClientID", false);
        if (!isBindClientID) {
            NetHelper.create(LoginActivity.this).registerDevice(AppApplication
                    .getInstance().dataCacheManager.getClientId(), new BeanCallback() {
                @Override
                public void onBeanResult(BeanResult result) {
                    LogUtils.log("bind cid：code："+result.code+", message："+result.message);
                    PrefsProvider.getInstance().putBoolean("isBindClientID", true);
                }
            });
        }
    }

    private void openFindPwd() {
        startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
    }

    /**
     * Field handed to hideKeyboard: the mobile field if focused, otherwise the password field,
     * which is also returned when neither has focus.
     */
    private EditText getFocusedEdit() {
        if (mobileEdit.isFocused())
            return mobileEdit;
        else if (pwdEdit.isFocused())
            return pwdEdit;
        return pwdEdit;
    }

    /**
     * Third link of the post-login chain; loadUserData runs after every reply, so the chain
     * reaches the end whatever code comes back.
     */
    private void fetchUnreadCount() {
        NetHelper.create(this).getRewardInfo(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                if (result.code == 1001) {
                    if (result.message != null) {
                        JSONObject jsonObject = (JSONObject) result.bean;
                        // For example, unread 3 stores true and 3, and unread 0 stores false and
                        // 0.
                        int count = jsonObject.getIntValue("unread");
                        PrefsProvider.getInstance().putBoolean("is_pull_unread_message", (count > 0));
                        PrefsProvider.getInstance().putInt("unread_number_about_article_message", count);
                    }
                }
                loadUserData();
            }
        });
    }

    /**
     * Hides the keyboard and shows the loading text before the first of two requests; the salt
     * reply goes to onSaltResult, which issues the sign-in.
     */
    private void loginByMobile() {
        NetworkUtils.hideKeyboard(this, getFocusedEdit());
        showLoading(R.string.logining);
        NetHelper.create(this).requestSecret(mobile, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onSaltResult(result);
            }
        });
    }

    /**
     * Last link: applies the balance on code 1001, then routes by the car list of the user cached
     * in onLoginResult.
     */
    private void loadUserData() {
        NetHelper.create(this).getUniformBalance(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                dismissLoading();
                if (result.code == 1001) {
                    applyUniformBalance(result);
                }
                List<Car> carList = AppApplication.getInstance().dataCacheManager.getUser().getCar_list();
                // Only an empty list opens the add-car screen; a null or non-empty list shows the
                // success toast, sets result 1000 and finishes.
                if (carList != null && carList.size() == 0) {
                    openAddCar();
                } else {
                    showToastText(getString(R.string.pp_um_prompt_login_success));
                    setResult(1000, new Intent());
                    finish();
                }
            }
        });
    }

    /**
     * Shared end of all four login routes. On code 1001 the parsed user is marked logged in and
     * updated, cached and followed by the extra requests; any other code hides loading and shows
     * the server message.
     */
    private void onLoginResult(NetResult result) {
        if (result.code == 1001) {
            User user = JsonUtil.fromJson(result.result, User.class);
            user.setLogin(true);
            user.setUpdate(true);

            // loginType is 0 only after the password login button, so the mobile is remembered
            // only for that path and prefills the field next time.
            if (AppConfig.loginType == 0) {
                if (!StringUtils.isBlank(user.getMobile())) {
                    PrefsProvider.getInstance().putString("LastMobile", user.getMobile());
                }
            }

            AppApplication.getInstance().dataCacheManager.setUser(user);

            PrefsProvider.getInstance().putBoolean("addCarSuccess", false);

            // bindClientId runs next to the sync chain; the chain started by syncAccountInfo ends
            // in loadUserData, which closes the screen.
            bindClientId();
            syncAccountInfo();
            sendAction(108);
        } else {
            dismissLoading();
            showToastText(result.message);
        }
    }

    /**
     * Changing the input type moves the cursor, so both branches call setSelection to put it back
     * at the end of the text.
     */
    private void togglePwdVisibility() {
        if (pwdHidden) {
            AnalyticsLogger.logEvent(LoginActivity.this, AnalyticsEventKeys.loginShowPassword, AnalyticsEventKeys.loginShowPasswordCn);
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdEdit.setSelection(pwdEdit.getText().length());
            eyeIcon.setImageResource(R.drawable.pp_pwd_eye_open);
            pwdHidden = false;
        } else {
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdEdit.setSelection(pwdEdit.getText().length());
            eyeIcon.setImageResource(R.drawable.pp_pwd_eye_close);
            pwdHidden = true;
        }
    }

    /**
     * 处理服务器返回的盐值结果
     *
     * @param result 服务器返回数据
     */
    private void onSaltResult(NetResult result) {
        // Only code 1001 with a body goes on to signIn. A null body, a JSON error or another code
        // each dismiss loading, and for other codes handleResultError, called with false, decides
        // whether the message is shown.
        if (result.code == 1001) {
            try {
                if (result.result != null) {
                    // The timestamp is taken here, right before the sign-in that sends it.
                    requestTime = System.currentTimeMillis();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result.result);
                    // getString throws JSONException when "salt" is absent, which the catch below
                    // handles.
                    salt = jsonObject.getString("salt");
                    NetHelper.create(this).signIn(mobile, password, salt, requestTime, new NetResultListener() {
                        @Override
                        public void onResult(NetResult result) {
                            onLoginResult(result);
                        }
                    });
                } else
                    dismissLoading();
            } catch (JSONException e) {
                dismissLoading();
                e.printStackTrace();
            }
        } else {
            dismissLoading();
            if (handleResultError(result, false))
                showToastText(result.message);
        }
    }

    /**
     * Copies the balance bean onto the cached user and stores the user again; other codes leave
     * the user unchanged.
     */
    private void applyUniformBalance(BeanResult result) {
        dismissLoading();
        if (result.code == 1001) {
            UniformBalance uniformBalance = (UniformBalance) result.bean;
            User user = AppApplication.getInstance().dataCacheManager.getUser();
            user.setUniformBalance(uniformBalance);
            AppApplication.getInstance().dataCacheManager.setUser(user);
        }
    }

    /**
     * Changes backToMain only when the extra exists, with its current value as the default.
     */
    private void readBackMainExtra() {
        if (getIntent().hasExtra("back_main")) {
            backToMain = getIntent().getBooleanExtra("back_main", backToMain);
        }
    }

    /**
     * Second link: asks for user messages for the cached identity, with the publish timestamp read
     * from AppDataStore; the reply is not inspected and fetchUnreadCount runs in every case.
     */
    private void syncAccountInfo() {
        NetHelper.create(this).getUserMessages(0, -1,
                AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), AppDataStore.getInstance().getPublishTimestamp(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), -1, true),
                0L,
                1, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                fetchUnreadCount();
            }
        });
    }

    /**
     * Posts message 2 with the platform through UIHandler, so that handleMessage case 2 starts the
     * server login.
     */
    private void sendAuthMessage(Platform platform, HashMap<String, Object> res) {
        platformUserInfo = res;

        Message msg = new Message();
        msg.what = 2;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Passes the platform token and user id; the loading text was already shown by handleMessage
     * case 2.
     */
    private void loginWithQQ(String accessToken, String uid) {
        requestTime = System.currentTimeMillis();
        NetHelper.create(this).authUser(200, accessToken, uid, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onLoginResult(result);
            }
        });
    }

    /**
     * 微博登录
     *
     * @param accessToken token
     * @param uid         uid
     */
    private void loginWithWeibo(String accessToken, String uid) {
        // Same flow as QQ with type 400; the reply also goes to onLoginResult.
        requestTime = System.currentTimeMillis();
        NetHelper.create(this).authUser(400, accessToken, uid, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onLoginResult(result);
            }
        });
    }

    /**
     * 微信登录
     *
     * @param code 微信返回的code
     */
    private void loginWithWechat(String code) {
        // WeChat sends only the auth code with an empty uid, and shows loading here because it
        // arrives through handleMsg rather than case 2.
        showLoading(R.string.pp_um_logining);
        requestTime = System.currentTimeMillis();
        NetHelper.create(this).authUser(300, code, "", new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onLoginResult(result);
            }
        });
    }

    private void openRegister() {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    /**
     * Opens AddCarActivity for request code 2001, using the same extra key that onCreate reads.
     */
    private void openAddCar() {
        Intent intent = new Intent(this, AddCarActivity.class);
        intent.putExtra("ext_normal1", "CarMgrActivity");
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the strategies are created before initView, which calls
        // orderStrategy.applyButtonState, and registerWxApi runs before startWechatLogin reads
        // wxApi.
        super.onCreate(savedInstanceState);

        initMobSdk();

        setContentView(R.layout.act_login);

        setPageTag("LoginActivity");
        initOrderStrategy();
        initDialogStrategy();
        AppApplication.getInstance().dataCacheManager.registerWxApi();
        initView();
        readBackMainExtra();

        // A non-blank extra becomes the dialog strategy's source.
        normalExtra = getIntent().getStringExtra("ext_normal1");
        if (!StringUtils.isBlank(normalExtra))
            dialogStrategy.setSource(normalExtra);
    }

    /**
     * Prefills the last mobile saved by a password login, with the cursor at the end. The watchers
     * are attached after the prefill, so that setText does not fire them.
     */
    private void initView() {
        initHeader();

        titleText.setText(getString(R.string.pp_um_login));

        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.pp_um_register));

        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        pwdEdit = (EditText) findViewById(R.id.edt_pwd);

        String mobileCache = PrefsProvider.getInstance().getString("LastMobile", "");
        if (!StringUtils.isEmpty(mobileCache)) {
            mobileEdit.setText(mobileCache);
            mobileEdit.setSelection(mobileCache.length());
        }

        loginButton = (Button) findViewById(R.id.btn_login);

        mobileEdit.addTextChangedListener(mobileWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);

        // Runs only when the mobile is blank, so the flag is false and the button starts gray;
        // with a prefilled mobile, the password check below still applies a false flag.
        if (StringUtils.isBlank(mobileEdit.getText().toString()))
            orderStrategy.applyButtonState(mobileEdit, loginButton, mobileEdit.getText()
                    .toString().trim().length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        if (StringUtils.isEmpty(pwdEdit.getText().toString()))
            orderStrategy.applyButtonState(pwdEdit, loginButton, pwdEdit.getText().toString().length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);

        qqLoginIcon = (ImageView) findViewById(R.id.iv_loginByQQ);
        weiboLoginIcon = (ImageView) findViewById(R.id.iv_loginBySinaWeibo);
        wechatLoginIcon = (ImageView) findViewById(R.id.iv_loginByWeChat);

        eyeIcon = (ImageView) findViewById(R.id.iv_eyes);
    }

    /**
     * 第三方授权
     *
     * @param plat {@link SinaWeibo}、{@link QQ}
     */
    private void authorize(Platform plat) {
        // The outcome arrives through onComplete, onCancel or onError on this listener.
        showLoadingText("正在获取授权");
        if (plat == null)
            return;

        plat.SSOSetting(false);
        //设置授权监听事件
        plat.setPlatformActionListener(this);
        //第三方授权
        plat.authorize();
    }

    /**
     * Checks run in order: empty mobile, empty password, then the pattern, which needs 11 digits
     * starting with 1 and a second digit from 3 to 9. For example, 13000000000 passes, while
     * 12000000000 and 1300000000 fail. The first failure shows a toast and returns.
     */
    public void submitLogin() {
        mobile = mobileEdit.getText().toString();
        password = pwdEdit.getText().toString();

        if (StringUtils.isEmpty(mobile)) {
            showToastText(getString(R.string.pp_um_tel_not_empty));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            showToastText(getString(R.string.pp_um_pwd_not_empty));
            return;
        }

        if (!RegexUtils.matches(mobile, "^1[3-9]\\d{9}$")) {
            showToastText(getString(R.string.pp_um_tel_not_error));
            return;
        }

        loginByMobile();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base handler runs first. The codes here are the ones this class posts: 2 from
        // sendAuthMessage, 3 from onCancel, 4 from onError and 5 from onComplete.
        super.handleMsg(msg);
        switch (msg.what) {
            case 1:
                showLoading(R.string.pp_um_logining);
                break;
            case 2:
                // 授权成功，按平台登录
                showLoading(R.string.pp_um_logining);
                PlatformDb db = null;
                String name = null;
                Platform plat = (Platform) msg.obj;
                if (plat != null) {
                    db = plat.getDb();
                    name = plat.getName();

                    // Other platform names fall through without a server request.
                    if (name.equals(QQ.NAME)) {
                        loginWithQQ(db.getToken(), db.getUserId());
                    } else if (name.equals(SinaWeibo.NAME)) {
                        loginWithWeibo(db.getToken(), db.getUserId());
                    }
                }

                break;
            case 3:
                dismissLoading();
                LogUtils.log("授权操作已取消");
                break;
            case 4:
                dismissLoading();
                LogUtils.log("授权操作遇到错误，请阅读Logcat输出");
                break;
            case 5:
                LogUtils.log("授权成功，正在跳转登录操作…");
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
        // defines.
        return false;
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // 微信授权返回
        if (msg.what == 1000) {
            // Message 1000 carries a WeChat SendAuth.Resp, and its code starts the WeChat login.
            SendAuth.Resp resp = (SendAuth.Resp) msg.obj;
            loginWithWechat(resp.code);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        dismissLoading();
        // Only action 8 posts message 3, the same action code onError checks.
        if (i == 8)
            UIHandler.sendEmptyMessage(3, this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_txt_right:
                AnalyticsLogger.logEvent(LoginActivity.this, AnalyticsEventKeys.loginToRegister, AnalyticsEventKeys.loginRegister);
                openRegister();
                break;
            case R.id.btn_login:
                // loginType records the login route: 0 for mobile, 200 QQ, 300 WeChat, 400
                // Weibo. The non-zero values match the type codes passed to authUser.
                AppConfig.loginType = 0;
                AnalyticsLogger.logEvent(LoginActivity.this, AnalyticsEventKeys.loginClickToLogin, AnalyticsEventKeys.loginLogin);
                submitLogin();
                break;
            case R.id.iv_loginByQQ:
                AppConfig.loginType = 200;
                // Disabled to block repeat taps until onResume enables it again.
                qqLoginIcon.setEnabled(false);
                startQQLogin();
                break;
            case R.id.iv_loginByWeChat:
                AppConfig.loginType = 300;
                startWechatLogin();
                break;
            case R.id.iv_loginBySinaWeibo:
                AppConfig.loginType = 400;
                startWeiboLogin();
                break;
            case R.id.tv_findPwd:
                AnalyticsLogger.logEvent(LoginActivity.this, AnalyticsEventKeys.loginFindPassword, AnalyticsEventKeys.loginForgotPassword);
                openFindPwd();
                break;
            case R.id.rl_eyes:
                togglePwdVisibility();
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogUtils.log("onComplete：action==" + i + "_8");
        // Only action 1 goes on: message 5 logs progress, then sendAuthMessage posts message 2.
        if (i == 1) {
            UIHandler.sendEmptyMessage(5, this);
            sendAuthMessage(platform, hashMap);
        }
    }

    @Override
    protected void onDestroy() {
        shouldRefresh = true;
        super.onDestroy();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        dismissLoading();
        if (i == 8)
            UIHandler.sendEmptyMessage(4, this);
        throwable.printStackTrace();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enables both icons again when the screen comes back, for example after the authorization
        // screen.
        qqLoginIcon.setEnabled(true);
        weiboLoginIcon.setEnabled(true);
    }

    public void startQQLogin() {
        authorize(new QQ());
    }

    /**
     * 微信授权登录
     */
    public void startWechatLogin() {
        // Without WeChat installed, the icon is enabled again and a toast is shown instead of a
        // request.
        if (AppApplication.getInstance().dataCacheManager.wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is a random number from 0 to 9999, written as a decimal string.
            req.state = "" + new SecureRandom().nextInt(10000);
            if (AppApplication.getInstance().dataCacheManager.wxApi != null)
                AppApplication.getInstance().dataCacheManager.wxApi.sendReq(req);
            // Makes the application pass the later WeChat response to this screen's msgHandler.
            AppApplication.getInstance().setHandler(msgHandler);
        } else {
            wechatLoginIcon.setEnabled(true);
            showToastText(getString(R.string.pp_um_prompt_install_wechat));
        }
    }

    public void startWeiboLogin() {
        authorize(new SinaWeibo());
    }
}
