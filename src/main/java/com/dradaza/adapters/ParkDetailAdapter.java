/*
 * Shows each park's name and address and stores the park on the row layout's tag.
 */
package com.dradaza.adapters;

import android.content.Context;

import com.elmetia.pp.R;
import com.elmetia.pp.models.ParkDetail;

public class ParkDetailAdapter extends BaseListAdapter<ParkDetail>{

	public ParkDetailAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, ParkDetail parkDetail) {
		try {
			holder.setText(R.id.name, parkDetail.getName());
			holder.setText(R.id.address, parkDetail.getAddress());
			holder.setViewTag(R.id.item_layout, parkDetail);
		} catch (Exception e) {
			// Errors are printed and swallowed, so a failing row keeps whatever was set before the
			// error.
			e.printStackTrace();
		}
	}
}
