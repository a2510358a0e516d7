/*
 * Shows a confirm screen for logging out and quitting the app. Cancel, the back key or a touch
 * outside the window closes it. Exit updates the stored login state, then runs LogoutThread to
 * send the current latitude and longitude and waits for it. It then stops CodeService, clears
 * notifications, calls updateFlow and sets an alarm that opens WelcomeActivity 200 ms later.
 * Whether those steps succeed or throw, the finally block closes the tracked activities and ends
 * the process.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.selnoto.charge.util.LocationHelper;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.WelcomeActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.service.CodeService;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import utiles.OkHttpURLResponse;

public class ExitActivity extends Activity implements View.OnClickListener {
	private Button btnExit, btnCancel;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	private RFCADao dao;
	/**
	 * Set in onCreate and read by LogoutThread on its own thread, so onCreate must run before Exit
	 * is handled.
	 */
	public LocationHelper locationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(this);
		setContentView(R.layout.set_exit);
		sharedPreferences = this.getSharedPreferences(
				"rfca_config", Activity.MODE_PRIVATE);
		dao = RFCAApplication.instance.getRfcaDao();
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		init();
		btnExit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		locationHelper = LocationHelper.getLocationHelper(getApplicationContext());
	}

	private void init() {
		btnExit = (Button) findViewById(R.id.btnExit);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		case R.id.btnExit:
			try {
				// Runs before any network work, so a later exception in this block still leaves
				// this update done.
				dao.updateUserLoginState();
				LogoutThread logout = new LogoutThread();
				logout.start();
				// join blocks the UI thread until the logout request returns, so the request
				// finishes before finally kills the process.
				logout.join();
				stopService(new Intent(ExitActivity.this, CodeService.class));
				HelperUtil.cancelNotificationManager(ExitActivity.this);
				HelperUtil.updateFlow(ExitActivity.this, dao);
				
				// schedule the welcome screen to relaunch after the process is killed
				Intent intent = new Intent(ExitActivity.this, WelcomeActivity.class);
				PendingIntent restartIntent = PendingIntent.getActivity(
						ExitActivity.this, 0, intent, 0);
				AlarmManager mgr = (AlarmManager) ExitActivity.this
						.getSystemService(Context.ALARM_SERVICE);
				// RTC uses wall-clock time and does not wake a sleeping device; the alarm is due
				// 200 ms from now, after the process is gone.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200,
						restartIntent);
			} catch (Exception e) {
				// An exception skips the remaining steps, the restart alarm included, but finally
				// still ends the process.
				Log.e("logout error:", e.getMessage());
			} finally{
				// Tracked activities, added in onCreate, are closed first; System.exit and
				// killProcess then end the process.
				ExitApplication.exit();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dao.updateUserLoginState();
				stopService(new Intent(ExitActivity.this, CodeService.class));
				HelperUtil.cancelNotificationManager(ExitActivity.this);

				HelperUtil.updateFlow(ExitActivity.this, dao);
				Intent intent = new Intent(ExitActivity.this,
						WelcomeActivity.class);
				PendingIntent restartIntent = PendingIntent.getActivity(
						ExitActivity.this, 0, intent, 0);
				AlarmManager mgr = (AlarmManager) ExitActivity.this
						.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200,
						restartIntent);

				ExitApplication.exit();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或服务端故障",
						ExitActivity.this.getApplicationContext());
				break;
			case 0:
				if (dialog != null)
					dialog.dismiss();
				HelperUtil.TotastShow("请联系管理员",
						ExitActivity.this.getApplicationContext());
				break;
			}
		}
	};

	/**
	 * A touch-down outside the window, allowing the slop margin, finishes this screen and consumes
	 * the event; other touches get the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchMyEvent = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(ExitActivity.this, event)) {
				finish();
				touchMyEvent = true;
				return touchMyEvent;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Touch coordinates are relative to the window, so outside means negative or past the decor
	 * view's size by more than the slop. With slop 16 and a 600 px wide view, x=-20 or x=620 is
	 * outside, while x=-10 or x=610 is not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press acts, and repeats are ignored. Unlike Cancel, it
		// opens MainFragmentActivity before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(ExitActivity.this,
					MainFragmentActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		}
		// Returns false for every key, a handled back press included.
		return false;
	}

	/**
	 * Splits the location string on commas, taking part 0 as latitude and part 1 as longitude; for
	 * "30.1,120.2" that gives lat "30.1" and lng "120.2".
	 */
	private class LogoutThread extends Thread {
		public void run() {
			String[] loc = locationHelper.getLocation().split(",");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("lat", loc[0]);
			params.put("lng", loc[1]);
			try {
				OkHttpURLResponse.Exit(params, getApplicationContext());
			} catch (Exception e) {

			}
			// Runs whether or not the request above threw.
			PreferencesUtils.putBoolean(getApplicationContext(), "isFirst",
					true);
		}
	}
}
