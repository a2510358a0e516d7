/*
 * Process-wide static holder for a shared Camera and an activity list; addActivityList appends,
 * keeps duplicates and recreates the list if it is null.
 */
package com.myapplication.plateid;

import android.app.Activity;
import android.hardware.Camera;

import java.util.ArrayList;

public class PlateProjectTool {

    public static ArrayList<Activity> platelist = new ArrayList<Activity>();
    public static Camera mCamera;

    public static void addActivityList(Activity activity) {
        if (platelist == null) {
            platelist = new ArrayList<Activity>();
        }
        platelist.add(activity);
    }
}
