/*
 * Describes a number shown on one LED: the LED ID, a color code and the number itself, all public
 * ints with matching accessors.
 */
package com.dratabex.mibiao.udp.model;

public class LedNumberModel {
	public int LedID;
	public int Color;
	public int ShowNumer;
	public int getLedID() {
		return LedID;
	}
	public void setLedID(int ledID) {
		LedID = ledID;
	}
	public int getColor() {
		return Color;
	}
	public void setColor(int color) {
		Color = color;
	}
	public int getShowNumer() {
		return ShowNumer;
	}
	public void setShowNumer(int showNumer) {
		ShowNumer = showNumer;
	}
	
}
