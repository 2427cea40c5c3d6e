/*
 * Lists monthly-card trades for the key passed in, ten per page, with load-more paging. loadTrades
 * requests page pageNo. handleListResult then either replaces the adapter contents or appends to
 * them, depending on operateMode, which the load listener switches to LOAD_MORE. Tapping a row
 * opens the pay or recharge detail page, passing the trade and the same key.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.dradaza.adapters.MonthCardTradeAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.models.MonthCardTrade;
import com.elmetia.pp.views.CustomListView;

public class MonthCardRchgListActivity extends BaseActivity {
	private CustomListView listView;
	private MonthCardTradeAdapter tradeAdapter;
	private CustomListView.OperateMode operateMode=CustomListView.OperateMode.REFRESH;
	private RelativeLayout messageLayout;
	private TextView messageText;
	private ImageView messageIcon;
	private String queryKey;
	/**
	 * One-based page index. It is incremented before a load-more request and decremented when that
	 * request fails, so the next attempt asks for the same page.
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_list);
		setPageTag("MonthCardRchgListActivity");
		queryKey=getIntent().getStringExtra("ext_normal1");
		initView();
		loadTrades(true);
	}
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter index is the list position minus one.
			MonthCardTrade trade=(MonthCardTrade) tradeAdapter.getItem(position-1);
			Intent i;
			i = new Intent();
			// PAY trades open the pay detail page; every other type opens the recharge detail
			// page.
			if (trade.getType()==MonthCardTrade.PAY) {
				i.setClass(MonthCardRchgListActivity.this, MonthCardPayDetailActivity.class);
			} else {
				i.setClass(MonthCardRchgListActivity.this, MonthCardRchgDetailActivity.class);
			}
			i.putExtra("ext_normal1", trade);
			i.putExtra("ext_normal2", queryKey);
			startIntentIfOnlineNoResult(i, false);
		}};
	
	private void initView(){
		initHeader();
		titleText.setText("交易记录");
		listView=(CustomListView) findViewById(R.id.listview);
		
		listView.setOnItemClickListener(itemClickListener);

		listView.setLoadMoreEnabled(false, true);
		tradeAdapter=new MonthCardTradeAdapter(this, R.layout.act_monthcard_rchg_item);
		listView.setAdapter(tradeAdapter);
		listView.setOnLoadListener(new CustomListView.LoadListener() {
			@Override
			public void onLoadMore() {
				pageNo++;
				operateMode=CustomListView.OperateMode.LOAD_MORE;
				loadTrades(false);
			}
		});
		
		messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
		messageText = (TextView) findViewById(R.id.tv_message);
		messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
		
	}
	
	private void handleListResult(BeanResult r) {
		dismissLoading();
		// Refresh and load-more states are reset before the outcome is checked; each branch below
		// then sets the final load-more state.
		listView.onRefreshComplete();
		listView.setLoadMoreEnabled(true, false);
		listView.resetLoadMoreState();
		// 1002 is handled as no rows. An empty adapter gets the empty-list message; otherwise the
		// end-of-list footer is shown.
		if (r.code == 1002) {
			if (tradeAdapter.isItemsEmpty()) {
				listView.setLoadMoreEnabled(false, true);
				showMessage("您还没有交易记录");
			} else {
				listView.setLoadMoreEnabled(false, true);
				listView.setNoMoreFooter("已加载所有记录");
			}
		} else if(r.code == 1001) {
			CommonModels modelList = (CommonModels) r.bean;
			
			if (operateMode==CustomListView.OperateMode.REFRESH) {
				tradeAdapter.replaceItems(modelList.getRows());
			} else {
				tradeAdapter.addItems(modelList.getRows());
			}
			// A full page of 10 means more may follow, and a shorter page ends the list. For
			// example, 23 trades arrive as 10, 10 and 3, and the footer appears after the third
			// page.
			if (modelList.getRows().size() >= 10) {
				listView.setLoadMoreEnabled(true, false);
			} else {
				if (tradeAdapter.isItemsEmpty()) {
					listView.setLoadMoreEnabled(false, true);
					showMessage("您还没有交易记录");
				} else {
					listView.setLoadMoreEnabled(false, true);
					listView.setNoMoreFooter("已加载所有记录");
				}
			}
		}else{
			// Failure shows the error message, rolls the page back and disables load more.
			showMessage("交易记录查询失败，请您稍后再试");
			pageNo--;
			listView.setLoadMoreEnabled(false, true);
			handleResultError(r, false);
		}
	}
	
	private void loadTrades(boolean showDialog) {
		// The loading dialog is shown only for the initial load from onCreate.
		if (showDialog) {
			showLoading(R.string.wait);
		}
		NetHelper.create(this).getMonthCardTrades(queryKey, pageNo, 10,
				new BeanCallback() {
					@Override
					public void onBeanResult(BeanResult r) {
						handleListResult(r);
					}
				});
	}
	
	private void showMessage(String message) {
		// The same overlay and icon serve both the empty list and the failure case.
		messageLayout.setVisibility(RelativeLayout.VISIBLE);
		messageText.setText(message);
		messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
	}

}
