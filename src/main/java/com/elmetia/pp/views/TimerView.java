/*
 * Draws a time given in seconds as MM:SS from digit images sized to the view on its first draw.
 * dispatchDraw computes the sizes and loads the scaled digit and colon bitmaps once. On each draw
 * it picks four digit bitmaps through getTimeIcons and draws them left to right with drawDigits.
 * setTime stores the value and requests a redraw.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.util.BitmapUtil;
import lib.log.util.LogUtils;

public class TimerView extends View {

    private boolean needsInit = true;

    private Bitmap colonBitmap;
    private int time = 0;
    private Paint paint;
    private float digitWidth;
    private int width;
    private int height;
    private float digitGap = 0;
    private float digitScale = -1;
    /**
     * Digit images for 0 to 9, indexed by value; slotBitmaps holds the four chosen for minute
     * tens, minute ones, second tens and second ones.
     */
    Bitmap digitBitmaps[] = new Bitmap[10];
    Bitmap slotBitmaps[] = new Bitmap[4];

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void drawDigits(Canvas canvas) {
        // Each digit advances the pen by its width plus one gap; the colon advances it by its own
        // width plus one gap.
        float s = digitGap + digitWidth;
        float pos = 0;

        canvas.drawBitmap(slotBitmaps[0], pos, 0, paint);
        pos += s;

        canvas.drawBitmap(slotBitmaps[1], pos, 0, paint);
        pos += s;

        canvas.drawBitmap(colonBitmap, pos, 0, paint);
        pos += (digitGap + colonBitmap.getWidth());

        canvas.drawBitmap(slotBitmaps[2], pos, 0, paint);
        pos += s;

        canvas.drawBitmap(slotBitmaps[3], pos, 0, paint);
    }

    private void getBitmapRes() {
        for (int i = 0; i < digitBitmaps.length; i++) {
            String name = "time_" + i;
            Drawable d1 = ResourceHelper.getDrawableByName(name);
            digitBitmaps[i] = BitmapUtil.drawableToBitmap(d1);
            if (digitScale < 0) {
                this.digitScale = digitWidth / digitBitmaps[i].getWidth();
            }
            digitBitmaps[i] = BitmapUtil.resizeBitmap(digitBitmaps[i], height, digitWidth);

        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Sizes are taken from getWidth and getHeight at the first draw only, so the view must
        // already be laid out by then.
        if (needsInit) {
            needsInit = false;
            paint = new Paint();
            paint.setAntiAlias(true);

            this.width = getWidth();
            this.height = getHeight();

            // Example: width 340 gives a gap of 12.75 and a digitWidth of (340 - 51) / 17 * 4 =
            // 68; four digits, a colon of width 17 and four gaps fill exactly 340.
            digitGap = (float) (width * 0.15 / 4.0);

            digitWidth = (width - 4 * digitGap) / 17.0f * 4.0f;

            Bitmap c = BitmapUtil.drawableToBitmap(ResourceHelper.getDrawableByName("time_char"));
            c = BitmapUtil.resizeBitmap(c, height, digitWidth / 4);
            colonBitmap = c;

            getBitmapRes();
        }
        getTimeIcons();
        drawDigits(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void getTimeIcons() {
        // Example: 754 s is 12 minutes 34 seconds, giving indices 1, 2, 3, 4.
        int timeIndex[] = {this.time / 60 / 10, this.time / 60 % 10, this.time % 60 / 10, this.time % 60 % 10};
        for (int i = 0; i < timeIndex.length; i++) {
            // Any index outside 1 to 9, such as zero, a negative part or a minute tens value of 10
            // or more, draws the zero image.
            if ((timeIndex[i] > 0) && (timeIndex[i] < digitBitmaps.length)) {
                slotBitmaps[i] = digitBitmaps[timeIndex[i]];
            } else {
                slotBitmaps[i] = digitBitmaps[0];
            }
        }
    }

    public void setTime(int time) {
        this.time = time;
        LogUtils.info("time" + time + "  " + time / 60 / 10 + "  " + time / 60 % 10 + "  " + time % 60 / 10 + "  " + time % 60 % 10);
        invalidate();
    }
}
