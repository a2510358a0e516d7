package com.dratabex.set.model;

/**
 * 停车场：名称和编号. Menus also use it as a (label, code) pair.
 */
public class Parking {
	private String parkname;
	private String parkid;
	private int type;// 1为已选中 (checked in the LED parking-lot list)

	/**
	 * Every constructor leaves type at 0, so a new item is not checked.
	 */
	public Parking() {
	}

	/**
	 * Leaves parkname null, so a RemainUploadAdapter row for it shows no text.
	 */
	public Parking(String parkid) {
		this.parkid = parkid;
	}

	public Parking(String parkname, String parkid) {
		this.parkname = parkname;
		this.parkid = parkid;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getParkid() {
		return parkid;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
