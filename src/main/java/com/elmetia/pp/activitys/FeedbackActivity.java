/*
 * Collects free-text feedback, submits it and hands any unsent draft back to the calling screen.
 * Text passed in under "ext_normal1" pre-fills the input, and a text watcher restyles the submit
 * button according to whether the trimmed text is non-empty. onClick builds a Feedback record from
 * device, user and app details, serializes it with gson and sends it. onSubmitResult closes the
 * dialog and, on code 1001, clears the input and leaves through onBackPressed. That always returns
 * result 1000 with the current text.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.Feedback;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.User;

public class FeedbackActivity extends BaseActivity {
    EditText contentInput;
    Button submitButton;

    private String contentText;

    /**
     * On success the input is cleared before onBackPressed runs, so the caller receives an empty
     * draft rather than the text just sent.
     */
    static void onSubmitResult(FeedbackActivity activity, NetResult result) {
        activity.dismissDialog();
        if (result.code == 1001) {
            ToastHelper.show(activity, activity.getString(R.string.feedback_success));
            activity.contentInput.setText("");
            activity.onBackPressed();
        } else if (activity.handleNetResult(result)) {
            ToastHelper.show(activity, result.message);
        }
    }

    @Override
    public void onBackPressed() {
        // The current input is returned on every exit, so a caller can pass it back as
        // "ext_normal1" to restore the draft.
        contentText = contentInput.getText().toString();
        setResult(1000, new Intent()
                .putExtra("ext_normal1", contentText));
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit_button: {
                String content = contentInput.getText().toString();
                // This check uses the untrimmed text.
                if (!StringUtils.isEmpty(content)) {
                    NetworkUtils.hideKeyboard(this, contentInput);
                    String mobile = "";
                    User user = AppApplication.getInstance().getUser();
                    // A mobile number is sent only for logged-in users of type 0; in every other
                    // case it stays the empty string.
                    if (user.isLogin()) {
                        mobile = user.getType() != 0 ? "" : user.getMobile();
                    }
                    // The first field is "ANDROID-" followed by the OS release, for example
                    // "ANDROID-10" on release 10.
                    final Feedback feedback = new Feedback(
                            "ANDROID-" + Build.VERSION.RELEASE,
                            Build.MODEL,
                            user.getIdentity(),
                            mobile,
                            content,
                            "YOUR_APP_ID",
                            NetworkUtils.getAppVersion(this));
                    final String json = gson.toJson(feedback);
                    showDialogByStringId(R.string.feedback_submitting);
                    // The mobile goes both inside the JSON and as its own argument; the dialog
                    // shown above is closed in onSubmitResult.
                    NetHelper.submitFeedback(json, mobile, new SubmitCallback(this));
                } else {
                    ToastHelper.show(this, getString(R.string.feedback_hint));
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The draft from the caller may be null; the StringUtils.isEmpty check below guards its
        // use.
        contentText = getIntent().getStringExtra("ext_normal1");

        initViews();

        titleView.setText(getString(R.string.feedback));
        contentInput = (EditText) findViewById(R.id.feedback_content_input);
        if (!StringUtils.isEmpty(contentText)) {
            contentInput.setText(contentText);
            // Puts the cursor at the end of the restored draft.
            contentInput.setSelection(contentText.length());
        }
        contentInput.addTextChangedListener(textWatcher);
        submitButton = (Button) findViewById(R.id.feedback_submit_button);
        // The starting button state is set here because the watcher reacts only to later edits.
        setButtonStyle(submitButton, contentInput.getText().toString().trim().length() > 0);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-evaluated on every edit: typing "  " gives a trimmed length of 0, so the button
            // keeps its empty-input style.
            setButtonStyle(submitButton, s.toString().trim().length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
