/*
 * Fills one list row for an article message: the publisher's avatar drawn as a circle, their name,
 * the formatted time and the referenced article text, then either the message content or a thumb
 * icon depending on the message type.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.models.ArticleMessage;
import com.elmetia.pp.models.User;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ArticleMessageAdapter extends BaseListAdapter<ArticleMessage> {
	
	public ArticleMessageAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	@Override
	public void bindView(ViewHolder holder, ArticleMessage t) {
		ImageView ivAvatar = holder.findView(R.id.iv_avatar);
		// The publisher user must be non-null, since its avatar and name are read without a check.
		User publisher_user = t.getPublisher_user();
		ImageLoader.getInstance().displayImage(publisher_user.getAvatar(), ivAvatar, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02, new CircleBitmapDisplayer()));
		holder.setText(R.id.tv_name, publisher_user.getUserName());
		holder.setText(R.id.tv_time, t.getFormatCreateTime());
		holder.setText(R.id.tv_article, t.getReference_content());
		// A type of exactly "thumb" hides the content text and shows the icon; any other type does
		// the reverse, so both views are reset on every bind of a recycled row.
		if(t.getType().equals("thumb")){
			holder.setVisibility(R.id.tv_content, View.GONE);
			holder.setVisibility(R.id.iv_zan, View.VISIBLE);
		}else{
			holder.setText(R.id.tv_content, t.getContent());
			holder.setVisibility(R.id.tv_content, View.VISIBLE);
			holder.setVisibility(R.id.iv_zan, View.GONE);
		}
		
	}
}
