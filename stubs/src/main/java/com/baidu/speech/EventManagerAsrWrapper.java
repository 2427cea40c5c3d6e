// Stand-in for the Baidu speech SDK's recognizer (no microphone here): "asr.start" is answered
// with "asr.finish" reporting that no speech was recognised.
package com.baidu.speech;

import android.content.Context;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class EventManagerAsrWrapper implements EventManager {
    private final List<EventListener> listeners = new ArrayList<>();

    public EventManagerAsrWrapper(Context context) {
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            String result = "{\"error\":" + SpeechRecognizer.ERROR_NO_MATCH + ",\"desc\":\"no speech recognised\"}";
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent("asr.finish", result, null, 0, 0);
            }
        }
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }
}
