package com.dratabex.set.model;

/**
 * 上传失败的收费记录 (RF_Charge_T_ErrorCharge); values kept as Strings as stored.
 */
public class ErrorCharge {
	public String chargeid;
	public String spaces;
	public String totalfees;
	public String time;
	public String starttime;
	public String endtime;
	public String state;
	public String photourl;
	public String cardnumber;
	public String balance;
	public String payway;

	/**
	 * Eleven String parameters in field order. Swapping two of them still compiles, so callers
	 * must keep this order.
	 */
	public ErrorCharge(String chargeid, String spaces, String totalfees, String time, String starttime,
			String endtime, String state, String photourl, String cardnumber, String balance, String payway) {
		this.chargeid = chargeid;
		this.spaces = spaces;
		this.totalfees = totalfees;
		this.time = time;
		this.starttime = starttime;
		this.endtime = endtime;
		this.state = state;
		this.photourl = photourl;
		this.cardnumber = cardnumber;
		this.balance = balance;
		this.payway = payway;
	}
}
