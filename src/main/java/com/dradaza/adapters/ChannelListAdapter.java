/*
 * Binds each payment channel row with its selection mark and a divider. The channel with code
 * "000000" shows the cached user's balance beside its name.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.View;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.util.SpanUtils;

public class ChannelListAdapter extends BaseListAdapter<Channel> {

	public ChannelListAdapter(Context context, int viewResId) {
		super(context, viewResId);
	}

	@Override
	public void bindView(ViewHolder holder, Channel channel) {

		holder.setVisibility(R.id.iv_status, channel.isStatus() ? View.VISIBLE : View.GONE);

		// The last row keeps its divider INVISIBLE, so the divider's space stays reserved.
		holder.setVisibility(R.id.divider, holder.getPosition() == items.size() - 1
				? View.INVISIBLE : View.VISIBLE);

		holder.setTag2(R.id.rl_channel, channel);

		// For code "000000" the name, the balance and the closing text are joined by SpanUtils,
		// all in the same color and font size.
		if ("000000".equals(channel.getCode())) {
			holder.setText(R.id.tv_channel, SpanUtils.buildStyledText(context, channel.getName() + " (余额:", R.color.color_3c4248, R.dimen.font_16,
					AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance(), R.color.color_3c4248, R.dimen.font_16,
					"元)", R.color.color_3c4248, R.dimen.font_16));

		} else {
			holder.setText(R.id.tv_channel, channel.getName());
		}

	}
}
