/*
 * ORMLite entity mapped to table tb_gain_loss, one row per user and day with two profit figures.
 * The user is linked by a plain username string, not a foreign key, so nothing in the database
 * ties these rows to the user table.
 */
package com.priroria.stock.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 每日盈亏
 */
@DatabaseTable(tableName = "tb_gain_loss")
public class GainLoss {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "username")
	private String username;
	/**
	 * Date and time are kept as free-form strings, so ordering or range queries on them compare
	 * text, not calendar values.
	 */
	@DatabaseField(columnName = "date")
	private String date;
	@DatabaseField(columnName = "totalProfit")
	private double totalProfit;
	@DatabaseField(columnName = "opsitionProfit")
	private double opsitionProfit;
	@DatabaseField(columnName = "time")
	private String time;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setTotalProfit(double totalProfit) {
		this.totalProfit = totalProfit;
	}

	public double getTotalProfit() {
		return totalProfit;
	}

	public void setOpsitionProfit(double opsitionProfit) {
		this.opsitionProfit = opsitionProfit;
	}

	public double getOpsitionProfit() {
		return opsitionProfit;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}
}
