/*
 * Shows the car-location photos of the latest photo record in a pager with up to three dot
 * indicators, or a take-photo layout when that record has no photos. The panel switches between a
 * shown state and a collapsed state. setPhotoPanelShown moves the header, the dots and each page's
 * info text, then rebuilds the pages through refreshPhotos. Tapping any page switches to the other
 * state. The selected page index is kept in preferences under "CarLocationPhotoIndex".
 * setCurrentPhoto and the page listener write it, and the constructor and refreshPhotos read it
 * back.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.FindCarActivity;
import com.dradaza.adapters.ImagePagerAdapter;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.models.CarPhotoInfo;
import com.elmetia.pp.prefs.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

public class CarPhotoPanel extends InflatingViewBase {

	private RelativeLayout rootLayout;
	public LinearLayout dotsLayout;
	private RelativeLayout takePhotoLayout;
	private MViewPager photoPager;
	private List<View> pageViews;
	public List<CarPhotoInfo> photos;
	private ImagePagerAdapter pagerAdapter;
	private RelativeLayout takePhotoAgainLayout;
	private ImageView firstDot;
	private ImageView secondDot;
	private ImageView thirdDot;
	/**
	 * The three dot indicators in page order, so pager position n selects the dot at index n.
	 */
	private List<ImageView> dotViews = new ArrayList<>();
	public TakeCarportView takeCarportView;
	/**
	 * Holds the last allowRetake passed to refreshPhotos: false in the shown state, true in the
	 * collapsed state.
	 */
	public boolean retakeAllowed;
	public DucView guideView;

	private FindCarActivity activity;

	public CarPhotoPanel(Context context) {
		super(context);
		this.activity = (FindCarActivity) context;

		initViews();
		// Entering the shown state loads the photos with retake disallowed and restores the saved
		// page; the dots are then synced once more to the stored index.
		setPhotoPanelShown(true);
		updateDots(PrefsProvider.getInstance().getInt(
				"CarLocationPhotoIndex", 0));
	}

	private void initViews() {

		rootLayout = (RelativeLayout) inflateView(R.layout.view_findcar_takephoto);

		// 拍照控件
		takePhotoLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.rl_findCarByTakePhoto);// 拍照布局
		dotsLayout = (LinearLayout) rootLayout
				.findViewById(R.id.ll_carPhotoDot);// 小点控件
		photoPager = (MViewPager) rootLayout
				.findViewById(R.id.vp_carPhoto);// 图片pagerview
		// Registered before any adapter exists, so every page the user selects later is persisted
		// and reflected in the dots.
		photoPager.setOnPageChangeListener(pageChangeListener);
		pageViews = new ArrayList<>();
		takePhotoAgainLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.rl_takePhotoAgain);
		firstDot = (ImageView) rootLayout
				.findViewById(R.id.iv_firstDot);
		secondDot = (ImageView) rootLayout
				.findViewById(R.id.iv_secondDot);
		thirdDot = (ImageView) rootLayout
				.findViewById(R.id.iv_thirdDot);
		dotViews.add(firstDot);
		dotViews.add(secondDot);
		dotViews.add(thirdDot);

		// 引导页初始化
		guideView = new DucView(activity);
		guideView
				.setViewShape(DucView.ViewShape.CICLE);
		guideView
				.setPromptPosition(DucView.PromptPosition.TOP);
		guideView.setFirstPrompt("点击拍照按钮");
		guideView.setSecondFirstPrompt("记录爱车位置，参考照片找车更容易");

		// 拍照控件
		takeCarportView = (TakeCarportView) rootLayout
				.findViewById(R.id.takeCarportView);
		takeCarportView.setResultCallBack(activity.photoCallback);
		takeCarportView.setShutterMarginBottom(context.getResources()
				.getDimensionPixelSize(R.dimen.pp_115dp));
		takeCarportView.setTopPrompt("拍照记录停车位置，方便寻找爱车");
	}

	/**
	 * Only the dot at selectedIndex is enabled. For example, index 1 enables the second dot and
	 * disables the first and third, and an index outside 0..2 leaves all three disabled.
	 */
	private void updateDots(int selectedIndex) {
		for (int i = 0; i < dotViews.size(); i++) {

			if (i == selectedIndex) {
				dotViews.get(i).setEnabled(true);
			} else {
				dotViews.get(i).setEnabled(false);

			}
		}
	}

	public View getRootView() {
		return rootLayout;
	}

	public void setPhotoPanelShown(boolean show) {

		// The flag is inverted: the shown state builds pages with retake disallowed, and the
		// collapsed state builds them with retake allowed.
		refreshPhotos(!show);

		// 小点控件上下移动
		if (!show) {

			activity.hideHeader();

			// The collapsed state slides the dots down by 70dp over 250 ms, and the shown state
			// moves them back to 0.
			com.nineoldandroids.view.ViewPropertyAnimator.animate(dotsLayout).translationY(context.getResources().getDimensionPixelSize(R.dimen.pp_70dp))
					.setDuration(250L);
		} else {

			activity.showHeader();

			com.nineoldandroids.view.ViewPropertyAnimator.animate(dotsLayout).translationY(0.0F)
					.setDuration(250L);
		}
	}

	/*
	 * 接口--设置当前显示页并更新状态
	 */
	public void setCurrentPhoto(int photoIndex) {
		// The index is stored before the pager moves, so later refreshes reopen on this page.
		PrefsProvider.getInstance()
				.putInt("CarLocationPhotoIndex",
						photoIndex);
		photoPager.setCurrentItem(photoIndex);
	}

	/*
	 * 接口--刷新摄影界面
	 */
	public void refreshPhotos(final boolean allowRetake) {
		retakeAllowed = allowRetake;
		int pid = AppDataStore.getInstance().getLatestPhotoRecordId();
		// Photos are read only from the most recent photo record.
		photos = AppDataStore.getInstance().getPhotoInfos(pid);
		if (!CollectionUtils.isEmpty(photos)) {

			dotsLayout.setVisibility(View.VISIBLE);

			// The take-again prompt appears only in the shown state with fewer than three photos.
			// Two photos with retake disallowed show it; three photos, or the collapsed state,
			// hide it.
			if (photos.size() < 3 && !retakeAllowed) {
				takePhotoAgainLayout.setVisibility(View.VISIBLE);
				takePhotoAgainLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_fade_in));
			} else {
				takePhotoAgainLayout.setVisibility(View.GONE);
				takePhotoAgainLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_fade_out));
			}

			// Pages are rebuilt from scratch on every refresh, so the old views are dropped before
			// new ones are added.
			pageViews.clear();
			takePhotoLayout.setVisibility(View.INVISIBLE);
			photoPager.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (int idx = 0; idx < photos.size(); idx++) {

				CarPhotoInfo climgInfo = photos.get(idx);

				View pview = inflater.inflate(R.layout.pp_carphoto_item, null);

				pview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap switches state. Pages built with allowRetake false call
						// setPhotoPanelShown(false), which rebuilds them with true, and the next
						// tap goes back.
						setPhotoPanelShown(allowRetake);
					}
				});

				ImageView iv = (ImageView) pview
						.findViewById(R.id.iv_carPhoto);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each image is read from the Carport directory using the photo's stored file
				// name.
				String picturePath = "/data/data/com.elmetia.pp/Files/Carport/"
						+ climgInfo.getName();
				iv.setImageBitmap(BitmapFactory
						.decodeFile(picturePath));

				TextView carPhotoInfoText = (TextView) pview
						.findViewById(R.id.tv_carPhotoInfo);

				// 显示照片信息
				String info;
				// A blank address shows only the formatted time; otherwise the address sits above
				// the time on two lines.
				if (StringUtils.isBlank(climgInfo
						.getAddress())) {
					info = climgInfo.getFormatCreateTime();
					carPhotoInfoText.setText(info);
				} else {
					info = climgInfo.getAddress() + "\n"
							+ climgInfo.getFormatCreateTime();
					carPhotoInfoText.setText(info);
				}

				// The info text sits at 0 in the collapsed state and is raised 70dp in the shown
				// state, the same distance the dots move.
				if (allowRetake) {
					com.nineoldandroids.view.ViewPropertyAnimator.animate(carPhotoInfoText).translationY(0.0F).setDuration(250L);
				} else {
					com.nineoldandroids.view.ViewPropertyAnimator.animate(carPhotoInfoText).translationY(-context.getResources().getDimensionPixelSize(R.dimen.pp_70dp)).setDuration(250L);
				}

				pageViews.add(pview);
				// Shows the dot at the photo's position; this loop never hides dots for positions
				// without a photo.
				dotViews.get(idx).setVisibility(View.VISIBLE);
			}

			// A fresh adapter replaces the whole previous page list.
			pagerAdapter = new ImagePagerAdapter();
			pagerAdapter.setPages(pageViews);
			photoPager.setAdapter(pagerAdapter);

			int index = PrefsProvider.getInstance()
					.getInt("CarLocationPhotoIndex",
							0);
			// The saved index is restored and the dots are set directly, without waiting for the
			// page listener.
			photoPager.setCurrentItem(index);
			updateDots(index);
		} else {
			// With no photos, the take-photo layout replaces the pager and the take-again prompt
			// fades out.
			takePhotoLayout.setVisibility(View.VISIBLE);
			photoPager.setVisibility(View.INVISIBLE);

			takePhotoAgainLayout.setVisibility(View.GONE);
			takePhotoAgainLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_fade_out));
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Every page selection persists its position, so the panel reopens on the last photo
			// viewed.
			PrefsProvider.getInstance()
					.putInt("CarLocationPhotoIndex",
							position);
			updateDots(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

}
