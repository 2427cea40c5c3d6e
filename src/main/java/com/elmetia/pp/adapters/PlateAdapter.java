/*
 * Lists previously used plates in a fixed history layout, each row showing the province
 * abbreviation joined straight to the number with no separator.
 */
package com.elmetia.pp.adapters;

import android.content.Context;

import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.R;
import com.elmetia.pp.models.Plate;

/**
 * 用过的车牌号记录。
 */
public class PlateAdapter extends BaseListAdapter<Plate> {

    public PlateAdapter(Context context) {
        super(context, R.layout.item_plate_history);
    }

    @Override
    public void bindView(ViewHolder holder, Plate plate) {
        holder.setText(R.id.tv_plate, plate.getAbbr() + plate.getNo());
    }
}
