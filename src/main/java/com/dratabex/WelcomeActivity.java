/*
 * Shows the welcome screen and, after a four-second pause, sends the user to server configuration,
 * to login, or (when a user is logged in) through an interval fetch to the main screen. onCreate
 * reads the login state and either starts WelcomeThread at once or, when HelperUtil.judgeSdkSize()
 * is below 10, opens SDKAlarmActivity instead. AppStartReceiver restarts WelcomeThread whenever a
 * BtnSureStartReceiver broadcast arrives. WelcomeThread does its work off the main thread, and
 * getLocationTime posts its navigation back through runOnUiThread. Interrupting the thread during
 * its sleep cancels all navigation, which is how back, destroy and restarts stop a pending run.
 */
package com.dratabex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.dialog.SDKAlarmActivity;
import com.dratabex.service.CodeService;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.dratabex.util.ServiceIsRunningUtil;

import java.io.File;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * 欢迎页面，初始化应用数据
 */
public class WelcomeActivity extends Activity{
    /** 欢迎线程 */
    private WelcomeThread welcomeThread;
    /** 用户登录状态 */
    private int userLoginState = 0;

    private RFCADao dao;
    private AppStartReceiver appStartReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        ExitApplication.addActivity(this);
        dao = RFCAApplication.instance.getRfcaDao();// 获得数据库操作实例
        // 0 means no user is logged in; WelcomeThread reads this value, so it must be set before
        // the thread starts below.
        userLoginState = dao.queryUserLoginState();// 查询用户登陆状态
        appStartReceiver = new AppStartReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("BtnSureStartReceiver");
        // The permission argument restricts delivery to senders holding
        // ReceiverConstant.APP_BROADCAST.
        registerReceiver(appStartReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
        // Below 10 the welcome flow does not start here; it runs only if a BtnSureStartReceiver
        // broadcast arrives later.
        if (HelperUtil.judgeSdkSize() < 10) {
            Intent intent = new Intent(WelcomeActivity.this, SDKAlarmActivity.class);
            startActivity(intent);
        } else {
            if (welcomeThread != null) {
                welcomeThread.interrupt();
            }
            welcomeThread = new WelcomeThread();
            welcomeThread.start();
        }
    }

    /**
     * Called on WelcomeThread, because it makes a network request; only the screen changes are
     * posted to the UI thread.
     */
    private void getLocationTime(){
        try {
            String result = OkHttpURLResponse.getLocationTime(getApplicationContext());
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject!=null) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data!=null&&data.has("Interval_time")) {
                        // The interval arrives in minutes and is stored in milliseconds: 30
                        // becomes 30*60*1000 = 1,800,000. Because has() is checked first, the
                        // fallback 30 applies only when the key holds no usable integer.
                        int time =data.optInt("Interval_time",30);
                        PreferencesUtils.putInt(getApplicationContext(),"Interval_time",time*60*1000);
                    }
                }

            }
            // This is also reached when the result is empty, in which case any interval stored
            // earlier stays as it was.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CodeService is started only if it is not already running, and then the main
                    // screen replaces the welcome screen.
                    if(!ServiceIsRunningUtil.isServiceRunning(WelcomeActivity.this,PublicConstant.CodeServicePackName)){
                        startService(new Intent(WelcomeActivity.this, CodeService.class));
                    }
                    startActivity(new Intent(WelcomeActivity.this, MainFragmentActivity.class));
                    WelcomeActivity.this.finish();
                }
            });


        } catch (Exception e) {
            // On any failure, such as unparsable JSON or a missing data object, the main screen
            // opens without the service check.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(WelcomeActivity.this, MainFragmentActivity.class));
                    WelcomeActivity.this.finish();
                }
            });

        }

    }

    /** 欢迎界面线程 */
    private class WelcomeThread extends Thread{
        @Override
        public void run() {
            // An interrupt during the sleep throws InterruptedException into the outer catch, so
            // the run ends silently and no screen opens.
            try {
            /* 睡眠4秒钟 */
                Thread.sleep(4000);
                try {
                // 文件夹不存在则创建该路径
                String files[] = new String[] {
                        PublicConstant.SnapImagePath,
                        PublicConstant.SnapImageFailPath,
                        PublicConstant.XmlFilePath,
                        PublicConstant.LogPath };
                // Each missing directory is created along with its parents; a failure here or in
                // updateFlow is only logged, so routing still happens.
                for (String mpath : files) {
                    File mfile = new File(mpath);
                    if (!mfile.exists()) {
                        mfile.mkdirs();
                    }
                }

                // 更新流量信息
                HelperUtil.updateFlow(WelcomeActivity.this,dao);
                } catch (Exception e) {
                    Log.e("WelcomeActivity", "init folders or flow failed", e);
                }
                // 判断用户登陆状态
                if (userLoginState == 0) {// 未登陆时,首先查询是否已经配置过服务器地址
                    // Without a server configuration, the configuration screen opens on top and
                    // this activity stays; otherwise login replaces it.
                    if (!ConfigUtil.getServerConfig()) {// 未配置服务器地址则进入配置界面,否则进入登陆界面
                        Intent intent = new Intent(WelcomeActivity.this, ServerConfigActivity.class);
                        startActivity(intent);
                    } else{
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        WelcomeActivity.this.finish();
                    }
                } else {
                    getLocationTime();
                }
            }catch (Exception e){
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending run so it cannot open a screen after this activity is gone.
        if (welcomeThread != null) {
            welcomeThread.interrupt();
        }
        if(appStartReceiver!=null){
            unregisterReceiver(appStartReceiver);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press counts, not auto-repeats; the thread is interrupted and the
                // process exits.
                if (event.getRepeatCount() == 0) {
                    if (welcomeThread != null) {
                        welcomeThread.interrupt();
                    }
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myUid());
                }
            default:
                break;
        }
        return false;
    }

    private class AppStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces any running welcome thread with a new one, which restarts the four-second
            // wait.
            if (intent.getAction().equals("BtnSureStartReceiver")) {
                if (welcomeThread != null) {
                    welcomeThread.interrupt();
                }
                welcomeThread = new WelcomeThread();
                welcomeThread.start();
            }
        }
    }
}
