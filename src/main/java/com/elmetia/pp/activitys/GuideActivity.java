/*
 * Shows a three-page swipe guide. When the user taps through, it either records that the app has
 * started before and opens MainActivity, or simply closes, depending on how the screen was
 * launched.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.adapters.ViewPagerAdapter;
import com.elmetia.pp.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：引导页
 * 
 */
public class GuideActivity extends BaseActivity {


	// 引导页面ViewPager
	private ViewPager pager;

	// ViewPager 数据源
	private List<View> pageViews;

	// viewPageAdapter
	private ViewPagerAdapter pagerAdapter;

	// 是否是App第一次启动
	private boolean isFirstStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903060);

		// A missing extra counts as a first start, so only callers that pass false get the
		// plain-close behaviour.
		isFirstStart = getIntent().getBooleanExtra("ext_normal1", true);

		// 引导页设置
		pager = (ViewPager) findViewById(R.id.viewPager);
		// Pages appear in the order they are added to pageViews.
		pageViews = new ArrayList<View>();
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(2130903115, null);
		pageViews.add(view);
		view = li.inflate(2130903116, null);
		pageViews.add(view);
		View field = li.inflate(2130903117, null);
		pageViews.add(field);

		pagerAdapter = new ViewPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void viewClick(View view) {
		// On a first start the first_start_app flag is set to false and MainActivity replaces this
		// screen; otherwise the guide just closes and returns to whatever opened it.
		if (isFirstStart) {
			PrefStore.getInstance().putBoolean("first_start_app", false);
			startActivityAndFinish(new Intent(this, MainActivity.class), true);
		} else {
			finish();
		}
	}

}
