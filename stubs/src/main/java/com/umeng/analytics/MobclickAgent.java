// Stand-in for the Umeng analytics SDK: accepts the calls and reports nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * The event is dropped here, unlike Umeng, which records it for upload.
     */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType type, boolean catchCrash) {
        }
    }
}
