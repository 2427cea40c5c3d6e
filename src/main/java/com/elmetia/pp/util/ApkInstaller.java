/*
 * Opens the platform package installer on an apk file and answers whether a package is installed.
 * installApk builds one view intent typed as an Android package, using a content Uri or a raw file
 * Uri depending on the API level. isAppInstalled only forwards to NetworkUtils.
 */
package com.elmetia.pp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import common.device.util.NetworkUtils;

public class ApkInstaller {

    /**
     * Opens the system installer for the apk; from Android N the file goes through the app's
     * FileProvider.
     */
    public static void installApk(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the app manifest, and the file
            // must sit under one of its configured paths, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, "com.elmetia.pp.fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required when the given context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return NetworkUtils.isAppInstalled(context, packageName);
    }
}
