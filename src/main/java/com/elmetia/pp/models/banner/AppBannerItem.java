/*
 * A banner entry whose kind (weather, parking or advert) is recorded in type, with a separate
 * field for each possible payload.
 */
package com.elmetia.pp.models.banner;

import com.elmetia.pp.models.AppBannerAd;
import com.elmetia.pp.models.LocationWeather;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.ParkingCar;

public class AppBannerItem extends BannerItem {
	
	public enum BannerType{ WEATHER, PARKING, ADVERT,}
	
	private BannerType type;
	
	/**
	 * Nothing ties these payload fields to type, so readers should check type first; any field
	 * that was never set is null.
	 */
	private ParkInfo mParkInfo;
	private ParkingCar mParkingCar;
	private AppBannerAd mAppBannerAd;
	private LocationWeather mLocationWeather;
	
	/**
	 * Only the kind is fixed here; the payloads are attached later through the setters.
	 */
	public AppBannerItem(BannerType type) {
		this.type = type;
	}

	public AppBannerAd getAppBannerAd() {
		return mAppBannerAd;
	}

	public LocationWeather getLocationWeather() {
		return mLocationWeather;
	}

	public ParkInfo getParkInfo() {
		return mParkInfo;
	}

	public BannerType getType() {
		return type;
	}

	public ParkingCar getmParkingCar() {
		return mParkingCar;
	}

	public void setAppBannerAd(AppBannerAd mAppBannerAd) {
		this.mAppBannerAd = mAppBannerAd;
	}

	public void setLocationWeather(LocationWeather mLocationWeather) {
		this.mLocationWeather = mLocationWeather;
	}

	public void setParkInfo(ParkInfo mParkInfo) {
		this.mParkInfo = mParkInfo;
	}

	public void setType(BannerType type) {
		this.type = type;
	}

	public void setmParkingCar(ParkingCar mParkingCar) {
		this.mParkingCar = mParkingCar;
	}
}
