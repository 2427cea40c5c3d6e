/*
 * Confirmation screen shown after a complaint is sent. With the back button hidden, the Done text
 * is the way out: it finishes the top activity and then any ComplainActivity still on the stack.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.R;

public class ComplainFinishActivity extends BaseActivity {

    private void initView() {
        initHeader();
        leftButton.setVisibility(View.GONE);
        titleText.setText("我要投诉");

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_txt_right:
                ActivityStack.getInstance().finishTop();
                ActivityStack.getInstance().finishActivity(ComplainActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_complain_finish);
        setPageTag("ComplainFinishActivity");
        initView();
    }

}
