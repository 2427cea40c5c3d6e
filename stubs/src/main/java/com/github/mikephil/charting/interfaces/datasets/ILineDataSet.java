// Stand-in for MPAndroidChart's ILineDataSet (not served): the type LineData holds; LineDataSet is the one kind.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
