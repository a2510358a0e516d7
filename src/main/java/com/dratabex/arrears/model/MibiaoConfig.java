/*
 * Holds one device's configuration as strings: lot id, device number, name, address, serial,
 * server and network types, heartbeat interval, 3G and wired server addresses with ports, and the
 * charge rule. Each field has a plain getter and setter with no parsing or validation, so ports,
 * interval and rule stay text until a caller converts them. No constructor is declared, so every
 * field starts null.
 */
package com.dratabex.arrears.model;

public class MibiaoConfig {
	private String parkinglotid;
	private String deviceno;
	private String devicename;
	private String deviceip;
	private String deviemac;
	private String deviceserial;
	private String servertype;	//服务器类型
	private String type3g;//网络类型
	private String heattime;	//发送心跳包时间间隔
	private String server3gip;	//3G部分服务ip
	/**
	 * Port paired with server3gip, kept as an unchecked string.
	 */
	private String server3gport;
	private String ethernetip;//有线网络部分服务ip
	/**
	 * Port paired with ethernetip, likewise an unchecked string.
	 */
	private String ethernetport;
	private String chargerule;//收费规则,1:一级收费规则,2:二级收费规则
	
	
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
	/**
	 * Any string is accepted; nothing here limits it to the 1 and 2 that the field's comment
	 * lists.
	 */
	public void setChargerule(String chargerule) {
		this.chargerule = chargerule;
	}
}
