/*
 * Shows park names as tags in a search list, standing apart from BaseListAdapter with its own
 * inflater and per-view holder.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.models.ParkDetail;

import java.util.ArrayList;
import java.util.List;

public class ParkSearchAdapter extends BaseAdapter {

	private List<ParkDetail> items;
	
	private LayoutInflater inflater;

	public ParkSearchAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList<ParkDetail>();
	}
	
	public void setItems(List<ParkDetail> rlPark) {
		// Keeps the caller's list itself rather than a copy; null is allowed and counts as zero
		// items.
		items = rlPark;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagHolder holder = null;
		//Tag的复用
		if(convertView == null){
			holder = new TagHolder();
			convertView = inflater.inflate(R.layout.act_search_tag_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.evaluate_tv);
			convertView.setTag(holder);
		}else{
			holder = (TagHolder) convertView.getTag();
		}
		ParkDetail parkDetail = (ParkDetail) getItem(position);
		// Appending "" turns a null name into the text "null".
		holder.nameView.setText(parkDetail.getName()+"");
		return convertView;
	}
	
	private final class TagHolder{
		private TextView nameView;
	}
}
