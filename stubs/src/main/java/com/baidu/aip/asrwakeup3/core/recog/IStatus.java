// Stand-in for the Baidu speech demo's recognition status codes.
package com.baidu.aip.asrwakeup3.core.recog;

public interface IStatus {
    int STATUS_FINISHED = 6;
}
