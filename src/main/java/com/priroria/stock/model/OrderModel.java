/*
 * Serializable holder for one listed order: stock name, code and exchange, status, price, lot
 * count, amounts and build time. Several accessors use names that differ from their fields.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class OrderModel implements Serializable,NotObfuscateInterface{

	private int id;

	private String stockName;
	private String stockCode;
    private boolean choiceStatus;
	private String exchange;                             //交易所

	private double yieldRate;

	private String  orderStatus;
	private double stockPrice;
	private int stockCount;                             //单位 手

	private double profitAmount;
	private double totalAmount;
	private double frozenAmount;
	
	private String buildTimestamp;
	
	public void setId(int id) {
		this.id =id;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * setName/getName read and write stockName, and setCode/getCode use stockCode, so anything
	 * mapping by property name sees name and code.
	 */
	public void setName(String name){
		this.stockName=name;
	}

	public String getName(){
		return stockName;
	}

	public void setCode(String code){this.stockCode =code;}

	public String getCode(){return stockCode;}

	public void setExchange(String exchange){this.exchange=exchange;}

	public String getExchange(){return exchange ;}

	public void setYieldRate(double yieldRate){this.yieldRate=yieldRate;}

	public double getYieldRate(){return yieldRate;}

	public void setOrderStatus(String orderStatus){this.orderStatus=orderStatus;}

	public String getOrderStatus(){ return orderStatus; }

	public void setChoiceStatus(boolean choiceStatus){this.choiceStatus=choiceStatus;}

	public boolean getChoiceStatus(){ return choiceStatus; }

	public void setStockPrice(double stockPrice){this.stockPrice=stockPrice;}

	public double getStockPrice(){ return stockPrice; }

	/**
	 * Named stockNum but stores stockCount, whose unit is given on the field.
	 */
	public void setStockNum(int stockNum){this.stockCount=stockNum;}

	public int getStockNum(){ return stockCount; }

	public void setProfitAmount(double profitAmount){this.profitAmount=profitAmount;}

	public double getProfitAmount(){ return profitAmount; }

	/**
	 * setBuyIn/getBuyIn store totalAmount; there is no separate buyIn field.
	 */
	public void setBuyIn(double buyIn){this.totalAmount=buyIn;}

	public double getBuyIn(){ return totalAmount; }

	public void setFrozenAmount(double frozenAmount){this.frozenAmount=frozenAmount;}

	public double getFrozenAmount(){ return frozenAmount; }
	
	/**
	 * Writes buildTimestamp despite the capital S in the accessor name; the time stays an unparsed
	 * string.
	 */
	public void setBuildTimeStamp(String buildTimeStamp){this.buildTimestamp=buildTimeStamp;}

	public String getBuildTimeStamp(){ return buildTimestamp; }

}
