package com.dratabex.set.model;

/**
 * LED分组：编号、名称、备注和所含剩余车位屏编号 (selectLedGroup.do)
 */
public class LedGroup {
	/**
	 * Every field is a String and stays null until set; LedGroupAdapter hands them straight to
	 * setText.
	 */
	private String id;
	private String name;
	private String remark;
	private String remainid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemainid() {
		return remainid;
	}

	public void setRemainid(String remainid) {
		this.remainid = remainid;
	}
}
