/*
 * Draws a line chart of average fuel use per 100 km from the refuel list passed as "ext_normal1".
 * onCreate reads the list before initView, which needs its size for the x-axis label count and
 * also creates the label and entry lists. setChartData then fills those lists and hands the data
 * set to the chart. Each x value is an index into labels, and the axis formatter uses it to print
 * that refuel's date text.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.elmetia.pp.R;
import com.elmetia.pp.models.DrivingRefuel;

import lib.display.util.ScreenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OilWearStatisticalActivity extends BaseActivity {

    private LineChart chart;
    private List<DrivingRefuel> refuels;
    private ArrayList<String> labels;
    private ArrayList<Entry> entries;
    private LineDataSet dataSet; // LineDataSet每一个对象就是一条连接线
    private LineData lineData;

    private void initView() {
        initHeader();
        titleText.setText("油耗曲线图");

        chart = (LineChart) findViewById(R.id.chart);

        // Sizes the chart to 95% of screen width and half of screen height. The chart's layout
        // params must be RelativeLayout params for this cast to work.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chart.getLayoutParams();
        layoutParams.width = (int)(ScreenUtils.screenWidth(this) * 0.95f);
        layoutParams.height = (int)(ScreenUtils.screenHeight(this) * 0.5f);
        chart.setLayoutParams(layoutParams);

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("正在加载数据");
        chart.setHighlightPerDragEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        // More than 15 records gives size/2 labels, otherwise size-1. For example 10 records give
        // 9 labels and 16 give 8. The count uses all refuels, including ones without economy data
        // that are left out of the plot.
        int count = refuels.size() > 15 ? (refuels.size() / 2) : refuels.size() - 1;
        xAxis.setLabelCount(count, true);
        xAxis.setLabelRotationAngle(90f);
        xAxis.setYOffset(10f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        AxisBase rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setXOffset(10f);

        // These lists are created here, so initView must run before setChartData.
        labels = new ArrayList<>();
        entries = new ArrayList<>();
        chart.getLegend().setEnabled(false);
    }

    /**
     * Walks the list from its last element to its first, so the chart shows it in reverse order.
     * Records with no economy object are skipped.
     */
    private void setChartData(List<DrivingRefuel> refuels) {
        int count = 0;
        for (int i = refuels.size() - 1; i >= 0; i--) {
            DrivingRefuel refuel = refuels.get(i);
            if (refuel.getEconomy() != null) {
                labels.add(refuel.getFormatWhen());
                entries.add(new Entry(count, refuel.getEconomy().getAvg_amount_per_100km()));
                // count advances only for plotted records, so entry x and the labels index stay
                // aligned. If the second of three records is skipped, x values 0 and 1 map to
                // labels 0 and 1.
                count++;
            }
        }

        // 创建一个数据集,并给它一个标签
        dataSet = new LineDataSet(entries, "油耗");
        dataSet.setCircleRadius(4.0f);

        // 设置曲线的颜色
        dataSet.setCircleColor(getResources().getColor(R.color.title_background_color));
        dataSet.setColor(getResources().getColor(R.color.title_background_color));
        dataSet.setLineWidth(2f);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // 将所有的需要显示的数据集dataSets,传入LineData对象
        lineData = new LineData(dataSets);
        // Point values are shown with two decimals, so 7.456 is drawn as "7.46".
        lineData.setValueFormatter(new TwoDecimalFormatter());

        // 将数据传入到chart中显示
        chart.setData(lineData);

        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float x is truncated to an index, and anything outside labels prints as an
                // empty string instead of throwing.
                int index = (int) value;
                if (index < 0 || index >= labels.size()) {
                    return "";
                }
                return labels.get(index);
            }
        });

        // 动画
        chart.setVisibility(View.VISIBLE);
        chart.animateX(1000);
    }

    /**
     * Inner (non-static) formatter holding one DecimalFormat per instance; the "0.00" pattern
     * always prints two fraction digits.
     */
    public class TwoDecimalFormatter implements IValueFormatter {

        private DecimalFormat formatter;

        public TwoDecimalFormatter() {
            formatter = new DecimalFormat("0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return formatter.format(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_oilwear_statistical);
        setPageTag("OilWearStatisticalActivity");

        // Unchecked cast of the extra. initView reads refuels.size(), so the extra must be present
        // before initView runs.
        refuels = (List<DrivingRefuel>)getIntent().getSerializableExtra("ext_normal1");

        initView();
        setChartData(refuels);
    }

}
