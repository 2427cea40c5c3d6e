package com.elmetia.pp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmetia.pp.ActivityStack;

public class IntentUtils {

    /**
     * True when some installed activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Class name of the app's top activity, or "" when none is open.
     */
    public static String getTopActivityName(Context context) {
        Activity top = ActivityStack.getInstance().getTopActivity();
        return top == null ? "" : top.getComponentName().getClassName();
    }
}
