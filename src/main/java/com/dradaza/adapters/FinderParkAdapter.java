/*
 * Binds FinderPark rows. Name and address are always set. The tip label is shown with fixed text
 * whenever the status is nonzero, and made INVISIBLE (still taking space) when it is zero.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.models.FinderPark;

public class FinderParkAdapter extends BaseListAdapter<FinderPark> {
    public FinderParkAdapter(final Context context, final int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(final ViewHolder holder, final FinderPark item) {
        holder.setText(R.id.tv_name, item.getPark());

        if (item.getStatus() != 0) {
            holder.setVisibility(R.id.tv_nameTip, View.VISIBLE);
            holder.setText(R.id.tv_nameTip, "已下载");
        } else {
            holder.setVisibility(R.id.tv_nameTip, View.INVISIBLE);
        }

        holder.setText(R.id.tv_address, item.getAddress());
    }
}
