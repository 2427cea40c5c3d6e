// Stand-in for MPAndroidChart's LineData (not served): the data sets a LineChart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        // Each set is cast to LineDataSet here, whereas the library calls the interface's own
        // setter on every set.
        for (ILineDataSet set : dataSets) {
            ((LineDataSet) set).setValueFormatter(formatter);
        }
    }
}
