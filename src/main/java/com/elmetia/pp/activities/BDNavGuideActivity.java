/*
 * Hosts the guidance view that the navigation SDK's route guide manager creates, and lets that
 * manager handle both the end of guidance and the back key.
 */
package com.elmetia.pp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 * 百度导航诱导页：显示导航SDK为刚规划好的路线给出的诱导视图，导航结束时关闭。
 */
public class BDNavGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this,
                new BaiduNaviManagerFactory.RouteGuideManager.OnNavigationListener() {
                    @Override
                    public void onNaviGuideEnd() {
                        finish();
                    }
                });
        // Without a view there is nothing to show, so the screen closes.
        if (view == null) {
            finish();
            return;
        }
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not finish the screen by itself;
        // the SDK handles it.
        BaiduNaviManagerFactory.getRouteGuideManager().onBackPressed();
    }
}
