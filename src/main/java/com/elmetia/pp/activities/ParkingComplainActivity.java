/*
 * Collects a fault report for a parked car and sends it with the user's mobile number. The car
 * arrives as a JSON extra parsed in initView, and three tappable reason rows store the chosen
 * reason text and id in fields. Two text watchers mirror the description and mobile edits into
 * fields and re-evaluate the commit button through orderStrategy. Commit checks the mobile number,
 * then posts ticket, serial, park uuid, phone and description, and on success finishes with a
 * result.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.ParkingCar;
import common.device.util.NetworkUtils;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

public class ParkingComplainActivity extends BaseActivity {
    /**
     * Intent extra key whose value is a ParkingCar serialised as a JSON string; it is read back
     * with fastjson in initView.
     */
    public static String EXTRA_PARKING_CAR = "parkingCarStr";
    private EditText complainEdit;
    private EditText mobileEdit;
    private Button commitButton;

    private RelativeLayout complainLayout;
    private TextView reasonText1;
    private TextView reasonText2;
    private TextView reasonText3;
    private ImageView reasonIcon1;
    private ImageView reasonIcon2;
    private ImageView reasonIcon3;
    private TextView lengthText;
    private TextView reasonTitle;
    private TextView descTitle;
    private TextView mobileTitle;

    private ParkingCar parkingCar;
    /**
     * Mirror of complainEdit's text, kept current by complainWatcher so the button checks and
     * submitComplaint need not read the view.
     */
    private String complainText = "";
    private String mobile = "";
    /**
     * Text of reason row 1 or 2 when one of them is chosen; empty for reason 3, whose text comes
     * from the description box instead.
     */
    private String reason = "";
    /**
     * Zero until a reason row is tapped, then the R.id of that row; updateCommitButtonForMobile
     * compares it against the three row ids.
     */
    private int selectedReasonId = 0;

    private TextWatcher complainWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        // Runs after every edit, so complainText never lags the box when the button state is
        // recomputed.
        @Override
        public void afterTextChanged(Editable arg0) {
            complainText = arg0.toString();
            updateCommitButtonForComplain();

        }

    };

    private TextWatcher mobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        // Also fires when initView pre-fills the number, because the listener is attached first;
        // selectedReasonId is still zero then, so neither branch of updateCommitButtonForMobile
        // changes the button.
        @Override
        public void afterTextChanged(Editable arg0) {
            mobile = arg0.toString();
            updateCommitButtonForMobile();
        }
    };

    /**
     * Must run after setContentView and initOrderStrategy, since it looks up views and calls
     * orderStrategy.
     */
    private void initView() {
        if (getIntent().hasExtra(EXTRA_PARKING_CAR)) {
            parkingCar = JSON.parseObject(getIntent().getStringExtra(EXTRA_PARKING_CAR), ParkingCar.class);
        }

        initHeader();
        titleText.setText("故障报错");

        complainEdit = (EditText) findViewById(R.id.edt_complain);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        commitButton = (Button) findViewById(R.id.btn_commit);
        complainEdit.addTextChangedListener(complainWatcher);
        mobileEdit.addTextChangedListener(mobileWatcher);

        complainLayout = (RelativeLayout) findViewById(R.id.rl_complain);
        reasonText1 = (TextView) findViewById(R.id.tv_tip_reason_1);
        reasonText2 = (TextView) findViewById(R.id.tv_tip_reason_2);
        reasonText3 = (TextView) findViewById(R.id.tv_tip_reason_3);
        reasonIcon1 = (ImageView) findViewById(R.id.iv_tip_reason_1);
        reasonIcon2 = (ImageView) findViewById(R.id.iv_tip_reason_2);
        reasonIcon3 = (ImageView) findViewById(R.id.iv_tip_reason_3);
        lengthText = (TextView) findViewById(R.id.tv_length);

        reasonTitle = (TextView) findViewById(R.id.tv_tip_reason);
        descTitle = (TextView) findViewById(R.id.tv_tip_desc);
        mobileTitle = (TextView) findViewById(R.id.tv_tip_mobile);

        // Each label gets a trailing "*" marked by setRequiredLabel as a required-field sign.
        setRequiredLabel(reasonTitle, "选择故障原因 ", "*");
        setRequiredLabel(descTitle, "故障描述 ", "*");
        setRequiredLabel(mobileTitle, "留下您的手机号，方便客服与您联系 ", "*");

        // 更新电话
        String mobileNumber = AppApplication.getInstance().dataCacheManager.getUser().getMobile();
        if (!StringUtils.isBlank(mobileNumber)) {
            mobile = mobileNumber;
            mobileEdit.setText(mobileNumber);
        }

        // Starts the button in the inactive state; updateInitialCommitState may switch it on
        // straight afterwards.
        orderStrategy.applyButtonState(complainEdit, commitButton, false, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
    }

    /**
     * The values are snapshotted into finals before the request so the callback and request use
     * the text as it was at tap time.
     */
    private void submitComplaint() {
        final String tel = mobile;
        // For reason 1 or 2 the reason text is appended after whatever is in complainText, even
        // though the box is hidden; for reason 3 reason is empty, so only the typed text is sent.
        final String description = complainText + reason;

        showLoading(R.string.wait);
        NetHelper.create(this).deleteParkingEnter(
                parkingCar.getParking_ticket(), parkingCar.getParking_serial(), parkingCar.getPark_uuid(), tel,
                description, new BeanCallback() {

                    @Override
                    public void onBeanResult(BeanResult result) {
                        dismissLoading();

                        // Only code 1001 counts as success: the activity returns result code 1000
                        // with an empty Intent and closes. Any other code shows the server message
                        // and keeps the form open.
                        if (1001 == result.code) {
                            Intent data = new Intent();
                            setResult(1000, data);
                            finish();
                        } else {
                            showToastText(result.message);
                        }
                    }
                });
    }

    /**
     * Blank number and bad format give different toasts; only a passing number reaches
     * submitComplaint.
     */
    private void validateAndSubmit() {
        if (StringUtils.isBlank(mobile)) {
            showToastText(getString(R.string.pp_um_tel_not_empty));
        } else if (!RegexUtils.matches(mobile, "^1[3-9]\\d{9}$")) {
            showToastText(getString(R.string.pp_um_tel_not_error));
        } else {
            submitComplaint();
        }
    }

    /**
     * Exactly one icon is shown selected per branch, so the three rows act as a single choice.
     */
    private void onReasonSelected(int id) {
        switch (id) {
            case R.id.rl_tip_reason_1:
                reasonIcon1.setImageResource(R.drawable.pp_pay_selected);
                reasonIcon2.setImageResource(R.drawable.pp_pay_normal);
                reasonIcon3.setImageResource(R.drawable.pp_pay_normal);
                reason = reasonText1.getText().toString();
                selectedReasonId = id;
                // Rows 1 and 2 hide the description box, so the button only needs a non-empty
                // mobile.
                complainLayout.setVisibility(View.GONE);
                orderStrategy.applyButtonState(complainEdit, commitButton, !StringUtils.isEmpty(mobile),
                        R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
                break;
            case R.id.rl_tip_reason_2:
                reasonIcon1.setImageResource(R.drawable.pp_pay_normal);
                reasonIcon2.setImageResource(R.drawable.pp_pay_selected);
                reasonIcon3.setImageResource(R.drawable.pp_pay_normal);
                reason = reasonText2.getText().toString();
                selectedReasonId = id;
                complainLayout.setVisibility(View.GONE);
                orderStrategy.applyButtonState(complainEdit, commitButton, !StringUtils.isEmpty(mobile), R.drawable.pp_green_btn_selector,
                        R.drawable.pp_gray_btn);
                break;
            case R.id.rl_tip_reason_3:
                reasonIcon1.setImageResource(R.drawable.pp_pay_normal);
                reasonIcon2.setImageResource(R.drawable.pp_pay_normal);
                reasonIcon3.setImageResource(R.drawable.pp_pay_selected);
                reason = "";
                selectedReasonId = id;
                // Row 3 shows the description box and requires both mobile and description before
                // the button is enabled.
                complainLayout.setVisibility(View.VISIBLE);
                orderStrategy.applyButtonState(complainEdit, commitButton, !StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(complainText),
                        R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
                break;
        }
    }

    /**
     * Ignores the selected reason: the button is enabled only when both mobile and description are
     * non-empty, whatever row is chosen.
     */
    private void updateCommitButtonForComplain() {
        if (mobile.length() > 0 && complainText.length() > 0) {
            orderStrategy.applyButtonState(complainEdit, commitButton, true, R.drawable.pp_green_btn_selector,
                    R.drawable.pp_gray_btn);
        } else {
            orderStrategy
                    .applyButtonState(complainEdit, commitButton, false, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    }

    /**
     * With no reason chosen, selectedReasonId is zero and matches neither branch, leaving the
     * button unchanged.
     */
    private void updateCommitButtonForMobile() {
        if (selectedReasonId == R.id.rl_tip_reason_3) {
            if (mobile.length() > 0 && complainText.length() > 0) {
                orderStrategy
                        .applyButtonState(mobileEdit, commitButton, true, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
            } else {
                orderStrategy.applyButtonState(mobileEdit, commitButton, false, R.drawable.pp_green_btn_selector,
                        R.drawable.pp_gray_btn);
            }
        } else if (selectedReasonId == R.id.rl_tip_reason_2 || selectedReasonId == R.id.rl_tip_reason_1) {
            // For rows 1 and 2 this branch only enables; it has no else that turns the button off.
            if (mobile.length() > 0) {
                orderStrategy
                        .applyButtonState(mobileEdit, commitButton, true, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
            }
        }
    }

    /**
     * Called once after initView so a pre-filled mobile number enables the button before any
     * reason is picked.
     */
    private void updateInitialCommitState() {
        if (!StringUtils.isBlank(mobile)) {
            orderStrategy
                    .applyButtonState(mobileEdit, commitButton, true, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    }

    /**
     * Colours only the signal part. For label "故障描述 " (length 5) and signal "*", content has
     * length 6 and the span covers index 5 to 6, just the asterisk.
     */
    private void setRequiredLabel(TextView target, String label, String signal) {
        String content = label + signal;
        SpannableString str = new SpannableString(content);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ED2C2C)), label.length(),
                content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(str);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press outside the focused text box, the soft keyboard is hidden for whichever edit
        // holds focus, then the event is dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, event)) {
                if (mobileEdit.isFocused()) {
                    NetworkUtils.hideSoftInput(this, mobileEdit);
                }
                if (complainEdit.isFocused()) {
                    NetworkUtils.hideSoftInput(this, complainEdit);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window first and fall back to onTouchEvent only if the window
        // did not consume them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Routes clicks by view id: the commit button validates, and the three reason rows share
     * onReasonSelected.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                validateAndSubmit();
                break;
            case R.id.rl_tip_reason_1:
            case R.id.rl_tip_reason_2:
            case R.id.rl_tip_reason_3:
                onReasonSelected(v.getId());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parking_complain);
        setPageTag("ParkingComplainActivity");

        // Set before initOrderStrategy and initView; the field belongs to BaseActivity.
        finishAfterLogin = false;
        initOrderStrategy();
        initView();
        // Must follow initView, which fills mobile and finds the views this uses.
        updateInitialCommitState();
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds; any other focus, including none, gives false.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The bounds test uses strict comparisons, so a touch exactly on an edge counts as
            // outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击位置在输入框内部
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
