// Stand-in for MPAndroidChart's LineChart (not served): draws each data set as a polyline with circles, fill and
// value labels, a bottom x axis and a left y axis with the labels their formatters give; no touch, description or legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Never drawn in this chart, though the library's right axis is enabled and shows labels by
     * default.
     */
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private float phaseX = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** The replacement takes no touches: drag, scale, pinch and highlight settings have no effect. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Reveals the lines from left to right in the given time. */
    public void animateX(int durationMillis) {
        // Android's default accelerate-decelerate timing applies here, whereas the library's
        // animateX without an easing reveals the lines at a linear pace.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean drawsLabels(AxisBase axis) {
        return axis.enabled && axis.drawLabels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : ((LineDataSet) set).entries) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        if (xMin > xMax) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float space = yMax > yMin ? (yMax - yMin) * 0.1f : 1f;
        yMin = axisLeft.axisMinimum != null ? axisLeft.axisMinimum : yMin - space;
        yMax = axisLeft.axisMaximum != null ? axisLeft.axisMaximum : yMax + space;
        float xRange = xMax > xMin ? xMax - xMin : 1f, yRange = yMax > yMin ? yMax - yMin : 1f;
        float[] xLabels = xAxis.labelValues(xMin, xMax), yLabels = axisLeft.labelValues(yMin, yMax);

        // content area: room for the left labels and the (possibly rotated) bottom labels
        paint.setTextSize(dp(axisLeft.textSize));
        float left = dp(10), labelWidth = 0;
        if (drawsLabels(axisLeft)) {
            for (float v : yLabels) {
                labelWidth = Math.max(labelWidth, paint.measureText(axisLeft.getFormattedLabel(v)));
            }
            left += labelWidth + dp(axisLeft.xOffset);
        }
        paint.setTextSize(dp(xAxis.textSize));
        float textHeight = paint.getFontSpacing(), bottomSpace = dp(10);
        if (drawsLabels(xAxis)) {
            float width = 0;
            for (float v : xLabels) {
                width = Math.max(width, paint.measureText(xAxis.getFormattedLabel(v)));
            }
            double angle = Math.toRadians(xAxis.labelRotationAngle);
            bottomSpace += dp(xAxis.yOffset) + Math.abs(Math.sin(angle)) * width + Math.abs(Math.cos(angle)) * textHeight;
        }
        RectF content = viewPortHandler.contentRect;
        content.set(left, dp(15), getWidth() - dp(10), getHeight() - bottomSpace);

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(1f);
        for (float v : xLabels) {
            float x = content.left + (v - xMin) / xRange * content.width();
            if (xAxis.enabled && xAxis.drawGridLines) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            // The x labels always go below the content here, while the library's x axis sits at
            // the top unless its position is changed.
            if (drawsLabels(xAxis)) {
                paint.setColor(xAxis.textColor);
                float y = content.bottom + dp(xAxis.yOffset);
                boolean rotated = xAxis.labelRotationAngle != 0;
                canvas.save();
                canvas.rotate(-xAxis.labelRotationAngle, x, y);
                paint.setTextAlign(rotated ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(xAxis.getFormattedLabel(v), x, y + (rotated ? textHeight / 3 : textHeight), paint);
                canvas.restore();
            }
        }
        paint.setTextSize(dp(axisLeft.textSize));
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v : yLabels) {
            float y = content.bottom - (v - yMin) / yRange * content.height();
            if (axisLeft.enabled && axisLeft.drawGridLines) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (drawsLabels(axisLeft)) {
                paint.setColor(axisLeft.textColor);
                canvas.drawText(axisLeft.getFormattedLabel(v), content.left - dp(axisLeft.xOffset), y + paint.getTextSize() / 3, paint);
            }
        }
        if (xAxis.enabled && xAxis.drawAxisLine) {
            paint.setColor(xAxis.axisLineColor);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.enabled && axisLeft.drawAxisLine) {
            paint.setColor(axisLeft.axisLineColor);
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }

        canvas.save();
        canvas.clipRect(0, 0, content.left + phaseX * content.width() + dp(20), getHeight());
        List<ILineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = (LineDataSet) sets.get(s);
            int n = set.entries.size();
            float[] xs = new float[n], ys = new float[n];
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.entries.get(i);
                xs[i] = content.left + (e.getX() - xMin) / xRange * content.width();
                ys[i] = content.bottom - (e.getY() - yMin) / yRange * content.height();
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            if (set.drawFilled && n > 0) {
                path.lineTo(xs[n - 1], content.bottom);
                path.lineTo(xs[0], content.bottom);
                path.close();
                canvas.save();
                canvas.clipPath(path);
                if (set.fillDrawable != null) {
                    set.fillDrawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    set.fillDrawable.draw(canvas);
                } else {
                    canvas.drawColor((set.fillColor & 0xffffff) | 0x55000000);
                }
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.lineWidth));
            for (int i = 1; i < n; i++) {
                paint.setColor(set.colors.get((i - 1) % set.colors.size()));
                canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(set.valueTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                if (set.drawCircles) {
                    paint.setColor(set.circleColor);
                    canvas.drawCircle(xs[i], ys[i], dp(set.circleRadius), paint);
                    if (set.drawCircleHole) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xs[i], ys[i], dp(set.circleRadius) / 2, paint);
                    }
                }
                Entry e = set.entries.get(i);
                paint.setColor(set.valueTextColor);
                // A label is drawn for every entry here; the library by default skips value labels
                // when the data holds 100 entries or more at normal zoom.
                String text = set.valueFormatter != null ? set.valueFormatter.getFormattedValue(e.getY(), e, s, viewPortHandler)
                        : axisLeft.getFormattedLabel(e.getY());
                canvas.drawText(text, xs[i], ys[i] - dp(set.circleRadius) - dp(4), paint);
            }
        }
        canvas.restore();
    }
}
