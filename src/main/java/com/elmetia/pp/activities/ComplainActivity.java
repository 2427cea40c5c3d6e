/*
 * Collects a complaint and a contact mobile number, optionally tied to the pay_id extra, and posts
 * them. Two text watchers and the list's item click keep complainText, mobile and selectedComplain
 * current. Together they enable the commit button once a mobile is present along with typed text
 * or a chosen preset. checkAndSubmit validates the number before submitComplain merges the preset
 * and free text and sends them; success opens ComplainFinishActivity. initOrderStrategy must run
 * before initView, because the watchers fired by setText in initView already use orderStrategy.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ComplainAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.Complain;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.views.MyListView;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ComplainActivity extends BaseActivity {
    /**
     * Stays null when the extra is absent and is passed to submitComplaint as is.
     */
    private String payId;

    private MyListView complainListView;
    private ComplainAdapter complainAdapter;
    private EditText complainEdit;
    private EditText mobileEdit;
    private Button commitButton;
    /**
     * These three fields mirror the inputs, so button state and submission read them rather than
     * the views.
     */
    private String complainText;
    private String mobile;
    private String selectedComplain;

    private TextWatcher complainWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            complainText = s.toString();
            if(!StringUtils.isEmpty(mobile) && (s.length() > 0 || !StringUtils.isEmpty(selectedComplain))){
                orderStrategy.applyButtonState(complainEdit, commitButton, true,
                        com.elmetia.pp.R.drawable.pp_complain_red_btn_selector, R.drawable.pp_gray_complain_btn);
            }else{
                orderStrategy.applyButtonState(complainEdit, commitButton, false,
                        com.elmetia.pp.R.drawable.pp_complain_red_btn_selector, R.drawable.pp_gray_complain_btn);
            }
        }
    };

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mobile = s.toString();
            if((!StringUtils.isEmpty(complainText) || !StringUtils.isEmpty(selectedComplain)) && s.length() > 0){
                orderStrategy.applyButtonState(mobileEdit, commitButton, true,
                        com.elmetia.pp.R.drawable.pp_complain_red_btn_selector, R.drawable.pp_gray_complain_btn);
            }else{
                orderStrategy.applyButtonState(mobileEdit, commitButton, false,
                        com.elmetia.pp.R.drawable.pp_complain_red_btn_selector, R.drawable.pp_gray_complain_btn);
            }
        }
    };

    private void initView() {
        if (getIntent().hasExtra("pay_id")) {
            payId = getIntent().getStringExtra("pay_id");
        }

        initHeader();
        titleText.setText("我要投诉");

        complainListView = (MyListView) findViewById(R.id.listview);
        complainEdit = (EditText) findViewById(R.id.edt_complain);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        commitButton = (Button) findViewById(R.id.btn_commit);
        complainEdit.addTextChangedListener(complainWatcher);
        mobileEdit.addTextChangedListener(mobileWatcher);
        //设定手机号
        String tel = AppApplication.getInstance().dataCacheManager.getUser().getMobile();
        if(!StringUtils.isEmpty(tel)){
            mobile = tel;
            mobileEdit.setText(tel);
        }

        // The button starts disabled until the watchers or a preset selection enable it.
        orderStrategy.applyButtonState(complainEdit, commitButton, false,
                com.elmetia.pp.R.drawable.pp_complain_red_btn_selector, R.drawable.pp_gray_complain_btn);
    }

    private void submitComplain() {
        String tel = mobile;
        String content;
        // When typed text is empty the preset is sent alone, and when no preset is chosen the
        // typed text is sent alone. With both, the preset comes first; for example "A" and "B"
        // become "A\nB".
        if(StringUtils.isEmpty(complainText)){
            content = selectedComplain;
        }else if(StringUtils.isEmpty(selectedComplain)){
            content = complainText;
        }else{
            content = selectedComplain + "\n" + complainText;
        }
        showLoading(R.string.wait);
        NetHelper.instance(this).submitComplaint(content, tel, payId, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                dismissLoading();
                if (result.code == 1001) {
                    // Sets the static complaintPending flag on ParkingRecordDetailActivity before
                    // opening the finish screen and closing this one.
                    ParkingRecordDetailActivity.complaintPending = true;
                    Intent intent = new Intent(ComplainActivity.this, ComplainFinishActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    boolean handled = handleResultError(result, false);
                    if(handled) {
                        showToastText(result.message);
                    }
                }
            }
        });
    }

    private void checkAndSubmit(){
        if(StringUtils.isEmpty(mobile)){
            showToastText(getString(R.string.pp_um_tel_not_empty));
        }else if(!RegexUtils.isMatch(mobile, "^1[3-9]\\d{9}$")){
            showToastText(getString(R.string.pp_um_tel_not_error));
        }else{
            submitComplain();
        }
    }

    /**
     * 从缓存中获取常用投诉内容
     */
    private void loadComplains(){
        // Presets come from the cached baseInfo. When they are missing, an empty list is still
        // bound, so the list shows nothing.
        complainAdapter = new ComplainAdapter(this, R.layout.item_complain);
        List<Complain> complains = new ArrayList<Complain>();
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        if(baseInfo != null && baseInfo.getComplains() != null && baseInfo.getComplains().size() > 0){
            complains.addAll(baseInfo.getComplains());
            LogUtils.log(JSON.toJSONString(complains));
        }
        complainAdapter.replaceItems(complains);
        complainListView.setAdapter(complainAdapter);
        complainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                complainAdapter.selectItem(i);
                // Selection enables the button when a mobile is present and never disables it.
                selectedComplain = complainAdapter.items.get(i).getContent();
                if(!StringUtils.isEmpty(mobile)){
                    orderStrategy.applyButtonState(mobileEdit, commitButton, true,
                            com.elmetia.pp.R.drawable.pp_complain_red_btn_selector, R.drawable.pp_gray_complain_btn);
                }
            }
        });
    }

    /**
     * 判断用户是否触及了输入框以外的区域
     */
    public boolean isOutsideView(View v, MotionEvent event){
        // Returns true only when v is an EditText and the touch lies strictly outside its
        // window-located bounds. A null view or any other view type returns false.
        if(v != null && (v instanceof EditText)){
            int[] leftTop = {0,0};
            //获取输入框当前位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom){
                return false;
            }else{
                return true;
            }
        }
        return false;
    }

    //隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On touch-down, hides the keyboard for whichever field is focused if the touch fell
        // outside it, then dispatches normally. Other actions go to the window first and then to
        // onTouchEvent.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            if(isOutsideView(view,event)){
                //实现如果点击了edittext意外的地方，键盘也会消失的效果
                if(mobileEdit.isFocused()){
                    NetworkUtils.hideSoftInput(this, mobileEdit);
                }
                if(complainEdit.isFocused()){
                    NetworkUtils.hideSoftInput(this, complainEdit);
                }
            }
            return super.dispatchTouchEvent(event);
        }else{
            if(getWindow().superDispatchTouchEvent(event)){
                return true;
            }
            return onTouchEvent(event);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                checkAndSubmit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_complain);

        setPageTag("ComplainActivity");

        finishAfterLogin = false;
        initOrderStrategy();
        initView();
        //加载投诉常用类型
        loadComplains();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // complainAdapter is created in onCreate, so it is non-null here and its selection state
        // is cleared.
        complainAdapter.clearStatus();
    }
}
