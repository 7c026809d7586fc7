/*
 * Serializable holder for one order's result: stock name and code, share count, price and sale
 * price, frozen amount, coupon price, status, profit amount and rate, total amount, a choice flag,
 * id and timestamp.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class TradeResultModel implements Serializable,NotObfuscateInterface{

	private String stockName;
	private String stockCode;
    private int stockNum;
	private double stockPrice;
	/**
	 * profitRate and profitAmount are set separately; nothing here derives either one from the
	 * prices or from the other.
	 */
	private double profitRate;

	private double frozenAmount;
	private double couponPrice;
	private String  orderStatus;
	private int id;
	/**
	 * The timestamp is an unparsed string and is null until set.
	 */
	private String timestamp;
	private double profitAmount;
	
	private double totalAmount;
	/**
	 * choiceStatus defaults to false, so an unset flag reads the same as an explicit false.
	 */
	private boolean choiceStatus;
	private double salePrice;
	
	/**
	 * salePrice sits beside stockPrice, and each holds only what its own setter was given; both
	 * are 0.0 until set.
	 */
	public void setSalePrice(double salePrice){this.salePrice=salePrice;}

	public double getSalePrice(){ return salePrice; }
	
	
	public void setTotalAmount(double totalAmount){this.totalAmount=totalAmount;}

	public double getTotalAmount(){ return totalAmount; }
	
	public void setChoiceStatus(boolean choiceStatus){this.choiceStatus=choiceStatus;}

	public boolean getChoiceStatus(){ return choiceStatus; }
	
	public void setProfitAmount(double profitAmount){this.profitAmount=profitAmount;}

	public double getProfitAmount(){ return profitAmount; }
	
	public void setTimestamp(String timestamp){this.timestamp=timestamp;}

	public String getTimestamp(){ return timestamp; }
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setOrderStatus(String orderStatus){this.orderStatus=orderStatus;}

	public String getOrderStatus(){ return orderStatus; }

	public void setCouponPrice(double couponPrice){this.couponPrice=couponPrice;}

	public double getCouponPrice(){ return couponPrice; }

	public void setStockPrice(double stockPrice){this.stockPrice=stockPrice;}

	public double getStockPrice(){ return stockPrice; }

	public void setStockNum(int stockNum){this.stockNum=stockNum;}

	public int getStockNum(){ return stockNum; }

	public void setStockName(String stockName){this.stockName=stockName;}

	public String getStockName(){ return stockName; }

	public void setStockCode(String stockCode){this.stockCode=stockCode;}

	public String getStockCode(){ return stockCode; }

	public void setFrozenAmount(double frozenAmount){this.frozenAmount=frozenAmount;}

	public double getFrozenAmount(){ return frozenAmount; }

	public void setProfitRate(double profitRate){this.profitRate=profitRate;}

	public double getProfitRate(){ return profitRate; }


}
