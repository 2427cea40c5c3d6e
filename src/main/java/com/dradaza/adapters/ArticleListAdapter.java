package com.dradaza.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.activities.WebViewWithShareActivity;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.models.Article;
import com.elmetia.pp.util.SpanUtils;
import com.elmetia.pp.util.TimeFormat;
import lib.text.util.StringUtils;

public class ArticleListAdapter extends BaseListAdapter<Article> {
	private int unreadCount;
	public ArticleListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	private View.OnClickListener unreadClickListener;
	
	

	public void increaseThumb (int articleId) {
		for (Article article : items) {
			if (article.getId() == articleId) {
				article.setThumb(article.getThumb() + 1);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void bindView(ViewHolder holder, final Article item) {
		holder.setText(R.id.tv_time, TimeFormat.formatRelativeTime(item.getPublish_timestamp()));
        holder.loadImageSimple(R.id.iv_pp_life, item.getHead_image());
		holder.setText(R.id.tv_title, item.getTitle());
		holder.setText(R.id.tv_yuedu_count, item.getDisplay() + "");
		holder.setText(R.id.tv_thumb, item.getThumb() + "");
		
		//头消息的位置上，展示未读消息的条数
		holder.setVisibility(R.id.rl_unreadNum, holder.getPosition() == 0 && unreadCount > 0 ? 0 : 8);      
		holder.setText(R.id.tv_unreadNum, SpanUtils.buildStyledText(context, String.valueOf(unreadCount), R.color.white, 
				R.dimen.font_18, " 条新消息", R.color.white, R.dimen.font_18));
		holder.setOnClickListener2(R.id.rl_unreadNum,unreadClickListener);
		
		
		holder.setOnClickListener2(R.id.rl_superImageText, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//--Logging--
				AnalyticsLogger.logEvent(context, AnalyticsEventKeys.articlesShowDetail,AnalyticsEventKeys.ppCarLifeImageTextMessages);              
				
					Intent intent = new Intent(context,
							WebViewWithShareActivity.class);

				 	intent.putExtra("ext_normal1", item.getDetail_url());
					intent.putExtra("ext_normal2", item.getTitle());
					if (!StringUtils.isEmpty(item.getDetail_scheme())) {
						try {
							intent.putExtra("ext_normal6", Integer.parseInt(item.getDetail_scheme().replace("parking://app/cheshenghuo?id=","")));
						} catch (NumberFormatException e) {
							// Scheme in another form: open the page without the id extra.
						}
					}

					((BaseActivity) context).startIntentIfOnlineNoResult(
							intent, false);
		
				
			}
		});
		
	}

	public void setUnreadClickListener(View.OnClickListener clickListener) {
		this.unreadClickListener = clickListener;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
		notifyDataSetChanged();
	}

	

}
