/*
 * Shows and edits the user's automatic-payment channels for the car:parking:cashier scene.
 * onCreate builds the views and loads the list, which handleChannelList filters, renames and
 * prefixes with a no-auto-pay entry. Tapping an unbound WeChat, Alipay or UnionPay channel asks
 * for confirmation, requests a binding order from the server and hands it to an external app or
 * web page. needRefresh then makes onResume set that channel as the default and reload. Tapping
 * any other entry sets it as default directly, and the unbind button cancels the bound channel and
 * reloads. selectedChannel, boundChannel and lastClickTime are shared by all these paths.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ChannelAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.util.IntentUtils;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.views.MyListView;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;

import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class WithholdingChannelActivity extends BaseActivity {
    /**
     * Set only just before handing off to an external binding flow, and consumed once by onResume.
     */
    private boolean needRefresh = false;
    private ChannelAdapter channelAdapter;
    private MyListView channelList;
    private TextView messageText;
    private RelativeLayout messageLayout;
    private TextView addPromptText;
    private LinearLayout channelContainer;
    private Button unbindButton;
    // 被选取的频道
    private Channel selectedChannel;
    // 绑定的频道
    private Channel boundChannel;

    /**
     * Time of the last accepted click in milliseconds, shared by list taps and the unbind button.
     * It starts at 0, so the first click passes.
     */
    private long lastClickTime = 0;


    // 点击监听器
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps within 500 ms of the last accepted click are dropped before any state changes.
            if (!isClickAllowed()) {
                return;
            }
            LinearLayout channelItem = (LinearLayout) channelList.getChildAt(position);
            RelativeLayout channelLayout = (RelativeLayout) channelItem.findViewById(R.id.rl_item);
            // The Channel comes from the tag on the row's rl_item layout.
            Channel channel = (Channel) channelLayout.getTag();
            // The confirm dialogs below read selectedChannel when they are tapped, so they bind
            // whichever channel was selected most recently.
            selectedChannel = channel;
            // 未绑定的频道先弹出绑定对话框，否则将其设为默认频道
            if (isBindable(channel)) {
                // isBindable is true only for unbound channels with codes 300001, 300002 or
                // 300003. Each has a branch here, so every bindable tap ends in a toast or a
                // confirm dialog.
                if ("300002".equals(channel.getCode())) {
                    // 判断是否安装了微信
                    if (!AppApplication.getInstance().dataCacheManager.wxApi.isWXAppInstalled()) {
                        showToastText(getString(R.string.pp_um_prompt_install_wechat));
                        return;
                    }

                    dialogStrategy.showFeedbackDialog(getString(R.string.pp_wechat_dialog_title), R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindChannel(selectedChannel.getCode());
                        }
                    });
                } else if ("300001".equals(channel.getCode())) {
                    // 判断是否将安装了支付宝
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?"));
                    // Checks whether any installed activity handles the alipays scheme; without
                    // one, the bind flow stops with a toast.
                    if (!IntentUtils.isIntentAvailable(WithholdingChannelActivity.this, intent)) {
                        showToastText("请安装支付宝钱包");
                        return;
                    }

                    dialogStrategy.showFeedbackDialog(getString(R.string.pp_alipay_dialog_title), R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindChannel(selectedChannel.getCode());
                        }
                    });

                } else if ("300003".equals(channel.getCode())) {
                    // This channel has no installed-app check; openBindingPage sends its binding
                    // through PayForWebActivity.
                    dialogStrategy.showFeedbackDialog(getString(R.string.pp_union_dialog_title), R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindChannel(selectedChannel.getCode());
                        }
                    });

                }
            } else {
                // 是否选中了一个与已经绑定的无感支付频道
                if (boundChannel != selectedChannel) {
                    // Reached for bound channels, the 000000 channel and the prepended no-auto-pay
                    // entry. The reference check skips a server update when the current default is
                    // tapped again. The update does not reload the list, because the adapter
                    // selection is moved locally below.
                    boundChannel = selectedChannel;
                    updateDefaultChannel(false);
                }
                updateUnbindButton(channel);
                channelAdapter.selectPosition(position);
            }
        }
    };

    /**
     * 加载无感支付相关渠道
     */
    private void loadCashierChannels() {
        // handleChannelList receives every result of this request and dismisses the loading
        // indicator.
        showLoading(R.string.wait);
        NetHelper.create(this).getAutopayChannels("car:parking:cashier", new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                handleChannelList(beanResult);
            }
        });

    }

    /**
     * 绑定支付渠道
     *
     * @param channel 需要绑定的支付渠道
     */
    private void bindChannel(String channel) {
        // handleBindResult dismisses this loading indicator whatever the outcome.
        showLoadingOptions(R.string.wait,false,true);
        NetHelper.create(this).entrustAutopay(channel, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                handleBindResult(beanResult);
            }
        });
    }

    /**
     * 过滤本界面中能使用的预支付渠道
     */
    private List<Channel> filterChannels(List<Channel> channels) {
        // Keeps only codes 000000, 300001, 300002 and 300003, in server order, and overwrites
        // their names in place. For example, server codes 300001, 999999, 000000 yield two
        // entries, 300001 and 000000, each with its fixed display name.
        List<Channel> results = new ArrayList<>();
        String pName = null;
        for (Channel channel :
                channels) {
            if (
                    "300001".equals(channel.getCode()) || "000000".equals(channel.getCode()) || "300002".equals(channel.getCode()) || "300003".equals(channel.getCode())
            ) {
                if ("000000".equals(channel.getCode())) {
                    pName = "PP钱包无感支付";
                    channel.setName(pName);
                } else if ("300001".equals(channel.getCode())) {
                    pName = "支付宝无感支付";
                    channel.setName(pName);
                } else if ("300002".equals(channel.getCode())) {
                    pName = "微信无感支付";
                    channel.setName(pName);
                } else if ("300003".equals(channel.getCode())) {
                    pName = "银联无感支付 (信用卡)";
                    channel.setName(pName);
                }
                results.add(channel);
            }
        }
        return results;
    }

    /**
     * 显示频道列表
     */
    private void handleChannelList(BeanResult beanResult) {
        dismissLoading();
        // Only code 1001 fills the list. 401 and 1401 go to the unauthorized handler, and any
        // other code replaces the list with the message.
        if (beanResult.code == 1001) {
            channelContainer.setVisibility(View.VISIBLE);
            List<Channel> channels = (List<Channel>) beanResult.bean;
            channels = filterChannels(channels);
            // An empty filtered list leaves the adapter untouched, so whatever was shown before
            // stays.
            if (!CollectionUtils.isEmpty(channels)) {
                boolean hasDefaultAutoPayChannel = false;
                for (Channel channel :
                        channels) {
                    // Only the first channel with primary 1 is marked; updateUnbindButton also
                    // makes it both boundChannel and selectedChannel.
                    if (channel.getPrimary() == 1) {
                        channel.setStatus(true);
                        updateUnbindButton(channel);
                        hasDefaultAutoPayChannel = true;
                        break;
                    }
                }
                // The no-auto-pay entry gets a name but no code here, so isBindable returns false
                // for it and updateUnbindButton hides the button. It is preselected only when no
                // channel is primary.
                Channel disallowAutoPay = new Channel();
                disallowAutoPay.setName("不使用无感支付");
                if (!hasDefaultAutoPayChannel) {
                    disallowAutoPay.setStatus(true);
                    updateUnbindButton(disallowAutoPay);
                }
                // Inserting at index 0 shifts every server channel down one adapter position; the
                // click listener passes that shifted position to selectPosition.
                channels.add(0, disallowAutoPay);
                channelAdapter.replaceItems(channels);
                UiUtils.setListViewHeightToContent(channelList);
            }
        } else if (beanResult.code == 401 || beanResult.code == 1401) {
            handleUnauthorized(beanResult.message);
        } else {
            showError3(beanResult.message);
        }
    }

    /**
     * 用户对绑定支付渠道的操作结果
     */
    private void handleBindResult(BeanResult beanResult) {
        dismissLoading();
        // A non-null bean is read as a fastjson object with channel and trade, which
        // openBindingPage uses to start the external flow.
        if (beanResult.bean != null) {
            JSONObject jsonObject = (JSONObject) beanResult.bean;
            openBindingPage(jsonObject.getString("channel"), jsonObject.getString("trade"));
        } else {
            // On failure the list is re-enabled, and the server message is shown only when
            // handleResultError returns true.
            channelList.setEnabled(true);
            if (handleResultError(beanResult, false)) {
                showToastText(beanResult.message);
            }
        }
    }

    private void handleUnbindResult(BeanResult beanResult) {
        dismissLoading();
        if (1001 == beanResult.code) {
            showToastText("解绑成功");
            // Success reloads the whole list, so the unbind button and selection are rebuilt from
            // the server's state.
            reloadChannels();
        } else if (handleResultError(beanResult, false)) {
            showToastText(beanResult.message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_withholding_channel);
        initDialogStrategy();
        setPageTag("WithholdingChannelActivity");
        // initView must run before reloadChannels, because the result handler writes to the views
        // it looks up.
        initView();
        reloadChannels();
    }

    /**
     * 刷新频道列表
     */
    private void reloadChannels() {
        loadCashierChannels();
    }

    /**
     * True only for an unbound channel with one of the three external codes. The 000000 channel
     * and entries without a code always return false.
     */
    private boolean isBindable(Channel channel) {
        if (!channel.isBound() && "300002".equals(channel.getCode())) {
            return true;
        }
        if (!channel.isBound() && "300001".equals(channel.getCode())) {
            return true;
        }
        if (!channel.isBound() && "300003".equals(channel.getCode())) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // With the last accepted click at 10000, a click at 10400 (difference 400, not over 500)
        // is rejected and leaves lastClickTime unchanged; one at 10600 is accepted and stored.
        if (now - lastClickTime <= 500L) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            LogUtils.log("isToRefresh=" + needRefresh);
            // Cleared before use, so only the first resume after an external binding flow triggers
            // this. The channel chosen for binding becomes the default and the list reloads.
            needRefresh = false;
            // 刷新界面
            boundChannel = selectedChannel;
            updateDefaultChannel(true);
        } else {
            LogUtils.log("isToRefresh=" + needRefresh);
        }
    }

    private void openBindingPage(String channel, String trade) {
        // WeChat is checked again before the trade URL is sent through the WeChat API as a web
        // view request. needRefresh is set before sending, so the next resume updates the default.
        if ("300002".equals(channel)) {
            if (!AppApplication.getInstance().dataCacheManager.wxApi.isWXAppInstalled()) {
                showToastText(getString(R.string.pp_um_prompt_install_wechat));
                channelList.setEnabled(true);
                return;
            }
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = trade;
            needRefresh = true;
            AppApplication.getInstance().dataCacheManager.wxApi.sendReq(req);
        } else if ("300001".equals(channel)) {
            // An http or https trade opens the in-app web page without setting needRefresh, so
            // returning from it does not update the default. An alipays trade is launched only if
            // an app resolves it, and any other prefix does nothing.
            if (trade.startsWith("http://") || trade.startsWith("https://")) {
                Intent intent = new Intent(this, WebWithShareActivity.class);
                intent.putExtra("ext_normal1", trade);
                intent.putExtra("ext_normal2", "绑定支付宝");
                startActivity(intent);
            } else if (trade.startsWith("alipays://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trade));
                if (!IntentUtils.isIntentAvailable(this, intent)) {
                    channelList.setEnabled(true);
                    showToastText("请安装支付宝钱包");
                } else {
                    needRefresh = true;
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }
            }
        } else if ("300003".equals(channel)) {
            // Opens PayForWebActivity for a result with request code 2004; needRefresh makes the
            // next resume set this channel as default.
            needRefresh = true;
            channelList.setEnabled(true);
            Intent intent = new Intent();
            intent.putExtra("ext_normal1", trade);
            intent.putExtra("ext_normal2", channel);
            intent.setClass(this, PayForWebActivity.class);
            startActivityForResult(intent, 2004);
        }
    }

    /**
     * 更新默认的支付频道
     *
     * @param needReload 更新后是否重新加载频道列表
     */
    private void updateDefaultChannel(boolean needReload) {
        // 更新用户最新的默认绑定的频道
        showLoading(R.string.wait);
        // Sends boundChannel's code, so callers must set boundChannel first. The list reloads only
        // when needReload is true and the user is logged in, whatever the server answers.
        NetHelper.create(WithholdingChannelActivity.this).updateAutopayChannel("car:parking:cashier", boundChannel.getCode(), new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                dismissLoading();
                if (beanResult.code == 1001) {
                    showToastText("设置成功");
                } else {
                    if (handleResultError(beanResult, false)) {
                        showToastText(beanResult.message);
                    }
                }
                if (needReload && AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
                    loadCashierChannels();
                }
            }
        });
    }

    private void showError3(String message) {
        // Shows the message panel and hides the channel container; handleChannelList shows the
        // container again on the next successful load.
        messageText.setText(message);
        messageLayout.setVisibility(View.VISIBLE);
        channelContainer.setVisibility(View.GONE);
    }

    private void updateUnbindButton(Channel channel) {
        // The button is shown only for a bound channel with one of the three external codes;
        // INVISIBLE keeps its layout space.
        if (channel.isBound() && "300002".equals(channel.getCode())) {
            unbindButton.setText("解绑" + channel.getName());
            unbindButton.setVisibility(View.VISIBLE);
        } else if (channel.isBound() && "300001".equals(channel.getCode())) {
            unbindButton.setText("解绑" + channel.getName());
            unbindButton.setVisibility(View.VISIBLE);
        } else if (channel.isBound() && "300003".equals(channel.getCode())) {
            unbindButton.setText("解绑" + channel.getName());
            unbindButton.setVisibility(View.VISIBLE);
        } else {
            unbindButton.setVisibility(View.INVISIBLE);
        }
        // Callers rely on this to make the given channel both the bound and the selected one.
        boundChannel = channel;
        selectedChannel = channel;
    }

    /**
     * 用户点击"解绑支付渠道按钮"出发的功能
     *
     * @param channel 要解绑的渠道
     */
    private void unbindChannel(String channel) {
        showLoading(R.string.wait);

        // handleUnbindResult receives the result, dismisses the loading indicator and reloads the
        // list on success.
        NetHelper.create(this).cancelAutopay(channel, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                handleUnbindResult(beanResult);
            }
        });
    }

    private void initView() {
        this.initHeader();
        this.titleText.setText("无感支付设置");
        unbindButton = (Button) findViewById(R.id.btn_unbind);
        AppApplication.getInstance().dataCacheManager.registerWxAppId("YOUR_WECHAT_APP_ID");
        // 添加列表点击事件
        channelList = (MyListView) findViewById(R.id.lv_channel);
        channelList.setOnItemClickListener(itemClickListener);
        // The adapter is created once and reused if initView runs again.
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(WithholdingChannelActivity.this, R.layout.act_withholding_channel_item);
        }
        channelList.setAdapter(channelAdapter);
        addPromptText = (TextView) this.findViewById(R.id.tv_addPrompt);
        channelContainer = (LinearLayout) this.findViewById(R.id.ll_channel);
        messageLayout = (RelativeLayout) this.findViewById(R.id.rl_message);
        messageText = (TextView) this.findViewById(R.id.tv_message);
    }

    public void onClick(View view) {
        if (!isClickAllowed()) {
            return;
        }

        // Only the unbind button is handled. After the debounce and network check, the dialog
        // matching boundChannel's code is shown and an analytics event is logged.
        // updateUnbindButton shows the button only for bound channels with these codes, and the
        // confirm callbacks read boundChannel when tapped.
        if (view.getId() == R.id.btn_unbind) {
            if (!checkNetwork()) {
                return;
            }
            if (boundChannel.getCode().equals("300001")) {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.paySettingUnbindAlipay, AnalyticsEventKeys.paySettingUnbindAlipayAutoPay);
                dialogStrategy.showFeedbackDialog(getString(R.string.pp_alipay_unbind_title),
                        R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unbindChannel(boundChannel.getCode());
                            }
                        });
            } else if (boundChannel.getCode().equals("300002")) {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.paySettingUnbindWechat, AnalyticsEventKeys.paySettingUnbindWechatAutoPay);
                dialogStrategy.showFeedbackDialog(getString(R.string.pp_wechart_unbind_title),
                        R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unbindChannel(boundChannel.getCode());
                            }
                        });
            } else if (boundChannel.getCode().equals("300003")) {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.paySettingUnbindUnion, AnalyticsEventKeys.paySettingUnbindAlipayAutoPayCn);
                dialogStrategy.showFeedbackDialog(getString(R.string.pp_union_unbind_title),
                        R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unbindChannel(boundChannel.getCode());
                            }
                        });
            }
        }

    }
}
