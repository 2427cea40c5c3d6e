// Stand-in for MPAndroidChart's XAxis (not served): the x axis, its labels drawn below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    public float labelRotationAngle;

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    /** Labels stay centred on their values; the first and last are not moved inside. */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    /** Only BOTTOM is offered, where the labels are always drawn. */
    public void setPosition(XAxisPosition position) {
    }
}
