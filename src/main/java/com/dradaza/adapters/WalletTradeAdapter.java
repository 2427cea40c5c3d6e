/*
 * Shows each wallet trade's name, its time formatted as year-month-day hours:minutes, and its
 * value with a prefix, coloring the value by its sign.
 */
package com.dradaza.adapters;

import android.content.Context;

import com.elmetia.pp.R;
import com.elmetia.pp.models.WalletTrade;

public class WalletTradeAdapter extends BaseListAdapter<WalletTrade> {

	public WalletTradeAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, WalletTrade walletTrade) {
		holder.setText(R.id.tv_desc, walletTrade.getName());
		holder.setText(R.id.tv_date, walletTrade.getFormatTradeTime("yyyy-MM-dd HH:mm"));
		holder.setText(R.id.tv_singleRates, walletTrade.getFormatValueWithPrefix());
		// Only values above zero get the green color; a value of 5 is green, while 0 or -3 get
		// color_ff6600.
		if(walletTrade.getValue() > 0) {
			holder.setTextColor2(R.id.tv_singleRates, context.getResources().getColor(R.color.green_02BA7C));
		} else {
			holder.setTextColor2(R.id.tv_singleRates, context.getResources().getColor(R.color.color_ff6600));
		}
	}
}
