/*
 * A Button that draws a RippleEffect over its content and routes its clicks through it. Touches go
 * first to Button, then to the helper. performClick and performLongClick only mark a request on
 * the helper. The helper later calls onCancel or onRelease, which invoke Button's performClick and
 * performLongClick respectively.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import com.elmetia.pp.R;
import com.elmetia.pp.views.ripple.RippleEffect;

/**
 * PP 通用Button控件
 */
public class PPCommonButton extends Button implements RippleEffect.Callback {

    private RippleEffect helper;

    public PPCommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPCommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(attrs, defStyleAttr);
    }

    private void initHelper(AttributeSet attrs, int defStyleAttr) {
        // Index 0 of the MaterialView attributes is read as the ripple colour, defaulting to
        // opaque black; the array is recycled right after.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialView, defStyleAttr, 0);

        int color = a.getColor(0, 0xFF000000);

        a.recycle();

        helper = new RippleEffect(getContext(), this, null, color);

        setGravity(Gravity.CENTER);
    }

    @Override
    public void onRelease() {
        super.performLongClick();
    }

    @Override
    public void onCancel() {
        super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the ripple in the layout editor preview.
        if (isInEditMode())
            return;
        helper.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        helper.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superReturn = super.onTouchEvent(event);
        // The helper receives Button's own result and decides what the touch returns.
        return helper.handleTouch(event, superReturn);
    }

    @Override
    public boolean performClick() {
        // Returns the helper's result; the actual click runs later through onCancel.
        return helper.markCancelRequested();
    }

    @Override
    public boolean performLongClick() {
        return helper.markReleaseRequested();
    }
}
