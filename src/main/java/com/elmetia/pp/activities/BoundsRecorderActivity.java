/*
 * Lists the user's points history: either points received or points exchanged, chosen by the
 * record type passed in the launching intent. onCreate reads that type before initView, because
 * initView, showMessage and every result handler branch on it. loadRecords first fetches the
 * default reward balance and caches it on the user. Only after that succeeds does loadPage request
 * the first page of trades, and onRecordsResult either sets or appends rows. The shared fields
 * pageNo and operateMode carry paging state between the load-more listener, the request and its
 * callback.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.BoundsTradeAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.views.CustomListView;
import com.elmetia.pp.views.RoundProgressBar;
import lib.text.util.StringUtils;

/**
 * 积分记录（获取历史，兑换历史）
 */
public class BoundsRecorderActivity extends BaseActivity {
    /*
     * fields
     */
    private LinearLayout progressLayout;
    private BoundsTradeAdapter recordAdapter;
    private CustomListView listView;
    /**
     * REFRESH replaces the adapter's rows and LOAD_MORE appends to them; the load-more listener
     * switches this to LOAD_MORE.
     */
    private CustomListView.OperateMode operateMode = CustomListView.OperateMode.REFRESH;
    /**
     * Pages are 1-based; onLoadMore increments this before requesting and the error branch
     * decrements it again.
     */
    private int pageNo = 1;
    private RelativeLayout messageLayout;
    private TextView messageText;
    private ImageView messageIcon;

    /**
     * Either "user:reward:receive" or "user:reward:exchange". Other values leave the title, header
     * flag and empty-message handling unset.
     */
    private String recordType;

    /*
     * initialize
     */
    private void initView() {
        initHeader();

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        // The round progress block stays hidden until showMessage reveals it for an empty
        // received-points history.
        progressLayout.setVisibility(View.GONE);

        RoundProgressBar progressBar = (RoundProgressBar) progressLayout.findViewById(R.id.progressBounds);
        // Full progress with a zero value and a "累计积分" label gives a fixed placeholder ring for a
        // user who has no points yet.
        progressBar.setProgress(100);
        progressBar.setProgressBlock(0);
        progressBar.setProgressBlockUnit("累计积分");

        listView = (CustomListView) findViewById(R.id.listview);
        // The (false, true) pair is used wherever no further page will be requested; load-more
        // stays off until the first page arrives.
        listView.setLoadMoreEnabled(false, true);
        recordAdapter = new BoundsTradeAdapter(this);
        if (recordType.equals("user:reward:receive")) {
            titleText.setText("积分记录");
            recordAdapter.setShowHeader(true);
        } else if (recordType.equals("user:reward:exchange")) {
            recordAdapter.setShowHeader(false);
            titleText.setText("兑换记录");
        }

        listView.setAdapter(recordAdapter);
        listView.setOnLoadListener(new CustomListView.LoadListener() {
            @Override
            public void onLoadMore() {
                pageNo++;
                operateMode = CustomListView.OperateMode.LOAD_MORE;
                loadPage(false);
            }
        });

        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageText = (TextView) findViewById(R.id.tv_message);
        messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
    }

    /*
     * private methods
     */
    private SpannableString buildHighlightedText(String prefix, String text, String suffix) {
        // The span covers only the middle text. With prefix "您还没有积分\n查看" (9 chars) and text "积分规则"
        // (4 chars), characters 9 to 13 are coloured and the suffix is not.
        SpannableString ss = new SpannableString(prefix + text + suffix);
        int start = prefix.length();
        int end = (prefix + text).length();
        ss.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_00BF70)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void loadRecords() {
        showLoading(R.string.wait);
        // The balance call comes first and carries the loading indicator; the records request
        // follows from onBalanceResult.
        NetHelper.create(this).getDefaultRewardBalance(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onBalanceResult(result);
            }
        });
    }

    private void onRecordsResult(BeanResult result) {
        dismissLoading();
        listView.onRefreshComplete();
        // Load-more is re-enabled by default here and then narrowed by each result branch below.
        listView.setLoadMoreEnabled(true, false);
        listView.resetLoadMoreState();

        switch (result.code) {
            case 1001:
                CommonModels models = (CommonModels) result.bean;
                messageLayout.setVisibility(View.GONE);
                if (operateMode == CustomListView.OperateMode.REFRESH) {
                    recordAdapter.setModels(models);
                } else {
                    recordAdapter.appendModels(models);
                }
                // A full page of 10 rows means there may be more. Fewer, such as 7, means this was
                // the last page and the "all loaded" footer is shown.
                if (models.getRows().size() >= 10) {
                    listView.setLoadMoreEnabled(true, false);
                } else {
                    listView.setLoadMoreEnabled(false, true);
                    listView.setNoMoreFooter("已加载所有记录");
                }
                break;
            // Code 1002 is treated as "no rows": an empty adapter gets an empty-state message, and
            // a non-empty one has simply reached the end.
            case 1002:
                if (recordAdapter.isEmpty()) { // 数据为空
                    listView.setLoadMoreEnabled(false, true);
                    if (recordType.equals("user:reward:receive")) {
                        showMessage(buildHighlightedText("您还没有积分\n查看", "积分规则", "，了解如何获得积分"));
                    } else if (recordType.equals("user:reward:exchange")) {
                        StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url());

                        showMessage(new SpannableString("您还没有兑换记录"));
                    }

                } else { // 数据加载完成
                    listView.setLoadMoreEnabled(false, true);
                    listView.setNoMoreFooter("已加载所有记录");
                }
                break;

            default:
                // Rolls back the increment made by onLoadMore, so the next attempt asks for the
                // same page again.
                pageNo--;
                listView.setLoadMoreEnabled(false, true);
                showMessage(new SpannableString(result.message));
                if (handleResultError(result, false))
                    showToastText(result.message);
                break;
        }
    }

    private void onBalanceResult(BeanResult result) {
        switch (result.code) {
            case 1001: // Ok
                UniformBalance balance = (UniformBalance) result.bean;
                // A null bean skips the cache update, and the page is still requested.
                if (null != balance) {
                    AppApplication.getInstance().dataCacheManager.getUser().setUniformBounds(balance);
                }
                // Passes false because the loading indicator from loadRecords is still showing;
                // onRecordsResult dismisses it.
                loadPage(false);
                break;

            default:
                // On balance failure the trades are never requested, so the error message layout
                // is the only content shown.
                showError2(result.message); // 加载默认余额失败
                dismissLoading();

                if (handleResultError(result, false))
                    showToastText(result.message);
                break;
        }
    }

    private void loadPage(boolean showLoading) {
        if (showLoading) {
            showLoading(R.string.wait);
        }
        // The type is sent wrapped as a one-element JSON array string, for example
        // ["user:reward:receive"], with a page size of 10 that matches the check in
        // onRecordsResult.
        NetHelper.create(this).getRewardTrades("[\"" + recordType + "\"]", pageNo, 10, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onRecordsResult(result);
            }
        });
    }

    private void showMessage(SpannableString msg) {
        // For received points the ring placeholder is shown and the icon is made INVISIBLE rather
        // than GONE, so it still keeps its space. Tapping the text opens the points rules page.
        if (recordType.equals("user:reward:receive")) {
            progressLayout.setVisibility(View.VISIBLE);
            messageIcon.setVisibility(View.INVISIBLE);
            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rewardRuleUrl = AppApplication.getInstance().dataCacheManager.baseInfo.getReward_rule_url();
                    routeStrategy.openWithArg(rewardRuleUrl, "积分规则");
                }
            });
        } else if (recordType.equals("user:reward:exchange")) {
            // For exchanges the failure icon is shown, and tapping the text opens the reward store
            // URL from the cached base info.
            messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url();
                    routeStrategy.open(url);
                }
            });
        }

        messageLayout.setVisibility(View.VISIBLE);
        messageText.setText(msg);
        messageText.setTextSize(16); // 设置大小
        messageText.setLineSpacing(10F, 1F); // 设置间距
    }

    private void showError2(String msg) {
        messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
        // The icon's existing RelativeLayout params are reused with only the height changed to the
        // 75dp dimension.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageIcon.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.pp_75dp);
        messageIcon.setLayoutParams(layoutParams);

        messageText.setText(msg);

        messageLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 1000 from request 1002 clears the list and reloads from page 1 with its own
        // loading indicator. Because the adapter is emptied first, the reloaded page fills an
        // empty list.
        if (requestCode == 1002) {
            if (resultCode == 1000) {
                recordAdapter.clear();
                pageNo = 1;
                loadPage(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bounds_recorder);
        setPageTag("BoundsRecorderActivity");

        // Must be read before initView, which branches on it to pick the title and the adapter
        // header.
        recordType = getIntent().getStringExtra("ext_normal1");

        initView();
        loadRecords();
    }
}
