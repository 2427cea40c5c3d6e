/*
 * Banner whose pages come in three kinds: an advert image, a weather view or a parking view.
 * getView picks the builder from the item's type. The public parkTitle and parkCoverUrl fields,
 * when set before pages are built, override the title and the cover image of parking pages.
 * parkDescription is not read in this class. Auto-scroll is switched off in the constructor.
 */
package com.elmetia.pp.adapters.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.AppBannerAd;
import com.elmetia.pp.models.LocationWeather;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.banner.AppBannerItem;
import com.elmetia.pp.views.ParkView;
import com.elmetia.pp.views.WeatherView;
import lib.text.util.StringUtils;

public class AppBanner extends MyBaseBanner<AppBannerItem, AppBanner> {
    /**
     * When non-empty, replaces the title from ParkInfo through setParkInfoWithTitle.
     */
    public String parkTitle;
    public String parkDescription;
    public String parkCoverUrl;

    public AppBanner(Context context) {
        this(context, null);
    }

    public AppBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        setAutoScrollEnabled(false);
    }

    @Override
    public View getView(int position) {
        setScanScroll(dataList.size() > 1);

        AppBannerItem item = dataList.get(position);
        View targetView;

        if (item.getType() == AppBannerItem.BannerType.ADVERT) {
            AppBannerAd ad = item.getAppBannerAd();
            ImageView imageView = new ImageView(context);

            imageView.setImageResource(R.drawable.pp_banner_empty);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Adverts use the taller 1.86 ratio instead of the 2.76 used by the plain image
            // banners.
            setMainImageViewSize(imageView);

            ImageLoaderHelper.displayImageWithOptions(ad.getImage_url(), imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_banner_empty));
            targetView = imageView;
        } else if (item.getType() == AppBannerItem.BannerType.WEATHER) {
            targetView = createWeatherView(item.getLocationWeather());
        } else if(item.getType() == AppBannerItem.BannerType.PARKING){
            ParkInfo parkInfo = item.getParkInfo();
            targetView = createParkView(parkInfo);
        } else {
            // Any type other than the three handled ones produces a null page.
            targetView = null;
        }

        return targetView;
    }

    /*
    * Create Park View
    * */
    public View createParkView(ParkInfo info) {
        final ParkView parkView = new ParkView(context);

        // StringUtils.isEmpty decides the choice, so an empty string falls back to the title
        // inside ParkInfo.
        if (!StringUtils.isEmpty(this.parkTitle)) {
            parkView.setParkInfoWithTitle(info, this.parkTitle);
        } else {
            parkView.setParkInfo(info);
        }

        // The cover is loaded only when parkCoverUrl is non-empty; otherwise ParkView's own cover
        // is left as it is. The RelativeLayout sizing variant is used here.
        if (!StringUtils.isEmpty(parkCoverUrl)) {
            setMainImageViewSize1(parkView.coverImage);
            ImageLoaderHelper.displayImageWithOptions(parkCoverUrl, parkView.coverImage, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_deault_park_cover));
        }

        return parkView.getView();
    }

    public View createWeatherView(LocationWeather weather) {
        WeatherView weatherView = new WeatherView(context);

        weatherView.setWeather(weather);
        // refreshView runs after setWeather so the new data is drawn before the view is returned.
        weatherView.refreshView();

        return weatherView.getView();
    }
}
