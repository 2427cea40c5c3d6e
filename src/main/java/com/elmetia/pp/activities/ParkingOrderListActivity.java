/*
 * Lists the user's parked cars with per-second countdown tickers and lets each car be paid. On
 * create it shows the cached park list, then requests park infos for the user's plates; a
 * successful reply replaces the list and starts a one-second timer task whose messages advance the
 * adapter, paused while the list scrolls. Tapping pay picks a payment route from the car's data or
 * falls back to the QR scanner. An order result shows a dialog whose confirm button reports the
 * car as left; success triggers action 108, which reloads the list.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.adapters.ParkingOrderAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.OrderResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.views.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ParkingOrderListActivity extends BaseActivityWithOrder {

    ParkingOrderAdapter adapter;

    /**
     * False while the list is scrolling, set by OrderScrollListener, so ticks are skipped then.
     */
    boolean autoRefresh = true;

    /**
     * The car last tapped in onClick; LeaveDialogListener reads it when the dialog is confirmed.
     */
    ParkInfo parkInfo;

    private CustomListView listView;

    private RelativeLayout messageLayout;

    private ImageView messageIcon;

    private TextView messageText;

    /**
     * Filled from the scanner result before requestOrder sends it with scanType.
     */
    private String scannedCode;

    private int scanType;

    /**
     * Created in onCreate and cancelled in onDestroy; scheduleRefresh does nothing once it is
     * null.
     */
    private Timer timer;

    private RefreshTask pollTask;

    private AbsListView.OnScrollListener scrollListener = new OrderScrollListener(this);

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            // Message 2001 comes from RefreshTask, so each one advances the adapter by one tick,
            // about once per second.
            case 2001:
                if (autoRefresh) {
                    adapter.tick(1);
                }
                break;
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_common_list);

        setPageTag("ParkingOrderListActivity");
        pageTag = "ParkingOrderListActivity";
        // orderInfo results go to orderCallback; this is set before any payment request.
        orderInfo.setListener(orderCallback);

        initViews();

        // The timer must exist before loadOrders, because a successful reply schedules on it.
        timer = new Timer();
        loadOrders();
    }

    private void initViews() {
        initHeader();

        titleText.setText("车辆状态");

        listView = (CustomListView) findViewById(R.id.listview);
        listView.setOnScrollListener(scrollListener);
        listView.setLoadMoreEnabled(false, true);

        adapter = new ParkingOrderAdapter(this, R.layout.act_parking_order_item);
        // Shows the cached park list at once while the network request runs.
        adapter.replaceItems(AppApplication.getInstance().dataCacheManager.parkList);

        listView.setAdapter(adapter);

        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
        messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
        messageText = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan returns no data and is ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1001: {
                // 1000 is a successful scan with a code to pay; 3001 opens the add-car screen
                // instead.
                if (resultCode == 1000) {
                    scannedCode = data.getStringExtra("result").trim();
                    scanType = data.getIntExtra("type", 0);
                    requestOrder();
                } else if (resultCode == 3001) {
                    Intent intent = new Intent(this, AddCarActivity.class);
                    intent.putExtra("ext_normal1", "PayByPlateActivity");
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    private void requestOrder() {
        showLoading(R.string.pp_pm_get_order);
        orderInfo.payByScanning(scannedCode, scanType);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay: {
                // Each pay button carries its ParkInfo as the view tag; a missing tag ends the
                // click.
                parkInfo = (ParkInfo) v.getTag();
                if (parkInfo == null) {
                    return;
                }
                // The analytics event is logged only when no remaining time is left.
                if (parkInfo.getRemaining_time() <= 0) {
                    MobclickAgent.onEvent(this, getString(R.string.pay_by_parking_list));
                }
                // Routes are tried in order: plate recognition (pay type 1), card number with
                // hardware id (2), ticket (3); a car with none of these opens the scanner.
                if (parkInfo.isReconition()) {
                    showLoading(R.string.pp_pm_get_order);
                    orderInfo.setPayType(1);
                    orderInfo.payByPlate(parkInfo.getPark(), parkInfo.getPlate(), "", "");
                } else if (!lib.text.util.StringUtils.isBlank(parkInfo.getCard()) && !lib.text.util.StringUtils.isBlank(parkInfo.getCard_hardware())) {
                    showLoading(R.string.pp_pm_get_order);
                    orderInfo.setPayType(2);
                    orderInfo.payByCardNumber(parkInfo.getCard(), parkInfo.getCard_hardware());
                } else if (!lib.text.util.StringUtils.isBlank(parkInfo.getTicket())) {
                    showLoading(R.string.pp_pm_get_order);
                    orderInfo.setPayType(3);
                    orderInfo.queryOrder(parkInfo.getTicket(), parkInfo.getTicket_type());
                } else {
                    openScanner();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Request code 1001 is the one onActivityResult handles for scan results.
     */
    private void openScanner() {
        Intent intent = new Intent();
        intent.putExtra("ext_normal1", 1);
        intent.setClass(this, QRScanActivity.class);
        startActivityForResult(intent, 1001);
    }

    final void loadOrders() {
        // Requests park infos for all plates of the cached user; the reply goes to
        // OrderListCallback.
        List<String> plates = AppApplication.getInstance().dataCacheManager.getUser().getPlates();

        NetHelper.getInstance(this).requestParkInfos(plates, new OrderListCallback(this));
    }

    final void showMessage(String msg) {
        messageText.setText(msg);
        messageLayout.setVisibility(View.VISIBLE);
        // The message layout becomes the list's empty view, so it shows while the list has no
        // rows.
        listView.setEmptyView(messageLayout);
    }

    @Override
    protected void onOrderResult(OrderResult result) {
        // For any order result, the loading state ends and a dialog offers to report that the car
        // has left; only the confirm button has a listener.
        dismissLoading();

        String msg = "如您的车辆已出场，但仍在停车计费\n请点击“我已出场”上报信息\n(请您放心，期间不会产生停车费)";

        dialogStrategy.showOptionConfirm("温馨提示",
                msg,
                R.string.pp_cancel, R.string.pp_leave, new LeaveDialogListener(this));
    }

    /**
     * Posts a poll message to the UI handler every second.
     */
    final void scheduleRefresh() {
        // Cancels any earlier task so repeated loads never stack tickers; with no timer (after
        // onDestroy) nothing is scheduled.
        if (timer != null) {
            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
            pollTask = new RefreshTask();
            // First tick fires immediately.
            timer.schedule(pollTask, 0, 1000);
        }
    }

    @Override
    public void handleAction(int type, Intent data) {
        super.handleAction(type, data);
        switch (type) {
            // Action 108 is sent after a successful leave report, so the list is reloaded.
            case 108: {
                loadOrders();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops its thread; the task is also dropped so nothing holds it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * Runs on the Timer's thread, so it only sends a message and leaves the adapter work to
     * handleMsg on the UI thread.
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            msgHandler.sendEmptyMessage(2001);
        }
    }

    static class OrderScrollListener implements AbsListView.OnScrollListener {
        private final ParkingOrderListActivity activity;

        OrderScrollListener(ParkingOrderListActivity activity) {
            this.activity = activity;
        }

        // The tickers pause while the list moves.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Idle resumes ticking; touch scroll and fling pause it.
            activity.autoRefresh = scrollState == SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    static class OrderListCallback implements BeanCallback {
        private final ParkingOrderListActivity activity;

        OrderListCallback(ParkingOrderListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBeanResult(BeanResult result) {
            // Code 1001 replaces the rows and restarts the ticker; any other result shows the
            // server message as the empty view.
            if (result.code == 1001) {
                activity.adapter.replaceItems((List<ParkInfo>) result.bean);
                activity.scheduleRefresh();
            } else {
                activity.showMessage(result.message);
            }
        }
    }

    static class LeaveDialogListener implements View.OnClickListener {
        private final ParkingOrderListActivity activity;

        LeaveDialogListener(ParkingOrderListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Uses the car saved by onClick, which must still be set when the dialog is confirmed.
            final ParkInfo parkInfo = activity.parkInfo;
            activity.showLoading(R.string.wait);
            NetHelper.create(activity).deleteParkingEnter(parkInfo.getPlate(), parkInfo.getParking_serial(),
                    parkInfo.getPark_uuid(), "", "", new BeanCallback() {
                        @Override
                        public void onBeanResult(BeanResult result) {
                            activity.dismissLoading();
                            if (result.code == 1001) {
                                // Success triggers action 108 and thus a reload; on failure a
                                // toast appears when handleResultError returns true.
                                activity.sendAction(108);
                            } else if (activity.handleResultError(result, false)) {
                                activity.showToastText(result.message);
                            }
                        }
                    });
        }
    }
}
