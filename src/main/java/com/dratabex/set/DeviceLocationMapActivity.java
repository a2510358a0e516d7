package com.dratabex.set;

import android.app.Activity;

/**
 * 设备定位
 */
public class DeviceLocationMapActivity extends Activity {

}
