/*
 * Holds one record of strings for a parking lot: its id and name, a font colour, slogan content
 * and brightness, plus remainledid, lessred, lesscolor and remark, each with a plain getter and
 * setter.
 */
package com.dratabex.arrears.model;

/**
 * No constructor is declared, so only the default one exists and every field stays null until its
 * setter runs. Nothing converts or checks the values, so brightness and colours remain in whatever
 * string form they arrive.
 */
public class LedRemain {
	private String id;
	private String reamincolor;//余位字体颜色
	private String content;//标语内容
	private String parkinglotid;//停车场id
	private String parkname;//停车场名称
	private String bright;//亮度
	private String remainledid;
	private String lessred;
	private String lesscolor;
	private String remark;
	public String getParkinglotid() {
		return parkinglotid;
	}
	public void setParkinglotid(String parkinglotid) {
		this.parkinglotid = parkinglotid;
	}
	public String getRemainledid() {
		return remainledid;
	}
	public void setRemainledid(String remainledid) {
		this.remainledid = remainledid;
	}
	public String getBright() {
		return bright;
	}
	public void setBright(String bright) {
		this.bright = bright;
	}
	public String getParkname() {
		return parkname;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReamincolor() {
		return reamincolor;
	}
	public void setReamincolor(String reamincolor) {
		this.reamincolor = reamincolor;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLessred() {
		return lessred;
	}
	public void setLessred(String lessred) {
		this.lessred = lessred;
	}
	public String getLesscolor() {
		return lesscolor;
	}
	public void setLesscolor(String lesscolor) {
		this.lesscolor = lesscolor;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
