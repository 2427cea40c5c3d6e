/*
 * Draws a thin horizontal divider with a small triangular peak, using a 1 dp anti-aliased stroke
 * in color_1A333333. The baseline sits 6 dp below the top and runs to the full screen width.
 * Between 41 dp and 47 dp it is interrupted by two segments that rise to the top edge at 44 dp.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import lib.display.util.ScreenUtils;

public class BrokenLineView extends View {
    private Paint paint;
    private Context context;
    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        paint = new Paint();
        paint.setColor(ResourceHelper.getColor(R.color.color_1A333333));
        paint.setStrokeWidth(ScreenUtils.dpToPx(this.context,1f));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0,ScreenUtils.dpToPx(this.context,6f),ScreenUtils.dpToPx(this.context,41f),ScreenUtils.dpToPx(this.context,6f),paint);
        canvas.drawLine(ScreenUtils.dpToPx(this.context,41f),ScreenUtils.dpToPx(this.context,6f),ScreenUtils.dpToPx(this.context,44f),0,paint);
        canvas.drawLine(ScreenUtils.dpToPx(this.context,44f),0,ScreenUtils.dpToPx(this.context,47f),ScreenUtils.dpToPx(this.context,6f),paint);
        // The last segment ends at the screen width rather than the view width, and the cast
        // requires the view's context to be an Activity.
        canvas.drawLine(ScreenUtils.dpToPx(this.context,47f),ScreenUtils.dpToPx(this.context,6f),ScreenUtils.getScreenWidth((Activity) this.context),ScreenUtils.dpToPx(this.context,6f),paint);
    }
}
