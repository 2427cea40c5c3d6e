/*
 * Starts and stops the location and update services, keeping the last Intent for each in static
 * fields so that a later stop call can address the same service. The fields are shared across all
 * callers in the process, and a start call overwrites its service's field.
 */
package com.elmetia.pp.helpers;

import android.content.Context;
import android.content.Intent;

import com.elmetia.pp.services.LocService;
import com.elmetia.pp.services.UpdateService;

public class ServiceHelper {
    static Intent updateIntent;
    static Intent locIntent;

    public static void startLocService(Context context) {
        // Stopping first makes every call a restart of LocService rather than just another start
        // command to a running instance.
        stopLocService(context);
        locIntent = new Intent(context, LocService.class);
        context.startService(locIntent);
    }

    public static void stopLocService(Context context) {
        // A stop before any start does nothing, because the intent field is still null.
        if (locIntent != null) {
            context.stopService(locIntent);
        }
    }


    public static void startUpdateService(Context context, String url, String appName,String md5String,boolean isNotification) {
        updateIntent = new Intent(context, UpdateService.class);
        updateIntent.putExtra("url", url);
        updateIntent.putExtra("appName", appName);
        updateIntent.putExtra("isNotification", isNotification);
        updateIntent.putExtra("md5hash", md5String);

        context.startService(updateIntent);
    }

    public static void stopUpdateService(Context context) {
        if (updateIntent != null) {
            // The static UpdateService.downloading flag is cleared before stopService, but only if
            // an update start has been requested earlier in this process.
            UpdateService.downloading = false;
            context.stopService(updateIntent);
        }
    }
}
