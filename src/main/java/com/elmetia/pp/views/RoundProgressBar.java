/*
 * Setters store their value and call postInvalidate, so they can be called from any thread. onDraw
 * derives every size from the view's shorter side. It draws a faint full ring, then a bright arc
 * for the progress, then the number with its unit below.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a progress of 0 to 100, with a number (the block) and its unit in the middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int progressBlock;
    private String progressBlockUnit = "";

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0–100, so 130 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public void setProgressBlock(int progressBlock) {
        this.progressBlock = progressBlock;
        postInvalidate();
    }

    public void setProgressBlockUnit(String progressBlockUnit) {
        this.progressBlockUnit = progressBlockUnit == null ? "" : progressBlockUnit;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // For a 160 px side, the stroke is 10 px and r is 70 px, which keeps the stroke inside the
        // view.
        float stroke = size / 16f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFFFFFF);
        // Starts at the top (-90°) and sweeps clockwise; progress 25 sweeps 90°.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 2.2f);
        // The number's baseline sits on the centre, so it is drawn just above it.
        canvas.drawText(String.valueOf(progressBlock), cx, cy, paint);
        paint.setTextSize(r / 4.5f);
        // The unit's baseline sits r/2.5 below the centre, 28 px when r is 70.
        canvas.drawText(progressBlockUnit, cx, cy + r / 2.5f, paint);
    }
}
