/*
 * Records the release id as an analytics event through MobclickAgent, then writes both the release
 * id and the chinese text to the log.
 */
package com.elmetia.pp.helpers;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import lib.log.util.LogUtils;

public class AnalyticsLogger {
    public static void logEvent(Context context, String releaseId, String chinese) {

        MobclickAgent.onEvent(context, releaseId);

        LogUtils.log("release id=" + releaseId);
        LogUtils.log("chinese=" + chinese);
    }
}
