/*
 * Lets code that has no Context at hand use the application singleton as one.
 */
package com.elmetia.pp.helpers;

import android.content.Context;

import com.elmetia.pp.AppApplication;

public class AppContext {
    public static Context getAppContext() {
        return AppApplication.getInstance();
    }
}
