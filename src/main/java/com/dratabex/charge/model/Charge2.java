/*
 * Mutable charge record shaped like Charge, but without the received and receiveable fields and
 * without its own toString, so printing one gives the default Object form. Two positional
 * constructors fill the twelve fields from id to endtime, and each maps a null argument to an
 * empty string for those fields. The second constructor also takes a remark. Neither constructor
 * sets type or flag, so those change only through their setters.
 */
package com.dratabex.charge.model;

public class Charge2 {
    /**
     * Every value, fees, times and states included, is kept as text; nothing here parses or
     * validates it.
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

    /**
     * type has no constructor parameter, and remark has one only in the thirteen-argument
     * constructor; otherwise both stay null.
     */
    private String type;
    private String remark;

    /**
     * Stays false until setFlag is called.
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
     * Leaves all String fields null; only the setters fill them.
     */
    public Charge2() {
    }


    /**
     * Takes twelve arguments in the order id, parkname, spaces, totalfees, plates, time,
     * spacestate, chargestate, photourl, payway, starttime, endtime. remark and type remain null.
     */
    public Charge2(String id, String parkname, String spaces, String totalfees, String plates, String time,
                   String spacestate, String chargestate, String photourl, String payway, String starttime, String endtime) {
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
    }

    /**
     * Takes the same twelve leading arguments as the shorter form, followed by remark.
     */
    public Charge2(String id, String parkname, String spaces, String totalfees, String plates, String time,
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
        this.remark=endtime==null?"":remark;
    }

    public String getId() {
        return id;
    }

    /**
     * Setters do not guard against null, so a field that a constructor filled with "" can later
     * become null again.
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


}
