/*
 * Shows a paged list of share records, ten per page, for the user id and plate number passed in as
 * extras. The first page loads in onCreate with a dialog. Each request for more records increments
 * pageIndex, switches operateMode to LOAD_MORE and loads without a dialog. onShareListResult
 * replaces or appends rows according to operateMode, uses the page size to decide whether more
 * pages may exist, and shows an empty view when the server reports no data and nothing is listed
 * yet.
 */
package com.elmetia.pp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.models.banner.ShareRecorder;
import com.elmetia.pp.views.CustomListView;

public class ShareListActivity extends BaseActivity {
	private CustomListView listView;
	/**
	 * REFRESH makes the next result replace the adapter's contents; LOAD_MORE makes it append.
	 * onLoadMore switches this to LOAD_MORE.
	 */
	private CustomListView.OperateMode operateMode =CustomListView.OperateMode.REFRESH;
	private ShareRecordAdapter adapter;
	/**
	 * 1-based page number sent with every request.
	 */
	private int pageIndex=1;
	
	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private ImageView emptyIcon;
	private String userId,carNo;

	private void initView() {
		initHeader();
		titleText.setText("分享记录");
		userId=getIntent().getStringExtra("ext_normal1");
		carNo=getIntent().getStringExtra("ext_normal2");
		listView=(CustomListView) findViewById(R.id.listview);
		// Load-more starts disabled; onShareListResult turns it on once a full page has arrived.
		listView.setLoadMoreEnabled(false, true);
		adapter=new ShareRecordAdapter(this,R.layout.act_share_parking_item);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new CustomListView.LoadListener() {

			@Override
			public void onLoadMore() {
				pageIndex+=1;
				operateMode = CustomListView.OperateMode.LOAD_MORE;
				loadShareRecords(false);
			}
		});
		
		emptyLayout=(RelativeLayout) findViewById(R.id.rl_message);
		emptyText =(TextView) findViewById(R.id.tv_message);
		emptyIcon=(ImageView) findViewById(R.id.iv_messageIcon);
	}

	/**
	 * Every response first ends the refresh and resets the load-more state, whatever its code, so
	 * the list is not left showing a loading state.
	 */
	private void onShareListResult(BeanResult result) {
		dismissLoading();
		listView.onRefreshComplete();
		listView.setLoadMoreEnabled(true, false);
		listView.resetLoadMoreState();
		if(result.code == 1001) {
			CommonModels parkList=(CommonModels)result.bean;
			if(operateMode==CustomListView.OperateMode.REFRESH) {
				adapter.replaceItems(parkList.getRows());
			} else {
				adapter.addItems(parkList.getRows());
			}
			
			// A page with 10 or more rows may have another page after it, so load-more stays on.
			// With 7 rows, for example, this is the last page, so load-more is turned off and the
			// all-loaded footer is shown.
			if(parkList.getRows().size()>=10) {
				listView.setLoadMoreEnabled(true, false);
			} else {
				listView.setLoadMoreEnabled(false, true);
				listView.setNoMoreFooter("已加载所有记录");
			}
		} else if(result.code == 1002) {
			if(adapter.isEmpty()) {
				listView.setLoadMoreEnabled(false,true);
				showEmptyView();
				return;
			}
			listView.setLoadMoreEnabled(false,true);
			listView.setNoMoreFooter("已加载所有记录");
		} else {
			// Undoes the increment made in onLoadMore, so the next attempt requests the same page
			// again.
			pageIndex-=1;
			if(handleResultError(result, false)) {
				showToastText(result.message);
			}
		}
	}
	private void loadShareRecords(boolean hasdialog) {
		if (hasdialog) {
			showLoading(R.string.wait);
		}
		NetHelper.create(this).getShareRecords(userId, carNo, pageIndex, 10, new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				onShareListResult(result);
			}
		});
	}
	private void showEmptyView(){
		emptyLayout.setVisibility(View.VISIBLE);
		emptyText.setText("您还没有分享记录");
		emptyIcon.setImageResource(R.drawable.pp_trade_empty_icon);
	}

	class ShareRecordAdapter extends BaseListAdapter<ShareRecorder> {

		public ShareRecordAdapter(Context context, int layoutResId) {
			super(context, layoutResId);
		}

		/**
		 * Errors while binding a single row are caught so they don't stop the list from binding
		 * the rest. getRealtimeColor supplies a colour resource id, which is resolved through
		 * getResources.
		 */
		@Override
		public void bindView(ViewHolder holder, ShareRecorder item) {
			try {
				holder.setText(R.id.tv_name, item.getPark_name());
				holder.setText(R.id.tv_time, item.getCreate_time());
				holder.setText(R.id.tv_realtime, item.getRealtime());
				holder.setTextColor2(R.id.tv_realtime,ShareListActivity.this.getResources().getColor(item.getRealtimeColor()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_list);
		setPageTag("ShareListActivity");
		
		initView();
		loadShareRecords(true);

	}


}
