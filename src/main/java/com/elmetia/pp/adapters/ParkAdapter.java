/*
 * Shows nearby parks as rows with a name and a check icon; the constructor stores the caller's
 * list itself as the items, so selection flags the caller changes on those objects appear the next
 * time rows are bound.
 */
package com.elmetia.pp.adapters;

import android.content.Context;
import android.view.View;

import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.R;
import com.elmetia.pp.models.Park;

import java.util.List;

/**
 * 车牌缴费时附近可选的停车场；列表与调用方共用，选中项显示勾选图标。
 */
public class ParkAdapter extends BaseListAdapter<Park> {

    public ParkAdapter(Context context, List<Park> parks) {
        super(context, R.layout.item_plate_pay_park);
        items = parks;
    }

    @Override
    public void bindView(ViewHolder holder, Park park) {
        holder.setText(R.id.tv_park_name, park.getName());
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same whether
        // or not the park is selected.
        holder.setVisibility(R.id.iv_selected, park.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }
}
