/*
 * Lets the user pick the parking-duration and search-range rules for recommendations and remembers
 * each choice in preferences. Each rule keeps a pair of parallel arrays, one of display labels and
 * one of stored values, and the find*Index helpers translate between them. On start the stored
 * value is mapped to a label; when the picker returns a label, it is mapped back to a value and
 * saved. initPopStrategy runs in onCreate before any click, because onClick opens the picker
 * through popStrategy.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.PickerView;
import lib.display.util.ScreenUtils;

public class RecommendRuleActivity extends BaseActivity {

	private TextView timeTextView;
	private TextView areaTextView;

	/**
	 * Labels and timeValues are parallel, so index i of one matches index i of the other; both
	 * arrays must keep the same length and order.
	 */
	private String[] timeRules = new String[] { "1小时", "2小时", "3小时", "8小时",
			"12小时", "24小时" };
	private int[] timeValues = new int[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };

	private String[] areaRules = new String[] { "500米", "1公里", "2公里" };
	/**
	 * Stored ranges in the same order as areaRules, so 0.5F belongs to the first label.
	 */
	private float[] areaValues = new float[] { 0.5F, 1, 2 };

	/**
	 * 初始化视图
	 */
	private void initView() {
		initHeader();
		titleText.setText("价优停车场推荐规则");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText
				.getLayoutParams();
		// Widens the title to the full screen width.
		params.width = ScreenUtils.getScreenWidth(this);
		titleText.setLayoutParams(params);

		// get the last rules
		timeTextView = (TextView) findViewById(R.id.tv_time);
		// With no saved value, the default 1 matches index 0, so the first duration label is
		// shown. An unknown stored value also falls back to index 0.
		int index = findIntIndex(
				timeValues,
				PrefsProvider.getInstance().getInt(
						"LastTimeRule", 1));
		timeTextView.setText(timeRules[index]);

		areaTextView = (TextView) findViewById(R.id.tv_area);
		// Here the default 1.0F matches index 1, so a first launch shows the second range label
		// rather than the first.
		index = findFloatIndex(
				areaValues,
				PrefsProvider.getInstance().getFloat(
						"LastAreaRule", 1.0F));
		areaTextView.setText(areaRules[index]);
	}

	private int findFloatIndex(float[] array, float value) {
		for (int i = 0; i < array.length; i++) {
			// Exact float equality works for values that onAreaPicked saved, because it stores an
			// element of areaValues itself.
			if (value == array[i]) {
				return i;
			}
		}
		return 0;
	}

	private int findIntIndex(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 返回value在array中的下标，找不到时返回0
	 */
	private int findStringIndex(String[] array, String value) {
		for (int i = 0; i < array.length; i++) {
			if (value.equals(array[i])) {
				return i;
			}
		}
		return 0;
	}

	private void onAreaPicked(String content) {
		int index = findStringIndex(areaRules, content);
		// to save the rule
		PrefsProvider.getInstance().putFloat("LastAreaRule",
				areaValues[index]);

		areaTextView.setText(content);
	}

	/**
	 * Saves first, then updates the label, so the next initView restores this choice.
	 */
	private void onTimePicked(String content) {
		// to save the rule
		int index = findStringIndex(timeRules, content);
		PrefsProvider.getInstance().putInt("LastTimeRule",
				timeValues[index]);

		timeTextView.setText(content);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_timeRule:
			AnalyticsLogger
					.logEvent(this, AnalyticsEventKeys.FP_PARK_RECOMMEND_PARKING_TIME,
							AnalyticsEventKeys.RECOMMEND_RULES_PARKING_DURATION);
			// The picker opens on the displayed label. Its trimmed text is looked up so the
			// matching row is preselected, or the first row if none matches.
			popStrategy.showRecommendRule(
					findViewById(R.id.ll_layout),
					null,
					timeRules,
					findStringIndex(timeRules,
							timeTextView.getText().toString().trim()),
					new PickerView.OnTextClickListener() {

						@Override
						public void onTextClick(String content) {
							onTimePicked(content);
						}
					});
			break;

		case R.id.rl_areaRule:
			AnalyticsLogger
					.logEvent(this, AnalyticsEventKeys.FP_PARK_RECOMMEND_DISTANCE,
							AnalyticsEventKeys.RECOMMEND_RULES_SEARCH_RANGE);

			popStrategy.showRecommendRule(findViewById(R.id.ll_layout), null,
					areaRules,
					findStringIndex(areaRules, areaTextView.getText()
							.toString().trim()),
					new PickerView.OnTextClickListener() {

						@Override
						public void onTextClick(String content) {
							onAreaPicked(content);
						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recommend_rule);
		initPopStrategy();

		initView();
	}
}
