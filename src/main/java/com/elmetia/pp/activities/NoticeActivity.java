/*
 * Shows a plain notice page: onCreate inflates its layout, tags the page, then sets up the shared
 * header with a fixed title.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;

import com.elmetia.pp.R;

public class NoticeActivity extends BaseActivity {
    private void initView() {
        initHeader();
        titleText.setText("停车订单");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice);
        setPageTag("NoticeActivity");
        initView();
    }
}
