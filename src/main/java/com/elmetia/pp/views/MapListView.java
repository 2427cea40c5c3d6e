/*
 * ListView with the over-scroll effect turned off that grows to show all of its rows rather than
 * scrolling them.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MapListView extends ListView {
	public MapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int heightMeasureSpec, int widthMeasureSpec) {
		// The first spec is passed on as the width, and the height becomes AT_MOST with a huge
		// bound, so the list measures itself to fit every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(heightMeasureSpec, expandSpec);
	}
}
