/*
 * Lists the user's month cards. onCreate builds the list and calls loadMonthCards, which fills the
 * adapter or shows the empty view depending on the result code. The add buttons and list item taps
 * both open screens with request code 2001. When either returns 1000 the cards are reloaded, and
 * broadcast action 301 reloads them too. The header's add button is shown only while cards exist.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.dradaza.adapters.MonthCardAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.MonthCard;
import common.collection.util.CollectionUtils;

import java.util.List;

public class MyMonthCardActivity extends BaseActivity {

	private LinearLayout     emptyView;
	private ListView         cardList;
	private MonthCardAdapter cardAdapter;

	/**
	 * setOverScrollMode exists from API 9, and this annotation marks the method for that level.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		initHeader();
		titleText.setText("我的月卡");
		rightText.setText("添加月卡");
		emptyView = (LinearLayout) findViewById(R.id.ll_emptyView);
		cardList = (ListView) findViewById(R.id.lv_list);
		cardList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		cardList.setOnItemClickListener(itemClickListener);
		cardAdapter = new MonthCardAdapter(this, R.layout.act_monthcard_item);
		cardList.setAdapter(cardAdapter);
	}

	/** 加载月卡 */
	private void loadMonthCards() {
		showLoading(R.string.wait);
		NetHelper.create(this).getMonthCards(new BeanCallback() {
			@Override
			public void onBeanResult(BeanResult result) {
				dismissLoading();
				if (result.code == 1001) {
					// The bean is cast to a raw List, so the adapter trusts the server to supply
					// MonthCard items.
					List cards = (List) result.bean;
					if (CollectionUtils.isEmpty(cards)) {
						cardAdapter.clearItems();
						showEmptyView();
						// With no cards, the header add button is hidden.
						rightText.setVisibility(View.GONE);
					} else {
						rightText.setVisibility(View.VISIBLE);
						cardAdapter.replaceItems(cards);
					}
				} else if (result.code == 1002) {
					// Code 1002 means there are no cards, so it is treated the same as an empty
					// list.
					cardAdapter.clearItems();
					rightText.setVisibility(View.GONE);
					showEmptyView();
				} else {
					if (handleResultError(result, false)) {
						showToastText(result.message);
					}
				}
			}
		});
	}

	private void showEmptyView() {
		// Once the empty view is registered, the ListView shows it only while the adapter has no
		// items.
		cardList.setEmptyView(emptyView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_monthcard);
		setPageTag("MyMonthCardActivity");
		initView();
		loadMonthCards();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids fall through to the same add flow.
		case R.id.btn_addMonthCard:
		case R.id.head_txt_right:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myMonthCardsAddCard, AnalyticsEventKeys.myMonthCardsAddExisting);
			Intent addIntent = new Intent(this, MonthCardParkingActivity.class);
			startActivityForResult(addIntent, 2001);
			break;
		}
	}

	@Override
	public void handleAction(int arg, Intent intent) {
		super.handleAction(arg, intent);
		if (arg == 301) {
			loadMonthCards();// 加载月卡
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than 1000 from either child screen is ignored.
		if (resultCode != 1000) {
			return;
		}

		if (requestCode == 2001) {
			loadMonthCards();// 加载月卡
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MyMonthCardActivity.this, MonthCardDetailActivity.class);
			// Passes the tapped card's number to the detail screen. Request code 2001 means
			// changes made there reload this list.
			intent.putExtra("ext_normal1", ((MonthCard) cardAdapter.items.get(position)).getCard_number());
			startActivityForResult(intent, 2001);
		}
	};

}
