/*
 * Keeps a live list of parked cars: tick advances every car's counters in place and then redraws,
 * and bindView shows the park name, plate and formatted parking duration and hands the car's
 * record to the pay button's view holder call.
 */
package com.elmetia.pp.adapters;

import android.content.Context;

import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.R;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.util.TimeFormat;

/**
 * 在场车辆列表，停车时长随tick走动；缴费按钮带该车的ParkInfo，点击交给页面的onClick。
 */
public class ParkingOrderAdapter extends BaseListAdapter<ParkInfo> {

    public ParkingOrderAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Adds seconds to each car's parking time and takes them off its remaining free time.
     */
    public void tick(int seconds) {
        for (ParkInfo info : items) {
            info.setParking_time(info.getParking_time() + seconds);
            // Remaining time is clamped at zero: 30 seconds left minus a 60-second tick gives 0,
            // not -30.
            info.setRemaining_time(Math.max(0, info.getRemaining_time() - seconds));
        }
        // Redraw so every visible row is bound again with the new durations.
        notifyDataSetChanged();
    }

    @Override
    public void bindView(ViewHolder holder, ParkInfo info) {
        holder.setText(R.id.tv_park_name, info.getPark_name());
        holder.setText(R.id.tv_plate, info.getPlate());
        holder.setText(R.id.tv_parking_time, TimeFormat.formatDuration(info.getParking_time()));
        holder.setTag2(R.id.tv_pay, info);
    }
}
