/*
 * Pairs a version code with its upgrade url. Both are strings, so comparing versions is left to
 * the caller.
 */
package com.dratabex.charge.model;

/**
 * 版本信息：版本号和升级地址 (RF_Charge_T_Version)
 */
public class Version {
	private String code;// 版本号
	private String url;// 升级地址

	/**
	 * Leaves code and url null until the setters fill them.
	 */
	public Version() {
	}

	public Version(String code, String url) {
		this.code = code;
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
