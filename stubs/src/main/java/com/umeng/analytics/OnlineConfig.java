// Stand-in for the Umeng analytics SDK's online configuration (obfuscated `e.b` in the code): the
// report interval and whether it has been received.
package com.umeng.analytics;

public interface OnlineConfig {
    long getReportInterval();

    boolean isReady();
}
