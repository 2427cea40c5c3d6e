/*
 * ListView with the over-scroll effect turned off that measures its height to fit every row
 * instead of scrolling.
 */
package com.elmetia.pp.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	/**
	 * setOverScrollMode exists from API level 9, which this annotation marks.
	 */
	@TargetApi(9)
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	@Override
	protected void onMeasure(int heightMeasureSpec, int widthMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(heightMeasureSpec, expandSpec);
	}

}
