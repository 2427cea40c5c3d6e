/*
 * Shows a list whose first three positions are fixed header rows: user info, share count and like
 * count. These are built from three Zan objects in setData and followed by one row per Zan from
 * the CommonModels rows. getItemViewType maps positions 0, 1 and 2 to their own layouts and
 * everything after them to the list item layout, and getViewTypeCount reports those four types so
 * recycled views match. setData must run before appendRows, since appendRows adds to the zanModels
 * stored by setData as well as to items2.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.models.Zan;
import com.elmetia.pp.util.SpanUtils;
import com.elmetia.pp.views.RoundedImageView;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ZanAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The flattened list the ListView reads: three header Zans followed by the rows. getCount
     * returns its size.
     */
    private List<Zan> items2 = new ArrayList<>();
    /**
     * Holds only the type of the last row built in getView.
     */
    private int viewType;
    /**
     * Stored by setData. The like-count header checks its rows to choose between a styled count
     * and a fallback text.
     */
    CommonModels<Zan> zanModels;

    public ZanAdapter(final Context context) {
        if (!CollectionUtils.isEmpty(items2)) {
            items2.addAll(items2);
        }

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input changes no data but still triggers a redraw. Appended rows go both into
     * zanModels, whose total is replaced, and into items2 after the existing rows.
     */
    public void appendRows(final CommonModels<Zan> models2) {
        if (models2 != null && !CollectionUtils.isEmpty(models2.getRows())) {
            zanModels.getRows().addAll(models2.getRows());
            zanModels.setTotal(models2.getTotal());
            items2.addAll(models2.getRows());
        }

        notifyDataSetChanged();
    }

    /**
     * Clears items2, then tags the three header Zans with their ListType and adds them in order
     * before the rows. The header arguments must be non-null, since setType is called on them. A
     * null models still yields the three header rows.
     */
    public void setData(final CommonModels<Zan> models, final Zan zaninfo, final Zan zanshare, final Zan zancount) {
        items2.clear();
        this.zanModels = models;
        zaninfo.setType(Zan.ListType.USER_INFO);
        items2.add(zaninfo);
        zanshare.setType(Zan.ListType.SHARE_COUNT);
        items2.add(zanshare);
        zancount.setType(Zan.ListType.ZAN_COUNT);
        items2.add(zancount);

        if (models != null && !CollectionUtils.isEmpty(models.getRows())) {
            items2.addAll(models.getRows());
        }

        notifyDataSetChanged();
    }

    public int getCount() {
        return items2.size();
    }

    public Object getItem(final int position) {
        return items2.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    /**
     * The type depends only on the position, not on the Zan's own type: position 0 gives 0, 1
     * gives 1, 2 gives 2, and 5 gives 3.
     */
    public int getItemViewType(final int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        viewType = getItemViewType(position);
        final Zan zan = items2.get(position);

        // Each branch inflates its layout once and caches the views in a holder in the tag. The
        // tag cast works because getItemViewType and getViewTypeCount keep views of different
        // types apart.
        if (viewType == 0) {
            ZanHeadViewHolder holder;

            if (convertView == null) {
                // Inflates with a null parent, so layout params from the root of the item XML are
                // not applied.
                convertView = inflater.inflate(R.layout.act_zan_head_item, null);
                holder = new ZanHeadViewHolder();
                holder.avatar = (RoundedImageView) convertView
                        .findViewById(R.id.iv_avatar);
                holder.rankText = (TextView) convertView
                        .findViewById(R.id.tv_rank);
                holder.totalValueText = (TextView) convertView
                        .findViewById(R.id.tv_totalValue);
                convertView.setTag(holder);
            } else {
                holder = (ZanHeadViewHolder) convertView.getTag();
            }

            // An empty avatar URL falls back to the default drawable. With no balance, the rank
            // and total texts are not set.
            if (!StringUtils.isEmpty(zan.getAvatar())) {
                ImageLoaderHelper.displayImage2(zan.getAvatar(), holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.pp_default_avatar_02);
            }

            if (zan.getUniformBalance() != null) {
                // Each text is a fixed label followed by the value: the level short name for rank,
                // and the total value for the total.
                holder.rankText.setText("等级:" + zan.getUniformBalance().getLevel().getShortname());
                holder.totalValueText.setText("积分:" + zan.getUniformBalance().getTotal_value());
            }
        } else if (viewType == 1) {
            ZanShareViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.act_zan_share_item, null);
                holder = new ZanShareViewHolder();
                holder.shareCountText = (TextView) convertView
                        .findViewById(R.id.tv_shareCount);
                convertView.setTag(holder);
            } else {
                holder = (ZanShareViewHolder) convertView.getTag();
            }

            // Shows the share count followed by a fixed unit suffix.
            holder.shareCountText.setText(zan.getShare() + "次");
        } else if (viewType == 2) {
            ZanTitleViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.act_zan_title_item, null);
                holder = new ZanTitleViewHolder();
                holder.zanCountText = (TextView) convertView
                        .findViewById(R.id.tv_zanCount);
                convertView.setTag(holder);
            } else {
                holder = (ZanTitleViewHolder) convertView.getTag();
            }

            // When there are rows, shows the header's like count as two-part styled text: the
            // count in green and the suffix in dark gray, both at font_16. Otherwise it shows a
            // fixed fallback text.
            if (zanModels != null && !CollectionUtils.isEmpty(zanModels.getRows())) {
                holder.zanCountText.setText(SpanUtils.buildStyledText(context, String.valueOf(zan.getLike()), R.color.green_02BA7C, R.dimen.font_16,
                        "个", R.color.color_3c4248, R.dimen.font_16));
            } else {
                holder.zanCountText.setText("还没有被赞过");
            }
        } else {
            ZanItemViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.act_zan_item, null);
                holder = new ZanItemViewHolder();
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.iv_avatar);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ZanItemViewHolder) convertView.getTag();
            }

            // Tags the avatar with its URL before loading. The image is drawn as a circle through
            // CircleBitmapDisplayer, with the default avatar as the placeholder.
            holder.avatar.setTag(zan.getAvatar());
            ImageLoader.getInstance().displayImage(
                    zan.getAvatar(),
                    holder.avatar,
                    com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsWithDisplayer(
                            R.drawable.pp_default_avatar_02,
                            new CircleBitmapDisplayer()));
            holder.nameText.setText(zan.getNickName());
            holder.timeText.setText(zan.getCreate_time());
        }

        return convertView;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns, 0 to 3.
     */
    public int getViewTypeCount() {
        return 4;
    }

    public final class ZanHeadViewHolder {
        public ImageView avatar;
        public TextView rankText;
        public TextView totalValueText;
    }

    public final class ZanShareViewHolder {
        public TextView shareCountText;
    }

    public final class ZanTitleViewHolder {
        public TextView zanCountText;
    }

    public final class ZanItemViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public TextView timeText;
    }
}
