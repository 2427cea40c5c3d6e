// Stand-in for the Baidu speech demo's online recognition parameters.
package com.baidu.aip.asrwakeup3.uiasr.params;

public class OnlineRecogParams extends CommonRecogParams {
}
