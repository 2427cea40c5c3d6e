/*
 * Builds the message-center screen and drives its list. Pull-to-refresh fetches the first page of
 * the user's messages, load-more fetches further pages, and a header button clears everything on
 * the server. Network results arrive through BeanCallback, where code 1001 counts as success and
 * other codes go to the activity's error handling. Three pieces of state are shared across these
 * paths: the page counter, the canRequest gate that lets one refresh through until a pull or a
 * clear reopens it, and the last refresh result, whose first and last timestamps anchor the next
 * requests. A refresh that returns fewer than 10 messages chains straight into a load-more.
 */
package com.elmetia.pp.activities.msg;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.MsgCenterActivity;
import com.dradaza.adapters.MessageAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Message;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.CustomListView;

import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgCenterController {
    private MsgCenterActivity activity;

    public CustomListView listView;

    private RelativeLayout rootView;
    public MessageAdapter messageAdapter;
    /**
     * Result of the last successful refresh; its first and last publish timestamps are sent with
     * refresh and load-more requests. It is separate from the adapter's items, which also hold the
     * loaded pages.
     */
    private List<Message> messages = new ArrayList<Message>();
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyIcon;
    /**
     * Page number sent with requests. Load-more sends the current value and then advances it,
     * while a pull or a clear resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Lets refreshMessages through once; each refresh closes it, and only a pull-to-refresh or a
     * successful clear reopens it.
     */
    private boolean canRequest = true;

    public MsgCenterController(MsgCenterActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * Deletes all messages on the server behind a loading dialog. On success the paging state is
     * reset and the list emptied before reloading. The reload is told not to show the dialog
     * because it is already up, and that refresh or its chained load-more closes it. On failure a
     * toast appears only when handleResultError returns true.
     */
    private void clearAllMessages() {
        activity.showLoading(R.string.wait);
        NetHelper.create(activity).deleteMessages(new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                if (result.code == 1001) {
                    pageIndex = 0;
                    canRequest = true;
                    messageAdapter.clearItems();
                    listView.setLoadMoreEnabled(false, true);
                    MsgCenterController.this.refreshMessages(false);
                } else {
                    activity.dismissLoading();
                    if (!activity.handleResultError(result, false)) {
                        return;
                    }
                    activity.showToastText(result.message);
                }
            }
        });
    }

    private View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Returns the messages of newMsgList whose mid is not yet in oldMsgList.
     */
    private List<Message> filterNewMessages(List<Message> oldMsgList, List<Message> newMsgList) {
        // Matches by mid with a nested scan. A null or empty old list returns newMsgList itself,
        // and a null or empty new list returns null. Example: old mids a, b and new mids b, c give
        // a list holding only c.
        List<Message> adapterItemList = new ArrayList<Message>();
        if (oldMsgList == null || oldMsgList.size() <= 0) {
            return newMsgList;
        }
        if (newMsgList == null || newMsgList.size() <= 0) {
            return null;
        }
        for (Message msg : newMsgList) {
            boolean isExist = false;
            for (Message old : oldMsgList) {
                if (old.getMid().equals(msg.getMid())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                adapterItemList.add(msg);
            }
        }
        return adapterItemList;
    }

    /**
     * Inflates the screen without a parent; getRootView hands it to the activity. Load-more stays
     * off until a refresh succeeds.
     */
    private void initViews() {
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_msg_center, null);
        emptyLayout = (RelativeLayout) findView(R.id.rl_message);
        emptyText = (TextView) findView(R.id.tv_message);

        emptyIcon = (ImageView) findView(R.id.iv_messageIcon);
        emptyIcon.setImageResource(R.drawable.msg_empty);

        listView = (CustomListView) findView(R.id.listview);
        listView.setLoadMoreEnabled(false, true);
        messageAdapter = new MessageAdapter(activity, R.layout.view_msg_item);
        messageAdapter.setItemClickListener(new MessageAdapter.MessageClickListener() {

            @Override
            public void onItemClick(Message msg) {
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.messageCenterShowDetail, AnalyticsEventKeys.messageCenterView);
                // Renewal links are recognised by a prefix taken from resources, and their plate
                // and park_uuid query parameters go to the renewal flow. Every other link goes to
                // the route handler; a null detail_url throws here.
                if (msg.getDetail_url().startsWith(activity.getString(R.string.pp_schema_for_month_card_renew))) {
                    Map<String, String> params = StringUtils.parseUrlParams(msg.getDetail_url());
                    activity.renewMonthCard(params.get("plate"), params.get("park_uuid"));
                } else {
                    activity.routeStrategy.open(msg.getDetail_url());
                }
            }
        });
        listView.setAdapter(messageAdapter);
        listView.setOnRefreshListener(new CustomListView.RefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 0;
                canRequest = true;
                // The gate is reopened first so the reload can pass; the reload is posted one
                // second later on a Handler bound to the calling thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                }, 1000L);
            }
        });
        listView.setOnLoadListener(new CustomListView.LoadListener() {

            @Override
            public void onLoadMore() {
                loadMoreMessages();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a refresh header before the messages, so the row is looked up
                // through the list; the header and footer rows carry no message.
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof Message)) {
                    return;
                }
                Message msg = (Message) item;
                // Only mode 2 messages open their detail when their row is tapped.
                if (msg.getMode() == 2) {
                    AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.messageCenterShowDetail, AnalyticsEventKeys.messageCenterView);
                    activity.routeStrategy.open(msg.getDetail_url());
                }
            }
        });
    }

    /**
     * Requests the page after the last message of the last refresh result, sending the current
     * page number and then advancing it. A page of 10 or more keeps load-more on; a shorter or
     * empty page turns it off and shows the all-loaded footer. Results are matched by mid against
     * the adapter's items, so overlapping pages add no duplicates.
     */
    private void loadMoreMessages() {
        NetHelper.create(activity).getUserMessages(pageIndex++, 0, AppApplication.getInstance().dataCacheManager.getUser()
                .getIdentity(),
                AppDataStore.getInstance().getPublishTimestamp(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), 0, false),
                messages.size() > 0 ? messages.get(messages.size() - 1).getPublish_timestamp() : 0L, 0, new BeanCallback() {

                    @Override
                    public void onBeanResult(BeanResult result) {
                        // The loading dialog is closed here, including when refreshMessages opened
                        // it before chaining this call.
                        activity.dismissLoading();
                        listView.resetLoadMoreState();
                        if (result.code == 1001) {
                            listView.setLoadMoreEnabled(true, false);
                            List<Message> resultMessages = (List) result.bean;
                            if (!CollectionUtils.isEmpty(resultMessages)) {
                                if (resultMessages.size() >= 10) {
                                    listView.setLoadMoreEnabled(true, false);
                                } else {
                                    listView.setLoadMoreEnabled(false, true);
                                    listView.setNoMoreFooter("已加载所有消息");
                                }
                                List<Message> adapterItemList = filterNewMessages(messageAdapter.items, resultMessages);

                                activity.setClearButtonEnabled(true);
                                messageAdapter.addItems(adapterItemList);
                            } else {
                                listView.setLoadMoreEnabled(false, true);
                                listView.setNoMoreFooter("已加载所有消息");
                            }
                        } else if (activity.handleResultError(result, false)) {
                            activity.showToastText(result.message);
                        }
                    }
                });
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * Sends the given publish time for the current user; the reply is only logged.
     */
    public void reportReadTime(long time) {
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        NetHelper.create(activity).uploadTime(user.getIdentity(), time, new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                LogUtils.log("postReadMsgTime=" + result.message + ":" + result.code);
            }
        });
    }

    /**
     * Only the header's right button is handled, and it asks for confirmation before clearing all
     * messages.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.head_txt_right:
            AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.messageCenterClear, AnalyticsEventKeys.messageCenterClearAll);
            activity.dialogStrategy.showLeftButtonConfirm("确定清空所有消息", R.string.pp_confirm, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clearAllMessages();
                }
            }, R.string.pp_cancel);
            break;
        }
    }

    /**
     * Fetches the first page, anchored at the first timestamp of the previous result or at 0 when
     * there is none, and replaces the adapter's items with the reply. The gate is checked and
     * closed in one step, so repeated calls are dropped until it is reopened.
     */
    public void refreshMessages(final boolean isShowLoading) {
        if (canRequest)
            canRequest = false;
        else
            return;
        if (isShowLoading) {
            activity.showLoading(R.string.wait);
        }
        NetHelper.create(activity)
                .getUserMessages(
                        pageIndex,
                        0,
                        AppApplication.getInstance().dataCacheManager.getUser().getIdentity(),
                        AppDataStore.getInstance().getPublishTimestamp(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), 0, true),
                        messages.size() > 0 ? messages.get(0).getPublish_timestamp() : 0L, 1, new BeanCallback() {

                            @Override
                            public void onBeanResult(BeanResult result) {

                                listView.onRefreshComplete();
                                // The new-message pull flag is cleared whatever the outcome.
                                PrefsProvider.getInstance().putBoolean("IsPullNewMsg", false);
                                if (result.code == 1001) {
                                    // The reply replaces the shared list before any chained
                                    // load-more, so that request continues from the last message
                                    // of this page.
                                    messages = (List<Message>) result.bean;
                                    if (!CollectionUtils.isEmpty(messages)) {
                                        Message msg = messages.get(0);
                                        // The first message's publish time is reported as the read
                                        // time.
                                        reportReadTime(msg.getPublish_timestamp());
                                        showEmptyTip(false, "");

                                        activity.setClearButtonEnabled(true);

                                        messageAdapter.replaceItems(messages);
                                        listView.setLoadMoreEnabled(true, false);
                                        // A page of fewer than 10 items triggers an immediate
                                        // load-more. The dialog is shown again if requested, and
                                        // that load-more closes it.
                                        if (messages.size() < 10) {
                                            if (isShowLoading) {
                                                activity.showLoading(R.string.wait);
                                            }
                                            loadMoreMessages();
                                        } else {
                                            activity.dismissLoading();
                                        }
                                    } else {
                                        activity.dismissLoading();
                                        showEmptyTip(true, "您还没有新消息");
                                        // With an empty reply the clear button stays enabled only
                                        // if the adapter still holds items.
                                        activity.setClearButtonEnabled(!messageAdapter.isItemsEmpty());
                                    }
                                } else {
                                    activity.dismissLoading();
                                    if (activity.handleResultError(result, false)) {
                                        showEmptyTip(true, result.message);
                                    }
                                }
                            }
                        });
    }

    /**
     * The empty tip appears only when requested and the adapter has no items; in every other case
     * it is hidden.
     */
    public void showEmptyTip(boolean toShow, String errorMsg) {
        if (toShow && messageAdapter.isItemsEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(errorMsg);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

}
