package com.elmetia.pp.helpers;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import common.device.util.NetworkUtils;

public class GpsHelper {

    /**
     * Opens the system location settings when GPS is off; does nothing when it is on.
     */
    public static void enableGps(Activity activity) {
        if (!NetworkUtils.isGpsEnabled(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
