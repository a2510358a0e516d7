package com.dratabex.set.model;

/**
 * 对讲联系人 (RF_Charge_T_Contact)
 */
public class Contact {
	/**
	 * Plain bean: each field stays null until its setter runs.
	 */
	private String name;
	private String phone;
	private String parkname;
	private String account;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
