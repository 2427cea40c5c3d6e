/*
 * Lets the user pick parking records to invoice from a paged list grouped by month. Each response
 * carries a page of rows, totals for count and amount, and per-month stats. handleRecordsResult
 * stores new month stats, inserts a month header item before the first row of each month and
 * appends each row as a ParkingRecord. Tapping a row toggles its selection, while the select-all
 * toggle marks every loaded row and shows the server totals. The next button passes the selected
 * serials and select-all flag to InvoiceActivity, and action 302 resets the selection and reloads
 * from page 1.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ParkingRecordAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.MonthStat;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.ParkingRecord;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.views.CustomListView;

import common.collection.util.CollectionUtils;
import lib.date.util.DateUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InvoiceSelectionActivity extends BaseActivity {
	private LinearLayout bottomBar;
	private ImageView selectAllIcon;
	private TextView quantityView;
	private TextView priceView;
	private CustomListView listView;
	private View emptyView;

	private ParkingRecordAdapter recordAdapter;
	/**
	 * Maps month key to stat; filled across pages and cleared only by resetSelection.
	 */
	private HashMap<String, MonthStat> monthStats = new HashMap<>();//月份->统计
	private CustomListView.OperateMode operateMode = CustomListView.OperateMode.REFRESH;
	private int pageIndex = 1;
	/**
	 * Server-reported totals for all eligible records, not just loaded ones; shown directly when
	 * select-all is on.
	 */
	private int totalPayValue;
	private int totalCount;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Flips the flag on the row's ParkInfo, redraws the list and recomputes the bottom
			// summary.
			ParkingRecord parkingRecord = (ParkingRecord) parent.getItemAtPosition(position);
			ParkInfo parkInfo = parkingRecord.getRecord();
			parkInfo.setSelected(!parkInfo.isSelected());
			recordAdapter.notifyDataSetChanged();
			updateSummary();
		}
	};

	@Override
	public void handleAction(int code, Intent data) {
		super.handleAction(code, data);
		// 发票提交成功后重新加载记录
		if (code == 302) {
			resetSelection();
			loadRecords(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invoice_selection);
		setPageTag("InvoiceSelectionActivity");
		initDialogStrategy();

		initView();
		listView.setEmptyView(emptyView);
		loadRecords(true);
	}

	private void initView() {
		initHeader();
		setupEmptyState();
		titleText.setText("我要发票");
		rightText.setText("开票记录");
		bottomBar = (LinearLayout) findViewById(R.id.ll_funBox);
		selectAllIcon = (ImageView) findViewById(R.id.iv_selectAll);
		quantityView = (TextView) findViewById(R.id.tv_quantity);
		priceView = (TextView) findViewById(R.id.tv_price);
		priceView.setText(UiUtils.buildColorAndSizeSpan("", "0.00", "元", getResources()
				.getColor(R.color.color_ff6600), getResources().getDimensionPixelSize(
				R.dimen.font_16)));
		listView = (CustomListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);
		listView.setLoadMoreEnabled(false, true);
		recordAdapter = new ParkingRecordAdapter(this, R.layout.item_parking_record);
		recordAdapter.setEditMode(true);
		listView.setAdapter(recordAdapter);
		listView.setOnLoadListener(new CustomListView.LoadListener() {
			@Override
			public void onLoadMore() {
				pageIndex++;
				operateMode = CustomListView.OperateMode.LOAD_MORE;
				loadRecords(false);
			}
		});
	}

	private void loadRecords(boolean withProgress) {
		if (withProgress)
			showLoading(R.string.wait);
		NetHelper.create(this)
				.getParkingHistories(pageIndex, 10, (short) 1, new NetResultListener() {
					@Override
					public void onResult(NetResult result) {
						handleRecordsResult(result);
					}
				});
	}

	@SuppressLint("SimpleDateFormat")
	private String formatMonth(String source) {
		Date date = new Date(DateUtils.parse(source, "yyyy-MM-dd HH:mm:ss"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		return format.format(date);
	}

	private void handleRecordsResult(NetResult result) {
		dismissLoading();
		listView.onRefreshComplete();
		listView.setLoadMoreEnabled(true, false);
		listView.resetLoadMoreState();
		// Month of the last item placed, carried from row to row within one response.
		String prevMonth = null;
		switch (result.code) {
			case 1001:
				JSONObject ret = JSON.parseObject(result.result);
				totalPayValue = ret.getIntValue("total_pay_value");
				totalCount = ret.getIntValue("total");
				List<MonthStat> stats = JsonUtil.fromJsonArray(ret.getString("months"),
						MonthStat.class);
				if (stats != null && stats.size() > 0) {
					for (MonthStat monthStat : stats) {
						// Keeps the first stat received for a month; later pages do not overwrite
						// it.
						if (monthStats.containsKey(monthStat.getKey()))
							continue;
						monthStats.put(monthStat.getKey(), monthStat);
					}
				}
				List<ParkInfo> recordList = JsonUtil.fromJsonArray(ret.getString("rows"),
						ParkInfo.class);
				// An empty response with nothing loaded hides the bottom bar and shows the empty
				// view.
				if (CollectionUtils.isEmpty(recordList)
						&& CollectionUtils.isEmpty(recordAdapter.items)) {
					bottomBar.setVisibility(View.GONE);
					listView.setEmptyView(emptyView);
					break;
				}
				bottomBar.setVisibility(View.VISIBLE);
				for (ParkInfo parkInfo : recordList) {
					// New rows follow the select-all state, so the selection stays consistent as
					// more pages load.
					parkInfo.setSelected(selectAllIcon.isSelected());
					// On the first row of a response, the current month is seeded from the last
					// loaded record, so a page continuing the same month adds no duplicate header.
					// If the last item is a header or the list is empty, the row's own month is
					// used instead.
					if (prevMonth == null) {
						if (!CollectionUtils.isEmpty(recordAdapter.items)) {
							ParkingRecord parkingRecord = recordAdapter.items
									.get(recordAdapter.items.size() - 1);
							if (parkingRecord.getRecord() != null) {
								prevMonth = formatMonth(recordAdapter.items.get(
										recordAdapter.items.size() - 1).getRecord().getResult_time());
							} else {
								prevMonth = formatMonth(parkInfo.getResult_time());
							}
						} else {
							prevMonth = formatMonth(parkInfo.getResult_time());
						}
					}
					// Only for the first row of an empty list is a header for its month added up
					// front, and only if a stat exists for that month.
					if (recordAdapter.items.size() == 0 && monthStats.containsKey(prevMonth)) {
						ParkingRecord parkingRecord = new ParkingRecord();
						parkingRecord.setStat(monthStats.get(prevMonth));
						recordAdapter.addItem(parkingRecord);
					}
					// A month change inserts a header. For example, rows of months A, A, B into an
					// empty list yield header A, row, row, header B, row.
					if (!prevMonth.equals(formatMonth(parkInfo.getResult_time()))) {
						prevMonth = formatMonth(parkInfo.getResult_time());
						ParkingRecord parkingRecord = new ParkingRecord();
						parkingRecord.setStat(monthStats.get(prevMonth));
						recordAdapter.addItem(parkingRecord);
					}
					ParkingRecord parkingRecord = new ParkingRecord();
					parkingRecord.setRecord(parkInfo);
					recordAdapter.addItem(parkingRecord);
				}

				// Example with total 25: after two pages of 10 the count is 20, below 25, so
				// paging stays on. Once the adapter's record count reaches 25, the all-loaded
				// footer shows.
				if (recordAdapter.getRecordCount() < totalCount) {
					listView.setLoadMoreEnabled(true, false);
				} else {
					listView.setLoadMoreEnabled(false, true);
					listView.setNoMoreFooter("已加载所有记录");
				}
				break;
			case 1002:
				if (CollectionUtils.isEmpty(recordAdapter.items)) {
					bottomBar.setVisibility(View.GONE);
					listView.setEmptyView(emptyView);
				} else {
					listView.setLoadMoreEnabled(false, true);
					listView.setNoMoreFooter("已加载所有记录");
				}
				break;
			default:
				// Undoes the increment from onLoadMore, so the next attempt asks for the same
				// page.
				pageIndex--;
				if (handleResultError(result, false))
					showToastText(result.message);
				break;
		}
	}

	private void setupEmptyState() {
		emptyView = findViewById(R.id.rl_message);
		TextView textView = (TextView) emptyView.findViewById(R.id.tv_message);
		textView.setText("您还没有可开发票记录");
		ImageView iconView = (ImageView) emptyView.findViewById(R.id.iv_messageIcon);
		iconView.setImageResource(R.drawable.pp_invoice_empty);
		// The refresh view doubles as a link to the invoice explanation; it is visible only when
		// cached base info holds an invoice URL.
		TextView refreshView = (TextView) findViewById(R.id.tv_refresh);
		if (AppApplication.getInstance().dataCacheManager.baseInfo != null
				&& !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo
						.getInvoice_url())) {
			refreshView.setVisibility(View.VISIBLE);
			refreshView.setTextColor(getResources().getColor(R.color.green));
			refreshView.setTextSize(14);
			refreshView.setText("查看开票说明>>");
		} else {
			refreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the selection, loaded items and month stats and returns to page 1, so the following
	 * load rebuilds headers from scratch.
	 */
	private void resetSelection() {
		selectAllIcon.setSelected(false);
		recordAdapter.selectAll(false);
		pageIndex = 1;
		recordAdapter.clearItems();
		monthStats.clear();
		quantityView.setText("0条记录");
		priceView.setText(UiUtils.buildColorAndSizeSpan("", "0.00", "元", getResources()
				.getColor(R.color.color_ff6600), getResources().getDimensionPixelSize(
				R.dimen.font_16)));

	}

	private void updateSummary() {
		// Select-all lights only when the selected count equals the server total; for example, 10
		// of 25 selected leaves it off.
		selectAllIcon.setSelected(recordAdapter.getSelectedCount() == totalCount);
		quantityView.setText(recordAdapter.getSelectedCount() + "条记录");
		priceView.setText(UiUtils.buildColorAndSizeSpan("", DistanceFormatter
				.formatAmount(recordAdapter.getSelectedTotalValue()), "元", getResources()
				.getColor(R.color.color_ff6600), getResources().getDimensionPixelSize(
				R.dimen.font_16)));
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_next:
				// Serials of the selected rows; an empty selection stops here with a toast.
				ArrayList<String> serials = recordAdapter.getSelectedSerials();
				if (CollectionUtils.isEmpty(serials)) {
					showToastText("请选择开票记录");
					return;
				}
				Intent intent = new Intent(this, InvoiceActivity.class);
				intent.putStringArrayListExtra("ext_normal1", serials);
				// InvoiceActivity reads these as recordIds and selectAll.
				intent.putExtra("ext_normal2", selectAllIcon.isSelected());
				startActivity(intent);
				break;
			case R.id.ll_status:
				selectAllIcon.setSelected(!selectAllIcon.isSelected());
				recordAdapter.selectAll(selectAllIcon.isSelected());
				// With select-all on, the totals come from the server values rather than the
				// loaded rows, so they cover pages not yet loaded.
				if (selectAllIcon.isSelected()) {
					quantityView.setText(totalCount + "条记录");
					priceView.setText(UiUtils.buildColorAndSizeSpan("", DistanceFormatter
							.formatAmount(totalPayValue), "元", getResources().getColor(
							R.color.color_ff6600),
							getResources().getDimensionPixelSize(R.dimen.font_16)));
				} else {
					quantityView.setText(recordAdapter.getSelectedCount() + "条记录");
					priceView.setText(UiUtils.buildColorAndSizeSpan("", DistanceFormatter
							.formatAmount(recordAdapter.getSelectedTotalValue()), "元",
							getResources().getColor(R.color.color_ff6600), getResources()
									.getDimensionPixelSize(R.dimen.font_16)));
				}
				break;
			case R.id.ll_explain:
				if (!checkNetwork())
					return;
				AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myInvoiceShowIntro,
						AnalyticsEventKeys.requestInvoiceViewIntro);
				// Opens the explanation only when a URL is cached; otherwise the click ends after
				// the analytics event.
				if (AppApplication.getInstance().dataCacheManager.baseInfo != null
						&& !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo
								.getInvoice_url())) {
					Intent webIntent = new Intent(this, WebWithShareActivity.class);
					webIntent.putExtra("ext_normal1",
							AppApplication.getInstance().dataCacheManager.baseInfo
									.getInvoice_url());
					webIntent.putExtra("ext_normal2", "开票说明");
					startActivity(webIntent);
				}
				break;
			case R.id.head_txt_right:
				if (!checkNetwork())
					return;
				AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myInvoiceRecords,
						AnalyticsEventKeys.requestInvoiceRecords);
				startActivity(new Intent(this, InvoiceHistoryActivity.class));
				break;
			case R.id.tv_refresh:
				AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myInvoiceShowIntro,
						AnalyticsEventKeys.requestInvoiceViewIntro);
				// This view is shown only when the URL check in setupEmptyState passed.
				routeStrategy.openWithArg(
						AppApplication.getInstance().dataCacheManager.baseInfo.getInvoice_url(),
						"开票说明");
				break;
		}
	}
}
