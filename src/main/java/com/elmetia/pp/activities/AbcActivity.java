/*
 * Shows a loading title and, each time it resumes, reads the "from_bankabc_param" extra, sending
 * action 901 when the value contains "STT=0000" and then finishing whenever an intent is present.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;

import com.elmetia.pp.R;

import lib.text.util.StringUtils;

public class AbcActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_abc);
        setPageTag("AbcActivity");
        
        initView();
    }
    
    private void initView(){
        initHeader();
        titleText.setText("加载中");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null) {
            String param = getIntent().getStringExtra("from_bankabc_param");
            System.out.println(param);
            if (!StringUtils.isEmpty(param)){
                // An empty or missing parameter sends nothing, but the activity still finishes.
                if (param.contains("STT=0000")) {
                    sendAction(901);
                }
            } 
            finish();
        }
    }

}
