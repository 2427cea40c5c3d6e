/*
 * Lets the user report how many parking spaces are free at the lot passed in the intent, either by
 * tapping a preset tile or by typing a number. The lot's realtime total serves two purposes: it is
 * the upper clamp for typed input, and it is the threshold each entry is checked against. An entry
 * at or above that total gets a warning dialog instead of being sent. submitParkingCount gates on
 * location and on a 500-metre distance from the lot, then posts the report through NetHelper. On
 * success the lot's realtime description is updated and handed back to the caller with result code
 * 1000.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Poi;
import lib.display.util.ScreenUtils;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

public class CommitParking extends BaseActivity {
    private ImageView zeroIcon;
    private ImageView lessThan5Icon;
    private ImageView moreThan5Icon;
    private ImageView moreThan10Icon;
    private ImageView moreThan30Icon;
    private ImageView moreThan50Icon;
    private ImageView moreThan99Icon;
    private EditText parkingNoEdit;
    private LinearLayout parkingNoLayout;
    private RelativeLayout promptLayout;
    private TextView promptText;
    private ImageView promptIcon;

    /**
     * Lot read from the "ext_normal1" extra. Its uuid identifies the report and its coordinates
     * feed the distance check. On success it is updated and returned to the caller.
     */
    private Poi poi;

    /**
     * Set only after a successful submission. returnResult uses it being non-empty to decide
     * whether to send the poi back.
     */
    private String sharedDesc;

    /**
     * Upper clamp for typed input. It stays 999 unless the lot reports a positive total, which
     * replaces it.
     */
    private int parkingCountLimit = 999;

    /**
     * Stays 0 when the poi has no realtime data. Every submit path compares against it, and it is
     * also sent to the server with the report.
     */
    private int totalParkingCount = 0;

    private TextWatcher parkingNoWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Drops one leading zero and clamps the typed value to parkingCountLimit; for example,
        // with a limit of 120, typing "150" rewrites the field to "120". Each setText fires this
        // watcher again, so the rewritten text is re-checked on that pass. The cursor is moved to
        // the end after every rewrite so typing continues naturally.
        public void afterTextChanged(Editable s) {
            String str = parkingNoEdit.getText().toString().trim();
            //防止输入00
            if(str.length() > 1 && str.substring(0,1).equals("0")){
                parkingNoEdit.setText(str.substring(1));
                parkingNoEdit.setSelection(parkingNoEdit.getText().length());
            }
            // Empty text returns here so that parseInt is never handed an empty string.
            if (StringUtils.isEmpty(str)) {
                return;
            }
            int num = Integer.parseInt(str);
            if (num > parkingCountLimit) {
                num = parkingCountLimit;
                parkingNoEdit.setText(String.valueOf(num));
                parkingNoEdit.setSelection(parkingNoEdit.getText().length());
            }

        }
    };

    /**
     * Tells the user that counts can only be submitted while at the lot. Acknowledging closes the
     * whole screen, not just the dialog.
     */
    private void showNoSubmitTip() {
        dialogStrategy.showAcknowledgeDialog("为了给大家提供更准确的车位数据，您没有在该停车场时不能提交车位数，感谢支持!", new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        initHeader();
        titleText.setText("分享车位数");
        //得到车位信息
        poi = (Poi) getIntent().getSerializableExtra("ext_normal1");
        // Realtime data may be null, in which case the total stays 0 and the limit stays 999.
        if (poi.getRealtime() != null) {
            totalParkingCount = poi.getRealtime().getTotal();
            //因为默认的是999，所以此处需要加个判断
            parkingCountLimit = totalParkingCount <= 0 ? parkingCountLimit : totalParkingCount;
        }

        zeroIcon = (ImageView) findViewById(R.id.iv_0);
        lessThan5Icon = (ImageView) findViewById(R.id.iv_lessThan5);
        moreThan5Icon = (ImageView) findViewById(R.id.iv_moreThan5);
        moreThan10Icon = (ImageView) findViewById(R.id.iv_moreThan10);
        moreThan30Icon = (ImageView) findViewById(R.id.iv_moreThan30);
        moreThan50Icon = (ImageView) findViewById(R.id.iv_moreThan50);
        moreThan99Icon = (ImageView) findViewById(R.id.iv_moreThan99);
        parkingNoLayout = (LinearLayout) findViewById(R.id.ll_commitParkingNo);
        // Params for 85% of the screen width at item height, centred below ll_parkingNo. They are
        // replaced further down by TableRow params, so the later assignment is the one in effect.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (ScreenUtils.getScreenWidth(this) * 0.85F),
                getResources().getDimensionPixelSize(R.dimen.pp_item_height));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_parkingNo);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_huge), 0, 0);
        parkingNoLayout.setLayoutParams(layoutParams);

        parkingNoEdit = (EditText) findViewById(R.id.edt_parkingNo);
        parkingNoEdit.addTextChangedListener(parkingNoWatcher);
        parkingNoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled. Returning true consumes it, and any other
                // action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String temp = parkingNoEdit.getText().toString();
                    if (StringUtils.isEmpty(temp)) {
                        showToastText("车位数不能为空");
                    } else {
                        //判断提交车位数是否能和total一样,如果一样提示核实后提交
                        if(StringUtils.isNumeric(parkingNoEdit.getText().toString().trim()) && Integer.parseInt(parkingNoEdit.getText().toString().trim()) >= totalParkingCount){
                            showInvalidCountTip();
                        }else{
                            submitParkingCount(temp);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        //防止长按时出现粘贴菜单和选择字符窗口
        parkingNoEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        //为子元素设定宽度和高度
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int edgeLength = getResources().getDimensionPixelSize(R.dimen.DIMEN_30PX);
        // Fits three square tiles per row after subtracting six edge gaps. Example: a width of
        // 1080 px with a 30 px edge gives (1080 - 180) / 3 = 300 px tiles.
        int childWidth = (screenWidth - edgeLength * 6) / 3;
        TableRow.LayoutParams childrenParams = new TableRow.LayoutParams(childWidth, childWidth);
        TableRow.LayoutParams middleChildrenParams = new TableRow.LayoutParams(childWidth, childWidth);
        // Only middle-column tiles get margins, on both sides, which spaces out the three columns.
        middleChildrenParams.setMargins(edgeLength, 0, edgeLength, 0);

        zeroIcon.setLayoutParams(childrenParams);
        lessThan5Icon.setLayoutParams(middleChildrenParams);
        moreThan5Icon.setLayoutParams(childrenParams);
        moreThan10Icon.setLayoutParams(childrenParams);
        moreThan30Icon.setLayoutParams(middleChildrenParams);
        moreThan50Icon.setLayoutParams(childrenParams);
        moreThan99Icon.setLayoutParams(childrenParams);

        //自定义车位数输入区域占两列
        TableRow.LayoutParams finalParams = new TableRow.LayoutParams((2 * childWidth + edgeLength), getResources().getDimensionPixelSize(R.dimen.pp_item_height));
        finalParams.setMargins(edgeLength, 0, 0, 0);
        finalParams.span = 2;
        parkingNoLayout.setLayoutParams(finalParams);

        promptLayout = (RelativeLayout) findViewById(R.id.rl_prompt);
        promptIcon = (ImageView) findViewById(R.id.iv_promptIcon);
        promptText = (TextView) findViewById(R.id.tv_prompt);
    }

    /**
     * Checks run in order (empty, location, distance), and only when all pass does it show loading
     * and send the request. The callback routes to onSubmitResult with the same number string.
     */
    private void submitParkingCount(String number) {
        if (StringUtils.isEmpty(number)) {
            showToastText("车位数不能为空");
            return;
        }
        //校验是否开启定位
        if(!AppApplication.getInstance().dataCacheManager.isLocationValid() && !NetworkUtils.isConnected(CommitParking.this)){
            showLocationTip();
            return;
        }
        //停车场附近500米才允许提交
        if(getDistanceToPoi() > 500){
            showNoSubmitTip();
            return;
        }

        showLoading(R.string.wait);
        // Sends the lot uuid, the current total, the chosen count, and the cached user's identity,
        // nickname and avatar.
        NetHelper.instance(this).reportRealtime(poi.getUuid(), totalParkingCount, number, AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), AppApplication.getInstance().dataCacheManager.getUser().getNickname(),
                AppApplication.getInstance().dataCacheManager.getUser().getAvatar(), new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult result) {
                        onSubmitResult(result, number);
                    }
                });
    }

    /**
     * Without a successful share it just finishes with no result set. After one, it returns the
     * updated poi under result code 1000.
     */
    private void returnResult() {
        if (StringUtils.isEmpty(sharedDesc)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("park_detail", poi);
            setResult(1000, intent);
            finish();
        }
    }

    /**
     * 得到我与该停车场之间的距离
     */
    private double getDistanceToPoi(){
        // The lot's coordinates and the cached device location go to the Baidu DistanceUtil.
        // submitParkingCount compares the result against 500 metres.
        LatLng point1 = new LatLng(poi.getLatitude(), poi.getLongitude());
        LatLng point2 = new LatLng(AppApplication.getInstance().dataCacheManager.location.getLatitude()
                ,AppApplication.getInstance().dataCacheManager.location.getLongitude());

        double dis = DistanceUtil.getDistance(point1,point2);

        return dis;
    }

    /**
     * Code 1001 counts as success. Any other code goes to handleResultError, and the server
     * message is toasted only when that returns true.
     */
    private void onSubmitResult(BeanResult result, String number) {
        dismissLoading();
        if (result.code == 1001) {
            sharedDesc = number;
            poi.setRealtime_desc(sharedDesc);
            showToastText("分享成功，感谢您的支持");
            returnResult();
        } else {
            boolean handled = handleResultError(result, false);
            if (handled) {
                showToastText(result.message);
            }
        }
    }

    private void showLocationTip(){
        // The open button launches the system location settings. The activity stays underneath, so
        // the user can retry after returning.
        dialogStrategy.showFeedbackDialog("为了给大家提供更准确的车位数据，在您提交车位数之前，我" +
                "们需要获取您的位置信息，请打开GPS后再提交", R.string.pp_cancel, R.string.pp_open, new View.OnClickListener()   {
            @Override
            public void onClick(View view) {
                //跳转到系统设置界面中
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * 剩余车位数不允许等于总车位数
     */
    private void showInvalidCountTip(){
        // The click listener is empty, so after acknowledging, the user stays on this screen to
        // enter a different count.
        dialogStrategy.showAcknowledgeDialog("提交车位数不可等于总车位数，请核实后提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Only result code 1000 for request code 2001 leads to returnResult; every other combination
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != 1000){
            return;
        }

        switch (requestCode){
            case 2001:
                returnResult();
                break;
        }
    }

    /**
     * Tile views carry their count string as a tag. iv_0 and iv_lessThan5 submit directly. The
     * larger tiles first require the total to reach a fixed floor of 7, 12, 32, 52 or 101.
     * Example: with a total of 10, tapping moreThan10 shows the tip, while a total of 12 submits.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_0:
            case R.id.iv_lessThan5:
                submitParkingCount((String) view.getTag());
                break;
            // The prompt opens the login screen. onResume enables it only for guests.
            case R.id.rl_prompt:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_moreThan5:
                //判断提交车位数是否能和total一样,如果一样提示核实后提交
                if(totalParkingCount < 7){
                    showInvalidCountTip();
                }else{
                    submitParkingCount((String) view.getTag());
                }
                break;
            case R.id.iv_moreThan10:
                //判断提交车位数是否能和total一样,如果一样提示核实后提交
                if(totalParkingCount < 12){
                    showInvalidCountTip();
                }else{
                    submitParkingCount((String) view.getTag());
                }
                break;
            case R.id.iv_moreThan30:
                //判断提交车位数是否能和total一样,如果一样提示核实后提交
                if(totalParkingCount < 32){
                    showInvalidCountTip();
                }else{
                    submitParkingCount((String) view.getTag());
                }
                break;
            case R.id.iv_moreThan50:
                //判断提交车位数是否能和total一样,如果一样提示核实后提交
                if(totalParkingCount < 52){
                    showInvalidCountTip();
                }else{
                    submitParkingCount((String) view.getTag());
                }
                break;
            case R.id.iv_moreThan99:
                //判断提交车位数是否能和total一样,如果一样提示核实后提交
                if(totalParkingCount < 101){
                    showInvalidCountTip();
                }else{
                    submitParkingCount((String) view.getTag());
                }
                break;
            case R.id.tv_submit:
                // The analytics event is logged before validation, so it is recorded even when the
                // tip blocks submission.
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.shareParkingLotInput, AnalyticsEventKeys.shareParkingCountInput);
                //判断提交车位数是否能和total一样,如果一样提示核实后提交
                if(StringUtils.isNumeric(parkingNoEdit.getText().toString().trim()) && Integer.parseInt(parkingNoEdit.getText().toString().trim()) >= totalParkingCount){
                    showInvalidCountTip();
                }else{
                    submitParkingCount(parkingNoEdit.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commit_parking);
        setPageTag("CommitParking");
        initDialogStrategy();
        finishAfterLogin = false;
        // Base config is requested before initView. onResume copes with baseInfo still being null.
        AppApplication.getInstance().dataCacheManager.loadBaseConfig(this);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the loading dialog on pause keeps it from lingering if the user leaves during a
        // request.
        dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default prompt text is set first, so it remains whenever one of the reward checks
        // below returns early.
        promptText.setText("上报车位数，与车友共享!");
        if(AppApplication.getInstance().dataCacheManager.baseInfo == null){
            return;
        }
        if(!AppApplication.getInstance().dataCacheManager.baseInfo.isRewardOn()){
            return;
        }
        if(AppApplication.getInstance().dataCacheManager.baseInfo.getParking_report_settings() == null){
            return;
        }
        BaseInfo.ParkingReportSettings parkingReportSettings = AppApplication.getInstance().dataCacheManager.baseInfo.getParking_report_settings();
        String rewardTips = parkingReportSettings.getReward_tips();
        String rewardGuestTips = parkingReportSettings.getReward_guest_tips();
        // Logged-in users get a disabled prompt, no icon, and the reward tips. Guests get a
        // tappable prompt that leads to login, plus the guest tips. Fixed texts fill in when the
        // server tips are missing.
        if(AppApplication.getInstance().dataCacheManager.getUser().isLogin()){
            promptLayout.setEnabled(false);
            promptIcon.setVisibility(View.GONE);
            promptText.setText(StringUtils.orDefault(rewardTips, "分享车位数赚积分，积分换礼优惠多!"));
        }else{
            promptLayout.setEnabled(true);
            promptIcon.setVisibility(View.VISIBLE);
            promptText.setText(StringUtils.orDefault(rewardGuestTips, "登录后分享车位数，赚积分换好礼!"));
        }
    }
}
