/*
 * Collects a recipient name, mobile number and address for invoicing the parking records chosen in
 * InvoiceSelectionActivity, which passes the record ids and a select-all flag as intent extras.
 * onCreate reads those extras, binds the fields and prefills them from the contact details saved
 * as JSON in preferences after the last successful submission. A commit click checks the network,
 * validates the form, then posts the request. On success the details are saved again, action 302
 * is sent and a confirm dialog leads on to InvoiceHistoryActivity.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Invoice;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;

import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

import java.util.List;

public class InvoiceActivity extends BaseActivity {
	private EditText recipientEdit;
	private EditText telEdit;
	private EditText addressEdit;
	/**
	 * Record ids from the "ext_normal1" extra; they are serialized to a JSON array string when
	 * submitting.
	 */
	private List<String> recordIds;

	/**
	 * Select-all state from the previous screen, sent to the server as a short of 1 or 0.
	 */
	private boolean selectAll;

	private void initView() {
		initHeader();
		titleText.setText("我要发票");
		recipientEdit = (EditText) this.findViewById(R.id.edt_recipient);
		telEdit = (EditText) this.findViewById(R.id.edt_tel);
		addressEdit = (EditText) this.findViewById(R.id.edt_address);
	}

	/**
	 * Checks run in order and return at the first failure, so only one toast appears. The
	 * empty-phone check comes before the pattern so blank input gets its own message. The pattern
	 * accepts 11 digits: a 1, then 3 to 9, then nine more digits. For example, 13812345678 passes
	 * and 12812345678 fails.
	 */
	private boolean validateForm() {
		if (StringUtils.isEmpty(recipientEdit.getText().toString().trim())) {
			showToastText("收件人不能为空");
			return false;
		}
		if (StringUtils.isEmpty(telEdit.getText().toString().trim())) {
			showToastText("联系电话不能为空");
			return false;
		}
		if (!RegexUtils.matches(telEdit.getText().toString().trim(), "^1[3-9]\\d{9}$")) {
			showToastText("请输入正确的手机号码");
			return false;
		}
		if (StringUtils.isEmpty(addressEdit.getText().toString().trim())) {
			showToastText("详细地址不能为空");
			return false;
		}
		return true;
	}

	private void submitInvoice(final String receiver, final String address, final String mobile,
			short allNullFlag, String records) {
		showLoading(R.string.wait);
		NetHelper.create(this).postInvoice(receiver, address, mobile, allNullFlag, records,
				new NetResultListener() {
					@Override
					public void onResult(NetResult result) {
						dismissLoading();
						// Only code 1001 takes the success branch; for any other code,
						// handleResultError decides whether the server message is toasted.
						if (result.code == 1001) {
							Invoice invoice = new Invoice();
							invoice.setReceiver(receiver);
							invoice.setMobile(mobile);
							invoice.setAddress(address);
							// Saved under the same key that restoreSavedInvoice reads, so the next
							// visit prefills these values.
							PrefsProvider.getInstance().putString("parking_invoice_info",
									JSON.toJSONString(invoice));
							// Code 302 is the action that InvoiceSelectionActivity's handleAction
							// reacts to by resetting and reloading its list.
							sendAction(302);
							dialogStrategy.showWarningConfirm("提交成功", "您可在开票记录查看状态", R.string.pp_confirm,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!checkNetwork())
												return;
											dialogStrategy.dismissConfirmDialog();
											startIntent(new Intent(InvoiceActivity.this,
													InvoiceHistoryActivity.class), true);
										}
									});
						} else {
							dismissLoading();
							if (handleResultError(result, false))
								showToastText(result.message);
						}
					}
				});
	}

	private void restoreSavedInvoice() {
		// Returns early when nothing was saved or when the JSON cannot be parsed into an Invoice.
		String json = PrefsProvider.getInstance().getString("parking_invoice_info", "");
		if (StringUtils.isEmpty(json))
			return;
		Invoice invoice = JsonUtil.fromJson(json, Invoice.class);
		if (invoice == null)
			return;
		recipientEdit.setText(invoice.getReceiver());
		// Moves the cursor to the end of the restored text; the two fields below do the same.
		recipientEdit.setSelection(invoice.getReceiver().length());
		telEdit.setText(invoice.getMobile());
		telEdit.setSelection(invoice.getMobile().length());
		addressEdit.setText(invoice.getAddress());
		addressEdit.setSelection(invoice.getAddress().length());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invoice);
		setPageTag("InvoiceActivity");
		initDialogStrategy();
		initPopStrategy();

		// Both extras are put by InvoiceSelectionActivity when its next button is clicked.
		recordIds = getIntent().getStringArrayListExtra("ext_normal1");
		selectAll = getIntent().getBooleanExtra("ext_normal2", false);
		initView();
		restoreSavedInvoice();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_commit:// 提交
			if (!checkNetwork())
				return;
			if (!validateForm())
				return;
			// Argument order is receiver, address, mobile, which differs from the on-screen order
			// of the fields.
			submitInvoice(recipientEdit.getText().toString().trim(), addressEdit.getText()
					.toString().trim(), telEdit.getText().toString().trim(), (short) (selectAll ? 1 : 0),
					JSON.toJSONString(recordIds));
			break;
		}
	}

}
