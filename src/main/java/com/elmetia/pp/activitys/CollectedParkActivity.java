/*
 * Shows the user's collected parks in a swipe-menu list, with the parks list and its adapter
 * shared by every handler. onCreate wires up the list, shows a loading dialog and requests the
 * collection. onLoadResult then refills parks or shows the empty tip with a message. Rows leave
 * the list in two ways: through deletePark and onDeleteResult, or when the detail screen opened by
 * viewClick returns result 1000 for request 2001, handled in onActivityResult using pendingPark.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmetia.pp.R;
import com.dradaza.adapters.ParkDetailAdapter;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkDetail;
import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectedParkActivity extends BaseActivity {
    SwipeMenuListView parkList;
    TextView headerView;
    ArrayList<ParkDetail> parks;
    ParkDetailAdapter adapter;
    /**
     * Park whose detail screen was last opened; reset to null once onActivityResult has removed
     * it.
     */
    ParkDetail pendingPark;
    private RelativeLayout emptyView;
    private TextView emptyText;

    /**
     * Asks the server to set the park's collection flag to 0 for its uuid, passing both the
     * activity and the park into the callback object.
     */
    static void deletePark(CollectedParkActivity activity, ParkDetail park) {
        NetHelper.updateParkCollection(park.getUuid(), (short) 0, new DeleteCallback(activity, park));
    }

    /**
     * Puts the message into the empty tip and registers that tip as the list's empty view, so it
     * appears whenever the adapter has no rows.
     */
    private void showErrorAndDismiss(String message) {
        emptyText.setText(message);
        emptyView.setVisibility(View.VISIBLE);
        parkList.setEmptyView(emptyView);
    }

    protected final void onDeleteResult(NetResult netResult, ParkDetail park) {
        // Code 1001 counts as success: the park is removed locally, and the empty tip appears once
        // the last one is gone. Other codes toast the server message only when handleNetResult
        // returns true.
        if (netResult.code == 1001) {
            parks.remove(park);
            adapter.notifyDataSetChanged();
            if (CollectionUtils.isEmpty(parks)) {
                showErrorAndDismiss(getString(R.string.collect_park_empty));
            }
        } else if (handleNetResult(netResult)) {
            ToastHelper.show(CollectedParkActivity.this, netResult.message);
        }
    }

    protected final void onLoadResult(NetResult netResult) {
        // Dismissed first so the loading dialog closes on every outcome.
        dismissDialog();
        if (netResult.code == 1001) {
            // Clearing before parsing makes a successful reload replace the rows rather than
            // append to them.
            parks.clear();
            List<ParkDetail> rest = gson.fromJson(netResult.result, new ParkDetailListType(this).getType());
            if (!CollectionUtils.isEmpty(rest)) {
                parks.addAll(rest);
                adapter.notifyDataSetChanged();
            } else {
                // Still notified so the rows cleared above disappear before the empty tip is
                // shown.
                adapter.notifyDataSetChanged();
                showErrorAndDismiss(getString(R.string.collect_park_empty));
            }
        } else if (netResult.code == 401
                || netResult.code == 1401) {
            String tip = netResult.message;
            logout2();
        } else {
            showErrorAndDismiss(netResult.message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail screen launched by viewClick with request 2001 is handled; result 1000
        // from it means the park should leave this list.
        if (requestCode == 2001
                && resultCode == 1000) {
            if (pendingPark != null) {
                parks.remove(pendingPark);
                adapter.notifyDataSetChanged();
                pendingPark = null;
                if (CollectionUtils.isEmpty(parks)) {
                    showErrorAndDismiss(getString(R.string.collect_park_empty));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_collect);

        initViews();

        titleView.setText(R.string.park_collect);

        parkList = (SwipeMenuListView) findViewById(R.id.park_collect_list);
        parkList.a = false;
        parkList.a(new BounceInterpolator());
        MenuCreator menuCreator = new MenuCreator(this);
        parkList.a(menuCreator);
        parkList.a(new MenuItemClickListener(this));
        parkList.setOnItemClickListener(new ItemClickListener(this));

        headerView = (TextView) findViewById(R.id.park_list_header_text);

        // parks is created once and shared with the adapter, so later edits to it show only after
        // notifyDataSetChanged.
        parks = new ArrayList<>();
        adapter = new ParkDetailAdapter(parks);
        parkList.setAdapter(adapter);

        emptyView = (RelativeLayout) findViewById(R.id.empty_tip);
        emptyText = (TextView) findViewById(R.id.empty_text);

        // The dialog stays up until onLoadResult dismisses it.
        showDialogByStringId(R.string.park_loading);
        NetHelper.getCollectedParks(new LoadCallback(this));
    }

    public void viewClick(ParkDetail park) {
        // Remembered before launching so onActivityResult knows which row to remove. The detail
        // screen gets the uuid and a flag saying the park is already collected.
        pendingPark = park;
        Intent intent = new Intent(this, ParkDetailActivity.class);
        intent.putExtra("park_uuid", park.getUuid());
        intent.putExtra("is_collected", true);
        startActivityForResult(intent, 2001);
    }
}
