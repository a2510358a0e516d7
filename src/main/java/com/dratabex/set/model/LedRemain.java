/*
 * Holds the display settings for a remaining-space sign, such as brightness, colours, content, the
 * low-count threshold colour and remarks. The only constructor is the implicit no-argument one, so
 * every field is null until its setter is called. All values stay as text, including brightness
 * and the threshold, and nothing here parses or checks them.
 */
package com.dratabex.set.model;

/**
 * 剩余车位屏参数
 */

public class LedRemain {
    private String parkinglotid;//停车场标识
    private String remainledid;//剩余车位屏标识
    private String bright;//亮度
    private String parkname;//名称
    /**
     * This id is separate from remainledid, and nothing in this class links the two or checks that
     * they agree.
     */
    private String id;
    private String reamincolor;//余位数全满显示色
    private String content;//	内容
    /**
     * The threshold is kept as text, so comparing it with a remaining count needs parsing
     * elsewhere, and an empty or non-numeric value is not rejected here.
     */
    private String lessred;//	余位数或预留车位小于指定值显示红色
    private String lesscolor;//余位数或预留车位小于指定值显示色
    private String remark;//	备注


    /**
     * Each getter returns the raw stored value, which is null until the matching setter has run.
     */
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
