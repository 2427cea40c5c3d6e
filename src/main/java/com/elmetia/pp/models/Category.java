/*
 * Pairs a title string with an Adapter; both can be replaced later through the setters, with
 * setTile changing the title.
 */
package com.elmetia.pp.models;

import android.widget.Adapter;

public class Category {
	private String mTitle;
	private Adapter mAdapter;

	public Category(String title, Adapter adapter) {
		mTitle = title;
		mAdapter = adapter;
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
	}

	public void setTile(String title) {
		mTitle = title;
	}

}
