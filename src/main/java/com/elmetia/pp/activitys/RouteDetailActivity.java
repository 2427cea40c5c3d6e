/*
 * Shows a driving route's total distance and its step instructions in a list. It reads both from
 * the intent, then wraps the steps in an empty first row and an empty last row for the start and
 * end points.
 */
package com.elmetia.pp.activitys;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.adapters.RouteStepAdapter;
import com.elmetia.pp.models.RouteStepDetail;

import java.util.ArrayList;

public class RouteDetailActivity extends BaseActivity {

    TextView distanceText;
    ListView stepList;

    RouteStepAdapter stepAdapter;

    private ArrayList<RouteStepDetail> routeSteps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);

        initViews();
        titleView.setText("");

        distanceText = (TextView) findViewById(R.id.routedetail_distance_tip);
        stepList = (ListView) findViewById(R.id.routedetail_list);

        // The distance arrives already formatted as text under "tag_disance" and fills the
        // placeholder in the tip string.
        distanceText.setText(getString(R.string.route_detail_distance_tip, getIntent().getStringExtra("tag_disance")));
        // If "detail_list" is missing this is null, and the add below throws a
        // NullPointerException.
        routeSteps = (ArrayList<RouteStepDetail>) getIntent().getSerializableExtra("detail_list");
        routeSteps.add(0, new RouteStepDetail(""));  // 起点
        // The list grows by two, so three steps become five rows: row 0 is the start, rows 1 to 3
        // are the steps and row 4 is the end.
        routeSteps.add(routeSteps.size(), new RouteStepDetail(""));  // 终点
        stepAdapter = new RouteStepAdapter(routeSteps);
        stepList.setAdapter(stepAdapter);
    }
}
