/*
 * Describes one text item for an LED display: serial number, color, display type, speed, display
 * time and the text itself, all public with matching accessors.
 */
package com.dratabex.mibiao.udp.model;

public class LedTextModel {

	public int SerialNumber;
	public int ShowColor;
	public int ShowType;
	public int Speed;
	public int ShowTime;
	/**
	 * The only reference field, so it stays null until set, while the int fields default to 0.
	 */
	public String ShowText;
	public int getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(int serialNumber) {
		SerialNumber = serialNumber;
	}
	public int getShowColor() {
		return ShowColor;
	}
	public void setShowColor(int showColor) {
		ShowColor = showColor;
	}
	public int getShowType() {
		return ShowType;
	}
	public void setShowType(int showType) {
		ShowType = showType;
	}
	public int getSpeed() {
		return Speed;
	}
	public void setSpeed(int speed) {
		Speed = speed;
	}
	public int getShowTime() {
		return ShowTime;
	}
	public void setShowTime(int showTime) {
		ShowTime = showTime;
	}
	public String getShowText() {
		return ShowText;
	}
	public void setShowText(String showText) {
		ShowText = showText;
	}
	
	
}
