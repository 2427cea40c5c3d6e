/*
 * Builds a self-contained message panel: it inflates view_msg_center without a parent, so the host
 * must attach getRootView. It binds an ArticleMessageAdapter to the panel's CustomListView.
 * loadMessages fetches the list through NetHelper and replaces the adapter's items, and
 * pull-to-refresh runs the same load without the loading dialog. An empty-state tip is shown only
 * while the adapter holds no items.
 */
package com.elmetia.pp.activities.msg;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradaza.adapters.ArticleMessageAdapter;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.ArticleMessage;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.views.CustomListView;
import common.collection.util.CollectionUtils;

import java.util.List;

/**
 * 评论互动：文章的点赞、评论和回复消息列表
 */
public class UnreadMessagePanel {
    private BaseActivity activity;
    private RelativeLayout rootView;
    private CustomListView listView;
    private ArticleMessageAdapter messageAdapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    public UnreadMessagePanel(BaseActivity activity) {
        this.activity = activity;
        // Inflated with a null parent, so the layout has no container until the host adds it.
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_msg_center, null);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_message);
        emptyText = (TextView) rootView.findViewById(R.id.tv_message);
        ((ImageView) rootView.findViewById(R.id.iv_messageIcon)).setImageResource(R.drawable.msg_empty);
        listView = (CustomListView) rootView.findViewById(R.id.listview);
        listView.setLoadMoreEnabled(false, true);
        messageAdapter = new ArticleMessageAdapter(activity, R.layout.view_article_msg_item);
        listView.setAdapter(messageAdapter);
        listView.setOnRefreshListener(new CustomListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The list shows its own refresh indicator, so no loading dialog is opened.
                loadMessages(false);
            }
        });
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    public void loadMessages(boolean isShowLoading) {
        if (isShowLoading) {
            activity.showLoading(R.string.wait);
        }
        NetHelper.create(activity).getArticleMessageList(0, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                // Both indicators are reset on every result, even when no dialog was opened.
                activity.dismissLoading();
                listView.onRefreshComplete();
                if (result.code == 1001) {
                    List<ArticleMessage> messages = (List<ArticleMessage>) result.bean;
                    // Each load replaces the whole list rather than appending.
                    messageAdapter.replaceItems(messages);
                    showEmptyTip(CollectionUtils.isEmpty(messages), "您还没有评论互动消息");
                } else if (activity.handleResultError(result, false)) {
                    // On an error the tip carries the server message, but it stays hidden while
                    // earlier items are still listed.
                    showEmptyTip(true, result.message);
                }
            }
        });
    }

    private void showEmptyTip(boolean toShow, String message) {
        // Visible only when asked and the adapter is empty; for example, a failed refresh while 5
        // items are listed leaves the tip hidden.
        emptyLayout.setVisibility(toShow && messageAdapter.isItemsEmpty() ? View.VISIBLE : View.GONE);
        // The text is updated even when the tip stays hidden.
        emptyText.setText(message);
    }
}
