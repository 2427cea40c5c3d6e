// Stand-in for the Baidu speech SDK's wake-up engine (no microphone here, so it never wakes).
package com.baidu.speech;

import android.content.Context;

public class EventManagerWp implements EventManager {
    public EventManagerWp(Context context) {
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
    }

    @Override
    public void registerListener(EventListener listener) {
    }

    @Override
    public void unregisterListener(EventListener listener) {
    }
}
