// Stand-in for the Baidu speech demo's logger: logs, and passes each line to the handler set.
package com.baidu.aip.asrwakeup3.core.util;

import android.os.Handler;
import android.util.Log;

public class MyLogger {
    private static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void info(String message) {
        Log.i("MyLogger", message);
        if (handler != null) {
            handler.obtainMessage(0, message).sendToTarget();
        }
    }
}
