/*
 * Pairs one date string with a list of MyTradeHistoryList entries.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTradeRecordModel implements Serializable, NotObfuscateInterface{

	private String date;
	private ArrayList<MyTradeHistoryList> myTradeHistoryList;
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return date;
	}
	
	/**
	 * These accessors are named tradeList, not after the field, and they hand back the same list
	 * object.
	 */
	public void setTradeList(ArrayList<MyTradeHistoryList> myTradeHistoryList) {
		this.myTradeHistoryList = myTradeHistoryList;
	}
	
	public ArrayList<MyTradeHistoryList> getTradeList() {
		return myTradeHistoryList;
	}
	
}
