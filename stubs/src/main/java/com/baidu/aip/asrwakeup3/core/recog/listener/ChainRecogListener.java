// Stand-in for the Baidu speech demo's listener that passes events on to several listeners.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import java.util.ArrayList;
import java.util.List;

public class ChainRecogListener implements IRecogListener {
    private final List<IRecogListener> listeners = new ArrayList<>();

    public void addListener(IRecogListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAsrFinishError(int errorCode, String descMessage) {
        for (IRecogListener listener : listeners) {
            listener.onAsrFinishError(errorCode, descMessage);
        }
    }
}
