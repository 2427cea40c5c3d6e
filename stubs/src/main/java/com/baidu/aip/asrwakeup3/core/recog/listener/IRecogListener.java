// Stand-in for the Baidu speech demo's recognition listener (only the "finished with error" event).
package com.baidu.aip.asrwakeup3.core.recog.listener;

public interface IRecogListener {
    void onAsrFinishError(int errorCode, String descMessage);
}
