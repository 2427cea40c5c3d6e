/*
 * Serializable holder for one banner entry, with image and detail URL strings, an int status and a
 * long event_time, exposed through plain getters and setters that neither validate nor supply
 * defaults.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

public class AppBannerAd implements Serializable {
	private String image_url;
	private String detail_url;
	private int status;
	private long event_time;

	public String getDetail_url() {
		return detail_url;
	}

	public long getEvent_time() {
		return event_time;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getStatus() {
		return status;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public void setEvent_time(long event_time) {
		this.event_time = event_time;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
