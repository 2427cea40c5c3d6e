/*
 * Lists the offline maps already downloaded or in progress. The rows are tag headers plus city
 * rows built from each record's MKOLUpdateElement. A city row shows its status text and a progress
 * bar, and it expands into a button bar when tapped. toggleSelection keeps just the most recently
 * tapped record expanded and then triggers a rebind. The buttons hand their actions to the owning
 * BdOfflineActivity: delete, pause, resume and restart download. Viewing the map starts
 * OfflineMapPreviewActivity with the map's coordinates. Analytics events are logged for selection
 * and button taps.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BdOfflineActivity;
import com.elmetia.pp.activities.OfflineMapPreviewActivity;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.OffLineRecord;

import java.util.List;

public class OfflineManageAdapter extends BaseAdapter {
  private List<OffLineRecord> records;

  private BdOfflineActivity activity;

  private LayoutInflater inflater;

  private Context context;

  /**
   * The record whose expansion was last toggled on. It stays set even after that record is
   * collapsed again.
   */
  public OffLineRecord selectedRecord;
  public boolean selectionMade = false;

  /**
   * The context must be a BdOfflineActivity, or the cast throws. The same object also serves as
   * the plain Context used for resource lookups.
   */
  public OfflineManageAdapter(Context context, List<OffLineRecord> records) {
    this.context = context;
    this.activity = (BdOfflineActivity) context;
    this.records = records;
    inflater = LayoutInflater.from(context);
  }

  public class ManageViewHolder {
    public LinearLayout containerLayout;
    public View noneView;
    public TextView cityNameView;
    public TextView pkgSizeView;
    public TextView downRatioView;
    public TextView cityTagView;
    public ImageView arrowView;
    public ProgressBar progressBar;

    public LinearLayout manageLayout;
    public LinearLayout infoLayout;

    public RelativeLayout downCityInfo;

    public Button checkMapButton;
    public Button delMapButton;
    public Button controlButton;

    public View bottomDivider;
  }

  public int getCount() {
    return records.size();
  }

  public Object getItem(int position) {
    return records.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    ManageViewHolder holder;

    final OffLineRecord record = records.get(position);

    if (convertView == null) {
      holder = new ManageViewHolder();
      convertView = inflater.inflate(R.layout.item_offline_manage,
          parent, false);
      holder.containerLayout =
          (LinearLayout) convertView.findViewById(R.id.ll_container);
      holder.noneView = convertView.findViewById(R.id.v_none);
      holder.cityNameView = (TextView) convertView
          .findViewById(R.id.city_name);
      holder.pkgSizeView = (TextView) convertView
          .findViewById(R.id.pkg_size);
      holder.downRatioView = (TextView) convertView
          .findViewById(R.id.down_ratio);
      holder.arrowView = (ImageView) convertView
          .findViewById(R.id.iv_arrow);
      holder.progressBar = (ProgressBar) convertView
          .findViewById(R.id.progress);
      holder.manageLayout =
          (LinearLayout) convertView.findViewById(R.id.manage_layout);
      holder.infoLayout =
          (LinearLayout) convertView.findViewById(R.id.info_layout);
      holder.downCityInfo =
          (RelativeLayout) convertView.findViewById(R.id.down_city_info);
      holder.cityTagView =
          (TextView) convertView.findViewById(R.id.city_tag);
      holder.checkMapButton =
          (Button) convertView.findViewById(R.id.check_map);
      holder.delMapButton =
          (Button) convertView.findViewById(R.id.del_map);
      holder.controlButton =
          (Button) convertView.findViewById(R.id.control);
      holder.bottomDivider =
          convertView.findViewById(R.id.buttom_divider);

      convertView.setTag(holder);
    } else {
      holder = (ManageViewHolder) convertView.getTag();
    }
    // 104: downloading tag row, 103: downloaded tag row
    if (record.type == OffLineRecord.TYPE_DOWNLOAD || record.type == OffLineRecord.TYPE_DOWNLOAD_COMPLETE) {
      holder.noneView.setVisibility(View.GONE);
      holder.cityTagView.setVisibility(View.VISIBLE);
      holder.infoLayout.setVisibility(View.GONE);

      if (record.type == OffLineRecord.TYPE_DOWNLOAD) {
        holder.cityTagView.setText(R.string.downloading);
      } else {
        holder.cityTagView.setText(R.string.download_complete);
      }
    } else {
      // A city row needs both the update element and the city. Without them, the row shows only
      // the placeholder view.
      if (record.update != null && record.city != null) {
        holder.containerLayout.setVisibility(View.VISIBLE);
        holder.noneView.setVisibility(View.GONE);
        holder.cityTagView.setVisibility(View.GONE);
        holder.infoLayout.setVisibility(View.VISIBLE);

        updateStatusText(record.update, holder.downRatioView);

        holder.cityNameView.setText(record.city.cityName);

        holder.pkgSizeView.setText(BdOfflineActivity
            .formatSize(record.city.dataSize));

        // 没有提供byte size搂，用城市进度来表达城市中加载的数据
        if ((record.update.status == MKOLUpdateElement.DOWNLOADING && record.update.ratio != 100)
            || record.update.status == MKOLUpdateElement.SUSPENDED
            || record.update.status == MKOLUpdateElement.WAITING) {
          // show progress
          holder.progressBar.setVisibility(View.VISIBLE);
          // The bar shows for waiting, suspended, or downloading below 100. For example,
          // DOWNLOADING at ratio 100 falls to the else branch and the bar is hidden.
          holder.progressBar.setBackgroundResource(R.drawable.progressbar_style);
          holder.progressBar.setProgress(record.update.ratio);
        } else {
          // Setting a background colour replaces the progress drawable's background, so the shown
          // branch must restore it with setBackgroundResource.
          holder.progressBar.setBackgroundColor(context.getResources().getColor(R.color.pp_page_bg));
          holder.progressBar.setVisibility(View.INVISIBLE);
        }

        holder.arrowView.setSelected(record.isSelected);
        // The arrow state and the button bar both follow isSelected, which toggleSelection flips.
        holder.manageLayout.setVisibility(record.isSelected ? View.VISIBLE : View.GONE);

        // Listeners are set on every bind so that a recycled row's buttons act on this position's
        // record and not the previous one.
        holder.checkMapButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.offlineMapShowMap, AnalyticsEventKeys.offlineMapDownloadedViewMap);
            openPreview(record.update);
          }
        });

        holder.delMapButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.offlineMapDelete, AnalyticsEventKeys.offlineMapDownloadedDelete);
            activity.confirmDelete(record);
          }
        });

        bindButton(holder.controlButton, record);

        // Tapping the city info expands or collapses the row, and the rebind that follows redraws
        // every row.
        holder.downCityInfo
            .setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                toggleSelection(record);
              }
            });
      } else {
        holder.containerLayout.setVisibility(View.GONE);
        holder.noneView.setVisibility(View.VISIBLE);
      }
    }

    return convertView;
  }

  /**
   * Sends the element's latitude and longitude as double extras under these two keys.
   */
  void openPreview(MKOLUpdateElement record) {
    Intent intent = new Intent(activity, OfflineMapPreviewActivity.class);
    intent.putExtra("lat_extra", record.geoPt.latitude);
    intent.putExtra("lng_extra", record.geoPt.longitude);
    activity.startActivity(intent);
  }

  /**
   * Worked trace: with A expanded, tapping B sets B on, A off, and selectedRecord to B. Tapping B
   * again only turns B off and leaves selectedRecord as B. So expanding one record collapses the
   * previous one.
   */
  protected void toggleSelection(OffLineRecord record) {
    record.isSelected = !record.isSelected;
    if (selectedRecord == null) {
      selectedRecord = record;
    } else if (!selectedRecord.equals(record)) {
      AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.offlineMapCancelSelected, AnalyticsEventKeys.offlineMapDownloadedCancelSelect);
      selectedRecord.isSelected = false;
      selectedRecord = record;
    }
    if (record.isSelected) {
      selectionMade = true;
      AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.offlineMapSelected, AnalyticsEventKeys.offlineMapSelectDownloadedCityMap);
    }

    notifyDataSetChanged();
  }

  /**
   * Enabled state, background and colour are reset first because a recycled button may still carry
   * the disabled look from a finished map.
   */
  void bindButton(Button btn, final OffLineRecord record) {
    btn.setEnabled(true);
    btn.setBackgroundResource(R.drawable.pp_offlinemap_control_selector);
    btn.setTextColor(ResourceHelper.getColor(R.color.color_333333));
    // start update
    MKOLUpdateElement update = record.update;
    if (update.update) {
      btn.setText(R.string.down_update);

      btn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          activity.restartDownload(record);
        }
      });
    } else if (update.ratio == 100) {
      // A finished map gets a disabled, greyed button and no new listener. Any old listener stays
      // attached but cannot fire while the button is disabled.
      btn.setText(R.string.start_update);
      btn.setBackgroundResource(R.drawable.pp_offlinemap_control_bg_press);
      btn.setEnabled(false);
      btn.setTextColor(ResourceHelper.getColor(R.color.color_999999));
    } else {
      if (update.status == MKOLUpdateElement.SUSPENDED) {
        btn.setText(R.string.start_download);

        btn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            activity.resumeDownload(record);
          }
        });
      } else if (update.status == MKOLUpdateElement.DOWNLOADING || update.status == MKOLUpdateElement.WAITING) {
        btn.setText(R.string.pause_download);

        btn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            activity.pauseDownload(record);
          }
        });
      } else {
        // Statuses other than SUSPENDED, DOWNLOADING and WAITING also offer resume.
        btn.setText(R.string.start_download);

        btn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            activity.resumeDownload(record);
          }
        });
      }
    }
  }

  /**
   * update.update is read before the null check, so callers must pass a non-null element; getView
   * checks this before calling. For in-progress states the ratio is appended: for example,
   * DOWNLOADING at 42 shows the downloading text followed by "42%".
   */
  public void updateStatusText(MKOLUpdateElement update, TextView view) {
    view.setText("");
    if (update.update) {
      view.setTextColor(activity.getAlertRed());
      view.setText(R.string.has_update);
    } else if (update != null) {
      if (update.ratio == 100) {
        // downloaded
        view.setTextColor(activity.getTipGreen());
        view.setText(R.string.downloaded);
      } else {
        if (update.status == MKOLUpdateElement.DOWNLOADING) {
          // downloading
          view.setTextColor(activity.getAltGreen());
          view.setText(ResourceHelper.getString(R.string.downloading) + update.ratio + "%");
        } else if (update.status == MKOLUpdateElement.FINISHED) {
          // downloaded
          view.setTextColor(activity.getTipGreen());
          view.setText(R.string.downloaded);
        } else if (update.status == MKOLUpdateElement.WAITING) {
          // wait downloading
          view.setTextColor(activity.getPrimaryGreen());
          view.setText(R.string.wait_down);
        } else if (update.status == MKOLUpdateElement.SUSPENDED) {
          // paused
          view.setTextColor(activity.getRedColor());
          view.setText(ResourceHelper.getString(R.string.paused) + update.ratio + "%");
        } else {
          // net error
          view.setTextColor(activity.getRedColor());
          view.setText(ResourceHelper.getString(R.string.net_error_paused) + update.ratio + "%");
        }
      }
    }
  }

}
