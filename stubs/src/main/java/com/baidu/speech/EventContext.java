// Stand-in for the Baidu speech SDK's request helper: joins parameters; the speech server is not
// reachable here, so a request fails.
package com.baidu.speech;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class EventContext {
    public EventContext(Context context) {
    }

    public String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    public String httpRequest(String url, Map<String, String> headers, byte[] body, boolean post) throws Exception {
        throw new IOException("speech server not available: " + url);
    }
}
