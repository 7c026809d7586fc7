/*
 * Serializable holder for one trade notice: a trader's nickname, image address, trade count and
 * win figure, plus the stock, trade type, profit, date and time of the trade.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class TradeNoticeModel implements Serializable,NotObfuscateInterface{

	private String nickName;
	private String logoUrl;
	private int tradeCount;
	/**
	 * Held as a double with no range enforced, so whether it is a fraction or a percentage depends
	 * on whoever sets it.
	 */
	private double tradeVictory;
	private String tradeType;
	private String stockName;
	private String stockCode;
	private double stockProfit;
	/**
	 * Date and time are kept as two separate strings and are never combined or parsed here.
	 */
	private String tradeDate;
	private String tradeTime;
	private int id;
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * setImgAddr/getImgAddr read and write logoUrl; there is no imgAddr field.
	 */
	public void setImgAddr(String logoUrl) {
		this.logoUrl=logoUrl;
	}
	
	public String getImgAddr(){return logoUrl;}
	
	public void setNickName(String nickName){
		this.nickName=nickName;
	}

	public String getNickName(){
		return nickName;
	}

	public void setTradeCount(int tradeCount){this.tradeCount=tradeCount;}

	public int getTradeCount(){ return tradeCount; }

	public void setTradeVictory(double tradeVictory){this.tradeVictory=tradeVictory;}

	public double getTradeVictory(){ return tradeVictory; }

	public void setTradeType(String tradeType){this.tradeType=tradeType;}

	public String getTradeType(){ return tradeType; }

	public void setStockName(String stockName){this.stockName=stockName;}

	public String getStockName(){ return stockName; }

	public void setStockCode(String stockCode){this.stockCode=stockCode;}

	public String getStockCode(){ return stockCode; }
	
	public void setStockProfit(double stockProfit){this.stockProfit=stockProfit;}

	public double getStockProfit(){ return stockProfit; }
	
	public void setTradeDate(String tradeDate){this.tradeDate=tradeDate;}
	
	public String getTradeDate(){return tradeDate;}
	
	public void setTradeTime(String tradeTime){this.tradeTime = tradeTime;}
	
	public String getTradeTime(){return tradeTime;}

}
