/*
 * Lets a recharge page pick a payment channel from a list, then starts the recharge once a channel
 * is chosen and the user is logged in. The channel list and the selection are read from
 * PrefsProvider, and each tap saves them back, so the status flags in the saved list carry the
 * selection across visits. startRecharge checks for a selected channel, then checks login. It
 * sends a logged-out user to login with request 2001 and retries on return. Finally it saves the
 * recharge box index and calls the subclass's doRecharge. initPayChannels needs a layout holding
 * tv_payTypePrompt and lv_payType.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ChannelSelectAdapter;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.views.FlexRchgBox;
import com.elmetia.pp.views.MyListView;

import java.util.Iterator;
import java.util.List;

import common.collection.util.CollectionUtils;

public abstract class BaseActivityWithRecharge extends BaseActivityWithEscrow {
    protected ChannelSelectAdapter channelAdapter;
    protected String channelCode;
    protected MyListView channelListView;
    protected TextView payTypePrompt;
    protected FlexRchgBox rechargeBox;
    protected Channel selectedChannel;

    /**
     * The adapter marks the tapped row, and the selected channel and its code are read from the
     * list view. Both the selection and the whole item list, with its status flags, are saved as
     * JSON.
     */
    AdapterView.OnItemClickListener channelItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            BaseActivityWithRecharge.this.channelAdapter.selectChannel(i);
            if (BaseActivityWithRecharge.this.rechargeBox != null) {
                BaseActivityWithRecharge.this.rechargeBox.clearEditFocus();
            }
            BaseActivityWithRecharge baseActivityWithRecharge = BaseActivityWithRecharge.this;
            baseActivityWithRecharge.selectedChannel = (Channel) baseActivityWithRecharge.channelListView.getItemAtPosition(i);
            BaseActivityWithRecharge.this.channelCode = BaseActivityWithRecharge.this.selectedChannel.getCode();
            PrefsProvider.getInstance().putString("local_recharge_channel_selected", JSON.toJSONString(BaseActivityWithRecharge.this.selectedChannel));
            PrefsProvider.getInstance().putString("local_recharge_channels", JSON.toJSONString(BaseActivityWithRecharge.this.channelAdapter.items));
        }
    };

    protected abstract void doRecharge();

    protected void initPayChannels() {
        this.payTypePrompt = (TextView) findViewById(R.id.tv_payTypePrompt);
        this.payTypePrompt.setText("选择支付方式");
        this.channelListView = (MyListView) findViewById(R.id.lv_payType);
        this.channelListView.setOnItemClickListener(this.channelItemClickListener);
        if (this.channelAdapter == null) {
            this.channelAdapter = new ChannelSelectAdapter(this, R.layout.act_order_pay_item);
        }
        this.channelListView.setAdapter(this.channelAdapter);
        // With nothing saved, "[]" parses to an empty list, and the adapter is given no channels.
        List<Channel> channels = JSON.parseArray(PrefsProvider.getInstance().getString("local_recharge_channels", "[]"), Channel.class);
        if (!CollectionUtils.isEmpty(channels)) {
            Iterator<Channel> it = channels.iterator();
            boolean hasSelected = false;
            // Looks for any channel already marked. If none is marked, the first channel is
            // marked, so a non-empty list always has a selection; for example, saved A and B both
            // unmarked leave A selected.
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().isStatus()) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                channels.get(0).setStatus(true);
            }
        }
        this.channelAdapter.replaceItems(channels);
        // Sizes the list view to fit all of its rows.
        UiUtils.setListViewHeightToContent(this.channelListView);
    }

    /**
     * Scans every item. channelCode ends as the code of the last marked channel, so if A and B
     * were both marked, B's code is kept.
     */
    boolean hasSelectedChannel() {
        boolean hasSelected = false;
        for (Channel channel : this.channelAdapter.items) {
            if (channel.isStatus()) {
                hasSelected = true;
                this.channelCode = channel.getCode();
            }
        }
        return hasSelected;
    }

    public void onClick(View view) {
        int id = view.getId();
        // A tap on either of these containers only clears the recharge box's edit focus.
        if ((id == R.id.rl_commonPayType || id == R.id.rl_container) && this.rechargeBox != null) {
            this.rechargeBox.clearEditFocus();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppApplication.getInstance().dataCacheManager.registerWxApi();
    }

    protected void startRecharge() {
        if (!hasSelectedChannel()) {
            showToastText("请选择充值方式");
        } else if (!AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            // Login is started with request 2001. On return startRecharge runs again only if the
            // user is then logged in.
            startActivityForResult(buildLoginIntent(), 2001);
        } else {
            if (this.rechargeBox != null) {
                // Stores the recharge box's current index under "LastRechargeIndex" before
                // doRecharge runs.
                PrefsProvider.getInstance().putInt("LastRechargeIndex", this.rechargeBox.getCurrentIndex());
            }
            doRecharge();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the escrow base class's result handling happens before the login
        // retry check.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            startRecharge();
        }
    }
}
