/*
 * Android application object that starts JPush and Bugly at launch and keeps itself in a static
 * field, so static helpers can read strings, colors, dimensions, fonts, raw bytes and the version
 * without a Context. Those helpers dereference that field, so they work only after onCreate has
 * run. It also lazily creates a data-access object and schedules one-shot reminder broadcasts per
 * plate, storing each request code so the same broadcast can be cancelled later.
 */
package com.dratabex.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.norvedex.gd.R;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RFCAApplication extends MultiDexApplication {

    public static RFCAApplication instance;
    private static Context mContext;
    public static BluetoothSocket bluetoothSocket;   // 蓝牙工作Socket
    public static String channelName;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        JPushInterface.setDebugMode(true); //调试模式
        JPushInterface.init(this); //初始化
        // The static resource helpers below read this field.
        instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        channelName=HelperUtil.getAppChannel(this); //获取我们应用打包中包含的对应渠道名字
    }

    public static Context getContext() {
        return mContext;
    }

    public static String name() {
        return getStringResource(R.string.app_name);
    }

    public static String version() {
        // Returned when the package lookup throws.
        String version = "1.0";

        try {
            version = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        }
        catch (Exception ignored) { }

        return version;
    }

    public static Typeface getFontResource(int resId) {
        // The string resource is read as a path inside the app's assets.
        String fontPath = getStringResource(resId);
        return Typeface.createFromAsset(instance.getAssets(), fontPath);
    }

    public static int getDimensionResourcePixelSize(int resId) {
        return instance.getResources().getDimensionPixelSize(resId);
    }

    public static int getColorResource(int resId) {
        return instance.getResources().getColor(resId);
    }

    public static String getStringResource(int resId) {
        return instance.getString(resId);
    }

    public static Drawable getDrawableResource(int resId) {
        return instance.getResources().getDrawable(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return instance.getResources().getDisplayMetrics();
    }

    public static RFCAApplication getInstance()
    {
        return null == instance ? new RFCAApplication(): instance;
    }

    public static byte[] loadRawResource(final int resId) {
        InputStream in = null;
        byte[] raw = null;
        try {
            in = instance.getResources().openRawResource(resId);
            // available() is taken as the full size of the raw resource. The loop keeps reading
            // until the buffer is full or the stream ends, because one read may return fewer
            // bytes.
            int len = in.available();
            raw = new byte[len];
            for (int i = 0; i < raw.length; ) {
                final int read = in.read(raw, i, raw.length - i);
                if (read < 0) {
                    break;
                }
                i += read;
            }
        } catch (Throwable ignored) {
            // Any failure, such as a missing resource, yields null rather than a partly filled
            // array.
            raw = null;
        } finally {
            try {
                in.close();
            } catch (Throwable ignored) {
            }
        }
        return raw;
    }


    /**
     * Maps each plate to the request code of its pending reminder broadcast.
     */
    private Map<String, Integer> alarmsMap = new HashMap<>();
    /**
     * Request-code counter: the first setAlarm uses 1 and the next uses 2.
     */
    private int defaultAlarmId = 0;
    private RFCADao rfcaDao;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    /**
     * 获取对象实例
     * @return
     */
    public RFCADao getRfcaDao() {
        // Created on the first call and reused afterwards.
        if (null == rfcaDao) {
            rfcaDao = RFCADao.getRfcaDaoInstance(this);
        }
        return rfcaDao;
    }

    public void setAlarm(String plate) {
        try {
            // Each call takes a fresh request code, so reminders for different plates don't
            // replace one another. Calling again for the same plate schedules another alarm, and
            // the map keeps only the newest code.
            ++defaultAlarmId;
            alarmsMap.put(plate, defaultAlarmId);
            Intent intent = new Intent ("action.takephoto.tips");
            intent.putExtra ("spaces", plate);
            //25分钟后提醒一次
            PendingIntent refreshIntent = PendingIntent.getBroadcast(this, defaultAlarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT );
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 25*60*1000 = 1,500,000 ms, so the broadcast fires 25 minutes from now by wall-clock
            // time and wakes the device if needed.
            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis () + 25*60*1000, refreshIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAlarm(String plate) {
        try {
            if (null != alarmsMap.get(plate)) {
                int id = alarmsMap.get(plate).intValue();
                Intent intent = new Intent ("action.takephoto.tips");
                // This Intent carries no extra, but PendingIntent matching compares the action and
                // request code, not extras, so it finds the alarm set in setAlarm.
                PendingIntent refreshIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.cancel(refreshIntent);
                alarmsMap.remove(plate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
