/*
 * Serializable bean holding an order's status and date, both as strings.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class OrderDetailModel implements Serializable, NotObfuscateInterface {

	private String status;
	private String date;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}
}
