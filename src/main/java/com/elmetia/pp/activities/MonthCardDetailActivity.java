/*
 * Shows one month card's details. onCreate reads the card uuid and an optional "from" extra, then
 * loadMonthCardDetail fetches the card. On success the request chains into loadNotices, and
 * bindMonthCard runs after the notice reply whether or not that reply succeeded, so the card
 * appears even without a notice. A received notice starts a Countdown; when it ends, both the
 * notice and the scroll view slide up by the notice's height. The recharge button's Tag holds a
 * Boolean: bindMonthCard sets it and onClick reads it to allow or refuse recharge. handleAction
 * reloads the card on codes 301 and 603, and a confirmed delete returns result 1000 to the caller.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Notice;
import com.nineoldandroids.view.ViewPropertyAnimator;
import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;

/**
 * 月卡详情
 */
public class MonthCardDetailActivity extends BaseActivity
{
    private RelativeLayout containerLayout;//容器
    private RelativeLayout styleLayout;//显示卡信息的样式
    private TextView expiredNoticeView;//过期提示
    private TextView plateView;//车牌
    private TextView parkingNameView;//停车场名称
    private TextView reminderLabelView;//提醒标签
    private TextView reminderValueView;//提醒值
    private RelativeLayout reminderLayout;//提醒布局
    private RelativeLayout singleRatesLayout;//停车计费
    private TextView singleRatesLabelView;//计费规则
    private TextView singleRatesView;//计费规则值
    private HtmlTextView noticeView;//停车场的公告
    private Button rechargeButton;//续费按钮
    private String cardUuid;//月卡uuid
    private MonthCard monthCard;//月卡对象
    private Notice notice;//停车场公告
    private ScrollView scrollView;//视图
    /**
     * At most one timer exists at a time; startCountdown cancels the previous one before creating
     * a new one.
     */
    private Countdown countdown;//倒计时
    /**
     * Captured from the layout before any change, so a card that is not expired can restore the
     * normal background after an earlier bind used the expired style.
     */
    private Drawable validStyleBackground;//有效月卡的背景
    /**
     * 来自于哪个界面的标志，有值时不显示删除按钮
     */
    private String fromSource;

    //启动倒计时
    private void startCountdown(long miles) {
        // Cancelling first means a reload never leaves two timers running against the same notice
        // view.
        cancelCountdown();
        // The duration is in milliseconds with one-second ticks. onTick does nothing, so only
        // onFinish has an effect.
        countdown = new Countdown(miles, 1000L);
        countdown.start();
    }

    //取消倒计时
    private void cancelCountdown() {
        // Hides the notice only when a timer exists. The Countdown constructor is what makes the
        // notice visible.
        if (countdown != null) {
            noticeView.setVisibility(View.GONE);
            countdown.cancel();
            countdown = null;
        }
    }

    //初始化
    private void initView() {
        initHeader();
        titleText.setText("\u6708\u5361\u8be6\u60c5");
        rightText.setText("\u4ea4\u6613\u8bb0\u5f55");

        containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
        styleLayout = (RelativeLayout) findViewById(R.id.rl_style);
        validStyleBackground = styleLayout.getBackground();
        expiredNoticeView = (TextView) findViewById(R.id.tv_expiredNotice);

        // The card area is the screen width minus a 15dp margin on each side, and its height keeps
        // a 319:690 ratio. For example, a 1080px screen with a 45px margin gives a width of 990
        // and a height of (int)(990*319/690) = 457.
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_15dp);
        int imageWidth = ScreenUtils.getScreenWidth(this) - margin * 2;
        int imgHeight = (int) (imageWidth * 319.0F / 690);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imgHeight);
        params.setMargins(margin, margin, margin, 0);
        styleLayout.setLayoutParams(params);

        plateView = (TextView) findViewById(R.id.tv_plate);
        parkingNameView = (TextView) findViewById(R.id.tv_parkingName);
        reminderLabelView = (TextView) findViewById(R.id.tv_reminderLabel);
        reminderValueView = (TextView) findViewById(R.id.tv_reminderValue);

        reminderLayout = (RelativeLayout) findViewById(R.id.ll_reminder);
        singleRatesLayout = (RelativeLayout) findViewById(R.id.rl_singleRates);
        singleRatesLabelView = (TextView) findViewById(R.id.tv_singleRatesLabel);
        singleRatesView = (TextView) findViewById(R.id.tv_singleRates);

        noticeView = (HtmlTextView) findViewById(R.id.tv_notice);

        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        // The Tag starts as TRUE and is overwritten by bindMonthCard. onClick casts it to Boolean,
        // so it must always hold a Boolean.
        rechargeButton.setTag(Boolean.TRUE);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        //if come from other pages,disable delete button
        View deleteBtn = findViewById(R.id.btn_del);
        // The delete button is shown only when the "from" extra is absent or empty. INVISIBLE
        // keeps the button's space in the layout.
        deleteBtn.setVisibility(StringUtils.isEmpty(fromSource) ? View.VISIBLE : View.INVISIBLE);
    }

    //删除月卡
    private void deleteMonthCard() {
        showLoading(R.string.wait);
        NetHelper.create(MonthCardDetailActivity.this).deleteMonthCard(cardUuid,new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                dismissLoading();

                if (result.code == 1001) {
                    // Result code 1000 tells the starting screen that the card was deleted.
                    setResult(1000);
                    finish();
                } else if (handleResultError(result,false)) {
                    showToastText(result.message);
                }
            }
        });
    }

    //获取月卡明细
    private void loadMonthCardDetail() {
        showLoading(R.string.wait);
        NetHelper.create(MonthCardDetailActivity.this).getMonthCard(cardUuid,new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                // On success the loading indicator stays up; loadNotices dismisses it when the
                // notice reply arrives. The notice request passes the card's uuid, a JSON array
                // holding one code string, and the card type.
                if (result.code == 1001) {
                    MonthCardDetailActivity.this.monthCard = (MonthCard) result.bean;
                    loadNotices(monthCard.getUuid(), JSON.toJSONString(new String[] {"HEADER_OF_MONTHCARD_DETAIL"}),
                            monthCard.getType());
                } else {
                    dismissLoading();
                    if (handleResultError(result,false)) {
                        showToastText(result.message);
                    }
                }
            }
        });
    }

    //获取公告
    private void loadNotices(String parkId, String code, int type) {
        NetHelper.create(MonthCardDetailActivity.this).getParkNotices(parkId,code,type,new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                // bindMonthCard runs after every notice reply, success or not, so a failed notice
                // request still shows the card.
                dismissLoading();
                if (result.code == 1001) {
                    showNotice((List) result.bean);
                }
                bindMonthCard(monthCard);
            }
        });
    }

    //服务器返回公告结果后的操作
    private void showNotice(List<Notice> list) {
        // A null or empty list leaves the notice untouched. Only the first notice is used, and its
        // countdown value is scaled by 1000, so 5 becomes a 5000 ms timer.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        notice = list.get(0);
        if (notice != null) {
            noticeView.setHtml(notice.getContent(),new HtmlHttpImageGetter(noticeView));
            startCountdown(notice.getCountdown() * 1000);
        }
    }

    //显示月卡信息到界面上
    private void bindMonthCard(MonthCard monthCard) {

        // 月卡已过期
        if (monthCard.getType() == 1 && monthCard.getExpired() == 1) {
            // 更改背景
            styleLayout.setBackgroundResource(R.drawable.pp_invalid_monthcard_bg);
            // 赋值过期提示
            expiredNoticeView.setText(monthCard.getExpired_notice());
            // 续费按钮
            if (monthCard.getExpired_recharge() == 0) {
                // 不可续费
                rechargeButton.setBackgroundResource(R.drawable.pp_gray_btn_not_click_bg);
                // For an expired type-1 card with expired_recharge 0, the grey drawable and a
                // FALSE tag make a recharge tap show a toast instead of opening recharge.
                rechargeButton.setTag(Boolean.FALSE);
            } else {
                // 可以续费
                rechargeButton.setBackgroundResource(R.drawable.pp_green_btn_selector);
                rechargeButton.setTag(Boolean.TRUE);
            }
        } else {
            // Any card that is not both type 1 and expired restores the captured background and
            // re-enables recharge. A reload through handleAction may bind a card whose state has
            // changed.
            styleLayout.setBackgroundDrawable(validStyleBackground);
            rechargeButton.setBackgroundResource(R.drawable.pp_green_btn_selector);
            rechargeButton.setTag(Boolean.TRUE);
        }

        // The trade-record link in the header is shown only when the card has trades; this method
        // never hides it.
        if (monthCard.hasTrades()) {
            rightText.setVisibility(View.VISIBLE);
        }

        plateView.setText(monthCard.getPlate());
        parkingNameView.setText(monthCard.getUsingParkName());
        // The reminder label is the card type text followed by the model's reminder label. The
        // reminder value is formatted by the model using the color resource passed in.
        reminderLabelView.setText(monthCard.getCardType() + monthCard.getReminderLabel());
        reminderValueView.setText(monthCard.getReminderValue(getResources().getColor(R.color.color_ff6600)));

        singleRatesLabelView.setText(monthCard.getSingleRatesName());

        // A blank single-rates value hides the whole rates row.
        if(!StringUtils.isBlank(monthCard.getSingleRatesValue())) {
            singleRatesView.setText(monthCard.getSingleRatesValue());
        } else {
            singleRatesLayout.setVisibility(View.GONE);
        }

        // Type 0 hides the reminder row and the recharge button, and types 0 and 2 hide the rates
        // row. These branches only hide views.
        if (monthCard.getType() == 0) {
            // 不显示提醒与续费
            reminderLayout.setVisibility(View.GONE);
            rechargeButton.setVisibility(View.GONE);
        }

        if (monthCard.getType() == 0 || monthCard.getType() == 2) {
            // 不显示停车计费
            singleRatesLayout.setVisibility(View.GONE);
        }

        // The container becomes visible only after a successful bind, so the page stays hidden
        // until the first card load succeeds.
        containerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleAction(int code,Intent data) {
        super.handleAction(code,data);
        // Code 301 always reloads the card. Code 603 reloads only when this activity is at the top
        // of ActivityStack.
        switch (code) {
            case 301:
                loadMonthCardDetail();
                break;
            case 603:
                // 仅当本页面位于栈顶时刷新
                if (this == ActivityStack.getInstance().getTopActivity()) {
                    loadMonthCardDetail();
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head_txt_right:
                intent.setClass(this, MonthCardRchgListActivity.class);
                // The trade list receives the card uuid under "ext_normal1".
                intent.putExtra("ext_normal1", cardUuid);
                startActivity(intent);
                break;
            case R.id.btn_del:
                // deleteMonthCard runs only from the dialog's confirm listener, never directly
                // from the tap.
                dialogStrategy.showFeedbackDialog("\u786e\u5b9a\u5220\u9664\u6708\u5361\u5417", R.string.pp_cancel, R.string.pp_confirm,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteMonthCard();
                            }
                        });
                break;
            case R.id.btn_recharge:
                // monthCard stays null until a card load succeeds, so tapping before that, or
                // after a failed load, only shows a toast.
                if (monthCard == null) {
                    showToastText("\u6708\u5361\u8be6\u60c5\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                    return;
                }
                if ((Boolean) v.getTag()) {
                    intent.setClass(this, MonthCardRchgActivity.class);
                    intent.putExtra("ext_normal1", this.monthCard);
                    // The full MonthCard is passed as "ext_normal1" to the recharge screen, which
                    // is started with request code 2001.
                    startActivityForResult(intent, 2001);
                } else {
                    showToastText("\u5df2\u8fc7\u671f\u6708\u5361\u4e0d\u80fd\u5728\u7ebf\u5145\u503c\uff0c\u8bf7\u5230\u7ba1\u7406\u5904\u4eba\u5de5\u529e\u7406");
                }
                break;
            case R.id.tv_notice:
                // The link is opened through routeStrategy only when the notice exists and has a
                // non-empty link; the case then falls into default, which only breaks.
                if (notice != null && !StringUtils.isEmpty(notice.getLink())) {
                    routeStrategy.open(notice.getLink());
                }
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_monthcard_detail);
        setPageTag("MonthCardDetailActivity");

        cardUuid = getIntent().getStringExtra("ext_normal1");
        fromSource = getIntent().getStringExtra("from");
        // initDialogStrategy must run before any delete tap, because that path uses
        // dialogStrategy.
        initDialogStrategy();

        initView();
        loadMonthCardDetail();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling the timer before super.onDestroy keeps onFinish from animating views after
        // the screen is gone.
        cancelCountdown();
        super.onDestroy();
    }

    /**
     * An inner class, so it reads the activity's noticeView and scrollView directly. Creating one
     * makes the notice visible.
     */
    class Countdown extends CountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            noticeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            // The notice height is read when the timer ends. Shifting the scroll view up by that
            // same height moves the content into the space the notice occupied.
            ViewPropertyAnimator.animate(noticeView).translationY(-noticeView.getHeight());
            ViewPropertyAnimator.animate(scrollView).translationY(-noticeView.getHeight());
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
