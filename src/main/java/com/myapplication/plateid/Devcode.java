package com.myapplication.plateid;

/**
 * Devcode   设备编号；  此值用于标定不同设备
 */
public class Devcode {

    public static final String  DEVCODE = "";

}
