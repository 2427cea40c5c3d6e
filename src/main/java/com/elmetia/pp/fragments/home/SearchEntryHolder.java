/*
 * Drives the home screen's search bar: taps open the search screen, and pulling the scroll view
 * far enough opens it in voice mode. Each scroll change narrows the search bar by the pull
 * distance and shows a hint past 80dp. Past 100dp it schedules a voice search 200 ms later.
 * pendingFlag and openToken let only the newest scheduled open fire, and only while the pull is
 * still past 100dp. bindViews must run before any scroll event, because the listener uses the
 * views and distances it sets.
 */
package com.elmetia.pp.fragments.home;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.activities.SearchActivity;
import com.elmetia.pp.fragments.MainFragment;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.views.PullRefreshScrollView;
import com.elmetia.pp.views.wave.WaveView2;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

public class SearchEntryHolder {

	private MainTabActivity activity;
	
	private MainFragment fragment;

	private PullRefreshScrollView scrollView;

	private TextView pullHint;
	
	private ImageView voiceButton;

	private RelativeLayout searchButton;
	
	// 0表示不可见，1表示可见
	private int visibilityState = 0;
	
	private int triggerDistance = 0;
	
	private int hideDistance = 0;
	
	private int maxWidth = 0;
	
	/**
	 * Holds 1 while a delayed voice open is waiting. Pulling back, restoreLayout and
	 * resetPendingFlag each clear it, which cancels that open.
	 */
	int pendingFlag = 0;
	
	/**
	 * Bumped for each scheduled open; a runnable fires only if its token is still the newest.
	 */
	private int openToken = 0;

	private PullRefreshScrollView.ScrollListener scrollListener = new PullRefreshScrollView.ScrollListener() {
		
		@Override
		public void onScrollChanged(int y) {
			LogUtils.debug("scrollY=" + y);
			updateWidth(y);
			// Math.abs makes pulls in either direction count.
			if (Math.abs(y) > triggerDistance) {
				if (visibilityState == 0) {
					visibilityState = 1;
					pullHint.setVisibility(View.VISIBLE);
					pullHint.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
				}
				if (Math.abs(y) > hideDistance) {
					// 超过100dp，延时后进入语音搜索界面
					if (pendingFlag == 0) {
						pendingFlag = 1;
						final int token = ++openToken;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (pendingFlag == 1 && token == openToken) {
									openSearch(true);
									// After opening, the bar width, hint and scroll position are
									// reset 500 ms later.
									restoreLayout(0);
								}
							}
						}, 200);
					}
				} else {
					pendingFlag = 0;
				}
			} else {
				if (visibilityState == 1) {
					visibilityState = 0;
					pendingFlag = 0;
					pullHint.setVisibility(View.GONE);
					pullHint.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));
				}
			}
		}
	};

	private void updateWidth(int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
		// The width shrinks one pixel per pixel of scroll: with maxWidth 1050 and y = -200 the bar
		// is 850 wide.
		params.width = maxWidth - Math.abs(y);
		searchButton.setLayoutParams(params);
	}
	
	/**
	 * Passing 0 restores the full maxWidth.
	 */
	private void restoreLayout(final int y) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				updateWidth(y);
				visibilityState = 0;
				pendingFlag = 0;
				pullHint.setVisibility(View.GONE);
				scrollView.setScrollX(0);
				scrollView.setScrollY(0);
			}
		}, 500);
	}
	
	private void openSearch(boolean voice) {
		Intent intent = new Intent(activity, SearchActivity.class);
		if (voice)
			intent.putExtra("ext_normal1", true);
		activity.startActivity(intent);
		// Zero for both resources turns off the transition animation.
		activity.overridePendingTransition(0, 0);
	}

	public SearchEntryHolder(MainTabActivity activity, MainFragment fragment) {
		super();
		this.activity = activity;
		this.fragment = fragment;
	}
	
	public void bindViews() {
		voiceButton = (ImageView) fragment.findView(R.id.ibt_voice_search);
		searchButton = (RelativeLayout) fragment.findView(R.id.rl_search);
		voiceButton.setOnClickListener(fragment);
		searchButton.setOnClickListener(fragment);
		scrollView = (PullRefreshScrollView) fragment.findView(R.id.refresh_scroll_view);
		pullHint = (TextView) fragment.findView(R.id.tv_pull_to_voice);
		scrollView.setScrollListener(scrollListener);
		triggerDistance = WaveView2.dpToPx(activity, 80);
		hideDistance = WaveView2.dpToPx(activity, 100);
		// Full width is the screen width less 10dp.
		maxWidth = ScreenUtils.getScreenWidth(activity) - WaveView2.dpToPx(activity, 10);
	}
	
	public void resetPendingFlag() {
		pendingFlag = 0;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_voice_search:
			AnalyticsLogger.logEvent(activity,
					AnalyticsEventKeys.mainVoiceSearch,
					AnalyticsEventKeys.homeVoiceSearch);
			openSearch(true);
			break;
		case R.id.rl_search:
			openSearch(false);
			AnalyticsLogger
					.logEvent(activity,
							AnalyticsEventKeys.fpSearchPoiFromAppMainPage,
							AnalyticsEventKeys.searchInputBox);
			break;
		default:
			break;
		}
	}
}
