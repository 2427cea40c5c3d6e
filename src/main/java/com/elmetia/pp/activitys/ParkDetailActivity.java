/*
 * Shows one parking lot's details, fetched by the park_uuid intent extra, and lets the user
 * favorite it, vote on its realtime data, preview its photo, navigate to it or plan a route.
 * loadData shows a loading dialog and starts the request. The static onParkDetailLoaded dismisses
 * that dialog, stores the parsed ParkDetail in park and fills every row, so most click handlers
 * need park to be loaded first. Favorite changes go through toggleFavorite and onFavoriteResult,
 * which keep the button and park.favorite in step. The back key returns the park to the caller
 * with result 1000.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.storage.PrefStore;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkDetail;
import com.elmetia.pp.models.Street;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import lib.text.util.StringUtils;

public class ParkDetailActivity extends BaseActivity {

	RelativeLayout layoutRealtime;
	RelativeLayout layoutCashier;
	RelativeLayout layoutType;
	RelativeLayout layoutCharge;
	RelativeLayout layoutRemark;
	RelativeLayout layoutAddress;
	ParkDetail park;
	ImageView photo;
	ImageView contractedIcon;
	ImageView photoPreview;
	ImageView favoriteButton;
	TextView nameView;
	TextView realtimeLabel;
	TextView cashierLabel;
	TextView remarkLabel;
	ImageView cashierAvatar;
	ImageView likeButton;
	ImageView dislikeButton;
	private ImageView tipImage;
	/**
	 * Set from the is_collected extra. It changes what onBackPressed returns: with it set, the
	 * park is returned only once it has been unfavorited.
	 */
	private boolean collected = false;
	private boolean isFirstLoad = true;
	private ImageView realtimeIcon;
	private ImageView cashierIcon;
	private ImageView chargeIcon;
	private ImageView addressIcon;
	private TextView realtimeTitle;
	private TextView typeTitle;
	private TextView chargeTitle;
	private TextView remarkTitle;
	private TextView addressTitle;

	TextView cashierName;
	TextView realtimeValue;
	TextView chargeValue;
	TextView typeValue;
	TextView remarkValue;

	TextView addressValue;
	/**
	 * These tip arrays are picked at random in viewClick with index (int)(Math.random() * length),
	 * so each one needs at least one entry.
	 */
	public String[] positiveTips;
	public String[] negativeTips;
	public String[] alreadyTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_parkdetail);
		// Without the extra, collected keeps its default false.
		if (getIntent().hasExtra("is_collected")) {
			this.collected = getIntent().getBooleanExtra(
					"is_collected", collected);
		}
		backToMain = false;
		positiveTips = getResources().getStringArray(R.array.tips_pos);
		negativeTips = getResources().getStringArray(R.array.tips_neg);
		alreadyTips = getResources().getStringArray(R.array.tips_already);

		initViews();
		titleView.setText("停车场详情");

		photo = (ImageView) this.findViewById(R.id.photo);
		contractedIcon = (ImageView) this.findViewById(R.id.photo_icon);
		photoPreview = (ImageView) this.findViewById(R.id.photo_preview);
		favoriteButton = (ImageView) this.findViewById(R.id.favorite);
		nameView = (TextView) this.findViewById(R.id.park_name);
		tipImage = (ImageView) this.findViewById(R.id.tip);
		layoutRealtime = (RelativeLayout) this.findViewById(R.id.view_realtime);
		realtimeLabel = (TextView) this.findViewById(R.id.tv_location_desc);
		layoutCashier = (RelativeLayout) this.findViewById(R.id.view_network);
		cashierLabel = (TextView) this.findViewById(R.id.tv_agent);
		remarkLabel = (TextView) this.findViewById(R.id.tv_remarks);
		layoutType = (RelativeLayout) this.findViewById(R.id.view_type);
		layoutCharge = (RelativeLayout) this.findViewById(R.id.view_charge);
		layoutRemark = (RelativeLayout) this.findViewById(R.id.view_remark);
		layoutAddress = (RelativeLayout) this.findViewById(R.id.view_address);

		// Each row layout reuses the same child ids (icon_indicator, name, value), so lookups go
		// through the row's layout and not the activity.
		realtimeIcon = (ImageView) layoutRealtime
				.findViewById(R.id.icon_indicator);// 坐标
		realtimeIcon.setImageResource(R.drawable.cash_coord);
		cashierAvatar = (ImageView) layoutCashier
				.findViewById(R.id.icon_avatar);
		likeButton = (ImageView) layoutCashier.findViewById(R.id.like);
		dislikeButton = (ImageView) layoutCashier.findViewById(R.id.dislike);
		cashierIcon = (ImageView) layoutType.findViewById(R.id.icon_indicator);// 类型
		cashierIcon.setImageResource(R.drawable.cash_car);
		chargeIcon = (ImageView) layoutCharge
				.findViewById(R.id.icon_indicator);// 价格
		chargeIcon.setImageResource(R.drawable.cash_money);
		addressIcon = (ImageView) layoutAddress
				.findViewById(R.id.icon_indicator);// 地址
		addressIcon.setImageResource(R.drawable.cash_address);

		realtimeTitle = (TextView) layoutRealtime.findViewById(R.id.name);
		cashierName = (TextView) layoutCashier.findViewById(R.id.value);
		typeTitle = (TextView) layoutType.findViewById(R.id.name);
		typeTitle.setText(R.string.park_type);
		chargeTitle = (TextView) layoutCharge.findViewById(R.id.name);
		chargeTitle.setText(R.string.park_charge);
		remarkTitle = (TextView) layoutRemark.findViewById(R.id.name);
		remarkTitle.setText(R.string.park_remark);
		addressTitle = (TextView) layoutAddress.findViewById(R.id.name);
		addressTitle.setText(R.string.park_address);

		// The photo stays unclickable until onParkDetailLoaded finds a street image for it.
		photo.setEnabled(false);
		realtimeValue = (TextView) layoutRealtime.findViewById(R.id.value);
		typeValue = (TextView) layoutType.findViewById(R.id.value);
		chargeValue = (TextView) layoutCharge.findViewById(R.id.value);
		remarkValue = (TextView) layoutRemark.findViewById(R.id.value);
		addressValue = (TextView) layoutAddress.findViewById(R.id.value);
		loadData();
		initNaviEngine();
	}

	private void loadData() {
		PrefStore.getInstance().remove("CurrentTime");
		// onParkDetailLoaded dismisses this dialog first, whatever the result code is.
		showDialogByStringId(R.string.loading_data);
		String uuid = getIntent().getStringExtra("park_uuid");
		NetHelper.getParkDetail(uuid, new ParkDetailCallback(this));
	}

	/**
	 * Static, so it works only through the activity it is passed. On code 1001 it parses
	 * result.result with gson into park and fills the views. On any other code it shows
	 * result.message only when handleNetResult returns true.
	 */
	static void onParkDetailLoaded(ParkDetailActivity activity, NetResult result) {
		activity.dismissDialog();
		if (result.code == 1001) {
			activity.park = activity.gson.fromJson(result.result.toString(),
					ParkDetail.class);
			activity.nameView.setText(String.valueOf(activity.park.getName()));
			if (activity.park.hasContracted()) {
				activity.contractedIcon
						.setImageResource(R.drawable.icon_contracted);
			} else {
				activity.contractedIcon
						.setImageResource(R.drawable.icon_uncontracted);
			}
			activity.addressValue.setText(String.valueOf(activity.park
					.getAddress()));
			// The type text joins the park type, the charge type and a fixed suffix, with no
			// separators.
			activity.typeValue.setText(String.valueOf(activity.park
					.getParkType())
					+ activity.park.getParkChargeType()
					+ activity.getString(R.string.park_type_suffix));
			if (StringUtils.isEmpty(activity.park.getCharge_desc())) {
				activity.chargeValue.setText(R.string.no_charge_desc);
			} else {
				activity.chargeValue.setText(activity.park.getCharge_desc());
			}
			// The remark row is shown only for a non-empty remark; otherwise it keeps its layout
			// visibility.
			if (!StringUtils.isEmpty(activity.park.getRemark())) {
				activity.layoutRemark.setVisibility(View.VISIBLE);
				activity.remarkLabel.setVisibility(View.VISIBLE);
				activity.remarkValue.setText(activity.park.getRemark());
			}
			// The realtime and cashier rows are shown only when realtime_desc is non-empty, and
			// this branch reads getRealtime() directly, so realtime must be present whenever the
			// description is.
			if (!StringUtils.isEmpty(activity.park.getRealtime_desc())) {
				activity.layoutRealtime.setVisibility(View.VISIBLE);
				activity.realtimeLabel.setVisibility(View.VISIBLE);
				activity.layoutCashier.setVisibility(View.VISIBLE);
				activity.cashierLabel.setVisibility(View.VISIBLE);
				String total = String.valueOf(activity.park.getRealtime()
						.getTotal());
				String free = String.valueOf(activity.park.getRealtime()
						.getRealtime());
				// 空车位数按数量选颜色
				int freeColor;
				// Color buckets for free spaces: under 10 uses realtime_few, 10 to 29 uses
				// realtime_some, and 30 or more uses realtime_many. For example, 12 free spaces
				// falls in the some bucket.
				if (activity.park.getRealtime().getRealtime() < 10) {
					freeColor = activity.getResources().getColor(
							R.color.realtime_few);
				} else if (activity.park.getRealtime().getRealtime() >= 10
						&& activity.park.getRealtime().getRealtime() < 30) {
					freeColor = activity.getResources().getColor(
							R.color.realtime_some);
				} else {
					freeColor = activity.getResources().getColor(
							R.color.realtime_many);
				}
				// Span indexes come from string lengths. For total "120" and free "15": the label
				// "总车位 " covers 0 to 4, and the total ends at 7. Eight tabs and "空车位 " bring
				// freeStart to 19, so the free count is colored from 19 to 21. Gray covers 0 to 4
				// and 7 to 19, and the total itself keeps the default color.
				String freeStart = "总车位 " + total + "\t\t\t\t\t\t\t\t" + "空车位 ";
				SpannableStringBuilder countText = new SpannableStringBuilder(
						freeStart + free);
				int start = freeStart.length();
				int end = (freeStart + free).length();
				countText.setSpan(new ForegroundColorSpan(freeColor), start,
						end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				countText.setSpan(new ForegroundColorSpan(activity
						.getResources().getColor(R.color.text_gray)), 0,
						"总车位 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				countText.setSpan(new ForegroundColorSpan(activity
						.getResources().getColor(R.color.text_gray)),
						("总车位 " + total).length(), start,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				activity.realtimeValue.setText(countText);
				if (activity.park.getRealtime() != null
						&& !StringUtils.isEmpty(activity.park.getRealtime()
								.getCashier_avatar())) {
					ImageLoaderHelper.displayImageWithOptions(activity.park.getRealtime()
							.getCashier_avatar(), activity.cashierAvatar,
							com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_default_avatar_02));
				} else {
					activity.cashierAvatar
							.setBackgroundResource(R.drawable.default_avatar);
					activity.cashierAvatar.setImageDrawable(null);
				}
				String name = activity.park.getRealtime().getCashier_name();
				// Masks every name except the default cashier name. Two characters "AB" become
				// "A*", "ABCD" becomes "A*D", and a one-character name stays as it is.
				if (!StringUtils.isEmpty(name)
						&& !name.equals(activity
								.getString(R.string.default_cashier_name))) {
					// 只保留姓名首尾字，其余以 * 代替
					if (name.length() == 2) {
						name = name.substring(0, 1) + "*";
					} else if (name.length() > 2) {
						name = name.substring(0, 1) + "*"
								+ name.substring(name.length() - 1, name.length());
					}
				}
				// An empty name falls back to the default cashier name, which is shown unmasked.
				if (StringUtils.isEmpty(name)) {
					name = activity.getString(R.string.default_cashier_name);
				}
				// The name is colored and bolded from index 5, the length of "车位数由 ", to 5 plus
				// the name's length.
				SpannableStringBuilder publisherText = new SpannableStringBuilder(
						"车位数由 " + name + " 发布");
				publisherText.setSpan(new ForegroundColorSpan(activity
						.getResources().getColor(R.color.cashier_name)),
						"车位数由 ".length(), ("车位数由 " + name).length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				publisherText.setSpan(new StyleSpan(Typeface.BOLD),
						"车位数由 ".length(), ("车位数由 " + name).length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				activity.cashierName.setText(publisherText);
			}
			// Only the first street's image is shown. Enabling the photo lets a tap open the full
			// preview; without streets a default image is shown, centered inside, and taps stay
			// off.
			if (activity.park.getStreets() != null
					&& activity.park.getStreets().size() > 0) {
				ImageLoader.getInstance().displayImage(
						String.valueOf(((Street) activity.park.getStreets()
								.get(0)).getStreet()),
						activity.photo,
						new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.default_street)
								.showImageOnFail(R.drawable.default_street)
								.resetViewBeforeLoading(false)
								.cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(350))
								.build(), new PhotoLoadingListener(activity));
				activity.photo.setEnabled(true);
			} else {
				activity.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				activity.photo.setImageResource(R.drawable.default_street);
				activity.photo.setEnabled(false);
			}
			if (activity.park.getFavorite() == 1) {
				activity.favoriteButton.setSelected(true);
			} else {
				activity.favoriteButton.setSelected(false);
			}
			// A like value of 1 means upvoted and -1 means downvoted; any other value shows both
			// buttons in their neutral state.
			if (activity.park.getLike() == 1) {
				activity.likeButton.setImageResource(R.drawable.upvoted);
				activity.dislikeButton.setImageResource(R.drawable.downvote);
			} else if (activity.park.getLike() == -1) {
				activity.likeButton.setImageResource(R.drawable.upvote);
				activity.dislikeButton.setImageResource(R.drawable.downvoted);
			} else {
				activity.likeButton.setImageResource(R.drawable.upvote_normal);
				activity.dislikeButton
						.setImageResource(R.drawable.downvote_normal);
			}
		} else if (activity.handleNetResult(result)) {
			ToastHelper.show(activity, result.message);
		}
	}

	/**
	 * On code 1001 it makes the button and park.favorite match toggle, where 1 means added and 0
	 * means removed. On failure both are left unchanged.
	 */
	protected final void onFavoriteResult(NetResult result, short toggle) {
		if (result.code == 1001) {
			if (toggle == 1) {
				ToastHelper.show(this, R.string.fav_success);
				this.favoriteButton.setSelected(true);
				this.park.setFavorite((short) 1);
			} else {
				ToastHelper.show(this, R.string.fav_cdeleted);
				this.favoriteButton.setSelected(false);
				this.park.setFavorite((short) 0);
			}
		} else {
			if (handleNetResult(result)) {
				ToastHelper.show(this, result.message);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 1002 is the login started from the favorite button; a result of 1000 reloads the
		// details for the now logged-in user.
		if (requestCode == 1002) {
			if (resultCode == 1000) {
				loadData();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Order matters: an open preview is closed first. Next, when opened from collected parks,
		// the park is returned only if no longer favorited. Otherwise any loaded park is returned,
		// and with nothing loaded the default back runs.
		if (photoPreview.getVisibility() == View.VISIBLE) {
			photoPreview.setVisibility(View.GONE);
		} else if (collected) {
			if (!favoriteButton.isSelected()) {
				setResult(1000,
						new Intent().putExtra("park_detail", park));
			}
			finish();
		} else if (park != null) {
			setResult(1000,
					new Intent().putExtra("park_detail", park));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void viewClick(View view) {
		switch (view.getId()) {
		case R.id.favorite:
			// Favoriting needs loaded details; a logged-out user is sent to login with request
			// 1002 and no favorite change is made.
			if (park != null) {
				if (AppApplication.getInstance().getUser().isLogin()) {
					if (!view.isSelected()) {
						toggleFavorite((short) 1);
					} else {
						toggleFavorite((short) 0);
					}
				} else {
					startActivityForResult(createLoginIntent(),
							1002);
				}
			}
			break;
		case R.id.photo_preview:
			view.setVisibility(View.GONE);
			break;

		case R.id.photo:
			photoPreview.setVisibility(View.VISIBLE);
			// The preview reuses the photo's current drawable, so it shows whatever the photo
			// holds at that moment.
			photoPreview.setImageDrawable(photo.getDrawable());
			break;
		case R.id.btn_nav:
			if (park != null) {
				navigateTo(park.getLongitude(), park.getLatitude());
			}
			break;
		case R.id.btn_route:
			// Route planning needs a network check to pass and loaded details, and sends the
			// park's lat and lng as extras.
			if (checkNetwork()) {
				if (park != null) {
					Intent intent = new Intent(this, RoutePlanActivity.class);
					intent.putExtra("lat",
							park.getLatitude());
					intent.putExtra("lng",
							park.getLongitude());
					this.startActivity(intent);
				}
			}
			break;
		case R.id.like:
			// Reads park without a null check, so details must be loaded first. A like value of 1
			// or -1 means the user has already voted once.
			if (park.getLike() == 1 || park.getLike() == -1) {
				// 已投过一票
				ToastHelper.show(this, alreadyTips[(int) (Math.random() * alreadyTips.length)]);
			} else if (park.getLike() == 0) {
				// 首次投票
				tipImage.setImageResource(R.drawable.tip_pos);
				tipImage.setVisibility(View.VISIBLE);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				animateBounce(tipImage, location[0], location[1]);
				// The voter is the user's identity when logged in, otherwise the device id.
				// park.like and the icons are updated right after this call, in the same click.
				NetHelper.like(park.getRealtime().getCashier(), park.getBid(),
						AppApplication.getInstance().getUser().isLogin() ? AppApplication
								.getInstance().getUser().getIdentity()
								: NetworkUtils.getDeviceId(AppApplication.getInstance()
										.getContext()), 1);
				park.setLike(1);
				likeButton.setImageResource(R.drawable.upvoted);
				dislikeButton.setImageResource(R.drawable.downvote);
				ToastHelper
						.show(this,
								positiveTips[(int) (Math.random() * positiveTips.length)]);
			}
			break;
		case R.id.dislike:
			// Any like value other than 1 or -1 counts as a first vote here, while the like case
			// requires exactly 0.
			if (park.getLike() == 1 || park.getLike() == -1) {
				// 已投过一票
				ToastHelper.show(this, alreadyTips[(int) (Math.random() * alreadyTips.length)]);
			} else {
				// 首次投票
				tipImage.setImageResource(R.drawable.tip_neg);
				tipImage.setVisibility(View.VISIBLE);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				animateBounce(tipImage, location[0], location[1]);
				NetHelper.like(park.getRealtime().getCashier(), park.getBid(),
						AppApplication.getInstance().getUser().isLogin() ? AppApplication
								.getInstance().getUser().getIdentity()
								: NetworkUtils.getDeviceId(AppApplication.getInstance()
										.getContext()), -1);
				park.setLike(-1);
				likeButton.setImageResource(R.drawable.upvote);
				dislikeButton.setImageResource(R.drawable.downvoted);
				ToastHelper
						.show(this,
								negativeTips[(int) (Math.random() * negativeTips.length)]);
			}
			break;
		}
	}

	/**
	 * 气泡动画：图片先上升一段距离，再落回原处。
	 * 
	 * @param view
	 * @param x
	 *            图片开始显示时的X坐标
	 * @param y
	 *            图片开始显示时的Y坐标
	 */
	private void animateBounce(ImageView view, int x, int y) {

		// 从按钮半高处上升 tip_offset_y 的高度
		TranslateAnimation transAnimForUp = new TranslateAnimation(x, x, y
				- (int) (likeButton.getHeight() / 2.0), y
				- getResources().getDimensionPixelSize(R.dimen.tip_offset_y));
		// 再落回按钮半高处
		TranslateAnimation transAnimForDown = new TranslateAnimation(x, x, y
				- getResources().getDimensionPixelSize(R.dimen.tip_offset_y), y
				- (int) (likeButton.getHeight() / 2.0));

		// With a button height of 40 px, the rise goes from y - 20 up to y - tip_offset_y, and the
		// fall reverses it.
		transAnimForUp.setRepeatCount(0);
		transAnimForUp.setDuration(500);
		transAnimForUp.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(transAnimForUp);
		// The rise's end starts the fall, so the two run one after the other, 1000 ms in total.
		transAnimForUp.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				view.startAnimation(transAnimForDown);
			}
		});

		transAnimForDown.setRepeatCount(0);
		transAnimForDown.setDuration(500);
		transAnimForDown.setInterpolator(new AccelerateInterpolator());
		transAnimForDown.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				view.setVisibility(View.GONE);// 落下后隐藏
			}
		});
	}

	/**
	 * Passes toggle on to the callback so the result handler knows which way to set the button.
	 */
	private void toggleFavorite(short toggle) {
		NetHelper.favorite(park.getUuid(), toggle,
				new FavoriteResultCallback(this, toggle));
	}

}
