/*
 * Holds one snap record as eight string fields with getters and setters. The full constructor
 * turns every null argument into an empty string, but the no-argument constructor and the setters
 * store values as given, so a field can still be null.
 */
package com.dratabex.snap.model;

public class Snap {
	private String id;
	private String parkname;   //车场名称
	private String plates;     //车牌号
	private String spaces;     //车位号
	private String time;       //记录时间
	private String photourl;   //图片地址
	/**
	 * SnapAdapter shows this value in the row's type column.
	 */
	private String state;      //停车状态
	/**
	 * SnapAdapter compares this value with "未处理" to choose the row's text colour.
	 */
	private String handlestate;  //处理状态
    public Snap(){
	}
	/**
	 * Arguments are positional and all String, in the order id, parkname, plates, spaces, time,
	 * photourl, state, handlestate, so passing two of them in the wrong order still compiles.
	 */
	public Snap(String id,String parkname,String plates,String spaces,String time,String photourl,String state,String handlestate){
		this.id=id==null?"":id;
		this.parkname=parkname==null?"":parkname;
		this.plates=plates==null?"":plates;
		this.spaces=spaces==null?"":spaces;
		this.time=time==null?"":time;
		this.photourl=photourl==null?"":photourl;
		this.state=state==null?"":state;
		this.handlestate=handlestate==null?"":handlestate;
	}
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getHandlestate() {
		return handlestate;
	}

	public void setHandlestate(String handlestate) {
		this.handlestate = handlestate;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParkname() {
		return parkname;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
	public String getPlates() {
		return plates;
	}
	public void setPlates(String plates) {
		this.plates = plates;
	}
	public String getSpaces() {
		return spaces;
	}
	public void setSpaces(String spaces) {
		this.spaces = spaces;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
}
