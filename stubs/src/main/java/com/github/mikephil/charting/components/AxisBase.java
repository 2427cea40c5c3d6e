// Stand-in for MPAndroidChart's AxisBase (not served): axis line, grid, labels, range and label formatter.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * The library's axis also rescales its range to the data and converts its offsets and text size
 * from dp to pixels. This class only stores the settings it is given.
 */
public class AxisBase extends ComponentBase {
    public int axisLineColor = Color.GRAY;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public int labelCount = 6;
    public boolean forceLabels;
    public Float axisMaximum;
    public Float axisMinimum;
    private IAxisValueFormatter formatter;

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /**
     * The count is stored as given, whereas the library clamps it to between 2 and 25.
     */
    public void setLabelCount(int count) {
        labelCount = count;
        forceLabels = false;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * This method takes the label's value, whereas the library's getFormattedLabel takes an index
     * into the axis entries it has computed.
     */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : new DecimalFormat("0.##").format(value);
    }

    /** Label values from min to max: labelCount evenly spaced ones when forced, else round steps. */
    public float[] labelValues(float min, float max) {
        float range = max - min;
        if (range <= 0 || labelCount < 1) {
            return new float[]{min};
        }
        double step = range / (forceLabels ? labelCount - 1 : labelCount);
        double first = min;
        if (!forceLabels) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
            double r = step / magnitude;
            step = (r > 5 ? 10 : r > 2 ? 5 : r > 1 ? 2 : 1) * magnitude;
            first = Math.ceil(min / step) * step;
        }
        int n = (int) Math.floor((max - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }
}
