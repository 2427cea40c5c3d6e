/*
 * A TextView that re-justifies its lines by calling JustifyHelper.justify, acting as its own
 * JustifyHost. onMeasure always runs the parent measure first. It then justifies only when both
 * the font settings and the width differ from the values cached at the last pass, and the width is
 * positive. The measuring flag turns away any measure that runs during that pass. onTextChanged
 * justifies whenever a layout already exists. The same three 512-slot arrays go to every justify
 * call, touch dispatch can be switched off, and both constructors install a LinkMovementMethod if
 * none is set.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class JustifiedTextView extends TextView implements JustifyHelper.JustifyHost {
    /**
     * When false, dispatchTouchEvent returns false without passing the event on, so neither this
     * view nor its link handling receives it.
     */
    boolean dispatchTouchEnabled = true;
    /**
     * True only while onMeasure is inside justify, so any measure that runs during it stops right
     * after the parent measure.
     */
    private boolean measuring = false;

    /**
     * Font state and width cached by the last justification in onMeasure; they are updated
     * together, only when a pass actually runs.
     */
    private Typeface lastTypeface = null;
    private float lastTextSize = 0;
    private float lastTextScaleX = 0;
    private boolean lastFakeBold = false;
    private int lastWidth = 0;

    /**
     * Shared arrays handed to every justify call, from both onMeasure and onTextChanged.
     */
    private int[] lineStarts = new int[512];
    private int[] lineSpaces = new int[512];
    private JustifyHelper.JustifyLine[] lineInfos = new JustifyHelper.JustifyLine[512];

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A movement method set from XML or style is kept; otherwise LinkMovementMethod is
        // installed so links in the text respond to taps.
        if (getMovementMethod() == null) {
            super.setMovementMethod(new LinkMovementMethod());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchTouchEnabled) {
            return super.dispatchTouchEvent(event);
        }
        return dispatchTouchEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //先执行父类的测量，文字相关的属性才是最新的
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //重新排版过程中触发的测量不再重复处理
        if (measuring) {
            return;
        }
        //字体、大小等与上次相比都未改变
        Typeface typeface = getTypeface();
        float textSize = getTextSize();
        float textScaleX = getTextScaleX();
        boolean fakeBold = getPaint().isFakeBoldText();
        // Returns when typeface, size, scale and fake-bold all match the cache, so a width change
        // alone never triggers a pass here.
        if (!(lastTypeface != typeface || lastTextSize != textSize ||
                lastTextScaleX != textScaleX || lastFakeBold != fakeBold)) {
            return;
        }
        //仅在宽度有效且发生变化时重新排版
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Even with a font change, an unspecified (zero) or unchanged width skips the pass and
        // leaves the cache as it was.
        if (width <= 0 || width == lastWidth) {
            return;
        }

        lastTypeface = typeface;
        lastTextSize = textSize;
        lastTextScaleX = textScaleX;
        lastFakeBold = fakeBold;
        lastWidth = width;
        measuring = true;

        try {
            JustifyHelper.justify(this, lineStarts, lineSpaces, lineInfos);
        } finally {
            measuring = false;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Before the first layout, getLayout is null, so justification waits for onMeasure.
        Layout layout = getLayout();
        if (layout != null) {
            JustifyHelper.justify(this, lineStarts, lineSpaces, lineInfos);
        }
    }

    @Override
    public TextView getTextView() {
        return this;
    }

    @Override
    public float getMaxProportion() {
        return 10;
    }

    /**
     * 设置是否分发触摸事件
     */
    public void setDispatchTouchEvent(boolean b) {
        dispatchTouchEnabled = b;
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same movement-method rule as the two-argument constructor.
        if (getMovementMethod() == null) {
            super.setMovementMethod(new LinkMovementMethod());
        }
    }

}
