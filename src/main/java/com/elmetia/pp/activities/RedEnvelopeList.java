/*
 * Shows received red envelopes as a paged list of wallet trades, ten per page. The first page
 * loads on create with a loading indicator; each load-more call raises the page, switches to
 * append mode and loads without one. One result handler resets the list's refresh and load-more
 * state, then replaces or appends rows and decides whether more pages remain; a failed load rolls
 * the page back.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;

import com.elmetia.pp.R;
import com.dradaza.adapters.WalletTradeAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.WalletTrades;
import com.elmetia.pp.views.CustomListView;

public class RedEnvelopeList extends BaseActivity {

    private CustomListView listView;

    /**
     * REFRESH replaces rows and LOAD_MORE appends; the load-more listener sets LOAD_MORE.
     */
    CustomListView.OperateMode mode = CustomListView.OperateMode.REFRESH;

    private WalletTradeAdapter adapter;

    /**
     * One-based page index, raised before each load-more request.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list);

        setPageTag("RedEnvelopeList");

        initViews();
        loadRedEnvelopes(true);
    }

    private void initViews() {
        initHeader();
        titleText.setText("收到的红包");
        titleLayout.setBackgroundColor(getResources().getColor(R.color.color_D04B3C));

        listView = (CustomListView) findViewById(R.id.listview);
        listView.setLoadMoreEnabled(false, true);
        adapter = new WalletTradeAdapter(this, R.layout.act_red_envelope_item);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new RedEnvelopeLoadListener(this));
    }

    private void loadRedEnvelopes(boolean show) {
        if (show) {
            showLoading(R.string.wait);
        }
        // The filter is a JSON array holding one trade type; the page size of 10 matches the
        // full-page check in onLoaded.
        NetHelper.getInstance(this).requestWalletTrades("[\"user:wallet:redpack\"]", page, 10, new RedEnvelopeCallback(this));
    }

    private void onLoaded(BeanResult result) {
        dismissLoading();
        // The list's loading state is reset for every outcome before the result is read.
        listView.onRefreshComplete();
        listView.setLoadMoreEnabled(true, false);
        listView.resetLoadMoreState();
        if (result.code == 1001) {
            WalletTrades trade = (WalletTrades) result.bean;
            if (mode == CustomListView.OperateMode.REFRESH) {
                adapter.replaceItems(trade.getRows());
            } else {
                adapter.addItems(trade.getRows());
            }
            // A full page means there may be more, e.g. 10 rows keep load-more on; 7 rows show the
            // end footer.
            if (trade.getRows().size() >= 10) {
                listView.setLoadMoreEnabled(true, false);
            } else {
                listView.setLoadMoreEnabled(false, true);
                listView.setNoMoreFooter("已加载所有记录");
            }
        } else if (result.code == 1002) {
            listView.setLoadMoreEnabled(false, true);
            listView.setNoMoreFooter("已加载所有记录");
        } else {
            // A failed load undoes the increment, e.g. page 3 fails and drops to 2, so the next
            // load-more asks for page 3 again.
            page--;
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    private static class RedEnvelopeLoadListener implements CustomListView.LoadListener {
        private final RedEnvelopeList activity;

        RedEnvelopeLoadListener(RedEnvelopeList activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadMore() {
            // Page goes up first so the request asks for the next page.
            activity.page++;
            activity.mode = CustomListView.OperateMode.LOAD_MORE;
            activity.loadRedEnvelopes(false);
        }
    }

    private static class RedEnvelopeCallback implements BeanCallback {
        private final RedEnvelopeList activity;

        RedEnvelopeCallback(RedEnvelopeList activity) {
            this.activity = activity;
        }

        @Override
        public void onBeanResult(BeanResult result) {
            activity.onLoaded(result);
        }
    }
}
