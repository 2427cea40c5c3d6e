/*
 * Lets the user type a code by hand and runs a lookup for it through FindCarManager, tagged
 * "QrCodeActivity". The confirm button only turns green once more than five characters are
 * entered, and onClick starts the lookup only for exactly six. Progress and errors arrive through
 * handleAction broadcasts that carry that tag. The final answer arrives in queryCallback, which
 * returns result 1000 on success or shows a toast or dialog for the other codes.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.PoiCallback;
import com.elmetia.pp.managers.FindCarManager;
import com.elmetia.pp.models.PoiResult;
import com.elmetia.pp.util.IntentUtils;
import com.elmetia.pp.views.EditTextWithDel;

import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public class QrCodeActivity extends BaseActivity {
    private EditTextWithDel codeInput;
    private Button confirmButton;
    private String inputCode;
    private int scanMode;
    private FindCarManager queryManager;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated after every edit using the untrimmed length. A seven-character entry
            // still enables the button, but onClick then rejects it.
            orderStrategy.applyButtonState(codeInput,confirmButton,
                    s.length()>5,R.drawable.pp_green_btn_selector,R.drawable.pp_gray_btn);
        }
    };

    private void initView() {
        initHeader();
        titleText.setText("\u4e8c\u7ef4\u7801\u7f16\u53f7");
        codeInput = (EditTextWithDel) findViewById(R.id.edt_qrNo);
        codeInput.setBackgroundColor(getResources().getColor(R.color.transparent));
        codeInput.addTextChangedListener(inputWatcher);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // The initial state uses the trimmed text, so leading or trailing spaces alone do not
        // enable the button.
        orderStrategy.applyButtonState(codeInput,confirmButton,
                codeInput.getText().toString().trim().length()>5,
                R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);

    }

    @Override
    public void handleAction(int action, Intent intent) {
        super.handleAction(action, intent);
        if (intent == null) {
            return;
        }

        switch (action) {
            case 107:
                // Only events tagged for this screen are handled, matching the tag given to
                // queryManager in onCreate.
                if (intent.getStringExtra("tag_action").equals("QrCodeActivity")) {
                    showLoading(R.string.map_loading_prompt);
                }
                break;
            case 106:
                if (intent.getStringExtra("tag_action").equals("QrCodeActivity")) {
                    int flag = intent.getIntExtra("extra_data", 0);
                    switch (flag) {
                        case 100:
                            // Retries the lookup with the saved code only while this activity is
                            // on top; otherwise the spinner is simply removed.
                            if (IntentUtils.getTopActivityName(this).equals("com.elmetia.pp.activities.QrCodeActivity")) {
                                showLoading(R.string.map_loading_prompt);
                                queryManager.startScanTask(scanMode, inputCode);
                            }else{
                                dismissLoading();
                            }
                            break;
                        case 106:
                            dismissLoading();
                            showToastText("\u5730\u56fe\u52a0\u8f7d\u5931\u8d25");
                            break;
                        case 104:
                            showLoadingText("\u6b63\u5728\u89e3\u6790");
                            break;
                    }
                }
                break;
            // Network errors are handled whatever their tag.
            case 1104:
                showToast(R.string.pp_net_error);
                dismissLoading();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrcode);
        setPageTag("QrCodeActivity");
        // The order and dialog strategies must exist before initView and queryCallback use
        // orderStrategy and dialogStrategy.
        initOrderStrategy();
        initDialogStrategy();
        queryManager = new FindCarManager(this, "QrCodeActivity");
        queryManager.setListener(queryCallback);
        scanMode = getIntent().getIntExtra("ext_normal1", 0);
        initView();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                inputCode = codeInput.getText().toString();
                if (StringUtils.isEmpty(inputCode)) {
                    showToastText("\u8bf7\u8f93\u5165\u4e8c\u7ef4\u7801");
                } else {
                    // Exactly six characters are sent. For example, "12345" fails the empty check
                    // only if blank and otherwise gets the length toast, and "123456" starts the
                    // lookup with the current mode.
                    if (inputCode.length() == 6) {
                        showLoading(R.string.map_loading_prompt);
                        queryManager.startScanTask(scanMode, inputCode);
                    } else {
                        showToastText("\u4e8c\u7ef4\u7801\u53ea\u80fd\u662f6\u4f4d");
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any lookup still running so its callback cannot act on a destroyed screen.
        queryManager.cancelTasks();
    }

    PoiCallback queryCallback = new PoiCallback() {
        @Override
        public void onPoiResult(PoiResult poiResult) {
            LogUtils.log("code================"+ poiResult.code);
            // The spinner is dismissed for every code, including codes outside the cases below,
            // which do nothing else.
            dismissLoading();
            switch (poiResult.code) {
                case 100:
                    // Success returns result 1000 with no data to the caller.
                    setResult(1000, new Intent());
                    finish();
                    break;
                case 200:
                    showToastText(poiResult.message);
                    break;
                case 300:
                    // Code 300 uses a titled dialog when a title is present, and a plain message
                    // otherwise.
                    if (!StringUtils.isBlank(poiResult.title)) {
                        dialogStrategy.showTitledMessage(poiResult.title, poiResult.message);
                    } else {
                        dialogStrategy.showSingleMessage(poiResult.message);
                    }
                    break;

            }
        }
    };
}
