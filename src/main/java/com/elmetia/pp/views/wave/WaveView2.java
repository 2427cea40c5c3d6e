/*
 * Draws two offset translucent sine bands filling the lower part of the view and redraws about
 * every 30ms, moving the phase on each frame. The height comes from a static dp value that
 * updateHeight changes, after which it asks every live instance to lay out again.
 */
package com.elmetia.pp.views.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Moving wave drawn across the bottom of the home header; its height in dp is shared by all
 * instances and set with updateHeight.
 */
public class WaveView2 extends View {
    /**
     * Weak keys let instances be collected once nothing else refers to them, so the registry
     * doesn't keep views alive.
     */
    private static final Set<WaveView2> VIEWS = Collections.newSetFromMap(new WeakHashMap<WaveView2, Boolean>());
    private static int heightDp = 64;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;

    public WaveView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33FFFFFF);
        VIEWS.add(this);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void updateHeight(Context context, int dp) {
        heightDp = dp;
        for (WaveView2 view : VIEWS) {
            view.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores the parent's spec and takes the shared dp value: 64dp at density 3 gives
        // 192px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), dpToPx(getContext(), heightDp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float amplitude = h / 8f;
        for (int layer = 0; layer < 2; layer++) {
            path.reset();
            path.moveTo(0, h);
            // Points every 4px give one full sine period per view width; the second layer is a
            // quarter period ahead of the first.
            for (int x = 0; x <= w; x += 4) {
                double angle = 2 * Math.PI * x / Math.max(1, w) + phase + layer * Math.PI / 2;
                path.lineTo(x, (float) (h / 2f + amplitude * Math.sin(angle)));
            }
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }
        phase += 0.05f;
        postInvalidateDelayed(30);
    }
}
