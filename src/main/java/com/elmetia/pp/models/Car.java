/*
 * Serializable car record built around a plate string whose first two characters are split off as
 * a prefix. The plate getters return "" when StringUtils.isEmpty reports the plate empty. equals
 * compares every field except isShowDelBtn.
 */
package com.elmetia.pp.models;

import lib.text.util.StringUtils;

import java.io.Serializable;

public class Car implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These empty-string defaults keep getImage and getLicense non-null for equals unless a setter
	 * stores null.
	 */
	private String image = "";
	private String license = "";
	private String plate = "";
	private short persistent;
	private short postpaid;
	private short primary;
	private int status;
	/**
	 * Not part of equals.
	 */
	private boolean isShowDelBtn;

	public Car() {
	}

	public Car(String plate) {
		this.plate = plate;
	}

	public Car(String plate, short persistent, short primary, int status) {
		this.plate = plate;
		this.persistent = persistent;
		this.primary = primary;
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		// Only an object of exactly class Car can match, so subclasses never compare equal. Plates
		// are compared through getPlate, so they match case-insensitively after uppercasing.
		if (o == null)
			return false;
		Class oCls = o.getClass();
		if (Car.class == oCls) {
			Car car = (Car) o;
			if (this.getPlate().equals(car.getPlate())) {
				if (this.getStatus() == car.getStatus()) {
					if (this.getLicense().equals(car.getLicense())) {
						if (this.getImage().equals(car.getImage())) {
							if (this.getPersistent() == car.getPersistent()) {
								if (this.getPostpaid() == car.getPostpaid()) {
									if (this.getPrimary() == car.getPrimary()) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Inserts a space after two characters and uppercases, so "粤b12345" becomes "粤B 12345"; a
	 * non-empty plate shorter than two characters throws.
	 */
	public String getFormatPlate() {
		if (StringUtils.isEmpty(plate)) {
			return "";
		}
		StringBuilder format = new StringBuilder();
		format.append(plate.substring(0, 2)).append(" ").append(plate.substring(2));
		return format.toString().toUpperCase();
	}

	public String getImage() {
		return image;
	}

	public String getLicense() {
		return license;
	}

	public short getPersistent() {
		return persistent;
	}

	/**
	 * Unlike getPlate, this method and getPlateNo slice the raw plate without uppercasing it.
	 */
	public String getPlaceAbbr() {
		if (StringUtils.isEmpty(plate)) {
			return "";
		}
		return plate.substring(0, 2);
	}

	public String getPlate() {
		if (StringUtils.isEmpty(plate)) {
			return "";
		}
		return plate.toUpperCase();
	}

	public String getPlateNo() {
		if (StringUtils.isEmpty(plate)) {
			return "";
		}
		return plate.substring(2);
	}

	public short getPostpaid() {
		return postpaid;
	}

	public short getPrimary() {
		return primary;
	}

	public int getStatus() {
		return status;
	}

	public boolean isShowDelBtn() {
		return isShowDelBtn;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setPersistent(short persistent) {
		this.persistent = persistent;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public void setPostpaid(short postpaid) {
		this.postpaid = postpaid;
	}

	public void setPrimary(short primary) {
		this.primary = primary;
	}

	public void setShowDelBtn(boolean isShowDelBtn) {
		this.isShowDelBtn = isShowDelBtn;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
