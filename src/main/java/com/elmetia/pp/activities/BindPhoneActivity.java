/*
 * Collects a phone number to bind, validates it and requests a bind-phone captcha from the server.
 * On success it opens SetPwdActivity with the number. A text watcher keeps the next button's state
 * in step with whether the input is empty, through orderStrategy, so initOrderStrategy must run
 * before initView.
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

/**
 * 类描述：绑定手机号
 * 
 */
public class BindPhoneActivity extends BaseActivity {

	private EditTextWithDel phoneInput;
	private Button nextButton;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_bindphone);
		this.initOrderStrategy();
		initView();
	}

	private void initView() {
		this.initHeader();
		this.titleText.setText(this.getString(R.string.pp_um_bindphone_title));
		this.setPageTag("BindPhoneActivity");
		phoneInput = (EditTextWithDel) this.findViewById(R.id.edt_mobile);
		nextButton = (Button) this.findViewById(R.id.btn_next);
		// The initial state uses the trimmed text, while the watcher later checks the raw length.
		orderStrategy.applyButtonState(phoneInput, nextButton, phoneInput.getText().toString().trim().length()>0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
		phoneInput.addTextChangedListener(phoneWatcher);
	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			orderStrategy.applyButtonState(phoneInput, nextButton, s.length()>0, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
		}
	};

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_next :
				submitPhone();
				break;
		}
	}

	private void submitPhone() {
		this.phone = phoneInput.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			showToastText(this.getString(R.string.pp_um_tel_not_empty));
			return;
		}
		// Accepts 11 digits starting with 1 whose second digit is 3 to 9: 13812345678 passes,
		// while 12812345678 and 1381234567 fail. The input is not trimmed, so surrounding spaces
		// fail the check.
		if (!RegexUtils.matches(this.phone, "^1[3-9]\\d{9}$")) {
			showToastText(this.getString(R.string.pp_um_tel_not_error));
			return;
		}
		NetworkUtils.hideKeyboard(this, phoneInput);
		requestCaptcha();
	}

	private void requestCaptcha() {
		// The loading dialog stays up until onCaptchaResult dismisses it as its first step on any
		// result.
		showLoading(R.string.pp_um_get_captcha);
		NetHelper netHelper = NetHelper.create(this);
		// 3：绑定手机号的验证码类型
		netHelper.requestCaptcha(this.phone, 3, new NetResultListener() {
			@Override
			public void onResult(NetResult result) {
				onCaptchaResult(result);
			}
		});
	}

	private void onCaptchaResult(NetResult result) {
		dismissLoading();
		// Code 1001 is the success path. SetPwdActivity gets the number in "ext_normal1" and this
		// page's tag in "ext_normal2". Otherwise the server message is shown only when
		// handleResultError returns true.
		if (result.code == 1001) {
			showToastText(this.getString(R.string.pp_um_send_captcha));
			Intent intent = new Intent(this, SetPwdActivity.class);
			intent.putExtra("ext_normal1", phone);
			intent.putExtra("ext_normal2", "BindPhoneActivity");
			startActivity(intent);
		} else if (handleResultError(result, false)) {
			showToastText(result.message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
