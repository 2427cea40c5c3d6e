/*
 * Shows the offline-map city list as rows of three kinds, chosen by the record's type: text-only
 * tag rows, parent rows that can expand, and plain city rows. A parent row that is selected
 * expands in place. It lists its child cities inside childsLayout, and each child's record is
 * looked up through the owning BdOfflineActivity. Both city rows and child rows get their status
 * text from updateStatusText. That method colours and labels an MKOLUpdateElement. The activity
 * also supplies the size formatting and the colours, so this adapter works only inside that
 * activity.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BdOfflineActivity;
import com.elmetia.pp.models.OffLineRecord;
import lib.log.util.LogUtils;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
  private List<OffLineRecord> records;

  private BdOfflineActivity activity;

  private OffLineRecord selectedRecord;
  /**
   * Public flag that setSelectedRecord sets to true. Nothing in this class ever sets it back to
   * false.
   */
  public boolean selectionMade = false;

  private LayoutInflater inflater;

  /**
   * The context is cast to BdOfflineActivity, so any other context throws ClassCastException here.
   * The list is kept by reference, so changes the caller makes to it appear after
   * notifyDataSetChanged.
   */
  public CityListAdapter(Context context, List<OffLineRecord> records) {
    this.activity = (BdOfflineActivity) context;
    this.records = records;
    inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return records.size();
  }

  public Object getItem(int position) {
    return records.get(position);
  }

  /**
   * The id is just the position, so ids are not stable when records are inserted or removed.
   */
  public long getItemId(int position) {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    CityViewHolder holder;

    final OffLineRecord record = records.get(position);
    // The index is rewritten on every bind, so it follows the record's current position in the
    // list.
    record.index = position; // Save position in record

    if (convertView == null) {
      holder = new CityViewHolder();
      // attachToRoot is false because the ListView attaches the returned row itself.
      convertView = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.item_offline_citys, parent, false);
      holder.cityNameView = (TextView) convertView.findViewById(R.id.city_name);
      holder.pkgSizeView = (TextView) convertView.findViewById(R.id.pkg_size);
      holder.downRatioView = (TextView) convertView.findViewById(R.id.down_ratio);
      holder.tagView = (TextView) convertView.findViewById(R.id.city_tag);
      holder.dividerView = convertView.findViewById(R.id.divider);
      holder.stateView = (ImageView) convertView.findViewById(R.id.iv_state);
      holder.cityLayout = (LinearLayout) convertView.findViewById(R.id.city_layout);
      holder.childsLayout = (LinearLayout) convertView.findViewById(R.id.childs_layout);
      holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
      // The holder is stored on the row so that a recycled row skips the findViewById lookups.
      convertView.setTag(holder);
    } else {
      holder = (CityViewHolder) convertView.getTag();
    }
    // 100: tag row
    if (record.type == OffLineRecord.TYPE_TAG) {
      holder.cityLayout.setVisibility(View.GONE);
      holder.tagView.setVisibility(View.VISIBLE);
      holder.tagView.setText(record.tagName);
    } else {
      holder.cityLayout.setVisibility(View.VISIBLE);
      holder.cityLayout.setTag(record);
      holder.tagView.setVisibility(View.GONE);

      holder.cityNameView.setText(record.city.cityName);

      // Both fields are cleared first because parent rows never set them, and a recycled row would
      // otherwise keep the previous city's values.
      holder.downRatioView.setText("");
      holder.pkgSizeView.setText("");

      // 102: city with child cities
      if (record.type == OffLineRecord.TYPE_PRVI) {
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.arrowView.setSelected(record.isSelected);
        holder.stateView.setVisibility(View.INVISIBLE);
      } else {
        holder.arrowView.setVisibility(View.INVISIBLE);
        holder.stateView.setVisibility(View.VISIBLE);

        // 市级城市显示大小
        holder.pkgSizeView.setText(BdOfflineActivity.formatSize(record.city.dataSize));

        // The text stays empty when update is null. The state icon below is marked selected only
        // in that no-element case.
        updateStatusText(record.update, holder.downRatioView);
        // 更新city状态为未下载
        if (record.update == null) {
          holder.stateView.setSelected(true);
        } else {
          holder.stateView.setSelected(false);
        }
      }

      if (record.type == OffLineRecord.TYPE_PRVI && record.isSelected) {
        // 显示子城市列表
        holder.childsLayout.setVisibility(View.VISIBLE);
        // Existing child rows are rebound in place and missing ones are appended. Child records
        // come from the activity's map, keyed by the child's cityID as a string; for example,
        // cityID 131 gives the key "131".
        for (int j = 0; j < record.city.childCities.size(); j++) {
          if (j >= holder.childsLayout.getChildCount()) {
            View childView = createChildView((OffLineRecord) activity.getRecordsByCityId().get("" + record.city.childCities.get(j).cityID));
            holder.childsLayout.addView(childView);
          } else {
            View childView = holder.childsLayout.getChildAt(j);
            bindCityView(childView, (OffLineRecord) activity.getRecordsByCityId().get("" + record.city.childCities.get(j).cityID));
            if (j == record.city.childCities.size()-1) {
              // Rows beyond the last child are hidden rather than removed, so a later parent with
              // more children can reuse them. For example, with 5 rows present and 3 children,
              // rows 3 and 4 become GONE.
              for (int k = j+1; k < holder.childsLayout.getChildCount(); k++) {
                holder.childsLayout.getChildAt(k).setVisibility(View.GONE);
              }
            }
          }
        }
      } else {
        holder.childsLayout.setVisibility(View.GONE);
      }

    }
    return convertView;
  }

  public View createChildView(final OffLineRecord record) {
    // The row is inflated with no parent, so it is built without a parent's layout params before
    // addView attaches it.
    View convertView = inflater.inflate(R.layout.item_offline_child, null);
    convertView.setTag(record);
    bindCityView(convertView, record);
    return convertView;
  }

  public void bindCityView(View view, final OffLineRecord record) {
    // The row is forced visible because rebinding may reuse a child row that an earlier parent
    // hid.
    view.setVisibility(View.VISIBLE);
    view.setTag(record);
    TextView cityNameView = (TextView) view.findViewById(R.id.city_name);
    cityNameView.setText(record.city.cityName);
    TextView pkgSizeView = (TextView) view.findViewById(R.id.pkg_size);
    pkgSizeView.setText(BdOfflineActivity.formatSize(record.city.dataSize));
    TextView downRatioView = (TextView) view.findViewById(R.id.down_ratio);
    ImageView stateView = (ImageView) view.findViewById(R.id.iv_state);

    updateStatusText(record.update, downRatioView);
    // 更新city状态为未下载
    if (record.update == null) {
      stateView.setSelected(true);
    } else {
      stateView.setSelected(false);
    }
  }

  /**
   * The text is cleared first, so a null element shows nothing. The checks go in this order: the
   * update flag, then a ratio of 100, then the status. So a ratio of 100 with status SUSPENDED
   * still shows the downloaded text.
   */
  public void updateStatusText(MKOLUpdateElement update, TextView view) {
    view.setText("");
    if (update != null) {
      if (update.update) {
        // has update
        view.setTextColor(activity.getAlertRed());
        view.setText(R.string.has_update);
      } else if (update.ratio == 100) {
        // downloaded
        view.setTextColor(activity.getTipGreen());
        view.setText(R.string.downloaded);
      } else {
        if (update.status == MKOLUpdateElement.DOWNLOADING) {
          // downloading
          view.setTextColor(activity.getAltGreen());
          view.setText(R.string.downloading);
        } else if (update.status == MKOLUpdateElement.WAITING) {
          // wait downloading
          view.setTextColor(activity.getPrimaryGreen());
          view.setText(R.string.wait_down);
        } else if (update.status == MKOLUpdateElement.SUSPENDED) {
          // paused
          view.setTextColor(activity.getRedColor());
          view.setText(R.string.paused);
        } else if (update.status == 10) {
          // download error
          view.setTextColor(activity.getRedColor());
          view.setText(R.string.download_error);
        } else {
          // net error
          LogUtils.log("status： " + update.status);
          view.setTextColor(activity.getRedColor());
          view.setText(R.string.net_error_paused);
        }
      }
    }
  }

  public OffLineRecord getSelectedRecord() {
    return selectedRecord;
  }

  /**
   * Records the choice and raises selectionMade. Passing null still sets the flag.
   */
  public void setSelectedRecord(OffLineRecord selectedRecord) {
    this.selectedRecord = selectedRecord;
    selectionMade = true;
  }

  /**
   * Caches one row's views for reuse. childsLayout keeps its child rows across binds.
   */
  public class CityViewHolder {
    public TextView cityNameView;
    public TextView pkgSizeView;
    public TextView downRatioView;
    public TextView tagView;
    public View dividerView;
    public ImageView stateView;
    public ImageView arrowView;

    public LinearLayout cityLayout;
    public LinearLayout childsLayout;
  }
}
