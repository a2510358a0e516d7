/*
 * Main screen: a bottom bar of four image buttons swaps fragments into one content container, and
 * the selected button gets a highlight drawable while the others go transparent. onCreate
 * registers a receiver for the minute tick and three app broadcasts, builds the tab host, and then
 * starts three background requests for pay ways, the invoice flag and the latest version. Static
 * string fields, set from elsewhere, tell onResume whether to broadcast a list refresh for the
 * fragment now shown. A main-thread handler shows a login-expired dialog when the pay-ways request
 * reports expiry.
 */
package com.dratabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;

import com.dratabex.receiver.ReceiverConstant;
import com.selnoto.charge.util.LocationHelper;
import com.norvedex.gd.R;
import com.dratabex.alarm.AlarmFragment;
import com.dratabex.application.RFCAApplication;
import com.dratabex.arrears.ArrearsFragment;
import com.dratabex.charge.ChargeFragment;
import com.dratabex.charge.model.Version;
import com.dratabex.db.RFCADao;
import com.dratabex.service.CodeService;
import com.dratabex.set.SetFragment;
import com.dratabex.snap.SnapFragment;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PublicConstant;
import com.dratabex.util.ServiceIsRunningUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utiles.AlertDialogOther;
import utiles.OkHttpURLResponse;

public class MainFragmentActivity extends FragmentActivity {

	private Context self;
	private FragmentTabHost mTabHost;
	/**
	 * Only these three classes are added as FragmentTabHost tabs, tagged "0", "1" and "2". Their
	 * indicators are made transparent, so switching happens through the image buttons instead.
	 */
	private final Class fragments[] = { ChargeFragment.class,
			ArrearsFragment.class, SetFragment.class };
	private IntentFilter intentFilter;
	private MsgRemindReceiver msgRemindReceiver;
	private FragmentManager fragmentManager;
	/**
	 * Static, so other screens can set these values without holding a reference to the activity.
	 * The values outlive this activity instance for as long as the process runs.
	 */
	private static String ChargeDetailPagenumber = null;

	public static String getChargeDetailPagenumber() {
		return ChargeDetailPagenumber;
	}

	public static void setChargeDetailPagenumber(
			String chargeDetailPagenumber) {
		ChargeDetailPagenumber = chargeDetailPagenumber;
	}

	/**
	 * onResume rebroadcasts ChargeList_Receiver only when this equals "0".
	 */
	private static String ChargeDetailReturn = null;

	public static String getChargeDetailReturn() {
		return ChargeDetailReturn;
	}

	public static void setChargeDetailReturn(String chargeDetailReturn) {
		ChargeDetailReturn = chargeDetailReturn;
	}

	private static String SnapDetailPagenumber = null;

	public static String getSnapDetailPagenumber() {
		return SnapDetailPagenumber;
	}

	public static void setSnapDetailPagenumber(String snapDetailPagenumber) {
		SnapDetailPagenumber = snapDetailPagenumber;
	}

	/**
	 * Either null or "0" makes onResume rebroadcast SnapList_Receiver.
	 */
	private static String SnapDetailReturn = null;

	public static String getSnapDetailReturn() {
		return SnapDetailReturn;
	}

	public static void setSnapDetailReturn(String snapDetailReturn) {
		SnapDetailReturn = snapDetailReturn;
	}

	/**
	 * Either null or "0" makes onResume rebroadcast AlarmListUpdateReceiver; no setter for it is
	 * declared here.
	 */
	private static String AlarmDetailReturn = null;

	public static String getAlarmDetailReturn() {
		return AlarmDetailReturn;
	}

	/**
	 * One instance of each is created per activity and reused by every replace into the content
	 * container, so the same fragment object is shown again on each tap.
	 */
	private ChargeFragment chargeFragment = new ChargeFragment();
	private SnapFragment snapFragment = new SnapFragment();
	private AlarmFragment alarmFragment = new AlarmFragment();
	private SetFragment setFragment = new SetFragment();
	private ArrearsFragment arrearsFragment = new ArrearsFragment();

	private RFCADao dao;
	private ImageView radio_charge;
	private ImageView radio_snap;
	private ImageView radio_alarm;
	private ImageView radio_set;
	private LocationHelper locationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		// initView looks up tabhost, realtabcontent and the four radio ImageViews in this layout,
		// so the layout must define all of them.
		setContentView(R.layout.main);
		// 设置屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Asks the charge list to load as soon as the screen is created.
		sendBroadcast(new Intent("ChargeList_Receiver"));

		ExitApplication.addActivity(this);
		dao = RFCAApplication.instance.getRfcaDao();

		intentFilter = new IntentFilter();
		msgRemindReceiver = new MsgRemindReceiver();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction("PendingIntentMainAlarmReceiver"); // 注册报警提醒
		intentFilter.addAction("PendingIntentMainSnapReceiver"); // 注册欠费提醒
		intentFilter.addAction("PendingIntentMainChargeReceiver");
		// Only senders holding ReceiverConstant.APP_BROADCAST are delivered. The receiver stays
		// registered until onDestroy, and its callbacks run on the main thread, so they cannot run
		// before onCreate has finished.
		registerReceiver(msgRemindReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);

		fragmentManager = getSupportFragmentManager();
		locationHelper = LocationHelper
				.getLocationHelper(getApplicationContext());

		// initView must assign the button fields before any click, receiver or onResume code
		// touches them.
		initView();
		// The three requests run on independent threads with no ordering between them.
		initPayWays();
		StartDownloadInvoice();
		initVersion();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Identifies the shown fragment by its toString, which begins with the simple class name.
		// A ChargeFragment prints as "ChargeFragment{...}", so it matches the first branch.
		Fragment fragment = fragmentManager.findFragmentById(R.id.realtabcontent);
		if (fragment != null) {
			try {
				if (String.valueOf(fragment).contains("ChargeFragment")) {
					// While ChargeDetailReturn is still null, this equals call throws, and the
					// catch below ends the method before any highlight changes.
					if (getChargeDetailReturn().equals("0")) {
						sendBroadcast(new Intent("ChargeList_Receiver"));
					}
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
				}
				// SnapFragment and ArrearsFragment both map to the snap button, since that button
				// shows arrearsFragment.
				if (String.valueOf(fragment).contains("SnapFragment")
						|| String.valueOf(fragment).contains("ArrearsFragment")) {
					if (getSnapDetailReturn() == null) {
						sendBroadcast(new Intent("SnapList_Receiver"));
					} else if (getSnapDetailReturn().equals("0")) {
						sendBroadcast(new Intent("SnapList_Receiver"));
					}
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
				}
				if (String.valueOf(fragment).contains("AlarmFragment")) {
					if (getAlarmDetailReturn() == null) {
						sendBroadcast(new Intent("AlarmListUpdateReceiver"));
					} else if (getAlarmDetailReturn().equals("0")) {
						sendBroadcast(new Intent("AlarmListUpdateReceiver"));
					}
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
				}
				if (String.valueOf(fragment).contains("SetFragment")) {
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		try {
			// setup must come before addTab, which needs the fragment manager and container id
			// given here.
			mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
			mTabHost.setup(this, getSupportFragmentManager(),
					R.id.realtabcontent);

			radio_charge = (ImageView) findViewById(R.id.radio_charge);
			radio_snap = (ImageView) findViewById(R.id.radio_snap);
			radio_alarm = (ImageView) findViewById(R.id.radio_alarm);
			radio_set = (ImageView) findViewById(R.id.radio_set);

			int count = fragments.length;

			for (int i = 0; i < count; i++) {
				TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i)
						.setIndicator("" + i);
				mTabHost.addTab(tabSpec, fragments[i], null);
				// Hides each real tab indicator, leaving the four ImageViews as the visible tab
				// bar.
				mTabHost.getTabWidget().getChildAt(i)
						.setBackgroundResource(android.R.color.transparent);
			}

			// 抄表界面
			radio_charge.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// commitAllowingStateLoss lets the switch go through even after state is
					// saved, at the cost of the change being lost on restore. Because onKeyDown
					// consumes Back, these back stack entries are not popped by the Back key.
					fragmentManager
							.beginTransaction()
							.replace(R.id.realtabcontent, chargeFragment)
							.addToBackStack(null).commitAllowingStateLoss();
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
				}
			});

			// 欠费界面
			radio_snap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The snap button shows arrearsFragment, not snapFragment, and then asks the
					// list to refresh.
					fragmentManager
							.beginTransaction()
							.replace(R.id.realtabcontent, arrearsFragment)
							.addToBackStack(null).commitAllowingStateLoss();
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));

					try {
						sendBroadcast(new Intent("SnapList_Receiver"));
					} catch (Exception e) {
					}
				}
			});

			// 报警界面
			radio_alarm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentManager
							.beginTransaction()
							.replace(R.id.realtabcontent, alarmFragment)
							.addToBackStack(null).commitAllowingStateLoss();
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));

					try {
						sendBroadcast(new Intent("AlarmListUpdateReceiver"));
					} catch (Exception e) {
					}
				}
			});

			// 设置界面
			radio_set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentManager
							.beginTransaction()
							.replace(R.id.realtabcontent, setFragment)
							.addToBackStack(null).commitAllowingStateLoss();
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新版本
	 * */
	private void initVersion()
	{
		// The request runs off the main thread; any failure, including a non-JSON response, is
		// only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = OkHttpURLResponse.GetLatestVersion(getApplicationContext());
					JSONObject jsonObject = new JSONObject(json);
					// A response without "data" leaves the stored version untouched.
					if(jsonObject.has("data")){
						JSONObject mostReadlyObj = jsonObject.getJSONObject("data");
						Version version = new Version();
						version.setCode(mostReadlyObj.optString("version")); // 版本号
						version.setUrl(mostReadlyObj.optString("url")); // 升级地址
						
						String SelfVersioncode = HelperUtil.getVersionCode(getApplicationContext());
						String NewVersioncode = version.getCode();
						// If the server version counts as newer, its code and URL are stored.
						// Otherwise the app's own code is stored with an empty URL, so an empty
						// stored URL means no upgrade.
						boolean flag = HelperUtil.isUpdateVersion(SelfVersioncode ,NewVersioncode);
						if(flag){//升级
							dao.updateVersion(new Version(version.getCode(), version.getUrl()));
						}else{
							dao.updateVersion(new Version(SelfVersioncode, ""));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	/**
	 * 获取支付方式
	 */
	private void initPayWays() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> params = new HashMap<String, Object>();
				final String res = OkHttpURLResponse.getPayways(params,
						getApplication());
				// An empty response is not stored, so previously saved pay ways stay in place.
				if (!TextUtils.isEmpty(res)) {
					ConfigUtil.setPayWays(res);
				}
				// The expiry check runs even on an empty response. It posts message 291 so the
				// handler can show the dialog on the main thread.
				if (OkHttpURLResponse.IsExpire(res)) {
					handler.sendEmptyMessage(291);
				}
			}
		}).start();
	}

	private void StartDownloadInvoice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				// A static flag written from this worker thread; readers only see the server value
				// once the request has returned.
				ConfigUtil.bPrintInvoiceEnabled = OkHttpURLResponse
						.getInvoiceEnabled(map, getApplicationContext());
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press and Home are consumed. super is never called, so Back never reaches
		// the default handling and the activity is not closed by it.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return false;
	}

	/**
	 * Each app action repeats the matching button tap (replace, highlight, list refresh). The
	 * minute tick restarts CodeService when it is not running.
	 */
	private class MsgRemindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("PendingIntentMainAlarmReceiver")) {
					fragmentManager
							.beginTransaction()
							.replace(R.id.realtabcontent, alarmFragment)
							.addToBackStack(null).commitAllowingStateLoss();
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					sendBroadcast(new Intent("AlarmListUpdateReceiver"));
				}
				if (intent.getAction().equals("PendingIntentMainSnapReceiver")) {
					fragmentManager
							.beginTransaction()
							.replace(R.id.realtabcontent, arrearsFragment)
							.addToBackStack(null).commitAllowingStateLoss();
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					sendBroadcast(new Intent("SnapList_Receiver"));
				}
				if (intent.getAction().equals("PendingIntentMainChargeReceiver")) {
					fragmentManager
							.beginTransaction()
							.replace(R.id.realtabcontent, chargeFragment)
							.addToBackStack(null).commitAllowingStateLoss();
					radio_charge.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_item_bottom_selected));
					radio_snap.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_alarm.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					radio_set.setBackgroundDrawable(getResources().getDrawable(
							android.R.color.transparent));
					sendBroadcast(new Intent("ChargeList_Receiver"));
				}
				// Sent by the system once a minute while registered, which makes this a periodic
				// check for the service.
				if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
					try {
						if (!ServiceIsRunningUtil.isServiceRunning(context,
								PublicConstant.CodeServicePackName)) {
							context.startService(new Intent(context,
									CodeService.class));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if (msgRemindReceiver != null) {
			unregisterReceiver(msgRemindReceiver);
		}
	}

	/**
	 * Created without a Looper on the main thread, so handleMessage runs on the UI thread, where
	 * the dialog must be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 291:
				// The dialog cannot be cancelled; confirming opens LoginActivity and finishes this
				// screen, and the negative button runs no code of its own.
				new AlertDialogOther(self).builder().setCancelable(false)
						.setTitle("登录过期").setMsg("身份验证过期请重新登录")
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						})
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(self,
										LoginActivity.class));
								finish();
							}
						}).show();
			}
		}
	};

}
