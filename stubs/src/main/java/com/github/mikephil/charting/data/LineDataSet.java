// Stand-in for MPAndroidChart's LineDataSet (not served): the points of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public final List<Entry> entries;
    public List<Integer> colors = new ArrayList<>();
    /**
     * The default width here is 1, whereas the library's default is 2.5.
     */
    public float lineWidth = 1f;
    public boolean drawFilled;
    public int fillColor = Color.rgb(140, 234, 255);
    public Drawable fillDrawable;
    public int circleColor = Color.rgb(140, 234, 255);
    public float circleRadius = 8f;
    public boolean drawCircleHole = true;
    public boolean drawCircles = true;
    public int valueTextColor = Color.BLACK;
    public float valueTextSize = 17f;
    public IValueFormatter valueFormatter;

    /**
     * The label is dropped here, though the library keeps it for the legend.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    /**
     * The width is stored as given, whereas the library clamps it and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
        fillDrawable = null;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The replacement chart takes no touches, so no point is ever highlighted. */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
