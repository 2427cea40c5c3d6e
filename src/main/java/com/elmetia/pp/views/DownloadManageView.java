/*
 * Shows the offline map download records held by the activity in a list. After the adapter flags a
 * newly selected record, the next scroll callback scrolls that row fully into view. The
 * constructor builds the list and adapter over the activity's own record list, so callers change
 * that list and then call refreshData to redraw it.
 */
package com.elmetia.pp.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BdOfflineActivity;
import com.dradaza.adapters.OfflineManageAdapter;
import com.elmetia.pp.models.OffLineRecord;

import java.util.ArrayList;

public class DownloadManageView extends InflatingViewBase implements
		AbsListView.OnScrollListener {
	// **** variables*****
	public ArrayList<OffLineRecord> downloadRecords;
	RelativeLayout rootView;
	ListView downloadListView;
	private OfflineManageAdapter downloadAdapter;
	BdOfflineActivity activity;

	// *****constructors****
	public DownloadManageView(Context context) {
		super(context);
		activity = (BdOfflineActivity) context;
		// The activity's list object is shared here, not copied, which is why refreshData can show
		// changes made elsewhere.
		this.downloadRecords = activity.records;
		initViews();
	}

	// initiate views
	@TargetApi(9)
	private void initViews() {
		rootView = (RelativeLayout) inflateView(R.layout.view_offline_downloadmanage);
		downloadListView = (ListView) rootView
				.findViewById(R.id.manage_listview);
		// setOverScrollMode exists from API level 9, which the annotation on this method declares.
		downloadListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		View emptyView = rootView.findViewById(R.id.empty_view);
		downloadListView.setEmptyView(emptyView);
		downloadAdapter = new OfflineManageAdapter(context, downloadRecords);
		downloadListView.setAdapter(downloadAdapter);
		downloadListView.setOnScrollListener(this);
	}

	public View getRootView() {
		return rootView;
	}

	public void refreshData() {
		downloadAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) // select the currently
														// download item once
														// clicked start button
														// from now on.
	{
		// The selectionMade flag is cleared before the search starts, so the adjustment runs at
		// most once per selection, even when the record is not among the visible rows.
		if (downloadAdapter != null && downloadAdapter.selectionMade) {
			OffLineRecord selectedRec = downloadAdapter.selectedRecord;
			if (selectedRec != null && selectedRec.isSelected) {
				downloadAdapter.selectionMade = false;
				for (int i = firstVisibleItem; i < firstVisibleItem
						+ visibleItemCount; i++) {
					if (downloadAdapter.selectedRecord
							.equals(downloadRecords.get(i))) {
						// Child views are indexed from the first visible row, so adapter position
						// i maps to child i - firstVisibleItem.
						View v = view.getChildAt(i - firstVisibleItem);
						// The list scrolls only when the row's bottom lies below the list's
						// bottom, and only by the overlap. For example, a row bottom of 900 and a
						// list bottom of 860 move the list 40 pixels over 250 ms.
						if (v != null)
							if (v.getBottom() > view.getBottom())
								view.smoothScrollBy(v.getBottom()
										- view.getBottom(), 250);

						break;
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
