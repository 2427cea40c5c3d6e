package lib.abc.util;

import android.app.Activity;
import android.content.Intent;

import common.device.util.NetworkUtils;

/** Checks for and starts the Agricultural Bank of China app to pay an order. */
public class AbcPayHelper {
    public static final String ABC_PACKAGE = "com.android.bankabc";

    public static boolean isAppInstalled(Activity activity) {
        return NetworkUtils.isAppInstalled(activity, ABC_PACKAGE);
    }

    public static boolean isAbcAppInstalled(Activity activity) {
        return isAppInstalled(activity);
    }

    /** Opens the bank app with the payment token and the activity it returns to. */
    public static void startPay(Activity activity, String packageName, String activityClassName, String action, String token) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(ABC_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("callbackPackageName", packageName);
        intent.putExtra("callbackClassName", activityClassName);
        intent.putExtra("method", action);
        intent.putExtra("tokenID", token);
        activity.startActivity(intent);
    }
}
