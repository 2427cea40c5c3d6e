/*
 * Collects a mobile number for password recovery, checks it against an 11-digit pattern, and
 * requests a captcha for it. A text watcher restyles the next button as the field changes. submit
 * validates the number and requestCaptcha sends it, and onCaptchaResult opens SetPwdActivity on
 * success. The button's clickable flag is turned off while a request is in flight and turned back
 * on after a failure and in onResume. initOrderStrategy must run before initView, which already
 * calls orderStrategy.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.views.EditTextWithDel;
import common.device.util.NetworkUtils;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

public class FindPwdActivity extends BaseActivity {

    private EditTextWithDel mobileEdit;
    private Button nextButton;

    /**
     * Set in submit and reused by requestCaptcha and onCaptchaResult, so it always holds the
     * number that was validated.
     */
    private String mobile;

    private void initView() {
        initHeader();
        titleText.setText(getString(R.string.pp_um_findpwd_title));
        mobileEdit = (EditTextWithDel) findViewById(R.id.edt_mobile);
        mobileEdit.addTextChangedListener(this.mobileWatcher);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The initial state counts trimmed text, while the watcher below counts raw length, so
        // whitespace typed later still enables the button.
        orderStrategy.applyButtonState(mobileEdit, nextButton, mobileEdit.getText().toString().trim().length()>0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
    }


    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            orderStrategy.applyButtonState(mobileEdit, nextButton, s.length() > 0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };

    private void submit() {
        // Clickability is restored first so a failed validation leaves the button usable; it is
        // disabled only once a request is about to be sent.
        nextButton.setClickable(true);
        mobile = mobileEdit.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            showToastText(getString(R.string.pp_um_tel_not_empty));
        } else if (!RegexUtils.isMatch(mobile, "^1[3-9]\\d{9}$")) {
            showToastText(getString(R.string.pp_um_tel_not_error));
        } else {
            nextButton.setClickable(false);
            NetworkUtils.hideSoftInput(FindPwdActivity.this, mobileEdit);
            requestCaptcha();
        }
    }

    /**
     * 请求验证码
     */
    private void requestCaptcha() {
        showLoading(R.string.pp_um_get_captcha);
        // The value 2 is passed through as the captcha type for this request.
        NetHelper.create(FindPwdActivity.this).requestCaptcha(mobile, 2, new NetResultListener() {

            @Override
            public void onResult(NetResult netResult) {
                onCaptchaResult(netResult);
            }
        });
    }

    /**
     * 发送验证码回调
     */
    private void onCaptchaResult(NetResult result) {
        dismissLoading();
        if (result.code == 1001) {
            showToastText(getString(R.string.pp_um_send_captcha));
            // SetPwdActivity receives the number and this class's simple name as the caller tag;
            // this page stays on the back stack.
            Intent intent = new Intent(FindPwdActivity.this, SetPwdActivity.class);
            intent.putExtra("ext_normal1", mobile);
            intent.putExtra("ext_normal2", FindPwdActivity.class.getSimpleName());
            startActivity(intent);
        } else {
            // Re-enables the button after a failed request so the user can retry.
            nextButton.setClickable(true);
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_findpwd);
        setPageTag(FindPwdActivity.class.getSimpleName());
        this.initOrderStrategy();
        initView();
    }

    @Override
    protected void onResume() {
        // Returning from SetPwdActivity, where the button was left disabled, makes it usable
        // again.
        this.nextButton.setClickable(true);
        super.onResume();
    }

}
