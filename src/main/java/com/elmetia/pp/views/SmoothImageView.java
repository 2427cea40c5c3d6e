/*
 * Draws its image scaled and shifted from a caller-given screen rectangle to its own bounds over
 * 300ms. Callers set the rectangle with setOriginalBounds and then call startTransform; the
 * animation starts on the first draw once the view has a width, and each frame stores the new
 * fraction and redraws.
 */
package com.elmetia.pp.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * ImageView that opens with a zoom from the on-screen rectangle the picture came from to its
 * own bounds.
 */
public class SmoothImageView extends ImageView {
    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;
    private boolean transformPending;
    /**
     * Animation progress from 0 to 1; at 1 the image draws with no transform.
     */
    private float fraction = 1f;
    private final int[] location = new int[2];

    public SmoothImageView(Context context) {
        super(context);
    }

    public void setOriginalBounds(int width, int height, int x, int y) {
        originalWidth = width;
        originalHeight = height;
        originalX = x;
        originalY = y;
    }

    public void startTransform() {
        transformPending = true;
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Waiting for a non-zero width holds the start until layout, so the zoom isn't run before
        // the view can show it.
        if (transformPending && getWidth() > 0) {
            transformPending = false;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        if (fraction < 1f && originalWidth > 0 && originalHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            getLocationOnScreen(location);
            // Start scale is source size over view size: a 100px-wide source in a 400px-wide view
            // starts at 0.25 and reaches 1 when fraction is 1.
            float sx = (float) originalWidth / getWidth(), sy = (float) originalHeight / getHeight();
            // The shift from the view's screen position to the source's corner shrinks to zero as
            // fraction grows.
            float left = (originalX - location[0]) * (1 - fraction);
            float top = (originalY - location[1]) * (1 - fraction);
            canvas.save();
            canvas.translate(left, top);
            canvas.scale(sx + (1 - sx) * fraction, sy + (1 - sy) * fraction);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
