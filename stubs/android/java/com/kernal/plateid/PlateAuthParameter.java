// Stand-in for the plate-recognition SDK's PlateAuthParameter: what AuthService checks the licence with.
package com.kernal.plateid;

public class PlateAuthParameter {
	public String sn;
	public String authFile;
	public String devCode;
}
