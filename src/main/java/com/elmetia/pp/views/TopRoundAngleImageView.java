/*
 * An ImageView whose top two corners are cut to rounded shapes. draw renders the normal image into
 * an offscreen ARGB bitmap and erases the area outside a quarter arc at each top corner with a
 * DST_OUT paint. It then copies the bitmap to the real canvas. The radii come from
 * RoundAngleImageView attributes, or are 5 scaled by screen density when no attributes are given.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.util.BitmapUtil;

public class TopRoundAngleImageView extends ImageView {

    private Paint cornerPaint;
    private Paint maskPaint;
    /**
     * Horizontal and vertical corner radii in pixels; when attributes are given, any radius they
     * leave unset keeps 5, unscaled by density.
     */
    private int radiusX = 5;
    private int radiusY = 5;

    public TopRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public TopRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 画左上角
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        // The path fills the region between the square corner and the arc: down the left edge to
        // radiusY, up to the corner, along the top to radiusX, then back along the arc from -90 to
        // -180 degrees.
        path.moveTo(0f, radiusY);
        path.lineTo(0f, 0f);
        path.lineTo(radiusX, 0f);
        path.arcTo(new RectF(0f, 0f, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 画右上角
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0f);
        path.lineTo(getWidth() - radiusX, 0f);
        // Mirror of the left corner: the arc runs from -90 to 0 degrees inside the rightmost box
        // that is 2 * radiusX wide.
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            radiusX = a.getDimensionPixelSize(1,
                    radiusX);
            radiusY = a.getDimensionPixelSize(0,
                    radiusY);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever the path is drawn, leaving the corners
        // transparent; the white color itself never shows.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        maskPaint = new Paint();
        maskPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Erasing in an offscreen bitmap limits the cut to this view's own pixels; the view must
        // have a non-zero size, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        super.draw(canvas1);
        drawTopLeftCorner(canvas1);
        drawTopRightCorner(canvas1);
        LinearGradient  linearGradient = new LinearGradient(0,0, 40, 60, new int[] {Color.RED, Color.GREEN, Color.BLUE},null, Shader.TileMode.REPEAT);
        canvas.drawBitmap(bitmap, 0, 0, maskPaint);
        BitmapUtil.recycle(bitmap);
    }
}
