/*
 * Holds a space's spaces string, type and spacestate, each with a plain getter and setter.
 */
package com.dratabex.arrears.model;

public class SpacesInfo {
	private String type;//车位类型
	private String spaces;
	private String spacestate;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSpaces() {
		return spaces;
	}
	public String getSpacestate() {
		return spacestate;
	}

	public void setSpacestate(String spacestate) {
		this.spacestate = spacestate;
	}

	public void setSpaces(String spaces) {
		this.spaces = spaces;
	}
	/**
	 * Sets spaces only; type and spacestate stay null until set.
	 */
	public SpacesInfo(String spaces) {
		this.spaces=spaces;
	}
	/**
	 * Leaves all three fields null.
	 */
	public SpacesInfo(){

	}
}
