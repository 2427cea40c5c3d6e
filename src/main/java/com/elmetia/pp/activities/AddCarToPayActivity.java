/*
 * Lets the user enter a vehicle plate one character at a time on an on-screen plate keyboard, then
 * starts a pay-by-plate order. onCreate sets up the order strategy and initView. initView prefills
 * the fields from getDefaultPlate and requests header and footer notices. The keyboard listener
 * writes into focusedPlateView and moves focus along plateViews. The save button in onClick
 * validates the plate and calls orderInfo.payByPlate. The fromActivity extra picks the mode: in
 * "PayByPlateActivity" mode there is no park list and a login check runs first; otherwise a park
 * passed by the caller must be selected.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ParkDetailAdapter2;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Car;
import com.elmetia.pp.models.Notice;
import com.elmetia.pp.models.ParkDetail;
import com.elmetia.pp.models.Plate;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.views.MyListView;
import com.elmetia.pp.views.PlateKeyBorad;
import com.umeng.analytics.MobclickAgent;

import com.nineoldandroids.view.ViewPropertyAnimator;
import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AddCarToPayActivity extends BaseActivityWithOrder {
    private TextView inputPromptView;
    private TextView addCarPromptView;
    private LinearLayout tipsLayout;
    private HtmlTextView tipsView;
    private HtmlTextView noticeView;
    private Button btnSave;
    private ScrollView scrollView;
    private RelativeLayout container;
    private RelativeLayout noticeLayout;
    private MyListView parkListView;
    private ParkDetailAdapter2 parkAdapter;
    private PlateKeyBorad keyBoard;
    /**
     * The field that keyboard input goes to and that has the green border; set only by
     * highlightSelectedPlate when it is given a non-null view.
     */
    private TextView focusedPlateView;
    private TextView provinceView;
    private TextView abbrView;
    private TextView plateView1;
    private TextView plateView2;
    private TextView plateView3;
    private TextView plateView4;
    private TextView plateView5;
    private TextView plateNewView;
    /**
     * Abbreviation and number last read from the fields or from getDefaultPlate; payWithPlate
     * sends these, so onClick refreshes them first.
     */
    private String plateNo;
    private String plateAbbr;
    /**
     * Header notice kept so a tap on tv_notice can open its link; null until a header notice
     * arrives.
     */
    private Notice notice;
    private NoticeCountdownTimer noticeCountdown;
    /**
     * Taken from the "ext_normal1" extra; compared with "PayByPlateActivity" and searched for
     * "QRScanActivity" or "MainActivity" to choose the layout and payment path.
     */
    private String fromActivity;
    /**
     * Order of this list is the focus order used by moveToNextPlateField and moveToPrevPlateField;
     * initView fills it from province to plateNewView.
     */
    private List<TextView> plateViews = new ArrayList<TextView>();

    /**
     * Runs on each tap of a plate field; records the event only in "PayByPlateActivity" mode.
     */
    private void logPayByPlateStat() {
        if (fromActivity.equals("PayByPlateActivity")) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.plateNumberPaymentInput, AnalyticsEventKeys.plateNumberPaymentInputBox);
        }
    }

    /**
     * When the focused field is already empty, focus moves back one field without clearing it, so
     * a second DEL clears that field. Example: focus on empty plateView2, DEL moves focus to
     * plateView1, DEL again empties plateView1.
     */
    private void deleteLastPlateChar() {
        if (StringUtils.isEmpty(focusedPlateView.getText().toString())) {
            moveToPrevPlateField();
        } else {
            focusedPlateView.setText("");
        }

        updateConfirmButton();
    }

    /**
     * Joins the six fields after province and abbreviation. Empty fields add nothing, so gaps
     * close up: with plateView3 empty the result is four characters plus any new-energy character.
     */
    private String getPlateText() {
        return plateView1.getText().toString() + plateView2.getText().toString() + plateView3.getText
                ().toString() + plateView4.getText().toString() + plateView5.getText().toString() + plateNewView
                .getText().toString();
    }

    /**
     * Receives keys from PlateKeyBorad: CONFIRM hides the keyboard, DEL clears or steps back,
     * INPUT replaces the focused field's single character and then advances focus.
     */
    PlateKeyBorad.KeyBoardListener keyBoardListener = new PlateKeyBorad.KeyBoardListener() {

        @Override
        public void onKeyAction(PlateKeyBorad.KeyBoardFun
                                        fun, String keyString) {
            if (fun == PlateKeyBorad.KeyBoardFun.CONFIRM) {
                hideKeyBoard();
            } else if (fun == PlateKeyBorad.KeyBoardFun.DEL) {
                deleteLastPlateChar();
            } else if (fun == PlateKeyBorad.KeyBoardFun.INPUT) {
                if (focusedPlateView != null) {
                    focusedPlateView.setText(keyString);

                    updateConfirmButton();
                }

                moveToNextPlateField();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter keeps the selection; onClick reads it back through getSelectedDetail.
            parkAdapter.selectDetail(position);
        }
    };

    /**
     * A logged-out user is sent to LoginActivity with request code 2001, and onActivityResult
     * calls this method again when that screen returns data. The plate is stored under the ForPay
     * keys so that getDefaultPlate prefills it in this mode next time. The order result arrives
     * through orderResultListener, which onCreate registers.
     */
    private void payWithPlate() {
        if (!AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 2001);
            return;
        }

        MobclickAgent.onEvent(this, getString(R.string.pay_by_plate));
        showLoading(R.string.pp_pm_get_order);
        PrefsProvider.getInstance().putString("CarPlaceAbbrForPay", plateAbbr);
        PrefsProvider.getInstance().putString("CarPlateNoForPay", plateNo);
        orderInfo.setPayType(1);
        orderInfo.payByPlate("", plateAbbr + plateNo, "", "");
    }

    /**
     * Both notice types are requested in one call as a JSON array string; PayByPlate mode passes
     * "*" as the park code, the other mode passes the park's uuid.
     */
    private void loadNotices(String parkCode) {
        NetHelper.getInstance(this).getNotices(parkCode,
                JSON.toJSONString(new String[]{"HEADER_OF_PLATE_INPUT", "FOOTER_OF_PLATE_INPUT"}), 0,
                new BeanCallback() {

                    @Override
                    public void onBeanResult(BeanResult result) {
                        // Only when the code is 1001 is the bean cast to a notice list; any other
                        // code shows nothing.
                        if (result.code == 1001) {
                            List<Notice> notices = (List<Notice>) result.bean;
                            showNotices(notices);
                        }
                    }

                });
    }

    /**
     * If several notices share a type, the last one in the list wins.
     */
    private void showNotices(List<Notice> notices) {
        if (CollectionUtils.isEmpty(notices)) return;

        Notice header = null;
        Notice footer = null;

        for (Notice notice : notices) {
            if (notice.getType().equals("HEADER_OF_PLATE_INPUT")) {
                header = notice;
            }

            if (notice.getType().equals("FOOTER_OF_PLATE_INPUT")) {
                footer = notice;
            }
        }

        // A header notice adds a top margin to the input prompt, is kept in the notice field for
        // its link, and stays visible for its countdown in seconds, for example 5 gives a 5000 ms
        // timer.
        if (header != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputPromptView.getLayoutParams();
            params.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp), ResourceHelper.getDimensionPixelSize(R
                    .dimen.margin_mid), 0, 0);
            inputPromptView.requestLayout();

            notice = header;
            org.sufficientlysecure.htmltextview.HtmlHttpImageGetter imageGetter = new org.sufficientlysecure.htmltextview.HtmlHttpImageGetter(noticeView);
            noticeView.setHtml(notice.getContent(), imageGetter);
            startNoticeCountdown(notice.getCountdown() * 1000);
        }

        // The footer is set as plain text on tipsView, not as HTML.
        if (footer != null) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsView.setText(footer.getContent());
        }
    }

    /**
     * Enables the button once province, abbreviation and plate characters total at least seven.
     * Example: one province character, one letter and five characters give 7, so it is enabled;
     * the eighth field is optional. The local variables shadow the fields, so the fields are not
     * changed here.
     */
    private void updateConfirmButton() {
        String plateAbbr = provinceView.getText().toString().trim() + abbrView.getText().toString().trim();
        String plateNo = getPlateText();

        orderStrategy.applyButtonState(null, btnSave, (plateAbbr + plateNo).length() >= 7,
                R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
    }

    /**
     * fromActivity must be read before getDefaultPlate and the mode checks. btnSave must be found
     * before fillPlate, because fillPlate calls updateConfirmButton.
     */
    @TargetApi(9)
    private void initView() {
        initHeader();

        fromActivity = getIntent().getStringExtra("ext_normal1");
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        container = (RelativeLayout) findViewById(R.id.rl_container);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        btnSave = (Button) findViewById(R.id.btn_save);
        provinceView = (TextView) findViewById(R.id.tv_province);
        abbrView = (TextView) findViewById(R.id.tv_abbr);
        plateView1 = (TextView) findViewById(R.id.tv_plate1);
        plateView2 = (TextView) findViewById(R.id.tv_plate2);
        plateView3 = (TextView) findViewById(R.id.tv_plate3);
        plateView4 = (TextView) findViewById(R.id.tv_plate4);
        plateView5 = (TextView) findViewById(R.id.tv_plate5);
        plateNewView = (TextView) findViewById(R.id.tv_plateNew);

        plateViews.add(provinceView);
        plateViews.add(abbrView);
        plateViews.add(plateView1);
        plateViews.add(plateView2);
        plateViews.add(plateView3);
        plateViews.add(plateView4);
        plateViews.add(plateView5);
        plateViews.add(plateNewView);

        // getDefaultPlate reads fromActivity, so this comes after the extra is read.
        Plate plate = getDefaultPlate();
        plateAbbr = plate.getAbbr();
        plateNo = plate.getNo();

        // fillPlate ignores text shorter than seven characters; a stored abbreviation with no
        // number leaves every field blank.
        fillPlate(plate.getAbbr() + plate.getNo());

        inputPromptView = (TextView) findViewById(R.id.tv_inputPrompt);
        addCarPromptView = (TextView) findViewById(R.id.tv_addCarPrompt);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        tipsView = (HtmlTextView) findViewById(R.id.tv_tips);
        noticeView = (HtmlTextView) findViewById(R.id.tv_notice);

        parkListView = (MyListView) findViewById(R.id.lv_parkList);

        // An existing adapter is kept, so a second initView reuses the same adapter.
        if (parkAdapter == null) {
            parkAdapter = new ParkDetailAdapter2(this, R.layout.act_plateno_item);
        }

        parkListView.setAdapter(parkAdapter);

        inputPromptView.setText("请输入车牌号去交费");

        // PayByPlate mode hides the park list, shows the tips area, and loads notices for the "*"
        // park code.
        if (fromActivity.equals("PayByPlateActivity")) {
            titleText.setText("输车牌付费");
            tipsLayout.setVisibility(View.VISIBLE);
            btnSave.setText("去交费");
            parkListView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnSave.getLayoutParams();
            params.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp), ResourceHelper.getDimensionPixelSize(R
                    .dimen.pp_40dp), ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp), 0);
            btnSave.requestLayout();
            loadNotices("*");
        } else {
            // The other mode requires a ParkDetail in "ext_normal2". It is wrapped as a single
            // preselected item and is listed only when the caller name contains QRScanActivity or
            // MainActivity.
            ParkDetail park = (ParkDetail) getIntent().getSerializableExtra("ext_normal2");
            loadNotices(park.getUuid());
            List<ParkDetail> parks = new ArrayList<ParkDetail>();
            park.setSelected(true);
            parks.add(park);
            titleText.setText("车牌号付费");
            parkListView.setVisibility(View.VISIBLE);
            parkListView.setOnItemClickListener(itemClickListener);
            btnSave.setText("去交费");

            if (fromActivity.contains("QRScanActivity") || fromActivity.contains("MainActivity")) {
                addCarPromptView.setText("您车辆所在停车场");
                addCarPromptView.setVisibility(View.VISIBLE);
                parkAdapter.setSelectedIconRes(R.drawable.pp_parking_selected);
                parkAdapter.replaceItems(parks);
                // The list is sized to its content so that all rows show inside the surrounding
                // ScrollView.
                UiUtils.setListViewHeightToContent(parkListView);
            }
        }

        keyBoard = (PlateKeyBorad) findViewById(R.id.ll_keyboard);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyBoard.getLayoutParams();

        // The computed heights are not applied to the layout params here
        if (ScreenUtils.hasNavigationBar(this)) {
            ScreenUtils.getScreenHeight(this);
        } else {
            ScreenUtils.getScreenHeight(this);
            ScreenUtils.getNavigationBarHeight(this);
        }

        keyBoard.requestLayout();
        keyBoard.setKeyBoardListener(keyBoardListener);

        // The province field starts focused, which also opens the keyboard in CHINESE mode.
        highlightSelectedPlate(provinceView);
    }

    /**
     * Clears all highlights; focusedPlateView keeps its last value. The top margin is set to the
     * screen height, adding the navigation bar height when hasNavigationBar reports false, so the
     * keyboard is placed below the visible area.
     */
    private void hideKeyBoard() {
        highlightSelectedPlate(null);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyBoard.getLayoutParams();

        if (ScreenUtils.hasNavigationBar(this)) {
            params.setMargins(0, ScreenUtils.getScreenHeight(this), 0, 0);
        } else {
            params.setMargins(0, ScreenUtils.getScreenHeight(this) + ScreenUtils.getNavigationBarHeight(this), 0, 0);
        }

        keyBoard.requestLayout();
    }

    /**
     * Resets every field to its normal background. An empty plateNewView shows the add icon
     * instead. The given view gets the green border and becomes the focus. The keyboard type
     * follows the field: CHINESE for the province, LETTER for the abbreviation, ALL for the rest.
     */
    private void highlightSelectedPlate(View view) {
        provinceView.setBackground(null);
        abbrView.setBackground(null);
        plateView1.setBackgroundResource(R.drawable
                .pp_common_t_gray_corner_and_border_normal);
        plateView2.setBackgroundResource(R.drawable
                .pp_common_t_gray_corner_and_border_normal);
        plateView3.setBackgroundResource(R.drawable
                .pp_common_t_gray_corner_and_border_normal);
        plateView4.setBackgroundResource(R.drawable
                .pp_common_t_gray_corner_and_border_normal);
        plateView5.setBackgroundResource(R.drawable
                .pp_common_t_gray_corner_and_border_normal);

        if (StringUtils.isEmpty(plateNewView.getText().toString())) {
            plateNewView.setBackgroundResource(R.drawable.ic_plate_add);
        } else {
            plateNewView.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
        }

        if (view != null) {
            focusedPlateView = (TextView) view;
            focusedPlateView.setBackgroundResource(R.drawable.pp_common_t_green_corner_and_border_normal);

            if (focusedPlateView == provinceView) {
                showKeyBoard(PlateKeyBorad.KeyBoardType.CHINESE);
            } else if (focusedPlateView == abbrView) {
                showKeyBoard(PlateKeyBorad.KeyBoardType.LETTER);
            } else {
                showKeyBoard(PlateKeyBorad.KeyBoardType.ALL);
            }
        }
    }

    /**
     * The loop stops one short of the end, so the last field has no next field. From plateView5,
     * focus moves on to plateNewView only when plateView1 holds "D" or "F"; otherwise focus stays
     * on plateView5.
     */
    private void moveToNextPlateField() {
        for (int i = 0; i < plateViews.size() - 1; i++) {
            if (focusedPlateView == plateViews.get(i)) {
                if (focusedPlateView == plateView5) {
                    if (plateView1.getText().equals("D") || plateView1.getText().equals("F")) {
                        highlightSelectedPlate(plateViews.get(i + 1));
                    }
                } else {
                    highlightSelectedPlate(plateViews.get(i + 1));
                }

                break;
            }
        }
    }

    /**
     * Characters map to fields by index: 0 is the province, 1 the abbreviation, 2 to 6 are
     * plateView1 to plateView5. Only an exact length of 8 fills plateNewView, so a 9-character
     * string fills just the first seven fields.
     */
    private void fillPlate(String plate) {
        if (StringUtils.isEmpty(plate) || plate.length() < 7) return;

        provinceView.setText(String.valueOf(plate.charAt(0)));
        abbrView.setText(String.valueOf(plate.charAt(1)));
        plateView1.setText(String.valueOf(plate.charAt(2)));
        plateView2.setText(String.valueOf(plate.charAt(3)));
        plateView3.setText(String.valueOf(plate.charAt(4)));
        plateView4.setText(String.valueOf(plate.charAt(5)));
        plateView5.setText(String.valueOf(plate.charAt(6)));

        if (plate.length() == 8) {
            plateNewView.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
            plateNewView.setText(String.valueOf(plate.charAt(7)));
        }

        updateConfirmButton();
    }

    /**
     * Starts at index 1, so DEL on an empty province field leaves focus where it is.
     */
    private void moveToPrevPlateField() {
        for (int i = 1; i < plateViews.size(); i++) {
            if (focusedPlateView == plateViews.get(i)) {
                highlightSelectedPlate(plateViews.get(i - 1));
                break;
            }
        }
    }

    /**
     * Measures the keyboard with UNSPECIFIED specs to get its natural height, then puts it at the
     * bottom. The top margin is screen height minus keyboard height minus status bar height,
     * adding the navigation bar height when hasNavigationBar is false. Example: 1920 - 600 - 60 =
     * 1260. A nonzero getMarginTopValue from the keyboard overrides this value.
     */
    private void showKeyBoard(final PlateKeyBorad.KeyBoardType type) {
        keyBoard.setKeyboardType(type);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        keyBoard.measure(w, h);

        int marginTop;

        if (ScreenUtils.hasNavigationBar(this)) {
            marginTop = ScreenUtils.getScreenHeight(this) - keyBoard.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(this);
        } else {
            marginTop = ScreenUtils.getScreenHeight(this) + ScreenUtils.getNavigationBarHeight(this) - keyBoard.getMeasuredHeight() - ScreenUtils
                    .getStatusBarHeight(this);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyBoard.getLayoutParams();

        if (keyBoard.getMarginTopValue() != 0) {
            params.setMargins(0, keyBoard.getMarginTopValue(), 0, 0);
        } else {
            params.setMargins(0, marginTop, 0, 0);
        }

        keyBoard.requestLayout();
        keyBoard.setKeyBoardListener(keyBoardListener);

        LogUtils.debug("marginTop=" + params.topMargin);

        // measureKeys runs 20 ms later, after the layout request above has had time to apply; any
        // exception it throws is only printed.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    keyBoard.measureKeys(type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 20);
    }

    /**
     * Any running countdown is cancelled first, which hides noticeView; the new timer's
     * constructor makes it visible again.
     */
    private void startNoticeCountdown(long milliseconds) {
        cancelNoticeCountdown();
        noticeCountdown = new NoticeCountdownTimer(milliseconds, 1000);
        noticeCountdown.start();
    }

    /**
     * Called from onDestroy as well, so the timer cannot fire once the activity is gone.
     */
    private void cancelNoticeCountdown() {
        if (noticeCountdown != null) {
            noticeView.setVisibility(View.GONE);
            noticeCountdown.cancel();
            noticeCountdown = null;
        }
    }

    /**
     * Visibility is set in the constructor, not in start(). Ticks arrive every 1000 ms and do
     * nothing; on finish the notice slides up by its own height.
     */
    class NoticeCountdownTimer extends CountDownTimer {

        public NoticeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            noticeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            ViewPropertyAnimator.animate(noticeView).translationY(-noticeView.getHeight());
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * With no cars on the user, the stored "CarPlaceAbbr" is used, or else the abbreviation looked
     * up from the cached location's city. With cars and no stored number, the first car supplies
     * both abbreviation and number. A fixed abbreviation fills any remaining gap. The result is
     * written back to preferences. In PayByPlate mode the ForPay values saved by payWithPlate take
     * precedence, with these as defaults.
     */
    public Plate getDefaultPlate() {
        Plate plate = new Plate();
        String placeAbbr = PrefsProvider.getInstance().getString("CarPlaceAbbr", "");
        String plateNo = PrefsProvider.getInstance().getString("CarPlateNo", "");

        if (CollectionUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getUser().getCar_list())) {
            if (StringUtils.isEmpty(placeAbbr)) {
                if (AppApplication.getInstance().dataCacheManager.location != null
                        && !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.location.getCity())) {
                    String city = AppApplication.getInstance().dataCacheManager.location.getCity();
                    placeAbbr = AppDataStore.getInstance().getPlaceAbbr(city);
                }
            }
        } else {
            if (StringUtils.isEmpty(plateNo)) {
                Car car = (Car) AppApplication.getInstance().dataCacheManager.getUser().getCar_list().get(0);
                placeAbbr = car.getPlaceAbbr();
                plateNo = car.getPlateNo();
            }
        }

        if (StringUtils.isEmpty(placeAbbr)) {
            placeAbbr = "粤B";
        }

        PrefsProvider.getInstance().putString("CarPlaceAbbr", placeAbbr);
        PrefsProvider.getInstance().putString("CarPlateNo", plateNo);

        if (fromActivity.equals("PayByPlateActivity")) {
            plate.setAbbr(PrefsProvider.getInstance().getString("CarPlaceAbbrForPay", placeAbbr));
            plate.setNo(PrefsProvider.getInstance().getString("CarPlateNoForPay", plateNo));
        } else {
            plate.setAbbr(placeAbbr);
            plate.setNo(plateNo);
        }

        return plate;
    }

    /**
     * A result without data is ignored, so returning from login without data does not start
     * payment. Request 2002 passes result 1000 back to the caller and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (data == null) return;

        if (requestCode == 2001) {
            payWithPlate();
        } else if (requestCode == 2002) {
            setResult(1000);
            finish();
        }
    }

    /**
     * Dispatches taps by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                hideKeyBoard();
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.plateToPayTapToPay, AnalyticsEventKeys.plateNumberPaymentPayFee);

                // The fields are read again here because the user may have edited them since
                // initView.
                plateAbbr = provinceView.getText().toString() + abbrView.getText().toString();
                plateNo = getPlateText();

                // Only the number part is checked for emptiness. The uppercased full plate must
                // then match 1 to 2 characters that are CJK, 'W', 'J' or '|', then 5 to 6 letters
                // or digits, then one letter, digit or one of four listed characters, for 7 to 9
                // characters in all. Example: one province character, a letter and five digits
                // match as 1 + 5 + 1.
                if (StringUtils.isEmpty(plateNo)) {
                    showToastText("请输入车牌号");
                    return;
                } else if (!RegexUtils.matches(
                        (plateAbbr + plateNo).toUpperCase(),
                        "^[\\u4e00-\\u9fa5|WJ]{1,2}[A-Z0-9]{5,6}[A-Z0-9港澳学警]{1}$")) {
                    showToastText("请输入正确的车牌号");
                    return;
                }

                // In the park mode the plate becomes the new "CarPlaceAbbr"/"CarPlateNo" default
                // before the park check, so it is saved even when no park is selected.
                if (fromActivity.equals("PayByPlateActivity")) {
                    payWithPlate();
                } else {
                    PrefsProvider.getInstance().putString("CarPlaceAbbr", plateAbbr);
                    PrefsProvider.getInstance().putString("CarPlateNo", plateNo);
                    ParkDetail detailSelected = parkAdapter.getSelectedDetail();

                    if (detailSelected == null) {
                        showToastText("请选择停车场");
                        return;
                    }

                    AppDataStore.getInstance().savePlateHistory(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(),
                            new Plate(plateAbbr, plateNo));

                    MobclickAgent.onEvent(this, getString(R.string.pay_by_scanning_to_plate));

                    showLoading(R.string.pp_pm_get_order);
                    orderInfo.setPayType(1);
                    String source = getIntent().getStringExtra("ext_normal3");

                    // A missing or blank "ext_normal3" source is sent as an empty string.
                    if (StringUtils.isBlank(source)) {
                        source = "";
                    }

                    orderInfo.payByPlate(detailSelected
                            .getUuid(), plateAbbr + plateNo, source, "");
                }

                break;

            // A tap on the background container closes the keyboard.
            case R.id.rl_container:
                hideKeyBoard();
                break;

            case R.id.tv_province:
            case R.id.tv_abbr:
            case R.id.tv_plate1:
            case R.id.tv_plate2:
            case R.id.tv_plate3:
            case R.id.tv_plate4:
            case R.id.tv_plate5:
            case R.id.tv_plateNew:
                logPayByPlateStat();
                highlightSelectedPlate(v);
                break;

            // Only a header notice with a non-empty link opens anything; routeStrategy handles the
            // link.
            case R.id.tv_notice:
                if (notice == null) return;

                if (!StringUtils.isEmpty(notice.getLink())) {
                    routeStrategy.open(notice.getLink());
                }
                break;

            default:
                break;
        }
    }

    /**
     * The order strategy and listener must be set up before initView, because fillPlate reaches
     * orderStrategy through updateConfirmButton. finishAfterLogin is set to false so that this
     * screen stays open to continue payment after login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addcar_to_pay);
        setPageTag("AddCarToPayActivity");
        initOrderStrategy();
        initDialogStrategy();
        finishAfterLogin = false;
        orderInfo.setListener(orderResultListener);
        initView();
    }

    @Override
    protected void onDestroy() {
        cancelNoticeCountdown();
        super.onDestroy();
    }
}
