/*
 * Shows the user's collected parks in a swipeable list, where swiping a row reveals a single
 * button that cancels the collection and tapping a row opens the park's details. Loading starts in
 * onCreate after initView has built the list and adapter; the network result then fills the
 * adapter or shows an empty or error message. Both the swipe-cancel path and a result returned
 * from the detail screen remove one park from the adapter, and show the empty message once nothing
 * is left.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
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
import com.dradaza.adapters.ParkDetailAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkDetail;
import com.elmetia.pp.util.JsonUtil;
import lib.display.util.ScreenUtils;

import java.util.List;

public class CollectedParkActivity extends BaseActivity {
    SwipeMenuListView parkListView;
    ParkDetailAdapter adapter;
    TextView emptyView;
    private RelativeLayout messageLayout;
    private TextView messageView;
    /**
     * Park whose detail screen was last opened; it is kept so that a matching result can remove it
     * from the list without reloading.
     */
    ParkDetail pendingPark;

    private void initView() {
        initHeader();

        titleText.setText(R.string.pp_cp_title);

        parkListView = (SwipeMenuListView) findViewById(R.id.park_list);
        // The list is filled by a single load, so paging is switched off.
        parkListView.loadMoreEnabled = false;
        parkListView.setCloseInterpolator(new BounceInterpolator());
        setupSwipeMenu();

        emptyView = (TextView) findViewById(R.id.empty_view);

        adapter = new ParkDetailAdapter(this, R.layout.item_collected_parks);
        parkListView.setAdapter(adapter);

        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * 取消收藏
     *
     */
    private void cancelCollect(final ParkDetail park) {
        NetHelper netHelper = NetHelper.create(this);
        // The flag 0 is sent with the park's uuid, and the park is captured so that the callback
        // removes exactly this row.
        netHelper.favoritePark(park.getUuid(), (short) 0, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onCancelCollectResult(result, park);
            }
        });
    }


    private void loadCollectedParks() {
        showLoading(R.string.pp_cp_get_collected);
        NetHelper netHelper = NetHelper.create(this);
        // The request result is handed to onLoadCollectedResult, which parses it as a list of
        // parks.
        netHelper.getAppConfig(new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onLoadCollectedResult(result);
            }
        });
    }

    private void showEmptyMessage(String msg) {
        messageView.setText(msg);
        messageLayout.setVisibility(View.VISIBLE);
        // Registering the message layout as the list's empty view makes the list show it in place
        // of rows whenever the adapter has no items.
        parkListView.setEmptyView(messageLayout);
    }

    /**
     * 初始化SwipeMenu
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "cancel collect" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                deleteItem.setBackground(R.color.red);
                // 90 dp is converted to pixels so the button keeps the same physical width on
                // every screen density.
                deleteItem.setWidth(ScreenUtils.dip2px(CollectedParkActivity.this, 90.0F));
                deleteItem.setTitle(getString(R.string.pp_cp_cancel_collect));
                deleteItem.setTitleSize(16);
                // As an ARGB colour int, -1 has every bit set, which gives opaque white text.
                deleteItem.setTitleColor(-1);
                menu.addMenuItem(deleteItem);
            }
        };
        parkListView.setMenuCreator(creator);

        parkListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position comes from the list, so the adapter's item at that index is the
                // swiped park.
                ParkDetail park = (ParkDetail) adapter.getItem(position);
                cancelCollect(park);
                parkListView.smoothCloseMenu();
                return false;
            }
        });

        parkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkDetail park = (ParkDetail) adapter.getItem(position);
                openParkDetail(park);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1002 with result 1000 triggers a full reload. Request 2001 comes from
        // openParkDetail and only removes the remembered park locally.
        if (requestCode == 1002 && resultCode == 1000) {
            loadCollectedParks();
        } else if (requestCode == 2001) {
            if (resultCode == 1000 && pendingPark != null) {
                this.adapter.removeItem(pendingPark);
                // Clearing the park stops a later result from removing it a second time.
                pendingPark = null;

                if (adapter.isEmpty()) {
                    // empty
                    showEmptyMessage(getString(R.string.promt_collect_park_empty));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_collectedpark);
        setPageTag("CollectedParkActivity");

        // This is set before loading starts, so it is in place before any unauthorized response
        // can be handled.
        finishAfterLogin = true;
        initView();
        loadCollectedParks();
    }

    protected void onCancelCollectResult(NetResult result, ParkDetail park) {
        // Code 1001 means the server accepted the cancellation; only then is the row removed.
        if (result.code == 1001) {
            adapter.removeItem(park);

            if (adapter.isEmpty()) {
                // empty
                showEmptyMessage(getString(R.string.promt_collect_park_empty));
            }
        } else if (handleResultError(result, false)) {
            showToastText(result.message);
        }
    }

    protected void onLoadCollectedResult(NetResult result) {
        dismissLoading();
        // 1001 fills the list, 401 and 1401 are treated as unauthorized, 1002 shows the fixed
        // empty text, and any other code shows the server's own message.
        switch (result.code) {
            case 1001:
                List<ParkDetail> parks = JsonUtil.fromJsonArray(result.result, ParkDetail.class);
                // The parsed list replaces all rows instead of appending, so a reload never
                // duplicates parks.
                adapter.replaceItems(parks);
                break;
            case 401:
            case 1401:
                handleUnauthorized(result.message);
                break;
            case 1002:
                showEmptyMessage(getString(R.string.promt_collect_park_empty));
                break;
            default:
                showEmptyMessage(result.message);
                break;
        }
    }

    public void openParkDetail(ParkDetail park) {
        AnalyticsLogger.logEvent(this, AnalyticsEventKeys.favoriteParksSelected,
                AnalyticsEventKeys.parkFavoritesSelectParking);
        // This must be set before the activity starts, because onActivityResult for request 2001
        // depends on it.
        pendingPark = park;
        Intent intent = new Intent(this, ParkDetailActivity.class);
        intent.putExtra("park_uuid", park.getUuid());
        intent.putExtra("is_collected", true);
        // Request code 2001 links the detail screen's result back to the removal branch in
        // onActivityResult.
        startActivityForResult(intent, 2001);
    }
}
