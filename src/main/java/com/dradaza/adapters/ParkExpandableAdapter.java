/*
 * Shows cities as groups and their FinderPark entries as children. parkList must run parallel to
 * cityList, so group i's children sit at parkList index i. Group and child views are recycled
 * through a holder stored in the view tag. Child rows show the park name, address, size in K, and
 * a status text whose color and icon selection depend on the park's status code. The context
 * parameter is not stored; views are inflated from the parent's context.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;

import java.util.List;

public class ParkExpandableAdapter extends BaseExpandableListAdapter {
    private List<City> cityList;
    private List<List<FinderPark>> parkList;

    /**
     * Keeps references to the given lists, so later changes to them appear after
     * notifyDataSetChanged.
     */
    public ParkExpandableAdapter(final Context context, final List<City> list, final List<List<FinderPark>> childs) {
        this.cityList = list;
        this.parkList = childs;
    }

    public Object getChild(final int groupPosition, final int childPosition) {
        // Throws if either index is outside its list, so cityList and parkList must have the same
        // length.
        return parkList.get(groupPosition).get(childPosition);
    }

    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are just positions, matching hasStableIds returning false.
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder holder;
        final FinderPark park = parkList.get(groupPosition).get(childPosition);

        // Inflates with attachToRoot false so the list attaches the row itself. The holder is
        // saved in the tag so recycled views skip findViewById.
        if (convertView == null) {
            holder = new ChildViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_offline_allcity_child, parent, false);
            holder.divider = (View) convertView.findViewById(R.id.divider);
            holder.parkName = (TextView) convertView.findViewById(R.id.tv_parkName);
            holder.parkAddress = (TextView) convertView.findViewById(R.id.tv_parkAddress);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.pkgSizeText = (TextView) convertView.findViewById(R.id.tv_pkgSize);
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.parkName.setText(park.getPark());
        holder.parkAddress.setText(park.getAddress());
        // Shows the raw file size number with a K suffix; for example, 250 becomes "250K".
        holder.pkgSizeText.setText(park.getFile_size() + "K");
        // The color is reset to green on every bind, because a recycled view may still be red from
        // an earlier status-105 row.
        holder.stateText.setTextColor(ResourceHelper.getColor(R.color.green));

        // Status 102 marks downloadIcon selected. Any other status clears the selection, and
        // status 105 also turns the state text red.
        if (park.getStatus() == 102) {
            holder.downloadIcon.setSelected(true);
        } else {
            holder.downloadIcon.setSelected(false);

            if (park.getStatus() == 105) {
                holder.stateText.setTextColor(ResourceHelper.getColor(R.color.red));
            }
        }

        holder.stateText.setText(park.getStatusStr());
        return convertView;
    }

    public int getChildrenCount(final int groupPosition) {
        // A null inner list for the group throws here.
        return parkList.get(groupPosition).size();
    }

    public Object getGroup(final int groupPosition) {
        return cityList.get(groupPosition);
    }

    public int getGroupCount() {
        return cityList.size();
    }

    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final City city = cityList.get(groupPosition);
        GroupViewHolder holder;

        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_offline_allcity_group, parent, false);
            holder.divider = (View) convertView.findViewById(R.id.divider);
            holder.cityName = (TextView) convertView.findViewById(R.id.tv_cityName);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.cityName.setText(city.getCity());

        // The arrow switches between the top and bottom drawables with the group's expanded state.
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.top);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.bottom);
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Every child is selectable, so child click listeners fire.
        return true;
    }

    /**
     * Caches the group row views found once at inflation.
     */
    public class GroupViewHolder {
        public View divider;
        public TextView cityName;
        public ImageView arrowIcon;
    }

    /**
     * Caches the child row views found once at inflation; getChildView fills the name, address,
     * size, state and icon.
     */
    public class ChildViewHolder {
        public View divider;
        public TextView parkName;
        public TextView parkAddress;
        public TextView stateText;
        public TextView pkgSizeText;
        public ImageView downloadIcon;
        public ProgressBar progressBar;
    }
}
