/*
 * Holds a list of items for a list adapter and leaves the drawing of each row to subclasses.
 * getView gets a ViewHolder for the new or recycled row and passes it, with the item at that
 * position, to bindView, which each subclass fills in. Each method here that changes the list
 * calls notifyDataSetChanged so the attached view redraws.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	public Context context;
	
	/**
	 * Subclasses read this list directly, for example to find the last row; changes made to it
	 * directly do not notify the view.
	 */
	public List<T> items = new ArrayList<T>();
	
	private int layoutId;
	
	public BaseListAdapter(Context context, int layoutId) {
		this.context = context;
		LayoutInflater.from(context);
		this.layoutId = layoutId;
	}
	
	public void addItem(T t) {
		if (t != null) {
			items.add(t);
			notifyDataSetChanged();
		}
	}
	
	public void addItems(List<T> list) {
		if (!CollectionUtils.isEmpty(list)) {
			items.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	public void addItemFirst(T t) {
		if (t != null) {
			items.add(0,t);
			notifyDataSetChanged();
		}
	}
	
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	public boolean isItemsEmpty() {
		return CollectionUtils.isEmpty(items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(context, position, convertView, parent, layoutId);
		bindView(holder, items.get(position));
		return holder.getRootView();
	}
	
	public abstract void bindView(ViewHolder holder, T t);
	
	public void removeItem(T t) {
		if (t != null) {
			items.remove(t);
			notifyDataSetChanged();
		}
	}

	/**
	 * A null or empty list leaves the current items in place rather than clearing them; use
	 * clearItems to empty the adapter.
	 */
	public void replaceItems(List<T> list) {
		if (!CollectionUtils.isEmpty(list)) {
			items.clear();
			addItems(list);
		}
	}
}
