/*
 * Shows short text toasts through a single Toast created once from the application context and
 * reused for every message. Each call inflates the toast_bg layout, puts the text into tv_toast,
 * and positions it: top or centre when asked, otherwise at the bottom raised by the pp_65dp
 * dimension. Blank text and string ids of 0 or below show nothing.
 */
package com.elmetia.pp.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import lib.text.util.StringUtils;

public class ToastHelper {
    private static Toast toast;
    static {
        // Built when the class loads, so AppApplication.getInstance() must already return the
        // application before ToastHelper is first used.
        toast = new Toast(AppApplication.getInstance());
    }
    public static void showToastById(Activity activity, int stringId) {
        // Only a positive id is resolved; 0 or a negative id is silently ignored.
        if (stringId > 0) {
            String content = ResourceHelper.getContext().getResources().getString(stringId);
            showToast(activity, content);
        }
    }
    public static void showToastByIdAt(Activity activity, int stringId, int gravity) {
        if (stringId > 0) {
            String content = ResourceHelper.getContext().getResources().getString(stringId);
            showToastAt(activity, content,gravity);
        }
    }
    public static void showToast(Activity activity, String content) {
        showToastAt(activity, content,Gravity.BOTTOM);
    }
    public static void showToastAt(Activity activity, String content,int at) {
        if (!StringUtils.isBlank(content)) {
            // A fresh layout is inflated from the application context on every call and replaces the
            // toast's view.
            View layout = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.toast_bg, null);
            TextView toastText = (TextView) layout.findViewById(R.id.tv_toast);
            toast.setView(layout);
            if (toast == null) {
                toastText.setText(content);
            } else {
                toastText.setText(content);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            // Any other gravity, for example Gravity.LEFT, falls back to bottom. Only that case
            // reads activity, so a null activity works with CENTER or TOP but fails here.
            if (at == Gravity.CENTER||at==Gravity.TOP) {
                toast.setGravity(at, 0, 0);
            } else {
                toast.setGravity(Gravity.BOTTOM, 0, activity.getResources().getDimensionPixelSize(R.dimen.pp_65dp));
            }
            toast.show();
        }
    }
}
