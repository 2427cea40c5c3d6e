/*
 * First step of setting the pay password again. The user enters an identifier, which is checked
 * locally; NetHelper.getVerifyCode is then called with type 2 and a VerifyCodeCallback.
 * handleVerifyCodeResult opens SetPwdActivity with the entered text on code 1001. The next
 * button's clickability guards against duplicate requests: it is turned off while a request is
 * pending and restored on failure and on resume.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.checkkit.util.NumberUtils;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.views.EditTextWithDel;

public class FindPwdActivity extends BaseActivity {
	
	EditTextWithDel inputField;
	
	Button nextButton;
	
	String inputText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pay_pwd);
		initViews();
		titleView.setText(getString(R.string.title_set_pay_pwd));
		inputField = (EditTextWithDel) findViewById(R.id.edit_user_id_or_mobile);
		inputField.addTextChangedListener(inputWatcher);
		nextButton = (Button) findViewById(R.id.btn_next);
		// The initial button style follows any text already in the field.
		setButtonEnabledStyle(nextButton, inputField.getText().toString().trim().length() > 0);
	}

	/**
	 * Dismisses the progress dialog first. Any code other than 1001 makes the button clickable
	 * again and may show the server message.
	 */
	static void handleVerifyCodeResult(FindPwdActivity activity, NetResult result) {
		activity.dismissDialog();
		if (result.code == 1001) {
			ToastHelper.show(activity, activity.getString(R.string.send_code_success));
			Intent intent = new Intent(activity, SetPwdActivity.class);
			intent.putExtra("ext_normal1", activity.inputText);
			intent.putExtra("ext_normal2", "FindPwdActivity");
			activity.startActivity(intent);
		} else {
			activity.nextButton.setClickable(true);
			if (activity.shouldShowMessage(result)) {
				ToastHelper.show(activity, result.message);
			}
		}
	}

	public void onClick(View v) {
		int retId = v.getId();
		switch (retId) {
		case R.id.btn_next:
			// Clickability is set true first so the early returns below leave the button usable.
			nextButton.setClickable(true);
			inputText = inputField.getText().toString();
			// The check uses the untrimmed text, while the button style uses the trimmed length.
			if (StringUtils.isEmpty(inputText)) {
				ToastHelper.show(this, getString(R.string.err_msg_empty_verify_num));
				return;
			} else if (!NumberUtils.matches(inputText, "")) {
				ToastHelper.show(this, getString(R.string.err_msg_wrong_mail_or_phone));
				return;
			}
			// Turned off before the request and restored only by a failed result or onResume.
			nextButton.setClickable(false);
			NetworkUtils.hideSoftInput(this, inputField);
			showDialogById(R.string.sending_get_code);
			NetHelper.getVerifyCode(inputText, 2, new VerifyCodeCallback(this));
			break;
		default:
			break;
		}
	}
	
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only onTextChanged acts: the style tracks whether the trimmed input is non-empty.
			setButtonEnabledStyle(nextButton, s.toString().trim().length() > 0);
		}
	};
	
	@Override
	protected void onResume() {
		// Makes the button clickable again when the user comes back, for example from
		// SetPwdActivity.
		nextButton.setClickable(true);
		super.onResume();
	}
	
}
