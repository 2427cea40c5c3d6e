/*
 * Static helpers over Android system services: connectivity and GPS state, external storage,
 * package and meta-data lookups, user-agent text, foreground detection and soft-keyboard control.
 * Where a system manager is fetched, a null manager is checked and gives false or no action. Many
 * public methods are plain aliases that forward to one implementation, so changing
 * isNetworkAvailable, isSdcardMounted, getVersionName, getMetaData, isInBackground, hideSoftInput
 * or showSoftInput changes every alias with it. getUserAgent builds on getAppInfo, which builds on
 * getVersionName.
 */
package common.device.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

/** Network, device, app-package and soft-keyboard helpers. */
public class NetworkUtils {

    /**
     * Connected only when an active network exists and reports itself connected; a missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Alias of isNetworkAvailable, as are isNetAvailable and isConnected below.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Same test as isNetworkAvailable, and the active network must also be of the Wi-Fi type, so a
     * connected mobile network gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Without a network, says so and opens the network settings. */
    public static void ensureNetwork(Activity activity) {
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Only the GPS provider is checked, so network-based location being on doesn't count; no
     * LocationManager gives false.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Compares against MEDIA_MOUNTED exactly, so a read-only mount counts as not mounted.
     */
    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return isSdcardMounted();
    }

    public static boolean hasSdCard() {
        return isSdcardMounted();
    }

    /**
     * This app's own package info with no extra flags; null when the package manager can't find
     * it, which the version getters turn into "" or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing package and a null versionName both give "", so callers get a non-null string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * 0 when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** "bundle/versionName" for the web view's user agent. */
    public static String getAppInfo(Context context, String bundleName) {
        // Example: bundle "shop" with version "1.2" gives "shop/1.2"; with no version name it
        // gives "shop/".
        return bundleName + "/" + getVersionName(context);
    }

    /** "bundle/versionName (Android release; model)". */
    public static String getUserAgent(Context context, String bundleName) {
        // Example: bundle "shop", version "1.2", release "10" and model "X" give "shop/1.2
        // (Android 10; X)".
        return getAppInfo(context, bundleName) + " (Android " + getOsVersion() + "; " + getDeviceName() + ")";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The Settings.Secure ANDROID_ID value, or "" when the resolver returns null.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A string meta-data value of the application; "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give ""; non-string values such as
            // integers come back as their toString text.
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMetaString(Context context, String key) {
        return getMetaData(context, key);
    }

    /**
     * Any package name the package manager can resolve counts as installed; the returned info is
     * not used.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when a home-screen shortcut with this title is already there (launcher settings provider). */
    public static boolean isShortcutExists(Context context, String appName) {
        // Queries the launcher favorites provider by title; try-with-resources closes the cursor.
        // A null cursor gives false, and so does any exception, such as a missing provider or a
        // denied permission.
        try (android.database.Cursor c = context.getContentResolver().query(
                android.net.Uri.parse("content://com.android.launcher.settings/favorites?notify=true"),
                new String[]{"title"}, "title=?", new String[]{appName}, null)) {
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** True while the app has no foreground process, i.e. it runs in the background. */
    private static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No ActivityManager or no process list gives false, so the app is then treated as in the
        // foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Finds this app's process by package name; only IMPORTANCE_FOREGROUND counts as
        // foreground, so visible or service importance counts as background.
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // When no running process matches the package name, the app is treated as in the
        // background.
        return true;
    }

    /** A page reached while the app is in the background is opened in a new task. */
    public static boolean shouldOpenInNewTask(Activity activity) {
        return isInBackground(activity);
    }

    /** Alerts are not shown while the app is in the background. */
    public static boolean shouldIgnoreAlerts(Activity activity) {
        return isInBackground(activity);
    }

    /**
     * Uses the field's window token, so the field need not hold focus; a null field or manager
     * does nothing.
     */
    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        hideSoftInput(activity, editText);
    }

    /**
     * Hides against whichever view has focus; with no focused view nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested first because the input method is shown for the focused view;
     * SHOW_IMPLICIT marks the request as not explicitly made by the user.
     */
    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        showSoftInput(activity, editText);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Checked first because toggleSoftInput would close a keyboard that is already open.
        if (imm != null && !isKeyboardShown(activity)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /** The keyboard is taken as shown when it covers more than a quarter of the window. */
    public static boolean isKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        // Example: window height 2000 and visible frame bottom 1200 leave 800 covered, more than
        // 500, so shown; a bottom of 1900 leaves 100, so not shown.
        return root.getHeight() - r.bottom > root.getHeight() / 4;
    }
}
