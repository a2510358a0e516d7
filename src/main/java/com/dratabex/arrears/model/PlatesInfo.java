/*
 * Pairs a plates string with its platesid. The two-argument constructor is the only one, so both
 * are given at creation; the setters can replace them later.
 */
package com.dratabex.arrears.model;

public class PlatesInfo {
	private String platesid;
    private String plates;
    public String getPlatesid() {
		return platesid;
	}
	public void setPlatesid(String platesid) {
		this.platesid = platesid;
	}
	public String getPlates() {
		return plates;
	}
	public void setPlates(String plates) {
		this.plates = plates;
	}
	public PlatesInfo(String platesid,String plates) {
		this.platesid=platesid;
		this.plates=plates;
	}
}
