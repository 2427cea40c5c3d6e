/*
 * Runs on a background thread. It parses pulled messages, saves them, sets a new-message flag for
 * forward pulls, then answers from the local store.
 */
package com.elmetia.pp.helpers;

import com.elmetia.pp.models.Message;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;

import java.util.List;

import common.collection.util.CollectionUtils;

class SaveTask implements Runnable {
    final PullCallback pullCallback;
    final NetResult result;

    SaveTask(PullCallback pullCallback, NetResult result) {
        this.pullCallback = pullCallback;
        this.result = result;
    }

    @Override
    public void run() {
        List<Message> onlineEntities = JsonUtil.fromJsonArray(result.result, Message.class);
        if (!CollectionUtils.isEmpty(onlineEntities)) {
            AppDataStore.getInstance().saveMessages(onlineEntities);
            if (pullCallback.future == 1) {
                PrefsProvider.getInstance().putBoolean("IsPullNewMsg", true);
            }
        }

        // The page is reloaded even when nothing was saved, so an empty pull still returns the
        // cached messages.
        pullCallback.netHelper.notifySuccess(pullCallback.netHelper.loadMessages(pullCallback.index, pullCallback.category, pullCallback.messageId, pullCallback.future));
    }
}
