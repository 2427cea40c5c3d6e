/*
 * Shows a list of car-park rows built as child views rather than through an adapter. setData and
 * addPois inflate one row per Poi via createPoiView, which fills in the name, the distance from
 * the cached current location, live space counts, a price tag and up to four tag icons. setData
 * also clears old rows and appends a footer. The loading and failure methods replace all children
 * with a single status view. The listener given to setOnClickListener is stored, not set on this
 * layout. It is attached to the rows, navigation icons and footers built afterwards, with the Poi
 * as the view tag, so it must be set before the data.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.helpers.ImageLoaderHelper;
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

public class MainParkLinearLayout extends LinearLayout {

    public LayoutInflater inflater;
    /**
     * Attached to each row, navigation icon and footer when they are built; views built before it
     * is set keep no listener.
     */
    private View.OnClickListener itemClickListener;

    /**
     * Kept for dp conversion and for reading the screen width, which casts it to BaseActivity, so
     * this layout must be created in a BaseActivity.
     */
    private Context context;

    public MainParkLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MainParkLinearLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends one row per Poi after the existing children, without clearing them and, unlike
     * setData, without adding a footer.
     */
    public void addPois(List<Poi> list) {
        for (int i = 0; i < list.size(); i++) {
            Poi t = list.get(i);
            View infoView = null;
            if (i == list.size()-1) {
                infoView = createPoiView(t,true);
            }else{
                infoView = createPoiView(t,false);
            }
            addView(infoView);
        }
    }

    /**
     * 显示加载中视图
     */
    public void showLoading() {
        // Drops any rows or earlier status view, so only the loading view remains.
        this.removeAllViews();
        addView(getLoadingView());
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * An empty list leaves only the footer.
     */
    public void setData(List<Poi> list) {
        this.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            Poi t = list.get(i);
            View infoView = null;
            if (i == list.size()-1) {
                infoView = createPoiView(t,true);
            }else{
                infoView = createPoiView(t,false);
            }
            addView(infoView);
        }
        addView(getFooterView());
    }

    /**
     *
     * @param s 提示文字，为空时显示“您所在地1公里内没有停车场”
     */
    public void setLoadFailView(String s){
        // Uses the main_park_loading layout with the progress hidden and the footer kept
        // clickable.
        this.removeAllViews();
        addView(createLoadFailView(s));
    }

    /**
     * Follows the same message rule as setLoadFailView, but inflates find_park_loading and
     * attaches no listener.
     */
    public void setLoadFailViewWithoutFooter(String s){
        this.removeAllViews();
        addView(createLoadFailViewWithoutFooter(s));
    }

    /**
     * 显示不带底部的加载视图
     */
    public void setLoadingView(boolean isEnd){
        this.removeAllViews();
        addView(getLoadingViewWithoutFooter());
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The layout itself gets no click handler; rows and footers built later receive this
        // listener instead.
        this.itemClickListener = listener;
    }

    /**
     * Inflates one row and fills it from the Poi. The name width depends on whether the brand mark
     * is shown, and the tags are trimmed by getVisibleTags before bindTags shows them.
     */
    private View createPoiView(Poi poi, boolean isLast) {

        // 写一个listItem
        View parkView = inflater.inflate(R.layout.item_park_main, null, false);
        ImageView up_Status = (ImageView) parkView
                .findViewById(R.id.iv_contracted);
        if(hasBrandTag(poi.getTags())){//品牌停车场才显示标志
            up_Status.setVisibility(View.VISIBLE);
        }else{
            up_Status.setVisibility(View.GONE);
        }
        TextView tvName = (TextView) parkView.findViewById(R.id.tv_name);
        TextView tvDistance = (TextView) parkView
                .findViewById(R.id.tv_distance);
        TextView tvBalance = (TextView) parkView
                .findViewById(R.id.tv_balance);
        TextView tvPriceTag = (TextView) parkView
                .findViewById(R.id.tv_price_tag);
        RelativeLayout itemLayout = (RelativeLayout) parkView
                .findViewById(R.id.item_layout);
        ImageView goNavView = (ImageView) parkView.findViewById(R.id.iv_nav);
        TextPaint textPaint = tvDistance.getPaint();

        // The cached location must already be set, since its coordinates are read without a null
        // check.
        BDLocation currentLocation = AppApplication.getInstance().dataCacheManager.location;
        // Text is 距我 followed by the formatted straight-line distance between the park and the
        // current location.
        String out = "距我"
                + DistanceFormatter.format(DistanceUtil.getDistance(new LatLng(poi
                .getLatitude(), poi.getLongitude()), new LatLng(
                currentLocation.getLatitude(), currentLocation.getLongitude())));
        textPaint.measureText(out);
        // 名称最大宽度需要扣除的dp，品牌停车场多留出标志的位置
        int reservedWidth = 65 + 16 + 11;
        if (hasBrandTag(poi.getTags()))
            reservedWidth = reservedWidth + 24;
        int maxWidth = ScreenUtils.getScreenWidth((BaseActivity) context)
                - ScreenUtils.dpToPx(context, reservedWidth);
        tvName.setMaxWidth(maxWidth);
        tvName.setText(poi.getName());
        tvDistance.setText(out);

        // Live data is shown only when a realtime record has a non-empty description; otherwise
        // the row shows a fixed no-data text.
        if (null != poi.getRealtime()
                && !StringUtils.isEmpty(poi.getRealtime().getRealtime_desc())) {
            tvBalance.setText(buildRealtimeText(poi.getRealtime()));
        } else {
            tvBalance.setText("暂无停车位数据");
        }

        ChargeFee chargeFee = poi.getUsual_fee();
        if (chargeFee != null) {
            String chargeUnit = chargeFee.getDesc();
            // Only the first run of digits in the price is kept: a price of 5.00 gives 5, shown as
            // 5元/ plus the unit description; no digits hides the tag.
            String chargePrice = extractDigits(chargeFee.getPrice());
            if (StringUtils.isEmpty(chargePrice)) {
                tvPriceTag.setVisibility(View.GONE);
            } else {
                tvPriceTag.setText(chargePrice + "元/" + chargeUnit);
                tvPriceTag.setVisibility(View.VISIBLE);
            }
        } else {
            tvPriceTag.setVisibility(View.GONE);
        }

        // The row and the navigation icon both carry the Poi and share one listener, which has to
        // tell them apart by the view it receives.
        itemLayout.setTag(poi);
        goNavView.setTag(poi);
        if (itemClickListener != null) {
            itemLayout.setOnClickListener(itemClickListener);
            goNavView.setOnClickListener(itemClickListener);
        }

        // tagView
        //有收费信息的，最多3个
        //无收费信息的，最多4个
        List<ParkTag> topTags = getVisibleTags(poi);
        bindTags(parkView, topTags);
        return parkView;
    }

    /**
     * A Poi counts as brand only when some tag's icon equals one fixed icon address; a null or
     * empty list gives false.
     */
    private boolean hasBrandTag(List<ParkTag> tags) {
        if (CollectionUtils.isEmpty(tags))
            return false;
        for (ParkTag tag : tags) {
            if ("https://files.example/d/48523d74535".equals(tag.getIcon()))
                return true;
        }
        return false;
    }

    /**
     * Shows ll_tag_1 and fills iv_tag_11 to iv_tag_14 in order with the first one to four icons,
     * hiding unused slots; an empty list hides the whole tag row. Longer lists never arrive here
     * because getVisibleTags caps at four.
     */
    private void bindTags(View parkView, List<ParkTag> topTags) {
        // tagView
        if (CollectionUtils.isEmpty(topTags)) {
            parkView.findViewById(R.id.ll_tag_1).setVisibility(View.GONE);
        } else {
            int size = topTags.size();
            // One resizing listener per filled slot, indexed to match the slot it is passed with.
            List<ImageLoadingListener> imgllList = createImageListeners(size>4?4:size);
            if (topTags.size() <= 4) {
                parkView.findViewById(R.id.ll_tag_1).setVisibility(View.VISIBLE);
                if (topTags.size() == 1) {
                    parkView.findViewById(R.id.iv_tag_11).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_12).setVisibility(View.GONE);
                    parkView.findViewById(R.id.iv_tag_13).setVisibility(View.GONE);
                    parkView.findViewById(R.id.iv_tag_14).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(0).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_11),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(0));
                } else if (topTags.size() == 2) {
                    parkView.findViewById(R.id.iv_tag_11).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_12).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_13).setVisibility(View.GONE);
                    parkView.findViewById(R.id.iv_tag_14).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(0).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_11),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(0));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(1).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_12),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(1));
                } else if (topTags.size() == 3) {
                    parkView.findViewById(R.id.iv_tag_11).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_12).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_13).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_14).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(0).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_11),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(0));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(1).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_12),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(1));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(2).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_13),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(2));
                } else {
                    parkView.findViewById(R.id.iv_tag_11).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_12).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_13).setVisibility(
                            View.VISIBLE);
                    parkView.findViewById(R.id.iv_tag_14).setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(0).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_11),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(0));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(1).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_12),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(1));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(2).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_13),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(2));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(
                            topTags.get(3).getIcon(),
                            (ImageView) parkView.findViewById(R.id.iv_tag_14),
                            com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),imgllList.get(3));
                }
            }
        }
    }

    /**
     * For a brand Poi, the tag at index 0 is removed before the cap. For example, five tags with
     * the brand icon and a fee leave tags 1 to 3; without a fee, tags 1 to 4. A non-brand Poi with
     * six tags and no fee shows tags 0 to 3.
     */
    private List<ParkTag> getVisibleTags(Poi poi) {
        List<ParkTag> tags = poi.getTags();
        if (CollectionUtils.isEmpty(tags))
            return new ArrayList<>();
        // Drops index 0 from a copy, so the Poi's own list (the row tag handed to clicks) keeps it.
        if (hasBrandTag(tags))
            if (tags.size() > 0)
                tags = new ArrayList<>(tags.subList(1, tags.size()));
        if (poi.getUsual_fee() != null) {
            if (tags.size() > 3) {
                return tags.subList(0, 3);
            }
            return tags;
        }
        if (tags.size() > 4) {
            return tags.subList(0, 4);
        }
        return tags;
    }

    /**
     * 底部视图
     */
    private View getFooterView() {
        View footer = inflater.inflate(R.layout.item_park_main_footer, null,
                false);
        if (itemClickListener != null)
            footer.findViewById(R.id.rl_park_main_footer).setOnClickListener(
                    itemClickListener);
        return footer;
    }

    /**
     * 加载中视图
     */
    private View getLoadingView() {
        View loading = inflater.inflate(R.layout.main_park_loading, null, false);
        loading.findViewById(R.id.rl_park_main_footer);
        if (itemClickListener != null)
            loading.findViewById(R.id.rl_park_main_footer).setOnClickListener(itemClickListener);
        return loading;
    }

    /**
     * 隐藏底部的加载中视图
     */
    private View getLoadingViewWithoutFooter() {
        View loading = inflater.inflate(R.layout.main_park_loading, null, false);
        TextView tvText = (TextView) loading.findViewById(R.id.tv_loadedPrompt);
        View footer = loading.findViewById(R.id.rl_park_main_footer);
        footer.setVisibility(GONE);
        return loading;
    }


    /**
     * Reuses the loading layout, swapping the progress indicator for the message; an empty message
     * falls back to the fixed no-park text.
     */
    private View createLoadFailView(String s) {
        View loading = inflater.inflate(R.layout.main_park_loading, null, false);
        TextView tvText = (TextView) loading.findViewById(R.id.tv_loadedPrompt);
        if(StringUtils.isEmpty(s)){
            tvText.setText("您所在地1公里内没有停车场");
        }else{
            tvText.setText(s);
        }
        loading.findViewById(R.id.pull_to_refresh_progress).setVisibility(GONE);
        loading.findViewById(R.id.rl_park_main_footer);
        if (itemClickListener != null)
            loading.findViewById(R.id.rl_park_main_footer).setOnClickListener(itemClickListener);
        return loading;
    }

    private View createLoadFailViewWithoutFooter(String s) {
        // Inflates the separate find_park_loading layout and leaves its footer, if any, without a
        // listener.
        View loading = inflater.inflate(R.layout.find_park_loading, null, false);
        TextView tvText = (TextView) loading.findViewById(R.id.tv_loadedPrompt);
        if(StringUtils.isEmpty(s)){
            tvText.setText("您所在地1公里内没有停车场");
        }else{
            tvText.setText(s);
        }
        loading.findViewById(R.id.pull_to_refresh_progress).setVisibility(GONE);
        return loading;
    }

    /**
     * 从字符串中提取出数字
     */
    private String extractDigits (String s) {
        // The pattern also matches empty strings between non-digits, so the loop skips those and
        // keeps the first non-empty run: ab12.5 gives 12; a string with no digits gives an empty
        // string.
        String dString = "";
        Pattern p = Pattern.compile("\\d*");
        Matcher m = p.matcher(s);
        while (m.find()) {
            if(!"".equals(m.group())){
                dString = m.group();
                break;
            }
        }
        return dString;
    }

    /**
     * 调整图片大小
     */
    private List<ImageLoadingListener> createImageListeners (int size) {
        // Builds identical but separate listeners; only onLoadingComplete acts, so a failed or
        // cancelled load keeps the slot's layout size.
        List<ImageLoadingListener> options = new ArrayList<ImageLoadingListener>();
        for (int i = 0; i < size ; i++) {
            ImageLoadingListener listener = new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 按16dp高度等比缩放
                    int w = loadedImage.getWidth();
                    int h = loadedImage.getHeight();
                    int finalHeight = ScreenUtils.dpToPx(context, 16);
                    LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams)view.getLayoutParams();
                    // Width keeps the aspect ratio at a 16 dp height: a 60×30 bitmap with 16 dp =
                    // 48 px gets 60 × 48 / 30 = 96 px. The cast needs the icon's parent to be a
                    // LinearLayout.
                    params.width  = (int)(w*finalHeight*1.0f/h);
                    params.height = finalHeight;
                    view.setLayoutParams(params);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
            options.add(listener);
        }
        return options;
    }

    /**
     * 实时车位文字，空车位数按数量着色
     */
    private SpannableString buildRealtimeText(ParkSapceDetail realtime) {


        // Under 10 free spaces is red, 10 to 29 is orange, and 30 or more is green; for example,
        // 25 is orange.
        int realtimeNo = realtime.getRealtimeNo();
        int realtiimeColor;
        if (realtimeNo < 10) { // 10车位以内
            realtiimeColor = ResourceHelper.getColor(R.color.red_F44532); // 红
        } else if (realtimeNo >= 10 && realtimeNo < 30) { // 10 -- 30车位
            realtiimeColor = ResourceHelper.getColor(R.color.orange_E3A401); // 橙
        } else { // 大于30车位
            realtiimeColor = ResourceHelper.getColor(R.color.green_02BA7C); // 绿
        }

        String totalStr = realtime.getTotal()+"   ";
        String freeStr = realtime.getRealtime_desc();
        // Falls back to the bare number when the description is empty; addPois and setData only
        // reach here with a non-empty one.
        if (StringUtils.isEmpty(freeStr)) {
            freeStr = realtimeNo + "";
        }

        SpannableString sp;
        // A total of zero or less drops the total part and shows only the free count.
        if(realtime.getTotal()>0) {
            sp = new SpannableString("总车位:" + totalStr + "空车位:" + freeStr);
            // For a total of 120 and free text 35, the text is 总车位:120 followed by three spaces,
            // then 空车位:35. The grey span covers 4 to 10 (the number plus the spaces), and the
            // colour span covers 14 to 16.
            sp.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.color_333333)), 4, ("总车位:" + totalStr).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(realtiimeColor), ("总车位:" + totalStr + "空车位:").length(), "总车位:".length() + totalStr.length() + "空车位:".length() + freeStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            sp = new SpannableString("空车位:" + freeStr);
            // The colour span starts after the four-character label and covers the whole free
            // text.
            sp.setSpan(new ForegroundColorSpan(realtiimeColor), 4, "空车位:".length() + freeStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;

    }

}
