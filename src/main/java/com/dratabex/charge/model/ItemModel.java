/*
 * Serializable record for one list entry. It carries the charge fields of Charge plus two public
 * fields, content and isSelect, that no constructor sets. Three positional constructors turn null
 * arguments into empty strings for the fields they cover, while setters and the empty constructor
 * store values as given, null included. toString prints every field, the public ones included.
 */
package com.dratabex.charge.model;

import java.io.Serializable;

/**
 * Declares no custom serialization hooks. Every field is a String or a boolean, so default Java
 * serialization writes all of them, content and isSelect included.
 */
public class ItemModel implements Serializable {

    /**
     * Public fields that callers write directly: content starts null and isSelect starts false,
     * and neither has an accessor.
     */
    public String content;
    public boolean isSelect;


    /**
     * All charge values are kept as text, fees and times included; nothing here parses them.
     */
    private String id;
    private String parkname;
    private String spaces;
    private String totalfees;
    private String plates;
    private String time;
    private String spacestate;
    private String chargestate;
    private String photourl;
    private String payway;
    private String starttime;
    private String endtime;

    private String type;
    private String remark;

    /**
     * received and receiveable are filled only by the fourteen-argument constructor or by their
     * setters.
     */
    private String received;
    private String receiveable;

    /**
     * Separate from isSelect: flag changes only through setFlag, and both start false.
     */
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves every reference field null, so each getter returns null until its matching setter
     * runs.
     */
    public ItemModel() {
    }

    /**
     * Takes twelve arguments with no id, ending in remark, so id, received and receiveable stay
     * null. Passing null for remark makes getRemark() return "", while getId() returns null.
     */
    public ItemModel(String parkname, String spaces, String totalfees, String plates, String time, String spacestate,
                     String chargestate, String photourl, String payway, String starttime, String endtime,String remark) {
        this.parkname= parkname==null?"":parkname;
        this.spaces=spaces==null?"":spaces;
        this.totalfees=totalfees==null?"":totalfees;
        this.plates=plates==null?"":plates;
        this.time=time==null?"":time;
        this.spacestate=spacestate==null?"":spacestate;
        this.chargestate=chargestate==null?"":chargestate;
        this.photourl=photourl==null?"":photourl;
        this.payway=payway==null?"":payway;
        this.starttime=starttime==null?"":starttime;
        this.endtime=endtime==null?"":endtime;
        this.remark=remark==null?"":remark;
    }

    /**
     * Takes fourteen arguments, with id first and received and receiveable last. It has no remark
     * parameter, so remark stays null, and it is the only constructor that fills received and
     * receiveable.
     */
    public ItemModel(String id,String parkname, String spaces, String totalfees, String plates, String time, String spacestate,
                     String chargestate, String photourl, String payway, String starttime, String endtime,String received,String receiveable) {
        this.id=id==null?"":id;
        this.parkname= parkname==null?"":parkname;
        this.spaces=spaces==null?"":spaces;
        this.totalfees=totalfees==null?"":totalfees;
        this.plates=plates==null?"":plates;
        this.time=time==null?"":time;
        this.spacestate=spacestate==null?"":spacestate;
        this.chargestate=chargestate==null?"":chargestate;
        this.photourl=photourl==null?"":photourl;
        this.payway=payway==null?"":payway;
        this.starttime=starttime==null?"":starttime;
        this.endtime=endtime==null?"":endtime;
        this.received=received==null?"":received;
        this.receiveable=receiveable==null?"":receiveable;
    }

    /**
     * Takes thirteen arguments: the twelve-argument form with id put first. The counts 12, 13 and
     * 14 each select one overload, so a call with arguments in the wrong order still compiles and
     * fills the wrong fields.
     */
    public ItemModel(String id, String parkname, String spaces, String totalfees, String plates, String time,
                     String spacestate, String chargestate, String photourl, String payway, String starttime, String endtime,String remark) {
        this.id=id==null?"":id;
        this.parkname=parkname==null?"":parkname;
        this.spaces=spaces==null?"":spaces;
        this.totalfees=totalfees==null?"":totalfees;
        this.plates=plates==null?"":plates;
        this.time=time==null?"":time;
        this.spacestate=spacestate==null?"":spacestate;
        this.chargestate=chargestate==null?"":chargestate;
        this.photourl=photourl==null?"":photourl;
        this.payway=payway==null?"":payway;
        this.starttime=starttime==null?"":starttime;
        this.endtime=endtime==null?"":endtime;
        this.remark=remark==null?"":remark;
    }


    public String getId() {
        return id;
    }

    /**
     * No setter converts null, so the constructors' empty-string rule lasts only until a setter is
     * given null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getParkname() {
        return parkname;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public String getSpaces() {
        return spaces;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public String getTotalfees() {
        return totalfees;
    }

    public void setTotalfees(String totalfees) {
        this.totalfees = totalfees;
    }

    public String getPlates() {
        return plates;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSpacestate() {
        return spacestate;
    }

    public void setSpacestate(String spacestate) {
        this.spacestate = spacestate;
    }

    public String getChargestate() {
        return chargestate;
    }

    public void setChargestate(String chargestate) {
        this.chargestate = chargestate;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getPayway() {
        return payway;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getReceived() {
        return received;
    }

    public void setReceived(String received) {
        this.received = received;
    }

    public String getReceiveable() {
        return receiveable;
    }

    public void setReceiveable(String receiveable) {
        this.receiveable = receiveable;
    }

    /**
     * String concatenation prints a null field as the text null, so the output tells a null field
     * (name='null') apart from an empty one (name='').
     */
    @Override
    public String toString() {
        return "ItemModel{" +
                "content='" + content + '\'' +
                ", isSelect=" + isSelect +
                ", id='" + id + '\'' +
                ", parkname='" + parkname + '\'' +
                ", spaces='" + spaces + '\'' +
                ", totalfees='" + totalfees + '\'' +
                ", plates='" + plates + '\'' +
                ", time='" + time + '\'' +
                ", spacestate='" + spacestate + '\'' +
                ", chargestate='" + chargestate + '\'' +
                ", photourl='" + photourl + '\'' +
                ", payway='" + payway + '\'' +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                ", type='" + type + '\'' +
                ", remark='" + remark + '\'' +
                ", received='" + received + '\'' +
                ", receiveable='" + receiveable + '\'' +
                ", flag=" + flag +
                '}';
    }
}
