/*
 * Draws two filled wave bands, gray behind and white in front, that scroll horizontally once
 * startAnimation runs. startAnimation drives waveOffset from 0 to waveLength every 2 s, repeating,
 * and each update requests a redraw; onDraw then rebuilds both paths at that offset. The
 * wavelength equals the screen width. The two bands start at different horizontal positions and
 * first curve in opposite directions. The animator is cancelled on detach and restarted on
 * reattach.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import lib.display.util.ScreenUtils;

import com.nineoldandroids.animation.ValueAnimator;

public class WaveView extends View {

    private Path backPath;
    private Path frontPath;
    // 波长
    private int waveLength = 400;
    // 波的偏移量
    private int waveOffset;

    private ValueAnimator waveAnim;

    private Paint backPaint;
    private Paint frontPaint;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPath = new Path();
        frontPath = new Path();
        backPaint = new Paint();
        frontPaint = new Paint();
        // The context must be an Activity; the wavelength is set to the screen width, replacing
        // the 400 default.
        waveLength = ScreenUtils.getScreenWidth((Activity) getContext());

        frontPaint.setColor(ResourceHelper.getColor(R.color.white));
        backPaint.setColor(ResourceHelper.getColor(R.color.gray));
        frontPaint.setAntiAlias(true);
        backPaint.setAntiAlias(true);
        frontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * 画波浪
     */
    private boolean drawBackWave(Canvas canvas) {
        backPath.reset();
        // Baseline 10 dp from the top with control points 12 dp off it; a quadratic curve reaches
        // half its control offset, so each crest lies 6 dp from the baseline.
        int y = ScreenUtils.dpToPx(getContext(), 10);
        int xY = ScreenUtils.dpToPx(getContext(), 12);

        int waveWidth = waveLength;
        int w = waveWidth / 2;
        // Starts more than one wavelength plus the offset left of the view, so a shift of up to
        // waveLength still leaves the left edge covered.
        backPath.moveTo(-waveWidth - waveOffset - waveWidth * 1 / 4, y);
        for (int i = -waveWidth; i <= getWidth() + waveWidth; i += waveWidth) {
            // Each iteration adds one full wavelength as two quadratic halves, each w wide, with
            // the first control point xY above the line and the second xY below.
            backPath.rQuadTo(w / 2, -xY, w, 0);
            backPath.rQuadTo(w / 2, xY, w, 0);
        }
        // Closing the path to the bottom corners turns the wave line into a filled band beneath
        // it.
        backPath.lineTo(getWidth(), getHeight());
        backPath.lineTo(0, getHeight());
        backPath.close();

        canvas.drawPath(backPath, backPaint);
        return true;
    }

    private void drawFrontWave(Canvas canvas) {
        frontPath.reset();
        int y = ScreenUtils.dpToPx(getContext(), 10);
        int xY = ScreenUtils.dpToPx(getContext(), 12);

        int w = waveLength / 2;
        frontPath.moveTo(-waveLength / 2 - waveOffset, y);
        for (int i = -waveLength; i <= getWidth() + waveLength; i += waveLength) {
            // 贝塞尔曲线中心点的移动
            frontPath.rQuadTo(w / 2, xY, w, 0);
            frontPath.rQuadTo(w / 2, -xY, w, 0);
        }
        frontPath.lineTo(getWidth(), getHeight());
        frontPath.lineTo(0, getHeight());
        frontPath.close();

        canvas.drawPath(frontPath, frontPaint);
    }

    /**
     * 动画开始
     */
    public void startAnimation() {
        // Cancelling first keeps a second call from leaving two animators updating waveOffset.
        if (waveAnim != null) {
            waveAnim.cancel();
        }
        // A linear interpolator moves the offset evenly, and a shift of one full wavelength
        // redraws the same shape, so each repeat continues without a jump.
        waveAnim = ValueAnimator.ofInt(0, waveLength);
        waveAnim.setDuration(2000L);
        // 无限重复
        waveAnim.setRepeatCount(-1);
        waveAnim.setInterpolator(new LinearInterpolator());

        waveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveOffset = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        waveAnim.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only an animator that startAnimation already created; a view that was never
        // started stays still.
        if (waveAnim != null && !waveAnim.isRunning()) {
            waveAnim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnim != null) {
            waveAnim.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackWave(canvas);
        drawFrontWave(canvas);
    }
}
