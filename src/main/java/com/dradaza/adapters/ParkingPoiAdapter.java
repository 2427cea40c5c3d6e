/*
 * Binds one parking place row: its name with a width limit, its distance from the cached user
 * location, total and free space text, a price label, and up to four tag icons. bindView builds
 * these parts in turn. hasSpecialTag decides both whether iv_contracted shows and, through
 * getDisplayTags, whether the first tag is dropped from the icon row. getDisplayTags caps the
 * icons at three when a usual fee exists and at four otherwise. bindTags then fills that many
 * slots, each with its own listener that resizes the image to a 16dp height once it has loaded.
 */
package com.dradaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.ChargeFee;
import com.elmetia.pp.models.ParkSapceDetail;
import com.elmetia.pp.models.ParkTag;
import com.elmetia.pp.models.Poi;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

public class ParkingPoiAdapter extends BaseListAdapter<Poi> {

    public ParkingPoiAdapter(Context context, int itemResId) {
        super(context, itemResId);
    }

    // 为每个标签图片创建监听，加载完成后按 16dp 高度等比缩放宽度
    private List<ImageLoadingListener> createImageListeners(int tagCount) {
        // Returns exactly tagCount listeners, and bindTags picks them by slot index, so the list
        // must be at least as long as the number of icons loaded. A tagCount of zero gives an
        // empty list.
        List<ImageLoadingListener> listeners = new ArrayList<>();

        int loopCount = tagCount;

        for (int i = 0; i < loopCount; i++) {
            ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The width is scaled to keep the bitmap's aspect ratio at a fixed 16dp
                    // height. Example: a 120×40 bitmap, at a density where 16dp is 48px, gets a
                    // width of 120 × 48 / 40 = 144px. Multiplying by 1.0F makes the division
                    // float, so the value is truncated only once, at the int cast.
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    int desHeight = ScreenUtils.dp2px(context, 16.0F);
                    // The cast needs the icon's parent to be a LinearLayout; any other kind of
                    // layout params throws ClassCastException.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.width = (int) (width * desHeight * 1.0F / height);
                    layoutParams.height = desHeight;
                    view.setLayoutParams(layoutParams);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
            listeners.add(imageLoadingListener);
        }
        return listeners;
    }

    /**
     * Returns the first run of digits in input, or "" if there is none. Because \\d* also matches
     * an empty string at each non-digit position, the loop skips empty matches until it reaches a
     * digit run. Example: "x12.5/h" gives "12", because the dot ends the run, and "free" gives "".
     */
    private String extractFirstNumber(String input) {
        // 定义一个正则表达式模式，用于匹配连续的数字
        Pattern pattern = Pattern.compile("\\d*");

        // 使用 Matcher 查找匹配的结果
        Matcher matcher = pattern.matcher(input);

        // 如果找到匹配的结果，将其返回；否则返回空字符串
        while (matcher.find()) {
            // 找到第一个非空匹配的组，即认为是我们要提取的数字
            if (!"".equals(matcher.group())) {
                return matcher.group();
            }
        }

        return "";
    }

    /**
     * Returns the tags to show as icons. When hasSpecialTag is true, the first tag is dropped,
     * whichever tag sits first, and the copy made for this leaves the item's own list unchanged.
     * The result is then capped at three tags when a usual fee exists and four otherwise. Example:
     * six tags including the special one, plus a fee, become five after the drop and then the
     * first three. Without the drop, a capped result is a subList view of the item's list.
     */
    private List<ParkTag> getDisplayTags(Poi item) {
        List<ParkTag> temp = item.getTags();
        if (CollectionUtils.isEmpty(temp)) {
            return new ArrayList<>();
        }
        // 含特殊标签时移除第一个标签
        if (hasSpecialTag(temp)) {
            if (temp.size() > 0) {
                temp = new ArrayList<>(temp.subList(1, temp.size()));
            }
        }
        if (item.getUsual_fee() != null) {
            if (temp.size() > 3) {
                return temp.subList(0, 3);
            }
        } else {
            if (temp.size() > 4) {
                return temp.subList(0, 4);
            }
        }
        return temp;
    }

    /**
     * The free-space count sets the colour: below 10 is red, 10 to 29 is orange, and 30 and up is
     * green.
     */
    private SpannableString buildSpaceText(ParkSapceDetail detail) {
        int realtimeNo = detail.getRealtimeNo();
        int firstColor;
        if (realtimeNo < 10) {
            firstColor = ResourceHelper.getColor(R.color.red_F44532);
        } else if (realtimeNo >= 10 && realtimeNo < 30) {
            firstColor = ResourceHelper.getColor(R.color.orange_E3A401);
        } else {
            firstColor = ResourceHelper.getColor(R.color.green_02BA7C);
        }
        // The shown free text is realtime_desc when it is set, otherwise realtimeNo, but the
        // colour always comes from realtimeNo. The total is padded with three spaces, and that
        // padding lies inside the dark span.
        String realTime, total = detail.getTotal() + "   ";
        if (StringUtils.isEmpty(detail.getRealtime_desc())) {
            realTime = realtimeNo + "";
        } else {
            realTime = detail.getRealtime_desc();
        }

        if (detail.getTotal() > 0) {
            String content = "总车位:" + total + "空车位:" + realTime;
            SpannableString spannableString = new SpannableString(content);
            // Offsets come from the prefix lengths, and "总车位:" is 4 characters. Example: a total
            // of 50 and a free text of "12" give "总车位:50   空车位:12". The total span then covers 4
            // to 9 and the free span covers 13 to 15.
            spannableString.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.color_333333)), 4, 4 + total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(firstColor), ("总车位:" + total + "空车位:").length(), ("总车位:" + total + "空车位:" + realTime).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            // When the total is zero or less, only the free part is shown, coloured from index 4
            // to the end. Example: "空车位:12" is coloured from 4 to 6.
            String content = "空车位:" + realTime;
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ForegroundColorSpan(firstColor), 4, ("空车位:" + realTime).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

    }


    private void bindTags(ViewHolder holder, List<ParkTag> temp) {
        if (CollectionUtils.isEmpty(temp)) {
            // An empty tag list hides the whole icon row and loads nothing.
            holder.setVisibility(R.id.ll_tag_1, View.GONE);
            return;
        }
        // The count is capped at 4 to match the four slots, iv_tag_11 to iv_tag_14. Each visible
        // slot uses the listener at its own index.
        int tagCount = temp.size();
        if (tagCount > 4)
            tagCount = 4;
        List<ImageLoadingListener> listeners = createImageListeners(tagCount);
        // Lists longer than four leave the row untouched, but lists from getDisplayTags never hold
        // more than four. Unused slots are set to GONE, so a reused holder does not keep icons
        // from an earlier item.
        if (temp.size() <= 4) {
            holder.setVisibility(R.id.ll_tag_1, View.VISIBLE);
            if (temp.size() == 1) {
                holder.setVisibility(R.id.iv_tag_11, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_12, View.GONE);
                holder.setVisibility(R.id.iv_tag_13, View.GONE);
                holder.setVisibility(R.id.iv_tag_14, View.GONE);
                holder.loadImageWithListener(R.id.iv_tag_11, temp.get(0).getIcon(),0,listeners.get(0));
            } else if (temp.size() == 2) {
                holder.setVisibility(R.id.iv_tag_11, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_12, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_13, View.GONE);
                holder.setVisibility(R.id.iv_tag_14, View.GONE);
                holder.loadImageWithListener(R.id.iv_tag_11,  temp.get(0).getIcon(),0,listeners.get(0));
                holder.loadImageWithListener(R.id.iv_tag_12,  temp.get(1).getIcon(),0,listeners.get(1));
            } else if (temp.size() == 3) {
                holder.setVisibility(R.id.iv_tag_11, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_12, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_13, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_14, View.GONE);
                holder.loadImageWithListener(R.id.iv_tag_11,  temp.get(0).getIcon(),0,listeners.get(0));
                holder.loadImageWithListener(R.id.iv_tag_12,  temp.get(1).getIcon(),0,listeners.get(1));
                holder.loadImageWithListener(R.id.iv_tag_13,  temp.get(2).getIcon(),0,listeners.get(2));
            } else {
                holder.setVisibility(R.id.iv_tag_11, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_12, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_13, View.VISIBLE);
                holder.setVisibility(R.id.iv_tag_14, View.VISIBLE);
                holder.loadImageWithListener(R.id.iv_tag_11,  temp.get(0).getIcon(),0,listeners.get(0));
                holder.loadImageWithListener(R.id.iv_tag_12,  temp.get(1).getIcon(),0,listeners.get(1));
                holder.loadImageWithListener(R.id.iv_tag_13,  temp.get(2).getIcon(),0,listeners.get(2));
                holder.loadImageWithListener(R.id.iv_tag_14,  temp.get(3).getIcon(),0,listeners.get(3));
            }
        }

    }

    /**
     * Returns true when any tag's icon string equals one fixed icon string exactly; there is no
     * trimming or case folding.
     */
    private boolean hasSpecialTag(List<ParkTag> temp) {
        if (CollectionUtils.isEmpty(temp)) {
            return false;
        }
        for (ParkTag item : temp) {
            if ("https://files.carpark.example/d/48523d74535".equals(item.getIcon())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindView(ViewHolder holder, Poi item) {
        // The Poi is attached to the row view and to the navigation icon view.
        holder.setViewTag(R.id.item_layout, item);
        holder.setViewTag(R.id.iv_nav, item);
        ImageView iv_contract = (ImageView) holder.findView(R.id.iv_contracted);
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_distance = (TextView) holder.findView(R.id.tv_distance);
        TextView tv_space = (TextView) holder.findView(R.id.tv_balance);
        TextView tv_price = (TextView) holder.findView(R.id.tv_price_tag);

        // The cached location is read without a null check, so it must be set before any row is
        // bound. The straight-line distance between it and the place is formatted by
        // DistanceFormatter and shown after the "距我" prefix.
        BDLocation location = AppApplication.getInstance().dataCacheManager.location;
        String distanceStr = "距我" + DistanceFormatter.format(DistanceUtil.getDistance(
                new LatLng(item.getLatitude(), item.getLongitude()),
                new LatLng(location.getLatitude(), location.getLongitude())));
        // The dp kept free beside the name is 116 when iv_contracted shows and 92 otherwise, so
        // the extra 24dp is set aside only while that icon is visible. Example: a 1080px screen at
        // 3px per dp leaves 1080 − 276 = 804px for the name, or 732px with the icon.
        int restrictWidth;
        if (hasSpecialTag(item.getTags())) {
            iv_contract.setVisibility(View.VISIBLE);
            restrictWidth = 116;
        } else {
            iv_contract.setVisibility(View.GONE);
            restrictWidth = 92;
        }
        // context must be an Activity, because it is cast to one here to read the screen width.
        int nameWidth = ScreenUtils.getScreenWidth((Activity) context) - ScreenUtils.dp2px(context, restrictWidth);
        tv_name.setMaxWidth(nameWidth);
        tv_name.setText(item.getName());
        tv_distance.setText(distanceStr);

        // Missing realtime data, or an empty realtime_desc, shows a fixed placeholder text instead
        // of the built span.
        if (item.getRealtime() == null || StringUtils.isEmpty(item.getRealtime().getRealtime_desc())) {
            tv_space.setText("暂无停车位数据");
        } else {
            tv_space.setText(buildSpaceText(item.getRealtime()));
        }
        ChargeFee fee = item.getUsual_fee();
        if (fee != null) {
            String desc = fee.getDesc();
            // Only the first digit run of the price is kept, so a price of "12.5" shows "12元/"
            // followed by desc. A price with no digits hides the label.
            String realPrice = extractFirstNumber(fee.getPrice());
            if (StringUtils.isEmpty(realPrice)) {
                tv_price.setVisibility(View.GONE);
            } else {
                tv_price.setText(realPrice + "元/" + desc);
                tv_price.setVisibility(View.VISIBLE);
            }
        } else {
            tv_price.setVisibility(View.GONE);
        }


        // Tags are bound last. getDisplayTags has already capped them, so bindTags always receives
        // four or fewer.
        List<ParkTag> temp = getDisplayTags(item);
        bindTags(holder, temp);
    }
}
