/*
 * Mutable record of one charge entry, with every field a String except the boolean flag. Three
 * constructors take their values by position and turn each null argument into an empty string, so
 * objects built that way never return null for the fields they fill. Setters and the empty
 * constructor do no such conversion. The constructors differ only in whether they fill id and
 * remark, and none of them sets type or flag; toString reports just totalfees and id.
 */
package com.dratabex.charge.model;

public class Charge{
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
     * type and remark fall outside the main constructor set: type can be set only through setType,
     * and remark only through setRemark or the fifteen-argument constructor.
     */
    private String type;
    private String remark;

    private String received;
    private String receiveable;

    /**
     * Defaults to false; no constructor touches it, so it changes only through setFlag.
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
     * Leaves every String field null, unlike the other constructors, so callers that read fields
     * before setting them must handle null.
     */
    public Charge() {
    }

    /**
     * Takes thirteen arguments with no id, so id and remark stay null while each other field
     * becomes "" when its argument is null. For example, passing null for payway makes getPayway()
     * return "", but getId() still returns null.
     */
    public Charge(String parkname, String spaces, String totalfees, String plates, String time, String spacestate,
                  String chargestate, String photourl, String payway, String starttime, String endtime,String received,String receiveable) {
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
     * Takes fifteen arguments and is the only constructor that also fills remark, which sits
     * between endtime and received. Every argument, id included, is turned from null into "".
     */
    public Charge(String id, String parkname, String spaces, String totalfees, String plates, String time,
                  String spacestate, String chargestate, String photourl, String payway, String starttime, String endtime,String remark,String received,String receiveable) {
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
        this.received=received==null?"":received;
        this.receiveable=receiveable==null?"":receiveable;
    }

    /**
     * Takes fourteen arguments: the thirteen-argument form with id put first, so remark stays
     * null. Each overload has a distinct count, so the count alone picks the overload; arguments
     * given in the wrong order still compile and land in the wrong fields.
     */
    public Charge(String id, String parkname, String spaces, String totalfees, String plates, String time, String spacestate,
                  String chargestate, String photourl, String payway, String starttime, String endtime,String received,String receiveable) {
        this.id=id==null?"":id;
        this.parkname = parkname==null?"":parkname;
        this.spaces = spaces==null?"":spaces;
        this.totalfees = totalfees==null?"":totalfees;
        this.plates = plates==null?"":plates;
        this.time = time==null?"":time;
        this.spacestate = spacestate==null?"":spacestate;
        this.chargestate = chargestate==null?"":chargestate;
        this.photourl = photourl==null?"":photourl;
        this.payway = payway==null?"":payway;
        this.starttime = starttime==null?"":starttime;
        this.endtime = endtime==null?"":endtime;
        this.received=received==null?"":received;
        this.receiveable=receiveable==null?"":receiveable;
    }
    public String getId() {
        return id;
    }

    /**
     * Setters store the value as given, null included, so the constructors' empty-string guarantee
     * holds only until a setter is called with null.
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
     * Only totalfees and id appear in the output; an object built by the thirteen-argument
     * constructor prints id='null'.
     */
    @Override
    public String toString() {
        return "Charge{" +
                "totalfees='" + totalfees + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
