/*
 * Maps one user's profile, account balances and trading performance to a row of tb_user. Each
 * column name is spelled out and equals its field name, and UserDao builds its queries and column
 * updates from these exact strings. Several accessors use other words than their columns, so a
 * maintainer must follow the field each accessor touches rather than the accessor's name.
 */
package com.priroria.stock.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_user")
public class User {
	/**
	 * Generated on insert; UserDao.update needs it, while the other UserDao updates ignore it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "sessionId")
	private String sessionId;
	/**
	 * UserDao.add and every updateUserWith method select rows by this column; getUserName and
	 * setUserName read and write it.
	 */
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField(columnName = "imgAddr")
	private String imgAddr;
	@DatabaseField(columnName = "nickname")
	private String nickname;
	@DatabaseField(columnName = "signature")
	private String signature;
	@DatabaseField(columnName = "sex")
	private int sex;
	@DatabaseField(columnName = "address")
	private String address;
	/**
	 * Kept as an int, not a boolean, and copied unchanged by UserDao.add.
	 */
	@DatabaseField(columnName = "isShowTransactionRecord")
	private int isShowTransactionRecord;
	@DatabaseField(columnName = "totalAmount")
	private double totalAmount;
	@DatabaseField(columnName = "frozenAmount")
	private double frozenAmount;
	@DatabaseField(columnName = "depositAmount")
	private double depositAmount;
	@DatabaseField(columnName = "payAccount")
	private String payAccount;
	@DatabaseField(columnName = "coupon")
	private double coupon;
	/**
	 * The six columns from here down are written by UserDao.updateUserWithPerformance, not by the
	 * update branch of UserDao.add.
	 */
	@DatabaseField(columnName = "totalProfit")
	private double totalProfit;
	@DatabaseField(columnName = "tradeDays")
	private int tradeDays;
	@DatabaseField(columnName = "profitRate")
	private double profitRate;
	@DatabaseField(columnName = "weekProfit")
	private double weekProfit;
	@DatabaseField(columnName = "monthProfit")
	private double monthProfit;
	/**
	 * Stored as a double, though setLevel's parameter is named levelRank.
	 */
	@DatabaseField(columnName = "level")
	private double level;
	

	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getUserName() {
		return username;
	}
	public void setUserName(String username) {
		this.username = username;
	}
	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}
	public String getImgAddr() {
		return imgAddr;
	}
	/**
	 * Writes the nickname column, which UserDao.updateUserWithNick also sets directly by username.
	 */
	public void setNickName(String nickName) {
		this.nickname = nickName;
	}
	public String getNickName() {
		return nickname;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getSignature() {
		return signature;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getSex() {
		return sex;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public void setIsShowTransactionRecord(int isShowTransactionRecord) {
		this.isShowTransactionRecord = isShowTransactionRecord;
	}
	public int getIsShowTransactionRecord() {
		return isShowTransactionRecord;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setFrozenAmount(double frozenAmount) {
		this.frozenAmount = frozenAmount;
	}
	public double getFrozenAmount() {
		return frozenAmount;
	}
	public void setDepositAmount(double depositAmount) {
		this.depositAmount = depositAmount;
	}
	public double getDepositAmount() {
		return depositAmount;
	}
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}
	public String getPayAccount() {
		return payAccount;
	}
	public void setCoupon(double coupon) {
		this.coupon = coupon;
	}
	public double getCoupon() {
		return coupon;
	}
	/**
	 * Both accessors read and write totalProfit; the Income name appears only in the method names.
	 */
	public void setTotalIncome(double totalProfit) {
		this.totalProfit = totalProfit;
	}
	public double getTotalIncome() {
		return totalProfit;
	}
	/**
	 * getDateTotal and setDateTotal map to the tradeDays column.
	 */
	public void setDateTotal(int tradeDays) {
		this.tradeDays = tradeDays;
	}
	public int getDateTotal() {
		return tradeDays;
	}
	/**
	 * getEverIncomeRate and setEverIncomeRate map to the profitRate column.
	 */
	public void setEverIncomeRate(double everIncomeRate) {
		this.profitRate = everIncomeRate;
	}
	public double getEverIncomeRate() {
		return profitRate;
	}
	/**
	 * The week and month income accessors map to weekProfit and monthProfit.
	 */
	public void setWeekIncome(double weekIncome) {
		this.weekProfit = weekIncome;
	}
	public double getWeekIncome() {
		return weekProfit;
	}
	public void setMonthIncome(double monthIncome) {
		this.monthProfit = monthIncome;
	}
	public double getMonthIncome() {
		return monthProfit;
	}
	public void setLevel(double levelRank) {
		this.level = levelRank;
	}
	public double getLevel() {
		return level;
	}
}
