/*
 * Shows the detail page of one parking lot. onCreate wires the views and helper strategies, then
 * loadParkDetail fetches the lot by the uuid in the launching intent, and onParkLoaded stores it
 * in poi and calls populateViews. populateViews fills in the name and distance, tag icons, fee
 * rules, live space count, a predicted-spaces line chart, news items, the banner and the cover
 * image. Every click goes through onClick, which lets the back buttons through, then ignores taps
 * until poi is loaded and drops taps within 500 ms of the last accepted one. A child page that
 * returns result code 1000 for request 2001, 2002 or 2003 makes the page reload, and scrolling
 * past a threshold swaps a transparent title bar for a solid one.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.adapters.banner.NewsBannerViewFactory;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkService;
import com.elmetia.pp.models.ParkTag;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.banner.NewsBannerItem;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.FeeListView;
import com.elmetia.pp.views.MainScrollView;
import com.elmetia.pp.views.ParkServiceView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cydanex.lib.banner.ConvenientBanner;

import java.util.ArrayList;
import java.util.List;

import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;
import lib.text.util.StringUtils;

/**
 * Implements MainScrollCallback so the scroll view can report its vertical offset to onScroll. The
 * shared state is poi: it stays null until the first load succeeds, is replaced on each successful
 * reload, and is read by most click handlers and by the result sent back in onBackPressed.
 */
public class ParkDetailActivity extends BaseActivityWithShare implements MainScrollView.MainScrollCallback {
    /**
     * Set from the "is_collected" extra in onCreate. When true, onBackPressed reports a result
     * only if the lot ends up unfavorited on this page.
     */
    private boolean isCollected = false;

    /**
     * Taken from the app's data cache in initView; its park detail url followed by the lot uuid
     * forms the link used when sharing.
     */
    private BaseInfo baseInfo = null;

    private RelativeLayout parkDetailLayout;
    private MainScrollView mainScrollView;
    /**
     * headTitleLayout is the transparent title bar shown over the cover image, and
     * headTitleLayout1 is the solid one shown after scrolling. The two show*TitleBar methods
     * always make one visible and the other gone.
     */
    private RelativeLayout headTitleLayout;
    private RelativeLayout headTitleLayout1;

    private TextView titleTextView1;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView freeValueTextView;
    private TextView correctTextView;
    private ImageView navImage;
    private ImageView questionImage;
    /**
     * Cover image of the lot. It is enabled only after the street image finishes loading, so a tap
     * can open it full screen only when a real image is in it.
     */
    ImageView parkIcon;
    private ParkServiceView parkServiceView;
    /**
     * Full-screen copy of the cover. A tap on it or the back key hides it again.
     */
    ImageView fullScreenView;

    private ImageView shareImage;
    /**
     * collectImage and collectImage1 are the favorite buttons on the two title bars. Their
     * selected state mirrors poi's favorite flag, and populateViews and onFavoriteResult always
     * set both together.
     */
    private ImageView collectImage;
    private ImageView shareImage1;
    private ImageView collectImage1;
    private RelativeLayout parkSpaceLayout;
    private RelativeLayout parkSpaceEmptyLayout;

    private TextView parkSpaceTextView;
    private TextView spaceAuthorTextView;

    private LineChart priceChart;
    private LinearLayout predictionLayout;

    private RelativeLayout feeRuleLayout;
    private RelativeLayout feeRuleEmptyLayout;
    private FeeListView feeListView;
    private RelativeLayout newsLayout;
    private LinearLayout newsContainer;
    ConvenientBanner<NewsBannerItem> slideshowView;
    private RelativeLayout slideshowLayout;
    private NewsBannerViewFactory newsBannerAdapter;

    /**
     * Filled by createPredictionData and read by setupChart for the X axis labels and the chart
     * width, so createPredictionData must run before setupChart.
     */
    ArrayList<String> chartLabels = new ArrayList<String>();
    ArrayList<Entry> chartEntries = new ArrayList<Entry>();
    /**
     * Smallest and largest predicted space counts, computed in createPredictionData and used by
     * setupChart to pick the Y axis range.
     */
    private int minSpaces, maxSpaces;
    // 滚动临界值
    private int scrollThreshold = 150;
    /**
     * Last offset reported to onScroll. It is compared with scrollThreshold, which is 150 in
     * scroll units.
     */
    private int currentScrollY = 0;
    /**
     * Records which title bar is up, so onScroll switches bars only when the offset crosses the
     * threshold and not on every scroll event.
     */
    private boolean isTitleShown = false;

    /**
     * Created in initStatusBar only below API 21. On API 21 and above it stays null, and the title
     * bar methods set the window's status bar color there instead.
     */
    StatusBarHelper statusBarTint = null;

    /**
     * Lot being shown. It is null until the first successful load, which is why onClick and
     * onBackPressed check it.
     */
    private Poi poi;

    // 按钮防抖时间记录
    private long lastClickTime = 0;

    /**
     * Sends a favorite change for the current lot: 1 adds it and 0 removes it. The same value is
     * handed to onFavoriteResult so it knows which state to apply when the call succeeds. poi must
     * be non-null; onClick only calls this after hasPoi passes.
     */
    private void favoritePark(final short favorite) {
        final NetHelper netClient = NetHelper.create(this);
        netClient.favoritePark(poi.getUuid(), favorite, new NetResultListener() {

            @Override
            public void onResult(NetResult result) {
                onFavoriteResult(result, favorite);
            }
        });
    }

    /**
     * Asks the server whether the user may submit live space data. Code 1001 opens CommitParking
     * with poi under "ext_normal1" for request 2001; a result of 1000 from there reloads the page
     * through onActivityResult. Any other code goes through handleResultError, and the message is
     * toasted only when that returns true. The loading dialog is dismissed before either branch.
     */
    private void startParkCorrection() {
        showLoading(R.string.wait);
        NetHelper.create(this).checkRealtimePermission(poi.getUuid(), new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                dismissLoading();
                if (result.code == 1001) {
                    Intent intent = new Intent(ParkDetailActivity.this, CommitParking.class);
                    intent.putExtra("ext_normal1", poi);
                    ParkDetailActivity.this.startActivityForResult(intent, 2001);
                } else if (handleResultError(result, false)) {
                    showToastText(result.message);
                }
            }
        });
    }

    /**
     * Walks periods by index and pairs label i with spaces.get(i) as chart entry (i, value), so
     * spaces must hold at least as many elements as periods. The same loop tracks the minimum and
     * maximum for setupChart. Example: three labels with spaces 12, 5, 20 give entries (0,12),
     * (1,5), (2,20), a minimum of 5 and a maximum of 20. With an empty periods list the minimum
     * stays Integer.MAX_VALUE and the maximum stays Integer.MIN_VALUE.
     */
    private LineData createPredictionData(List<String> periods, List<Integer> spaces) {
        // Sentinels are reset on every call so that a reload computes the range from the new data
        // only.
        minSpaces = Integer.MAX_VALUE;
        maxSpaces = Integer.MIN_VALUE;

        // The lists are fields shared with setupChart, so they are cleared here; otherwise a
        // reload would append to the previous prediction.
        chartLabels.clear();
        chartEntries.clear();

        for (int i = 0; i < periods.size(); i++) {
            chartLabels.add(periods.get(i));
            chartEntries.add(new Entry(i, spaces.get(i)));

            if (minSpaces > spaces.get(i)) {
                minSpaces = spaces.get(i);
            }

            if (maxSpaces < spaces.get(i)) {
                maxSpaces = spaces.get(i);
            }
        }

        // 折线样式
        LineDataSet priceDataSet = new LineDataSet(chartEntries, "空车位预测");
        // Draws one line in a single color with the area under it filled. The point circles have
        // no hole, and highlighting is off so taps do not mark points.
        priceDataSet.setLineWidth(2f);
        priceDataSet.setCircleRadius(3f);
        List<Integer> colors = new ArrayList<>();
        colors.add(ResourceHelper.getColor(R.color.color_61D4A5));
        priceDataSet.setColors(colors);
        priceDataSet.setDrawFilled(true);
        priceDataSet.setCircleColor(ResourceHelper.getColor(R.color.color_61D4A5));
        priceDataSet.setHighlightEnabled(false);
        priceDataSet.setDrawCircleHole(false);
        priceDataSet.setValueTextSize(14f);
        priceDataSet.setValueTextColor(ResourceHelper.getColor(R.color.color_333333));
        priceDataSet.setDrawCircles(true);
        priceDataSet.setValueFormatter(new IValueFormatter() {
            // Point labels show only the integer part: 12.0 becomes "12", and the cast truncates
            // toward zero.
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(priceDataSet);

        LineData data = new LineData(dataSets);

        // Below API 18 the area under the line is filled plain white instead of the gradient
        // drawable.
        if (Utils.getSDKInt() >= 18) {
            // drawables only supported on api level 18 and above
            Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x6600BF7A, 0x33148F5C, 0x001C7C54, 0x0000BF7A});
            priceDataSet.setFillDrawable(drawable);
        } else {
            priceDataSet.setFillColor(Color.WHITE);
        }

        return data;
    }

    /**
     * Builds num independent listeners, one per tag icon that showTags loads. Only a completed
     * load matters: it resizes the icon to 20 dp high and keeps the bitmap's aspect ratio. A
     * failed or cancelled load leaves the view's size as laid out. The cast requires each tag icon
     * to sit in a LinearLayout.
     */
    private List<ImageLoadingListener> createLoadingListeners(int num) {
        List<ImageLoadingListener> listeners = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            listeners.add(new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int bw = loadedImage.getWidth();
                    int bh = loadedImage.getHeight();
                    int height = ScreenUtils.dp2px(ParkDetailActivity.this, 20);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // The 1.0f makes the division floating point. Example: a 90 by 30 bitmap with
                    // 20 dp equal to 60 px at density 3 gives a width of 60 * 90 / 30 = 180 px;
                    // integer math would break for ratios such as 45 / 30.
                    layoutParams.width = (int) (1.0f * height * bw / bh);
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        return listeners;
    }

    /**
     * Builds the line that credits the source of the space count. The prefix "车位数由 " is five
     * characters long, so the publisher name runs from index 5 to 5 plus its length and is drawn
     * in the darker color; a three-character name covers indexes 5 to 8. The suffix is " 提供" when
     * the publisher equals one fixed source name and " 分享" otherwise.
     */
    private SpannableString buildSourceSpan(String publisher, String cashier) {
        String suffix = " 分享";
        if (publisher.equals("PP停车大数据")) {
            suffix = " 提供";
        }

        SpannableString span = new SpannableString("车位数由 " + publisher + suffix);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 5, 5 + publisher.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Appends the distance to the name after two spaces and styles only the distance part at 14 sp
     * in a lighter gray. Example: a four-character name gives a prefix of length 6, so a
     * seven-character distance string is styled from index 6 to 13.
     */
    private SpannableString buildDistanceSpan(String name, String distance) {
        String d = name + "  ";
        SpannableString span = new SpannableString(d + distance);
        int len = d.length();
        span.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 14)), len, len + distance.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_666666)), len, len + distance.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Colors the total count dark and the remaining count in the caller's color. "共 " is two
     * characters, so the count starts at index 2. The text between the two numbers, " 个车位，剩余空车位 ",
     * is 11 characters, so the remaining count starts 11 after the end of the count. Example:
     * count "120" spans 2 to 5 and remain "35" spans 16 to 18.
     */
    private SpannableString buildSpaceStatusSpan(String count, String remain, int color) {
        SpannableString info = new SpannableString("共 " + count + " 个车位，剩余空车位 " + remain + " 个");
        info.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 2, 2 + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 2 + count.length() + 11, 2 + count.length() + 11 + remain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return info;
    }

    /**
     * On a non-null bean it stores the lot, marks it as a park marker and refreshes every section.
     * On a null bean poi keeps its previous value, so a failed reload leaves the page showing the
     * last loaded data, and the error is toasted only if handleResultError returns true.
     */
    private void onParkLoaded(BeanResult result) {
        dismissLoading();

        Poi obj = (Poi) result.bean;
        if (obj != null) {
            poi = obj;
            poi.setMarkerType(MarkerType.PARK);
            populateViews();
        } else {
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    /**
     * Shows up to eight tag icons in two rows of four. One to four tags use the first row only;
     * five or more fill the first row and put the rest in the second row, and tags past the eighth
     * are not shown. Each branch sets the unused slots and rows to GONE, so a reload with fewer
     * tags hides the icons from the previous load.
     */
    private void showTags(List<ParkTag> tags) {
        if (CollectionUtils.isEmpty(tags)) {
            findViewById(R.id.ll_tag_1).setVisibility(View.GONE);
            findViewById(R.id.ll_tag_2).setVisibility(View.GONE);
        } else {
            // Caps the listener count at eight. For example, 11 tags give 8 listeners, and the
            // branches below only ever read indexes 0 to 7.
            int l = tags.size() > 8 ? 8 : tags.size();
            List<ImageLoadingListener> listeners = createLoadingListeners(l);
            if (tags.size() <= 4) {
                findViewById(R.id.ll_tag_1).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_tag_2).setVisibility(View.GONE);
                if (tags.size() == 1) {
                    findViewById(R.id.iv_tag_11).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_12).setVisibility(View.GONE);
                    findViewById(R.id.iv_tag_13).setVisibility(View.GONE);
                    findViewById(R.id.iv_tag_14).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(0).getIcon(), (ImageView) findViewById(R.id.iv_tag_11), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(0));
                } else if (tags.size() == 2) {
                    findViewById(R.id.iv_tag_11).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_12).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_13).setVisibility(View.GONE);
                    findViewById(R.id.iv_tag_14).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(0).getIcon(), (ImageView) findViewById(R.id.iv_tag_11), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(0));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(1).getIcon(), (ImageView) findViewById(R.id.iv_tag_12), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(1));
                } else if (tags.size() == 3) {
                    findViewById(R.id.iv_tag_11).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_12).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_13).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_14).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(0).getIcon(), (ImageView) findViewById(R.id.iv_tag_11), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(0));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(1).getIcon(), (ImageView) findViewById(R.id.iv_tag_12), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(1));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(2).getIcon(), (ImageView) findViewById(R.id.iv_tag_13), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(2));
                } else {
                    findViewById(R.id.iv_tag_11).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_12).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_13).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_14).setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(0).getIcon(), (ImageView) findViewById(R.id.iv_tag_11), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(0));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(1).getIcon(), (ImageView) findViewById(R.id.iv_tag_12), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(1));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(2).getIcon(), (ImageView) findViewById(R.id.iv_tag_13), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(2));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(3).getIcon(), (ImageView) findViewById(R.id.iv_tag_14), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(3));
                }
            } else {
                findViewById(R.id.ll_tag_1).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_tag_2).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_tag_11).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_tag_12).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_tag_13).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_tag_14).setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(0).getIcon(), (ImageView) findViewById(R.id.iv_tag_11), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(0));
                ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(1).getIcon(), (ImageView) findViewById(R.id.iv_tag_12), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(1));
                ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(2).getIcon(), (ImageView) findViewById(R.id.iv_tag_13), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(2));
                ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(3).getIcon(), (ImageView) findViewById(R.id.iv_tag_14), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(3));

                if (tags.size() == 5) {
                    findViewById(R.id.iv_tag_21).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_22).setVisibility(View.GONE);
                    findViewById(R.id.iv_tag_23).setVisibility(View.GONE);
                    findViewById(R.id.iv_tag_24).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(4).getIcon(), (ImageView) findViewById(R.id.iv_tag_21), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(4));
                } else if (tags.size() == 6) {
                    findViewById(R.id.iv_tag_21).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_22).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_23).setVisibility(View.GONE);
                    findViewById(R.id.iv_tag_24).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(4).getIcon(), (ImageView) findViewById(R.id.iv_tag_21), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(4));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(5).getIcon(), (ImageView) findViewById(R.id.iv_tag_22), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(5));
                } else if (tags.size() == 7) {
                    findViewById(R.id.iv_tag_21).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_22).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_23).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_24).setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(4).getIcon(), (ImageView) findViewById(R.id.iv_tag_21), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(4));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(5).getIcon(), (ImageView) findViewById(R.id.iv_tag_22), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(5));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(6).getIcon(), (ImageView) findViewById(R.id.iv_tag_23), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(6));
                } else {
                    findViewById(R.id.iv_tag_21).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_22).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_23).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_tag_24).setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(4).getIcon(), (ImageView) findViewById(R.id.iv_tag_21), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(4));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(5).getIcon(), (ImageView) findViewById(R.id.iv_tag_22), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(5));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(6).getIcon(), (ImageView) findViewById(R.id.iv_tag_23), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(6));
                    ImageLoaderHelper.displayImageWithOptionsAndListener(tags.get(7).getIcon(), (ImageView) findViewById(R.id.iv_tag_24), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0), listeners.get(7));
                }
            }
        }
    }

    /**
     * Undoes showSolidTitleBar. Below API 21 it relies on statusBarTint, so initStatusBar must
     * have run before the first scroll callback.
     */
    private void showTransparentTitleBar() {
        headTitleLayout1.setVisibility(View.GONE);
        headTitleLayout.setVisibility(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ResourceHelper.getColor(R.color.transparent));
        } else {
            statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.transparent));
        }

        isTitleShown = false;
    }

    /**
     * Sizes the banner to the full screen width at a width-to-height ratio of 2.76. For example, a
     * width of 1080 px gives 1080 / 2.76 = 391.3, which is cut to 391 px. The container gets
     * LinearLayout params, so its parent must be a LinearLayout. A tap on a banner item opens its
     * detail url with its title through routeStrategy.
     */
    private void initBanner() {
        slideshowView = findViewById(R.id.slideshowView);
        slideshowLayout = findViewById(R.id.rl_slideshowView);
        newsBannerAdapter = new NewsBannerViewFactory();
        newsBannerAdapter.setClickListener(new NewsBannerViewFactory.NewsBannerClickListener() {
            @Override
            public void onBannerClick(NewsBannerItem item) {
                routeStrategy.openWithArg(item.getDetail_url(), item.getTitle());
            }
        });

        int width = ScreenUtils.getScreenWidth(this);
        double height = width * 1.0 / 2.76;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) height);
        slideshowView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams slideshowLp = new LinearLayout.LayoutParams(width, (int) height);
        slideshowLayout.setLayoutParams(slideshowLp);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The back buttons are handled before the poi check so the user can leave while the
            // lot is still loading or after a failed load.
            case R.id.head_ibtn_left:
            case R.id.head_ibtn_left_1:
                onBackPressed();
                return;
        }

        // Every handler below reads poi, so nothing runs until a load has succeeded.
        if (!hasPoi()) {
            return;
        }

        // 按钮防抖
        if (!canClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_nav:
                AnalyticsLogger.logEvent(ParkDetailActivity.this, AnalyticsEventKeys.fpParkDetailNav, AnalyticsEventKeys.parkDetailNavigation);
                // Without a network connection the tap ends here, after the event was logged but
                // before navigation starts.
                if (!checkNetwork()) {
                    return;
                }
                LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());

                // If direct navigation is not started, a popup of navigation choices is shown
                // anchored in the page layout.
                if (!parkingStrategy.startNavigation(latLng, poi.getName())) {
                    popStrategy.showPopup(parkDetailLayout, findViewById(R.id.rl_hidden), parkingStrategy.buildPopItems("导航到 " + poi.getName() + " 的入口"), parkingStrategy.navTypeClickListener);
                }
                break;

            case R.id.iv_question:
                AnalyticsLogger.logEvent(ParkDetailActivity.this, AnalyticsEventKeys.parkDetailCalculateParkingFee, AnalyticsEventKeys.detailPageCalculateFee);
                dialogStrategy.showChargePicDialog(poi.getCharge_rule_url());
                break;

            case R.id.iv_share_1:
            case R.id.iv_share:
                AnalyticsLogger.logEvent(ParkDetailActivity.this, AnalyticsEventKeys.parkDetailShare, AnalyticsEventKeys.parkDetailShareCn);
                popStrategy.showShare(parkDetailLayout, null);
                break;

            // The four share-channel buttons share one message: the title embeds the lot name and
            // the link is the base detail url plus the lot uuid. Any exception while building or
            // sending the share is printed, and the popup is then left open.
            case R.id.iv_shareByWeChat:
            case R.id.iv_shareByWeFriend:
            case R.id.iv_shareBySinaWeibo:
            case R.id.iv_shareByQQ:
                try {
                    String title = "Hi，我在" + poi.getName() + "！";
                    String text = "用泊位通找到了停车位，你也快来吧。";
                    // 落地页面
                    String url = baseInfo.getPark_detail_url() + poi.getUuid();
                    // 分享图标
                    String imgrul = "http://files.example/d/4d4061404e50";
                    int shareLogo = R.drawable.pp_icon_rect;
                    shareByIconId(v.getId(), title, text, url, imgrul, shareLogo);
                    popStrategy.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_collect_1:
            case R.id.iv_collect:
                // The selected state stands for favorited, so a tap on an unselected button sends
                // 1 and a tap on a selected one sends 0. A user who is not logged in is sent to
                // login for request 2002, and a result of 1000 reloads the lot so its favorite
                // flag fits that user.
                if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
                    if (!v.isSelected()) {
                        AnalyticsLogger.logEvent(ParkDetailActivity.this, AnalyticsEventKeys.fpParkDetailTapFavorite, AnalyticsEventKeys.parkDetailFavorite);
                        favoritePark((short) 1);
                    } else {
                        AnalyticsLogger.logEvent(ParkDetailActivity.this, AnalyticsEventKeys.parkDetailCancelCollection, AnalyticsEventKeys.parkDetailCancelFavorite);
                        favoritePark((short) 0);
                    }
                } else {
                    startActivityForResult(buildLoginIntent(), 2002);
                }
                break;

            case R.id.tv_correct:
                startParkCorrection();
                break;

            // Logs its own event, then runs the same permission check and correction flow as the
            // tv_correct tap.
            case R.id.rl_correct:
                if (!hasPoi()) {
                    return;
                }
                AnalyticsLogger.logEvent(ParkDetailActivity.this, AnalyticsEventKeys.parkDetailShareParkingLot, AnalyticsEventKeys.parkDetailShareSpotCount);
                startParkCorrection();
                break;

            case R.id.btn_calculate:
                AnalyticsLogger.logEvent(ParkDetailActivity.this, AnalyticsEventKeys.parkDetailChargingStandard, AnalyticsEventKeys.detailPageChargeInfo);
                // Opens the fee calculator with the loaded lot under "park_detail".
                Intent intent = new Intent(this, FeeCalculateActivity.class);
                intent.putExtra("park_detail", poi);
                startActivity(intent);
                break;

            case R.id.park_icon:
                // Copies whatever the cover currently shows into the full-screen view. The tap
                // only reaches here once the cover is enabled after a successful load.
                fullScreenView.setVisibility(View.VISIBLE);
                fullScreenView.setImageDrawable(parkIcon.getDrawable());
                break;
            case R.id.ll_park_detail_pic:
                dialogStrategy.showChargePicDialog(poi.getStreet_image());
                break;
            case R.id.full_screen:
                v.setVisibility(View.GONE);
                break;
            // Both correction buttons log the same event and open the charge page or the space
            // amendment page; each returns through request 2003.
            case R.id.btn_correct_charge_info:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.fpParkDetailCorrection, AnalyticsEventKeys.parkDetailCorrection);
                startAmendChargeInfo();
                break;

            case R.id.btn_correct_park_space:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.fpParkDetailCorrection, AnalyticsEventKeys.parkDetailCorrection);
                startAmendSpaceInfo();
                break;
        }
    }

    /**
     * Used as the gate before any action that reads poi.
     */
    private boolean hasPoi() {
        return poi != null;
    }

    // 是否能点击
    private boolean canClick() {
        // Accepts a tap only if more than 500 ms passed since the last accepted one. A rejected
        // tap does not update the time, so taps at 1000, 1300 and 1600 ms accept the first and
        // third.
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime > 500) {
            lastClickTime = currentClickTime;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the "CurrentTime" preference to 0, shows the loading dialog and requests the lot
     * named by the "park_uuid" extra. onCreate calls it once, and onActivityResult calls it after
     * a child page reports a change. The reply goes to onParkLoaded, which dismisses the dialog.
     */
    private void loadParkDetail() {
        PrefsProvider.getInstance().putLong("CurrentTime", 0L);
        showLoading(R.string.promt_loading);
        NetHelper.create(this).getPoiDetail(getIntent().getStringExtra("park_uuid"), new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                onParkLoaded(result);
            }
        });
    }

    /**
     * An empty or null list returns before the banner layout is made visible. isMoreThanOne adds a
     * 15 dp top margin to the banner. A single item turns off looping, swiping and the page dots;
     * two or more turn all three on with the two-dot indicator.
     */
    private void showBanner(List<NewsBannerItem> bannerList, boolean isMoreThanOne) {
        if (CollectionUtils.isEmpty(bannerList)) {
            return;
        }

        slideshowLayout.setVisibility(View.VISIBLE);

        if (isMoreThanOne) {
            int ah = ScreenUtils.dp2px(this, 15);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideshowView.getLayoutParams();
            layoutParams.setMargins(0, ah, 0, 0);
        }

        ConvenientBanner<NewsBannerItem> cb = slideshowView;
        cb.setPages(new com.cydanex.lib.banner.holder.HolderCreator<NewsBannerViewFactory>() {
            @Override
            public NewsBannerViewFactory createHolder() {
                return newsBannerAdapter;
            }
        }, bannerList);
        cb.setPageIndicator(new int[]{R.drawable.pp_banner_dot_selected, R.drawable.pp_banner_dot_unselected});
        cb.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL, getResources().getDimensionPixelOffset(R.dimen.margin_35dp));

        if (CollectionUtils.isEmpty(bannerList) || bannerList.size() <= 1) {
            slideshowView.setCanLoop(false);
            slideshowView.setManualPageable(false);
            slideshowView.setPageIndicator(null);
        } else {
            slideshowView.setCanLoop(true);
            slideshowView.setManualPageable(true);
            slideshowView.setPageIndicator(new int[]{R.drawable.pp_banner_dot_selected, R.drawable.pp_banner_dot_unselected});
        }
    }

    /**
     * Splits the news by category: 2 goes to the banner, 0 and 1 go to the text list, and any
     * other category is dropped. For example, categories 2, 0, 5, 1 put the first item in the
     * banner, the second and fourth in the list, and drop the third. Both banner branches pass
     * true, so a non-empty banner list is always shown with the 15 dp top margin.
     */
    private void showNews(List<NewsBannerItem> list) {
        // 类别 2 进轮播图，0 和 1 进资讯列表
        List<NewsBannerItem> showList = new ArrayList<>();
        List<NewsBannerItem> bannerList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            NewsBannerItem item = list.get(i);
            if (item.getCategory() == 2) {
                bannerList.add(list.get(i));
            } else if (item.getCategory() == 1 || item.getCategory() == 0) {
                showList.add(list.get(i));
            }
        }

        if (!CollectionUtils.isEmpty(showList)) {
            showNewsItems(showList);
        }

        if (!CollectionUtils.isEmpty(bannerList) && !CollectionUtils.isEmpty(showList)) {
            showBanner(bannerList, true);
        } else if (!CollectionUtils.isEmpty(bannerList) && CollectionUtils.isEmpty(showList)) {
            showBanner(bannerList, true);
        }
    }

    /**
     * On API 19 and 20 it sets the translucent status flag and tints the bar with the helper. On
     * API 21 and above it lays content out behind the status bar and paints the bar transparent.
     * Below API 19 only the tint helper is set up. The title bar methods need this to have run
     * first.
     */
    private void initStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // status bar
            Window window = getWindow();
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared, so the flag set above is cleared again on these
            // versions.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets the content draw under the status bar, which is why initView pushes both title
            // bars down by the status bar height.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourceHelper.getColor(R.color.transparent));
        } else {
            // enable status bar tint
            statusBarTint = new StatusBarHelper(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.transparent));
        }
    }

    /**
     * Clears the container first so repeated loads do not stack items. A category 0 item shows
     * only its title, with the arrow hidden and no click action. A category 1 item opens a web
     * page with its url and title under "ext_normal1" and "ext_normal2". A divider follows every
     * item except the last, so three items give item, divider, item, divider, item. The views are
     * inflated without a parent, so the layout_ attributes of their root views are not applied.
     */
    private void showNewsItems(List<NewsBannerItem> list) {
        newsLayout.setVisibility(View.VISIBLE);
        if (newsContainer.getChildCount() > 0) {
            newsContainer.removeAllViews();
        }

        for (int i = 0; i < list.size(); i++) {
            final NewsBannerItem item = list.get(i);

            if (item.getCategory() == 0) {
                View markView = getLayoutInflater().inflate(R.layout.act_park_detail_news_items, null);
                TextView newsTextView = (TextView) markView.findViewById(R.id.tv_news_name);
                newsTextView.setText(item.getTitle());
                View arrowView = markView.findViewById(R.id.iv_right);
                arrowView.setVisibility(View.GONE);
                newsContainer.addView(markView);
            } else if (item.getCategory() == 1) {
                View markView = getLayoutInflater().inflate(R.layout.act_park_detail_news_items, null);
                TextView newsTextView = (TextView) markView.findViewById(R.id.tv_news_name);
                newsTextView.setText(item.getTitle());
                markView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ParkDetailActivity.this, WebWithShareActivity.class);
                        intent.putExtra("ext_normal1", item.getDetail_url());
                        intent.putExtra("ext_normal2", item.getTitle());

                        startIntentIfOnlineNoResult(intent, false);
                    }
                });
                newsContainer.addView(markView);
            }

            if (i != list.size() - 1) {
                View markView = getLayoutInflater().inflate(R.layout.act_park_detail_news_divider, null);
                newsContainer.addView(markView);
            }
        }
    }

    @TargetApi(19)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (makeTranslucent) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }

    /**
     * Needs createPredictionData to have run, because it reads chartLabels, minSpaces and
     * maxSpaces. It turns off touch, scaling, borders, the description, the legend and both Y
     * axes, and labels the bottom X axis by index from chartLabels. The chart is widened so that
     * eight labels fill the screen width minus 30 dp, and the page can scroll sideways through the
     * rest.
     */
    private void setupChart(LineChart chart, LineData data) {
        chart.getXAxis().setAvoidFirstLastClipping(false);
        chart.setBackgroundResource(0);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setScaleEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);

        chart.setData(data);

        // 取消图标说明
        chart.getLegend().setEnabled(false);
        // 取消右侧坐标轴
        chart.getAxisRight().setEnabled(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(chartLabels);
        chart.getXAxis().setValueFormatter(formatter);

        chart.getXAxis().setDrawGridLines(false);
        // 关闭左侧的Y轴
        chart.getAxisLeft().setEnabled(false);
        // 设置x轴坐标文字大小
        chart.getXAxis().setTextSize(12f);
        // 设置x轴坐标文字颜色
        chart.getXAxis().setTextColor(ResourceHelper.getColor(R.color.color_999999));
        chart.getXAxis().setAxisLineColor(ResourceHelper.getColor(R.color.transparent));

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) priceChart.getLayoutParams();
        // Example: a 1080 px screen with 30 dp equal to 90 px gives 990 / 8 = 123.75 px per label,
        // so 12 labels make the chart 1485 px wide.
        layoutParams.width = (int) ((ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 30)) / 8.0f * chartLabels.size());
        chart.setLayoutParams(layoutParams);

        // 计算最大值和最小值
        int stepCount = (int) ((float) (maxSpaces - minSpaces) / 4.0f);
        // The axis pads below the data by a quarter of the range and above it by a tenth, with at
        // least 1 on each side. Example: a minimum of 10 and a maximum of 50 give steps of 10 and
        // 4, so the axis runs from 0 to 54; a range of 3 gives padding of 1 each way.
        stepCount = stepCount == 0 ? 1 : stepCount;

        int gapCount = (int) ((float) (maxSpaces - minSpaces) / 10.0f);
        gapCount = gapCount == 0 ? 1 : gapCount;

        // 设置左侧Y轴范围
        chart.getAxisLeft().setAxisMaximum(maxSpaces + gapCount);
        chart.getAxisLeft().setAxisMinimum(minSpaces - stepCount);

        // Asks for one label fewer than there are periods: 12 labels request 11.
        chart.getXAxis().setLabelCount(chartLabels.size() - 1);

        predictionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the solid bar and a gray status bar. Below API 21 it relies on statusBarTint from
     * initStatusBar.
     */
    private void showSolidTitleBar() {
        headTitleLayout1.setVisibility(View.VISIBLE);
        headTitleLayout.setVisibility(View.GONE);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        } else {
            statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }

        isTitleShown = true;
    }


    /**
     * All three amendment pages receive poi under "ext_normal1" and use request 2003, so a result
     * of 1000 from any of them reloads the lot. This one is opened from a matching service item in
     * populateViews.
     */
    private void startAmendParkingInfo() {
        Intent intent = new Intent(this, AmendParkingInfoActivity.class);
        intent.putExtra("ext_normal1", poi);
        startActivityForResult(intent, 2003);
    }

    private void startAmendChargeInfo() {
        Intent intent = new Intent(this, AmendParkChargeInfoActivity.class);
        intent.putExtra("ext_normal1", poi);
        startActivityForResult(intent, 2003);
    }

    private void startAmendSpaceInfo() {
        Intent intent = new Intent(this, AmendParkSpaceInfoActivity.class);
        intent.putExtra("ext_normal1", poi);
        startActivityForResult(intent, 2003);
    }

    /**
     * The strategies and initView must come before loadParkDetail, because its callback fills in
     * views found in initView and the click handlers use the strategies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_park_detail);
        setPageTag("ParkDetailActivity");
        initStatusBar();
        finishAfterLogin = false;

        initParkingStrategy();
        initPopStrategy();
        initDialogStrategy();

        // Keeps the default of false when the extra is missing.
        if (getIntent().hasExtra("is_collected")) {
            isCollected = getIntent().getBooleanExtra("is_collected", isCollected);
        }
        backToMain = false;

        initView();
        loadParkDetail();
    }

    /**
     * Finds the views and sets their starting state: the cover sized and disabled, the question
     * icon invisible, the prediction hidden and the empty fee layout shown until populateViews
     * replaces them. On KitKat and above both title bars are pushed below the status bar. It ends
     * by preparing the news section and the banner.
     */
    private void initView() {
        baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        parkDetailLayout = (RelativeLayout) findViewById(R.id.layout_park_detail);
        mainScrollView = (MainScrollView) findViewById(R.id.scrollview);
        mainScrollView.setCallbackEvent(this);

        headTitleLayout = (RelativeLayout) findViewById(R.id.head_rl_title);
        headTitleLayout1 = (RelativeLayout) findViewById(R.id.head_rl_title_1);
        titleTextView1 = (TextView) findViewById(R.id.tv_title_1);
        nameTextView = (TextView) findViewById(R.id.tv_name);
        addressTextView = (TextView) findViewById(R.id.tv_address);
        freeValueTextView = (TextView) findViewById(R.id.tv_free_value);
        correctTextView = (TextView) findViewById(R.id.tv_correct);
        navImage = (ImageView) findViewById(R.id.iv_nav);
        questionImage = (ImageView) findViewById(R.id.iv_question);
        questionImage.setVisibility(View.INVISIBLE);
        navImage = (ImageView) findViewById(R.id.iv_nav);

        parkIcon = (ImageView) findViewById(R.id.park_icon);
        parkServiceView = (ParkServiceView) findViewById(R.id.park_service_view);

        // 适配处理
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parkIcon.getLayoutParams();
        // Sizes the cover to the full width at a 375 to 180 ratio. For example, 1080 px wide gives
        // 1080 * 180 / 375 = 518.4, which is cut to 518 px high.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth * 180f / 375f);
        parkIcon.setLayoutParams(layoutParams);

        // 先设为不可点击
        parkIcon.setEnabled(false);

        fullScreenView = (ImageView) findViewById(R.id.full_screen);
        shareImage = (ImageView) findViewById(R.id.iv_share);
        shareImage1 = (ImageView) findViewById(R.id.iv_share_1);
        collectImage = (ImageView) findViewById(R.id.iv_collect);
        collectImage1 = (ImageView) findViewById(R.id.iv_collect_1);
        parkSpaceTextView = (TextView) findViewById(R.id.tv_park_space);
        spaceAuthorTextView = (TextView) findViewById(R.id.tv_space_author);

        feeRuleLayout = (RelativeLayout) findViewById(R.id.rl_fee_rule);
        feeRuleEmptyLayout = (RelativeLayout) findViewById(R.id.rl_fee_rule_empty);
        parkSpaceLayout = (RelativeLayout) findViewById(R.id.rl_park_space);
        parkSpaceEmptyLayout = (RelativeLayout) findViewById(R.id.rl_park_space_empty);
        priceChart = (LineChart) findViewById(R.id.chart);
        predictionLayout = (LinearLayout) findViewById(R.id.ll_prediction);
        predictionLayout.setVisibility(View.GONE);
        feeListView = (FeeListView) findViewById(R.id.fee_list_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) headTitleLayout.getLayoutParams();
            // The margin equals the status bar height because the content extends beneath the
            // status bar (see initStatusBar).
            layoutParams1.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            headTitleLayout.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) headTitleLayout1.getLayoutParams();
            layoutParams2.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            headTitleLayout1.setLayoutParams(layoutParams2);
        }

        parkSpaceLayout = (RelativeLayout) findViewById(R.id.rl_park_space);
        parkSpaceEmptyLayout = (RelativeLayout) findViewById(R.id.rl_park_space_empty);
        feeRuleLayout.setVisibility(View.GONE);
        feeRuleEmptyLayout.setVisibility(View.VISIBLE);

        newsLayout = (RelativeLayout) findViewById(R.id.rl_news);
        newsContainer = (LinearLayout) newsLayout.findViewById(R.id.ll_news);
        initBanner();
    }

    /**
     * Runs after each successful load. Most sections set their visibility both ways, so a reload
     * overwrites the state left by the previous lot. The distance is measured in a straight line
     * from the lot to the location cached in the app's data manager and formatted by
     * DistanceFormatter.
     */
    private void populateViews() {
        double distance = DistanceUtil.getDistance(new LatLng(poi.getLatitude(), poi.getLongitude()), new LatLng(AppApplication.getInstance().dataCacheManager.location.getLatitude(),
                AppApplication.getInstance().dataCacheManager.location.getLongitude()));

        String distanceStr = DistanceFormatter.formatDistance(distance);
        nameTextView.setText(buildDistanceSpan(poi.getName(), "距我" + distanceStr));

        titleTextView1.setText(poi.getName());
        addressTextView.setText("" + poi.getAddress());

        showTags(poi.getTags());

        // A favorite value of 1 selects both title bar buttons; any other value clears them.
        if (poi.getFavorite() == 1) {
            collectImage.setSelected(true);
            collectImage1.setSelected(true);
        } else {
            collectImage.setSelected(false);
            collectImage1.setSelected(false);
        }

        // Has three fee states. With fee entries, the list is shown, plus the free-entry text when
        // present. Without entries, a free lot shows the free label and hides the charge
        // correction button. Otherwise the page shows the no-standard label and offers the
        // correction button.
        if (!CollectionUtils.isEmpty(poi.getCharge_fees())) {
            if (!StringUtils.isEmpty(poi.getEnter_free_desc())) {
                freeValueTextView.setVisibility(View.VISIBLE);
                freeValueTextView.setText(poi.getEnter_free_desc());
            } else {
                freeValueTextView.setVisibility(View.GONE);
            }

            feeRuleLayout.setVisibility(View.VISIBLE);
            feeRuleEmptyLayout.setVisibility(View.GONE);
            feeListView.setFees(poi.getCharge_fees());
        } else {
            if (poi.getFree_parking() == 1) {
                feeRuleLayout.setVisibility(View.GONE);
                feeRuleEmptyLayout.setVisibility(View.VISIBLE);
                TextView textView = (TextView) findViewById(R.id.tv_fee_rule_empty_tag);
                textView.setText("免费停车场");
                findViewById(R.id.btn_correct_charge_info).setVisibility(View.GONE);
            } else {
                feeRuleLayout.setVisibility(View.GONE);
                feeRuleEmptyLayout.setVisibility(View.VISIBLE);
                TextView textView = (TextView) findViewById(R.id.tv_fee_rule_empty_tag);
                textView.setText("暂无收费标准");
                findViewById(R.id.btn_correct_charge_info).setVisibility(View.VISIBLE);
            }
        }

        if (poi.getRealtime() != null) {
            parkSpaceLayout.setVisibility(View.VISIBLE);
            parkSpaceEmptyLayout.setVisibility(View.GONE);
            // A total of zero or less shows "--". For example, a total of 0 displays "--" and a
            // total of 120 displays "120".
            String countStr = poi.getRealtime().getTotal() > 0 ? String.valueOf(poi.getRealtime().getTotal()) : "--";
            int color = poi.getRealtimeColor();
            String remainStr = poi.getRealtime().getRealtime_desc();
            // The count and source texts are set only when the remaining-space text is not blank.
            // Otherwise the layout is shown with whatever text it already held.
            if (!StringUtils.isBlank(remainStr)) {
                parkSpaceTextView.setText(buildSpaceStatusSpan(countStr, remainStr, color));
                spaceAuthorTextView.setText(buildSourceSpan(poi.getRealtime().getNickName(true), poi.getRealtime().getCashier()));
            }
        } else {
            parkSpaceLayout.setVisibility(View.GONE);
            parkSpaceEmptyLayout.setVisibility(View.VISIBLE);
        }

        // Builds the chart data first and then configures the chart, since setupChart reads the
        // fields that createPredictionData fills.
        if (poi.getRealtime_prediction() != null) {
            predictionLayout.setVisibility(View.VISIBLE);

            LineData data = createPredictionData(poi.getRealtime_prediction().getPeriods(), poi.getRealtime_prediction().getSpaces());

            // 设置图表
            setupChart(priceChart, data);
        } else {
            predictionLayout.setVisibility(View.GONE);
        }

        // A null or empty news list leaves any news views from an earlier load in place.
        if (!CollectionUtils.isEmpty(poi.getNews())) {
            showNews(poi.getNews());
        }

        // A url that is not empty or blank is loaded into the cover. A failed load falls back to
        // the default cover and keeps the cover disabled, and a completed load enables
        // tap-to-full-screen. An empty or blank url shows the default cover right away.
        if (!StringUtils.isEmpty(poi.getStreet_image())) {
            String street_image = poi.getStreet_image();
            if (!StringUtils.isBlank(street_image)) {
                ImageLoader.getInstance().displayImage("" + street_image, parkIcon, buildImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        LogUtils.log("onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        parkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        parkIcon.setImageResource(R.drawable.pp_deault_park_cover);
                        parkIcon.setEnabled(false);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        parkIcon.setEnabled(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            } else {
                // 默认封面
                parkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                parkIcon.setImageResource(R.drawable.pp_deault_park_cover);
                parkIcon.setEnabled(false);
            }
        } else {
            // 默认封面
            parkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            parkIcon.setImageResource(R.drawable.pp_deault_park_cover);
            parkIcon.setEnabled(false);
        }

        // Only a service whose refer_url equals the park-correction schema string opens the
        // parking amendment page; any other url is ignored. The listener is set again on each
        // load.
        parkServiceView.updateServices(poi.getServices());
        parkServiceView.setOnItemClickListener(new ParkServiceView.OnItemClickListener() {
            @Override
            public void onItemClick(ParkService item) {
                if (!StringUtils.isEmpty(item.getRefer_url())) {
                    if (ResourceHelper.getString(R.string.pp_schema_for_park_correct).equals(item.getRefer_url())) {
                        startAmendParkingInfo();
                    }
                }
            }
        });
    }

    /**
     * Shows the default cover for an empty url or a failed load, and keeps the old image while the
     * new one loads. It caches on disk and decodes at a power-of-two sample size in RGB_565, which
     * uses two bytes per pixel instead of four. The image fades in over 350 ms.
     */
    DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pp_deault_park_cover).showImageOnFail(R.drawable.pp_deault_park_cover).resetViewBeforeLoading(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(350)).build();
    }

    /**
     * Code 1001 means success. The toast, both title bar buttons and poi's favorite flag are then
     * updated together, so the poi that onBackPressed returns carries the new state. On any other
     * code the buttons stay as they were, and the message is toasted only if handleResultError
     * returns true.
     */
    protected void onFavoriteResult(NetResult result, short favorite) {
        if (result.code == 1001) {
            if (favorite == 1) {
                showToast(R.string.promt_collect_park_success);
                collectImage.setSelected(true);
                collectImage1.setSelected(true);
                poi.setFavorite((short) 1);
            } else {
                showToast(R.string.promt_uncollect_park_success);
                collectImage.setSelected(false);
                collectImage1.setSelected(false);
                poi.setFavorite((short) 0);
            }
        } else {
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    /**
     * An offset of exactly 150 already counts as past the threshold. Example: scrolling 0, 160,
     * 200, 100 shows the solid bar at 160, does nothing at 200 because it is already shown, and
     * restores the transparent bar at 100.
     */
    @Override
    public void onScroll(int scrollY) {
        currentScrollY = scrollY;

        if (scrollY >= scrollThreshold && !isTitleShown) {
            showSolidTitleBar();
        } else if (currentScrollY < scrollThreshold && isTitleShown) {
            showTransparentTitleBar();
        }
    }

    @Override
    public void onShareCancel(String type) {
        // no-op
    }

    @Override
    public void onShareComplete(String type) {
        type.equals("wechat_moment");
    }

    /**
     * Only result code 1000 counts. Requests 2001 (correction), 2002 (login) and 2003 (amendment
     * pages) then reload the lot, and every other request or result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1000) {
            switch (requestCode) {
                case 2001:
                case 2002:
                case 2003:
                    loadParkDetail();
                    break;
            }
        }
    }

    /**
     * A visible full-screen image takes the first back press and is only hidden. A page opened
     * from the favorites list returns code 1000 with poi only if the lot is no longer favorited,
     * and finishes either way. Any other page returns code 1000 with the loaded poi, or falls back
     * to the default back behavior while nothing is loaded.
     */
    @Override
    public void onBackPressed() {
        if (fullScreenView.getVisibility() == View.VISIBLE) {
            fullScreenView.setVisibility(View.GONE);
        } else {
            if (isCollected) {
                if (!collectImage.isSelected()) {
                    setResult(1000, new Intent().putExtra("park_detail", poi));
                }
                finish();
            } else {
                if (poi != null) {
                    setResult(1000, new Intent().putExtra("park_detail", poi));
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
