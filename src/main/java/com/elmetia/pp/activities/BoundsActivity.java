/*
 * Shows the user's points screen: total and available points, the share of users beaten, the
 * current and next reward level with a progress bar, a daily check-in button, a reward store entry
 * and one banner. onCreate sets up the status bar and finds the views. onResume reloads the cached
 * user and, when logged in, requests the balance and redraws the check-in button. The balance
 * callback stores the result on the cached user and drives showBalance and updateLevelProgress.
 * The lastTurnover and lastProgress fields let later refreshes animate the bar from where it last
 * stopped, and a successful check-in triggers another balance refresh.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.ReportInfo;
import com.elmetia.pp.models.RewardLevel;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.models.banner.BannerItem;
import com.elmetia.pp.models.banner.JDBannerItem;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.SpanUtils;
import com.elmetia.pp.views.WaveView;
import com.umeng.analytics.MobclickAgent;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

/** 我的积分主页面 */
public class BoundsActivity extends BaseActivity {
	private LinearLayout topLayout;
	/**
	 * Holds the current-level points label; its left margin is adjusted by updateCurrentLevel
	 * according to the number's size.
	 */
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private ImageView currentLevelIcon;
	private ImageView leftCurrentIcon;
	private ImageView rightNextLevelIcon;
	private RoundCornerProgressBar progressBar;
	private TextView defeatValueText, boundsBalanceText, boundsText, boundsNextText, currentLevelText, nextLevelText,
			reportText;
	private RelativeLayout headLayout, storeLayout;
	private ImageView bannerView;
	private WaveView waveView;
	private RelativeLayout messageLayout;
	private TextView messageText, refreshText;
	private ImageView messageIcon;
	/**
	 * Last balance accepted from the server, and always one with a non-null level;
	 * updateLevelProgress reads it without a null check, so it must only run after
	 * handleBalanceResult has set it.
	 */
	UniformBalance balance;
	private User user;
	/**
	 * Filled by handleRewardLevelsResult on success and reused by the level-medal click so the
	 * list is fetched at most once while it stays non-empty.
	 */
	private List<RewardLevel> rewardLevels;
	/**
	 * Recomputed on every updateLevelProgress call before it is read, so the initial value does
	 * not decide anything.
	 */
	private boolean animateFromStart = true;
	/**
	 * lastTurnover is the threshold shown on the left of the bar at the last update, and
	 * lastProgress is the end value of the last started animation, on the 0 to 10000 scale.
	 */
	private int lastTurnover = 0, lastProgress = 0;
	private ScrollView scrollView;
	/**
	 * Read from cached base info by updateReportButton and sent with the check-in request.
	 */
	private String rewardCheckinPurpose;

	/** 更新level */
	private void updateCurrentLevel(int levelPoints) {
		// Picks the left margin by the number's size: below 1000 gives 28dp, 1000 to 9999 gives
		// 27dp, and 10000 or more gives 26dp; for example 2500 gets 27dp. Negative values fall
		// into the first branch.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
		if (levelPoints < 1000) {
			layoutParam.setMargins(lib.display.util.ScreenUtils.dp2px(this, 28), 0, 0, 0);
		} else if (levelPoints >= 1000 && levelPoints < 10000) {

			layoutParam.setMargins(lib.display.util.ScreenUtils.dp2px(this, 27), 0, 0, 0);
		} else if (levelPoints >= 10000) {
			layoutParam.setMargins(lib.display.util.ScreenUtils.dp2px(this, 26), 0, 0, 0);
		}
		currentLevelText.setText("" + levelPoints);
		leftLayout.setLayoutParams(layoutParam);
	}

	/** 显示消息 */
	private void showMessage(String msg) {
		messageLayout.setVisibility(View.VISIBLE);
		messageText.setText("" + msg);
		messageIcon.setVisibility(View.GONE);
		messageText.setTextSize(14);
	}

	/** 更新下一等级 */
	private void updateNextLevel(int levelPoints) {
		// Same size rule as updateCurrentLevel but applied to the right margin, so the next-level
		// label mirrors the current one; for example 12000 gets 26dp.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
		if (levelPoints < 1000) {
			layoutParam.setMargins(0, 0, lib.display.util.ScreenUtils.dp2px(this, 28), 0);
		} else if (levelPoints >= 1000 && levelPoints < 10000) {

			layoutParam.setMargins(0, 0, lib.display.util.ScreenUtils.dp2px(this, 27), 0);
		} else if (levelPoints >= 10000) {
			layoutParam.setMargins(0, 0, lib.display.util.ScreenUtils.dp2px(this, 26), 0);
		}
		nextLevelText.setText("" + levelPoints);
		rightLayout.setLayoutParams(layoutParam);
	}

	private void updateReportButton(boolean isChecked) {
		// Without cached base info the button is left exactly as it was.
		if (AppApplication.getInstance().dataCacheManager.baseInfo == null)
			return;
		rewardCheckinPurpose = AppApplication.getInstance().dataCacheManager.baseInfo.getReward_checkin_purpose();
		if (lib.text.util.StringUtils.isBlank(rewardCheckinPurpose)) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			reportText.setVisibility(View.INVISIBLE);
		} else {
			reportText.setVisibility(View.VISIBLE);
			// Both values come from the cached user, not from the server reply, so the caller must
			// update the cache first.
			boolean reported = AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().isReport();
			int combo = AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance()
					.getReward_checkin_combo();
			reportText.setEnabled(!reported);
			if (!reported) {
				reportText.setBackgroundResource(R.drawable.pp_bounds_left_radius_button_selector);
			} else {
				reportText.setBackgroundResource(R.drawable.pp_bounds_left_radius_button_disable);
			}
			// For example, reported with combo 0 shows "已签到", reported with combo 3 shows
			// "连续签到3天", and not reported shows "每日签到".
			reportText.setText(reported ? (combo < 1 ? "已签到" : "连续签到" + combo + "天") : "每日签到");
			reportText.setTextColor(reported ? getResources().getColor(R.color.color_D0E9DF) : getResources().getColor(
					R.color.white));
		}
	}

	/**
	 * Created only below Lollipop, where the window cannot colour its status bar directly.
	 */
	com.readystatesoftware.systembartint.SystemBarTintManager statusBarTint = null;

	/** 设置状态栏颜色 */
	private void setupStatusBar() {
		// KitKat and later first get a translucent status bar so content can draw under it;
		// Lollipop and later then switch to a solid bar colour below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setWindowTranslucent(true);

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = getWindow();

			// The translucent flag set just above must be cleared, because setStatusBarColor has
			// no visible effect while it is set.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			View decor = window.getDecorView();
			// Content still lays out under the status bar, which is why initView pushes the header
			// down by the status bar height.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(ResourceHelper.getColor(R.color.color_383938));
		} else {
			statusBarTint = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			statusBarTint.setStatusBarTintEnabled(true);
			statusBarTint.setStatusBarTintColor(ResourceHelper
					.getColor(R.color.color_383938));
		}
	}

	/** 设置透明 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setWindowTranslucent(boolean needTranslucent) {
		// Changes only the translucent-status bit and keeps every other window flag as it was.
		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		if (needTranslucent) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			winParams.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		window.setAttributes(winParams);
	}

	/** 显示余额 */
	private void showBalance(UniformBalance data) {
		boundsText.setText(buildTotalPointsText(data.getTotal_value()));
		boundsBalanceText.setText(buildAvailablePointsText(data.getBalance()));
		// The defeated percent is formatted with the "0.00" pattern, giving two decimals.
		String result = "总积分打败了"
				+ com.elmetia.pp.helpers.DistanceFormatter.format(data.getDefeated_percent(), "0.00") + "%的人";
		defeatValueText.setText(result);
	}

	/** 进入礼品店 */
	private void openRewardStore() {
		// Called from a click and from result code 2002. Without cached base info nothing happens;
		// logged-out users are sent to login instead of the store.
		if (AppApplication.getInstance().dataCacheManager.baseInfo == null)
			return;
		String url = AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url();
		lib.log.util.LogUtils.log("reward_store_url=" + url);
		if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
			routeStrategy.open(url);
		} else {
			startActivity(buildLoginIntent());
		}
	}

	private void openTaskPage() {
		// Request code 2003 has no case in onActivityResult, so whatever the task page returns is
		// not acted on.
		startIntentForResultIfOnline(new Intent(this, TaskActivity.class), 2003);
	}

	/** 2秒 */
	private static final int PROGRESS_BAR_DURATION = 2000;

	/**
	 * Shared by every progress animator. The value is an Integer because the animator is built
	 * with ofInt; each frame writes it straight to the bar.
	 */
	private ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator value) {
			int progress = (Integer) value.getAnimatedValue(); // C()返回值为Object
			lib.log.util.LogUtils.log("value=" + progress);
			progressBar.setProgress(progress);
		}
	};
	/**
	 * Only logs each animation event; nothing else depends on it.
	 */
	private com.nineoldandroids.animation.Animator.AnimatorListener animatorListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {

		@Override
		public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
			lib.log.util.LogUtils.log("动画取消");
		}

		@Override
		public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
			lib.log.util.LogUtils.log("动画重新开始");
		}

		@Override
		public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
			lib.log.util.LogUtils.log("动画开始");

		}

		@Override
		public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
			lib.log.util.LogUtils.log("动画结束");
		}
	};

	/** 只用于首次加载时是否刷新失败的标记 */
	private boolean firstLoad = true;

	/** 执行progress 动画 */
	private void animateProgress(int start, int end) {
		// Recorded at start rather than at the end, so the next call uses this target as its start
		// point even if the bar is still moving.
		lastProgress = end;
		ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
		valueAnimator.addUpdateListener(progressUpdateListener);
		valueAnimator.addListener(animatorListener);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.setDuration(PROGRESS_BAR_DURATION);
		valueAnimator.start();
	}

	/**
	 * Needs setContentView first, since it looks up views. The scroll view stays hidden until a
	 * balance request succeeds.
	 */
	private void initView() {
		lightTitleStyle = false;
		initHeader();
		titleText.setText("我的积分");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightButton.setImageResource(R.drawable.pp_help);

		headLayout = (RelativeLayout) findViewById(R.id.rl_head);
		titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.color_383938));
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setVisibility(View.GONE);
		// 设置padding
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the window draws under the status bar, so the header is moved
			// down by the bar height and the top section is padded by that height plus 48dp.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
			final int statusBarHeight = lib.display.util.ScreenUtils.getStatusBarHeight(this);
			layoutParams.setMargins(0, statusBarHeight, 0, 0);
			headLayout.setLayoutParams(layoutParams);
			topLayout.setPadding(0, statusBarHeight + lib.display.util.ScreenUtils.dp2px(this, 48), 0, 0);
		}
		leftLayout = (LinearLayout) findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) findViewById(R.id.ll_right);
		reportText = (TextView) findViewById(R.id.tv_report);
		currentLevelIcon = (ImageView) findViewById(R.id.iv_curent_level);
		leftCurrentIcon = (ImageView) findViewById(R.id.iv_left_current);
		rightNextLevelIcon = (ImageView) findViewById(R.id.iv_right_next_level);
		defeatValueText = (TextView) findViewById(R.id.tv_defeat_value);
		boundsText = (TextView) findViewById(R.id.tv_bounds);
		boundsBalanceText = (TextView) findViewById(R.id.tv_bounds_balance);
		boundsNextText = (TextView) findViewById(R.id.tv_bounds_next);
		currentLevelText = (TextView) findViewById(R.id.tv_current_level);
		nextLevelText = (TextView) findViewById(R.id.tv_next_level);
		progressBar = (RoundCornerProgressBar) findViewById(R.id.progress_bar);
		storeLayout = (RelativeLayout) findViewById(R.id.rl_bounds_store);
		// The store entry is hidden when base info is missing or its store URL is blank.
		storeLayout.setVisibility((AppApplication.getInstance().dataCacheManager.baseInfo == null || lib.text.util.StringUtils
				.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url())) ? View.GONE
				: View.VISIBLE);
		waveView = (WaveView) findViewById(R.id.wave_view);
		waveView.startAnimation();

		bannerView = (ImageView) findViewById(R.id.iv_banner);
		List<JDBannerItem> list = AppApplication.getInstance().dataCacheManager.baseInfo == null ? null
				: AppApplication.getInstance().dataCacheManager.baseInfo.getApp_reward_ads();
		if (common.collection.util.CollectionUtils.isEmpty(list)) {
			bannerView.setVisibility(View.GONE);
		} else {
			// Only the first ad is used, sized to the screen width minus 30dp with a 750:460
			// aspect; for example 990px wide gives (int)(990 * 460 / 750) = 607px tall. The item
			// is kept in the view tag for the banner click.
			int width = lib.display.util.ScreenUtils.getScreenWidth(this) - lib.display.util.ScreenUtils.dp2px(this, 30);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
			params.width = width;
			params.height = (int) (width * 460.00f / 750);
			BannerItem item = list.get(0);
			bannerView.setTag(item);
			ImageLoaderHelper.displayImageWithOptions(item.getImage_url(), bannerView, com.elmetia.pp.callbacks.ImageLoaderHelper
					.getInstance().getOptionsForResource(R.drawable.pp_jd_empty));
			bannerView.setVisibility(View.VISIBLE);
		}
		messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
		messageText = (TextView) findViewById(R.id.tv_message);
		messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
		refreshText = (TextView) findViewById(R.id.tv_refresh);
	}

	/** 生成可用积分文字 */
	private SpannableStringBuilder buildAvailablePointsText(int points) {
		// The label "可用积分：" is 5 characters long, so span 0 to 5 covers the label and 5 to the end
		// covers the number. For example 120 gives length 8, with "120" at 5 to 8 drawn yellow and
		// bold.
		String pointsText = "" + points;
		SpannableStringBuilder style = new SpannableStringBuilder("可用积分：" + pointsText);
		ForegroundColorSpan span = new ForegroundColorSpan(ResourceHelper.getColor(R.color.white));
		ForegroundColorSpan span1 = new ForegroundColorSpan(ResourceHelper.getColor(R.color.color_FFBC1E));
		style.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(span1, 5, ("可用积分：" + pointsText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(Typeface.BOLD), 5, ("可用积分：" + pointsText).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	/** 生成累计积分文字 */
	private SpannableStringBuilder buildTotalPointsText(int points) {
		// Same 5-character split as the available-points text, but both parts are white and only
		// the number is bold.
		String pointsText = "" + points;
		SpannableStringBuilder style = new SpannableStringBuilder("累计积分：" + pointsText);
		ForegroundColorSpan span = new ForegroundColorSpan(ResourceHelper.getColor(R.color.white));
		ForegroundColorSpan span1 = new ForegroundColorSpan(ResourceHelper.getColor(R.color.white));
		style.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(span1, 5, ("累计积分：" + pointsText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(Typeface.BOLD), 5, ("累计积分：" + pointsText).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	private void refreshBalance() {
		// 首次刷新显示loading界面
		if (firstLoad)
			showLoading(R.string.wait);
		NetHelper.create(this).getDefaultRewardBalance(new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				handleBalanceResult(result);
			}
		});
	}

	/**
	 * Always shows the loading dialog. The show flag is passed through to decide whether the level
	 * dialog opens once data arrives.
	 */
	private void loadRewardLevels(final boolean show) {
		showLoading(R.string.wait);
		NetHelper.create(this).getRewardLevels(new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				handleRewardLevelsResult(result, show);
			}
		});
	}

	private void handleCheckInResult(BeanResult result) {
		// Code 1001 is success. A null bean only relabels the button and clears the check-in flag
		// on the cached user, with no balance refresh. A ReportInfo bean also saves the streak,
		// redraws the button and reloads the balance.
		dismissLoading();
		if (result.code == 1001) {
			MobclickAgent.onEvent(this, getString(R.string.check_in_from_bonus));
			// Stores a boolean preference after every successful check-in.
			PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
			if (result.bean == null) {
				reportText.setText("今日已签到");
				User user = AppApplication.getInstance().dataCacheManager.getUser();
				user.getUniformBalance().setReward_checkin_flag(0);
				showToastText("今日已签到\n积分领取成功");
			} else {
				User user = AppApplication.getInstance().dataCacheManager.getUser();
				user.getUniformBalance().setReward_checkin_flag(0);
				ReportInfo reportInfo = (ReportInfo) result.bean;
				user.getUniformBalance().setReward_checkin_combo(reportInfo.getCombo());
				AppApplication.getInstance().dataCacheManager.setUser(user);
				updateReportButton(true);
				refreshBalance();
				String msg = lib.text.util.StringUtils.isBlank(reportInfo.getMessage()) ? getString(R.string.pp_report_successful)
						: reportInfo.getMessage();
				showToastText(msg);
			}
		} else {
			dismissLoading();
			// A toast is shown only when handleResultError returns true.
			if (handleResultError(result, false))
				showToastText(result.message);
		}
	}

	/**
	 * Progress runs from 0 to 10000 between the current and next thresholds. For example,
	 * thresholds 1000 and 5000 with a total of 2000 give (2000 - 1000) / 4000 * 10000 = 2500, and
	 * the label shows 5000 - 2000 = 3000 points still needed.
	 */
	private void updateLevelProgress() {
		if (balance.getLevel() != null && balance.getNext_level() != null) {
			int currentTurnover = balance.getLevel().getTurnover();
			int nextTurnover = balance.getNext_level().getTurnover();
			int nextMatch = balance.getNext_level().getTurnover() - balance.getTotal_value();

			updateCurrentLevel(currentTurnover);
			updateNextLevel(nextTurnover);
			boundsNextText.setText(SpanUtils.buildStyledText(this, "距离" + balance.getNext_level().getName() + "还需",
					R.color.color_99FFFFFF, R.dimen.font_small, " " + nextMatch + " ", R.color.white,
					R.dimen.font_small, "积分", R.color.color_99FFFFFF, R.dimen.font_small));

			ImageLoaderHelper.displayImageWithOptions(balance.getLevel().getIcon(), currentLevelIcon, com.elmetia.pp.callbacks.ImageLoaderHelper
					.getInstance().getOptionsForResource(0));
			ImageLoaderHelper.displayImageWithOptions(balance.getLevel().getIcon(), leftCurrentIcon, com.elmetia.pp.callbacks.ImageLoaderHelper
					.getInstance().getOptionsForResource(0));
			ImageLoaderHelper.displayImageWithOptions(balance.getNext_level().getIcon(), rightNextLevelIcon,
					com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
			int currentProgress = (int) ((balance.getTotal_value() - currentTurnover) * 1.0
					/ (nextTurnover - currentTurnover) * 10000);
			// A different threshold than last time (the first update or a level change) restarts
			// the bar from 0. An unchanged threshold continues from the last target, and does
			// nothing if the target is the same.
			animateFromStart = lastTurnover == currentTurnover ? false : true;
			lastTurnover = currentTurnover;
			if (animateFromStart) {
				animateProgress(0, currentProgress);
			} else {
				if (lastProgress != currentProgress)
					animateProgress(lastProgress, currentProgress);
			}
		} else if (balance.getLevel() != null) {
			int currentTurnover = balance.getLevel().getTurnover();
			int nextTurnover = balance.getLevel().getTurnover();
			if (balance.getPrev_level() != null) {
				currentTurnover = balance.getPrev_level().getTurnover();
			}
			updateCurrentLevel(currentTurnover);
			updateNextLevel(nextTurnover);
			boundsNextText.setText(SpanUtils.buildStyledText(this, "", R.color.color_99FFFFFF, R.dimen.font_small,
					"恭喜您已达到最高级别", R.color.white, R.dimen.font_small, "", R.color.color_99FFFFFF,
					R.dimen.font_small));
			ImageLoaderHelper.displayImageWithOptions(balance.getLevel().getIcon(), currentLevelIcon, com.elmetia.pp.callbacks.ImageLoaderHelper
					.getInstance().getOptionsForResource(0));
			ImageLoaderHelper.displayImageWithOptions(balance.getPrev_level() == null ? balance.getLevel()
					.getIcon() : balance.getPrev_level().getIcon(), leftCurrentIcon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance()
					.getOptionsForResource(0));
			ImageLoaderHelper.displayImageWithOptions(balance.getLevel().getIcon(), rightNextLevelIcon, com.elmetia.pp.callbacks.ImageLoaderHelper
					.getInstance().getOptionsForResource(0));

			animateFromStart = lastTurnover == currentTurnover ? false : true;
			lastTurnover = currentTurnover;
			if (animateFromStart) {
				animateProgress(0, 10000);
			} else {
				if (lastProgress != 10000)
					animateProgress(lastProgress, 10000);
			}
		}
	}

	/**
	 * A successful reply is accepted only with a non-null level, so a reply without a level leaves
	 * the screen showing the previous balance. Failure shows the message panel only on the first
	 * load.
	 */
	private void handleBalanceResult(BeanResult result) {
		dismissLoading();
		if (result.code == 1001) {
			scrollView.setVisibility(View.VISIBLE);
			messageLayout.setVisibility(View.GONE);
			UniformBalance uniformBalance = (UniformBalance) result.bean;
			// 服务器返回的等级不正确时不更新
			if (uniformBalance != null && uniformBalance.getLevel() != null) {
				balance = uniformBalance;
				// The user field is assigned in onResume, which runs before any balance request is
				// made.
				user.setUniformBounds(balance);
				AppApplication.getInstance().dataCacheManager.setUser(user);
				showBalance(balance);
				updateLevelProgress();
			}
		} else {
			if (firstLoad)
				showMessage(result.message);
			handleResultError(result, false);
		}
		firstLoad = false;
	}

	/**
	 * handleResultError runs for both outcomes; rewardLevels is replaced only on success, so an
	 * earlier list survives a failed reload.
	 */
	private void handleRewardLevelsResult(BeanResult result, boolean show) {
		dismissLoading();
		if (result.code == 1001) {
			rewardLevels = (List<RewardLevel>) result.bean;
			if (show)
				dialogStrategy.showRewardTipDialog(rewardLevels);
		}
		handleResultError(result, false);
	}

	/**
	 * Sends the purpose value last read by updateReportButton.
	 */
	private void requestCheckIn() {
		showLoading(R.string.wait);
		NetHelper.create(this).getBonusReport(rewardCheckinPurpose, new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				handleCheckInResult(result);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that return without an Intent are ignored for every request code.
		if (data == null)
			return;
		switch (requestCode) {
		// After the records page returns with data, the records page is opened again, this time
		// without the extra.
		case 2001:
			startActivity(new Intent(this, BoundsRecorderActivity.class));
			break;
		case 2002:
			openRewardStore();
			break;

		default:
			break;
		}
	}

	/**
	 * The cached user is read once up front and used for the login checks of the check-in and
	 * banner cases.
	 */
	public void onClick(View v) {
		User user = AppApplication.getInstance().dataCacheManager.getUser();
		switch (v.getId()) {

		case R.id.head_ibtn_right:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.pointsRanksRule,
					AnalyticsEventKeys.pointsLevelPointsRules);
			String rule = AppApplication.getInstance().dataCacheManager.baseInfo == null ? null
					: AppApplication.getInstance().dataCacheManager.baseInfo.getReward_rule_url();
			if (lib.text.util.StringUtils.isBlank(rule))
				break;
			Intent intent = new Intent(this, WebWithShareActivity.class);
			intent.putExtra("ext_normal1", rule);
			intent.putExtra("ext_normal2", "积分规则");
			startIntentIfOnline(intent, false, true);
			break;
		case R.id.rl_task:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.pointsToTaskList,
					AnalyticsEventKeys.pointsLevelPointsTask);
			openTaskPage();
			break;
		case R.id.rl_container:
			dialogStrategy.dismissLegendDialog();
			break;
		case R.id.rl_bounds_record:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.pointsRanksRecords,
					AnalyticsEventKeys.pointsLevelPointsRecords);
			Intent recorderIntent = new Intent(this, BoundsRecorderActivity.class);
			recorderIntent.putExtra("ext_normal1", "user:reward:receive");
			startIntentForResultIfOnline(recorderIntent, 2001);
			break;
		case R.id.tv_report:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.prDailyCheckinOnPointsRank,
					AnalyticsEventKeys.pointsLevelDailyCheckin);
			if (user.isLogin()) {
				requestCheckIn();
			} else {
				startActivity(buildLoginIntent());
			}
			break;
		case R.id.rl_bounds_store:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.pointsRanksGift,
					AnalyticsEventKeys.pointsLevelPointsExchangeGift);
			openRewardStore();
			break;
		case R.id.iv_banner:
			// The tag was set in initView from the JDBannerItem list; the banner is only visible
			// when that list has an item.
			BannerItem bannerItem = (JDBannerItem) v.getTag();

			// Nothing happens for an empty detail URL; logged-out users are sent to login.
			if (!lib.text.util.StringUtils.isEmpty(bannerItem.getDetail_url())) {
				if (user.isLogin()) {
					routeStrategy.open(bannerItem.getDetail_url());
				} else {
					startActivity(buildLoginIntent());
				}
			}
			break;
		case R.id.tv_rank:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.prTopListButtonTapCount,
					AnalyticsEventKeys.pointsLevelRankingList);
			Intent rankingIntent = new Intent(this, BoundsRankingListActivity.class);
			startIntentIfOnline(rankingIntent, false, true);
			break;
		case R.id.ll_left:
		case R.id.ll_right:
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.pointsLevelProgressMedal,
					AnalyticsEventKeys.pointsShowRewardLevel);
			// 如果已经获取了数据，则直接显示，不继续刷新
			if (!common.collection.util.CollectionUtils.isEmpty(rewardLevels)) {
				dialogStrategy.showRewardTipDialog(rewardLevels);
			} else {
				loadRewardLevels(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate. The layout is set before setupStatusBar and initView, because
		// initView looks up views in it.
		skipStatusBar = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bounds);
		setupStatusBar();
		setPageTag("BoundsActivity");
		initDialogStrategy();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user is re-read on every resume, so a login or logout on another screen shows here.
		// Any exception, for example from a null user, is caught and printed instead of closing
		// the screen.
		user = AppApplication.getInstance().dataCacheManager.getUser();
		try {
			if (user.isLogin()) {
				refreshBalance();
				updateReportButton(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
