/*
 * Shows a paged list of like records for one user, with the user's own summary, a share count and
 * a like count at the top. onCreate reads the intent extras through initView and then chains
 * network calls. The balance request runs only when a user id is given and fills ownZan. The count
 * request builds shareZan and likeZan, and only after that does loadList fetch page 1, so
 * handleListResult can pass all three summaries to the adapter. The page and operateMode fields
 * are shared by the load-more listener and handleListResult.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.R;
import com.dradaza.adapters.ZanAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.Zan;
import com.elmetia.pp.views.CustomListView;
import lib.text.util.StringUtils;

/**
 * 点赞详情页面
 * 
 * @ClassName: ZanActivity
 * 
 */
public class ZanActivity extends BaseActivity implements OnClickListener {

	private CustomListView listView;

	private ZanAdapter adapter;

	/**
	 * One-based page number sent to getReporterLikes; it is raised before each load-more request
	 * and lowered again when a response has a code other than 1001 or 1002.
	 */
	private int page = 1;

	/** 操作列表的模式 */
	private CustomListView.OperateMode operateMode = CustomListView.OperateMode.REFRESH;

	/** 用户的id */
	private String userId;

	private String userName;

	/** 头像的url */
	private String avatarUrl;

	/** 点赞的统计 */
	private Zan ownZan, shareZan, likeZan;

	private RelativeLayout messageLayout;
	private TextView messageText;
	private ImageView messageIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_list);
		setPageTag("ZanActivity");
		initView();

		// This must come after initView, which reads avatarUrl from the intent; with no user id
		// the balance request is skipped and the chain starts at the counts.
		ownZan = new Zan();
		ownZan.setAvatar(avatarUrl);
		if (StringUtils.isEmpty(userId)) {
			loadZanCounts();
		} else {
			loadUniformBalance();
		}
	}

	private void initView() {
		initHeader();
		titleText.setText(getIntent().getStringExtra("ext_normal1"));
		userId = this.getIntent().getStringExtra("ext_normal2");
		userName = this.getIntent().getStringExtra("ext_normal3");
		avatarUrl = this.getIntent().getStringExtra("ext_normal4");

		listView = (CustomListView) findViewById(R.id.listview);
		listView.setLoadMoreEnabled(false, true);
		adapter = new ZanAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new CustomListView.LoadListener() {

			@Override
			public void onLoadMore() {
				// The page is raised before the request is sent, so the call asks for the next
				// page of 10.
				operateMode = CustomListView.OperateMode.LOAD_MORE;
				page++;
				loadList();
			}
		});

		messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
		messageText = (TextView) findViewById(R.id.tv_message);
		messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);
	}

	/**
	 * 加载列表的数据
	 */
	private void loadList() {
		// Asks for pages of 10 rows; handleListResult uses the same 10 to decide whether another
		// page may exist.
		NetHelper.create(this).getReporterLikes(userId, userName, page, 10, new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				handleListResult(result);
			}
		});
	}

	/**
	 * 处理列表的返回信息
	 * 
	 * @param result
	 */
	private void handleListResult(final BeanResult result) {
		// The load-more state is reset for every response, and the branches below then overwrite
		// the load-more setting.
		dismissLoading();
		listView.onRefreshComplete();
		listView.setLoadMoreEnabled(true, false);
		listView.resetLoadMoreState();
		if (result.code == 1001) {
			CommonModels models = (CommonModels) result.bean;
			// In refresh mode or on page 1 the adapter content is replaced together with the three
			// summary objects; later pages only append rows.
			if (operateMode == CustomListView.OperateMode.REFRESH || page == 1) {
				adapter.setData(models, ownZan, shareZan, likeZan);
			} else {
				adapter.appendRows(models);
			}
			// A full page, for example 10 rows, leaves load-more on; a short page, for example 7
			// rows, turns load-more off and shows the end footer.
			if (models.getRows().size() >= 10) {
				listView.setLoadMoreEnabled(true, false);
			} else {
				listView.setLoadMoreEnabled(false, true);
				listView.setNoMoreFooter("已加载所有记录");
			}

		} else if (result.code == 1002) {
			// Both paths turn load-more off; only a list that already has rows gets the end
			// footer.
			if (adapter.isEmpty()) {
				listView.setLoadMoreEnabled(false, true);
			} else {
				listView.setLoadMoreEnabled(false, true);
				listView.setNoMoreFooter("已加载所有数据");
			}
		} else {
			// Step back one page so the next load-more asks for the same page again; page 1 is
			// then shown through setData above.
			page--;
			// The toast is shown only when handleResultError returns true.
			if (handleResultError(result, false)) {
				showToastText(result.message);
			}
		}
	}

	/**
	 * 获取奖金和积分
	 */
	private void loadUniformBalance() {
		showLoading(R.string.wait);
		NetHelper.create(this).getRewardBalance(userId, new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				if (result.code == 1001) {
					UniformBalance balance = (UniformBalance) result.bean;
					// The balance is stored on ownZan before the counts are fetched, so it is
					// already there when the adapter is first filled.
					ownZan.setUniformBalance(balance);
					loadZanCounts();
				} else {
					dismissLoading();
					showToastText(result.message);
				}
			}
		});
	}

	/**
	 * 获取点赞的统计
	 */
	private void loadZanCounts() {
		NetHelper.create(this).getReporter(userId, userName, new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				if (result.code == 1001) {
					// fastjson's getIntValue returns 0 when a key is absent, so a missing share or
					// like count shows as zero.
					JSONObject json = (JSONObject) result.bean;
					shareZan = new Zan();
					shareZan.setShare(json.getIntValue("share"));
					likeZan = new Zan();
					likeZan.setLike(json.getIntValue("like"));
					loadList();
				} else {
					// A failed step ends the chain here, so loadList never runs and the list stays
					// empty.
					dismissLoading();
					showToastText(result.message);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1000 is handled; with request code 2001 the share list opens, and any
		// other request code is ignored.
		if (resultCode != 1000) {
			return;
		}
		switch (requestCode) {
		case 2001:
			openShareList();
			break;

		default:
			break;
		}
	}

	private void openShareList() {
		Intent intent = new Intent(ZanActivity.this, ShareListActivity.class);
		// The user's id and name are passed so the share list can query the same user.
		intent.putExtra("ext_normal1", userId);
		intent.putExtra("ext_normal2", userName);
		startIntentIfOnlineNoResult(intent, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			// The avatar URL is read from the view tag, and the avatar's position on screen and
			// its size are passed as extras; the zero transitions turn off the default animation.
			String url = (String) v.getTag();
			Intent intent = new Intent(this, BigImageActivity.class);
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			intent.putExtra("ext_normal1", pos[0]);
			intent.putExtra("ext_normal2", pos[1]);
			intent.putExtra("ext_normal3", v.getWidth());
			intent.putExtra("ext_normal4", v.getHeight());
			intent.putExtra("ext_normal5", url);
			intent.putExtra("ext_normal6", "ZanActivity");
			intent.putExtra("ext_normal7", R.drawable.pp_default_avatar_02);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;

		case R.id.rl_share:
			openShareList();
			break;
		case R.id.web:
			Intent intents = new Intent(Intent.ACTION_VIEW);
			intents.setData(Uri.parse("http://www.company.example"));
			startActivity(intents);
			break;
		case R.id.phone:
			try {
				// The tel URI is built by putting the number resource into a format string
				// resource; ACTION_CALL throws if calling is not permitted, and the catch turns
				// that into a toast.
				String tel = String.format(getString(R.string.pp_about_tag_tel_number), getString(R.string.pp_about_tel_number));
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(tel)));
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.pp_about_tel_service_forbidden);
			}
			break;
		}

	}
}
