/*
 * Shows an image with its two bottom corners rounded. draw renders the normal ImageView output
 * into an offscreen bitmap, erases the area outside a quarter-ellipse at each bottom corner with a
 * DST_OUT paint, then copies the bitmap onto the real canvas.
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

public class BottomRoundAngleImageView extends ImageView {
    private int cornerWidth = 5;        //圆角的宽度
    private int cornerHeight = 5;       //圆角的高度

    private Paint cornerPaint;
    private Paint bitmapPaint;

    public BottomRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Fills the region between the corner and an arc of the ellipse 2*cornerWidth by
     * 2*cornerHeight that touches the left and bottom edges; with both sizes 10 and height 100,
     * the arc runs from (10,100) to (0,90).
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, this.getHeight() - cornerHeight);
        path.lineTo(0, this.getHeight());
        path.lineTo(cornerWidth, this.getHeight());
        path.arcTo(new RectF(
                0,
                this.getHeight() - cornerHeight * 2,
                0 + cornerWidth * 2,
                this.getHeight()), 90, 90);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }


    /**
     * The same shape mirrored: the arc spans 0° to 90°, from (width, height-cornerHeight) to
     * (width-cornerWidth, height).
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(this.getWidth() - cornerWidth, this.getHeight());
        path.lineTo(this.getWidth(), this.getHeight());
        path.lineTo(this.getWidth(), this.getHeight() - cornerHeight);
        path.arcTo(new RectF(
                this.getWidth() - cornerWidth * 2,
                this.getHeight() - cornerHeight * 2,
                this.getWidth(),
                this.getHeight()), 0, 90);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }


    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // Attributes are read by index, 1 for width and 0 for height; an absent one leaves the
            // raw 5 as pixels, unscaled by density.
            cornerWidth = ta.getDimensionPixelSize(1, cornerWidth);
            cornerHeight = ta.getDimensionPixelSize(0, cornerHeight);
            ta.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            cornerWidth = (int) (cornerWidth * density);
            cornerHeight = (int) (cornerHeight * density);
        }

        cornerPaint = new Paint();
        cornerPaint.setColor (Color.WHITE);
        cornerPaint.setAntiAlias(true);//设置为抗锯齿
        // DST_OUT keeps destination pixels only where the source is transparent, so the filled
        // corner shapes turn those bitmap pixels transparent; the white color matters only for its
        // alpha.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));	//设置从上方经过叠加后的结果
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero or negative size, so before layout the view draws
        // without corners.
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        // A full-size bitmap is allocated on every draw; ARGB_8888 keeps the alpha channel that
        // holds the cleared corners.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        super.draw(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);

        Shader mShader = new LinearGradient(0, 0, 40, 60, new int[] {Color.RED, Color.GREEN,Color.BLUE}, null, Shader.TileMode.REPEAT);

        canvas.drawBitmap (bitmap, 0, 0, bitmapPaint);
        BitmapUtil.recycle(bitmap);
    }


}
