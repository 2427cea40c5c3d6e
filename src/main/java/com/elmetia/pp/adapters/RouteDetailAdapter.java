/*
 * Shows the steps of a driving route as rows of a step number and its instruction text.
 */
package com.elmetia.pp.adapters;

import android.content.Context;

import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.R;
import com.elmetia.pp.models.RouteStepDetail;

/**
 * 驾车路线的分步说明，按顺序编号。
 */
public class RouteDetailAdapter extends BaseListAdapter<RouteStepDetail> {

    public RouteDetailAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, RouteStepDetail step) {
        // The holder's position starts at 0, so the first row shows 1 and the second shows 2.
        holder.setText(R.id.tv_step, String.valueOf(holder.getPosition() + 1));
        holder.setText(R.id.tv_instruction, step.instructions);
    }
}
