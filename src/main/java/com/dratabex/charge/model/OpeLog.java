package com.dratabex.charge.model;

/**
 * 操作日志 (RF_Charge_Opelog); sent to the server as JSON by Gson, so the field names are the keys.
 */
public class OpeLog {
	/**
	 * There are no getters. Gson reads these fields directly, so they stay even though no Java
	 * code here reads them.
	 */
	private String action;
	private String versioncode;
	private String time;

	public void setAction(String action) {
		this.action = action;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
