/*
 * Serializable holder of a stock code, its exchange and one boolean flag.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class StatusStockParam implements Serializable, NotObfuscateInterface {

	private String stockCode;
	private String stockExchange;
	private boolean stockStatus;

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	/**
	 * The flag's field is stockStatus, but its accessors are getChoiceStatus/setChoiceStatus; it
	 * is false until set.
	 */
	public boolean getChoiceStatus() {
		return stockStatus;
	}

	public void setChoiceStatus(boolean stockStatus) {
		this.stockStatus = stockStatus;
	}

	public String getStockExchange() {
		return stockExchange;
	}

	public void setStockExchange(String stockExchange) {
		this.stockExchange = stockExchange;
	}
	
	
}
