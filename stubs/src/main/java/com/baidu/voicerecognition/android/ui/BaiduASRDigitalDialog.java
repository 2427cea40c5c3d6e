// Stand-in for the Baidu speech demo's recognition dialog (no microphone here): it runs the
// recognizer, which reports "no speech recognised" to the listener, and closes with no results.
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public class BaiduASRDigitalDialog extends BaiduASRDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (input != null) {
            input.recognizer.setEventListener(input.listener);
            input.recognizer.start(input.params);
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
