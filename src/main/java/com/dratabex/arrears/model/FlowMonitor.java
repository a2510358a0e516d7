/*
 * Holds one reading as four strings: a time plus mobileFlow, wifyFlow and allFlow. The constructor
 * sets all four and each setter replaces one; nothing is parsed or checked, so values keep
 * whatever form the caller gives.
 */
package com.dratabex.arrears.model;

public class FlowMonitor {
	private String time;
	private String mobileFlow;
	private String wifyFlow;
	private String allFlow;
	public FlowMonitor(String time, String mobileFlow, String wifyFlow,String allFlow) {
		this.time = time;
		this.mobileFlow = mobileFlow;
		this.wifyFlow = wifyFlow;
		this.allFlow = allFlow;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMobileFlow() {
		return mobileFlow;
	}
	public void setMobileFlow(String mobileFlow) {
		this.mobileFlow = mobileFlow;
	}
	public String getWifyFlow() {
		return wifyFlow;
	}
	public void setWifyFlow(String wifyFlow) {
		this.wifyFlow = wifyFlow;
	}
	public String getAllFlow() {
		return allFlow;
	}
	public void setAllFlow(String allFlow) {
		this.allFlow = allFlow;
	}
	
}
