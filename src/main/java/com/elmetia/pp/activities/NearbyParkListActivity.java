/*
 * Shows the nearby parking lots passed in by the caller after a shake, with a split-screen reveal
 * on open. onCreate sets up the pop-up and parking strategies, fills the list in initView, then
 * lays two halves of a screenshot over the screen. The halves come from MainActivity's static
 * topHalfBitmap and bottomHalfBitmap. After a 50 ms post they slide apart over 500 ms and are then
 * removed. Taps open park details, start navigation to a lot or open the full park search. Back
 * always returns result 1000.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.PoiListAdapter;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.views.MyListView;
import com.umeng.analytics.MobclickAgent;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.List;

public class NearbyParkListActivity extends BaseActivity {

	private TextView     addressText;
	private MyListView   parkList;
	PoiListAdapter       parkAdapter;
	private List<Poi> parks;

	private LinearLayout topCaptureLayout;
	private LinearLayout bottomCaptureLayout;
	private int          topSlideDistance;
	private int          initialOffset;
	private int          bottomSlideDistance;
	int                  halfScreenHeight;
	ImageView			 loadingTopImage;
	ImageView			 loadingBottomImage;

	private void initView() {
		initHeader();
		titleText.setText("摇一摇找停车场");
		addressText = (TextView) findViewById(R.id.tv_address);
		String address = AppApplication.getInstance().dataCacheManager.location.getAddrStr();
		// Drops a leading two-character "中国" country prefix, so "中国X市…" is shown as "X市…".
		if (!StringUtils.isEmpty(address) && address.startsWith("中国")) {
			address = address.substring(2);
		}
		addressText.setText(address);

		parkList = (MyListView) findViewById(R.id.listview);
		parkAdapter = new PoiListAdapter(this, R.layout.item_park_list);
		parkAdapter.setBestStrategy(true);
		parkAdapter.setMarkerType(MarkerType.PARK);
		parkList.setAdapter(parkAdapter);

		// The caller must supply a list in ext_normal1; it is not checked for null before use.
		parks = (List<Poi>) getIntent().getSerializableExtra("ext_normal1");
		if (getIntent().getSerializableExtra("ext_normal2") != null) {
			Poi shakePark = (Poi) getIntent().getSerializableExtra("ext_normal2");
			// The optional extra park is flagged as cheapest and appended to the end of the list.
			shakePark.setCheapest(true);
			parks.add(shakePark);
		}

		parkAdapter.replaceItems(parks);
	}

	private void startSplitAnimation() {
		// The top half moves up and the bottom half moves down, each by half the usable screen
		// height, and both run together.
		ObjectAnimator upLayoutAnimator = ObjectAnimator.ofFloat(topCaptureLayout, "translationY", 0.0F, -topSlideDistance);
		ObjectAnimator downLayoutAnimator = ObjectAnimator.ofFloat(bottomCaptureLayout, "translationY", 0.0F, bottomSlideDistance);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(upLayoutAnimator).with(downLayoutAnimator);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(500L);
		animatorSet.start();
		// The listener is attached right after start() but still receives the end event, because
		// the animation finishes on later frames.
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
			
			@Override
			public void onAnimationStart(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// Once the halves have slid away, both capture layers are removed so the list
				// beneath them is fully visible.
				finishPopStrategy();
			}
		});
	}
	
	private void finishPopStrategy() {
		topCaptureLayout.setVisibility(View.GONE);
		bottomCaptureLayout.setVisibility(View.GONE);
	}

	 public void itemClick(View v){
	    	LogUtils.log("itemClick");
	    	MobclickAgent.onEvent(NearbyParkListActivity.this, getString(R.string.result_tap_count));
	    	// Relies on the tapped view's tag holding the Poi for that row.
	    	Poi poi = (Poi)v.getTag();
	    	Intent intent = new Intent(NearbyParkListActivity.this, ParkDetailActivity.class);
	    	intent.putExtra("park_uuid", poi.getUuid());
			intent.putExtra("is_collected", true);
	    	startActivity(intent);			
		}
	 
	@Override
	public void onBackPressed() {
		// Back always reports 1000 with an empty intent to the caller.
		setResult(1000, new Intent());
		finish();
	}

	public void onClick(View v) {
		int id = v.getId();
		//这个是更多的点击
		if (id == R.id.btn_more) {
			MobclickAgent.onEvent(NearbyParkListActivity.this, getString(R.string.show_more_button_tap_count));
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mainFindParkTapped, AnalyticsEventKeys.homeFindCarPosition);
			Intent intent = new Intent();
			intent.setClass(NearbyParkListActivity.this, FindParkActivity.class);
			intent.putExtra("isLoc", true);
			startActivity(intent);
			//点击距离，导航到该停车场
		} else if (id == R.id.rl_distance) {	
	    	Poi poi = (Poi)v.getTag();
	    	LatLng endPoint = new LatLng(poi.getLatitude(), poi.getLongitude());
			// When startNavigation returns false, a pop-up offers navigation choices for this lot
			// instead.
			boolean isVoice = parkingStrategy.startNavigation(endPoint, poi.getName());
			if(!isVoice){
				String str = "导航到 "+poi.getName()+" 的位置";
				popStrategy.showPopup(findViewById(R.id.layout_parks_list),findViewById(R.id.rl_hidden),parkingStrategy.buildPopItems(str),parkingStrategy.navTypeClickListener);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearparks_list);
		setPageTag("NearbyParkListActivity");
		initPopStrategy();
		initParkingStrategy();
		initView();
		// Usable height is the screen height minus the status bar. For example, 1920 − 60 = 1860,
		// and halving it gives 930 px for each layer to slide.
		halfScreenHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this);
		topSlideDistance = bottomSlideDistance = initialOffset = (int) (halfScreenHeight / 2f);
		
		loadingTopImage = (ImageView) findViewById(R.id.loading_iv_top);
		loadingBottomImage = (ImageView) findViewById(R.id.loading_iv_bottm);
		topCaptureLayout = (LinearLayout) findViewById(R.id.id_linear_capture_top);
		bottomCaptureLayout = (LinearLayout) findViewById(R.id.id_linear_capture_under);
		 
		// These static bitmaps must already be set by MainActivity before this screen opens.
		loadingTopImage.setImageBitmap(MainActivity.topHalfBitmap);
		loadingBottomImage.setImageBitmap(MainActivity.bottomHalfBitmap);
		
		//延迟50毫秒后开始动画
		new Handler().postDelayed(new Runnable(){
			public void run() {
				startSplitAnimation();
			}
		}, 50L);
	}

}
