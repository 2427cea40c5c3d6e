/*
 * Runs a parking-fee estimator screen: the user picks an entry day and time and a parking
 * duration, and the screen shows an expected exit window and a price worked out from the park's
 * fee rules. The parking detail comes from the launching intent. Picker taps in onClick open
 * PopStrategy pickers with option lists and current indices. The pickers report back through
 * timeListener, which rewrites the shared string fields and the exit hint. The calculate button
 * reads those same fields in computePrice. initView must run before setupListeners, because
 * resetState writes into the text views it looks up.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.ChargeFee;
import com.elmetia.pp.models.ParkDetail;
import com.elmetia.pp.strategies.PopStrategy;
import lib.date.util.DateUtils;
import lib.display.util.ScreenUtils;
import lib.statusbar.util.StatusBarHelper;
import lib.text.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeeCalculateActivity extends BaseActivity
{
    private RelativeLayout rootLayout;
    private TextView enterTimeText;
    private TextView parkingTimeText;
    private TextView priceText;
    private TextView leaveTimeText;
    private Typeface priceTypeface;

    private String durationHours = "1";
    private String durationMinutes = "30";
    private String dayLabel = "今天";
    private String enterHour = "";
    private String enterMinute = "";
    private boolean useCurrentTime = true;
    /**
     * Midnight of the day resetState last ran; formatTimeRange measures both ends of the exit
     * window from here to decide between plain times, 次日, or a dated form.
     */
    private long dayStartMillis;
    private RelativeLayout headLayout;
    private RelativeLayout hiddenLayout;
    private RelativeLayout transparentLayout;
    private ParkDetail parkDetail;

    /**
     * Built in setupListeners and handed to both pickers in onClick; it is the only path by which
     * picker choices reach the fields above.
     */
    TimeSelectListener timeListener;

    StatusBarHelper statusBarHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        skipStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fee_calculate);
        setPageTag("IdeaActivity");

        setupStatusBar();

        initPopStrategy();
        finishAfterLogin = false;
        // May be null; computePrice then shows the empty price, and the charge-desc and correction
        // taps do nothing.
        parkDetail = (ParkDetail) this.getIntent().getSerializableExtra("park_detail");
        initView();
        // resetState inside this call fills every field and text view before any picker can be
        // opened.
        setupListeners();
    }

    private void setupStatusBar() {
        // On KitKat the translucent flag lets content draw under the status bar. On Lollipop and
        // later, the block below clears that flag again and colours the bar directly. Any other
        // version falls back to the helper's tint view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS );
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        } else {
            statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        //创建头标题栏
        initHeader();
        titleText.setText("计算停车费");
        titleText.setTextColor(ResourceHelper.getColor(R.color.black));

        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);
        transparentLayout = (RelativeLayout) findViewById(R.id.rl_transparent);

        titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        leftButton.setImageResource(R.drawable.pp_back_gray_selector);
        // On KitKat and later the window draws under the status bar, so the header is pushed down
        // by the status bar height to stay visible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            headLayout.setLayoutParams(layoutParams);
        }
        priceText = (TextView) findViewById(R.id.tv_price);
        priceTypeface = Typeface.createFromAsset(getAssets(), "fonts/DIN Condensed Bold.ttf");
        priceText.setTypeface(priceTypeface);

        leaveTimeText = (TextView) findViewById(R.id.tv_leave_time);
        enterTimeText = (TextView) findViewById(R.id.tv_enter_time);
        parkingTimeText = (TextView) findViewById(R.id.tv_parking_time);
    }

    /**
     * resetState runs before timeListener is assigned; this is safe because it does not use the
     * listener.
     */
    private void setupListeners() {
        resetState();


        timeListener =new TimeSelectListener() {
            @Override
            public void onEnterTimeChanged(String day, String hour, String minute) {
                dayLabel = day;
                enterHour = hour;
                enterMinute = minute;

                //11:00
                if ("今天".equals(day)) {
                    enterTimeText.setText(hour + ":" + minute);
                } else { //29日11:00
                    enterTimeText.setText(day + hour + ":" + minute);
                }

                leaveTimeText.setText(buildExitHint());
            }

            @Override
            public void onDurationChanged(String hours, String minutes) {
                durationHours = hours;
                durationMinutes = minutes;
                // parseInt drops the picker's leading zero, so "01" and "30" show as 1时30分.
                parkingTimeText.setText(Integer.parseInt(durationHours) + "时" + durationMinutes + "分");
                leaveTimeText.setText(buildExitHint());
            }
        };

    }

    /**
     * Any value other than the first option maps to index 1, so a null or unknown label selects
     * 明天.
     */
    private int getDayIndex(String day) {
        if (getDayOptions().get(0).equals(day)) {
            return 0;
        }
        return 1;
    }

    /**
     * Empty hour means the current hour. While the current time is in use, a minute above 50
     * rounds up to the next ten-minute slot, which is :00 of the next hour. For example, 14:55
     * gives index 15, and 23:55 wraps by modulo 24 to index 0.
     */
    private int getHourIndex(String hour) {
        final int index;
        String current_hour = DateUtils.format(System.currentTimeMillis(), "HH");
        if (StringUtils.isEmpty(hour)) {
            hour = current_hour;
        }
        String minute = StringUtils.isEmpty(enterMinute) ? DateUtils.format(System.currentTimeMillis(), "mm") : enterMinute;
        if (getMinuteIndex(enterMinute) == 0 && useCurrentTime && Integer.parseInt(minute) > 50) {
            // minute rounded up to the next hour
            index = ((Integer.parseInt(hour) + 1) % 24);
        } else {
            index = Integer.parseInt(hour);
        }
        return index;
    }

    /**
     * Rounds a minute up to the next ten-minute slot index in getMinuteOptions: 7 gives 1 ("10"),
     * 10 stays 1, 41 gives 5 ("50"), and 51 to 59 wrap to 0 ("00"). getHourIndex supplies the
     * matching hour carry.
     */
    private int getMinuteIndex(String minute) {
        String currentMinute = DateUtils.format(System.currentTimeMillis(), "mm");
        if (StringUtils.isEmpty(minute)) {
            minute = currentMinute;
        }
        int m = Integer.parseInt(minute);
        if (useCurrentTime && m == 0){
            return 0;
        }
        if (m <= 10) {
            return 1;
        } else if (m <= 20) {
            return 2;
        } else if (m <= 30) {
            return 3;
        } else if (m <= 40) {
            return 4;
        } else if (m <= 50) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * Any value other than "30", including null, selects the "00" slot.
     */
    private int getHalfHourIndex(String hour) {
        int index = 0;
        if ("30".equals(hour)) {
            index = 1;
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * Duration hour options run "00" to "99", so the parsed number is the list index; "1" gives
     * index 1, which is "01".
     */
    private int toIndex(String durationHour) {
        return Integer.parseInt(durationHour);
    }

    private SpannableString buildExitHint() {
        String exitDate = formatTimeRange();
        // The prefix "预计 " is three characters, so the bold green spans from 3 to 3 + length cover
        // exactly the time range.
        SpannableString spannableString = new SpannableString("预计 "+ exitDate +" 出场");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 3, exitDate.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.color_00BF70)), 3, exitDate.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private long getTodayMillis() {
        // Keeps only the first ten characters, the yyyy-MM-dd date, so the parse lands on the
        // start of today.
        return DateUtils.parse(DateUtils.getCurrentDateTime().substring(0, 10), "yyyy-MM-dd");
    }

    private long getEnterMillis() {
        // Always builds the time on today's date and adds one day for 明天. dayLabel and the picker
        // fields must already hold numeric hour and minute strings.
        long millis = DateUtils.parse(DateUtils.getCurrentDateTime().substring(0, 10)
                + " " + enterHour + ":" + enterMinute + ":" + "00",
                "yyyy-MM-dd HH:mm:ss");
        if ("明天".equals(dayLabel)) {
            millis += 1000 * 60 * 60 * 24;
        }
        return millis;
    }

    private long getEndMillis() {
        // The largest duration, 99 hours, is 356,400,000 ms, which fits in int before it is
        // widened to long.
        return getEnterMillis()
                + Integer.parseInt(durationHours) * 60 * 60 * 1000
                + Integer.parseInt(durationMinutes) * 60 * 1000;
    }

    private long getStartMillis() {
        // The shown exit window starts 30 minutes before the computed exit. For example, entry
        // 10:00 plus 1 hour 30 gives 11:00 - 11:30.
        return getEndMillis() - 30 * 60 * 1000L;
    }

    /**
     * 计算入场和出场的时间范围
     */
    private String formatTimeRange() {
        long enterMillis = getStartMillis();
        long leaveMillis = getEndMillis();

        // Both differences are relative to dayStartMillis, not to the entry day. An entry picked
        // as 明天 therefore has a window that starts at least 24 hours in and takes the dated MM月dd日
        // form.
        final long enterDayDiff = enterMillis - dayStartMillis;
        final long leaveDayDif = leaveMillis - dayStartMillis;
        if (enterDayDiff < 24 * 60 * 60 * 1000 && leaveDayDif < 24 * 60 * 60 * 1000) {
            //今天10：20- 今天11：00
            return DateUtils.format(enterMillis, "HH:mm") + " - " + DateUtils.format(leaveMillis, "HH:mm");
        } else if (enterDayDiff < 24 * 60 * 60 * 1000 && leaveDayDif >= 24 * 60 * 60 * 1000) {
            //今天10：20- 明天11：00
            return DateUtils.format(enterMillis, "HH:mm") + " - " + "次日" + DateUtils.format(leaveMillis, "HH:mm");
        } else if (enterDayDiff >= 24 * 60 * 60 * 1000) {
            // The two window ends are compared by calendar date; when the window crosses midnight,
            // the end time gets the 次日 prefix.
            if (DateUtils.format(enterMillis, "yyyy-MM-dd").equals(DateUtils.format(leaveMillis, "yyyy-MM-dd"))) {
                //07月31日10：20- 11：00
                return DateUtils.format(enterMillis, "MM月dd日HH:mm") + " - " + DateUtils.format(leaveMillis, "HH:mm");
            } else {
                //07月31日10：20- 次日11：00
                return DateUtils.format(enterMillis, "MM月dd日HH:mm") + " - " + "次日" + DateUtils.format(leaveMillis, "HH:mm");
            }
        } else {
            return "";
        }
    }


    private void setPrice(String price) {
        int size = 0;
        // Prices of 1–3 characters get 35sp and 4 or more characters get 30sp; an empty price
        // leaves the size at 0.
        if (price.length() == 1 || price.length() == 2 || price.length() == 3) {
            size = 35;
        } else if (price.length() >= 4) {
            size = 30;
        }
        // The two characters "¥ " are drawn at 16sp, and the span from index 2 to length + 2
        // covers only the digits.
        SpannableString sp = new SpannableString("¥ " + price);
        sp.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 16)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, size)), 2, price.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(sp);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) priceText.getLayoutParams();
        if (size == 45) {
            lp.setMargins(0, ScreenUtils.dp2px(this, 0), 0, 0);
        } else {
            lp.setMargins(0, ScreenUtils.dp2px(this, 5), 0, 0);
        }

        // Bottom gravity with a small top margin, which differs from the centred layout that
        // showEmptyPrice uses.
        priceText.setGravity(Gravity.BOTTOM);
        priceText.setLayoutParams(lp);
    }

    private void computePrice() {
        // 按停车场收费规则估算：首N分钟免费，之后每小时X元（不足一小时按一小时计），每日最高Y元
        if (parkDetail == null) {
            showEmptyPrice();
            return;
        }
        // Both stay 0 when no fee entry matches. Later matching entries overwrite earlier ones.
        int freeMinutes = 0;
        double hourly = 0;
        if (parkDetail.getCharge_fees() != null) {
            for (ChargeFee fee : parkDetail.getCharge_fees()) {
                Matcher free = Pattern.compile("(\\d+)分钟").matcher(fee.getDesc());
                Matcher price = Pattern.compile("(\\d+(\\.\\d+)?)元").matcher(fee.getPrice());
                // A free entry needs the price text 免费 and an "N分钟" number in its description. An
                // hourly entry needs 小时 in the description and a number before 元 in the price,
                // such as 5 or 2.5.
                if ("免费".equals(fee.getPrice()) && free.find()) {
                    freeMinutes = Integer.parseInt(free.group(1));
                } else if (fee.getDesc().contains("小时") && price.find()) {
                    hourly = Double.parseDouble(price.group(1));
                }
            }
        }
        Matcher cap = Pattern.compile("每日最高(\\d+(\\.\\d+)?)元").matcher(StringUtils.isEmpty(parkDetail.getCharge_desc()) ? "" : parkDetail.getCharge_desc());
        // Without a 每日最高 clause, the daily cap defaults to 24 hours at the hourly rate.
        double dayCap = cap.find() ? Double.parseDouble(cap.group(1)) : 24 * hourly;
        // Free minutes are subtracted once from the whole stay, not once per day; a result of zero
        // or less leaves the fee at 0.
        long minutes = Integer.parseInt(durationHours) * 60L + Integer.parseInt(durationMinutes) - freeMinutes;
        double fee = 0;
        if (parkDetail.getCharge() != 0 && minutes > 0) {
            // Whole days are charged at the cap (minutes / 1440 is long division), and the
            // remainder is rounded up to hours and capped. For example, with 30 free minutes, 5
            // per hour and a cap of 40: 3 hours 30 gives 180 minutes, 3 hours and 15. A stay of 25
            // hours gives 1470 minutes, 40 + 5 = 45.
            fee = minutes / 1440 * dayCap + Math.min(dayCap, (minutes % 1440 + 59) / 60 * hourly);
        }
        // "0.##" drops zero decimals, so 15.0 shows as 15 and 7.5 as 7.5.
        setPrice(new DecimalFormat("0.##").format(fee));
    }

    private void resetState() {
        // Restores the current-time defaults of today (tomorrow when the rounded hour passes
        // midnight), 1 hour 30 minutes, and an empty price.
        useCurrentTime = true;
        dayStartMillis = getTodayMillis();
        durationHours = "1";
        durationMinutes = "30";
        dayLabel = "今天";
        // Must be empty before getHourIndex runs, so that the current minute drives the round-up;
        // it is then replaced by the rounded slot.
        enterMinute = "";
        enterHour = getHourOptions().get(getHourIndex(""));
        // A rounded hour of 00 while the clock is not yet in hour 00 means the default entry time
        // rolled past midnight.
        if ("00".equals(enterHour) && !"00".equals(DateUtils.format(System.currentTimeMillis(), "HH"))) {
            dayLabel = "明天";
        }
        enterMinute = getMinuteOptions().get(getMinuteIndex(""));

        leaveTimeText.setText(buildExitHint());
        enterTimeText.setText(("今天".equals(dayLabel) ? "" : dayLabel) + enterHour + ":" + enterMinute);
        // toIndex and parseInt turn "1" into option "01" and back into 1.
        parkingTimeText.setText(Integer.parseInt(getDurationHourOptions().get(toIndex(durationHours)))
                + "时" + getHalfHourOptions().get(getHalfHourIndex(durationMinutes)));
        showEmptyPrice();
    }

    private void showEmptyPrice()
    {
        // The placeholder "--" occupies characters 2 to 4, which the size and monospace spans
        // target.
        SpannableString sp = new SpannableString("¥ " + "--");
        sp.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 16)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 25)), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new TypefaceSpan("monospace"), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(sp);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) priceText.getLayoutParams();
        lp.setMargins(0, 10, 0, 0);
        priceText.setLayoutParams(lp);

        priceText.setGravity(Gravity.CENTER);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 时间选择窗口
    ///////////////////////////////////////////////////////////////////////////

    private List<String> getDayOptions() {
        List<String> day = new ArrayList<String>();
        day.add("今天");
        day.add("明天");
        return day;
    }

    private List<String> getHourOptions() {
        List<String> hour = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hour.add("0" + i);
            } else {
                hour.add("" + i);
            }
        }
        return hour;
    }

    /**
     * Ten-minute slots; getMinuteIndex returns indices into this list.
     */
    private List<String> getMinuteOptions() {
        List<String> minute = new ArrayList<String>();
        minute.add("00");
        minute.add("10");
        minute.add("20");
        minute.add("30");
        minute.add("40");
        minute.add("50");
        return minute;
    }

    /**
     * A hundred entries, so durations are limited to 0 to 99 hours.
     */
    private List<String> getDurationHourOptions() {
        List<String> hour = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            if (i < 10) {
                hour.add("0" + i);
            } else {
                hour.add("" + i);
            }
        }
        return hour;
    }

    /**
     * Duration minutes can only be 00 or 30.
     */
    private List<String> getHalfHourOptions() {
        List<String> minute = new ArrayList<String>();
        minute.add("00");
        minute.add("30");
        return minute;
    }

    /**
     * Picker taps clear useCurrentTime before computing indices, so the selected entry hour is no
     * longer rounded up from the clock.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calculate: {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.calculateParkingFeeDone, AnalyticsEventKeys.calculateParkingFeeCalculate);
                // Only this button computes the price; picker changes update the exit hint but
                // leave the old price on screen.
                computePrice();
                break;
            }
            case R.id.iv_clear: {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.calculateParkingFeeCleared, AnalyticsEventKeys.calculateParkingFeeClear);
                // Both resetState and this button show the empty price, and resetState also
                // returns every picker to its current-time default.
                resetState();
                break;
            }
            case R.id.rl_enter_time:{
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.calculateParkingFeeEntryTime, AnalyticsEventKeys.calculateParkingFeeEntryTimeCn);
                useCurrentTime = false;
                popStrategy.showEnterTimePicker(rootLayout,transparentLayout,getDayOptions(), getDayIndex(dayLabel),
                        getHourOptions(),getHourIndex(enterHour),
                        getMinuteOptions(), getMinuteIndex(enterMinute),
                        timeListener);
                break;
            }
            case R.id.rl_parking_time: {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.calculateParkingFeeParkTime, AnalyticsEventKeys.calculateParkingFeeHowLong);
                useCurrentTime = false;
                popStrategy.showDurationPicker(rootLayout,transparentLayout, getDurationHourOptions(), toIndex(durationHours),
                        getHalfHourOptions(), getHalfHourIndex(durationMinutes), timeListener);
                break;
            }

            case R.id.tv_charge_desc: {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.calculateParkingFeeViewedChargingStandard, AnalyticsEventKeys.calculateParkingFeeChargingStandard);

                if (parkDetail != null) {
                    showToastText("查看收费详情");
                }
                break;
            }
            case R.id.tv_correct: {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.calculateParkingFeeWantToReport, AnalyticsEventKeys.calculateParkingFeeReportError);
                if (parkDetail != null) {
                    Intent intent = new Intent(this, AmendParkingInfoActivity.class);
                    // Passes the same parking detail read in onCreate to the correction screen.
                    intent.putExtra("ext_normal1", parkDetail);
                    startActivity(intent);
                }
                break;
            }

        }
    }

    /**
     * Picker callbacks used by this screen: entry day, hour and minute, and duration hours and
     * minutes, all as the option strings from the lists above.
     */
    public interface TimeSelectListener extends PopStrategy.TimeSelectListener {
        void onEnterTimeChanged(String day, String hour, String minute);
        void onDurationChanged(String hours, String minutes);
}
}
