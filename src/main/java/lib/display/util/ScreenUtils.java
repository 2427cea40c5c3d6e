/*
 * Converts density-independent and scaled sizes to pixels and reads screen, status-bar,
 * navigation-bar and content-area sizes from the resources, display metrics and window. The bar
 * heights come from the platform's own dimen resources and fall back to 0 when the resource id
 * isn't found.
 */
package lib.display.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;

public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5,
        // cast to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity, which also follows the user's font-size setting, unlike dp2px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static Point getScreenSize(Context context) {
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }

    /** Height divided by width. */
    public static float getScreenRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 wide and 2340 high gives about 2.17; a zero width gives 0 instead of
        // dividing by zero.
        return dm.widthPixels == 0 ? 0 : (float) dm.heightPixels / dm.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimen up by name; an id of 0 means not found and gives 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        // Checked first so that 0 comes back when no bar takes display space, whatever the dimen
        // holds.
        if (!hasNavigationBar(activity)) {
            return 0;
        }
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True when the real display is taller or wider than the usable area, i.e. a navigation bar takes the rest. */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // Example: real height 2340 against usable 2214 means a 126-pixel bar; either dimension
        // counts, so a bar on the side in landscape is found too.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    /** Height of the window's content area (below the status bar and title). */
    public static int getContentHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: a visible frame 2200 high with the content view starting 180 down gives 2020;
        // before layout the top reads 0.
        int top = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return rect.height() - top;
    }
}
