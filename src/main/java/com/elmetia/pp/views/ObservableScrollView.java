/*
 * ScrollView that hands every scroll change, with old and new offsets on both axes, to an optional
 * callback; the draw and scroll-range overrides only call the ScrollView versions.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	public interface ObservableScrollCallback {
		void onScrolled(int l, int t, int oldl, int oldt);
	}

	private ObservableScrollCallback callback;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no callback set, scrolling proceeds without notification.
		if (callback != null) {
			this.callback.onScrolled(l, t, oldl, oldt);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	public void setCallbacks(ObservableScrollCallback delegate) {
		this.callback = delegate;
	}
}
