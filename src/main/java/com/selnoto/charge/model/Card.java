/*
 * Holds one card or parking transaction as eight String fields. It is filled through the full
 * constructor or through the setters, and read back through the getters. Every value, including
 * money, times and duration, is kept as text. The list adapter parses only parkingtime, as whole
 * seconds.
 */
package com.selnoto.charge.model;

public class Card {
	private String amount;//余额
	private String status;//交易类型
	private String eventime;//进场时间
	private String exittime;//离场时间
	private String parkingtime;//停车时长
	private String account;//应缴金额
	private String plateno;//车牌
	private String parkname;//停车场名称
	
	/**
	 * Leaves every field null, for objects that are filled through the setters.
	 */
	public Card() {
	}
	/**
	 * The arguments follow the field order. Two swapped String arguments still compile but land in
	 * the wrong fields.
	 */
	public Card(String amount, String status, String eventime, String exittime, String parkingtime, String account,
			String plateno, String parkname) {
		super();
		this.amount = amount;
		this.status = status;
		this.eventime = eventime;
		this.exittime = exittime;
		this.parkingtime = parkingtime;
		this.account = account;
		this.plateno = plateno;
		this.parkname = parkname;
	}
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEventime() {
		return eventime;
	}

	public void setEventime(String eventime) {
		this.eventime = eventime;
	}

	public String getExittime() {
		return exittime;
	}

	public void setExittime(String exittime) {
		this.exittime = exittime;
	}

	public String getParkingtime() {
		return parkingtime;
	}

	public void setParkingtime(String parkingtime) {
		this.parkingtime = parkingtime;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPlateno() {
		return plateno;
	}

	public void setPlateno(String plateno) {
		this.plateno = plateno;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

}
