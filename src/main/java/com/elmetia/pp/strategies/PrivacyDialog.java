/*
 * Shows the agreement dialog, with its fixed style and layout, over the activity given at
 * construction, passing in the notice text and the reject and agree handlers.
 */
package com.elmetia.pp.strategies;

import android.app.Activity;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.dialog.AgreementDialog;

/**
 * 首次启动时的用户协议与隐私政策确认框，可用于不是BaseActivity的页面。
 */
public class PrivacyDialog {
    private Activity activity;

    public PrivacyDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String notice, View.OnClickListener rejectListener, View.OnClickListener agreeListener) {
        // AgreementDialog takes the agree listener before the reject listener, the reverse of
        // show's parameter order.
        new AgreementDialog(activity, R.style.agreement_dialog, R.layout.dlg_agreement, notice, agreeListener,
                rejectListener).show();
    }
}
