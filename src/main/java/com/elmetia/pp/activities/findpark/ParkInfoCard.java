/*
 * Drives the park card at the bottom of the find-park map. initialize binds its views from the
 * activity's layout and must run after the content view is set and before showPoi. showPoi fills
 * the card and remembers the park, which onClick then uses to start navigation through the
 * activity or open the park detail. hidePoiCard clears it.
 */
package com.elmetia.pp.activities.findpark;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.FindParkActivity;
import com.elmetia.pp.activities.ParkDetailActivity;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.Poi;

import lib.text.util.StringUtils;

/**
 * Description：找车位地图上点中标注后底部的停车场卡片
 */
public class ParkInfoCard {

    private final FindParkActivity activity;
    private View cardLayout;
    private TextView nameView;
    private TextView descView;
    private TextView distanceView;
    private TextView spaceView;
    /**
     * The park on display; null while the card is hidden, so onClick then ignores clicks.
     */
    private Poi poi;

    public ParkInfoCard(FindParkActivity activity) {
        this.activity = activity;
    }

    public void initialize() {
        cardLayout = activity.findViewById(R.id.rl_poi_park_detail);
        nameView = (TextView) activity.findViewById(R.id.tv_poi_park_name);
        descView = (TextView) activity.findViewById(R.id.tv_poi_park_desc);
        distanceView = (TextView) activity.findViewById(R.id.tv_poi_park_distance);
        spaceView = (TextView) activity.findViewById(R.id.tv_poi_park_space);
    }

    public void showPoi(Poi poi) {
        this.poi = poi;
        nameView.setText(poi.getName());
        // Falls back to the address when the short charge description is empty.
        descView.setText(StringUtils.isEmpty(poi.getCharge_simple_desc()) ? poi.getAddress() : poi.getCharge_simple_desc());
        BDLocation location = AppApplication.getInstance().dataCacheManager.location;
        // Distance is left blank until a location is cached in DataCacheManager.
        distanceView.setText(location == null ? "" : DistanceFormatter.formatDistance(
                new LatLng(location.getLatitude(), location.getLongitude()), poi.getLatLng()));
        // The free-space line shows only when realtime data and its description are present; its
        // colour comes from getRealtimeColor.
        if (poi.getRealtime() != null && !StringUtils.isEmpty(poi.getRealtime().getRealtime_desc())) {
            spaceView.setVisibility(View.VISIBLE);
            spaceView.setText(activity.getString(R.string.pp_poi_free_space, poi.getRealtime().getRealtime_desc()));
            spaceView.setTextColor(ResourceHelper.getColor(poi.getRealtimeColor()));
        } else {
            spaceView.setVisibility(View.GONE);
        }
        cardLayout.setVisibility(View.VISIBLE);
    }

    public void hidePoiCard() {
        poi = null;
        cardLayout.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        if (poi == null) {
            return;
        }
        // The nav icon starts navigation; any other click opens the detail screen, but only when
        // the park has a uuid, passed as park_uuid.
        if (v.getId() == R.id.iv_poi_park_nav) {
            activity.navigateToPoi(poi);
        } else if (!StringUtils.isEmpty(poi.getUuid())) {
            Intent intent = new Intent(activity, ParkDetailActivity.class);
            intent.putExtra("park_uuid", poi.getUuid());
            activity.startActivity(intent);
        }
    }
}
