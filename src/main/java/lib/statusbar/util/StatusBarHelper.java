/*
 * Wraps SystemBarTintManager for one activity, adding switches for a translucent tinted status bar
 * and for dark status-bar icons; setStatusBarColor and setTintEnabled forward to the inherited
 * tint setters.
 */
package lib.statusbar.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/** SystemBarTintManager with the switches the base screen uses. */
public class StatusBarHelper extends SystemBarTintManager {
    /**
     * Kept so the window flags and decor view can be reached from this activity.
     */
    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Lays the content under a translucent status bar and tints the bar. */
    public void setImmersive(boolean immersive) {
        if (immersive) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Tint is enabled exactly when the translucent flag is set, keeping the two in step.
        setStatusBarTintEnabled(immersive);
    }

    /** Dark status-bar icons (from Android 6.0). */
    public void setDarkMode(boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; other system UI flags are kept. That bit
            // gives dark icons on a light bar.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setStatusBarColor(int color) {
        setStatusBarTintColor(color);
    }

    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }
}
