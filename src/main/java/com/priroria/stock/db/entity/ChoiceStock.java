/*
 * ORMLite entity mapped to table tb_choice_stock, holding one stock code per row with its
 * exchange, a status flag and an owning User. The owning User is stored as a foreign key column.
 */
package com.priroria.stock.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 自选股
 */
@DatabaseTable(tableName = "tb_choice_stock")
public class ChoiceStock {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "code")
	private String code;
	@DatabaseField(columnName = "stockStatus")
	private boolean stockStatus;
	@DatabaseField(columnName = "stockExchange")
	private String stockExchange;
	/**
	 * Only the user's id is written to user_id; with ORMLite's defaults, a row read back carries a
	 * User whose other fields are not loaded unless it is refreshed.
	 */
	@DatabaseField(columnName = "user_id", foreign = true)
	private User user;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The boolean behind this accessor lives in the stockStatus column, despite the accessor's
	 * name.
	 */
	public void setChoiceStatus(boolean stockStatus) {
		this.stockStatus = stockStatus;
	}

	public boolean getChoiceStatus() {
		return stockStatus;
	}

	public void setStockExchange(String stockExchange) {
		this.stockExchange = stockExchange;
	}

	public String getStockExchange() {
		return stockExchange;
	}

	public User getUser() {
		return user;
	}
}
