/*
 * Lets the user pay by typing a card number. A text watcher enables the next button once the input
 * is longer than five characters. On tap, checkCardType maps the length to type 2 for 6–8
 * characters or type 3 for 10–12. Type 2 pays by card number and type 3 queries an order; results
 * reach the inherited orderResultListener.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.elmetia.pp.R;
import com.elmetia.pp.views.EditTextWithDel;

import lib.text.util.StringUtils;

/**
 * 卡类支付
 */
public class PayByCardActivity extends BaseActivityWithOrder {
	private EditTextWithDel cardInput;
	private Button nextButton;
	private String cardNumber, cardPayParam;
	/**
	 * Lets onResume tell the first resume from returns to this screen.
	 */
	private boolean firstResume = true;

	private TextWatcher cardTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// More than five characters matches the shortest accepted card length of six.
			orderStrategy.applyButtonState(cardInput, nextButton, s.length() > 5, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cardpay);
		setPageTag("PayByCardActivity");
		initOrderStrategy();
		orderInfo.setListener(orderResultListener);
		channelCode = "QRScanActivity";
		initView();
	}

	private void initView() {
		initHeader();
		titleText.setText(getString(R.string.pp_pm_cardpay_title));
		cardInput = (EditTextWithDel) findViewById(R.id.edt_cardNo);
		cardInput.setBackgroundColor(getResources().getColor(R.color.transparent));
		cardInput.addTextChangedListener(cardTextWatcher);
		nextButton = (Button) findViewById(R.id.btn_next);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			cardNumber = cardInput.getText().toString();
			// For example, 7 characters gives 2, 9 gives 0 and a toast, and 11 gives 3.
			int cardType = checkCardType(cardNumber);
			if (cardType == 0) {
				showToast(R.string.pp_pm_card_not_error);
				return;
			}
			showLoadingText(getString(R.string.pp_pm_get_order));
			// The pay type is set before either order call so the request carries it.
			orderInfo.setPayType(cardType);
			if (cardType == 2) {
				orderInfo.payByCardNumber(cardNumber, cardPayParam);
			} else if (cardType == 3) {
				orderInfo.queryOrder(cardNumber, 0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume applies the length rule to the trimmed text. Later resumes enable the
		// button regardless of length, and checkCardType still rejects bad input on tap.
		if (firstResume) {
			firstResume = false;
			orderStrategy.applyButtonState(cardInput, nextButton, cardInput.getText().toString().trim().length() > 5, R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
		} else {
			nextButton.setEnabled(true);
		}
	}

	/**
	 * Uses the untrimmed length, unlike onResume, so surrounding spaces count toward the range.
	 */
	private int checkCardType(String cardNumber) {
		if (!StringUtils.isEmpty(cardNumber)) {
			if (cardNumber.length() >= 6 && cardNumber.length() <= 8) {
				return 2;
			}

			if (cardNumber.length() <= 12 && cardNumber.length() >= 10) {
				return 3;
			}
		}
		return 0;
	}
}
