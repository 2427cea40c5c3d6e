/*
 * Builds and shows every dialog an activity needs, and keeps a reference to the latest instance of
 * each kind in a public field so callers can dismiss or inspect it later. The common confirm
 * helpers differ only in the arguments they pass to one ConfirmDialog constructor, and all of them
 * funnel through showConfirmDialog, which skips showing once the activity is finishing. The
 * version-evaluation flow chains three confirm dialogs through click listeners and keeps its state
 * in PrefsProvider under three keys: last evaluated version name, an enable flag and the time of
 * the last prompt. Agreement, logoff and legend dialogs dismiss their previous instance before a
 * new one replaces it.
 */
package com.elmetia.pp.strategies;

import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.dialog.AdDialog;
import com.elmetia.pp.dialog.AgreementDialog;
import com.elmetia.pp.dialog.BottomButtonDialog;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.dialog.ImageDialog;
import com.elmetia.pp.dialog.LockDialog;
import com.elmetia.pp.dialog.RewardLevelDialog;
import com.elmetia.pp.dialog.SingleButtonDialog;
import com.elmetia.pp.dialog.TwoButtonDialog;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.RewardLevel;
import com.elmetia.pp.prefs.PrefsProvider;
import com.umeng.analytics.MobclickAgent;
import common.device.util.NetworkUtils;

import java.util.List;

/**
 * Holds one BaseActivity for its whole life; each dialog is created with it as context and its
 * strings are resolved through it.
 */
public class DialogStrategy {
    private BaseActivity activity;
    /**
     * Shared by every common confirm and message method below, so opening a new confirm replaces
     * this reference and dismissConfirmDialog then reaches only the most recent one.
     */
    public Dialog confirmDialog;
    public TwoButtonDialog leaveConfirmDialog;
    public AgreementDialog agreementDialog;
    public BottomButtonDialog logoffDialog;
    /**
     * Shared by the park legend, charge picture and reward tip dialogs, so at most one of the
     * three is tracked at a time.
     */
    public Dialog legendDialog;
    public Dialog innerAdDialog;
    public LockDialog lockDialog;
    /**
     * Shared by both icon message methods; each call replaces the previous reference.
     */
    public Dialog iconDialog;
    private String source;

    public DialogStrategy(BaseActivity activity) {
        this.activity = activity;
    }

    public void setSource(String source) {
        this.source = source;
    }

    //---------------------通用对话框----------------------
    public void showDismissableConfirm(String msg, int leftStrId,
                                       int rightStrId, OnClickListener l, OnCancelListener listener) {
        // The left button gets no click listener here, and the caller's OnCancelListener is passed
        // as the last argument, which is the only difference from showTwoButtonConfirm besides the
        // null left listener.
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, "",
                R.id.btn_left, activity.getString(leftStrId), null,
                R.id.btn_right, activity.getString(rightStrId), l, false, listener);
        showConfirmDialog();
    }

    public void showConfirmWithCancel(String msg, String title, OnCancelListener listener) {
        // Left label is empty and the right button uses the single-button drawable with a fixed
        // "我知道了" label; the cancel listener is forwarded so the caller learns when the dialog is
        // cancelled.
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, title,
                R.id.btn_left, "", null,
                R.id.btn_right, R.drawable.pp_dlg_singlebtn_selector, "我知道了", null, false, listener);
        showConfirmDialog();
    }

    public void showConfirmWithResIds(String msg, String title,
                                      int leftStrId,
                                      OnClickListener l,
                                      int rightStrId,
                                      OnClickListener r) {
        String leftStr = activity.getString(leftStrId);
        String rightStr = activity.getString(rightStrId);
        // Same as showTitledTwoButtonConfirm except that Gravity.LEFT is passed right after the
        // prompt id, so this variant chooses the alignment for the title text.
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, Gravity.LEFT, title,
                R.id.btn_left, leftStr, l,
                R.id.btn_right, rightStr, r, false, null);
        showConfirmDialog();
    }

    //只有一个"我知道了"按钮
    public void showSingleMessage(String msg) {
        // A fixed "我知道了" label with no listener and no title; the variants below change only the
        // title, label or listener passed in these same slots.
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, "",
                R.id.btn_left, "", null,
                R.id.btn_right, R.drawable.pp_dlg_singlebtn_selector, "我知道了", null, false, null);
        showConfirmDialog();
    }

    public void showSingleButtonConfirm(String msg, int rightStrId, OnClickListener rightListener) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, "",
                R.id.btn_left, "", null,
                R.id.btn_right, R.drawable.pp_dlg_singlebtn_selector, activity.getString(rightStrId), rightListener, false, null);
        showConfirmDialog();
    }

    public void showAcknowledgeDialog(String msg, OnClickListener clickListener) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, "",
                R.id.btn_left, "", null,
                R.id.btn_right, R.drawable.pp_dlg_singlebtn_selector, "我知道了", clickListener, false, null);
        showConfirmDialog();
    }

    public void showTitledMessage(String msg, String title) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, title,
                R.id.btn_left, "", null,
                R.id.btn_right, R.drawable.pp_dlg_singlebtn_selector, "我知道了", null, false, null);
        showConfirmDialog();
    }

    //两个按钮都可点击
    public void showTwoButtonConfirm(String msg,
                                     int leftStrId, OnClickListener l,
                                     int rightStrId, OnClickListener r) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, "",
                R.id.btn_left, activity.getString(leftStrId), l,
                R.id.btn_right, activity.getString(rightStrId), r, false, null);
        showConfirmDialog();
    }

    //只有左按钮可以点击
    public void showLeftButtonConfirm(String msg,
                                      int leftStrId, OnClickListener l,
                                      int rightStrId) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, "",
                R.id.btn_left, activity.getString(leftStrId), l,
                R.id.btn_right, activity.getString(rightStrId), null, false, null);
        showConfirmDialog();
    }

    public void showOptionConfirm(String msg, String title,
                                  int leftStrId,
                                  int rightStrId,
                                  OnClickListener r) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, title,
                R.id.btn_left, activity.getString(leftStrId), null,
                R.id.btn_right, activity.getString(rightStrId), r, false, null);
        showConfirmDialog();
    }

    public void showOptionConfirmCancelable(String msg, String title,
                                            int leftStrId,
                                            int rightStrId,
                                            OnClickListener r,
                                            OnCancelListener cancelListener) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, title,
                R.id.btn_left, activity.getString(leftStrId), null,
                R.id.btn_right, activity.getString(rightStrId), r, false, cancelListener);
        showConfirmDialog();
    }

    public void showFeedbackDialog(String msg,
                                   int leftStrId, int rightStrId,
                                   OnClickListener r) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, "",
                R.id.btn_left, activity.getString(leftStrId), null,
                R.id.btn_right, activity.getString(rightStrId), r, false, null);
        showConfirmDialog();
    }

    public void showLeftOptionConfirm(String msg, String title,
                                      int leftStrId, OnClickListener r,
                                      int rightStrId) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, title,
                R.id.btn_left, activity.getString(leftStrId), r,
                R.id.btn_right, activity.getString(rightStrId), null, false, null);
        showConfirmDialog();
    }

    public void showTitledTwoButtonConfirm(String msg, String title,
                                           int leftStrId, OnClickListener l,
                                           int rightStrId, OnClickListener r) {
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, title,
                R.id.btn_left, activity.getString(leftStrId), l,
                R.id.btn_right, activity.getString(rightStrId), r, false, null);
        showConfirmDialog();
    }

    public void showWarningConfirm(String msg, String title, int rightStrId, OnClickListener r) {
        String rightStr = activity.getString(rightStrId);
        // Uses the constructor form with an extra boolean before the right label; this method
        // always passes false there, while showBoolOptionConfirm lets the caller choose it as
        // closeBtnEnabled.
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, Gravity.LEFT, title,
                R.id.btn_left, "", null,
                R.id.btn_right, R.drawable.pp_dlg_singlebtn_selector, false, rightStr, r, false, null);
        showConfirmDialog();
    }

    public void showBoolOptionConfirm(String msg, String title, int rightStrId,
                                      OnClickListener r, boolean closeBtnEnabled) {
        String rightStr = activity.getString(rightStrId);
        confirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_common_confirm,
                R.id.tv_msg, msg, R.id.tv_prompt, Gravity.LEFT, title,
                R.id.btn_left, "", null,
                R.id.btn_right, R.drawable.pp_dlg_singlebtn_selector, closeBtnEnabled, rightStr, r, false, null);
        showConfirmDialog();
    }

    //---------------------带ICON通用对话框----------------------
    private void showIconDialog() {
        // Showing a dialog whose activity is finishing can fail on Android, so the show is skipped
        // when there is no dialog, no activity or the activity is finishing.
        if (iconDialog != null && activity != null && !activity.isFinishing()) {
            iconDialog.show();
        }
    }

    public void showIconMessage(String msg, int buttonResId) {
        iconDialog = new SingleButtonDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_with_icon_common_confirm,
                R.id.tv_prompt, msg,
                R.id.btn_sure, activity.getString(buttonResId),
                null, false, null);
        showIconDialog();
    }

    public void showIconConfirmWithListener(String msg, int buttonResId, OnClickListener listener) {
        iconDialog = new SingleButtonDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_with_icon_common_confirm,
                R.id.tv_prompt, msg,
                R.id.btn_sure, activity.getString(buttonResId),
                listener, false, null);
        showIconDialog();
    }

    private void showConfirmDialog() {
        // Same guard as showIconDialog; a dialog built for a finishing activity is still stored in
        // confirmDialog but never shown.
        if (confirmDialog != null && activity != null && !activity.isFinishing()) {
            confirmDialog.show();
        }
    }

    public void dismissConfirmDialog() {
        // isShowing is checked first so a dialog that was never shown or is already closed is left
        // alone.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    //---------------------协议对话框----------------------
    public void showAgreementDialog(String notice, OnClickListener agreeListener, OnClickListener noListener) {
        // Closes any agreement dialog still on screen before the field is overwritten, otherwise
        // the old one would stay visible with no reference left to dismiss it.
        dismissAgreementDialog();
        agreementDialog = new AgreementDialog(activity, R.style.agreement_dialog, R.layout.dlg_agreement, notice, agreeListener, noListener);
        agreementDialog.show();
    }

    public void dismissAgreementDialog() {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
    }

    //---------------------评论通用对话框----------------------
    private void showEvaluateDialog() {
        // Reached only from the "like" button in checkVersionEvaluate; it replaces confirmDialog
        // with the five-star prompt.
        showTwoButtonConfirm("感谢您的认可，喜欢就给我们一个五星好评吧！",
                R.string.pp_evalute_refused, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Refusing only logs an analytics event and writes no prefs; the "like"
                        // step has already cleared the enable flag and stored the time.
                        MobclickAgent.onEvent(activity, activity.getString(R.string.next_time_by_user_evalute));
                    }
                },
                R.string.pp_evalute_award, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, activity.getString(R.string.award_by_user_evalute));
                        // Stores the current version name, the cleared flag and the time before
                        // leaving for the store, so a later checkVersionEvaluate sees this version
                        // as already evaluated.
                        recordEvaluateShown();
                        openMarketPage();
                    }
                });
    }

    private void openMarketPage() {
        try {
            // The market URI string resource is used as a format template and filled with this
            // app's package name, so the store opens on this app's own page.
            Uri uri = Uri.parse(String.format(activity.getString(R.string.pp_more_market_uri), activity.getPackageName()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Lets the store activity start as its own task rather than as part of this app's back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastHelper.showToastById(activity, R.string.pp_more_not_app_store);
        }
    }

    /**
     * Runs only when at least 3 days have passed since the last prompt (or it was never shown),
     * the enable flag is true, and the stored version name differs from the current one; otherwise
     * nothing is shown.
     */
    public void checkVersionEvaluate() {
        String currentVersion = PrefsProvider.getInstance().getString("AppCurrentVerName", "");
        boolean enabled = PrefsProvider.getInstance().getBoolean("IsOpenEvaluteDialog", false);
        long dialogOpenTime = PrefsProvider.getInstance().getLong("LastOpenEvaluteDialogTime", 0);
        // Elapsed milliseconds since the last prompt; when the stored time is the default 0 this
        // is huge, but the check below ignores the gap in that case.
        long diff = System.currentTimeMillis() - dialogOpenTime;
        // Converts milliseconds to fractional days, e.g. a gap of 172,800,000 ms gives 172,800,000
        // / 1000 / 3600 / 24 = 2.0 days, which is under 3, so the method returns early.
        float timeDays = (float) diff / 1000 / 3600 / 24;
        // 距上次弹出评价对话框不足3天则不弹出
        if (dialogOpenTime != 0 && timeDays < 3) {
            return;
        }
        // equals is called on the stored value, which falls back to "" and so is never null; on a
        // first run "" differs from any real version name.
        if (enabled && !currentVersion.equals(NetworkUtils.getVersionName(activity))) {
            showTwoButtonConfirm("您是否喜欢此次版本更新？", R.string.pp_evalute_do_not_like,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Disliking records the full evaluated state (version, cleared flag,
                            // time) before moving on to the feedback request.
                            recordEvaluateShown();
                            MobclickAgent.onEvent(activity, activity.getString(R.string.not_like_by_user_evalute));
                            // Replaces confirmDialog with the feedback request; the left cancel
                            // button has no listener and only the right button acts.
                            showFeedbackDialog("能否留下您的宝贵意见？\n您的声音会让我们变得更好",
                                    R.string.app_cancel,
                                    R.string.pp_evalute_feedback, new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(activity, activity.getString(R.string.feedback_by_user_evalute));
                                            // Opens the feedback page through the activity's
                                            // routeStrategy, using a schema string resource that
                                            // asks for the keyboard to be opened.
                                            activity.routeStrategy.open(activity.getString(R.string.pp_schema_for_feedbacks_with_open_keyboard));
                                        }
                                    });
                        }
                    }, R.string.pp_evalute_like, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(activity, activity.getString(R.string.like_by_user_evalute));
                            // Liking clears the flag and stores the time but leaves the stored
                            // version name unchanged; that name is written only by
                            // recordEvaluateShown, when the user dislikes the update or accepts
                            // the store prompt.
                            PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", false);
                            PrefsProvider.getInstance().putLong("LastOpenEvaluteDialogTime", System.currentTimeMillis());
                            // Chains straight into the five-star prompt, which takes over
                            // confirmDialog.
                            showEvaluateDialog();
                        }
                    });
        }
    }

    /**
     * Writes the three prefs that checkVersionEvaluate reads, so the prompt stays hidden until the
     * version name changes, the flag is enabled again and 3 days pass.
     */
    private void recordEvaluateShown() {
        PrefsProvider.getInstance().putString("AppCurrentVerName", NetworkUtils.getVersionName(activity));
        PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", false);
        PrefsProvider.getInstance().putLong("LastOpenEvaluteDialogTime", System.currentTimeMillis());
    }

    //---------------------车位锁确认对话框----------------------
    public void showLockConfirmDialog() {
        // Each call replaces lockDialog without dismissing the previous one, and neither lock
        // method checks whether the activity is finishing.
        lockDialog = new LockDialog(activity, R.style.loc_dialog, R.layout.dlg_with_lock_confirm);
        lockDialog.show();
        // Called after show(), so the dialog is already displayed when the animation is started;
        // the warning variant starts no animation.
        lockDialog.startLockAnimation();
    }

    public void showLockWarningDialog() {
        lockDialog = new LockDialog(activity, R.style.loc_dialog, R.layout.dlg_with_lock_warning);
        lockDialog.show();
    }

    //---------------------离开车场确认对话框----------------------

    public void showLeaveConfirmDialog(String title, String msg, String leftText, String rightText,
                                       OnClickListener l, OnClickListener r) {
        // The caller's title goes to the tv_msg view and msg to tv_prompt.
        leaveConfirmDialog = new TwoButtonDialog(activity, R.style.confirm_dialog,
                R.layout.dlg_park_leave_confirm, R.id.tv_msg, title, R.id.tv_prompt, msg,
                R.id.btn_left, leftText, l,
                R.id.btn_right, rightText, r, false, null);
        leaveConfirmDialog.show();
    }


    //---------------------BOTTOM对话框----------------------
    public void showLogoffDialog(OnClickListener l, OnClickListener r) {
        // Dismisses the earlier logoff dialog first so only one is ever on screen and tracked.
        dismissLogoffDialog();
        logoffDialog = new BottomButtonDialog(activity, R.style.inner_ad_dialog, R.layout.dlg_logoff, l, r);
        logoffDialog.show();
    }

    //---------------------图例对话框----------------------
    public void showParkLegendDialog(MarkerType type) {
        // Both this method and showRewardTipDialog build a RewardLevelDialog, one from a
        // MarkerType and one from a list of levels, each with its own layout.
        dismissLegendDialog();
        legendDialog = new RewardLevelDialog(activity, R.style.map_legend_dialog, R.layout.act_findpark_legend, type);
        legendDialog.show();
    }

    /**
     * Uses legendDialog too, so opening the charge picture closes any legend or reward tip dialog
     * still showing.
     */
    public void showChargePicDialog(String fileName) {
        dismissLegendDialog();
        legendDialog = new ImageDialog(activity, R.style.map_legend_dialog, R.layout.act_park_detail_charge_pic, fileName);
        legendDialog.show();
    }

    public void showRewardTipDialog(List<RewardLevel> levels) {
        dismissLegendDialog();
        legendDialog = new RewardLevelDialog(activity, R.style.map_legend_dialog, R.layout.act_bounds_tip, levels);
        legendDialog.show();
    }

    /**
     * Used by all three legendDialog builders before replacing the field, and callable by the
     * activity to close whichever of them is open.
     */
    public void dismissLegendDialog() {
        if (legendDialog != null && legendDialog.isShowing()) {
            legendDialog.dismiss();
        }
    }

    public void dismissLogoffDialog() {
        if (logoffDialog != null && logoffDialog.isShowing()) {
            logoffDialog.dismiss();
        }
    }

    //---------------------内部广告----------------------
    public void showInnerAdDialog(String url, String uri, boolean isDownloadUri) {
        // The trailing null fills the dialog's last constructor argument; a second call replaces
        // innerAdDialog without dismissing the earlier ad.
        innerAdDialog = new AdDialog(activity, R.style.inner_ad_dialog, R.layout.dlg_inner_ad, R.id.iv_ad, url, uri, isDownloadUri, null);
        innerAdDialog.show();
    }

}
