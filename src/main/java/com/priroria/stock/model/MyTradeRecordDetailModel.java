/*
 * Plain serializable holder for one closed trade record, with getters and setters for stock
 * identity, buy-in and sale-out prices, times and amounts, share count, profit and a sale type.
 * Nothing is computed or checked here; profit is stored as given, not derived from the prices.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and instances serialized before the change then fail to deserialize
 * with InvalidClassException.
 */
public class MyTradeRecordDetailModel implements Serializable, NotObfuscateInterface{

	private int id;
	
	private double saleOutPrice;
	
	private String stockCode;
	
	private double printAmount;
	
	private double stockProfitAmount;
	
	private double saleOutPayAmount;
	
	private int stockNum;
	
	private String stockName;
	
	/**
	 * Times are kept as the strings received and never parsed, so their format is whatever the
	 * setter was given; they are null until set.
	 */
	private String buyInTime;
	
	private double buyInPrice;
	
	private String saleOutTime;
	
	private double buyInPayAmount;
	
	private double holdPositionAmount;
	
	/**
	 * Stored as a bare int with no range check, and 0 until set, like every numeric field here.
	 */
	private int saleType;
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setSaleOutPrice(double saleOutPrice) {
		this.saleOutPrice = saleOutPrice;
	}
	
	public double getSaleOutPrice() {
		return saleOutPrice;
	}
	
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	
	public String getStockCode() {
		return stockCode;
	}
	
	public void setStockProfitAmount(double stockProfitAmount) {
		this.stockProfitAmount = stockProfitAmount;
	}

	public double getStockProfitAmount() {
		return stockProfitAmount;
	}
	
	public void setPrintAmount(double printAmount) {
		this.printAmount = printAmount;
	}
	
	public double getPrintAmount() {
		return printAmount;
	}
	
	public void setSaleOutPayAmount(double saleOutPayAmount) {
		this.saleOutPayAmount = saleOutPayAmount;
	}
	
	public double getSaleOutPayAmount() {
		return saleOutPayAmount;
	}
	
	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}
	
	public int getStockNum() {
		return stockNum;
	}
	
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	
	public String getStockName() {
		return stockName;
	}
	
	public void setBuyInTime(String buyInTime) {
		this.buyInTime = buyInTime;
	}
	
	public String getBuyInTime() {
		return buyInTime;
	}
	
	public void setBuyInPrice(double buyInPrice) {
		this.buyInPrice = buyInPrice;
	}
	
	public double getBuyInPrice() {
		return buyInPrice;
	}
	
	public void setSaleOutTime(String saleOutTime) {
		this.saleOutTime = saleOutTime;
	}
	
	public String getSaleOutTime() {
		return saleOutTime;
	}
	
	public void setBuyInPayAmount(double buyInPayAmount) {
		this.buyInPayAmount = buyInPayAmount;
	}
	
	public double getBuyInPayAmount() {
		return buyInPayAmount;
	}
	
	public void setHoldPositionAmount(double holdPositionAmount) {
		this.holdPositionAmount = holdPositionAmount;
	}
	
	public double getHoldPositionAmount() {
		return holdPositionAmount;
	}
	
	public void setSaleType(int saleType) {
		this.saleType = saleType;
	}
	
	public int getSaleType() {
		return saleType;
	}
}
