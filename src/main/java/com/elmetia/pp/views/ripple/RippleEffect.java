/*
 * Drives a touch ripple for a host view: a circle of the configured colour grows from the touch
 * point while pressed, then on release expands to the full radius and fades out. The host forwards
 * touch events to handleTouch, reports its size through setSize and calls draw from its own
 * drawing. Animations from the nineoldandroids library change radius and alpha by reflection
 * through setRadius and setAlpha, each of which invalidates the view. Cancel and release requests
 * marked by the host are passed to the Callback when the fade ends.
 */
package com.elmetia.pp.views.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ObjectAnimator;

public class RippleEffect {
    /**
     * The two animating flags keep draw showing the circle after pressed is cleared, and also gate
     * restarting and finishing the ripple.
     */
    boolean alphaAnimating;
    boolean radiusAnimating;
    private boolean pressed;
    boolean animating;

    /**
     * Set by the mark methods and cleared only in the fade's end listener, after the callback has
     * been notified.
     */
    private boolean cancelRequested;
    private boolean releaseRequested;

    View view;
    Callback callback;

    private int width;
    private int height;

    private Paint paint;

    private int color;
    private int alphaColor;
    /**
     * Scaled edge slop, used as the starting radius of the press growth.
     */
    private int touchSlop;

    private float centerX;
    private float centerY;
    private float radius;
    /**
     * Half the view's diagonal, set by setSize; it stays 0 until setSize is called.
     */
    private float maxRadius;

    // animation
    private ObjectAnimator animator;
    /**
     * Listener for the press growth. Its start sets alphaAnimating, so a new ACTION_DOWN does not
     * restart the press while it runs; cancelling it, as finishRipple does, also runs
     * onAnimationEnd, which clears the flag.
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener pressListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            alphaAnimating = true;
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            animating = false;
            alphaAnimating = false;
            view.invalidate();
        }
    };

    /**
     * Listener for the release expansion; while radiusAnimating is set, finishRipple returns
     * early, so repeated UP or out-of-bounds MOVE events do not restart it.
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener releaseListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            radiusAnimating = true;
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            animating = false;
            radiusAnimating = false;
            view.invalidate();
        }
    };

    private Interpolator interpolator;
    /**
     * Durations in milliseconds; the fade duration also scales the release expansion.
     */
    private static final float RIPPLE_FADE_DURATION = 300f;
    private static final float RIPPLE_RADIUS_DURATION = 1200f;

    /**
     * An alpha of 33 out of 255 is both the resting ripple alpha and the fade's starting value.
     */
    private static final int BACKGROUND_ALPHA = 33;

    public RippleEffect(Context context, View view, Callback callback, int color) {
        interpolator = new AccelerateDecelerateInterpolator();

        this.view = view;
        this.callback = callback;
        // Paint is built through setColor only when color differs from the initial 0; with color 0
        // paint stays null until setAlpha is called.
        setColor(color);
        touchSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Cancels the press growth, raises the radius to at least a tenth of maxRadius and animates it
     * to maxRadius over a time proportional to the remaining distance.
     */
    private void finishRipple() {
        if (radiusAnimating) {
            return;
        }
        pressed = false;
        cancelAnimation();
        radius = Math.max(radius, maxRadius * 0.1f);
        // Example: maxRadius 100 and radius 40 give (100-40)*300/100 = 180 ms. Radius already at
        // maxRadius gives 0, and maxRadius 0 gives NaN, which casts to 0, so neither expansion nor
        // fade starts.
        int radiusDuration = (int) ((maxRadius - radius) * RIPPLE_FADE_DURATION / maxRadius);
        if (radiusDuration > 0) {
            animator = ObjectAnimator.ofFloat(
                    this, "radius", radius, maxRadius);
            animator.setDuration(radiusDuration);
            animator.setInterpolator(interpolator);
            animator.addListener(releaseListener);
            animator.start();
        }
        // The expansion lasts at most 270 ms because the radius starts at a tenth of maxRadius or
        // more, so the 300 ms fade ends last; with no fade, pending requests are not reported
        // here.
        if (radiusDuration > 0) {
            fadeOut();
        }
        view.invalidate();
    }

    private int computeRippleColor(int color, int alpha) {
        return ColorUtils.withAlpha(color, alpha);
    }

    private int computeBackgroundColor(int color, int alpha) {
        return ColorUtils.withAlpha(color, alpha);
    }

    private void updatePaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(alphaColor);
    }

    /**
     * Target of the "alpha" fade by reflection: recolours the paint with the new alpha and, for a
     * ViewGroup host, clears willNotDraw so the host's draw pass runs.
     */
    public void setAlpha(int alpha) {
        computeBackgroundColor(color, alpha);
        alphaColor = computeRippleColor(color, alpha);

        updatePaint();
        if (view instanceof ViewGroup) {
            view.setWillNotDraw(false);
        }
        view.invalidate();
    }

    /**
     * Only a changed colour resets the alpha to BACKGROUND_ALPHA.
     */
    private void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            setAlpha(BACKGROUND_ALPHA);
        }
    }

    /**
     * Set by the "radius" animations as the ripple grows.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        view.invalidate();
    }

    /**
     * Fades alpha from 33 to 0 through setAlpha; its end listener is the only place pending cancel
     * and release requests reach the callback, cancel first, each flag then cleared.
     */
    private void fadeOut() {
        ObjectAnimator animator =
                ObjectAnimator.ofInt(this, "alpha", BACKGROUND_ALPHA, 0);
        animator.setDuration((long) RIPPLE_FADE_DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                alphaAnimating = true;
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                animating = false;
                alphaAnimating = false;
                if (cancelRequested) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    cancelRequested = false;
                }
                if (releaseRequested) {
                    if (callback != null) {
                        callback.onRelease();
                    }
                    releaseRequested = false;
                }
            }
        });
        animator.start();
    }

    /**
     * Centres the ripple on the touch point and grows it from touchSlop to maxRadius over 1200 ms;
     * storing it in animator lets finishRipple cancel it.
     */
    private void startPressAnimation(MotionEvent motionEvent) {
        centerX = motionEvent.getX();
        centerY = motionEvent.getY();
        animator = ObjectAnimator.ofFloat(
                this, "radius", touchSlop, maxRadius);
        animator.setDuration((long) RIPPLE_RADIUS_DURATION);
        animator.setInterpolator(interpolator);
        animator.addListener(pressListener);
        animator.start();
    }


    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Draws only while pressed or while an animation flag is set; the host must call this from its
     * own draw.
     */
    public void draw(Canvas canvas) {
        if (pressed || alphaAnimating || radiusAnimating) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    /**
     * Returns the previous flag so the caller can tell whether a cancel was already pending.
     */
    public boolean markCancelRequested() {
        boolean melled = cancelRequested;
        cancelRequested = true;
        return melled;
    }

    /**
     * Returns the previous flag; the callback's onRelease fires at the end of the next fade.
     */
    public boolean markReleaseRequested() {
        boolean mel = releaseRequested;
        releaseRequested = true;
        return mel;
    }

    // touch handling
    private void onTouchMove(float x, float y) {

    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Integer division runs before the square root: 100x50 gives sqrt(2500+625) = sqrt(3125),
        // about 55.9.
        maxRadius = (float) Math.sqrt(width * width / 4 + height * height / 4);
    }

    /**
     * Returns handled unchanged except on ACTION_DOWN, which forces true so the host keeps
     * receiving the gesture; getAction is compared whole, so pointer actions carrying index bits
     * fall to default.
     */
    public boolean handleTouch(MotionEvent motionEvent, boolean handled) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishRipple();
                break;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // A press is not restarted while alphaAnimating is set, which covers both a
                // running press growth and a fade.
                if (!alphaAnimating) {
                    startPressAnimation(motionEvent);
                }
                if (!handled) {
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float _x = motionEvent.getX();
                float _y = motionEvent.getY();
                // Leaving the 0..width by 0..height box ends the ripple as a release would; moves
                // inside it do nothing.
                if (_x < 0 || _x > width || _y < 0 || _y > height) {
                    finishRipple();
                } else {
                    onTouchMove(_x, _y);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    public interface Callback {
        void onCancel();
        void onRelease();
    }
}
