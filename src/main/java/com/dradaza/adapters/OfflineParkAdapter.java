/*
 * Feeds an expandable list in which each group is a city and its children are that city's offline
 * parks. parkGroups is kept parallel to cities, so parkGroups.get(i) holds the parks of
 * cities.get(i). Tapping a row in certain statuses goes through selectPark, which keeps at most
 * one park selected and opens that row's bar with update and delete buttons. Update marks the park
 * as downloading, removes it from the data cache and hands it to the hosting PPOfflineActivity's
 * download view, so the context must be that activity. Delete asks for confirmation, then removes
 * the park's data, its list entries and its map directory, and sends a refresh broadcast.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.PPOfflineActivity;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import lib.text.core.CityCodeUtil;
import app.file.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineParkAdapter extends BaseExpandableListAdapter {

    /**
     * The park chosen through selectPark, kept so that choosing a different park can clear the
     * earlier one's flag; it is null until the first tap.
     */
    public FinderPark selectedPark;
    /**
     * Group index of the last tapped row, written by the row click handler and not read inside
     * this class.
     */
    public int groupPosition;
    /**
     * Raised by selectPark whenever the current park ends up selected, and never set back to false
     * in this class.
     */
    public boolean hasSelection = false;
    private Context context;

    /**
     * Must stay the same length and order as parkGroups, because group counts come from cities
     * while children come from parkGroups.
     */
    private List<City> cities;
    private List<List<FinderPark>> parkGroups;


    public OfflineParkAdapter(Context context, List<City> cities, List<List<FinderPark>> parkGroups) {
        this.context = context;
        this.cities = cities;
        this.parkGroups = parkGroups;
    }

    /**
     * Toggles the tapped park and then clears any other selected park, so at most one stays
     * selected. For example, with A selected, tapping B makes B true, sets A false and stores B;
     * tapping B again sets B false while selectedPark stays B.
     */
    protected void selectPark(FinderPark park) {
        park.setSelected(!park.isSelected());

        if (selectedPark == null) {
            selectedPark = park;
        } else {
            if (!selectedPark.equals(park)) {
                selectedPark.setSelected(false);
                selectedPark = park;
            }
        }

        if (selectedPark.isSelected()) hasSelection = true;

        // Redraws the rows so the arrow icon and the management bar follow the new flags.
        notifyDataSetChanged();
    }

    /**
     * Broadcasts action "normal_action" with code 106 and the offline activity's tag, so that
     * receivers registered for that action can tell this refresh apart from other broadcasts.
     */
    public void sendRefreshBroadcast() {
        Intent intent = new Intent("normal_action");
        intent.putExtra("extra_action", 106);
        intent.putExtra("tag_action", "PPOfflineActivity");
        context.sendBroadcast(intent);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parkGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list does not rely on
        // them once items are removed.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;

        final FinderPark park = parkGroups.get(groupPosition).get(childPosition);
        // On first use the layout is inflated and its views are cached in a holder on the tag; a
        // recycled view reuses that holder.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_offline_mgr_child, parent, false);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.tvParkName = (TextView) convertView.findViewById(R.id.tv_parkName);
            holder.tvParkAddress = (TextView) convertView.findViewById(R.id.tv_parkAddress);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            holder.tvPkgSize = (TextView) convertView.findViewById(R.id.tv_pkgSize);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.llMgr = (LinearLayout) convertView.findViewById(R.id.ll_mgr);
            holder.btnUpdate = (Button) convertView.findViewById(R.id.btn_update);
            holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The group and child positions are recorded here so the delete confirmation can read,
        // from the button's tag, which list entries to remove.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("GroupPosition", groupPosition);
        map.put("ChildPosition", childPosition);
        holder.btnDel.setTag(map);

        holder.tvParkName.setText(park.getPark());
        holder.tvParkAddress.setText(park.getAddress());
        // The size is shown as the raw file_size value followed by "K".
        holder.tvPkgSize.setText(park.getFile_size() + "K");
        // The update flag chooses a red label; otherwise the label is green and shows the park's
        // status text.
        if (park.isUpdate()) {
            holder.tvState.setTextColor(ResourceHelper.getColor(R.color.red));
            holder.tvState.setText("有更新");
        } else {
            holder.tvState.setTextColor(ResourceHelper.getColor(R.color.green));
            holder.tvState.setText(park.getStatusStr());
        }
        // Status 102 always hides the bar, and 105 turns the label red. Status 101 shows the bar
        // and replaces the label with the percent, even over the update label: with a percent of
        // 40, the bar sits at 40 and the label ends in "40%".
        if (park.getStatus() != 102) {
            if (park.getStatus() == 105) {
                holder.tvState.setTextColor(ResourceHelper.getColor(R.color.red));
            }

            // the progress bar is only shown while downloading (status 101)
            if (park.getStatus() == 101) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(park.getPercent());
                holder.tvState.setText("下载中" + park.getPercent() + "%");
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // Views are recycled, so both branches must set the bar's visibility and the arrow icon,
        // or a collapsed row could keep an earlier row's open bar.
        if (park.isSelected()) {
            holder.llMgr.setVisibility(View.VISIBLE);
            holder.ivArrow.setImageResource(R.drawable.top);

            // The update button is enabled only for parks flagged as having an update; otherwise
            // it is greyed out and disabled.
            if (park.isUpdate()) {
                holder.btnUpdate.setEnabled(true);
                holder.btnUpdate.setTextColor(context.getResources().getColor(R.color.black));
                holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 101 is set before the redraw so the row shows the progress bar at
                        // once, and clearing the update flag drops the update label.
                        park.setStatus(101);
                        AppApplication.getInstance().dataCacheManager.removeParkFromCities(park);
                        park.setUpdate(false);

                        notifyDataSetChanged();

                        ((PPOfflineActivity) context).downloadView.startDownloadService(park);
                    }
                });
            } else {
                holder.btnUpdate.setTextColor(context.getResources().getColor(R.color.gray));
                holder.btnUpdate.setEnabled(false);
            }

            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ConfirmDialog dialog = new ConfirmDialog(context, R.style.confirm_dialog,
                            R.layout.dlg_common_confirm,
                            R.id.tv_msg, context.getString(R.string.pp_prompt_delete),
                            R.id.tv_prompt, "使用停车场离线地图，找车时无需网络，不费流量。",
                            R.id.btn_left, context.getString(R.string.pp_confirm),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View button) {
                                    // Runs only after the user confirms in the dialog; cancel has
                                    // no handler.
                                    AppDataStore.getInstance().deleteParkData(park);

                                    // v is the delete button, and its tag holds the positions
                                    // recorded at the last bind of this row.
                                    Map<String, Integer> map = (HashMap<String, Integer>) v.getTag();
                                    int groupPosition = map.get("GroupPosition");
                                    int childPosition = map.get("ChildPosition");

                                    // When a city loses its last park, its group and its city are
                                    // removed at the same index so the two lists stay aligned. For
                                    // example, deleting the only park of group 2 removes
                                    // parkGroups[2] and cities[2], and later groups shift down by
                                    // one.
                                    parkGroups.get(groupPosition).remove(childPosition);
                                    if (parkGroups.get(groupPosition).size() <= 0) {
                                        parkGroups.remove(groupPosition);
                                        cities.remove(groupPosition);
                                    }

                                    // The list is redrawn before the file work, so it updates even
                                    // if clearing the directory throws.
                                    notifyDataSetChanged();

                                    try {
                                        // The directory is built from the city code and the park
                                        // id under the ParkMap folder.
                                        String path = "/data/data/com.elmetia.pp/Files/ParkMap"
                                                + File.separator + CityCodeUtil.getCityCode(park
                                                .getCity()) + File.separator + park.getPark_id() + File.separator;
                                        FileUtils.clearDirectoryAt(path);

                                        // The broadcast is sent only if the lines above it did not
                                        // throw; any exception is printed and swallowed.
                                        sendRefreshBroadcast();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            R.id.btn_right, context.getString(R.string.pp_cancel),
                            null, false, null);
                    dialog.show();
                }
            });
        } else {
            holder.ivArrow.setImageResource(R.drawable.bottom);
            holder.llMgr.setVisibility(View.GONE);
        }


        holder.rlContent.setTag(map);
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses 100, 106 and 104 react to a tap; in every other status, tapping
                // the row does nothing.
                if (park.getStatus() == 100
                        || park.getStatus() == 106
                        || park.getStatus() == 104) {
                    Map<String, Integer> map = (HashMap<String, Integer>) v.getTag();
                    OfflineParkAdapter.this.groupPosition = map.get("GroupPosition");


                    selectPark(park);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return parkGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cities.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count comes from cities, so cities must never be longer than parkGroups.
        return cities.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    /**
     * Shows only the city name, using the same inflate-or-reuse holder pattern as the child rows.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        City city = cities.get(groupPosition);
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_offline_mgr_group, parent, false);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.tvCityName = (TextView) convertView.findViewById(R.id.tv_cityName);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.tvCityName.setText(city.getCity());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's view lookups so recycled rows skip findViewById.
     */
    public class ChildViewHolder {
        public View divider;
        public TextView tvParkName;
        public TextView tvParkAddress;
        public TextView tvState;
        public TextView tvPkgSize;
        public ImageView ivArrow;
        public ProgressBar progressBar;
        public RelativeLayout rlContent;
        public LinearLayout llMgr;
        public Button btnUpdate;
        public Button btnDel;
    }

    public class GroupViewHolder {
        public View divider;
        public TextView tvCityName;
    }
}
