/*
 * Level progress bar: setData lays out one icon per reward level, records each level's marker x
 * and turnover, and converts the current amount into a target x handed to the AutoSizeView. As
 * that view reports progress, its listener updates the amount text and drags the thumb and text
 * along. setData needs the view laid out, since it divides getWidth(), so it belongs after
 * onLoaded, which fires once on the first global layout; setCurrBounds must come before setData.
 */
package com.elmetia.pp.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.RewardLevel;
import com.elmetia.pp.util.SpanUtils;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySeekBar extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private Context context;
    /**
     * Icons made by addIcons, kept so a later call can remove exactly those views from
     * iconContainer.
     */
    private List<ImageView> icons = new ArrayList<>();
    private TextView boundsText;
    private AutoSizeView progressView;
    private ImageView thumb;
    private RelativeLayout iconContainer;

    private int currBounds;//钱数

    private int screenWidth;

    private float progressX;//当前金额进度条走的位置

    /**
     * levelKey and levelTurnover are written by computeX as a side effect, holding the x and
     * turnover of the level the amount falls under; setData and onProgress read them afterward.
     */
    private float levelKey;
    private int levelTurnover;
    private float lastLevelX;//记录最后一个等级的横坐标
    private float lastLevelTurnover;//记录最后一个等级的金额

    private boolean awaitingLayout = true;
    private SeekBarLoadedListener onLoadedListener;
    /**
     * Keys are level marker x positions and values are turnovers, in level order; computeX walks
     * it in that order and looks up the previous level's turnover by its x, which levelXs supplies
     * by index.
     */
    private Map<Float, Integer> turnoverToX = new LinkedHashMap<>(); //key=levelKey, value=levelTurnover
    private List<Float> levelXs = new ArrayList<>();

    public interface SeekBarLoadedListener {
        void onLoaded();
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        container = LayoutInflater.from(context).inflate(R.layout.view_vip_level, null);
        iconContainer = container.findViewById(R.id.rl_levelIcon);
        boundsText = container.findViewById(R.id.tv_currBounds);
        progressView = container.findViewById(R.id.progress);
        progressView.setCallBack(new AutoSizeView.ProgressListener() {
            // thumb.getX() and boundsText.getX() are View methods from API 11, which this
            // annotation marks; positions are written through ViewHelper.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onProgress(float progress) {
                // 让用户钱数只显示偶数但总是显示最后一位数
                int db = (int) Math.ceil(progress / progressX * currBounds);
                // Values within 2 of the total snap to it, so the text ends on the exact amount
                // even when ceil lands short.
                if (currBounds - db <= 2) {
                    db = currBounds; // 最后一位数不精确
                }
                if (db > 0) {
                    if (db == currBounds || (db % 2 == 0)) {
                        // When the amount has reached the top level, only that turnover is shown,
                        // right-aligned to the last level's x instead of following the thumb.
                        if (db == levelTurnover && levelTurnover == lastLevelTurnover) { //最后一个金额
                            boundsText.setText(String.valueOf((int) lastLevelTurnover));
                            ViewHelper.setX(boundsText, lastLevelX - boundsText.getWidth());
                        } else {
                            boundsText.setText(SpanUtils.buildStyledText(context, String.valueOf(db), R.color.color_FF9c61, R.dimen.font_14,
                                    "/" + levelTurnover, R.color.color_b2b2b2, R.dimen.font_14));
                        }
                    }
                }

                // levelKey equals lastLevelX when computeX matched the top level; there the thumb
                // stops half a margin_mid before progressX, elsewhere half a margin_mid past it,
                // and the text has its own limit on its right edge in each case.
                if (levelKey == lastLevelX) {
                    if (thumb.getX() <= progressX - getResources().getDimensionPixelSize(R.dimen.margin_mid) / 2f) {
                        // progress到达最后的凸出才能推动image
                        ViewHelper.setX(thumb, progress);
                        if (boundsText.getX() + boundsText.getWidth() <= progressX + thumb.getWidth() / 2f +          // 最后凸以下按钮才能动
                                getResources().getDimensionPixelSize(R.dimen.margin_tiny)) {
                            ViewHelper.setX(boundsText, progress);
                        }
                    }
                } else {
                    if (thumb.getX() <= progressX + getResources().getDimensionPixelSize(R.dimen.margin_mid) / 2f) {
                        ViewHelper.setX(thumb, progress);
                        if (boundsText.getX() + boundsText.getWidth() <= progressX + thumb.getWidth() + boundsText.getWidth() / 2f -
                                getResources().getDimensionPixelSize(R.dimen.margin_mid) / 2f) {
                            ViewHelper.setX(boundsText, progress);
                        }
                    }
                }
            }
        });
        thumb = container.findViewById(R.id.thumb);
        addView(container);
        // The context is cast to Activity, so this view must be inflated with an Activity context.
        screenWidth = lib.display.util.ScreenUtils.getScreenWidth((Activity) context);
    }

    private void addIcons(int size) {
        // Only icons from an earlier call are removed, so repeated setData calls leave exactly
        // size icons in iconContainer.
        for (ImageView old : icons) {
            iconContainer.removeView(old);
        }
        icons.clear();
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(context);
            iconContainer.addView(image);
            icons.add(image);
        }
    }

    /**
     * 计算当前bound金额在进度条中的位置
     *
     * @param bound 钱数
     * @return 该钱数对应的坐标
     */
    public float computeX(int bound) {
        int index = 0;
        float x = 0;
        boolean matched = false;
        // Keys arrive in level order; a level is skipped when its turnover is zero or the amount
        // has already reached it, except that reaching the last level does not skip it.
        for (Float key : turnoverToX.keySet()) {// 匹配到该金额在第几个图标之间
            levelKey = key;
            levelTurnover = turnoverToX.get(key);// 金额所在价钱范围
            if (levelTurnover == 0) {
                index++;
                continue;
            }
            if (bound >= levelTurnover && levelKey != lastLevelX) {
                index++;
                continue;
            }
            matched = true;
            break;
        }
        // With no match, levelKey and levelTurnover are left at the last entry and 0 is returned.
        if (!matched) {
            return 0;
        }
        // Linear interpolation between the previous level and this one, e.g. levels at x 450 and
        // 900 with turnovers 100 and 300 and amount 200: 450 + 450 * 100 / 200 = 675.
        if (index > 0) {
            x = levelXs.get(index - 1); // 上一个按钮中间位置
            float foregroundTurnover = turnoverToX.get(x); // 上一个金额
            x += (levelKey - x) * (1.0f * (bound - foregroundTurnover) / (levelTurnover - foregroundTurnover));
        } else {
            // Before the first icon the range runs from x 0 and turnover 0.
            x += levelKey * (1.0f * (bound - 0) / (levelTurnover - 0));
        }
        return x;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The flag is never reset, so onLoaded fires once per view, and only if setOnLoaded was
        // called before the first layout.
        if (awaitingLayout) {
            if (onLoadedListener != null) {
                onLoadedListener.onLoaded();
            }
            awaitingLayout = false;
        }
    }

    /**
     * Read by setData for clamping and by onProgress for scaling, so it must be set before
     * setData.
     */
    public void setCurrBounds(int value) {
        this.currBounds = value;
    }

    /**
     * 设置进度条的金额进度
     *
     * @param data
     */
    public void setData(List<RewardLevel> data) {
        if (common.collection.util.CollectionUtils.isEmpty(data)) {
            return;
        }
        //如果当前金额<最低等级,那么重置当前的金额
        if (this.currBounds < data.get(0).getTurnover()) {
            this.currBounds = data.get(0).getTurnover();
        }
        //如果当前金额>最高等级,那么重置当前的金额
        if (this.currBounds > data.get(data.size() - 1).getTurnover()) {
            this.currBounds = data.get(data.size() - 1).getTurnover();
        }
        addIcons(data.size());
        // screenWidth / size is integer division before the 2.4 float step, e.g. 1080 and 4
        // levels: 270 / 2.4 = 112.5, cast to 112.
        int margin = (int) (screenWidth / data.size() / 2.4f); //使每个icon间距一致

        // The icons share what is left after the side margins and gaps equally, each 75/70 as tall
        // as it is wide; before layout getWidth() is zero and this goes negative.
        int widthTotal = getWidth() - getResources().getDimensionPixelSize(R.dimen.margin_15dp) * 2 - (data.size() - 1) * margin; // 除过等级图标之间距离总可用宽度
        int width = (int) (widthTotal / (data.size() * 1.0f));
        RelativeLayout.LayoutParams params = new LayoutParams(width, (int) (width * 75 * 1.0f / 70));
        levelXs.clear();
        turnoverToX.clear();
        for (int i = 0; i < data.size(); i++) {
            RewardLevel entity = data.get(i);
            ImageView image = icons.get(i);
            image.setLayoutParams(params);
            float percent;
            // Marker x is the left edge for the first icon, the right edge for the last and the
            // centre otherwise, e.g. width 200, margin 150, three levels: 0, 450, 900.
            if (i == 0) {
                percent = 0;
            } else if (i == data.size() - 1) {
                percent = 1f;
                lastLevelX = width * 1.0f + (width + margin) * i;
                lastLevelTurnover = entity.getTurnover();
            } else {
                percent = 0.5f;
            }
            levelXs.add((float) width * percent + (width + margin) * i);
            turnoverToX.put((float) width * percent + (width + margin) * i, entity.getTurnover());
            ViewHelper.setX(image, (width + margin) * i);
            ImageLoaderHelper.displayImage2(entity.getIcon(), image);
        }
        progressX = computeX(currBounds);
        // levelTurnover here is the value left by the computeX call above, so the text starts as 0
        // over the target level's turnover.
        boundsText.setText(SpanUtils.buildStyledText(context, "0", R.color.color_FF9c61, R.dimen.font_14,
                "/" + levelTurnover, R.color.color_b2b2b2, R.dimen.font_14));
        //当前金额在进度条中的x坐标，作为progressView的目标宽度
        this.progressView.setTargetWidth(progressX);
    }

    public void setOnLoaded(SeekBarLoadedListener onLoadedListener) {
        this.onLoadedListener = onLoadedListener;
    }

    private View container;
}
