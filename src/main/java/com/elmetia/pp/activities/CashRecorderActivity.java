/*
 * Shows the user's exchange records as a paged list, fetched ten at a time through
 * NetHelper.requestRecords. The first load and any reload after the store screen show a loading
 * dialog. Pull-to-refresh and load-more set refreshMode and the shared page counter, then fetch
 * without the dialog. onRecordsLoaded replaces the rows or appends to them based on refreshMode.
 * An empty first page or a failed request shows a message panel; tapping its text opens
 * RewardStoreActivity, and a result code of 1000 from it clears the list and reloads from page 1.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.adapters.CashRecordAdapter;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.views.CustomListView;
import lib.text.util.StringUtils;

/**
 * 兑换记录
 */
public class CashRecorderActivity extends BaseActivity {
    private CustomListView listView;
    private CashRecordAdapter listAdapter;
    /**
     * Set by the load listener before each fetch and read by onRecordsLoaded to choose between
     * replacing and appending rows; it starts as REFRESH, so the first load replaces.
     */
    CustomListView.OperateMode refreshMode = CustomListView.OperateMode.REFRESH;
    private RelativeLayout messageLayout;
    private TextView messageText;
    private ImageView messageIcon;

    /**
     * One-based page number sent with each request; the listener, onActivityResult and the error
     * branch of onRecordsLoaded all change it.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list);

        setPageTag("CashRecorderActivity");

        initViews();

        loadRecords(true);
    }

    private void initViews() {
        //init topbar
        initHeader();

        titleText.setText("兑换记录");

        //init listview
        listView = (CustomListView) findViewById(R.id.listview);
        // Load-more stays off until the first response arrives, and onRecordsLoaded turns it back
        // on.
        listView.setLoadMoreEnabled(false, true);

        listAdapter = new CashRecordAdapter(this, R.layout.act_cash_recorder_item);
        listView.setAdapter(listAdapter);

        listView.setOnLoadListener(new CustomListView.LoadListener() {
            @Override
            public void onLoadMore() {
                onLoad(CustomListView.OperateMode.LOAD_MORE);
            }

            // A refresh sets page to 0 before the increment, so it always requests page 1; a
            // load-more after page 2 requests page 3.
            public void onLoad(CustomListView.OperateMode mode) {
                refreshMode = mode;
                if (mode == CustomListView.OperateMode.REFRESH) {
                    page = 0;
                }
                page++;
                loadRecords(false);
            }
        });

        //init message view
        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageText = (TextView) findViewById(R.id.tv_message);
        messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            // Only the screen launched from the message panel (request code 1002) returning result
            // code 1000 triggers a clear and a reload from page 1.
            if (resultCode == 1000) {
                listAdapter.clearItems();
                page = 1;
                loadRecords(true);
            }
        }
    }

    private void loadRecords(boolean displayDialog) {
        if (displayDialog) {
            showLoading(R.string.wait);
        }

        NetHelper helper = NetHelper.getInstance(this);
        // The page size of 10 must match the ">= 10" test in onRecordsLoaded, which decides
        // whether another page may exist.
        helper.requestRecords("[\"user:reward:exchange\"]", page, 10, new NetHelper.HttpRequestListener() {
            @Override
            public void reqCompleted(BeanResult result) {
                onRecordsLoaded(result);
            }
        });
    }

    private void onRecordsLoaded(BeanResult result) {
        // The dialog and the refresh and load-more states are reset before the code is checked, so
        // the spinners stop on every outcome.
        dismissLoading();
        listView.onRefreshComplete();
        listView.setLoadMoreEnabled(true, false);
        listView.resetLoadMoreState();

        if (result.code == 1001) {
            CommonModels models = (CommonModels) result.bean;
            messageLayout.setVisibility(View.GONE);

            if (refreshMode == CustomListView.OperateMode.REFRESH) {
                listAdapter.replaceItems(models.getRows());
            } else {
                listAdapter.addItems(models.getRows());
            }

            // A full page of 10 rows may have a successor; a short page, for example 7 rows, turns
            // load-more off and shows the end footer.
            if (models.getRows().size() >= 10) {
                listView.setLoadMoreEnabled(true, false);
            } else {
                listView.setLoadMoreEnabled(false, true);
                listView.setNoMoreFooter("已加载所有记录");
            }


        } else if (result.code == 1002) {
            //empty records
            if (listAdapter.isItemsEmpty()) {
                listView.setLoadMoreEnabled(false, true);

                SpannableString str;
                // The colored hint pointing to the reward store is added only when the cached base
                // info has a non-blank reward store URL.
                boolean isRewardStore = !StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url());
                if (isRewardStore) {
                    str = buildColoredText("您还没有兑换记录\n快去看看", "积分换礼", "吧");
                } else {
                    str = new SpannableString("您还没有兑换记录");
                }
                showMessage(str);
            } else {
                // An empty response while rows are already shown means the previous page was the
                // last one.
                listView.setLoadMoreEnabled(false, true);
                listView.setNoMoreFooter("已加载所有记录");

            }
        } else {
            // Rolls the counter back after a failure, so a failed request for page 3 leaves page
            // at 2 and the next load-more asks for page 3 again.
            --page;

            showMessage(new SpannableString(result.message));

            listView.setLoadMoreEnabled(false, true);

            // The toast appears only when handleResultError(result, false) returns true.
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    /**
     * The panel's text is clickable for every message, including errors, and opens the reward
     * store with request code 1002, which onActivityResult checks.
     */
    private void showMessage(SpannableString text) {
        messageLayout.setVisibility(View.VISIBLE);
        messageText.setText(text);
        messageText.setTextSize(16);
        messageText.setLineSpacing(10, 1.0f);
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashRecorderActivity.this, RewardStoreActivity.class);
                startActivityForResult(intent, 1002);
            }
        });

        messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
    }

    /**
     * Colors only the middle segment, from leftStr.length() to (leftStr + coloredStr).length();
     * for the empty-records hint that is characters 13 to 17. EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge uncolored.
     */
    private SpannableString buildColoredText(String leftStr, String coloredStr, String rightStr) {
        SpannableString str = new SpannableString(leftStr + coloredStr + rightStr);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00BF70)), leftStr.length(), (leftStr + coloredStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }
}
