/*
 * Renders one refuel record as a list row by filling a ViewHolder from a DrivingRefuel in
 * bindView. The date and refuel amount come from the record itself. Fuel use per hundred km,
 * distance driven and cost per km come from the record's Economy. Each cell is a styled two-part
 * string: a grey label line followed by a darker value.
 */
package com.dradaza.adapters;

import android.content.Context;

import com.elmetia.pp.R;
import com.elmetia.pp.models.DrivingRefuel;
import com.elmetia.pp.models.Economy;
import com.elmetia.pp.util.SpanUtils;

public class RefuelItemAdapter extends BaseListAdapter<DrivingRefuel> {

	public RefuelItemAdapter(Context context, int layoutId) {
		super(context, layoutId);
		
	}

	@Override
	public void bindView(ViewHolder holder, DrivingRefuel item) {
		// Read once because all three economy cells depend on it; a null Economy means the record
		// has no computed figures.
		final Economy economy = item.getEconomy();
		
		holder.setText(R.id.tv_date, item.getFormatWhen());
		holder.setText(R.id.tv_oilWear, SpanUtils.buildStyledText(context, "加油：\n", R.color.color_A9A9A9, R.dimen.font_16, item.getFormatMoney() + "元", R.color.color_3c4248, R.dimen.font_16));
		// Without an Economy the three cells still get their labels, with "--" as the value, so
		// every cell is written on each bind.
		if (economy == null) {
			holder.setText(R.id.tv_averageOilWear, SpanUtils.buildStyledText(context, "每百公里：\n", R.color.color_A9A9A9, R.dimen.font_16, "--", R.color.color_3c4248, R.dimen.font_16));
			holder.setText(R.id.tv_mileage, SpanUtils.buildStyledText(context, "行驶：\n", R.color.color_A9A9A9, R.dimen.font_16, "--", R.color.color_3c4248, R.dimen.font_16));
			holder.setText(R.id.tv_averageMileage, SpanUtils.buildStyledText(context, "每公里：\n", R.color.color_A9A9A9, R.dimen.font_16, "--", R.color.color_3c4248, R.dimen.font_16));				
		} else {
			holder.setText(R.id.tv_averageOilWear, SpanUtils.buildStyledText(context, "每百公里：\n", R.color.color_A9A9A9, R.dimen.font_16, economy.getAvgAmount() + "升", R.color.color_3c4248, R.dimen.font_16));
			holder.setText(R.id.tv_mileage, SpanUtils.buildStyledText(context, "行驶：\n", R.color.color_A9A9A9, R.dimen.font_16, economy.getFormatDrivingMileage() + "公里", R.color.color_3c4248, R.dimen.font_16));
			holder.setText(R.id.tv_averageMileage, SpanUtils.buildStyledText(context, "每公里：\n", R.color.color_A9A9A9, R.dimen.font_16, economy.getAvgMoney() + "元", R.color.color_3c4248, R.dimen.font_16));				
		}
		
	}


}
