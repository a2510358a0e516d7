/*
 * Describes one parking space: an ID, the space number as text, the paired geomagnetic sensor's
 * number and serial (the serial also as text), occupancy state, a convert state, wifi density and
 * battery power. All fields are public with matching accessors. Nothing keeps GeomagneticSerial
 * and GeomagneticSerialText in agreement.
 */
package com.dratabex.mibiao.udp.model;

public class ParkingNoModel {

	public int ID;
	/**
	 * A String, unlike the int numbers, so values with leading zeros or letters keep their form.
	 */
	public String ParkingNo;
	public int GeomagneticNo;// 地磁编码
	public int GeomagneticSerial;// 地磁序列号
	public String GeomagneticSerialText;
	public int SpacesState;// 车位状态 0、无车 1、有车
	/**
	 * The explicit 0 is the same value an int field gets by default.
	 */
	public int convertState = 0;
	public int wifidensity;// wifi密度
	public int power;// 电池电量

	public int getConvertState() {
		return convertState;
	}

	public void setConvertState(int convertState) {
		this.convertState = convertState;
	}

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

	public int getSpacesState() {
		return SpacesState;
	}

	public void setSpacesState(int spacesState) {
		SpacesState = spacesState;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getGeomagneticSerialText() {
		return GeomagneticSerialText;
	}

	public void setGeomagneticSerialText(String geomagneticSerialText) {
		GeomagneticSerialText = geomagneticSerialText;
	}

	public String getParkingNo() {
		return ParkingNo;
	}

	public void setParkingNo(String parkingNo) {
		ParkingNo = parkingNo;
	}

	public int getGeomagneticNo() {
		return GeomagneticNo;
	}

	public void setGeomagneticNo(int geomagneticNo) {
		GeomagneticNo = geomagneticNo;
	}

	public int getGeomagneticSerial() {
		return GeomagneticSerial;
	}

	public void setGeomagneticSerial(int geomagneticSerial) {
		GeomagneticSerial = geomagneticSerial;
	}

}
