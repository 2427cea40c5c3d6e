/*
 * Lists the user's invoice records ten per page through CustomListView. onCreate loads page 1 with
 * a progress dialog. Each load-more increments pageIndex, switches operateMode to LOAD_MORE and
 * requests the next page. handleInvoiceListResult then replaces or appends rows, decides whether
 * further pages may exist and shows an empty message when there are none. Tapping a row opens
 * InvoiceDetailActivity for that invoice's id.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.dradaza.adapters.InvoiceAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Invoice;
import com.elmetia.pp.models.Invoices;
import com.elmetia.pp.views.CustomListView;

public class InvoiceHistoryActivity extends BaseActivity {
	private CustomListView listView;
	private RelativeLayout emptyLayout;
	private ImageView emptyIcon;
	private TextView emptyText;

	private InvoiceAdapter invoiceAdapter;
	/**
	 * REFRESH makes the result handler replace the adapter contents; LOAD_MORE makes it append.
	 */
	private CustomListView.OperateMode operateMode = CustomListView.OperateMode.REFRESH;
	/**
	 * One-based page number sent with each request. It is decremented when a request fails, so the
	 * next load-more retries the same page.
	 */
	private int pageIndex = 1;

	private void initView() {
		initHeader();
		titleText.setText("开票记录");
		listView = (CustomListView) this.findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);
		// Paging stays off until the first result arrives.
		listView.setLoadMoreEnabled(false, true);
		invoiceAdapter = new InvoiceAdapter(this, R.layout.act_invoice_item);
		listView.setAdapter(invoiceAdapter);
		listView.setOnLoadListener(new CustomListView.LoadListener() {
			@Override
			public void onLoadMore() {
				pageIndex++;
				operateMode = CustomListView.OperateMode.LOAD_MORE;
				loadInvoices(false);
			}
		});
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_message);
		emptyIcon = (ImageView) findViewById(R.id.iv_messageIcon);
		emptyIcon.setImageResource(R.drawable.do_not_invoice);
		emptyText = (TextView) findViewById(R.id.tv_message);
	}

	private void handleInvoiceListResult(BeanResult result) {
		dismissLoading();
		listView.onRefreshComplete();
		// Re-enabled before the branches below, so each case starts from the same state and only
		// adjusts it.
		listView.setLoadMoreEnabled(true, false);
		listView.resetLoadMoreState();
		switch (result.code) {
			case 1001:
				Invoices invoices = (Invoices) result.bean;
				if (operateMode == CustomListView.OperateMode.REFRESH) {
					invoiceAdapter.replaceItems(invoices.getRows());
				} else {
					invoiceAdapter.addItems(invoices.getRows());
				}
				// A full page of 10 means more may exist, while a short page ends paging. For
				// example, 7 rows on page 2 show the all-loaded footer, but 0 rows with an empty
				// adapter show the empty message instead.
				if (invoices.getRows().size() >= 10) {
					listView.setLoadMoreEnabled(true, false);
				} else {
					if (invoices.getRows().size() <= 0 && invoiceAdapter.isItemsEmpty()) {
						listView.setLoadMoreEnabled(false, true);
						showEmptyMessage("您还没有开票记录");
					} else {
						listView.setLoadMoreEnabled(false, true);
						listView.setNoMoreFooter("已加载所有开票记录");
					}
				}
				break;
			// Code 1002 carries no rows: it marks the end of the list, or the empty state if
			// nothing was loaded.
			case 1002:
				listView.setLoadMoreEnabled(false, true);
				if (invoiceAdapter.isItemsEmpty()) {
					showEmptyMessage("您还没有开票记录");
				} else {
					listView.setNoMoreFooter("已加载所有开票记录");
				}
				break;
			default:
				// Undoes the increment made in onLoadMore.
				pageIndex--;
				if (handleResultError(result, false))
					showToastText(result.message);
				break;
		}
	}

	private void loadInvoices(boolean withProgress) {
		if (withProgress) {
			showLoading(R.string.wait);
		}
		NetHelper.create(this).getInvoices(pageIndex, 10, new BeanCallback() {
			@Override
			public void onBeanResult(BeanResult result) {
				handleInvoiceListResult(result);
			}
		});
	}

	private void showEmptyMessage(String msg) {
		emptyText.setText(msg);
		emptyLayout.setVisibility(View.VISIBLE);
		// Registers the layout as the list's empty view so it appears while the adapter has no
		// items.
		listView.setEmptyView(emptyLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_list);
		setPageTag("InvoiceHistoryActivity");
		initView();
		loadInvoices(true);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!checkNetwork())
				return;
			Intent intent = new Intent(InvoiceHistoryActivity.this, InvoiceDetailActivity.class);
			// Subtracts one because list positions run one ahead of adapter indices here; for
			// example, position 1 maps to items.get(0).
			intent.putExtra("ext_normal1", ((Invoice) invoiceAdapter.items.get(position - 1)).getId());
			startActivity(intent);
		}
	};
}
