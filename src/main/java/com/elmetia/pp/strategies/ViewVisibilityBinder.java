/*
 * Shows or hides an ImageView according to boolean preferences: one spec string names both the
 * view id and a string-array resource of preference keys.
 */
package com.elmetia.pp.strategies;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.prefs.PrefsProvider;

public class ViewVisibilityBinder {

    private Activity activity;

    public ViewVisibilityBinder(Activity activity) {
        this.activity = activity;
    }

    /**
     * 如果任一偏好关联设置开启了，则返回true。
     * @param suffices 关联偏好标识
     * @return 是否有开启的
     */
    private boolean anyPreferenceEnabled(String[] suffices) {
        // Stops at the first key that is true; an empty array returns false, so the view is
        // hidden.
        boolean result = false;
        for (String suffix : suffices) {
            if (PrefsProvider.getInstance().getBoolean(suffix, false)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 绑定控件的显示与隐藏：以"__"分隔的第二部分为控件id名，整个字符串为偏好标识数组的资源名，
     * 若其中任意偏好为true则显示。
     */
    public void bindVisibility(String spec) {
        // A spec without "__" leaves the view untouched.
        if (!spec.contains("__")) {
            return;
        }
        // 1. 取控件id
        String vid = spec.split("__")[1];
        int rid = ResourceHelper.getViewId(activity, vid);
        ImageView view = (ImageView) activity.findViewById(rid);
        // 2. 取偏好资源
        int pid = ResourceHelper.getArrayId(activity, spec);
        String[] stringArray = activity.getResources().getStringArray(pid);
        // 3. 设置隐藏与显示
        view.setVisibility(anyPreferenceEnabled(stringArray) ? View.VISIBLE : View.GONE);
    }
}
