/*
 * Checks Build.MODEL, captured at construction, against a fixed model name; once the flag is true
 * it never resets.
 */
package com.myapplication.utills;

import android.os.Build;

/**
 *
 *  判断安卓机型是否为 热敏打印机
 */
public class EquipmentUtill {

    public  String device_mode =  Build.MODEL;

    public  boolean isPLKTL01H= false;

    public  boolean CheckPLKTL01H(){

        if ("".equals(device_mode)){

            isPLKTL01H= true;
        }

        return isPLKTL01H;

    }


}
