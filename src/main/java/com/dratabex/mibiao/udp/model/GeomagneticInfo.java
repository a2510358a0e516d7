/*
 * Mutable record of one geomagnetic sensor reading: serial, magnetic strength, wifi density and
 * power, each a public int with a getter and setter.
 */
package com.dratabex.mibiao.udp.model;

public class GeomagneticInfo {

	/**
	 * Int fields default to 0, so a value that was never set reads as 0.
	 */
	public int serial;
	public int magneticfstrength;
	public int wifidensity;
	public int power;

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public int getMagneticfstrength() {
		return magneticfstrength;
	}

	public void setMagneticfstrength(int magneticfstrength) {
		this.magneticfstrength = magneticfstrength;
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

}
