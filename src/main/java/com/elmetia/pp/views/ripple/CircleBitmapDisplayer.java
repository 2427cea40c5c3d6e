/*
 * Plugs into Universal Image Loader as a BitmapDisplayer, showing each loaded bitmap as a circle
 * by wrapping it in a CircleDrawable with the configured border width. Only targets that wrap an
 * ImageView are accepted; any other ImageAware raises IllegalArgumentException. The no-argument
 * constructor uses a border width of 0.
 */
package com.elmetia.pp.views.ripple;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CircleBitmapDisplayer implements BitmapDisplayer {
    protected final int borderWidth;

    public CircleBitmapDisplayer() {
        this(0);
    }

    public CircleBitmapDisplayer(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if(!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new CircleDrawable(bitmap, borderWidth));
    }
}
