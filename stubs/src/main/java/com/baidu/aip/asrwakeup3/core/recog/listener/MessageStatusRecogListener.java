// Stand-in for the Baidu speech demo's listener that turns recognition events into handler messages.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;

import com.baidu.aip.asrwakeup3.core.recog.IStatus;

public class MessageStatusRecogListener implements IRecogListener {
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrFinishError(int errorCode, String descMessage) {
        handler.obtainMessage(IStatus.STATUS_FINISHED, errorCode, 0, descMessage).sendToTarget();
    }
}
