/*
 * A screen for reporting a parking place's total number of spaces. onCreate reads the Poi from the
 * launching intent and takes its current realtime total, which initView shows as the field's hint.
 * The commit button starts gray, and the text watcher turns it green while the field is non-empty.
 * Commit parses the number and sends it through the same correctParking call the charge screen
 * uses, with empty photo and text values. A success finishes the screen with result 1000.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.strategies.PopStrategy;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报错车位总数
 */

public class AmendParkSpaceInfoActivity extends BaseActivity
{
    private EditText parkingNumEdit;
    private Button commitButton;
    private RelativeLayout headLayout;

    /**
     * Holds the realtime total from the Poi at start, used only for the hint. commitInfo
     * overwrites it with the parsed input.
     */
    private int parkingTotal;

    private Poi poi;

    private List<PopItem> popItems = new ArrayList<>();

    private void initView()
    {
        initHeader();

        titleText.setText("车位信息");
        leftButton.setImageResource(R.drawable.pp_back_gray_selector);
        titleText.setTextColor(ResourceHelper.getColor(R.color.black));

        headLayout = findViewById(R.id.rl_head);

        titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)headLayout.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            headLayout.setLayoutParams(layoutParams);
        }

        commitButton = (Button)findViewById(R.id.btn_commit);
        parkingNumEdit = (EditText)findViewById(R.id.edt_parkingNum);
        parkingNumEdit.addTextChangedListener(textWatcher);
        // A positive total shows as the hint, for example 120 shows "120". Zero, or no realtime
        // data, shows the input prompt instead.
        if (parkingTotal > 0)
        {
            parkingNumEdit.setHint(parkingTotal + "");
        } else
        {
            parkingNumEdit.setHint("点击输入总车位数");
        }
    }

    private void commitInfo()
    {
        try
        {
            // An empty field sends 0. Non-numeric text, or a value beyond int range such as
            // 3000000000, makes parseInt throw, and the catch shows an error message without
            // sending.
            if (!StringUtils.isEmpty(parkingNumEdit.getText().toString()))
            {
                parkingTotal = Integer.parseInt(parkingNumEdit.getText().toString().trim());
            } else
            {
                parkingTotal = 0;
            }
            // Only reached after a successful parse, so a bad number never shows this loading or
            // sends a request.
            showLoading(R.string.pp_um_commit_prompt);
            // Empty strings go in the photo URL and text slots, and the parsed count goes in the
            // numeric slot where the charge screen passes -1.
            NetHelper.create(this).correctParking(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(),
                    poi.getUuid(), "", "", parkingTotal, new BeanCallback()
            {
                @Override
                public void onBeanResult(BeanResult result)
                {
                    onCommitResult(result);
                }
            });
        }catch (Exception e)
        {
            LogUtils.debug("AmendParkSpaceInfoActivity commitInfo failed: " + e);
            // Clears the loading that commitWithCheck showed before calling here.
            dismissLoading();
            showToastText("提交失败，请检查输入的车位数");
        }
    }

    /**
     * 在输入框里面输入，判断是否可以提交
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            //do nothing
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Only a non-empty field enables the button. There is no photo alternative on this
            // screen.
            orderStrategy.applyButtonState(null, commitButton, !StringUtils.isEmpty(parkingNumEdit.getText().toString()),
                    R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };

    private void showThanksAndFinish()
    {
        showToastText("感谢您的反馈，我们会尽快处理!");

        finish();
    }

    private void onCommitResult(BeanResult result)
    {
        // Loading is dismissed first, so it closes on every outcome.
        dismissLoading();

        // Code 1001 is treated as success: the caller gets result code 1000 and the screen
        // finishes. Otherwise the server message is shown only when handleResultError(result,
        // false) returns true.
        if (result.code == 1001)
        {
            setResult(1000);

            showThanksAndFinish();
        } else if (!handleResultError(result, false))
        {
            //do nothing
        } else
        {
            showToastText(result.message);
        }
    }

    /**
     * Created only on the pre-Lollipop branch of setupStatusBar.
     */
    StatusBarHelper statusBarTint = null;

    private void setupStatusBar()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus3(true);
        }
        //5.X
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            //取消透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //内容延伸到状态栏下
            window
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //状态栏颜色
            window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));

        } else
        {
            //状态栏颜色
            statusBarTint = new StatusBarHelper(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }
    }

    /**
     * Sets or clears only the translucent-status bit, leaving the other window flags unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus3(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        } else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Shows loading, then calls commitInfo. The only check on the input is the number parse inside
     * commitInfo.
     */
    private void commitWithCheck()
    {
        showLoading(R.string.pp_um_commit_prompt);

        commitInfo();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On ACTION_DOWN, a touch outside the focused number field hides the keyboard, then normal
        // dispatch follows.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev))
            {
                if (parkingNumEdit.isFocused())
                {
                    NetworkUtils.hideSoftInput(this, parkingNumEdit);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }

        return onTouchEvent(ev);
    }


    /**
     * The bounds are exclusive, so a touch exactly on an edge counts as outside. A null or
     * non-EditText focus gives false.
     */
    public boolean isTouchOutside(View curView, MotionEvent event)
    {
        if (null != curView && curView instanceof EditText)
        {
            int[] location = {0, 0};
            curView.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + curView.getHeight();
            int right = left + curView.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)
            {
                return false;
            } else
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 点击事件
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_commit:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.amendParkInfoSubmit, AnalyticsEventKeys.reportErrorSubmit);
                commitWithCheck();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        skipStatusBar = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_amend_park_space_info);

        setPageTag("AmendParkingInfoActivity");

        setupStatusBar();

        initPopStrategy();

        initNavigationStrategy();

        initPageStrategy();

        initOrderStrategy();

        poi = (Poi)getIntent().getSerializableExtra("ext_normal1");
        // With no realtime data, parkingTotal stays 0 and the hint falls back to the prompt. This
        // must run before initView, which reads it.
        if (poi.getRealtime() != null)
        {
            parkingTotal = poi.getRealtime().getTotal();
        }

        popItems.add(new PopItem(1001, PopStrategy.PopItemFun.FUNCTION, "拍照", PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(1000, PopStrategy.PopItemFun.FUNCTION, "从相册获取", PopStrategy.PopItemBg.BOTTOM_RADUIS));

        initView();
        // Forced gray at start, because the field is empty until the user types. The hint does not
        // count as text.
        orderStrategy.applyButtonState(null, commitButton, false, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);

    }

    @Override
    protected void onDestroy()
    {
        LogUtils.debug("AmendParkingInfoActivity===============onDestory()");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("com.elmetia.pp", "MgrAccountActivity========================onSaveInstanceState");
    }
}
