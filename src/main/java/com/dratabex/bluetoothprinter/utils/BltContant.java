/*
 * Integer codes for Bluetooth actions (open, close, search, show paired, clear list) and the
 * standard Serial Port Profile service UUID.
 */
package com.dratabex.bluetoothprinter.utils;

import java.util.UUID;

public class BltContant {
    //蓝牙开启
    public static final int BLUE_TOOTH_OPEN = 1000;
    //蓝牙关闭
    public static final int BLUE_TOOTH_CLOSE = 1001;
    //蓝牙搜索
    public static final int BLUE_TOOTH_SEARTH = 1002;
    //显示己配对
    public static final int BLUE_TOOTH_MY_SEARTH = 1003;
    //清空列表
    public static final int BLUE_TOOTH_CLEAR = 1004;

    // service连接的标志
    public static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
