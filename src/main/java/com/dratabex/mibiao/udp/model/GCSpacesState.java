/*
 * Holds one geomagnetic sensor's number, space state, battery power and wifi density, each an int
 * with a getter and setter.
 */
package com.dratabex.mibiao.udp.model;

public class GCSpacesState 
{
	private int GCNO;//地磁编码
	private int SPACEState;//地磁状态
	/**
	 * Unlike GCNO and SPACEState, these two fields are public, so callers can bypass the setters.
	 */
	public int power;//电量
	public int wifidensity;//wifi感应浓度
	
	public int getWifidensity() {
		return wifidensity;
	}
	public void setWifidensity(int wifidensity) {
		this.wifidensity = wifidensity;
	}
	public int getPower() {
		return power;
	}
	public void setPower(int power) {
		this.power = power;
	}
	public int getGCNO() {
		return GCNO;
	}
	public void setGCNO(int gCNO) {
		GCNO = gCNO;
	}
	public int getSPACEState() {
		return SPACEState;
	}
	public void setSPACEState(int sPACEState) {
		SPACEState = sPACEState;
	}
	
}
