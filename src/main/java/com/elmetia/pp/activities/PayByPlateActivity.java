/*
 * Only inflates the plate payment layout and sets its page tag.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;

import com.elmetia.pp.R;

/**
 * 车牌支付
 */
public class PayByPlateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_by_plate);
		setPageTag("PayByPlateActivity");
	}
}
