/*
 * Animates a rounded progress bar filled with a peach-to-orange gradient. Each onDraw advances
 * drawOffset by 5 pixels, eases its ratio to targetWidth into progress, draws the bar at that
 * fraction of targetWidth, and calls invalidate so the next frame repeats the step. The height
 * comes from the first global layout, and nothing is drawn until setTargetWidth gives a positive
 * width.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elmetia.pp.R;

public class AutoSizeView extends View implements ViewTreeObserver.OnGlobalLayoutListener {
    private Paint paint;
    private int halfMargin;
    private float drawOffset;
    private int viewHeight;
    private float targetWidth;
    private boolean firstLayout = true;

    interface ProgressListener {
        void onProgress(float progress);
    }

    ProgressListener callBack;

    float progress = 0;

    public AutoSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        halfMargin = (int) (getResources().getDimensionPixelSize(R.dimen.margin_15dp) / 2f);
        // The animation starts one full margin in rather than at zero; if the dimension is 15
        // pixels, halfMargin truncates 7.5 to 7 and drawOffset starts at 14.
        drawOffset = 2 * halfMargin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LinearGradient progressGradient = new LinearGradient(0, 0, targetWidth, viewHeight, Color.parseColor("#FFDAC4"), Color.parseColor("#FF9C61"), Shader.TileMode.MIRROR);
        paint.setShader(progressGradient);
        paint.setAntiAlias(true);
        // Reads the previous frame's progress, so the drawn width and the callback value trail the
        // update below by one frame.
        float currentDrawWidth = progress * targetWidth;
        if (targetWidth > 0) {
            // eases from 0 to 1 along a cosine curve as drawOffset approaches targetWidth
            progress = (float) (Math.cos(Math.PI * (1 + drawOffset * 1.f / targetWidth)) / 2d) + 0.5f;
            if (progress > 1) {
                progress = 1f;
            }
            drawOffset += 5;
            if (callBack!=null){
                callBack.onProgress(currentDrawWidth);
            }
            // Beyond targetWidth the cosine would fall again, so this clamp holds progress at 1.
            if (drawOffset > targetWidth) {
                drawOffset = targetWidth;
            }
            RectF rf;
            // Early on, the rectangle reaches half of margin_mid past the current width; this
            // check keeps that extension within targetWidth.
            if (currentDrawWidth < targetWidth - (getResources().getDimensionPixelSize(R.dimen.margin_mid) / 2f)) {
                rf = new RectF(0, 0, currentDrawWidth + (getResources().getDimensionPixelSize(R.dimen.margin_mid) / 2f), viewHeight);
            } else {
                rf = new RectF(0, 0, currentDrawWidth, viewHeight);
            }
            canvas.drawRoundRect(rf, 25, 25, paint);
        }
        invalidate();
    }

    @Override
    public void onGlobalLayout() {
        // Later size changes never update viewHeight.
        if (firstLayout) {
            getWidth();
            viewHeight = getHeight();
            firstLayout = false;
        }

    }

    public void setCallBack(ProgressListener callBack) {
        this.callBack = callBack;
    }

    public void setTargetWidth(float targetWidth) {
        this.targetWidth = targetWidth;
    }
}
