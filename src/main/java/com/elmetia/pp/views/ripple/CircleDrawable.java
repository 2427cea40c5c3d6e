/*
 * Draws a bitmap clipped to a circle centred in its bounds by filling a circle with a paint whose
 * shader is the bitmap. Whenever the bounds change, the shader matrix is rescaled so the bitmap
 * covers them and the radius is recomputed from the shorter side less the border width. Both
 * values are only set through onBoundsChange, so bounds must be set before the first draw.
 */
package com.elmetia.pp.views.ripple;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
    protected final int borderWidth;
    protected float radius;
    protected final BitmapShader shader;
    protected final Paint paint;
    protected Bitmap bitmap;

    public CircleDrawable(Bitmap bitmap, int borderWidth) {
        this.borderWidth = borderWidth;
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels wherever the scaled bitmap does not reach.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    public void updateShaderMatrix() {
        Rect bounds = getBounds();
        if(bounds == null) {
            return ;
        }
        Matrix matrix = new Matrix();
        float scale;
        // Example: bounds 200x100 on a 100x100 bitmap give scale 2 and scaleH 1, so 2 is kept and
        // the bitmap covers 200x200, overflowing vertically; with no translation the image stays
        // anchored at its top-left.
        scale = (float) bounds.width() / bitmap.getWidth();
        float scaleH = (float) bounds.height() / bitmap.getHeight();
        // scale by the larger factor so the bitmap covers the bounds
        if(!(scale > scaleH)) {
            scale = scaleH;
        }
        matrix.postScale(scale, scale);
        shader.setLocalMatrix(matrix);
    }

    /**
     * Example: bounds 200x100 and border 4 give radius 50-4=46; a border of half the shorter side
     * or more gives a radius of zero or less.
     */
    public void updateRadius() {
        Rect bounds = getBounds();
        if(bounds.width() < bounds.height()) {
            radius = (float) bounds.width() / 2 - borderWidth;
        } else {
            radius = (float) bounds.height() / 2 - borderWidth;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Coordinates are relative to the canvas origin rather than bounds.left and bounds.top,
        // matching the untranslated shader matrix.
        canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
        updateRadius();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because pixels outside the circle are left untouched.
        return PixelFormat.TRANSLUCENT;
    }
}
