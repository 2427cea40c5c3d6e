/*
 * Collects a mobile number for sign-up, enables the next button only when the number is non-empty
 * and the agreement box is ticked, and requests a verification code before moving on. The text
 * watcher, initView and the checkbox click all set the button state through orderStrategy, so
 * initOrderStrategy must run before initView. submitMobile validates the number and locks the
 * button, and requestCode sends it. onRegisterResult then either opens SetPwdActivity or unlocks
 * the button; onResume also unlocks it, so returning from the next screen allows another attempt.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.views.EditTextWithDel;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;
import common.regex.util.RegexUtils;

/**
 * 用户注册
 * 
 */
public class RegisterActivity extends BaseActivity {
	private ImageView agreeCheckBox;
	private EditTextWithDel mobileEdit;
	private TextView bindPhonePromptView, agreementView;
	private RelativeLayout agreementLayout;
	private Button nextButton;

	/**
	 * Set in submitMobile before requestCode runs; onRegisterResult forwards this same value to
	 * the next screen.
	 */
	private String mobile;

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Uses the untrimmed length, so a field of only spaces counts as filled here; initView
			// and the checkbox handler trim first.
			if (agreeCheckBox.isSelected() && (s.length() > 0)) {
				orderStrategy.applyButtonState(mobileEdit, nextButton, true,
						R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
			} else {// 没有手机号或未同意协议时按钮不可点
				orderStrategy.applyButtonState(mobileEdit, nextButton, false,
						R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * init header and views
	 */
	private void initView() {
		initHeader();
		titleText.setText("注册");

		// get view
		mobileEdit = (EditTextWithDel) findViewById(R.id.edt_mobile);
		mobileEdit.addTextChangedListener(textWatcher);
		// hidden
		bindPhonePromptView = (TextView) findViewById(R.id.tv_bindPhonePrompt);
		// agreement
		agreementLayout = (RelativeLayout) findViewById(R.id.ll_agreement);
		agreementLayout.setVisibility(View.VISIBLE);
		agreementView = (TextView) findViewById(R.id.tv_agreement);
		// color the text from the 8th character on green
		SpannableStringBuilder style = new SpannableStringBuilder(agreementView
				.getText().toString());
		// The span runs from index 7 to the text's length, so the agreement text must be at least
		// 7 characters long or setSpan throws.
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.green)),
				7, agreementView.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		agreementView.setText(style);

		// next button
		nextButton = (Button) findViewById(R.id.btn_next);
		// agree checkbox
		agreeCheckBox = (ImageView) findViewById(R.id.cb_agree);
		// The box starts ticked, so on first show only the number decides the button state below.
		agreeCheckBox.setSelected(true);
		// set light color
		orderStrategy.applyButtonState(
				mobileEdit,
				nextButton,
				mobileEdit.getText().toString().trim().length() > 0,
				R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
	}

	/**
	 * 请求验证码
	 */
	private void requestCode() {
		showLoading(R.string.wait);// 等待
		NetHelper
				.create(this)
				.requestCaptcha(
						mobile,
						1,
						new NetResultListener() {
							@Override
							public void onResult(NetResult result) {
								onRegisterResult(result);
							}
						});
	}

	/**
	 * 注册异步
	 * 
	 * @param result
	 */
	private void onRegisterResult(NetResult result) {
		dismissLoading();
		//验证码发送成功
		if (result.code == 1001) {
			showToastText("验证码已发送至您的手机，请注意查收");
			Intent intent = new Intent(this, SetPwdActivity.class);
			intent.putExtra("ext_normal1", mobile);
			intent.putExtra("ext_normal2", "RegisterActivity");
			startActivity(intent);
		}
		//发送验证码失败
		else {
			// Clickability is restored here only on failure. After a success the button stays
			// locked until onResume runs on return.
			nextButton.setClickable(true);
			// The server message is toasted only when handleResultError returns true for this
			// result.
			if (handleResultError(result, false)) {
				showToastText(result.message);
			}
		}
	}

	/**
	 * 点击下一步
	 */
	private void submitMobile() {
		// Unlocked first, so a rejected number leaves the button usable.
		nextButton.setClickable(true);
		mobile = mobileEdit.getText().toString();
		// 校验手机号
		if (!RegexUtils.matches(mobile, "^1[3-9]\\d{9}$")) {
			showToastText("手机号码不正确");
		} else {
			// Locked before the request, so repeated taps cannot send duplicate code requests
			// while one is pending.
			nextButton.setClickable(false);
			NetworkUtils.hideKeyboard(this, mobileEdit);
			requestCode();
		}
	}

	/**
	 * buttons click callback
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			submitMobile();
			break;
		case R.id.cb_agree:
			// The ImageView's selected state acts as the checkbox value, which the text watcher
			// also reads.
			v.setSelected(!v.isSelected());
			if (v.isSelected()
					&& mobileEdit.getText().toString().trim().length() > 0) {
				orderStrategy.applyButtonState(mobileEdit, nextButton, true,
						R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
			} else {
				orderStrategy.applyButtonState(mobileEdit, nextButton, false,
						R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
			}
			break;
		case R.id.tv_agreement:
			if (NetworkUtils.isNetworkAvailable(this)) {
				// normal1:url  normal2:title
				Intent intent = new Intent(RegisterActivity.this, WebWithShareActivity.class);
				String url = "http://www.parking-service.example/terms.html";
				//从服务器获取
				if (AppApplication.getInstance().dataCacheManager.baseInfo!=null
						&&!StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo.getTerms_url())){
					url = AppApplication.getInstance().dataCacheManager.baseInfo.getTerms_url();
				}
				intent.putExtra("ext_normal1", url);
				intent.putExtra("ext_normal2", getString(R.string.pp_agreement_title));
				startIntentIfOnline(intent, false, true);
			} else {
				showToast(R.string.pp_net_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		setPageTag("RegisterActivity");
		initOrderStrategy();

		// init views
		initView();
	}
	@Override
	protected void onResume() {
		// Runs after onCreate, so nextButton has already been assigned.
		nextButton.setClickable(true);
		super.onResume();
	}
}
