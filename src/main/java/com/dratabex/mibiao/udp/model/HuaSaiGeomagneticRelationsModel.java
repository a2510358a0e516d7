/*
 * Pairs a geomagnetic number with a geomagnetic serial. Both are public ints with matching
 * accessors and no checks, and both default to 0.
 */
package com.dratabex.mibiao.udp.model;

public class HuaSaiGeomagneticRelationsModel {

	public int GeomagneticNo;
	public int GeomagneticSerial;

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
