/*
 * ScrollView that on every scroll change tells an optional callback when the bottom has been
 * reached and how far the content extends past the visible area.
 */
package com.elmetia.pp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	public interface MyScrollCallback {
		void onRemainingHeight(int height);

		void onReachBottom(boolean isReach);
	}

	MyScrollCallback callback;

	@SuppressLint("NewApi")
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Reached when scroll offset plus view height is at least the scroll range; the callback
		// only ever gets true, with no call when scrolling back up.
		if (t + this.getHeight() >= this.computeVerticalScrollRange()) {
			if (callback != null) {
				this.callback.onReachBottom(true);
			}
		}
		// E.g. child bottom 1500, height 600, scroll 700 gives 200; the view needs a child, or
		// getChildAt returns null.
		int i = this.getChildAt(this.getChildCount() - 1).getBottom()
				- (this.getHeight() + this.getScrollY());
		if (callback != null) {
			this.callback.onRemainingHeight(i);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setCallbackEvent(MyScrollCallback delegate) {
		this.callback = delegate;
	}

}
