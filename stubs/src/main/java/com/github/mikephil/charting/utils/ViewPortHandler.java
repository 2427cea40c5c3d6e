// Stand-in for MPAndroidChart's ViewPortHandler (not served): the chart's drawing area, passed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    public final RectF contentRect = new RectF();
}
