/*
 * Runs the message center, a screen with two tabs: notices and comment interactions. onCreate
 * reads the optional tab_num extra, creates one helper per tab, then initView shows the chosen
 * tab. Switching tabs goes through showNoticeTab or showCommentTab. Each one skips the tab that is
 * already current, restyles the header through updateTabSelection and rebuilds the tab titles from
 * the unread counts in PrefsProvider. On the first visit it attaches that helper's root view under
 * contentLayout; after that it only toggles visibility. The helpers must exist before initView
 * runs, because the first show calls into them.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.msg.MsgCenterController;
import com.elmetia.pp.activities.msg.UnreadMessagePanel;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.prefs.PrefsProvider;

/** 消息中心 */
public class MsgCenterActivity extends BaseActivity {
	/** 默认显示的是哪个tab:用户的还是文章的：1：用户的 2:文章的 */
	private int tabNum = 1;

	/**
	 * Container that receives each tab's root view the first time that tab is shown.
	 */
	private RelativeLayout contentLayout;

	private TextView       noticeTab, commentTab;
	private View           noticeDivider, commentDivider;
	/**
	 * Starts at 0, and Android resource ids are never 0, so the first showNoticeTab or
	 * showCommentTab call always gets past its same-tab guard.
	 */
	private int            currentTabId;
	/**
	 * Each stays null until its tab is first shown; a null value is how the show methods know the
	 * view still has to be attached.
	 */
	private RelativeLayout noticeLayout, commentLayout;
	private MsgCenterController noticeHelper;
	private UnreadMessagePanel  commentHelper;

	private void initView() {
		initHeader();
		titleText.setText("消息中心");
		rightText.setText("清空");
		rightText.setTextSize(14.0F);
		rightText.setVisibility(View.VISIBLE);
		// The clear button starts visible but greyed out and disabled; only
		// setClearButtonEnabled(true) turns it on.
		setClearButtonEnabled(false);
		noticeTab = (TextView) findViewById(R.id.tv_notice);
		commentTab = (TextView) findViewById(R.id.tv_comment);
		noticeDivider = findViewById(R.id.divider_notice);
		commentDivider = findViewById(R.id.divider_comment);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		refreshTabTitles();
		if (tabNum == 1) {
			showNoticeTab(R.id.rl_notice);
			// The title has already been built by the show call above, so the tab still shows the
			// count that was unread on entry, even though the stored count is now 0.
			clearNoticeBadge();// 因为不一定改点了通知那个需要在这个地方清空一下
		} else {
			showCommentTab(R.id.rl_comment);
			clearCommentBadge();// 因为不一定改点了通知那个需要在这个地方清空一下
		}
	}

//===== 底下的是tab切换的功能
	private void updateTabSelection(int tabId) {
		// The show methods compare against this value to skip re-selecting the active tab.
		currentTabId = tabId;
		if (tabId == R.id.rl_notice) {
			// Only the notice tab offers the clear action, so the header right text is shown here
			// and hidden for the comment tab.
			rightText.setVisibility(View.VISIBLE);//显示清空
			noticeDivider.setVisibility(View.VISIBLE);
			commentDivider.setVisibility(View.GONE);
			noticeTab.getPaint().setFakeBoldText(true);// 设置加粗
			commentTab.getPaint().setFakeBoldText(false);
		} else if (tabId == R.id.rl_comment) {
			rightText.setVisibility(View.GONE);//隐藏清空
			noticeDivider.setVisibility(View.GONE);
			commentDivider.setVisibility(View.VISIBLE);
			noticeTab.getPaint().setFakeBoldText(false);
			commentTab.getPaint().setFakeBoldText(true);// 设置加粗
		}
	}

	private void showCommentTab(int tabId) {
		// A repeated tap on the active tab returns here, so the helper's view is never added twice
		// and its data is not reloaded.
		if (currentTabId == tabId) {
			return;
		} else {
			updateTabSelection(tabId);
			// Titles are rebuilt before the badge is cleared below, so with 3 unread the label
			// stays "评论互动（3）" until the next refresh.
			refreshTabTitles();
		}

		// show and hide
		if (noticeLayout != null) {
			noticeLayout.setVisibility(View.GONE);
		}
		// First visit only: attach the helper's view, load its messages, then zero its unread
		// count. Later visits just make the existing view visible again.
		if (commentLayout == null) {
			commentLayout = commentHelper.getRootView();
			contentLayout.addView(commentLayout);
			commentHelper.loadMessages(true);
			// 清空
			clearCommentBadge();
		} else {
			commentLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showNoticeTab(int tabId) {
		if (currentTabId == tabId) {
			return;
		} else {
			updateTabSelection(tabId);
			refreshTabTitles();
		}

		// show and hide
		if (commentLayout != null) {
			commentLayout.setVisibility(View.GONE);
		}
		if (noticeLayout == null) {
			noticeLayout = noticeHelper.getRootView();
			contentLayout.addView(noticeLayout);
			noticeHelper.refreshMessages(true);
			// 清空
			clearNoticeBadge();
		} else {
			noticeLayout.setVisibility(View.VISIBLE);
		}
	}

//=============================清空未读数量===============================================
	/** 清空通知的未读数目 */
	private void clearNoticeBadge() {
		// refreshTabTitles reads this same key, so zeroing it drops the count from the notice tab
		// title on the next refresh.
		PrefsProvider.getInstance().putInt("unread_number_about_user_message", 0);
		PrefsProvider.getInstance().putLong("last_user_msg_timestamp", System.currentTimeMillis());
	}

	/** 清空评论互动的未读数目 */
	private void clearCommentBadge() {
		PrefsProvider.getInstance().putInt("unread_number_about_article_message", 0);
		PrefsProvider.getInstance().putLong("last_bake_timestamp", System.currentTimeMillis());
	}

	private void refreshTabTitles() {
		// Both counts default to 0. For example, 5 gives "通知（5）", while 0 or less gives the bare
		// label.
		int unreadUserNum = PrefsProvider.getInstance().getInt("unread_number_about_user_message", 0);
		int unreadArticleNum = PrefsProvider.getInstance().getInt("unread_number_about_article_message", 0);
		if (unreadUserNum > 0) {
			noticeTab.setText("通知（" + unreadUserNum + "）");
		} else {
			noticeTab.setText("通知");
		}
		if (unreadArticleNum > 0) {
			commentTab.setText("评论互动（" + unreadArticleNum + "）");
		} else {
			commentTab.setText("评论互动");
		}
	}

//================================事件监听==========================
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_txt_right: {
				// 只有通知的tab有清空
				noticeHelper.onClick(v);
				break;
			}
			case R.id.rl_notice:
				showNoticeTab(v.getId());
				break;
			case R.id.rl_comment:
				showCommentTab(v.getId());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg_center);
		// 通知tab的内容
		noticeHelper = new MsgCenterController(this);
		// 评论互动tab的内容
		commentHelper = new UnreadMessagePanel(this);
		setPageTag("MsgCenterActivity");
		initDialogStrategy();
		finishAfterLogin = false;
		// Resets the IsPullNewMsg preference to false each time the screen is created.
		PrefsProvider.getInstance().putBoolean("IsPullNewMsg", false);
		//拿到消息默认显示的tab:用户的还是文章的：1：用户的 2:文章的
		if (getIntent() != null && getIntent().hasExtra("tab_num")) {
			// Falls back to 1 when the extra cannot be read. Any value other than 1 makes initView
			// open the comment tab.
			tabNum = getIntent().getIntExtra("tab_num", 1);
		}

		initView();
	}

	/**
	 * 设置清除按钮是否可用！
	 * 
	 * @param enabled
	 *            if true , enable!
	 */
	public void setClearButtonEnabled(boolean enabled) {
		// This makes the button visible in both branches, even if the comment tab had hidden it.
		// The enabled flag sets both its colour and whether it accepts clicks.
		rightText.setVisibility(View.VISIBLE);
		if (enabled) {
			rightText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
			rightText.setEnabled(true);
		} else {
			rightText.setTextColor(ResourceHelper.getColor(R.color.color_B5B5B5));
			rightText.setEnabled(false);
		}
	}
}
