// Stand-in for MPAndroidChart's YAxis (not served): a y axis, its labels drawn beside the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
