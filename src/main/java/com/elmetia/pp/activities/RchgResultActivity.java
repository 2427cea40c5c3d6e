/*
 * Shows the outcome of a top-up from intent extras: the amount, the success flag and the screen
 * that started the flow. On success it sends action 1106 on the "normal_action" broadcast and adds
 * the amount to the cached user's wallet balance. Both steps are skipped when the activity is
 * recreated from saved state. The header's right text either clears the activity stack down to
 * MainActivity or finishes after flagging the cached user for update.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.User;

public class RchgResultActivity extends BaseActivity {
    private TextView resultView;
    private ImageView resultIcon;
    private int rchgAmount;
    private String sourceAction;
    private boolean rchgSuccess;
    /**
     * True when onCreate received saved state; it keeps recreation from broadcasting or adding the
     * amount a second time.
     */
    private boolean restored;

    private void initView() {
        initHeader();
        titleText.setText("\u5145\u503c\u7ed3\u679c");
        leftButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("\u5b8c\u6210");
        resultView = (TextView) findViewById(R.id.tv_rchgResult);
        resultIcon = (ImageView) findViewById(R.id.iv_rchgResult_icon);
        // A failed top-up leaves the result text and icon as set in the layout.
        if (rchgSuccess) {
            if (!restored) {
                sendRechargeBroadcast();
            }
            resultView.setText("\u5145\u503c\u6210\u529f");
            resultIcon.setImageResource(R.drawable.pp_rchg_successed_icon);
        }
        if (rchgSuccess && !restored) {
            User user = AppApplication.getInstance().dataCacheManager.getUser();
            // Adds the amount to the cached balance. For example, a balance of 50 plus a top-up of
            // 20 is stored as 70.
            user.getUniformBalance().setWallet_balance(user.getUniformBalance().getWallet_balance() + rchgAmount);
            AppApplication.getInstance().dataCacheManager.setUser(user);
        }
    }

    private void sendRechargeBroadcast(){
        Intent intent = new Intent("normal_action");
        intent.putExtra("extra_action",1106);
        sendBroadcast(intent);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_txt_right:
                // A null source, or a source of "OrderActivity", finishes only this screen; any
                // other source returns to MainActivity.
                if (sourceAction != null && !"OrderActivity".equals(sourceAction)) {
                    ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                } else {
                    AppApplication.getInstance().dataCacheManager.getUser().setUpdate(true);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rchgresult);
        setPageTag("RchgResultActivity");
        Intent intent = getIntent();
        rchgAmount = intent.getIntExtra("ext_normal1", 0);
        rchgSuccess = intent.getBooleanExtra("ext_normal2", false);
        sourceAction = intent.getStringExtra("ext_normal4");
        // Must be set before initView, which reads it.
        restored = savedInstanceState != null;
        initView();
    }

}
