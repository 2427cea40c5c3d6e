// Stand-in for the Umeng analytics SDK's session record (obfuscated `d.q` in the code): the time
// of the last report.
package com.umeng.analytics;

public class SessionInfo {
    public long lastReportTime;
}
