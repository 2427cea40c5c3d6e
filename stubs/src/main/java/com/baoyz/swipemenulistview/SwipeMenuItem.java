// Stand-in for SwipeMenuListView's SwipeMenuItem (not served): one menu button (sizes in px, title size in sp).
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    String title;
    int background;
    int icon;
    int width;
    int height;
    int marginRight;
    int titleSize = 14;
    int titleColor = 0xff000000;

    /**
     * Context ignored here; ids stay raw, unlike the library, which loads drawables through it.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMarginRight(int margin) {
        marginRight = margin;
    }

    public void setTitleSize(int size) {
        titleSize = size;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }
}
