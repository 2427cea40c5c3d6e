/*
 * Builds a parking banner card from one inflated layout and keeps it current by rewriting the text
 * and visibility of its views from a ParkingCar model. bindView stores the car. updateStatus then
 * picks a state (free, parking, buffer or overtime) from the car's status string, updateCard
 * writes the time figures for that state, and updateOtherCars fills up to four side slots from the
 * lock fields and the nearby list. A countdown timer created in the constructor calls updateCard
 * once a second while the card is attached and shown. On each tick the card redraws whatever the
 * car's getters return at that moment. All methods share the view fields looked up once in
 * initViews and the current parkingCar.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.NearBy;
import com.elmetia.pp.models.ParkingCar;
import com.elmetia.pp.models.banner.AppBannerItem;

import lib.display.util.ScreenUtils;
import common.collection.util.CollectionUtils;

import java.util.List;

public class ParkingCardView {
    /**
     * Must be an Activity: initViews casts it to Activity twice, so any other Context throws
     * ClassCastException during construction.
     */
    private Context context;
    private AppBannerItem bannerItem;
    private View rootView;
    private int layoutResId;

    private RelativeLayout parkingBanner;

    private ImageView dialPlate;

    private TextView plateText;
    private TextView statusText;

    private TextView other1Text;
    private TextView other2Text;
    private TextView other3Text;
    private TextView other4Text;

    private RelativeLayout other1Layout;
    private RelativeLayout other2Layout;

    private ImageView lockIcon1;
    private ImageView lockIcon2;

    private TextView parkingTimeTag;

    private LinearLayout dayLayout;
    private LinearLayout hourLayout;
    private LinearLayout minuteLayout;
    private LinearLayout secondLayout;

    private TextView dayValue;
    private TextView dayUnit;
    private TextView hourValue;
    private TextView hourUnit;
    private TextView minuteValue;
    private TextView minuteUnit;
    private TextView secondValue;
    private TextView secondUnit;

    private TextView tipText;
    private TextView toPayText;

    /**
     * Holds the current model and stays null until bindView or updateStatus runs; updateCard
     * returns at once while it is null, so timer ticks before binding do nothing.
     */
    private ParkingCar parkingCar;

    /**
     * Loaded once from the assets folder and applied only to the four countdown value fields, not
     * to their unit labels; createFromAsset throws if the font file is missing, so construction
     * fails without it.
     */
    private Typeface typeface;

    /**
     * The font must be loaded before initViews, which applies it to the value fields. initViews
     * must run before the timer is created, so that rootView exists for the attach listener and
     * for the isShown check in updateCard.
     */
    public ParkingCardView(Context context, int layoutResId) {
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
        this.layoutResId = layoutResId;
        initViews(true);
        // Refreshes the card once a second for ten days
        final CountDownTimer countDownTimer = new ParkingCountdownTimer(10 * 24 * 3600 * 1000, 1000);
        // The duration is 10 * 24 * 3600 * 1000 = 864,000,000 ms, which fits in int before it
        // widens to long. The timer is started here, stopped when the card leaves the window and
        // started again when it is attached.
        countDownTimer.start();
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Cancelling first removes any pending tick message, so start does not leave two
                // tick chains running; each attach also restarts the full ten-day span.
                countDownTimer.cancel();
                countDownTimer.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops ticks while the card is off screen; updateCard would skip them anyway
                // because isShown is false, but cancelling avoids the repeated wakeups.
                countDownTimer.cancel();
            }
        });
    }

    /**
     * A non-static inner class, so each tick can call this card's updateCard; the remaining time
     * passed to onTick is ignored, because the figures come from the model.
     */
    class ParkingCountdownTimer extends CountDownTimer {

        public ParkingCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCard();
        }

        /**
         * Nothing happens when the ten days run out: ticks stop until the view is attached again
         * and the listener restarts the timer.
         */
        @Override
        public void onFinish() {
        }
    }

    /**
     * Order matters here: showFreeState hides the day and hour rows, then setCountdownTime runs
     * last and sets the final visibility of all four rows from the value.
     */
    private void showFreeCountdown(long free_time) {
        showFreeState();
        setCountdownTime(free_time);
    }

    private void showFreeState() {
        plateText.setText(parkingCar.getParking_ticket_formated());
        statusText.setText("停车中");
        statusText.setTextColor(ResourceHelper.getColor(R.color.color_10E28A));

        parkingTimeTag.setText("剩余免费时长");

        dayLayout.setVisibility(View.GONE);
        hourLayout.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        toPayText.setVisibility(View.GONE);
        tipText.setText("逾时将要收费");
        toPayText.setVisibility(View.GONE);
        // Colours the countdown digits the same green as the status text; the buffer and overtime
        // states use color_FFBC1E instead.
        setAllTextColor(ResourceHelper.getColor(R.color.color_10E28A));
    }

    private void showBufferCountdown(long buffer_time) {
        showBufferState();
        setCountdownTime(buffer_time);
    }

    /**
     * The status text stays color_10E28A while the countdown figures turn color_FFBC1E. Unlike
     * showFreeState, this method hides no rows and leaves that to setCountdownTime.
     */
    private void showBufferState() {
        plateText.setText(parkingCar.getParking_ticket_formated());
        statusText.setText("已支付");
        statusText.setTextColor(ResourceHelper.getColor(R.color.color_10E28A));

        parkingTimeTag.setText("剩余出场时间");
        toPayText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText("超时需要补缴停车费");
        setAllTextColor(ResourceHelper.getColor(R.color.color_FFBC1E));
    }

    /**
     * The time is written before the state here; the order does not matter, because
     * showParkingState touches no row visibility.
     */
    private void showParkingCountdown(long parking_time) {
        setElapsedTime(parking_time);
        showParkingState();
    }

    private void showParkingState() {
        plateText.setText(parkingCar.getParking_ticket_formated());
        statusText.setText("停车中");
        statusText.setTextColor(ResourceHelper.getColor(R.color.color_10E28A));

        parkingTimeTag.setText("停车时长");

        setAllTextColor(ResourceHelper.getColor(R.color.color_10E28A));

        // Three outcomes: a normal car with postpaid open shows only the tip, any other normal car
        // shows the pay action and hides the tip, and every other car type shows the exemption
        // tip. The enum constants are compared by identity, so a null car type falls to the last
        // branch and a null postpaid value to the pay action.
        if(ParkingCar.CarType.NORMAL_CAR == parkingCar.getCar_type()) {
            if (ParkingCar.PostPaid.open == parkingCar.getPostpaid()) {
                toPayText.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("出场自动支付");
            } else {
                toPayText.setVisibility(View.VISIBLE);
                toPayText.setText("去缴费");
                tipText.setVisibility(View.GONE);
            }
        } else {
            toPayText.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("贵宾用户无须支付");
        }
    }

    /**
     * Returns the same rootView on every call, so one instance shows one item at a time.
     * updateStatus sets the labels, updateCard adds the time figures only if the view is already
     * shown, and updateOtherCars fills the side slots whether or not the view is shown.
     */
    public View bindView (AppBannerItem item) {
        bannerItem = item;

        parkingCar = item.getmParkingCar();
        updateStatus(item.getmParkingCar());
        updateCard();
        updateOtherCars(parkingCar.getNearby(), parkingCar);

        return rootView;
    }

    /**
     * Stores the new car before choosing a state. Status strings must match exactly: an unknown or
     * null status leaves the card unchanged, but the new car is still stored and later ticks use
     * it. This method writes no time figures; updateCard does that.
     */
    public void updateStatus(ParkingCar parkingCar) {
        String status = parkingCar.getStatus();
        this.parkingCar = parkingCar;
        if ("PARKING_FREE".equals(status)) {
            showFreeState();
        } else
        if ("PARKING_SAFELY".equals(status)) {
            showParkingState();
        } else
        if ("PAY_BUFFER_TIME".equals(status)) {
            showBufferState();
        } else
        if ("PAY_OVER_TIME".equals(status)) {
            showOverTimeState();
        }
    }

    /**
     * Runs once from bindView and then on every timer tick. It reads the model's time getters each
     * time and does no arithmetic of its own, so the figures change only when those getters return
     * new values.
     */
    private void updateCard() {
        if (parkingCar == null) return;
        // isShown is false when the view or any ancestor is not visible or the view is not
        // attached, so a hidden card skips all work, including the side slots.
        if (rootView != null && rootView.isShown()) {
            if ("PARKING_FREE".equals(parkingCar.getStatus())) {
                // A negative remaining free time skips the update and leaves the last figures and
                // labels on screen; the buffer branch below does the same, while parking and
                // overtime values are drawn without a check.
                if (parkingCar.getRemain_free_time() >= 0) {
                    showFreeCountdown(parkingCar.getRemain_free_time());
                }
            } else
            if ("PARKING_SAFELY".equals(parkingCar.getStatus())) {
                showParkingCountdown(parkingCar.getParking_time());
            } else
            if ("PAY_BUFFER_TIME".equals(parkingCar.getStatus())) {
                if (parkingCar.getRemain_buffer_time() >= 0) {
                    showBufferCountdown(parkingCar.getRemain_buffer_time());
                }
            } else
            if ("PAY_OVER_TIME".equals(parkingCar.getStatus())) {
                showOverTimeCountdown(parkingCar.getOver_time());
            }
            // The side slots are refreshed on every tick as well, so changes to the nearby list or
            // lock fields show within about a second.
            updateOtherCars(parkingCar.getNearby(), parkingCar);
        }
    }

    /**
     * Fills four text slots. Slots 1 and 2 are also toggled through other1Layout and other2Layout
     * and have lock icons, while slots 3 and 4 are toggled only through their text views. Each
     * filled slot's tag holds the object it shows, either this ParkingCar or a NearBy entry, so
     * code that reads a tag must check its type.
     */
    private void updateOtherCars(List<NearBy> cars, ParkingCar car) {
        // In lock mode slot 1 always shows the 我已出场 label and slot 2 the lock name; the nearby
        // list only decides slots 3 and 4 and whether the lock icon shows.
        if (car != null && car.isSupportLock()) {
            if (CollectionUtils.isEmpty(cars)) {
                other1Layout.setVisibility(View.VISIBLE);
                // The left inset is converted from 13 dp to pixels, while the right inset of 23 is
                // passed as pixels unchanged.
                other1Text.setPadding(ScreenUtils.dpToPx(context, 13), 0, 23, 0);
                lockIcon1.setVisibility(View.GONE);
                other1Text.setText("我已出场");
                other1Text.setTag(car);
                other1Text.setVisibility(View.VISIBLE);

                other2Layout.setVisibility(View.VISIBLE);
                lockIcon2.setVisibility(View.GONE);

                other2Text.setVisibility(View.VISIBLE);
                // In lock mode slot 2 gets a 30 dp left inset, against 13 dp for every other slot.
                other2Text.setPadding(ScreenUtils.dpToPx(context, 30), 0, 23, 0);

                // Both branches set the same lock name, so only the icon differs; the icon image
                // is set here even though the icon stays hidden when the list is empty.
                if (ParkingCar.LockState.LOCKED == car.getLocking()) {
                    other2Text.setText(car.getLockName());
                    lockIcon2.setImageResource(R.drawable.pp_locked);
                } else {
                    other2Text.setText(car.getLockName());
                    lockIcon2.setImageResource(R.drawable.pp_unlocked);
                }
                other2Text.setTag(car);

                other3Text.setVisibility(View.GONE);
                other4Text.setVisibility(View.GONE);
            } else {
                // Fills the same first two slots as the empty-list case, except that the lock icon
                // is shown.
                other1Layout.setVisibility(View.VISIBLE);
                other1Text.setPadding(ScreenUtils.dpToPx(context, 13), 0, 23, 0);
                lockIcon1.setVisibility(View.GONE);
                other1Text.setText("我已出场");
                other1Text.setTag(car);
                other1Text.setVisibility(View.VISIBLE);

                other2Layout.setVisibility(View.VISIBLE);
                lockIcon2.setVisibility(View.VISIBLE);

                other2Text.setVisibility(View.VISIBLE);
                other2Text.setPadding(ScreenUtils.dpToPx(context, 30), 0, 23, 0);

                if (ParkingCar.LockState.LOCKED == car.getLocking()) {
                    other2Text.setText(car.getLockName());
                    lockIcon2.setImageResource(R.drawable.pp_locked);
                } else {
                    other2Text.setText(car.getLockName());
                    lockIcon2.setImageResource(R.drawable.pp_unlocked);
                }
                other2Text.setTag(car);

                // Only the first two nearby entries are used, in slots 3 and 4; any later entries
                // are ignored.
                for(int i = 0; i < cars.size(); i++){
                    if(i == 0){
                        other3Text.setText(cars.get(i).getName());
                        other3Text.setTag(cars.get(i));
                        other3Text.setVisibility(View.VISIBLE);
                    }else if(i == 1){
                        other4Text.setText(cars.get(i).getName());
                        other4Text.setTag(cars.get(i));
                        other4Text.setVisibility(View.VISIBLE);
                    }
                }
                // Hides slot 4 when a single entry fills slot 3; with two or more entries both
                // slots stay visible. An empty list never reaches this point.
                if(cars.size() == 1){
                    other4Text.setVisibility(View.GONE);
                }
            }
        } else {
            // Clears every slot first, so an empty list leaves nothing behind from an earlier
            // bind; the recognition branch below may then show slot 1 again.
            if (CollectionUtils.isEmpty(cars)) {
                other1Layout.setVisibility(View.GONE);
                other2Layout.setVisibility(View.GONE);
                lockIcon1.setVisibility(View.GONE);
                lockIcon2.setVisibility(View.GONE);
                other1Text.setVisibility(View.GONE);
                other2Text.setVisibility(View.GONE);
                other3Text.setVisibility(View.GONE);
                other4Text.setVisibility(View.GONE);
            }
            // A recognition value of 1 reserves slot 1 for the exit label, which moves nearby
            // entries to slots 2 to 4, at most three of them; any other value gives all four slots
            // to nearby entries. For example, two entries with recognition 1 give: slot 1 the
            // label, slot 2 the first entry, slot 3 the second, slot 4 hidden.
            if (car.getRecognition() == 1) {
                other1Layout.setVisibility(View.VISIBLE);
                other1Text.setPadding(ScreenUtils.dpToPx(context, 13), 0, 23, 0);
                lockIcon1.setVisibility(View.GONE);
                other1Text.setText("我已出场");
                other1Text.setTag(car);
                other1Text.setVisibility(View.VISIBLE);

                for(int i = 0; i < cars.size(); i++){
                    if(i == 0){
                        other2Layout.setVisibility(View.VISIBLE);
                        other2Text.setPadding(ScreenUtils.dpToPx(context, 13), 0, 23, 0);
                        lockIcon2.setVisibility(View.GONE);
                        other2Text.setText(cars.get(i).getName());
                        other2Text.setTag(cars.get(i));
                        other2Text.setVisibility(View.VISIBLE);
                    } else
                    if (i == 1) {
                        other3Text.setText(cars.get(i).getName());
                        other3Text.setTag(cars.get(i));
                        other3Text.setVisibility(View.VISIBLE);
                    } else
                    if(i == 2){
                        other4Text.setText(cars.get(i).getName());
                        other4Text.setTag(cars.get(i));
                        other4Text.setVisibility(View.VISIBLE);
                    }
                }
                // Hides the trailing text slots the list did not fill. With an empty list, slot 2
                // and its layout are already hidden by the clearing step above.
                if (cars.size() == 1) {
                    other3Text.setVisibility(View.GONE);
                    other4Text.setVisibility(View.GONE);
                } else if (cars.size() == 2) {
                    other4Text.setVisibility(View.GONE);
                }
            } else {
                for(int i = 0; i < cars.size(); i++) {
                    if(i == 0){
                        other1Layout.setVisibility(View.VISIBLE);
                        other1Text.setPadding(ScreenUtils.dpToPx(context, 13), 0, 23, 0);
                        lockIcon1.setVisibility(View.GONE);
                        other1Text.setText(cars.get(i).getName());
                        other1Text.setTag(cars.get(i));
                        other1Text.setVisibility(View.VISIBLE);
                    } else
                    if(i == 1){
                        other2Layout.setVisibility(View.VISIBLE);
                        other2Text.setPadding(ScreenUtils.dpToPx(context, 13), 0, 23, 0);
                        lockIcon2.setVisibility(View.GONE);
                        other2Text.setText(cars.get(i).getName());
                        other2Text.setTag(cars.get(i));
                        other2Text.setVisibility(View.VISIBLE);
                    }else
                    if(i == 2){
                        other3Text.setText(cars.get(i).getName());
                        other3Text.setTag(cars.get(i));
                        other3Text.setVisibility(View.VISIBLE);
                    }else
                    if(i == 3){
                        other4Text.setText(cars.get(i).getName());
                        other4Text.setTag(cars.get(i));
                        other4Text.setVisibility(View.VISIBLE);
                    }
                }
                // Trims the trailing slots: with one entry only slot 1 shows text, and with four
                // or more entries all four slots are filled and the extra entries are ignored.
                if (cars.size() == 1) {
                    other2Text.setVisibility(View.GONE);
                    other3Text.setVisibility(View.GONE);
                    other4Text.setVisibility(View.GONE);
                } else if (cars.size() == 2) {
                    other3Text.setVisibility(View.GONE);
                    other4Text.setVisibility(View.GONE);
                } else if (cars.size() == 3) {
                    other4Text.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Splits a count in seconds (divided by 60 for minutes) into days, hours, minutes and seconds,
     * and shows at most three of these rows. With days above 0 it shows days, hours and minutes;
     * with hours above 0 it shows hours, minutes and seconds; otherwise only minutes and seconds.
     */
    private void setCountdownTime(long countDownComeSec) {
        String strS = "";
        String strM = "";
        String strH = "";
        String strD = "";
        long di;
        long hi;
        long mi;
        long si;
        // Worked example: 90061 gives mi 1501, hi 25 and di 1, then hi 1, mi 1 and si 1, so day
        // "1", hour "01", minute "01" and the seconds row hidden; 3725 gives hour "01", minute
        // "02", second "05".
        mi = (countDownComeSec / 60);
        hi = mi / 60;
        di = hi / 24;
        hi = hi % 24;
        mi = mi % 60;
        si = countDownComeSec % 60;

        strH = strH + hi;
        strD = strD + di;
        strM = strM + mi;
        strS = strS + si;

        // Minutes, seconds and hours are zero-padded to two digits, but days are not, so 12 days
        // shows "12" and 3 days shows "3".
        if (mi < 10) {
            strM = "0" + mi;
        }

        if (si < 10) {
            strS = "0" + si;
        }

        if (hi < 10) {
            strH = "0" + hi;
        }

        // Each branch sets the visibility of every row, which overrides anything the state method
        // hid before this call.
        if (di > 0) {
            dayValue.setText(strD);
            hourValue.setText(strH);
            minuteValue.setText(strM);
            dayLayout.setVisibility(View.VISIBLE);
            hourLayout.setVisibility(View.VISIBLE);
            minuteLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
        } else {
            if (hi > 0) {
                hourValue.setText(strH);
                minuteValue.setText(strM);
                secondValue.setText(strS);
                dayLayout.setVisibility(View.GONE);
                hourLayout.setVisibility(View.VISIBLE);
                minuteLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
            } else {
                minuteValue.setText(strM);
                secondValue.setText(strS);
                dayLayout.setVisibility(View.GONE);
                hourLayout.setVisibility(View.GONE);
                minuteLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the same arithmetic and row choice as setCountdownTime, here for time that counts up
     * (parking and overtime).
     */
    private void setElapsedTime(long countDownComeSec) {
        String strS = "";
        String strM = "";
        String strH = "";
        String strD = "";
        long di;
        long hi;
        long mi;
        long si;
        mi = (countDownComeSec / 60);
        hi = mi / 60;
        di = hi / 24;
        hi = hi % 24;
        mi = mi % 60;
        si = countDownComeSec % 60;

        strH = strH + hi;
        strD = strD + di;
        strM = strM + mi;
        strS = strS + si;

        if (mi < 10) {
            strM = "0" + mi;
        }

        if (si < 10) {
            strS = "0" + si;
        }

        if (hi < 10) {
            strH = "0" + hi;
        }

        if (di > 0) {
            dayValue.setText(strD);
            hourValue.setText(strH);
            minuteValue.setText(strM);
            dayLayout.setVisibility(View.VISIBLE);
            hourLayout.setVisibility(View.VISIBLE);
            minuteLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
        } else {
            if (hi > 0) {
                hourValue.setText(strH);
                minuteValue.setText(strM);
                secondValue.setText(strS);
                dayLayout.setVisibility(View.GONE);
                hourLayout.setVisibility(View.VISIBLE);
                minuteLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
            } else {
                // Unlike setCountdownTime, this branch also writes the hour value, although the
                // hour row is hidden.
                hourValue.setText(strH);
                minuteValue.setText(strM);
                secondValue.setText(strS);
                dayLayout.setVisibility(View.GONE);
                hourLayout.setVisibility(View.GONE);
                minuteLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the state first and then the time, like the free and buffer countdowns; the overtime
     * labels touch no rows, so the time call decides the layout.
     */
    private void showOverTimeCountdown(long over_time) {
        showOverTimeState();
        setElapsedTime(over_time);
    }

    /**
     * Everything here uses color_FFBC1E, and the pay-again action is shown in place of the tip.
     */
    private void showOverTimeState() {
        plateText.setText(parkingCar.getParking_ticket_formated());
        statusText.setText("已超时");
        statusText.setTextColor(ResourceHelper.getColor(R.color.color_FFBC1E));
        parkingTimeTag.setText("超出时长");
        toPayText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
        toPayText.setText("去补缴");
        setAllTextColor(ResourceHelper.getColor(R.color.color_FFBC1E));
    }

    /**
     * Looks up every view once; all other methods assume these fields are non-null, so every id
     * must exist in the layout passed to the constructor.
     */
    private void initViews(boolean useImmersive) {
        ((Activity) this.context).getLayoutInflater();
        // Inflated with no parent, so the root stays detached until a caller adds the returned
        // view; the attach listener responds once it is added.
        rootView = LayoutInflater.from(context).inflate(layoutResId, null);

        parkingBanner = (RelativeLayout)rootView.findViewById(R.id.rl_parking_banner);

        dialPlate = (ImageView)rootView.findViewById(R.id.iv_dial_plate);

        plateText = (TextView)rootView.findViewById(R.id.tv_plate);
        statusText = (TextView)rootView.findViewById(R.id.tv_parking_status);

        other1Text = (TextView)rootView.findViewById(R.id.tv_other_1);
        other2Text = (TextView)rootView.findViewById(R.id.tv_other_2);
        other3Text = (TextView)rootView.findViewById(R.id.tv_other_3);
        other4Text = (TextView)rootView.findViewById(R.id.tv_other_4);

        other1Layout = (RelativeLayout)rootView.findViewById(R.id.rl_other_1);
        other2Layout = (RelativeLayout)rootView.findViewById(R.id.rl_other_2);

        lockIcon1 = (ImageView)rootView.findViewById(R.id.iv_lock_1);
        lockIcon2 = (ImageView)rootView.findViewById(R.id.iv_lock_2);

        parkingTimeTag = (TextView)rootView.findViewById(R.id.tv_parking_time_tag);
        dayLayout = (LinearLayout)rootView.findViewById(R.id.ll_day);
        hourLayout = (LinearLayout)rootView.findViewById(R.id.ll_hour);
        minuteLayout = (LinearLayout)rootView.findViewById(R.id.ll_minute);
        secondLayout = (LinearLayout)rootView.findViewById(R.id.ll_second);

        dayValue = (TextView)rootView.findViewById(R.id.tv_day_value);
        dayValue.setTypeface(typeface);

        dayUnit = (TextView)rootView.findViewById(R.id.tv_day_unit);
        hourValue = (TextView)rootView.findViewById(R.id.tv_hour_value);
        hourValue.setTypeface(typeface);

        hourUnit = (TextView)rootView.findViewById(R.id.tv_hour_unit);
        minuteValue = (TextView)rootView.findViewById(R.id.tv_minute_value);
        minuteValue.setTypeface(typeface);

        minuteUnit = (TextView)rootView.findViewById(R.id.tv_minute_unit);
        secondValue = (TextView)rootView.findViewById(R.id.tv_second_value);
        secondValue.setTypeface(typeface);

        secondUnit = (TextView)rootView.findViewById(R.id.tv_second_unit);

        tipText = (TextView)rootView.findViewById(R.id.tv_parking_tip);
        toPayText = (TextView)rootView.findViewById(R.id.tv_to_pay);

        int screenWidth = ScreenUtils.getScreenWidth((Activity) this.context);

        int bannerWidth = screenWidth;
        // The banner height is the width divided by 1.95 and truncated, plus 48 dp. For example, a
        // width of 1080 px gives 553, and if 48 dp converts to 144 px the height is 697, before
        // the status bar is added.
        int bannerHeight = (int) (bannerWidth / 1.95) + ScreenUtils.dpToPx(context, 48);
        // Leave room for the status bar on KitKat and later
        if (Build.VERSION.SDK_INT >= 19) {
            bannerHeight += ScreenUtils.getStatusBarHeight(context);
        }

        // The cast requires parkingBanner's parent in the layout to be a RelativeLayout; the same
        // holds for dialPlate below.
        RelativeLayout.LayoutParams parkingBannerLayout = (RelativeLayout.LayoutParams)parkingBanner.getLayoutParams();
        parkingBannerLayout.width = bannerWidth;
        parkingBannerLayout.height = bannerHeight;
        parkingBanner.setLayoutParams(parkingBannerLayout);

        // The dial plate is half the banner width with a 388:300 aspect ratio; a width of 540 px
        // gives 540*300/388.0 = 417.5, truncated to 417.
        int plateWidth = bannerWidth / 2;
        int plateHeight = (int)((plateWidth * 300) / 388.0);

        RelativeLayout.LayoutParams plateLayout = (RelativeLayout.LayoutParams)dialPlate.getLayoutParams();
        plateLayout.width = plateWidth;
        plateLayout.height = plateHeight;
        dialPlate.setLayoutParams(plateLayout);
    }

    /**
     * Changes only the colour of the countdown values and units; the plate, status, tip and pay
     * texts are coloured by the state methods.
     */
    private void setAllTextColor(int color) {
        secondValue.setTextColor(color);
        secondUnit.setTextColor(color);
        minuteValue.setTextColor(color);
        minuteUnit.setTextColor(color);
        hourValue.setTextColor(color);
        hourUnit.setTextColor(color);
        dayUnit.setTextColor(color);
        dayValue.setTextColor(color);
    }
}
