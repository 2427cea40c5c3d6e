/*
 * Builds a full-screen weather card entirely in code: a background photo and, aligned to the
 * bottom, a city label, a blurred and tinted copy of the photo, and a two-column row showing the
 * current weather, temperature, air quality and, when present, today's driving-restriction
 * numbers. The constructor creates this frame and the left and right column panels. setWeather
 * then clears both panels and rebuilds one of two column layouts: initPrimaryViews when the data
 * carries vehicle limits, initSecondaryViews otherwise. It then fills them through setDWeather or
 * setSWeather. Both fill methods switch between a status message and the columns, and load the
 * location cover into the background, passing the loaded bitmap to applyBlurredImage for the card
 * backdrop. The constructor casts its Context to Activity, so it must receive an Activity.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.LocationWeather;
import com.elmetia.pp.util.BitmapUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;
import lib.display.util.ScreenUtils;

/**
 * Root layout with two children: the background photo and a bottom-aligned container holding
 * everything else. Children added later draw over earlier ones, so the order of addView calls sets
 * the stacking.
 */
public class WeatherCardView extends RelativeLayout {
    protected Context context;
    private ImageView backgroundImage;
    private LinearLayout weatherContainer;
    private RoundAngleImageView bannerShadow;
    private LinearLayout airQualityContainer;
    private LinearLayout forecastContainer;
    private ImageView weatherIcon;
    private TextView weatherText;
    /**
     * Size of the forecast row, also used by the cover and shadow images: the full screen width,
     * and that width divided by 3.5.
     */
    private int cardWidth;
    private int cardHeight;
    private TextView temperatureView;
    private TextView temperatureRangeView;
    private LinearLayout vehicleLimitsContainer;
    private RoundAngleImageView coverImage;
    private TextView vehicleLimitsLabel;
    private TextView firstTailNumView;
    private TextView secondTailNumView;
    private TextView oddEvenView;
    private TextView airQualityView;
    private TextView pm25Label;
    /**
     * Scratch layout params reused while building views. Almost every view gets a freshly created
     * instance, but in the constructor the forecast row, cover image and shadow share one
     * instance.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private TextView locationView;
    private TextView emptyMessageView;
    private RelativeLayout leftPanel;
    private RelativeLayout rightPanel;
    private ImageView leafIcon;
    /**
     * Fields from here on belong to the layout built by initSecondaryViews and are recreated each
     * time setWeather chooses that layout.
     */
    private TextView sWeatherText;
    private ImageView sWeatherIcon;

    private TextView stemperatureView;
    private TextView stemperatureRangeView;
    private LinearLayout spm25Container;
    private LinearLayout sAirQualityContainer;
    private TextView spm25Label;
    private TextView spm25Value;
    private LinearLayout sWeatherContainer;
    private TextView sAirQualityView;
    private TextView noPmText;

    public WeatherCardView(Context context) {
        super(context);
        this.context = context;

        // The same MATCH_PARENT params object is later handed to backgroundImage, so the photo
        // fills this whole view.
        this.setLayoutParams(this.relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // i is 48dp plus 10dp, plus the status bar height on API 19 and above. It is used as the
        // city label's top margin and as the empty message's top padding, so both start the same
        // distance down.
        int k = ScreenUtils.dpToPx(context, 48);
        int i = k + ScreenUtils.dpToPx(context, 10);
        if (Build.VERSION.SDK_INT >= 19) {
            i += ScreenUtils.getStatusBarHeight(context);
        }

        backgroundImage = new ImageView(this.context);
        backgroundImage.setId(R.id.iv_parkingBg);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setImageResource(R.drawable.pp_deault_weather_cover);
        backgroundImage.setLayoutParams(relativeParams);

        locationView = new TextView(this.context);
        locationView.setId(R.id.tv_location);
        // Starts INVISIBLE rather than GONE, so it keeps its space and the forecast row placed
        // BELOW it does not jump when the city appears.
        locationView.setVisibility(View.INVISIBLE);
        locationView.setBackgroundResource(R.drawable.pp_weather_city_bg);
        locationView.setGravity(Gravity.CENTER);
        locationView.setTextColor(ResourceHelper.getColor(R.color.white));
        locationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_14));
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.pp_8dp), i, 0, 0);
        locationView.setLayoutParams(relativeParams);

        forecastContainer = new LinearLayout(this.context);
        forecastContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The cast throws if context is not an Activity. Example: a 1080px-wide screen gives
        // cardWidth 1080 and cardHeight (int)(1080 / 3.5) = 308.
        cardWidth = ScreenUtils.getScreenWidth((Activity) context);
        cardHeight = (int) (cardWidth / 3.5f);
        relativeParams = new LayoutParams(cardWidth, cardHeight);
        // Positions the row under the city label by its id, so tv_location must stay set on
        // locationView.
        relativeParams.addRule(RelativeLayout.BELOW, R.id.tv_location);
        relativeParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid),
                ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0);
        forecastContainer.setLayoutParams(relativeParams);

        coverImage = new RoundAngleImageView(this.context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        coverImage.setRoundWidth(10);
        coverImage.setRoundHeight(10);
        // Reuses the forecast row's params object, so the cover sits exactly behind the row.
        // Editing that object moves the row, the cover and the shadow together.
        coverImage.setLayoutParams(relativeParams);
        Bitmap cover = ImageLoaderHelper.getImageLoader().loadImageSync("drawable://" + R.drawable.pp_deault_weather_cover);
        applyBlurredImage(cover, coverImage);

        bannerShadow = new RoundAngleImageView(this.context);
        bannerShadow.setId(R.id.iv_bannerBgShadow);
        bannerShadow.setScaleType(ImageView.ScaleType.FIT_XY);
        // A translucent colour with the same 10px rounding laid over the cover to darken it behind
        // the white text; it shares the cover's params and so covers the same area.
        bannerShadow.setBackgroundColor(ResourceHelper.getColor(R.color.transparent_45));
        bannerShadow.setRoundWidth(10);
        bannerShadow.setRoundHeight(10);
        bannerShadow.setLayoutParams(relativeParams);

        leftPanel = new RelativeLayout(context);
        // Width 0 with weight 1 on both panels splits the forecast row into two equal halves.
        leftPanel.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1F));
        rightPanel = new RelativeLayout(context);
        rightPanel.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1F));

        emptyMessageView = new TextView(context);
        emptyMessageView.setId(R.id.tv_emptyMsg);
        // Default text shown until data arrives. On a failed status it is replaced with the data's
        // status string.
        emptyMessageView.setText("没有获取到天气信息");
        emptyMessageView.setTextColor(ResourceHelper.getColor(R.color.white));
        emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_16));
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyMessageView.setLayoutParams(relativeParams);
        emptyMessageView.setPadding(0, i, 0, 0);

        final RelativeLayout mainContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Height of the bottom block: screen width / 1.95 plus 48dp, plus the status bar on API 19
        // and above. Example: 1080px gives 553px plus 48dp.
        int containerHeight = (int) (ScreenUtils.getScreenWidth((Activity) context) / 1.95) + ScreenUtils.dpToPx((Activity) context, 48);
        if (Build.VERSION.SDK_INT >= 19) {
            containerHeight += ScreenUtils.getStatusBarHeight((Activity) context);
        }
        containerLayoutParams.height = containerHeight;
        // Anchors the block to the bottom of the card; the background photo above it fills the
        // whole card.
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainContainer.setLayoutParams(containerLayoutParams);

        // The photo is added before the container so the container draws over it. Inside the
        // container, the cover comes before the shadow, which comes before the message and the
        // row, giving their stacking order.
        this.addView(backgroundImage);
        mainContainer.addView(locationView);
        mainContainer.addView(coverImage);
        mainContainer.addView(bannerShadow);
        mainContainer.addView(emptyMessageView);

        // Both init methods run here, so both column sets sit in the panels until the first
        // setWeather clears them. initSecondaryViews runs last, so its panel gravity and padding
        // are the ones in effect.
        initPrimaryViews();
        initSecondaryViews();

        // The panels go into the row only after the init methods have filled them.
        forecastContainer.addView(leftPanel);
        forecastContainer.addView(rightPanel);
        mainContainer.addView(forecastContainer);
        this.addView(mainContainer);
    }

    /**
     * Attaches the views created by initPrimaryViews, so it must run after they exist. Their
     * RelativeLayout rules refer to each other by id within the same panel.
     */
    private void layoutPrimaryViews() {
        leftPanel.addView(weatherContainer);
        leftPanel.addView(temperatureView);
        leftPanel.addView(temperatureRangeView);
        rightPanel.addView(vehicleLimitsContainer);
        rightPanel.addView(airQualityContainer);

    }

    /**
     * Same as layoutPrimaryViews for the views created by initSecondaryViews; must run after those
     * views are created.
     */
    private void layoutSecondaryViews() {
        leftPanel.addView(sWeatherContainer);
        leftPanel.addView(stemperatureView);
        leftPanel.addView(stemperatureRangeView);
        rightPanel.addView(spm25Container);
        rightPanel.addView(sAirQualityContainer);
    }

    /**
     * 模糊处理图片
     *
     * @param bitmap    需要模糊处理的图
     * @param imageView 模糊处理后的图片放的地方
     */
    private void applyBlurredImage(final Bitmap bitmap, final ImageView imageView) {
        // Shows the unblurred bitmap at once. The blur then reads the view's drawing cache after
        // layout, which needs the view sized and showing this image.
        imageView.setImageBitmap(bitmap);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removes itself first so it runs once. Left registered, each later layout pass
                // would blur the already blurred image again.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageView.buildDrawingCache();

                Bitmap bmp = imageView.getDrawingCache();
                // The cache can be null, for example when the view has zero width or height. The
                // unblurred bitmap then stays in place.
                if (bmp == null) {
                    return;
                }
                // Replaces the shown image with the blurred copy of what the view drew.
                Bitmap blurredBitmap = BitmapUtil.blur(bmp, imageView, 2);
                imageView.setImageBitmap(blurredBitmap);
            }
        });
    }

    private void initPrimaryViews() {
        // Panel gravity and padding are set here as well as in initSecondaryViews, so each rebuild
        // from setWeather restores the look of the chosen layout.
        leftPanel.setGravity(Gravity.CENTER_VERTICAL);
        rightPanel.setGravity(Gravity.CENTER_VERTICAL);
        leftPanel.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.padding_large), 0, 0, 0);
        rightPanel.setPadding(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.padding_large), 0);
        /**
         * 主天气图标，气温度，天气，气温范围
         */
        weatherContainer = new LinearLayout(context);
        weatherContainer.setOrientation(LinearLayout.HORIZONTAL);
        weatherContainer.setId(R.id.ll_weather);
        weatherContainer.setGravity(Gravity.CENTER_VERTICAL);
        // No positioning rule, so the weather icon and text sit at the top left of the left panel.
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weatherContainer.setLayoutParams(relativeParams);

        weatherIcon = new ImageView(context);
        weatherIcon.setId(R.id.iv_weatherIcon);
        linearParams = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.pp_28dp), ResourceHelper.getDimensionPixelSize(R.dimen.pp_40dp));
        weatherIcon.setLayoutParams(linearParams);

        weatherText = new TextView(context);
        weatherText.setId(R.id.tv_weather);
        weatherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_16));
        weatherText.setTextColor(ResourceHelper.getColor(R.color.white));
        weatherText.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_small), 0, 0, 0);
        weatherText.setLayoutParams(linearParams);

        weatherContainer.addView(weatherIcon);
        weatherContainer.addView(weatherText);


        temperatureView = new TextView(context);
        temperatureView.setId(R.id.tv_temperature);
        temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_temperature_size));
        temperatureView.setTextColor(ResourceHelper.getColor(R.color.white));
        temperatureView.setSingleLine(true);
        temperatureView.setIncludeFontPadding(false);
        // Placeholder text stays until setDWeather receives a current-weather record.
        temperatureView.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placed under the weather row by its id ll_weather.
        relativeParams.addRule(RelativeLayout.BELOW, R.id.ll_weather);
        temperatureView.setLayoutParams(relativeParams);

        temperatureRangeView = new TextView(context);
        temperatureRangeView.setId(R.id.tv_temperatureRange);
        temperatureRangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.tv_data_size));
        temperatureRangeView.setTextColor(ResourceHelper.getColor(R.color.white));
        temperatureRangeView.setSingleLine(true);
        temperatureRangeView.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits right of the big temperature and shares its bottom edge, so the smaller range text
        // lines up with the base of the temperature.
        relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_temperature);
        relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_temperature);
        relativeParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0, 0);
        temperatureRangeView.setLayoutParams(relativeParams);

        /**
         * 限行info
         */
        vehicleLimitsContainer = new LinearLayout(context);
        vehicleLimitsContainer.setId(R.id.ll_vehicleLimitsInfo);
        vehicleLimitsContainer.setGravity(Gravity.CENTER_VERTICAL);
        vehicleLimitsContainer.setOrientation(LinearLayout.HORIZONTAL);
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vehicleLimitsContainer.setLayoutParams(relativeParams);

        vehicleLimitsLabel = new TextView(context);
        vehicleLimitsLabel.setId(R.id.tv_vehicleLimitsLabel);
        vehicleLimitsLabel.setText("今日限行");
        vehicleLimitsLabel.setTextColor(ResourceHelper.getColor(R.color.white));
        vehicleLimitsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_16));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vehicleLimitsLabel.setLayoutParams(linearParams);

        firstTailNumView = new TextView(context);
        firstTailNumView.setId(R.id.tv_firstTailNum);
        firstTailNumView.setBackgroundResource(R.drawable.pp_common_white_small_radius);

        firstTailNumView.setGravity(Gravity.CENTER);
        // Dash placeholder until a TAIL restriction supplies numbers.
        firstTailNumView.setText("-");
        firstTailNumView.setTextColor(ResourceHelper.getColor(R.color.color_00BF70));
        linearParams = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.pp_15dp), LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0, 0);
        firstTailNumView.setLayoutParams(linearParams);

        secondTailNumView = new TextView(context);
        secondTailNumView.setId(R.id.tv_secondTailNum);
        secondTailNumView.setBackgroundResource(R.drawable.pp_common_white_small_radius);
        secondTailNumView.setGravity(Gravity.CENTER);
        secondTailNumView.setText("-");
        // Hidden until the restriction list has at least two entries.
        secondTailNumView.setVisibility(View.GONE);
        secondTailNumView.setTextColor(ResourceHelper.getColor(R.color.color_00BF70));
        linearParams = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.pp_15dp), LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_small), 0, 0, 0);
        secondTailNumView.setLayoutParams(linearParams);

        oddEvenView = new TextView(context);
        oddEvenView.setId(R.id.tv_oddOrEvenNumber);
        oddEvenView.setBackgroundResource(R.drawable.pp_vechicle_limits_info_radius_bg);
        oddEvenView.setGravity(Gravity.CENTER_VERTICAL);
        oddEvenView.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.padding_small), ResourceHelper.getDimensionPixelSize(R.dimen.padding_tiny), ResourceHelper.getDimensionPixelSize(R.dimen.padding_small), ResourceHelper.getDimensionPixelSize(R.dimen.padding_tiny));
        oddEvenView.setText("双号");
        // Hidden until the restriction type is neither TAIL nor NONE.
        oddEvenView.setVisibility(View.GONE);
        oddEvenView.setTextColor(ResourceHelper.getColor(R.color.white));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_small), 0, 0, 0);
        oddEvenView.setLayoutParams(linearParams);

        /**
         * 空气质量
         */
        airQualityContainer = new LinearLayout(context);
        airQualityContainer.setOrientation(LinearLayout.HORIZONTAL);
        airQualityContainer.setId(R.id.ll_airQuality);
        airQualityContainer.setGravity(Gravity.CENTER_VERTICAL);
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placed below the restriction row by its id, with an extra top margin.
        relativeParams.addRule(RelativeLayout.BELOW, R.id.ll_vehicleLimitsInfo);
        relativeParams.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_18), 0, 0);
        airQualityContainer.setLayoutParams(relativeParams);

        pm25Label = new TextView(context);
        pm25Label.setId(R.id.tv_pm25);
        pm25Label.setText("PM2.5");
        pm25Label.setTextColor(ResourceHelper.getColor(R.color.white));

        // setTextSize(float) uses sp units, while the other text sizes here are given as pixel
        // dimensions.
        pm25Label.setTextSize(16);

        airQualityView = new TextView(context);
        airQualityView.setId(R.id.tv_airQuality);
        airQualityView.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.padding_small), 0, ResourceHelper.getDimensionPixelSize(R.dimen.padding_small), 0);
        airQualityView.setSingleLine(true);
        airQualityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_14));
        airQualityView.setTextColor(ResourceHelper.getColor(R.color.white));
        airQualityView.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_small), 0, 0, 0);
        airQualityView.setLayoutParams(linearParams);


        airQualityContainer.addView(pm25Label);
        airQualityContainer.addView(airQualityView);

        vehicleLimitsContainer.addView(vehicleLimitsLabel);
        vehicleLimitsContainer.addView(firstTailNumView);
        vehicleLimitsContainer.addView(secondTailNumView);
        vehicleLimitsContainer.addView(oddEvenView);

        // Attaches the freshly built views to the panels; the caller must already have emptied the
        // panels.
        layoutPrimaryViews();
    }

    private void initSecondaryViews() {
        // Gravity 0 drops the CENTER_VERTICAL set by initPrimaryViews, so the children follow
        // their own top and bottom rules instead of being centred.
        leftPanel.setGravity(0);
        leftPanel.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.pp_25dp), 0, 0, 0);
        rightPanel.setGravity(0);
        rightPanel.setPadding(0, 0, 0, 0);

        sWeatherContainer = new LinearLayout(context);
        sWeatherContainer.setId(R.id.ll_sweather);
        sWeatherContainer.setGravity(Gravity.CENTER_VERTICAL);
        sWeatherContainer.setOrientation(LinearLayout.HORIZONTAL);
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_18), 0, 0);
        // No vertical rule, so this row sits at the top of the left panel, 18 down by margin.
        sWeatherContainer.setLayoutParams(relativeParams);

        sWeatherIcon = new ImageView(context);
        sWeatherIcon.setId(R.id.iv_sweather_icon);
        linearParams = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.pp_24dp), ResourceHelper.getDimensionPixelSize(R.dimen.pp_24dp));
        sWeatherIcon.setLayoutParams(linearParams);


        sWeatherText = new TextView(context);
        sWeatherText.setId(R.id.tv_sweather);
        sWeatherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_14));
        sWeatherText.setTextColor(ResourceHelper.getColor(R.color.white));
        sWeatherText.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0, 0);
        sWeatherText.setLayoutParams(linearParams);

        sWeatherContainer.addView(sWeatherIcon);
        sWeatherContainer.addView(sWeatherText);

        stemperatureView = new TextView(context);
        stemperatureView.setId(R.id.tv_stemperature);
        stemperatureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_temperature_size));
        stemperatureView.setTextColor(ResourceHelper.getColor(R.color.white));
        stemperatureView.setSingleLine(true);
        stemperatureView.setIncludeFontPadding(false);
        stemperatureView.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of the left panel, so weather and temperature are spread to the top
        // and bottom edges.
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.setMargins(0, 0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_18));
        stemperatureView.setLayoutParams(relativeParams);

        stemperatureRangeView = new TextView(context);
        stemperatureRangeView.setId(R.id.tv_stemperatureRange);
        stemperatureRangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.tv_data_size));
        stemperatureRangeView.setTextColor(ResourceHelper.getColor(R.color.white));
        stemperatureRangeView.setSingleLine(true);
        stemperatureRangeView.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_stemperature);
        relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_stemperature);
        // Pinned to the panel bottom as well as to the temperature's bottom edge, keeping both on
        // the same line.
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0, 0);
        stemperatureRangeView.setLayoutParams(relativeParams);

        // Leaf icon and PM2.5 label at the top of the right panel, mirroring the weather row on
        // the left.
        spm25Container = new LinearLayout(context);
        spm25Container.setId(R.id.ll_spm25);
        spm25Container.setGravity(Gravity.CENTER_VERTICAL);
        spm25Container.setOrientation(LinearLayout.HORIZONTAL);
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_18), 0, 0);
        spm25Container.setLayoutParams(relativeParams);

        leafIcon = new ImageView(context);
        leafIcon.setId(R.id.iv_sleaf);
        leafIcon.setImageResource(R.drawable.pp_main_temprature_pm_leaf);
        linearParams = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.pp_24dp), ResourceHelper.getDimensionPixelSize(R.dimen.pp_24dp));
        leafIcon.setLayoutParams(linearParams);

        spm25Label = new TextView(context);
        spm25Label.setText("PM2.5");
        spm25Label.setTextColor(ResourceHelper.getColor(R.color.white));
        spm25Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_14));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0, 0);
        spm25Label.setLayoutParams(linearParams);

        spm25Container.addView(leafIcon);
        spm25Container.addView(spm25Label);

        sAirQualityContainer = new LinearLayout(context);
        sAirQualityContainer.setId(R.id.ll_sairQuality);
        sAirQualityContainer.setGravity(Gravity.CENTER_VERTICAL);
        sAirQualityContainer.setOrientation(LinearLayout.HORIZONTAL);
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Value and quality badge at the bottom of the right panel, level with the temperature on
        // the left.
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.setMargins(0, 0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_18));
        sAirQualityContainer.setLayoutParams(relativeParams);

        spm25Value = new TextView(context);
        spm25Value.setId(R.id.tv_spm25Value);
        spm25Value.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        spm25Value.setTextColor(ResourceHelper.getColor(R.color.white));
        spm25Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_temperature_size));
        spm25Value.setIncludeFontPadding(false);
        spm25Value.setSingleLine(true);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spm25Value.setLayoutParams(linearParams);

        sAirQualityView = new TextView(context);
        sAirQualityView.setId(R.id.tv_sairQuality);
        sAirQualityView.setGravity(Gravity.CENTER);
        sAirQualityView.setMinWidth(ResourceHelper.getDimensionPixelSize(R.dimen.pp_70dp));
        // Padding on all four sides for the badge. setSWeather later replaces it with
        // horizontal-only padding once it has data.
        sAirQualityView.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.padding_small), ResourceHelper.getDimensionPixelSize(R.dimen.padding_small), ResourceHelper.getDimensionPixelSize(R.dimen.padding_small), ResourceHelper.getDimensionPixelSize(R.dimen.padding_small));
        sAirQualityView.setSingleLine(true);
        sAirQualityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_16));
        sAirQualityView.setTextColor(ResourceHelper.getColor(R.color.white));
        sAirQualityView.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_weather));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0, 0);
        sAirQualityView.setLayoutParams(linearParams);

        noPmText = new TextView(context);
        noPmText.setText(ResourceHelper.getString(R.string.pp_main_prompt_none_pm));
        noPmText.setTextColor(ResourceHelper.getColor(R.color.color_70787e));
        noPmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.font_23));
        // Hidden until setSWeather finds no air-quality data. It then shows in place of the value
        // and badge in the same row.
        noPmText.setVisibility(View.GONE);
        noPmText.setSingleLine(true);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, 0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_tiny));
        noPmText.setLayoutParams(linearParams);

        sAirQualityContainer.addView(spm25Value);
        sAirQualityContainer.addView(sAirQualityView);

        // Added to the same row as the value and badge; setSWeather chooses which of them show by
        // switching visibility.
        sAirQualityContainer.addView(noPmText);

        layoutSecondaryViews();
    }

    /**
     * Fills the primary layout. locationWeather must be non-null, as setWeather checks before
     * calling. Expects initPrimaryViews to have just run, since views hidden here are only made
     * visible again on other branches.
     */
    private void setDWeather(final LocationWeather locationWeather) {
        System.currentTimeMillis();
        // Any status other than SUCCESSFUL hides the city and both panels with INVISIBLE, so the
        // frame keeps its size, and shows the status string centred instead.
        if (locationWeather.getStatus() != LocationWeather.Status.SUCCESSFUL) {
            locationView.setVisibility(INVISIBLE);
            leftPanel.setVisibility(INVISIBLE);
            rightPanel.setVisibility(INVISIBLE);
            emptyMessageView.setText(locationWeather.getStatusStr());
            emptyMessageView.setVisibility(VISIBLE);
            return;
        }
        // Missing weather or location leaves the views exactly as rebuilt, with placeholder text
        // and the city hidden.
        if (locationWeather.getWeather() == null) return;
        if (locationWeather.getLocation() == null) return;
        locationView.setVisibility(VISIBLE);
        leftPanel.setVisibility(VISIBLE);
        rightPanel.setVisibility(VISIBLE);
        emptyMessageView.setVisibility(GONE);

        // The cover loads into the full-screen background. On failure or cancel nothing happens,
        // so the card keeps its previous images.
        ImageLoaderHelper.displayImageWithListener(locationWeather.getLocation().getCover(), backgroundImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The same loaded bitmap becomes the blurred backdrop behind the forecast row.
                applyBlurredImage(bitmap, coverImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        if (locationWeather.getWeather().getCurrent() != null) {
            // Every "C" is removed before "°C" is appended. Example: "25C" becomes "25°C".
            temperatureView.setText(locationWeather.getWeather().getCurrent().getTemperature().replaceAll("C", "") + "°C");
            weatherText.setText(locationWeather.getWeather().getCurrent().getSky_text());
            // The city is only set when a current-weather record exists. Otherwise the label shows
            // with whatever text it already had.
            locationView.setText(locationWeather.getLocation().getCity());
            // Example: low 18 and high 26 give "18~26°C".
            String temperatureRangeStr = locationWeather.getWeather().getCurrent().getLow() + "~"
                    + locationWeather.getWeather().getCurrent().getHigh() + "°C";
            temperatureRangeView.setText(temperatureRangeStr);
            ImageLoaderHelper.displayImage2(locationWeather.getWeather().getCurrent().getSky_icon(), weatherIcon);
        }


        // Only here do the restriction views change. setWeather sends data without vehicle limits
        // to the secondary layout, so in practice this block always runs.
        if (locationWeather.getVehicle_limits() != null) {
            LocationWeather.VehicleLimits limits = locationWeather.getVehicle_limits();
            // For tail-number restrictions, the first entry always fills the first box. The second
            // box shows only with two or more entries, and further entries are not shown. An empty
            // list leaves the dash placeholders.
            if (limits.getToday_type() == LocationWeather.Type.TAIL) {
                if (!CollectionUtils.isEmpty(limits.getToday())) {
                    firstTailNumView.setVisibility(VISIBLE);
                    firstTailNumView.setText(limits.getToday().get(0));
                    if (limits.getToday().size() >= 2) {
                        secondTailNumView.setVisibility(VISIBLE);
                        secondTailNumView.setText(limits.getToday().get(1));
                    }
                }
            } else if (limits.getToday_type() == LocationWeather.Type.NONE) {
                // No restriction today: every number view is hidden and only the label remains,
                // with text saying there is no restriction.
                firstTailNumView.setVisibility(GONE);
                secondTailNumView.setVisibility(GONE);
                oddEvenView.setVisibility(GONE);
                vehicleLimitsLabel.setText("今日不限行");
            } else {
                // Any other type shows the description from getTodayVehicleLimits in the rounded
                // box instead of tail numbers.
                firstTailNumView.setVisibility(GONE);
                secondTailNumView.setVisibility(GONE);
                oddEvenView.setVisibility(VISIBLE);
                oddEvenView.setText(limits.getTodayVehicleLimits());
            }
        }

        // The air-quality fields come from the current record, so without one the air-quality row
        // keeps its placeholders.
        if (locationWeather.getWeather().getCurrent() == null) return;
        String air_quality = locationWeather.getWeather().getCurrent().getAir_quality();
        // -1 marks an absent reading. Any value of 0 or less counts as absent in the check below.
        float airQuality = -1;

        if (!StringUtils.isEmpty(air_quality)) {
            // A non-empty reading must parse as a float, or parseFloat throws
            // NumberFormatException and the rest of the update is skipped.
            airQuality = Float.parseFloat(air_quality);
        }

        String qualityStr = locationWeather.getWeather().getCurrent().getAir_quality_text();
        // No data only when both the text is empty and the reading is absent or at most 0.
        // Example: reading "0" with text "good" still takes the else branch.
        if (StringUtils.isEmpty(qualityStr) && airQuality <= 0) {
            airQualityView.setPadding(0, 0, 0, 0);
            airQualityView.setText("无数据");
        } else {
            // Joins the raw reading and text with a space. Example: "35" and "excellent" give "35
            // excellent"; an empty reading gives just the text.
            String s = (StringUtils.isEmpty(air_quality) ? "" : air_quality + " ") + (qualityStr == null ? "" : qualityStr);
            airQualityView.setText(s);
            airQualityView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_small), 0, context.getResources().getDimensionPixelSize(R.dimen.padding_small), 0);
            GradientDrawable gradientDrawable1 = new GradientDrawable();
            // The badge is a rounded rectangle with a 5px corner radius.
            gradientDrawable1.setCornerRadius(5);
            // A server colour string such as "#RRGGBB" is used when present; Color.parseColor
            // throws on a format it does not know. Otherwise the app's green is used.
            if (!StringUtils.isEmpty(locationWeather.getWeather().getCurrent().getAir_quality_color_bg()))
                gradientDrawable1.setColor(Color.parseColor(locationWeather.getWeather().getCurrent().getAir_quality_color_bg()));
            else
                gradientDrawable1.setColor(context.getResources().getColor(R.color.color_00BF70));

            airQualityView.setBackgroundDrawable(gradientDrawable1);

        }
    }

    /**
     * Fills the secondary layout with the same status, cover and weather handling as setDWeather,
     * but with no restriction row and a separate no-data view for air quality.
     */
    private void setSWeather(final LocationWeather locationWeather) {
        // setWeather already checks for null; this guard keeps the method usable on its own.
        if (locationWeather == null) return;
        if (locationWeather.getStatus() != LocationWeather.Status.SUCCESSFUL) {
            locationView.setVisibility(INVISIBLE);
            leftPanel.setVisibility(INVISIBLE);
            rightPanel.setVisibility(INVISIBLE);
            emptyMessageView.setText(locationWeather.getStatusStr());
            emptyMessageView.setVisibility(VISIBLE);
            return;
        }

        if (locationWeather.getWeather() == null) return;
        if (locationWeather.getLocation() == null) return;
        locationView.setVisibility(VISIBLE);
        leftPanel.setVisibility(VISIBLE);
        rightPanel.setVisibility(VISIBLE);
        emptyMessageView.setVisibility(GONE);

        ImageLoaderHelper.displayImageWithListener(locationWeather.getLocation().getCover(), backgroundImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                applyBlurredImage(bitmap, coverImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // Same temperature, city and range formatting as setDWeather, written to the views built
        // by initSecondaryViews.
        if (locationWeather.getWeather().getCurrent() != null) {
            stemperatureView.setText(locationWeather.getWeather().getCurrent().getTemperature().replaceAll("C", "") + "°C");
            sWeatherText.setText(locationWeather.getWeather().getCurrent().getSky_text());
            locationView.setText(locationWeather.getLocation().getCity());
            String temperatureRangeStr = locationWeather.getWeather().getCurrent().getLow() + "~"
                    + locationWeather.getWeather().getCurrent().getHigh() + "°C";
            stemperatureRangeView.setText(temperatureRangeStr);
            ImageLoaderHelper.displayImage2(locationWeather.getWeather().getCurrent().getSky_icon(), sWeatherIcon);
        }

        // Without a current record the air-quality views keep their placeholder text.
        if (locationWeather.getWeather().getCurrent() == null) return;
        String air_quality = locationWeather.getWeather().getCurrent().getAir_quality();
        float airQuality = -1;

        if (!StringUtils.isEmpty(air_quality)) {
            airQuality = Float.parseFloat(air_quality);
        }

        String qualityStr = locationWeather.getWeather().getCurrent().getAir_quality_text();
        // No data (empty text and a reading of 0 or less): hides the value and badge, shows
        // noPmText and returns before setting any text or colour.
        if (StringUtils.isEmpty(qualityStr) && airQuality <= 0) {
            spm25Value.setVisibility(GONE);
            sAirQualityView.setVisibility(GONE);
            noPmText.setVisibility(View.VISIBLE);
            return;
        } else {
            spm25Value.setVisibility(VISIBLE);
            sAirQualityView.setVisibility(VISIBLE);
            noPmText.setVisibility(View.GONE);
        }
        // Shows the raw reading string, not the parsed float.
        spm25Value.setText(String.valueOf(air_quality));
        sAirQualityView.setText(qualityStr);
        // Replaces the all-round padding set in initSecondaryViews with horizontal-only padding.
        sAirQualityView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_small), 0, context.getResources().getDimensionPixelSize(R.dimen.padding_small), 0);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(5);

        // Same colour rule as setDWeather: the server colour when present, otherwise the app's
        // green.
        if (!StringUtils.isEmpty(locationWeather.getWeather().getCurrent().getAir_quality_color_bg()))
            gradientDrawable.setColor(Color.parseColor(locationWeather.getWeather().getCurrent().getAir_quality_color_bg()));
        else
            gradientDrawable.setColor(context.getResources().getColor(R.color.color_00BF70));

        sAirQualityView.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Entry point for new data; a null argument leaves the card unchanged. Each call rebuilds the
     * column views from scratch, so no state carries over from an earlier call.
     */
    public void setWeather(LocationWeather locationWeather) {
        if (locationWeather == null) return;
        // The panels must be emptied first, because both init methods add their new views into
        // them. Skipping this would stack the old and new views.
        leftPanel.removeAllViews();
        rightPanel.removeAllViews();

        // The presence of vehicle limits alone decides the layout. With them, the primary layout
        // shows the restriction row; without them, the secondary layout shows the PM2.5 block in
        // its place.
        if (locationWeather.getVehicle_limits() != null) {
            initPrimaryViews();
            setDWeather(locationWeather);
        } else {
            initSecondaryViews();
            setSWeather(locationWeather);
        }
    }
}
