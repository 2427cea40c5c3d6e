// Stand-in for the Baidu speech demo's recognition dialog base (holds the input set before it opens).
package com.baidu.voicerecognition.android.ui;

import android.app.Activity;

public abstract class BaiduASRDialog extends Activity {
    static DigitalDialogInput input;

    public static void setInput(DigitalDialogInput in) {
        input = in;
    }
}
