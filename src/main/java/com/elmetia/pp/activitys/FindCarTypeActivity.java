/*
 * Menu screen for picking one of two find-car modes or opening the offline park maps. The mode
 * reaches FindCarActivity as extra "ext_normal1" with value 1 or 2, which it reads as findCarType.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.activities.FindCarActivity;
import com.elmetia.pp.activities.PPOfflineActivity;
import com.elmetia.pp.prefs.PrefsProvider;

public class FindCarTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_car_type);
		initHeader();
		titleText.setText(getString(R.string.find_car_label));
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getString(R.string.offline_park_map));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The red tip is re-evaluated on every resume, so it matches the current PrefsProvider
		// flag after returning from another screen.
		if (PrefsProvider.getInstance().getBoolean(
				"PPOfflineParkMapRedTip", false)) {
			rightMenuTip.setVisibility(View.VISIBLE);
		} else {
			rightMenuTip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only the header right text and the two mode buttons set a target class before startActivity.
	 */
	public void onClick(View v) {
		int retId = v.getId();
		Intent intent = new Intent();
		switch (retId) {
		case R.id.head_txt_right:
			intent.setClass(this, PPOfflineActivity.class);
			break;
		case R.id.bt_close_find_car:
			intent.setClass(this, FindCarActivity.class);
			intent.putExtra("ext_normal1", 1);
			break;
		case R.id.bt_long_find_car:
			intent.setClass(this, FindCarActivity.class);
			intent.putExtra("ext_normal1", 2);
			break;
		default:
			break;
		}
		startActivity(intent);
	}
}
