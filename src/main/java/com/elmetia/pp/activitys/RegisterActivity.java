/*
 * Runs the phone-number step of registration. It keeps the next button enabled only while the
 * agreement image is selected and the phone field has text. Tapping next hides the keyboard, shows
 * a loading dialog and asks NetHelper to send an SMS code through an SmsSendCallback.
 * onSmsCodeResult handles the reply: on success it opens SetPwdActivity with the number, and on
 * failure it may show the server message. The next button is made unclickable while a request is
 * pending, and it becomes clickable again on a failed result or when the screen resumes.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import com.checkkit.util.NumberUtils;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.views.EditTextWithDel;

public class RegisterActivity extends BaseActivity {

    /**
     * Created in onCreate; phoneWatcher is attached to it there, so every edit re-checks the
     * button state.
     */
    EditTextWithDel  phoneInput;

    /**
     * Set from the field only when next is tapped, so the result handler forwards the number that
     * was actually sent, even if the field was edited afterwards.
     */
    String phoneNumber;

    /**
     * A plain ImageView used as a checkbox: its selected flag holds the agreement state, and
     * onClick toggles it.
     */
    ImageView agreeCheckBox;

    private TextView statusText;

    private RelativeLayout tipLayout;


    private TextView agreementText;

    Button submitButton;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any character counts here, spaces included; the checks in onCreate and onClick trim
            // first.
            boolean hasPhone = false;
            if (s != null && s.length() > 0) {
                hasPhone = true;
            }
            // The agreement must be selected as well, so typing never enables the button while the
            // agreement is cleared.
            if (agreeCheckBox.isSelected()) {
                setButtonEnabledStyle(submitButton, hasPhone);
            } else {
                setButtonEnabledStyle(submitButton, false);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener agreeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && phoneInput.getText().toString().trim().length() > 0) {
                setButtonEnabledStyle(submitButton, true);
            } else {
                setButtonEnabledStyle(submitButton, false);
            }

            if (isChecked) {
                agreeCheckBox.setSelected(true);
            } else {
                agreeCheckBox.setSelected(false);
            }
        }
    };

    // 短信验证码发送结果处理
    static void onSmsCodeResult(RegisterActivity activity, NetResult result) {
        // The dialog is dismissed before the branch, so success and failure both end the loading
        // state.
        activity.dismissDialog();
        // Only 1001 is treated as success; any other code falls into the failure branch.
        if (result.code == 1001) {
            ToastHelper.show(activity, "验证码已发送至您的手机，请注意查收");
            Intent intent = new Intent(activity, SetPwdActivity.class);
            // The number travels under "ext_normal1" and the calling screen's name under
            // "ext_normal2", so SetPwdActivity can tell this flow apart.
            intent.putExtra("ext_normal1", activity.phoneNumber);
            intent.putExtra("ext_normal2", "RegisterActivity");
            activity.startActivity(intent);
        } else {
            // The button is re-enabled so the user can retry, and the toast only appears when
            // shouldShowMessage allows it.
            activity.submitButton.setClickable(true);
            if (activity.shouldShowMessage(result)) {
                ToastHelper.show(activity, result.message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        titleView.setText("");
        phoneInput = (EditTextWithDel) findViewById(R.id.phone_input);
        phoneInput.addTextChangedListener(phoneWatcher);
        statusText = (TextView)findViewById(R.id.text_login_status);

        tipLayout = (RelativeLayout) findViewById(R.id.register_register_agreement);
        tipLayout.setVisibility(View.VISIBLE);
        agreementText = (TextView) findViewById(R.id.register_agreement);

        //协议部分变色
        SpannableStringBuilder style = new SpannableStringBuilder(agreementText.getText().toString());
        // The color runs from index 7 to the end of the text as it was read, so the first seven
        // characters keep the default color.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_form_text_color)), 7, agreementText.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        agreementText.setText(style);

        submitButton = (Button)findViewById(R.id.register_next);
        agreeCheckBox = (ImageView)findViewById(R.id.register_agree);
        // The agreement starts selected, so the button's first state depends only on the field.
        agreeCheckBox.setSelected(true);
        // Trimmed text is used, so a field holding only spaces leaves the button disabled.
        setButtonEnabledStyle(submitButton, phoneInput.getText().toString().trim().length() > 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_next:
                submitButton.setClickable(true);
                phoneNumber = phoneInput.getText().toString();
                if (!NumberUtils.isEqual(phoneNumber, "")) {
                    ToastHelper.show(this, "手机号码不正确");
                    return;
                }

                // Blocking further taps stops duplicate SMS requests while one is pending;
                // onSmsCodeResult's failure branch and onResume undo this.
                submitButton.setClickable(false);
                NetworkUtils.hideKeyboard(this, phoneInput);
                showDialogById(R.string.dialog_loading_message);

                NetHelper.sendSmsCode(phoneNumber, 1, new SmsSendCallback(this));
                break;
            case R.id.register_agree:
                // The selection is flipped first, and the button state is then recomputed from the
                // new value together with the trimmed phone text.
                v.setSelected(!v.isSelected());
                if (v.isSelected() && phoneInput.getText().toString().trim().length() > 0) {
                    setButtonEnabledStyle(submitButton, true);
                } else {
                    setButtonEnabledStyle(submitButton, false);
                }
                break;
            case R.id.register_agreement:
                // The agreement screen opens only when a network is reported; otherwise a
                // no-network toast is shown.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    startActivity(new Intent(this, AgreementActivity.class));
                } else {
                    ToastHelper.show(this, R.string.toast_no_network);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // After a successful send the failure branch never runs, so returning from SetPwdActivity
        // relies on this call to make next tappable again.
        submitButton.setClickable(true);
        super.onResume();
    }

}
