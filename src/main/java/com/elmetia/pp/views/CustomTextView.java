/*
 * Shrinks a TextView's text size until the current text fits the view's width minus its horizontal
 * padding, checking again on every draw. fitTextToWidth measures the text bounds with a copy of
 * the view's paint, lowers the size 1px at a time, then applies the result in pixels.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView {
    private Paint paint;
    private float textSize;
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据区域宽度设置文本大小
     * @param text
     * @param width 控件实际宽度
     */
    private void fitTextToWidth(String text, int width){
        if(width>0){
            paint = new Paint();
            paint.set(getPaint());
            int realWidth = width - getPaddingLeft() - getPaddingRight();
            int boundWidth;
            float[] widths = new float[text.length()];
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            boundWidth = bounds.width();
            textSize = getTextSize();
            // Width 200 with 10px padding on each side leaves 180; text 210px wide at size 40 is
            // shrunk step by step until its bounds are at most 180. The size is never raised again
            // here.
            while (boundWidth > realWidth) {
                textSize--;
                paint.setTextSize(textSize);

                paint.getTextBounds(text, 0, text.length(), bounds);
                boundWidth = bounds.width();
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getText().toString();
        int width = getWidth();
        // 使TextView文本自动缩小以适应宽度
        fitTextToWidth(text, width);
    }
}
