/*
 * Binds ranking rows. The first three ranks get a medal image, colored value text, a level icon
 * and a metal-tinted border, while other ranks show their rank as text on a gray border. Each
 * branch sets every view it touches, so a recycled row never keeps the styling of its last rank.
 * The avatar is loaded as a circle through Universal Image Loader, with a default image when no
 * user is attached.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.ImageLoaderHelper;
import com.elmetia.pp.models.Ranking;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MineRankingAdapter extends BaseListAdapter<Ranking.Mine> {

	public MineRankingAdapter(Context context, int viewResId) {
		super(context, viewResId);
	}

	@Override
	public void bindView(ViewHolder holder, Ranking.Mine mine) {
		// The banner image shows only above the first row of the list.
		holder.setVisibility(R.id.iv_rankingBanner, holder.getPosition() == 0 ? View.VISIBLE : View.GONE);
		if (mine.getRanking() == 1) {
			holder.setVisibility(R.id.iv_rankingNo, View.VISIBLE);
			// Medal ranks clear the rank text so a recycled row does not show an old number over
			// the image.
			holder.setText(R.id.tv_rankingNo, "");
			holder.setImageResource(R.id.iv_rankingNo, R.drawable.pp_level_champion);
			holder.setTextColor2(R.id.tv_balance, context.getResources().getColor(R.color.color_EFBD58));
			holder.setVisibility(R.id.iv_levelIcon, View.VISIBLE);
			holder.setImageResource(R.id.iv_levelIcon, R.drawable.pp_level_champion_icon);
			holder.setBackgroundOrClear(R.id.rl_avatar, R.drawable.pp_ranking_avatar_bg);
			holder.setBackgroundOrClear(R.id.rl_container, R.drawable.pp_gold_border_bg);
		} else if (mine.getRanking() == 2) {
			holder.setVisibility(R.id.iv_rankingNo, View.VISIBLE);
			holder.setText(R.id.tv_rankingNo, "");
			holder.setImageResource(R.id.iv_rankingNo, R.drawable.pp_level_runner_up);
			holder.setTextColor2(R.id.tv_balance, context.getResources().getColor(R.color.color_989898));
			holder.setVisibility(R.id.iv_levelIcon, View.VISIBLE);
			holder.setImageResource(R.id.iv_levelIcon, R.drawable.pp_level_runner_up_icon);
			holder.setBackgroundOrClear(R.id.rl_avatar, R.drawable.pp_ranking_avatar_bg);
			holder.setBackgroundOrClear(R.id.rl_container, R.drawable.pp_silver_border_bg);
		} else if (mine.getRanking() == 3) {
			holder.setVisibility(R.id.iv_rankingNo, View.VISIBLE);
			holder.setText(R.id.tv_rankingNo, "");
			holder.setImageResource(R.id.iv_rankingNo, R.drawable.pp_level_third_winner);
			holder.setTextColor2(R.id.tv_balance, context.getResources().getColor(R.color.color_D88A4B));
			holder.setVisibility(R.id.iv_levelIcon, View.VISIBLE);
			holder.setImageResource(R.id.iv_levelIcon, R.drawable.pp_level_third_winner_icon);
			holder.setBackgroundOrClear(R.id.rl_avatar, R.drawable.pp_ranking_avatar_bg);
			holder.setBackgroundOrClear(R.id.rl_container, R.drawable.pp_cuprum_border_bg);
		} else {
			// Ranks other than 1 to 3, including 0 or negative, use the text rank and hide the
			// medal.
			holder.setVisibility(R.id.iv_rankingNo, View.GONE);
			holder.setText(R.id.tv_rankingNo, mine.getFormatRanking());
			holder.setTextColor2(R.id.tv_balance, context.getResources().getColor(R.color.color_CFCFCF));
			// INVISIBLE keeps the level icon's space, so text lines up with the medal rows.
			holder.setVisibility(R.id.iv_levelIcon, View.INVISIBLE);
			// Passing 0 clears the avatar background for ordinary ranks.
			holder.setBackgroundOrClear(R.id.rl_avatar, 0);
			holder.setBackgroundOrClear(R.id.rl_container, R.drawable.pp_gray_border_bg);
		}
		holder.setText(R.id.tv_levelName, mine.getLevel().getName());
		holder.setText(R.id.tv_balance, mine.getFormatTotalValue());

		ImageView avatar = (ImageView) holder.findView(R.id.iv_avatar);
		// With no user, the avatar falls back to the default image and the name is cleared.
		if (mine.getUser() != null) {
			ImageLoader.getInstance()
					.displayImage(mine.getUser().getAvatar(), avatar, ImageLoaderHelper
							.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02,
									new CircleBitmapDisplayer()));
			holder.setText(R.id.tv_name, mine.getUser().getDisplay_name());
		} else {
			// Cancelling first stops a pending load for this recycled ImageView from overwriting
			// the default avatar.
			ImageLoader.getInstance().cancelDisplayTask(avatar);
			avatar.setImageResource(R.drawable.pp_default_avatar_02);
			holder.setText(R.id.tv_name, "");
		}
	}
}
