/*
 * Shows each city name, marks the GPS-located city, and hides the divider under the final row.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.models.City;

public class CityAdapter extends BaseListAdapter<City> {

	public CityAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, City city) {
		holder.setText(R.id.tv_name, city.getCity());
		
		if (city.isGps()) {
			holder.setVisibility(R.id.tv_mark, View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so the row keeps the same layout
			// whether or not it is marked.
			holder.setVisibility(R.id.tv_mark, View.INVISIBLE);
		}
		// 判断是否是列表最后一项
		if (holder.getPosition() == items.size() - 1) {
			holder.setVisibility(R.id.divider_tag, View.INVISIBLE);
		} else {
			holder.setVisibility(R.id.divider_tag, View.VISIBLE);
		}
	}
}
