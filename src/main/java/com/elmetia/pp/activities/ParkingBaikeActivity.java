package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.dradaza.adapters.ArticleListAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Article;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.CustomListView;
import common.collection.util.CollectionUtils;

import java.util.List;

/**
 * Lists parking articles, either all of them (articleType 0) or the collected ones (articleType
 * 1). Later pages are requested with the publish timestamp of the last listed item as the cursor.
 */
public class ParkingBaikeActivity extends BaseActivity {
    private CustomListView listView;
    private ArticleListAdapter adapter;
    private CustomListView.OperateMode operateMode = CustomListView.OperateMode.REFRESH;
    // 用于加载更多
    private long lastTimestamp = 0l;
    private RelativeLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    private short articleType = 0; // 0:全部 、1:收藏
    /**
     * Set from the "ext_normal1" extra in onCreate. When true, the screen shows collected articles
     * and the unread badge is zeroed instead of fetched.
     */
    private boolean fromMain;

    private void initView() {
        initHeader();
        // This title is kept only in collected mode. Otherwise it is replaced below and the text
        // moves to the right-hand header button.
        titleText.setText("我的收藏");
        if (!fromMain) {
            finishAfterLogin = false;
            titleText.setText(getString(R.string.pp_baike_title));
            rightText.setText("我的收藏");
            rightText.setVisibility(View.VISIBLE);
        }

        listView = (CustomListView) findViewById(R.id.listview);
        // Load-more stays off until a full page arrives in handleArticleResult.
        listView.setLoadMoreEnabled(false, true);
        listView.setCanRefresh(true);

        adapter = new ArticleListAdapter(this, R.layout.act_pp_life_item);
        adapter.setUnreadClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkingBaikeActivity.this, MsgCenterActivity.class);
                intent.putExtra("tab_num", 2);
                startIntentForResultIfOnline(intent, 2002);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new CustomListView.LoadListener() {

            @Override
            public void onLoadMore() {
                operateMode = CustomListView.OperateMode.LOAD_MORE;
                // The cursor comes from the last handled result. The type argument is always 0.
                loadArticles(lastTimestamp, (short) 0, articleType, false);
            }
        });
        listView.setOnRefreshListener(new CustomListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // The reset of mode and cursor happens only when the delayed request fires, 1000
                // ms after the pull.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        operateMode = CustomListView.OperateMode.REFRESH;
                        lastTimestamp = 0l;
                        loadArticles(lastTimestamp, (short) 0, articleType, false);
                    }
                }, 1000);
            }
        });

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_message);
        emptyIcon = (ImageView) findViewById(R.id.iv_messageIcon);
        emptyIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
        emptyText = (TextView) findViewById(R.id.tv_message);
    }


    private void fetchUnreadCount() {
        NetHelper netHelper = NetHelper.create(this);

        netHelper.getRewardInfo(new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                // Only code 1001 with a non-null message updates the badge. The bean is read as a
                // JSONObject with an "unread" int.
                if (result.code == 1001) {
                    if (result.message != null) {
                        int count = ((JSONObject) result.bean).getIntValue("unread");
                        PrefsProvider.getInstance().putBoolean("is_pull_unread_message", count > 0);
                        PrefsProvider.getInstance().putInt("unread_number_about_article_message", count);
                        adapter.setUnreadCount(count);
                    }
                }
            }
        });
    }

    private void handleArticleResult(BeanResult result) {
        // The spinner and both list states are cleared before any branch, so every result code,
        // including errors, ends the loading UI.
        dismissLoading();
        listView.onRefreshComplete();
        listView.resetLoadMoreState();

        if (result.code == 1001) {
            List<Article> articles = (List<Article>) result.bean;
            // A refresh replaces the whole list. The first article's publish timestamp is stored
            // as the last seen one, and the new-article flag is cleared.
            if (operateMode == CustomListView.OperateMode.REFRESH) {
                adapter.clearItems();
                adapter.replaceItems(articles);
                if (!CollectionUtils.isEmpty(articles)) {
                    PrefsProvider.getInstance().putLong("last_bake_timestamp", articles.get(0).getPublish_timestamp());
                    PrefsProvider.getInstance().putBoolean("is_pull_new_baike", false);
                }
            } else {
                adapter.addItems(articles);
            }


            // 一页 10 条，满页时还可以加载更多
            if (articles.size() >= 10) {
                listView.setLoadMoreEnabled(true, false);
            } else if (articles.size() <= 0 && adapter.isEmpty()) {
                // Zero rows with nothing already listed shows the empty view, with its text chosen
                // by articleType.
                listView.setLoadMoreEnabled(false, true);
                if (articleType == 0) {
                    showEmptyView(getString(R.string.pp_articles_empty));
                } else {
                    showEmptyView(getString(R.string.pp_articles_collected_empty));
                }
            } else {
                // Here 1 to 9 rows arrived, or 0 rows while items are already listed. Paging ends
                // and the "loaded" footer is shown.
                listView.setLoadMoreEnabled(false, true);
                listView.setNoMoreFooter(getString(R.string.pp_articles_loaded));
            }

        } else if (result.code == 1002) {
            // Code 1002 always stops paging. On a refresh with items listed, those items are
            // dropped before the empty view is shown.
            listView.setLoadMoreEnabled(false, true);
            if (adapter.isEmpty()) {
                if (articleType == 0) {
                    showEmptyView(getString(R.string.pp_articles_empty));
                } else {
                    showEmptyView(getString(R.string.pp_articles_collected_empty));
                }
            } else {
                if (operateMode == CustomListView.OperateMode.REFRESH) {
                    adapter.clearItems();
                    showEmptyView(getString(R.string.pp_articles_collected_empty));
                } else {
                    listView.setNoMoreFooter(getString(R.string.pp_articles_loaded));
                }
            }

        } else {
            // The message is shown only when handleResultError returns true. It goes to the empty
            // view if nothing is listed, otherwise to a toast.
            if (handleResultError(result, false)) {
                if (adapter.isEmpty()) {
                    showEmptyView(result.message);
                } else {
                    showToastText(result.message);
                }
            }
        }

        // If the last listed item has timestamp 300, the next load-more passes 300. With an empty
        // adapter the old cursor is kept.
        if (adapter.getCount() > 0) {
            // 设置load more的必要参数
            lastTimestamp = adapter.items.get(adapter.items.size() - 1).getPublish_timestamp();
        }
    }

    private void loadFirstPage() {
        // First page: cursor 0, with the progress dialog shown.
        loadArticles(0l, (short) 0, articleType, true);
    }

    private void showEmptyView(String message) {
        emptyText.setText(message);
        emptyIcon.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    public void handleAction(int action, Intent intent) {
        super.handleAction(action, intent);
        switch (action) {
            // Reloads from cursor 0 only in collected mode. The other mode ignores this action.
            case 303:
                if (fromMain) {
                    operateMode = CustomListView.OperateMode.REFRESH;
                    lastTimestamp = 0l;
                    loadArticles(lastTimestamp, (short) 0, articleType, true);
                }
                break;
            case 305:
                // The position arrives as a string extra. A missing or non-numeric value makes
                // parseInt throw NumberFormatException.
                int pos = Integer.parseInt(intent.getStringExtra("extra_data"));
                adapter.increaseThumb(pos);
                break;
            case 501:
                fetchUnreadCount();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1000 triggers the follow-up navigation below.
        if (resultCode != 1000) {
            return;
        }
        switch (requestCode) {
            case 2001: // 我的收藏
                Intent intentCollect = new Intent(this, ParkingBaikeActivity.class);
                intentCollect.putExtra("ext_normal1", true);
                startIntentIfOnlineNoResult(intentCollect, false);
                break;
            // Reopens the message center on tab 2 under the same request code, so each time it
            // returns with 1000 it opens again.
            case 2002:
                Intent intent = new Intent(this, MsgCenterActivity.class);
                intent.putExtra("tab_num", 2);
                startIntentForResultIfOnline(intent, 2002);
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_txt_right:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.BAIKE_COLLECT_EVENT, AnalyticsEventKeys.BAIKE_COLLECT_LABEL);
                Intent intent = new Intent(this, ParkingBaikeActivity.class);
                intent.putExtra("ext_normal1", true);
                // Request code 2001 is handled in onActivityResult.
                startIntentForResultIfOnline(intent, 2001);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list);
        setPageTag("ParkingBaikeActivity");

        // This assignment sets fromMain and, when true, switches the list to collected articles.
        if ((fromMain = getIntent().getBooleanExtra("ext_normal1", false))) {
            articleType = 1; // 收藏
        }

        // initView must run first, because result callbacks use listView and adapter.
        initView();
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromMain) {
            adapter.setUnreadCount(0);
        } else {
            fetchUnreadCount();
        }
    }

    /**
     * The parameter articleType shadows the field: 1 picks the favorites endpoint, anything else
     * the default list. Both callbacks read the operateMode field at the time the result arrives.
     */
    public void loadArticles(long timestamp, short type, short articleType, boolean showProgress) {
        if (showProgress) {
            showLoading(R.string.wait);
        }
        if (articleType == 1) {
            NetHelper.create(this).getFavoriteArticles(timestamp, type, new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result) {
                    handleArticleResult(result);
                }
            });
        } else {
            NetHelper.create(this).getArticleListDefault(timestamp, type, new BeanCallback() {

                @Override
                public void onBeanResult(BeanResult result) {
                    handleArticleResult(result);
                }
            });
        }
    }

}
