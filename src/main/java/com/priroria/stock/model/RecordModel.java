/*
 * Serializable holder for one money record: status, pay account, time, amount and type, all stored
 * exactly as given.
 */
package com.priroria.stock.model;

import com.priroria.stock.common.NotObfuscateInterface;

import java.io.Serializable;

public class RecordModel implements Serializable,NotObfuscateInterface{
	
	private String status;
	private String payAccount;
	private String time;
	private double rechargeAmount;
	private String type;
	
	public void setStatus(String status){this.status=status;}
	
	public String getStatus(){ return status; }
	
	public void setPayAccount(String payAccount){this.payAccount=payAccount;}

	public String getPayAccount(){ return payAccount; }
	
	/**
	 * setDateTime/getDateTime map to the field time, so outside code sees a property named
	 * dateTime.
	 */
	public void setDateTime(String time){this.time=time;}

	public String getDateTime(){ return time; }
	
	/**
	 * This single double is the only amount field, whatever type the record has.
	 */
	public void setRechargeAmount(double rechargeAmount){this.rechargeAmount=rechargeAmount;}

	public double getRechargeAmount(){ return rechargeAmount; }

	public void setType(String type){this.type=type;}

	public String getType(){ return type; }

}
