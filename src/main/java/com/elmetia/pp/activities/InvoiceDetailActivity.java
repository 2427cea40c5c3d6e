/*
 * Shows one invoice record fetched by id. onCreate binds the text views, then loadInvoiceDetail
 * requests the record using the "ext_normal1" int extra set by InvoiceHistoryActivity's item
 * click. showInvoice fills the views only when the response code is 1001.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Invoice;
import com.elmetia.pp.util.SpanUtils;

public class InvoiceDetailActivity extends BaseActivity {
	private TextView priceView;
	private TextView statusView;
	private TextView dateView;
	private TextView recipientView;
	private TextView phoneView;
	private TextView addressView;
	private TextView freightView;

	private void initView() {
		initHeader();
		titleText.setText("开票记录详情");
		priceView = (TextView) this.findViewById(R.id.tv_price);
		statusView = (TextView) this.findViewById(R.id.tv_status);
		dateView = (TextView) this.findViewById(R.id.tv_date);
		recipientView = (TextView) this.findViewById(R.id.tv_recipient);
		phoneView = (TextView) this.findViewById(R.id.tv_phone);
		addressView = (TextView) this.findViewById(R.id.tv_address);
		freightView = (TextView) this.findViewById(R.id.tv_freight);
	}

	/**
	 * Shows a loading indicator, which the callback dismisses before checking the code. On other
	 * codes, handleResultError decides whether the server message is toasted.
	 */
	private void loadInvoiceDetail(int invoiceId) {
		showLoading(R.string.wait);
		NetHelper.create(this).getInvoice(invoiceId, new BeanCallback() {
			@Override
			public void onBeanResult(BeanResult result) {
				dismissLoading();
				if (result.code == 1001) {
					Invoice invoice = (Invoice) result.bean;
					showInvoice(invoice);
				} else {
					if (handleResultError(result, false))
						showToastText(result.message);
				}
			}
		});
	}

	private void showInvoice(Invoice invoice) {
		// The amount and the unit text are styled with separate colors at the same font size.
		priceView.setText(SpanUtils.buildStyledText(this, invoice.getFormatValue(),
				R.color.color_ff6600, R.dimen.font_16, "元", R.color.color_808284, R.dimen.font_16));
		statusView.setText(invoice.getStatusStr());
		dateView.setText(invoice.getCreate_time());
		recipientView.setText(invoice.getReceiver());
		phoneView.setText(invoice.getMobile());
		addressView.setText(invoice.getAddress());
		freightView.setText(invoice.getFreeShippingStr());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invoice_history_detail);
		setPageTag("InvoiceDetailActivity");
		initView();
		// A missing extra yields id 0, which is still sent in the request.
		loadInvoiceDetail(getIntent().getIntExtra("ext_normal1", 0));
	}

}
