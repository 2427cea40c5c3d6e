// Stand-in for the Baidu speech SDK's device id helper (the platform's Android id).
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.provider.Settings;

public class Device {
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
