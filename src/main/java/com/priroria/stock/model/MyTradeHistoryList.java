/*
 * Serializable bean for one trade history entry: a time string, a free-text detail line and the
 * order id it refers to, filled through its setters.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class MyTradeHistoryList implements Serializable, NotObfuscateInterface {

	private String time;
	private String detail;
	private int orderId;

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderId() {
		return orderId;
	}
}
