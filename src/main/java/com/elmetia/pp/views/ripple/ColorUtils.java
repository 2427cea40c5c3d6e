/*
 * Replaces the alpha channel of a packed ARGB colour while keeping its red, green and blue parts;
 * alpha outside 0 to 255 raises IllegalArgumentException.
 */
package com.elmetia.pp.views.ripple;

import android.graphics.Color;

public class ColorUtils {
    public static int withAlpha(int src, int alpha) {
        if(alpha < 0 || alpha > 0xff) {
            throw new IllegalArgumentException("The alpha should be 0 - 255.");
        }
        return Color.argb(alpha, Color.red(src), Color.green(src), Color.blue(src));
    }
}
