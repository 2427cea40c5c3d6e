/*
 * Drives the daily check-in card on the home screen. It shows or hides the card from the cached
 * user and base info, submits a check-in when the card is clicked, and writes the reply back into
 * the cached user. initViews must run first, because it binds every view the other methods use and
 * wires up the scroll callback and the notice switcher. Notices go from the network through
 * showNotices into the SwitchViewGroup. The last notice of each load is kept in preferences so a
 * later start can show it before any request. scrollOffset, fed by onScroll, is handed to the
 * spread animation after a successful check-in.
 */
package com.elmetia.pp.fragments.home;

import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.fragments.MainFragment;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.ReportInfo;
import com.elmetia.pp.models.SubmitNotice;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.views.MainScrollView;
import com.elmetia.pp.views.ReportView;
import com.elmetia.pp.views.SpreadView;
import com.elmetia.pp.views.SwitchViewGroup;
import com.elmetia.pp.views.wave.WaveView2;

import java.util.ArrayList;
import java.util.List;

import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

/**
 * 首页签到模块
 */
public class HomeReportCard implements MainScrollView.MainScrollCallback {
    /**
     * Set in initViews, which registers this card as its scroll callback so offsets arrive through
     * onScroll.
     */
    private MainScrollView mainScrollView;
    // 布局
    private RelativeLayout reportLayout;
    private ReportView reportView;
    private TextView reportTipText;
    private View dividerView;
    // 签到传递的类型
    private String reportPurpose;
    // 向上滚动距离
    private int scrollOffset;
    private SwitchViewGroup switchViewGroup;
    private SpreadView spreadAnimView;

    private MainTabActivity activity;
    private MainFragment fragment;

    /**
     * Stores only the owners; no view is touched until initViews runs.
     */
    public HomeReportCard(MainTabActivity activity, MainFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * GONE removes the card from layout; showReportCombo checks this visibility to decide whether
     * to fill the tip text again.
     */
    private void hideReport() {
        reportLayout.setVisibility(View.GONE);
    }

    /**
     * 加载通知列表
     */
    private void loadNotices() {
        // The reply bean is cast to a list of SubmitNotice, and each notice adds one avatar and
        // one text at the same index, so both lists keep the same length.
        NetHelper.create(activity).getBonusEvents(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                if (result.code == 1001) {
                    List<SpannableStringBuilder> notices = new ArrayList<>();
                    List<String> images = new ArrayList<>();
                    List<SubmitNotice> submitNotices = (List<SubmitNotice>) result.bean;
                    for (SubmitNotice notice : submitNotices) {
                        images.add(notice.getUser().getAvatar());
                        notices.add(new SpannableStringBuilder(notice.getText()));
                    }
                    // An empty reply still reaches showNotices, which then swaps in the stored
                    // last notice.
                    showNotices(notices, images);
                    // Only the last notice of a non-empty reply is saved, as JSON under
                    // lastNotice, for showNotices to fall back on.
                    if (!CollectionUtils.isEmpty(submitNotices)) {
                        SubmitNotice lastNotice = submitNotices.get(submitNotices.size() - 1);
                        PrefsProvider.getInstance().putString("lastNotice", JSON.toJSONString(lastNotice));
                    }
                }
            }
        });
    }

    /**
     * Colours only the middle part: for start 已连续签到 (5 chars) and colorText " 3 " (3 chars), the
     * span covers indices 5 to 8 and the suffix keeps the default colour.
     */
    private SpannableString buildTipText(String start, String colorText, String suffix) {
        SpannableString tipText = new SpannableString(start + colorText + suffix);
        ForegroundColorSpan span = new ForegroundColorSpan(ResourceHelper.getColor(R.color.color_00BF70));
        tipText.setSpan(span, start.length(), start.length() + colorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tipText;
    }

    /**
     * The loading dialog opened in submitReport is closed first, on every reply, success or error.
     */
    private void handleReportResult(BeanResult result) {
        activity.dismissLoading();
        if (result.code == 1001) {
            PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
            // Gets the negated scroll offset, so after scrolling 120 px it receives -120.
            spreadAnimView.spread(true, -scrollOffset);
            // A null bean still ends as checked in: the card is hidden and the cached flag
            // cleared, but no combo is copied and setUser is not called on this path.
            if (result.bean == null) {
                hideReport();
                User user = AppApplication.getInstance().dataCacheManager.getUser();
                user.getUniformBalance().setReward_checkin_flag(0);
                activity.showToastText("今日已签到\n积分领取成功");
                return;
            }
            // With a ReportInfo bean, the flag is cleared and the combo copied into the cached
            // user before refreshReportState reads that user again to decide visibility.
            User user = AppApplication.getInstance().dataCacheManager.getUser();
            user.getUniformBalance().setReward_checkin_flag(0);
            final ReportInfo reportInfo = (ReportInfo) result.bean;
            user.getUniformBalance().setReward_checkin_combo(reportInfo.getCombo());
            AppApplication.getInstance().dataCacheManager.setUser(user);
            // 刷新签到状态
            refreshReportState();
            // 领取成功时
            String message = reportInfo.getMessage();
            // A blank server message falls back to the localized success string.
            if (StringUtils.isBlank(message)) {
                message = activity.getString(R.string.pp_report_successful);
            }
            activity.showToastText(message);
            // 跳转网页
            if (!StringUtils.isBlank(reportInfo.getLink())) {
                // The Handler uses the calling thread's looper, and the link opens 500 ms after
                // the toast is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.routeStrategy.open(reportInfo.getLink());
                    }
                }, 500);
            }
        } else {
            // The error goes to the activity first; its message is toasted only when
            // handleResultError returns true.
            if (activity.handleResultError(result, false))
                activity.showToastText(result.message);
        }
    }

    /**
     * A null or empty list on either side triggers the fallback: when a last notice is stored, it
     * replaces both lists with one entry each.
     */
    private void showNotices(List<SpannableStringBuilder> notices, List<String> images) {
        if (CollectionUtils.isEmpty(notices) || CollectionUtils.isEmpty(images)) {
            String lastNoticeJson = PrefsProvider.getInstance().getString("lastNotice", "");
            if (!StringUtils.isEmpty(lastNoticeJson)) {
                SubmitNotice submitNotice = JsonUtil.fromJson(lastNoticeJson, SubmitNotice.class);
                notices = new ArrayList<>();
                images = new ArrayList<>();
                notices.add(new SpannableStringBuilder(submitNotice.getText()));
                images.add(submitNotice.getUser().getAvatar());
            } else if (notices == null) {
                // With nothing stored, a load is requested at startup. The switcher still receives the
                // original, possibly null, lists.
                loadNotices();
            }
        }
        // The lists, replaced or not, go to the switcher in every case.
        switchViewGroup.setContentLists(notices, images);
    }

    @Override
    public void onScroll(int offset) {
        // Only stored here; read when a check-in succeeds.
        scrollOffset = offset;
    }

    public void initViews() {
        mainScrollView = (MainScrollView) fragment.findView(R.id.scroll_view);
        mainScrollView.setCallbackEvent(this);
        reportLayout = (RelativeLayout) fragment.findView(R.id.rl_report);
        reportView = (ReportView) fragment.findView(R.id.iv_report);
        reportTipText = (TextView) fragment.findView(R.id.tv_report_tip);
        reportView.setOnClickListener(fragment);
        reportView.setOnClickListener(fragment);
        dividerView = fragment.findView(R.id.view_divider_margin_banner);
        spreadAnimView = (SpreadView) fragment.findView(R.id.iv_reportAnim);
        switchViewGroup = (SwitchViewGroup) fragment.findView(R.id.switchViewGroup);
        // After each finished scroll of the switcher, the notices are fetched again.
        switchViewGroup.setOnScrollFinishListener(new SwitchViewGroup.OnScrollFinishListener() {
            @Override
            public void onScrollFinish() {
                loadNotices();
            }
        });
        // Nulls force the fallback, so the first display comes from the stored notice, or from a
        // network load if none is stored.
        showNotices(null, null);
    }

    /**
     * The purpose sent is the one refreshReportState last read from base info; it stays null if
     * that method has not yet found base info.
     */
    private void submitReport() {
        activity.showLoading(R.string.wait);
        NetHelper.create(activity).getBonusReport(reportPurpose, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                handleReportResult(result);
            }
        });
    }

    /**
     * Returns without change while base info is missing. Otherwise the card hides on a blank
     * purpose, a logged-out user or no network, and shows only when the cached balance reports no
     * check-in yet.
     */
    public void refreshReportState() {
        if (AppApplication.getInstance().dataCacheManager.baseInfo == null) {
            return;
        }
        reportPurpose = AppApplication.getInstance().dataCacheManager.baseInfo.getReward_checkin_purpose();
        if (StringUtils.isBlank(reportPurpose) || !AppApplication.getInstance().dataCacheManager.getUser().isLogin() || !activity.checkNetwork()) {
            hideReport();
            return;
        }
        if (AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().isReport()) {
            hideReport();
        } else {
            showReportCombo();
        }
    }

    /**
     * Visible banner: divider shown and wave height 94. Hidden: divider gone, the fragment's
     * parking count requested, and height 64.
     */
    public void setBannerVisible(boolean isVisible) {
        if (isVisible) {
            dividerView.setVisibility(View.VISIBLE);
            WaveView2.updateHeight(activity, 94);
        } else {
            dividerView.setVisibility(View.GONE);
            fragment.getParkingCount();
            WaveView2.updateHeight(activity, 64);
        }
    }

    /**
     * Only the check-in view is handled; the analytics event is logged before the request is sent.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.iv_report) {
            AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.prDailyCheckinOnMainPage, AnalyticsEventKeys.dailyCheckin);
            submitReport();
        }
    }

    public void startSwitch() {
        switchViewGroup.start();
    }

    public void stopSwitch() {
        switchViewGroup.stopCycle();
    }

    /**
     * If the card is already visible this returns early, so the tip text keeps its old combo until
     * the card has been hidden once.
     */
    private void showReportCombo() {
        if (reportLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        reportLayout.setVisibility(View.VISIBLE);
        int combo = AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getReward_checkin_combo();
        // A combo of 0 or below shows the not-checked-in text; a combo of 3 shows 已连续签到 3 天 with "
        // 3 " coloured.
        if (combo < 1) {
            reportTipText.setText("未签到");
        } else {
            String colorString = " " + combo + " ";
            String start = "已连续签到";
            reportTipText.setText(buildTipText(start, colorString, "天"));
        }
    }
}
