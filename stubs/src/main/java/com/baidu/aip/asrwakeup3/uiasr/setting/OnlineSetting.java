// Stand-in for the Baidu speech demo's online recognition settings screen (referenced as a class only).
package com.baidu.aip.asrwakeup3.uiasr.setting;

public class OnlineSetting {
}
