/*
 * Holds one device's configuration for a parking lot: its identity (number, name, serial, mac),
 * its default and ethernet addresses and ports, its 3g server address, port and mode, a heattime
 * value, a server type and a charge rule. There is no explicit constructor, so an instance starts
 * with every field null and is filled in through its setters. Every value, including ports and the
 * rule, is a String that this class never parses or validates. Code that opens connections or
 * applies the rule must convert and check these values itself.
 */
package com.dratabex.set.model;

/**
 * 收费参数表
 */

public class MibiaoConfig {
    private String parkinglotid;//停车场标识
    private String deviceno;//设备唯一编号
    private String devicename;//设备名
    private String deviceip;//设备默认ip
    private String deviemac;//设备mac地址
    /**
     * deviceserial and servertype have no stated meaning here; they are only stored and returned
     * unchanged.
     */
    private String deviceserial;
    private String servertype;
    private String type3g;//	设置3g 1
    /**
     * heattime is stored as raw text, with no unit or range enforced by this class.
     */
    private String heattime;
    private String server3gip;
    /**
     * The port is text, so it must be parsed to a number before it is used for a connection, and a
     * malformed value is only found at that point.
     */
    private String server3gport;
    private String ethernetip;//以太网ip
    /**
     * The ethernet address and port are kept apart from the 3g ones, so changing one pair leaves
     * the other untouched.
     */
    private String ethernetport;//以太网端口
    /**
     * The charge rule is an opaque string here, and its format is up to whatever code reads it.
     */
    private String chargerule;//计费规则

    public String getParkinglotid() {
        return parkinglotid;
    }

    public void setParkinglotid(String parkinglotid) {
        this.parkinglotid = parkinglotid;
    }

    public String getDeviceno() {
        return deviceno;
    }

    public void setDeviceno(String deviceno) {
        this.deviceno = deviceno;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDeviceip() {
        return deviceip;
    }

    public void setDeviceip(String deviceip) {
        this.deviceip = deviceip;
    }

    public String getDeviemac() {
        return deviemac;
    }

    public void setDeviemac(String deviemac) {
        this.deviemac = deviemac;
    }

    public String getDeviceserial() {
        return deviceserial;
    }

    public void setDeviceserial(String deviceserial) {
        this.deviceserial = deviceserial;
    }

    public String getServertype() {
        return servertype;
    }

    public void setServertype(String servertype) {
        this.servertype = servertype;
    }

    public String getType3g() {
        return type3g;
    }

    public void setType3g(String type3g) {
        this.type3g = type3g;
    }

    public String getHeattime() {
        return heattime;
    }

    public void setHeattime(String heattime) {
        this.heattime = heattime;
    }

    public String getServer3gip() {
        return server3gip;
    }

    public void setServer3gip(String server3gip) {
        this.server3gip = server3gip;
    }

    public String getServer3gport() {
        return server3gport;
    }

    public void setServer3gport(String server3gport) {
        this.server3gport = server3gport;
    }

    public String getEthernetip() {
        return ethernetip;
    }

    public void setEthernetip(String ethernetip) {
        this.ethernetip = ethernetip;
    }

    public String getEthernetport() {
        return ethernetport;
    }

    public void setEthernetport(String ethernetport) {
        this.ethernetport = ethernetport;
    }

    public String getChargerule() {
        return chargerule;
    }

    public void setChargerule(String chargerule) {
        this.chargerule = chargerule;
    }
}
