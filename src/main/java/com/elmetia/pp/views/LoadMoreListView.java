/*
 * A ListView that asks a LoadMoreListener for more rows when scrolling stops at the end. It
 * registers itself as its own scroll listener. onScroll records the item count and the position
 * just past the last visible row. onScrollStateChanged fires the request on idle when that
 * position equals the count, marks loading and shows the footer. A later change in item count is
 * taken as the load finishing: it clears the flag and hides the footer.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elmetia.pp.R;

/**
 * 滚动到底部时加载更多的ListView
 *
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{

	private int lastVisiblePosition;
	private int totalItemCount;
	private View footerView;
	
	private boolean loading = false;
	
	private LoadMoreListener loadListener;
	/**
	 * loading more的回调
	 *
	 */
	public interface LoadMoreListener {
		public void onLoadMore();
	}
	public void setLoadListener (LoadMoreListener listener) {
		loadListener = listener;
	}
	
	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooterView(context);
	}
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initFooterView(context);
	}
	//初始化底部视图
	private void initFooterView (Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.act_list_footer_layout, null);//加载底部View
        
		this.addFooterView(footerView);//添加底部View
        footerView.setVisibility(View.GONE);
        
        this.setOnScrollListener(this);//关联滚动监听
        
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Any change in the count, including the first call after construction, ends a pending
		// load.
		if (totalItemCount != this.totalItemCount) {
			loading = false;
			footerView.setVisibility(View.GONE);
		}
		this.totalItemCount = totalItemCount;
		// One past the last visible row; for example, first 5 with 10 visible gives 15, which
		// matches a total of 15 when the last entry is on screen.
		lastVisiblePosition = firstVisibleItem + visibleItemCount;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The loading flag allows only one request until the item count changes.
		if ( (lastVisiblePosition == totalItemCount) && scrollState==OnScrollListener.SCROLL_STATE_IDLE && !loading) {
			//加载更多数据
			loading = true;
			footerView.setVisibility(View.VISIBLE);
			// loadListener has to be set before the user can reach the end, since it is called
			// without a null check.
			loadListener.onLoadMore();
		}
	}
	

}
