/*
 * Shows a forced-offline screen with two choices: log out and restart the app, or log in again
 * over the MINA socket. On creation it reads the server IP from ConfigUtil and the TCP port from
 * the "rfca_config" preferences into static fields, which the re-login thread later passes to
 * MinaMainClient. Logging out updates the user's login state in the DAO, stops CodeService,
 * schedules WelcomeActivity through AlarmManager and then ends the process. Logging in closes any
 * existing shared session and reconnects with a receipt type chosen by the newest user's role.
 */
package com.dratabex.mina;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvedex.gd.R;
import com.dratabex.WelcomeActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.service.CodeService;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PublicConstant;

public class ForceOffLineActivitiy extends Activity implements View.OnClickListener{
	/**
	 * These fields are static, so each onCreate overwrites them for every instance. They are set
	 * before any button click can read them.
	 */
	private static String MINA_IP = null;
	private static int MINA_PORT = 0;
	private RFCADao dao;
	private Dialog dialog;
	private Button btnlogout,btnlogin;
	private SharedPreferences sharedPreferences;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.forceoffline);
        ExitApplication.addActivity(this);
        dao = RFCAApplication.instance.getRfcaDao();
        dialog = new Dialog(this,R.style.theme_dialog_alert);
        sharedPreferences = getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
    	MINA_IP = ConfigUtil.serverIP;
    	// The port is stored as a string, and "9966" is used when the key is absent. A non-numeric
    	// stored value makes parseInt throw NumberFormatException here.
    	MINA_PORT = Integer.parseInt(sharedPreferences.getString("tcpPort", "9966"));
        btnlogout = (Button) findViewById(R.id.online_logout_id);
        btnlogin = (Button) findViewById(R.id.online_login_id);
        btnlogin.setOnClickListener(this);
        btnlogout.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_logout_id:
			dao.updateUserLoginState();
			stopService(new Intent(ForceOffLineActivitiy.this,CodeService.class));
	        Intent intent = new Intent(ForceOffLineActivitiy.this, WelcomeActivity.class);  
	        PendingIntent restartIntent = PendingIntent.getActivity(ForceOffLineActivitiy.this, 0, intent,  
	                Intent.FLAG_ACTIVITY_NEW_TASK);  
	        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
	        // The alarm uses wall-clock time (RTC), which does not wake the device, and it must be
	        // set before the process is ended below. The scheduled intent then launches
	        // WelcomeActivity in a fresh process.
	        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用  
	        ExitApplication.exit();
	        System.exit(0);
	        android.os.Process.killProcess(android.os.Process.myUid());  
			break;
		case R.id.online_login_id:
			// The dialog is shown on the UI thread. The connect work goes to a new thread because
			// MinaMainClient.run blocks and retries until a session connects.
			HelperUtil.customDialogShow(dialog, ForceOffLineActivitiy.this, "正在登录中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (MinaMainClient.session != null) {
						MinaMainClient.session.close(true);
					}
					// A role of "1" selects receiptCharge and any other role selects receiptAdmin.
					// If the query returns null, or the role is null, this throws inside the
					// background thread.
					if (dao.queryUserByNewTime().getRole().equals("1")) {
						new MinaMainClient(MINA_IP, MINA_PORT, ForceOffLineActivitiy.this,PublicConstant.receiptCharge).run();
					} else {
						new MinaMainClient(MINA_IP, MINA_PORT, ForceOffLineActivitiy.this,PublicConstant.receiptAdmin).run();
					}
				}
			}).start();
			// The activity finishes right after starting the thread, without waiting for the
			// connection. The client still holds this activity as its context.
			finish();
			break;
		default:
			break;
		}
		
	}
  }
