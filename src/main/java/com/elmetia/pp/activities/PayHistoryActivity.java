/*
 * Shows the user's parking records page by page, grouped by month, with a month statistics header
 * placed before each month's records. loadPage calls NetHelper, and handleListResult merges the
 * returned month stats into monthStats and appends header and record items to recordAdapter.
 * currentPage, monthStats and the adapter items carry state across pages. A swipe menu deletes a
 * record through cancelPay. A successful delete clears this state and reloads from page 1.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmetia.pp.R;
import com.dradaza.adapters.ParkingRecordAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.MonthStat;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.ParkingRecord;
import com.elmetia.pp.util.JsonUtil;

import lib.date.util.DateUtils;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHistoryActivity extends BaseActivity {

    private com.baoyz.swipemenulistview.SwipeMenuListView historyList;
    /**
     * Keyed by month; the first stat received for a key is kept, and later pages do not overwrite
     * it.
     */
    private HashMap<String, MonthStat> monthStats = new HashMap<String, MonthStat>();
    private ParkingRecordAdapter recordAdapter;
    /**
     * Advanced only after a page has been parsed, so a failed load is retried with the same number
     * on the next footer refresh.
     */
    private int currentPage = 1;
    private int pageSize = 20;

    private void initView() {
        initHeader();
        titleText.setText("停车记录");
        historyList = (com.baoyz.swipemenulistview.SwipeMenuListView) findViewById(R.id.lv_category);
        setupSwipeMenu();
        historyList.setonFooterRefreshListener(new SwipeMenuListView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh() {
                loadPage(currentPage);
            }
        });
        recordAdapter = new ParkingRecordAdapter(this, R.layout.item_parking_record);
        historyList.setAdapter(recordAdapter);
    }

    private void loadPage(final int page) {
        // Only the first page uses the blocking loading indicator; later pages use the list
        // footer, which finishRefresh closes.
        if (page == 1) {
            showLoading(R.string.wait);
        }
        NetHelper.create(this).getParkingHistories(page, pageSize, (short) 0, new NetResultListener() {

            @Override
            public void onResult(NetResult result) {
                handleListResult(result, page);
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private String formatMonth(String time) {
        // Turns a "yyyy-MM-dd HH:mm:ss" time into a month key, e.g. "2020-03-15 08:30:00" becomes
        // "2020-03".
        Date date = new Date(DateUtils.parse(time, "yyyy-MM-dd HH:mm:ss"));
        return new SimpleDateFormat("yyyy-MM") //
                .format(date);
    }

    private void finishRefresh(int page) {
        if (page == 1) {
            dismissLoading();
        } else {
            historyList.onFooterRefreshComplete();
        }
    }

    private void handleListResult(NetResult result, int page) {
        finishRefresh(page);
        if (result.code == 1001) {
            JSONObject object;
            try {
                if (!StringUtils.isEmpty(result.result)) {
                    object = new JSONObject(result.result);

                    List<MonthStat> months = JsonUtil.fromJsonArray(object.getString("months"), MonthStat.class);
                    if (months != null && months.size() > 0) {
                        for (MonthStat ms : months) {
                            if (!monthStats.containsKey(ms.getKey())) {
                                monthStats.put(ms.getKey(), ms);
                            }
                        }
                    }

                    List<ParkInfo> records = JsonUtil.fromJsonArray(object.getString("rows"), ParkInfo.class);
                    String currentMonth = null;
                    // A header is always added in the same loop pass as a record that follows it,
                    // so the adapter's last item always holds a record. Its month lets the next
                    // page continue the same group without repeating the header.
                    if (recordAdapter.items.size() > 0) {//延续上一页最后一条的月份
                        currentMonth = formatMonth(recordAdapter.items.get(recordAdapter.items.size() - 1).getRecord().getResult_time());
                    }
                    if (records != null && records.size() > 0) {
                        for (ParkInfo record : records) {
                            if (currentMonth == null) {//初始化当前月统计
                                currentMonth = formatMonth(record.getResult_time());
                            }
                            // The header for the very first month is added only while the list is
                            // empty, and only when stats exist for that month.
                            if (recordAdapter.items.size() == 0 && monthStats.containsKey(currentMonth)) {//只有首条时设置月统计
                                ParkingRecord re = new ParkingRecord();
                                re.setStat(monthStats.get(currentMonth));
                                recordAdapter.addItem(re);
                            }
                            // Example: the last item is in 2020-03 and the next rows fall in
                            // 2020-03 and 2020-02. The 2020-03 row is appended directly; the
                            // 2020-02 row first gets a header carrying monthStats' entry for
                            // 2020-02.
                            if (!currentMonth.equals(formatMonth(record.getResult_time()))) {//遇到新的月份
                                currentMonth = formatMonth(record.getResult_time());
                                ParkingRecord re = new ParkingRecord();
                                re.setStat(monthStats.get(currentMonth));
                                recordAdapter.addItem(re);
                            }
                            ParkingRecord re = new ParkingRecord();
                            re.setRecord(record);
                            recordAdapter.addItem(re);
                        }
                    }
                    // A page shorter than pageSize (20) is taken as the last page, so footer
                    // loading is turned off.
                    if (records == null || records.size() < pageSize) {
                        historyList.loadMoreEnabled = false;
                    }
                    currentPage++;
                }
            } catch (JSONException e) {
            }

        } else if (handleResultError(result, false)) {
            showToastText(result.message);
        }
    }

    /**
     * 创建菜单
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.red);
                // set item width
                deleteItem.setWidth(ScreenUtils.dpToPx(PayHistoryActivity.this, 90.0F));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        historyList.setMenuCreator(creator);

        // step 2. listener item click event
        historyList
                .setOnMenuItemClickListener(new com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // Swiping a month header gives a null record, which deleteRecord ignores.
                        deleteRecord(((ParkingRecord) //
                                recordAdapter.getItem(position)) //
                                .getRecord());
                        return false;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parkhistory);
        setPageTag("PayHistoryActivity");
        initView();
        loadPage(currentPage);
    }

    protected void deleteRecord(ParkInfo record) {
        if (record != null) {
            NetHelper.create(this).cancelPay(record.getSelf_order(), new NetResultListener() {

                @Override
                public void onResult(NetResult result) {
                    onDeleteResult(result);
                }
            });
        }
    }

    protected void onDeleteResult(NetResult result) {
        if (result.code == 1001) {
            // After a successful delete, the paging state, items and month stats are reset, so
            // month headers and page counting are rebuilt from page 1.
            currentPage = 1;
            historyList.loadMoreEnabled = true;
            recordAdapter.items.clear();
            monthStats.clear();
            loadPage(currentPage);
        } else if (handleResultError(result, false)) {
            showToastText(result.message);
        }
    }

}
