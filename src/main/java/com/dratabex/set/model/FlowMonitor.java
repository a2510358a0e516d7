/*
 * Holds one traffic sample as four strings: a time, mobile usage, wify usage and a total, all set
 * through the constructor.
 */
package com.dratabex.set.model;

/**
 * 实体类
 * 监控流量实体类
 */

public class FlowMonitor {
    private String time;
    private String mobileFlow;
    private String wifyFlow;
    private String allFlow;

  /**
   * The total is stored exactly as passed in and is never computed from the mobile and wify
   * values, so nothing here keeps the three consistent.
   */
  public FlowMonitor(String time,String mobileFlow,String wifyFlow,String allFlow) {
        this.time = time;
        this. mobileFlow = mobileFlow;
        this.wifyFlow = wifyFlow;
        this. allFlow = allFlow;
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
