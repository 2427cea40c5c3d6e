/*
 * Lists the wallet's recharge, payment and refund records page by page. onCreate builds the list
 * and loads page 1 behind a loading dialog. Scrolling to the end raises pageIndex and appends the
 * next page. handleTradesResult replaces or appends rows according to loadMode, and uses each
 * page's row count to decide whether more pages are offered.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.dradaza.adapters.WalletTradeAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.WalletTrades;
import com.elmetia.pp.views.CustomListView;

public class WalletTradeList extends BaseActivity {

    private WalletTradeAdapter tradeAdapter;
    /**
     * Starts as REFRESH for the first load and becomes LOAD_MORE from the first scroll load on.
     */
    private CustomListView.OperateMode loadMode = CustomListView.OperateMode.REFRESH;
    private int pageSize = 15;
    /**
     * Page number starting at 1 that is sent to the server. It is raised before a load and lowered
     * again if that load fails.
     */
    private int pageIndex = 1;

    private CustomListView tradeListView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyIcon;

    private void initView() {
        initHeader();
        titleText.setText("收支明细");

        tradeListView = (CustomListView) findViewById(R.id.listview);
        // Load-more stays off until the first response arrives.
        tradeListView.setLoadMoreEnabled(false, true);

        tradeAdapter = new WalletTradeAdapter(this, R.layout.act_wallet_trade_item);
        tradeListView.setAdapter(tradeAdapter);
        tradeListView.setOnLoadListener(new CustomListView.LoadListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                loadMode = CustomListView.OperateMode.LOAD_MORE;
                loadTrades(false);
            }
        });

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_message);
        emptyText = (TextView) findViewById(R.id.tv_message);
        emptyIcon = (ImageView) findViewById(R.id.iv_messageIcon);
    }

    private void handleTradesResult(BeanResult result) {
        dismissLoading();

        tradeListView.onRefreshComplete();
        // Load-more is switched on and reset first, then turned off below when the page is the
        // last one or the code is 1002.
        tradeListView.setLoadMoreEnabled(true, false);
        tradeListView.resetLoadMoreState();
        if (result.code == 1001) {
            WalletTrades trades = (WalletTrades) result.bean;
            if (loadMode == CustomListView.OperateMode.REFRESH)
                tradeAdapter.replaceItems(trades.getRows());
            else
                tradeAdapter.addItems(trades.getRows());
            // At least 10 rows keep load-more on, though a page can hold 15. Example: 12 rows
            // allow another load, while 9 rows show the all-loaded footer.
            if (trades.getRows().size() >= 10)
                tradeListView.setLoadMoreEnabled(true, false);
            else {
                tradeListView.setLoadMoreEnabled(false, true);
                tradeListView.setNoMoreFooter("已加载所有记录");
            }
        } else if (result.code == 1002) {
            // For code 1002, an empty adapter shows the empty state and a filled one shows the
            // all-loaded footer.
            if (tradeAdapter.isItemsEmpty()) {
                tradeListView.setLoadMoreEnabled(false, true);
                showEmptyState();
            } else {
                tradeListView.setLoadMoreEnabled(false, true);
                tradeListView.setNoMoreFooter("已加载所有记录");
            }
        } else {
            // Undoes the page increment so the next load asks for the same page again.
            pageIndex--;

            if (handleResultError(result, false))
                showToastText(result.message);
        }
    }

    private void loadTrades(boolean showLoading) {
        if (showLoading)
            showLoading(R.string.wait);

        // Sent as a JSON array string naming the three trade types.
        String tradeType = "[\"user:wallet:recharge\", \"user:wallet:payment\", \"user:wallet:refund\"]";
        NetHelper.create(this).getWalletTrades(tradeType, pageIndex, pageSize, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                handleTradesResult(result);
            }
        });
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("您还没有收支记录");
        emptyIcon.setImageResource(R.drawable.pp_trade_empty_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list);
        setPageTag("WalletTradeList");

        initView();
        loadTrades(true);
    }
}
