/*
 * Binds each comment row with the commenter's name and circular avatar, and makes the avatar open
 * a full-size image screen. The click handler reads the avatar's on-screen position and size at
 * click time, passes them with the avatar URL and a fallback drawable to BigImageActivity, and
 * suppresses the screen transition.
 */
package com.dradaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BigImageActivity;
import com.elmetia.pp.models.ArticleComment;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import lib.text.util.StringUtils;

public class CommentAdapter extends BaseListAdapter<ArticleComment>
{

	public CommentAdapter(Context context, int layoutId)
	{
		super(context, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, ArticleComment comment)
	{
		holder.setText(R.id.tv_name, comment.getUserName());
		ImageView imageView = holder.findView(R.id.iv_avatar);
		// Captured here for the click handler, so a click opens the URL of the comment bound at
		// that time; each rebind of the row installs a new listener in place of the old one.
		final String avatarUrl=comment.getAvatar();
		ImageLoader.getInstance().displayImage(comment.getAvatar(),imageView , com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.pp_default_avatar_02, new CircleBitmapDisplayer()));
		StringUtils.isEmpty(comment.getAvatar());
        
		// 绑定头像的点击事件
		imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//跳转到放大头像界面
				Intent intent=new Intent(context,BigImageActivity.class);
				// Position is read at click time, not bind time, so it reflects any scrolling
				// since the row was bound.
				int [] location = new int[2];
				imageView.getLocationOnScreen(location);
				intent.putExtra("ext_normal1", location[0]);
				intent.putExtra("ext_normal2", location[1]);
				intent.putExtra("ext_normal3", imageView.getWidth());
				intent.putExtra("ext_normal4", imageView.getHeight());
				intent.putExtra("ext_normal5", avatarUrl);
				intent.putExtra("ext_normal6", "CommentThumbListActivity");
				intent.putExtra("ext_normal7", R.drawable.pp_default_avatar_02);
				// context must be an Activity: it is cast to one right after to turn off the
				// transition animation.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(0, 0);
			}
		});
	}
}
