/*
 * Maps one cached search result to a row of tb_search_stock. No column names are given, so each
 * column takes its field's name, and SearchStockDao relies on this by querying "code",
 * "stockExchange", "stockName" and "choiceStatus" directly.
 */
package com.priroria.stock.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 此实体作为搜索数据的缓存，不用于保存有关用户信息和有关展示在主界面的信息
 */
@DatabaseTable(tableName="tb_search_stock")
public class SearchStock {
	/**
	 * Assigned by the database on insert and 0 before that, which is why SearchStockDao.add checks
	 * for duplicates by code and exchange.
	 */
	@DatabaseField(generatedId=true) 
	private int id;
	@DatabaseField
	private String stockName;
	@DatabaseField
	private String code;
	@DatabaseField
	private String stockExchange;
	/**
	 * Set for every row sharing a code by SearchStockDao.updateChoiceByCode.
	 */
	@DatabaseField
	private boolean choiceStatus;

	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockName() {
		return stockName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setStockExchange(String stockExchange) {
		this.stockExchange = stockExchange;
	}

	public String getStockExchange() {
		return stockExchange;
	}

	public void setChoiceStatus(boolean choiceStatus) {
		this.choiceStatus = choiceStatus;
	}

	public boolean getChoiceStatus() {
		return choiceStatus;
	}
}
