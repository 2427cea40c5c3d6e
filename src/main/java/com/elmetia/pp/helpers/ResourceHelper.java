/*
 * Reads resources through the application context from AppContext, so callers need no Activity.
 * The name-to-id lookups instead use the Context they are given, searching that context's own
 * package.
 */
package com.elmetia.pp.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceHelper {
    public static Context getContext()
    {
        return AppContext.getAppContext();
    }

    public static int getDimensionPixelSize(int resourceId) {
        return getContext().getResources().getDimensionPixelSize(resourceId);
    }

    public static int getArrayId(Context context, String name) {
        // getIdentifier returns 0 when no array of that name exists, so callers must treat 0 as
        // not found.
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getColor(int id)
    {
        return AppContext.getAppContext().getResources().getColor(id);
    }

    public static Drawable getDrawable(int id)
    {
        return AppContext.getAppContext().getResources().getDrawable(id);
    }

    public static Drawable getDrawableByName(String name)
    {
        // An unknown name yields id 0, and getDrawable(0) then throws Resources.NotFoundException
        // instead of returning null.
        return getContext().getResources().getDrawable(getContext().getResources().getIdentifier(name,"drawable", getContext().getPackageName()));
    }

    public static String getString(int id)
    {
        return AppContext.getAppContext().getResources().getString(id);
    }

    public static int getViewId(Context context, String name) {
        // As with arrays, a view name that is not found gives 0.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
