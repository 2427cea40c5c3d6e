/*
 * Fuel-consumption calculator screen: a non-paging swipe list shows refuel records together with
 * an overall economy figure from the server. loadEconomy is the single fetch path. Its callback
 * onEconomyResult fills the adapter, and it runs on first create, after a swipe-delete succeeds,
 * and when action 401 arrives through handleAction. Tapping a row opens AddOilWearActivity with
 * that DrivingRefuel as "ext_normal1" for editing; the add button opens it with no extra.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.dradaza.adapters.RefuelListAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.DrivingRefuel;
import com.elmetia.pp.models.DrivingRefuelEconomy;
import com.elmetia.pp.models.NetResult;
import com.umeng.analytics.MobclickAgent;

import lib.log.util.LogUtils;
import lib.display.util.ScreenUtils;

public class OilWearActivity extends BaseActivity {

    private SwipeMenuListView listView;
    private RefuelListAdapter adapter;

    private void initView() {
        initHeader();
        titleText.setText("油耗计算器");

        listView = (SwipeMenuListView) findViewById(R.id.lv_refuelRecorder);
        // The list shows everything from one response, so scrolling and footer paging are both
        // turned off.
        listView.setForbidScroll(true);
        listView.loadMoreEnabled = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When checkNetwork returns false, the editor is not opened.
                if (!checkNetwork()) {
                    return;
                }

                Intent intent = new Intent(OilWearActivity.this, AddOilWearActivity.class);
                intent.putExtra("ext_normal1", (DrivingRefuel)adapter.getItem(position));
                startActivity(intent);
            }
        });

        listView.setCloseInterpolator(new BounceInterpolator());

        initSwipeMenu();

        // The adapter is created only once, so a repeated initView keeps the rows already loaded.
        if (adapter == null) {
            adapter = new RefuelListAdapter(this);
        }

        listView.setAdapter(adapter);
    }

    /**
     * Deletes one record by its server id. On success the loading dialog is left up, because
     * loadEconomy shows it again and onEconomyResult dismisses it. The reload passes empty car id
     * and dates, unlike the fixed 2015 range used in onCreate and handleAction.
     */
    private void deleteRefuel(int id) {
        showLoading(R.string.wait);
        NetHelper.create(this).deleteRefuel(id, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                if (result.code == 1001) {
                    loadEconomy("", "", "");
                } else {
                    dismissLoading();
                    // The server message is toasted only when handleResultError returns true.
                    if (handleResultError(result, false)) {
                        showToastText(result.message);
                    }
                }
            }
        });
    }

    /**
     * Shows the loading dialog and fetches the economy summary for the given filters. Every
     * result, success or failure, goes through onEconomyResult, which is what dismisses the
     * dialog.
     */
    private void loadEconomy(String carId, String startDate, String endDate) {
        showLoading(R.string.wait);
        NetHelper.create(this).getFuelEconomy(carId, startDate, endDate, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onEconomyResult(result);
            }
        });
    }

    /**
     * Always dismisses the dialog and ends any footer refresh first. On code 1001 it sets both the
     * economy value and the rows. On failure it clears only the rows, so an economy value set
     * earlier stays in the adapter.
     */
    private void onEconomyResult(BeanResult result) {
        dismissLoading();
        listView.onFooterRefreshComplete();

        if (result.code == 1001) {
            // A 1001 result is assumed to carry a DrivingRefuelEconomy bean. Any other bean type
            // fails this cast.
            DrivingRefuelEconomy economy = (DrivingRefuelEconomy)result.bean;
            adapter.setEconomy(economy.getEconomy());
            adapter.setRefuels(economy.getRefuels());
        } else {
            adapter.setRefuels(null);

            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }

    }

    /**
     * Each swipe menu gets one delete item, 90dp wide with fixed height and right margin. Its
     * click deletes the row's record through deleteRefuel.
     */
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
                deleteItem.setWidth(ScreenUtils.dpToPx(OilWearActivity.this, 90f));
                // set a icon
                deleteItem.setIcon(R.drawable.pp_corner_del_icon);
                deleteItem.setTitleSize(18);
                deleteItem.setHeight(
                        getResources().getDimensionPixelSize(R.dimen.pp_98dp));
                deleteItem.setMarginRight(
                        getResources().getDimensionPixelSize(R.dimen.pp_11dp));
                // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
                deleteItem.setTitleColor(-1);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes the adapter, and the row's DrivingRefuel id is sent to the
                // server.
                deleteRefuel(((DrivingRefuel) adapter.getItem(position)).getId());
                return false;
            }
        });
    }

    /**
     * Action 401 is the code OilWearListActivity sends after a successful delete; here it reloads
     * the fixed 2015 range.
     */
    @Override
    public void handleAction(int requestCode, Intent data) {
        super.handleAction(requestCode, data);

        if (requestCode == 401) {
            loadEconomy("", "2015-01-01", "2015-12-31");
        }
    }

    /**
     * The add button logs an analytics event and opens AddOilWearActivity without "ext_normal1",
     * so the editor starts from an empty record.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.oilRecordsEnterCountAddRecord, AnalyticsEventKeys.oilCalculatorAddOilRecord);
                startActivity(new Intent(this, AddOilWearActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_oilwear);
        setPageTag("OilWearActivity");
        // Sends a Umeng event whose id is the calculator's string resource.
        MobclickAgent.onEvent(this, getString(R.string.oil_wear_calculator));
        initView();
        // The first load must come after initView, because onEconomyResult uses listView and
        // adapter.
        loadEconomy("", "2015-01-01", "2015-12-31");
    }
}
