// Stand-in for the Baidu speech demo's recognizer (no microphone here): a recognition reports
// "no speech recognised" to its listener. isInited holds from creation until release().
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;
import android.speech.SpeechRecognizer;

import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;

import java.util.Map;

public class MyRecognizer {
    public static boolean isInited;
    private IRecogListener listener;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.listener = listener;
        isInited = true;
    }

    public void setEventListener(IRecogListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        listener.onAsrFinishError(SpeechRecognizer.ERROR_NO_MATCH, "no speech recognised");
    }

    public void release() {
        isInited = false;
    }
}
