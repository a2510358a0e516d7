/*
 * A mutable holder for one login user. Role and isOn are kept as strings. states can be set but
 * has no getter, so this class offers no way to read it back.
 */
package com.dratabex.charge.model;

/**
 * 登录用户 (a row of RF_Charge_T_User)
 */
public class User {
	private String userName;// 用户名
	private int states;// 登录状态，1为已登录
	private String name;
	private String role;// 角色
	private String isOn;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setStates(int states) {
		this.states = states;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getIsOn() {
		return isOn;
	}

	public void setIsOn(String isOn) {
		this.isOn = isOn;
	}
}
