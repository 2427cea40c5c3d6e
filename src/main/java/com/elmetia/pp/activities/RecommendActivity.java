/*
 * Shows the referral reward coupon from cached base info and lets a logged-in user share a
 * referral link through four share icons. onCreate sets the layout, then initView reads the cache
 * once into baseInfo and fills the coupon card. onClick later reuses that same baseInfo to choose
 * the share URL, so the card and the link come from one snapshot. Users who are not logged in are
 * sent to LoginActivity instead of sharing, and only a completed moment share shows feedback.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.BaseInfo;
import lib.text.util.StringUtils;

import java.net.URLEncoder;

/**
 * 推荐有奖
 * 
 */
public class RecommendActivity extends BaseActivityWithShare {

	private LinearLayout couponLayout;
	private TextView nameView, descView;
	private TextView valueView, unitView;
	private TextView timeView;
	private View leftView;
	/**
	 * Snapshot read in initView and not refreshed afterwards; it may be null, in which case the
	 * card keeps its layout defaults and onClick uses the built-in link.
	 */
	private BaseInfo baseInfo;

	/**
	 * init header and views
	 */
	private void initView() {
		initHeader();
		titleText.setText("推荐有奖");

		// get data from cache
		baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;

		// get view
		couponLayout = (LinearLayout) findViewById(R.id.ll_couponItem);
		nameView = (TextView) couponLayout.findViewById(R.id.tv_name);
		descView = (TextView) couponLayout.findViewById(R.id.tv_desc);
		valueView = (TextView) couponLayout.findViewById(R.id.tv_value);
		unitView = (TextView) couponLayout.findViewById(R.id.tv_unit);
		timeView = (TextView) couponLayout.findViewById(R.id.tv_time);
		leftView = couponLayout.findViewById(R.id.v_leftView);

		// set views
		if (baseInfo != null && baseInfo.getCoupon_settings() != null
				&& baseInfo.getCoupon_settings().getSpread_awards() != null) {
			// desc
			if (StringUtils.isEmpty(baseInfo
					.getCoupon_settings().getSpread_awards()
					.getUse_desc())) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
				descView.setText(baseInfo
						.getCoupon_settings().getSpread_awards()
						.getUse_desc());
			}

			// name
			nameView.setText(baseInfo.getCoupon_settings()
					.getSpread_awards().getName());
			// value
			valueView.setText(baseInfo.getCoupon_settings()
					.getSpread_awards().getValue());
			// The same primary colour string tints the value, the unit and the left strip, so the
			// three always match.
			valueView.setTextColor(Color.parseColor(baseInfo
					.getCoupon_settings().getSpread_awards()
					.getPrimary_color()));
			// unit
			unitView.setText(baseInfo.getCoupon_settings()
					.getSpread_awards().getUnit());
			unitView.setTextColor(Color.parseColor(baseInfo
					.getCoupon_settings().getSpread_awards()
					.getPrimary_color()));
			// left side
			leftView.setBackgroundColor(Color.parseColor(baseInfo
					.getCoupon_settings().getSpread_awards()
					.getPrimary_color()));
			// time
			timeView.setText("有效期："
					+ baseInfo.getCoupon_settings()
							.getSpread_awards().getExpire_desc());
		}
	}

	/**
	 * buttons click callback
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_shareByQQ:
		case R.id.iv_shareByWeChat:
		case R.id.iv_shareByWeFriend:
		case R.id.iv_shareBySinaWeibo:// share content according to the button
			// Login is checked before the network, so a logged-out user who is also offline is
			// still sent to the login screen.
			if (AppApplication.getInstance().dataCacheManager.getUser()
					.isLogin()) {
				if (checkNetwork()) {
					// url
					try {
						String url = "http://app.parking-service.example/parking/1.0/index.php?option=com_coupon&view=bump&from=";
						// A non-empty server-provided URL replaces the built-in prefix. In either
						// case the encoded user identity is appended directly, so the prefix must
						// end where that value belongs, as the built-in one does with from=.
						if (null != baseInfo
								&& null != baseInfo.getCoupon_settings()
								&& null != baseInfo.getCoupon_settings()
										.getSpread_awards()
								&& !StringUtils
										.isEmpty(baseInfo
												.getCoupon_settings()
												.getSpread_awards()
												.getUrl())) {
							url = baseInfo.getCoupon_settings()
									.getSpread_awards().getUrl();
						}
						// The clicked view id is passed on so shareByIconId can pick the platform.
						// URLEncoder.encode declares a checked exception, which the catch below
						// absorbs, and then the tap does nothing.
						shareByIconId(
								v.getId(),
								getString(R.string.pp_share_coupon_title),
								getString(R.string.pp_share_coupon_content),
								url
										+ URLEncoder.encode(
												AppApplication
														.getInstance()
														.dataCacheManager.getUser()
														.getIdentity(),
												"UTF-8"),
								"http://files.parking-service.example/d/52633c",
								R.drawable.pp_share_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				startActivity(new Intent(RecommendActivity.this,
						LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recommend);
		setPageTag("RecommendActivity");

		// init header and views
		initView();
	}

	@Override
	public void onShareCancel(String platform) {

	}

	@Override
	public void onShareComplete(String platform) {
		// Only a completed share whose platform is wechat_moment shows the success toast; other
		// platforms complete without a message.
		if (platform.equals("wechat_moment")) {
			showToastText("推荐成功");
		}
	}

}
