/*
 * Binds bonus task rows: icon, optional new-task badge, name and brief description, then one of
 * four status views. For tasks of type 1 the progress value picks the status, but for some task
 * uuids local data overrides it: the cached user's mobile or car list, a stored add-car flag, or
 * saved preference entries. Other types show a highlighted count of what was gained today. The row
 * and its action views are tagged with the task.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BoundsTask;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

public class TaskAdapter extends BaseListAdapter<BoundsTask> {

	public TaskAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * 创建文本
	 */
	private SpannableStringBuilder buildSpannedText(String prefix, String highlighted, String suffix) {
		// Colors only the middle part: with a prefix of 5 characters and a highlighted part of "
		// 30 ", the span runs from index 5 to 9.
		SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + highlighted + suffix);
		ssb.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.color_00BF70)), prefix.length(), (prefix + highlighted).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * 任务状态
	 */
	private void bindTaskState(int state, ViewHolder holder) {
		// Exactly one of the four views is shown for any state, so a recycled row never keeps a
		// status view from its previous task; any value other than 0, 1 or 2 shows the description
		// view.
		if (1 == state) { // 已完成
			holder.setVisibility(R.id.tv_receive_rewards, View.VISIBLE);
			holder.setVisibility(R.id.iv_received, View.GONE);
			holder.setVisibility(R.id.tv_receive_task, View.GONE);
			holder.setVisibility(R.id.tv_other_desc, View.GONE);
		} else if (2 == state) { // 已领取
			holder.setVisibility(R.id.tv_receive_rewards, View.GONE);
			holder.setVisibility(R.id.iv_received, View.VISIBLE);
			holder.setVisibility(R.id.tv_receive_task, View.GONE);
			holder.setVisibility(R.id.tv_other_desc, View.GONE);
		} else if (0 == state) { // 未完成
			holder.setVisibility(R.id.tv_receive_rewards, View.GONE);
			holder.setVisibility(R.id.iv_received, View.GONE);
			holder.setVisibility(R.id.tv_receive_task, View.VISIBLE);
			holder.setVisibility(R.id.tv_other_desc, View.GONE);
		} else { // 其他状态
			holder.setVisibility(R.id.tv_receive_rewards, View.GONE);
			holder.setVisibility(R.id.iv_received, View.GONE);
			holder.setVisibility(R.id.tv_receive_task, View.GONE);
			holder.setVisibility(R.id.tv_other_desc, View.VISIBLE);
		}
	}

	@Override
	public void bindView(ViewHolder holder, BoundsTask boundsTask) {
		holder.loadImageWithOptions(R.id.iv_icon, boundsTask.getIcon(), R.drawable.pp_task_icon, true);
		// 新任务标示
		if (!StringUtils.isEmpty(boundsTask.getSup_icon())) {
			holder.loadImageWithOptions(R.id.iv_new, boundsTask.getSup_icon(), 0, true);
			holder.setVisibility(R.id.iv_new, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.iv_new, View.GONE);
		}

		holder.setText(R.id.tv_name, boundsTask.getName());
		holder.setText(R.id.tv_desc, boundsTask.getBrief_desc());
		if (1 == boundsTask.getType()) {
			// Progress 1 normally shows the receive-rewards view, but two uuids are rechecked
			// locally and can fall back to the unfinished state.
			if(boundsTask.getProgress() == 1){
				  if("app:mobile:bind".equals(boundsTask.getUuid())){  
					  // Assumes the cached user is non-null, since getMobile is called on it
					  // directly.
					  if(!StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getUser().getMobile())){  //已完成
						  bindTaskState(1, holder);
					  }else{ //未完成
						  
						  bindTaskState(0, holder);
					  }
				  }else if("app:parking:plate:bind".equals(boundsTask.getUuid())){
					  User user = AppApplication.getInstance().dataCacheManager.getUser();
					  boolean addCarSuccess = PrefsProvider.getInstance().getBoolean("addCarSuccess", false);
					  // The plate task counts as unfinished only when the cached user has no cars
					  // and the stored add-car flag is false; either one alone marks it done.
					  if(CollectionUtils.isEmpty(user.getCar_list()) && !addCarSuccess){  //未完成
						  bindTaskState(0, holder);
					  }else{
						  bindTaskState(1, holder);
					  }
				  }else{   //完成
					  bindTaskState(1, holder);
				  }
			}else if(boundsTask.getProgress() == 2){  //type1已完成
				  bindTaskState(2, holder);
			  }else if(boundsTask.getProgress() == 0) { 
				  if("app:access:vehicle:insurance".equals(boundsTask.getUuid())){
					  String data_key = PrefsProvider.buildKey("vehicle_insurance");
					  String data = PrefsProvider.getInstance().getString(data_key, "");
					  if(!StringUtils.isEmpty(data)){  //已完成
						  bindTaskState(1, holder);
					  }else{ //未完成
						  bindTaskState(0, holder);
					  }
				  }else if("app:access:vehicle:store".equals(boundsTask.getUuid())){
					  String data_key = PrefsProvider.buildKey("vehicle_store");
					  String data = PrefsProvider.getInstance().getString(data_key, "");
					  if(!StringUtils.isEmpty(data)){  //已完成
						  bindTaskState(1, holder);
					  }else{ //未完成
						  bindTaskState(0, holder);
					  }
				  }else if("app:mobile:bind".equals(boundsTask.getUuid())){  
					  if(!StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getUser().getMobile())){  //已完成
						  bindTaskState(1, holder);
					  }else{ //未完成
						  
						  bindTaskState(0, holder);
					  }
				  }else if("app:parking:plate:bind".equals(boundsTask.getUuid())){
					  User user = AppApplication.getInstance().dataCacheManager.getUser();
					  boolean addCarSuccess = PrefsProvider.getInstance().getBoolean("addCarSuccess", false);
					  if(CollectionUtils.isEmpty(user.getCar_list()) && !addCarSuccess){  //未完成
						  bindTaskState(0, holder);
					  }else{
						  bindTaskState(1, holder);
					  }
				  }else if("app:submit:idea".equals(boundsTask.getUuid())){  //意见反馈
					  String data_key = PrefsProvider.buildKey("submit_idea");
					  String data = PrefsProvider.getInstance().getString(data_key, "");
					  if(!StringUtils.isEmpty(data)){  //已完成
						  bindTaskState(1, holder);
					  }else{ //未完成
						  bindTaskState(0, holder);
					  }
				  }else if("app:submit:survey".equals(boundsTask.getUuid())){ //调查问卷
					  String data_key = PrefsProvider.buildKey("submit_survey");
					  String data = PrefsProvider.getInstance().getString(data_key, "");
					  if(!StringUtils.isEmpty(data)){  //已完成
						  bindTaskState(1, holder);
					  }else{ //未完成
						  bindTaskState(0, holder);
					  }
				  }else { //没有完成
					  bindTaskState(0, holder);
				  }
			  }
		} else {
			// State -1 falls to the last branch of bindTaskState, showing only the description
			// view that is filled just below.
			bindTaskState(-1, holder);
			// With a gained value of 30 the text is the prefix, then " 30 ", then the suffix, with
			// the padded number in the highlight color.
			SpannableStringBuilder spannedText = buildSpannedText("今日已领取", " " + boundsTask.getToday_gained_value() + " ", "积分");
			holder.setText(R.id.tv_other_desc, spannedText);
		}

		// Tags the row and both action views with the task, so code holding any of these views can
		// get the task back through getTag.
		holder.setTag2(R.id.rl_item, boundsTask);
		holder.setTag2(R.id.tv_receive_rewards, boundsTask);
		holder.setTag2(R.id.tv_receive_task, boundsTask); // 未完成
	}
}
