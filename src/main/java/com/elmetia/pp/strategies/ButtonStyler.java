package com.elmetia.pp.strategies;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

/**
 * 按输入状态切换按钮的可用状态和背景。
 */
public class ButtonStyler {
    private Activity activity;

    public ButtonStyler(Activity activity) {
        this.activity = activity;
    }

    /**
     * edit is the field the state was computed from (may be null); the button is enabled with
     * enabledBg or disabled with disabledBg.
     */
    public void applyButtonState(EditText edit, Button button, boolean enabled, int enabledBg, int disabledBg) {
        button.setEnabled(enabled);
        button.setBackgroundResource(enabled ? enabledBg : disabledBg);
    }
}
