/*
 * ScrollView that passes each new vertical scroll offset to a single registered callback.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MainScrollView extends ScrollView {

	public interface MainScrollCallback {
		void onScroll(int scrollY);
	}

	private MainScrollCallback callback;

	public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the new top offset t is passed on, and the callback is called without a null check,
		// so setCallbackEvent must be called before the first scroll.
		this.callback.onScroll(t);
	}

	public void setCallbackEvent(MainScrollCallback delegate) {
		this.callback = delegate;
	}

}
