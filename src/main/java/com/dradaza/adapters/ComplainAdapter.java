/*
 * Lists complaint reasons as a single-choice list: each row shows the reason text and a selected
 * or unselected icon taken from the item's status, with no divider under the final row.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.models.Complain;

public class ComplainAdapter extends BaseListAdapter<Complain> {

	public ComplainAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	@Override
	public void bindView(ViewHolder holder, Complain complain) {
		holder.setText(R.id.tv_content, complain.getContent());
		if(complain.getStatus() == false) {
			holder.setImageResource(R.id.iv_complain, R.drawable.pp_complain_unselected);
		} else {
			holder.setImageResource(R.id.iv_complain, R.drawable.pp_complain_selected);
		}
		// 判断是否是列表最后一项
		if (holder.getPosition() == items.size() - 1) {
			holder.setVisibility(R.id.divider, View.GONE);
		} else {
			holder.setVisibility(R.id.divider, View.VISIBLE);
		}
	}

	/**
	 * Unlike selectItem, this does not call notifyDataSetChanged, so the icons change only when
	 * the list is next redrawn.
	 */
	public void clearStatus(){
		for(Complain complain : items){
			complain.setStatus(false);
		}
	}
	
	public void selectItem(int position) {
		// 首先将所有的状态改为false
		for(Complain complain : items){
			complain.setStatus(false);
		}

		// A position outside the list throws IndexOutOfBoundsException, after every status has
		// already been cleared.
		Complain complain = items.get(position);
		complain.setStatus(true); // 选中点击的项
		// 刷新适配器
		notifyDataSetChanged();
	}
}
