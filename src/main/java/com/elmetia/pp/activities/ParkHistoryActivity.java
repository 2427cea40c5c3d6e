/*
 * Shows the user's parking records as a paged list grouped by month, with a header row built from
 * month statistics before each month's records. Records can be opened in a detail screen or
 * deleted by swiping. onCreate builds the views and loads page 1, and each footer refresh loads
 * the next page. handleListResult merges the month stats, appends header and record rows to the
 * adapter, and advances the page. A delete or action 701 calls resetList, which clears page, items
 * and stats together, and then reloads from page 1.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmetia.pp.AnalyticsEventKeys;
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
import common.collection.util.CollectionUtils;
import lib.date.util.DateUtils;
import lib.log.util.LogUtils;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkHistoryActivity extends BaseActivity {
    private ParkingRecordAdapter adapter;
    private SwipeMenuListView listView;
    private TextView messageView;
    private RelativeLayout messageLayout;
    /**
     * Month statistics keyed by month; only the first stat received for a key is kept, and
     * resetList empties the map.
     */
    private HashMap<String, MonthStat> monthStats = new HashMap<>();
    /**
     * Next page to request, starting at 1; handleListResult advances it only after a successful
     * response whose body parsed.
     */
    private int page = 1;
    /**
     * Rows requested per page; a response with fewer rows than this ends paging.
     */
    private int pageSize = 20;

    /**
     * Gives each row one 90dp delete item; listView must already be assigned when this runs.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                LogUtils.d("menu create...");
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.red);
                deleteItem.setWidth(ScreenUtils.dp2px(ParkHistoryActivity.this, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // deleteRecord ignores a null ParkInfo, so swiping a row that holds only a month
                // stat sends no request.
                ParkingRecord record = (ParkingRecord) adapter.getItem(position);
                deleteRecord(record.getRecord());
                return false;
            }
        });
    }

    private void initView() {
        initHeader();
        titleText.setText("停车记录");
        listView = (SwipeMenuListView) findViewById(R.id.lv_category);
        listView.setCloseInterpolator(new BounceInterpolator());
        setupSwipeMenu();
        // The field page already points past the last loaded page, so this requests the next one.
        listView.setonFooterRefreshListener(new SwipeMenuListView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh() {
                loadPage(page);
            }
        });
        adapter = new ParkingRecordAdapter(this, R.layout.item_parking_record);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A row built from a month stat has no record, so getRecord().getId() throws;
                    // the catch prints it and nothing opens.
                    ParkingRecord record = (ParkingRecord) adapter.getItem(position);
                    if (record != null) {
                        AnalyticsLogger.logEvent(ParkHistoryActivity.this, AnalyticsEventKeys.mineParkPayHistoriesDetail, AnalyticsEventKeys.parkingRecordDetail);
                        Intent i = new Intent(ParkHistoryActivity.this, ParkingRecordDetailActivity.class);
                        i.putExtra("ext_pay_id", record.getRecord().getId());
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * Page, rows and stats are cleared together so the next page-1 load rebuilds headers from
     * scratch; load-more is re-enabled because handleListResult may have turned it off.
     */
    private void resetList() {
        page = 1;
        adapter.items.clear();
        monthStats.clear();
        adapter.notifyDataSetChanged();
        listView.loadMoreEnabled = true;
    }

    private void deleteRecord(ParkInfo record) {
        if (record != null) {
            NetHelper.create(this).cancelPay(record.getId(), new NetResultListener() {
                @Override
                public void onResult(NetResult result) {
                    onDeleteResult(result);
                }
            });
        }
    }

    /**
     * The page passed in is handed to handleListResult so it knows whether to close the dialog or
     * the footer; only page 1 shows the blocking dialog.
     */
    private void loadPage(final int page) {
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
    private String formatMonth(String timeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(DateUtils.parse(timeStr, "yyyy-MM-dd HH:mm:ss"));
        return sdf.format(date);
    }

    /**
     * Mirrors loadPage: page 1 closes the loading dialog, later pages complete the footer refresh.
     * It runs before any result check, so the indicator stops on every outcome.
     */
    private void finishRefresh(int page) {
        if (page == 1) {
            dismissLoading();
        } else {
            listView.onFooterRefreshComplete();
        }
    }

    private void handleListResult(NetResult result, int page) {
        finishRefresh(page);
        if (result.code == 1001) {
            try {
                if (!StringUtils.isEmpty(result.result)) {
                    JSONObject jo = new JSONObject(result.result);
                    // Stats from every page are merged, so a month whose records span pages keeps
                    // its first stat.
                    List<MonthStat> stats = JsonUtil.fromJsonArray(jo.getString("months"), MonthStat.class);
                    if (stats != null && stats.size() > 0) {
                        for (MonthStat stat : stats) {
                            if (!monthStats.containsKey(stat.getKey())) {
                                monthStats.put(stat.getKey(), stat);
                            }
                        }
                    }
                    List<ParkInfo> records = JsonUtil.fromJsonArray(jo.getString("rows"), ParkInfo.class);
                    // Holds the month of the previous row. On the first record it is seeded from
                    // the last adapter row's record, or from this record if the list is empty or
                    // that row has no record. A page continuing the previous month therefore adds
                    // no duplicate header.
                    String lastDate = null;
                    if (records != null && records.size() > 0) {
                        for (ParkInfo r : records) {
                            if (lastDate == null) {
                                if (CollectionUtils.isEmpty(adapter.items) || adapter.items.get(adapter.items.size() - 1).getRecord() == null) {
                                    lastDate = formatMonth(r.getResult_time());
                                } else {
                                    lastDate = formatMonth(adapter.items.get(adapter.items.size() - 1).getRecord().getResult_time());
                                }
                            }
                            // Only an empty list gets a leading header, and only when a stat
                            // exists for that month. On page 1, lastDate equals the first record's
                            // month, so the check below adds no second header.
                            if (adapter.items.size() == 0 && monthStats.containsKey(lastDate)) {
                                ParkingRecord record = new ParkingRecord();
                                record.setStat(monthStats.get(lastDate));
                                this.adapter.addItem(record);
                            }
                            // When a record's month differs from the previous row's, lastDate
                            // moves to the new month and a header row is added before the record.
                            // Its stat comes from monthStats.get, which may be null if the months
                            // array lacked that month.
                            if (!lastDate.equals(formatMonth(r.getResult_time()))) {
                                lastDate = formatMonth(r.getResult_time());
                                ParkingRecord record = new ParkingRecord();
                                record.setStat(monthStats.get(lastDate));
                                this.adapter.addItem(record);
                            }
                            ParkingRecord record = new ParkingRecord();
                            record.setRecord(r);
                            this.adapter.addItem(record);
                        }
                    }
                    // For example, 20 rows leave load-more on, while 7 rows or a missing array
                    // disable it and show the end-of-list footer.
                    if (records == null || records.size() < pageSize) {
                        //没有更多数据了
                        listView.loadMoreEnabled = false;
                        listView.setFooterText("已加载所有停车记录");
                    }
                    // The field is advanced, not the parameter, which shadows it.
                    this.page++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result.code == 401 || result.code == 1401) {
            // Both 401 and 1401 are treated as an expired login and handed to the base class.
            handleUnauthorized(result.message);
        } else {
            showMessage(result.message);
        }
    }

    private void showMessage(String message) {
        // Setting the layout as the list's empty view makes it show only while the adapter has no
        // rows.
        messageView.setText(message);
        messageLayout.setVisibility(View.VISIBLE);
        listView.setEmptyView(messageLayout);
    }

    @Override
    public void handleAction(int actionId, Intent data) {
        super.handleAction(actionId, data);
        // Action 701 rebuilds the whole list from page 1.
        if (actionId == 701) {
            resetList();
            loadPage(page);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1002 returning result 1000 triggers a load, and it continues from the
        // current page without a reset.
        if (requestCode == 1002 && resultCode == 1000) {
            loadPage(page);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parkhistory);
        setPageTag("ParkHistoryActivity");
        initDialogStrategy();
        finishAfterLogin = false;
        initView();
        // page is still 1 here, so this is the first load and shows the loading dialog.
        loadPage(page);
    }

    public void viewClick(View view) {
        try {
            // The clicked view's tag must hold the ParkingRecord; a missing record or a failed
            // cast is caught and printed.
            ParkingRecord record = (ParkingRecord) view.getTag();
            if (record != null) {
                Intent i = new Intent(this, ParkingRecordDetailActivity.class);
                i.putExtra("ext_pay_id", record.getRecord().getId());
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除后返回
     */
    protected void onDeleteResult(NetResult result) {
        // On success the list is reset and reloaded from page 1, so the month headers and their
        // stats come fresh from the server.
        if (result.code == 1001) {
            resetList();
            loadPage(page);
        } else {
            // handleResultError decides whether the message should be shown; only then is it
            // toasted.
            boolean showDialog = handleResultError(result, false);
            if (showDialog) {
                showToastText(result.message);
            }
        }
    }
}
