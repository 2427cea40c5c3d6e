/*
 * Holds app-wide configuration read from JSON: ad posters and banner lists, many URL and tip
 * strings, wallet, coupon and report settings, and lists of channels, inner apps and complaints.
 * Most accessors return the stored value as is. A few supply defaults, such as an empty Poster, an
 * empty string or a fallback name, so callers can skip some null checks. The nested settings
 * classes are non-static inner classes, so each instance holds a reference to an enclosing
 * BaseInfo. SpreadAward and Poster derive display values from raw fields instead of returning them
 * directly.
 */
package com.elmetia.pp.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.elmetia.pp.models.banner.JDBannerItem;

import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;
import lib.date.util.DateUtils;

import java.util.List;

public class BaseInfo {
	/**
	 * Both Poster fields may be null; their getters substitute an empty Poster.
	 */
	private Poster app_launch_ad;
	private Poster app_inner_ad;
	private String vehicle_store_url;
	private String park_detail_url;
	/**
	 * The lists are stored and returned as given, with no copy, so they can be null and callers
	 * share the same list object.
	 */
	private List<JDBannerItem> app_footer_ads;
	private List<JDBannerItem> app_reward_ads;
	private List<AppBannerAd> app_banner_ads;
	private List<AppBannerAd> app_bonus_ads;
	/**
	 * May be null; getWallet_settings returns it without a default.
	 */
	private WalletSettings wallet_settings;
	private String reward_task_list_banner;
	private String reward_rule_url;
	private String reward_checkin_purpose;
	private String reward_store_url;
	private String bonus_exchange_url;
	private String shared_jsapi_url;
	private String coupon_list_url;
	private String invoice_url;
	private List<Channel> channels;
	private String vehicle_insurance_url;
	private String vehicle_violation_url;
	private String terms_url;
	private String qa_url;
	private String idea_submit_tips;
	private String bind_phone_tips;
	private List<InnerApp> inner_apps;
	private List<MainFooterApp> app_footer_apps;
	private String electronic_invoice_url;
	private List<Complain> complains;
	private CouponSetting coupon_settings;
	/**
	 * Read by isBonusOn and isRewardOn, which treat null as both features off.
	 */
	private ParkingReportSettings parking_report_settings;

	public List<AppBannerAd> getApp_banner_ads() {
		return app_banner_ads;
	}

	public List<AppBannerAd> getApp_bonus_ads() {
		return app_bonus_ads;
	}

	public List<JDBannerItem> getApp_footer_ads() {
		return app_footer_ads;
	}

	public List<MainFooterApp> getApp_footer_apps() {
		return app_footer_apps;
	}

	/**
	 * Returns a new empty Poster when none is set. It is not stored, so each call yields a
	 * different instance, and setters on it do not affect this object.
	 */
	public Poster getApp_inner_ad() {
		if (app_inner_ad == null) {
			return new Poster();
		}
		return app_inner_ad;
	}

	/**
	 * Same fallback as getApp_inner_ad: a fresh, unstored Poster when the launch ad is null.
	 */
	public Poster getApp_launch_ad() {
		if (app_launch_ad == null) {
			return new Poster();
		}
		return app_launch_ad;
	}

	public List<JDBannerItem> getApp_reward_ads() {
		return app_reward_ads;
	}

	public String getBind_phone_tips() {
		return bind_phone_tips;
	}

	public String getBonus_exchange_url() {
		return bonus_exchange_url;
	}

	public List<Channel> getChannels() {
		return channels;
	}

	public List<Complain> getComplains() {
		return complains;
	}

	public String getCoupon_list_url() {
		return coupon_list_url;
	}

	public CouponSetting getCoupon_settings() {
		return coupon_settings;
	}

	public String getElectronic_invoice_url() {
		return electronic_invoice_url;
	}

	public String getIdea_submit_tips() {
		return idea_submit_tips;
	}

	public List<InnerApp> getInner_apps() {
		return inner_apps;
	}

	public String getInvoice_url() {
		return invoice_url;
	}

	public String getPark_detail_url() {
		return park_detail_url;
	}

	public ParkingReportSettings getParking_report_settings() {
		return parking_report_settings;
	}

	public String getQa_url() {
		return qa_url;
	}

	public String getReward_checkin_purpose() {
		return reward_checkin_purpose;
	}

	public String getReward_rule_url() {
		return reward_rule_url;
	}

	public String getReward_store_url() {
		return reward_store_url;
	}

	public String getReward_task_list_banner() {
		return reward_task_list_banner;
	}

	public String getShared_jsapi_url() {
		return shared_jsapi_url;
	}

	public String getTerms_url() {
		return terms_url;
	}

	public String getVehicle_insurance_url() {
		return vehicle_insurance_url;
	}

	public String getVehicle_store_url() {
		return vehicle_store_url;
	}

	public String getVehicle_violation_url() {
		return vehicle_violation_url;
	}

	public WalletSettings getWallet_settings() {
		return wallet_settings;
	}

	/**
	 * False when parking_report_settings is null; otherwise its bonus_on flag.
	 */
	public boolean isBonusOn() {
		return parking_report_settings != null && parking_report_settings.isBonus_on();
	}

	/**
	 * Null-safe like isBonusOn, but reads reward_on instead.
	 */
	public boolean isRewardOn() {
		return parking_report_settings != null && parking_report_settings.isReward_on();
	}

	public void setApp_banner_ads(List<AppBannerAd> app_banner_ads) {
		this.app_banner_ads = app_banner_ads;
	}

	public void setApp_bonus_ads(List<AppBannerAd> app_bonus_ads) {
		this.app_bonus_ads = app_bonus_ads;
	}

	public void setApp_footer_ads(List<JDBannerItem> app_footer_ads) {
		this.app_footer_ads = app_footer_ads;
	}

	public void setApp_footer_apps(List<MainFooterApp> app_footer_apps) {
		this.app_footer_apps = app_footer_apps;
	}

	public void setApp_inner_ad(Poster app_inner_ad) {
		this.app_inner_ad = app_inner_ad;
	}

	public void setApp_launch_ad(Poster app_launch_ad) {
		this.app_launch_ad = app_launch_ad;
	}

	public void setApp_reward_ads(List<JDBannerItem> app_reward_ads) {
		this.app_reward_ads = app_reward_ads;
	}

	public void setBind_phone_tips(String bind_phone_tips) {
		this.bind_phone_tips = bind_phone_tips;
	}

	public void setBonus_exchange_url(String bonus_exchange_url) {
		this.bonus_exchange_url = bonus_exchange_url;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	public void setComplains(List<Complain> complains) {
		this.complains = complains;
	}

	public void setCoupon_list_url(String coupon_list_url) {
		this.coupon_list_url = coupon_list_url;
	}

	public void setCoupon_settings(CouponSetting coupon_settings) {
		this.coupon_settings = coupon_settings;
	}

	public void setElectronic_invoice_url(String electronic_invoice_url) {
		this.electronic_invoice_url = electronic_invoice_url;
	}

	public void setIdea_submit_tips(String idea_submit_tips) {
		this.idea_submit_tips = idea_submit_tips;
	}

	public void setInner_apps(List<InnerApp> inner_apps) {
		this.inner_apps = inner_apps;
	}

	public void setInvoice_url(String invoice_url) {
		this.invoice_url = invoice_url;
	}

	public void setPark_detail_url(String park_detail_url) {
		this.park_detail_url = park_detail_url;
	}

	public void setParking_report_settings(ParkingReportSettings parking_report_settings) {
		this.parking_report_settings = parking_report_settings;
	}

	public void setQa_url(String qa_url) {
		this.qa_url = qa_url;
	}

	public void setReward_checkin_purpose(String reward_checkin_purpose) {
		this.reward_checkin_purpose = reward_checkin_purpose;
	}

	public void setReward_rule_url(String reward_rule_url) {
		this.reward_rule_url = reward_rule_url;
	}

	public void setReward_store_url(String reward_store_url) {
		this.reward_store_url = reward_store_url;
	}

	public void setReward_task_list_banner(String reward_task_list_banner) {
		this.reward_task_list_banner = reward_task_list_banner;
	}

	public void setShared_jsapi_url(String shared_jsapi_url) {
		this.shared_jsapi_url = shared_jsapi_url;
	}

	public void setTerms_url(String terms_url) {
		this.terms_url = terms_url;
	}

	public void setVehicle_insurance_url(String vehicle_insurance_url) {
		this.vehicle_insurance_url = vehicle_insurance_url;
	}

	public void setVehicle_store_url(String vehicle_store_url) {
		this.vehicle_store_url = vehicle_store_url;
	}

	public void setVehicle_violation_url(String vehicle_violation_url) {
		this.vehicle_violation_url = vehicle_violation_url;
	}

	public void setWallet_settings(WalletSettings wallet_settings) {
		this.wallet_settings = wallet_settings;
	}

	/**
	 * Coupon-related settings holding the share-parking and spread-award blocks plus a usage
	 * string.
	 */
	public class CouponSetting {
		SpreadAward spread_awards;
		ShareParking share_parking;
		String usage;

		public ShareParking getShare_parking() {
			return share_parking;
		}

		public SpreadAward getSpread_awards() {
			return spread_awards;
		}

		public String getUsage() {
			return usage;
		}

		public void setShare_parking(ShareParking share_parking) {
			this.share_parking = share_parking;
		}

		public void setSpread_awards(SpreadAward spread_awards) {
			this.spread_awards = spread_awards;
		}

		public void setUsage(String usage) {
			this.usage = usage;
		}

		/**
		 * enable is kept as an int: isEnable treats only 1 as on, while getEnable returns the raw
		 * value.
		 */
		public class ShareParking {
			int enable;
			String url;
			String title;
			String desc;

			public String getDesc() {
				return desc;
			}

			public int getEnable() {
				return enable;
			}

			public String getTitle() {
				return title;
			}

			public String getUrl() {
				return url;
			}

			public boolean isEnable() {
				return enable == 1;
			}

			public void setDesc(String desc) {
				this.desc = desc;
			}

			public void setEnable(int enable) {
				this.enable = enable;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setUrl(String url) {
				this.url = url;
			}
		}

		/**
		 * type selects how value is shown. Types 1 and 2 format value as an amount or a discount,
		 * and type 3 shows the min_value to max_value range. type also picks the default name and
		 * the unit.
		 */
		public class SpreadAward {
			int min_value;
			int max_value;
			int value;
			String url;
			int enable;
			/**
			 * May be overwritten by getName with a default, so reading the name can change state.
			 */
			String name;
			int type;
			String expire_desc;
			String use_desc;
			String primary_color;

			public int getEnable() {
				return enable;
			}

			/**
			 * Returns "" whenever StringUtils.isEmpty reports the field empty, so callers can
			 * display it directly.
			 */
			public String getExpire_desc() {
				return StringUtils.isEmpty(expire_desc) ? "" : expire_desc;
			}

			public int getMax_value() {
				return max_value;
			}

			public int getMin_value() {
				return min_value;
			}

			/**
			 * When name is empty and type is 1 or 2, a fixed default name is written into the
			 * field, so later calls return it without rechecking. For any other type, an empty
			 * name is returned unchanged.
			 */
			public String getName() {
				if (StringUtils.isEmpty(name)) {
					if (type == 1) {
						name = "PP停车优惠券";
					} else if (type == 2) {
						name = "PP停车折扣券";
					}
				}
				return name;
			}

			public String getPrimary_color() {
				// Falls back to the fixed color "#00BF70" when StringUtils.isEmpty reports none
				// set.
				return StringUtils.isEmpty(primary_color) ? "#00BF70" : primary_color;
			}

			public int getType() {
				return type;
			}

			/**
			 * Type 2 yields "折"; any other type, including 1 and 3, yields "元".
			 */
			public String getUnit() {
				return type == 2 ? "折" : "元";
			}

			public String getUrl() {
				return url;
			}

			public String getUse_desc() {
				return use_desc;
			}

			/**
			 * With type 3, min_value 5 and max_value 20, this returns "5 - 20". Types 1 and 2
			 * delegate to DistanceFormatter, and any other type returns "0" regardless of value.
			 */
			public String getValue() {
				if (type == 1) {
					return DistanceFormatter.formatAmount(value);
				} else if (type == 2) {
					return DistanceFormatter.formatDiscount(value);
				} else if (type == 3) {
					return min_value + " - " + max_value;
				} else {
					return "0";
				}
			}

			public boolean isEnable() {
				return enable == 1;
			}

			public void setEnable(int enable) {
				this.enable = enable;
			}

			public void setExpire_desc(String expire_desc) {
				this.expire_desc = expire_desc;
			}

			public void setMax_value(int max_value) {
				this.max_value = max_value;
			}

			public void setMin_value(int min_value) {
				this.min_value = min_value;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setPrimary_color(String primary_color) {
				this.primary_color = primary_color;
			}

			public void setType(int type) {
				this.type = type;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public void setUse_desc(String use_desc) {
				this.use_desc = use_desc;
			}

			/**
			 * value is read by getValue only for types 1 and 2; type 3 ignores it in favour of
			 * min_value and max_value.
			 */
			public void setValue(int value) {
				this.value = value;
			}
		}
	}

	/**
	 * A named group of App entries; the JSON key "name" is read into group through the fastjson
	 * JSONField annotation.
	 */
	public class InnerApp {
		public List<App> apps;

		@JSONField(name = "name")
		public String group;

		public List<App> getApps() {
			return apps;
		}

		public String getGroup() {
			return group;
		}

		public void setApps(List<App> apps) {
			this.apps = apps;
		}

		public void setGroup(String group) {
			this.group = group;
		}

		/**
		 * One entry of a group, holding name, icon and url strings with no defaults.
		 */
		public class App {
			private String name;
			private String icon;
			private String url;

			public String getIcon() {
				return icon;
			}

			public String getName() {
				return name;
			}

			public String getUrl() {
				return url;
			}

			public void setIcon(String icon) {
				this.icon = icon;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setUrl(String url) {
				this.url = url;
			}
		}
	}

	/**
	 * Flags and texts for the bonus and reward features; BaseInfo.isBonusOn and isRewardOn read
	 * its two on flags.
	 */
	public class ParkingReportSettings {
		String bonus_tips;
		String reward_icon;
		String reward_icon_active;
		String reward_tips;
		String reward_guest_tips;
		boolean bonus_need_login;
		boolean reward_on;
		boolean bonus_on;

		/**
		 * Returns "" when StringUtils.isEmpty reports the tips empty; the other string getters
		 * here return their fields unchanged.
		 */
		public String getBonus_tips() {
			return StringUtils.isEmpty(bonus_tips) ? "" : bonus_tips;
		}

		public String getReward_guest_tips() {
			return reward_guest_tips;
		}

		public String getReward_icon() {
			return reward_icon;
		}

		public String getReward_icon_active() {
			return reward_icon_active;
		}

		public String getReward_tips() {
			return reward_tips;
		}

		public boolean isBonus_need_login() {
			return bonus_need_login;
		}

		public boolean isBonus_on() {
			return bonus_on;
		}

		public boolean isReward_on() {
			return reward_on;
		}

		public void setBonus_need_login(boolean bonus_need_login) {
			this.bonus_need_login = bonus_need_login;
		}

		public void setBonus_on(boolean bonus_on) {
			this.bonus_on = bonus_on;
		}

		public void setBonus_tips(String bonus_tips) {
			this.bonus_tips = bonus_tips;
		}

		public void setReward_guest_tips(String reward_guest_tips) {
			this.reward_guest_tips = reward_guest_tips;
		}

		public void setReward_icon(String reward_icon) {
			this.reward_icon = reward_icon;
		}

		public void setReward_icon_active(String reward_icon_active) {
			this.reward_icon_active = reward_icon_active;
		}

		public void setReward_on(boolean reward_on) {
			this.reward_on = reward_on;
		}

		public void setReward_tips(String reward_tips) {
			this.reward_tips = reward_tips;
		}
	}

	/**
	 * start_date and expire_date are kept as strings and parsed on each read by the date getters,
	 * while show_duration is capped on read.
	 */
	public class Poster {
		String image_url;
		String detail_url;
		String start_date;
		String expire_date;
		int ploy;
		int show_duration;

		public String getDetail_url() {
			return detail_url;
		}

		/**
		 * Parses the stored string with DateUtils and an empty pattern on each call. The raw string
		 * is not exposed.
		 */
		public long getExpire_date() {
			return DateUtils.parse(expire_date, "");
		}

		public String getImage_url() {
			return image_url;
		}

		public int getPloy() {
			return ploy;
		}

		public int getShow_duration() {
			// Any value of 100 or more is replaced by 3, so 150 reads as 3 while 99 reads as 99;
			// values below 100 pass through unchanged.
			if (show_duration >= 100) {
				return 3;
			}
			return show_duration;
		}

		/**
		 * Parsed like getExpire_date, with DateUtils and an empty pattern on every call.
		 */
		public long getStart_date() {
			return DateUtils.parse(start_date, "");
		}

		public void setDetail_url(String detail_url) {
			this.detail_url = detail_url;
		}

		/**
		 * Stores the raw string; it is parsed only later, when getExpire_date is called, so
		 * nothing checks its format here.
		 */
		public void setExpire_date(String expire_date) {
			this.expire_date = expire_date;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public void setPloy(int ploy) {
			this.ploy = ploy;
		}

		public void setShow_duration(int show_duration) {
			this.show_duration = show_duration;
		}

		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}
	}

	/**
	 * Recharge options: a list of RchgItem values, a bonus text and URL, and an int flag read by
	 * isShowRechargeAnyValue.
	 */
	public class WalletSettings {
		private int recharge_any_value;
		private String recharge_bonus_url;
		private String recharge_bonus_text;
		private List<RchgItem> recharge_values;

		public int getRecharge_any_value() {
			return recharge_any_value;
		}

		public String getRecharge_bonus_text() {
			return recharge_bonus_text;
		}

		public String getRecharge_bonus_url() {
			return recharge_bonus_url;
		}

		public List<RchgItem> getRecharge_values() {
			return recharge_values;
		}

		/**
		 * Only a flag of exactly 1 turns this on; 0, 2 or any other value gives false.
		 */
		public boolean isShowRechargeAnyValue() {
			return recharge_any_value == 1;
		}

		public void setRecharge_any_value(int recharge_any_value) {
			this.recharge_any_value = recharge_any_value;
		}

		public void setRecharge_bonus_text(String recharge_bonus_text) {
			this.recharge_bonus_text = recharge_bonus_text;
		}

		public void setRecharge_bonus_url(String recharge_bonus_url) {
			this.recharge_bonus_url = recharge_bonus_url;
		}

		public void setRecharge_values(List<RchgItem> recharge_values) {
			this.recharge_values = recharge_values;
		}
	}

}
