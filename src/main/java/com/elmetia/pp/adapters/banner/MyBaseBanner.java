/*
 * Shared base for the app's banners. It keeps the Context and offers three helpers that size an
 * image to the full screen width with a fixed aspect ratio. The Context is cast to Activity to
 * read the screen width, so these banners must be created with an Activity context, or the cast
 * throws ClassCastException.
 */
package com.elmetia.pp.adapters.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.sb.widget.Banner.BaseIndicatorBanner;

public abstract class MyBaseBanner<E, T extends MyBaseBanner<E, T>> extends BaseIndicatorBanner<E, T> {

    public Context context;

    public MyBaseBanner(Context context) {
        this(context, null);
    }

    public MyBaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setImageViewSize(ImageView imageView) {
        int screenWidth = lib.display.util.ScreenUtils.getScreenWidth((Activity) context);
        // Height is the width divided by 2.76 and truncated, so a 1080 px screen gives 391 px.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 1.0 / 2.76)));
    }

    public void setMainImageViewSize(ImageView imageView) {
        int screenWidth = lib.display.util.ScreenUtils.getScreenWidth((Activity) context);
        // Ratio 1.86: a 1080 px screen gives a height of 580 px after truncation.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 1.0 / 1.86)));
    }

    public void setMainImageViewSize1(ImageView imageView) {
        int screenWidth = lib.display.util.ScreenUtils.getScreenWidth((Activity) context);
        // Same size as setMainImageViewSize but with RelativeLayout params, for images whose
        // parent is a RelativeLayout.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 1.0 / 1.86)));
    }
}
