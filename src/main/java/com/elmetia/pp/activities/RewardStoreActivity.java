package com.elmetia.pp.activities;

import android.os.Bundle;

import com.elmetia.pp.AppApplication;

/**
 * 积分商城: opens the store page the app config names, then closes.
 */
public class RewardStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppApplication.getInstance().dataCacheManager.baseInfo != null) {
            routeStrategy.open(AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url());
        }
        finish();
    }
}
