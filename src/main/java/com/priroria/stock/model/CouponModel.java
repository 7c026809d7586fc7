/*
 * Serializable bean describing one coupon, filled through its setters when JSON data is parsed
 * into it. Start and end times stay as the raw strings received, and both price amounts are ints.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class CouponModel implements Serializable, NotObfuscateInterface {

	private int id;
	/**
	 * The status is kept as received; this class neither checks nor maps its values.
	 */
	private String couponStatus;
	private String startTime;
	private String endTime;
	private int couponPrice;
	private int enoughCouponPrice;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setCouponStatus(String couponStatus) {
		this.couponStatus = couponStatus;
	}

	public String getCouponStatus() {
		return couponStatus;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setCouponPrice(int couponPrice) {
		this.couponPrice = couponPrice;
	}

	public int getCouponPrice() {
		return couponPrice;
	}

	public void setEnoughCouponPrice(int enoughCouponPrice) {
		this.enoughCouponPrice = enoughCouponPrice;
	}

	public int getEnoughCouponPrice() {
		return enoughCouponPrice;
	}
}
