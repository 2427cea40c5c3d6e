/*
 * Paged list of refuel records with swipe-to-delete, plus a header "图表" button that opens a chart
 * of the loaded records. pageIndex and loadMode are shared between the request and its callback.
 * The footer listener advances pageIndex and switches to load_more before loadRefuels runs.
 * onListResult then either replaces or appends rows and decides from the server total whether
 * paging continues. A failed page rolls pageIndex back. A successful delete sends action 401,
 * clears the rows and reloads; handleAction on 401 restarts from page 1 in refresh mode.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmetia.pp.R;
import com.dradaza.adapters.RefuelItemAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.models.DrivingRefuel;
import com.elmetia.pp.models.NetResult;

import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;
import lib.display.util.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class OilWearListActivity extends BaseActivity {

    private SwipeMenuListView listView;
    private RefuelItemAdapter adapter;
    private RelativeLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * One-based page number sent with each request. It is incremented before a load-more request
     * and decremented again if that request fails, so a retry asks for the same page.
     */
    private int pageIndex = 1;

    /**
     * Read by onListResult: refresh replaces the adapter rows, load_more appends to them.
     */
    private LoadMode loadMode = LoadMode.refresh;

    private enum LoadMode {
        refresh,
        load_more
    }

    private void initView() {
        initHeader();
        titleText.setText("加油记录");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("图表");


        listView = (SwipeMenuListView) findViewById(R.id.listview);
        listView.setFootViewBackground(R.color.pp_page_bg);
        listView.loadMoreEnabled = true;

        listView.setCloseInterpolator(new BounceInterpolator());
        initSwipeMenu();

        listView.setOnItemClickListener(itemClickListener);

        // A footer pull requests the next page without the loading dialog.
        listView.setonFooterRefreshListener(new SwipeMenuListView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                pageIndex++;
                loadMode = LoadMode.load_more;
                loadRefuels(false);
            }
        });

        adapter = new RefuelItemAdapter(this, R.layout.act_oilwear_item_02);
        listView.setAdapter(adapter);

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_message);
        emptyIcon = (ImageView) findViewById(R.id.iv_messageIcon);

        // The empty state reuses a load-fail icon and a text set later by showEmpty.
        emptyIcon.setImageResource(R.drawable.pp_parkmap_load_fail);

        emptyText = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * On success, other screens are notified with action 401 and the local rows are cleared. A
     * reload follows with the dialog shown, using the current pageIndex and loadMode. On failure
     * only the dialog is dismissed and the error is handled.
     */
    private void deleteRefuel(int id) {
        showLoading(R.string.wait);
        NetHelper.create(this).deleteRefuel(id, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                if (result.code == 1001) {
                    sendAction(401);

                    adapter.clearItems();
                    loadRefuels(true);
                } else {
                    dismissLoading();
                    if (handleResultError(result, false)) {
                        showToastText(result.message);
                    }
                }
            }
        });
    }

    /**
     * Handles one page. Example with total 45 and 30 rows per page: page 1 gives 30 rows and 30 <
     * 45, so paging stays on and the footer reads "加载更多". Page 2 appends 15, and 45 < 45 is false,
     * so paging stops and the footer reads "已加载所有记录".
     */
    private void onListResult(BeanResult result) {
        dismissLoading();

        if (result.code == 1001) {
            CommonModels common = (CommonModels)result.bean;

            if (loadMode == LoadMode.refresh) {
                adapter.replaceItems(common.getRows());
            } else {
                adapter.addItems(common.getRows());
            }

            // The comparison uses the adapter's whole row count, not this page's size, so it holds
            // for both refresh and append.
            boolean loadMore = adapter.items.size() < common.getTotal();
            listView.loadMoreEnabled = loadMore;
            listView.onFooterRefreshComplete();

            if (CollectionUtils.isEmpty(adapter.items)) {
                showEmpty("您还没有添加加油记录");
            } else {
                listView.setFooterText(loadMore ? "加载更多" : "已加载所有记录");
            }
        } else if (result.code == 1002) {
            listView.loadMoreEnabled = false;
            listView.onFooterRefreshComplete();

            if (CollectionUtils.isEmpty(adapter.items)) {
                showEmpty("您还没有添加加油记录");
            } else {
                listView.setFooterText("已加载所有记录");
            }
        } else {
            listView.onFooterRefreshComplete();
            // Undoes the increment made by the footer listener, so the next pull asks for the same
            // page again.
            pageIndex--;
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    private void loadRefuels(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            showLoading(R.string.wait);
        }
        // Empty car id and date filters with a page size of 30. The result always goes to
        // onListResult, which dismisses the dialog whether or not one was shown.
        NetHelper.create(this).getDrivingRefuels("", "", "", pageIndex, 30, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onListResult(result);
            }
        });
    }

    /**
     * Fills and shows the message layout and registers it as the list's empty view, so it appears
     * while the adapter has no rows.
     */
    private void showEmpty(String tips) {
        emptyText.setText(tips);
        emptyIcon.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
    }

    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                LogUtils.d("menu create...");
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.pp_common_left_red_corner_bg);
                // set item width
                deleteItem.setWidth(ScreenUtils.dpToPx(OilWearListActivity.this, 90f));
                // set a icon
                deleteItem.setIcon(R.drawable.pp_corner_del_icon);
                deleteItem.setTitleSize(18);
                deleteItem.setHeight(
                        getResources().getDimensionPixelSize(R.dimen.pp_98dp));
                deleteItem.setMarginRight(
                        getResources().getDimensionPixelSize(R.dimen.pp_11dp));
                deleteItem.setTitleColor(-1);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                deleteRefuel(((DrivingRefuel) adapter.getItem(position)).getId());
                return false;
            }
        });
    }

    /**
     * Action 401 (sent by deleteRefuel here and also handled by OilWearActivity) restarts the list
     * from page 1 in replace mode without the dialog.
     */
    @Override
    public void handleAction(int requestCode, Intent data) {
        super.handleAction(requestCode, data);

        if (requestCode == 401) {
            pageIndex = 1;
            loadMode = LoadMode.refresh;
            loadRefuels(false);
        }
    }

    /**
     * Opens the editor with the tapped record as "ext_normal1". No network means nothing happens.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!checkNetwork()) {
                return;
            }

            Intent intent = new Intent(OilWearListActivity.this, AddOilWearActivity.class);
            intent.putExtra("ext_normal1", (Serializable) adapter.items.get(position));
            startActivity(intent);
        }
    };

    /**
     * The chart needs at least 3 loaded records. Up to 15 are passed as they are; above that only
     * the first 15 are copied, so with 40 rows items 0 to 14 are sent.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_txt_right:
                if (adapter.items.size() < 3) {
                    showToastText("油耗数据不足，无法生成曲线图");
                } else {
                    Intent intent = new Intent(this, OilWearStatisticalActivity.class);
                    if (adapter.items.size() <= 15) {
                        // adapter.items itself is put in the intent, cast to Serializable.
                        intent.putExtra("ext_normal1", (Serializable)adapter.items);
                    } else {
                        ArrayList<DrivingRefuel> list = new ArrayList<DrivingRefuel>();
                        for (int i = 0; i < 15; i++) {
                            list.add(adapter.items.get(i));
                        }
                        intent.putExtra("ext_normal1", list);
                    }

                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_oilwear_list);
        setPageTag("OilWearListActivity");
        initView();
        // The first load asks for page 1 in refresh mode with the dialog shown.
        loadRefuels(true);
    }
}
