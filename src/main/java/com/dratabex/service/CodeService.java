/*
 * Runs in the background for a parking-charge client, turning server pushes into local database
 * updates, system notifications, speech and in-app broadcasts. onCreate reads the server address
 * and TCP port and registers MessageReceiver. onStartCommand then loads the newest user and
 * reminder settings from RFCADao, starts MessageThread to open the MinaMainClient connection, and
 * schedules the Timer jobs for location upload, push cleanup, pending-photo reminders, old photo
 * deletion and failed photo re-upload. MessageReceiver dispatches each pushed message by its type
 * field to DAO writes and to the reminder builders, which share one construction pattern and
 * per-kind throttle timestamps. onDestroy closes the connection and unregisters the receiver, then
 * cancels the timers.
 */
package com.dratabex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dratabex.receiver.ReceiverConstant;
import com.selnoto.charge.util.LocationHelper;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.model.RemindSet;
import com.dratabex.charge.model.User;
import com.dratabex.db.RFCADao;
import com.dratabex.mina.ForceOffLineActivitiy;
import com.dratabex.mina.MinaMainClient;
import com.dratabex.set.RealtimeIntercomActivity;
import com.dratabex.snap.SnapPhotoMultipartPost;
import com.dratabex.snap.SnapPhotoMultipartPost2;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * A started service that is never bound. It implements TextToSpeech.OnInitListener so onInit can
 * choose the speech language once the engine created in onCreate is ready.
 */
public class CodeService extends Service implements AMapLocationListener,
		TextToSpeech.OnInitListener, LocationListener {

	/**
	 * Values carried in the PendingIntentType extra when a notification is tapped. MessageReceiver
	 * compares the extra against them to choose whether to broadcast the charge, snap or alarm
	 * page receiver.
	 */
	private static String PendingIntentChargeValue = "1";
	private static String PendingIntentSnapValue = "2";
	private static String PendingIntentAlarmValue = "3";

	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * Static host and port that MessageThread hands to MinaMainClient. MINA_PORT stays 0 when the
	 * tcpPort preference is empty.
	 */
	private static String MINA_IP = null;
	private static int MINA_PORT = 0;
	/**
	 * The current push message being dispatched. MessageReceiver reassigns it to a nested content
	 * object inside several type branches, so the type checks that follow in the same call read
	 * the reassigned object.
	 */
	private JSONObject jsonObject;
	/**
	 * Parkings array from the related-parkings response in chargeTask. Its length is also reported
	 * to ConfigUtil.putSpacesAmount.
	 */
	private JSONArray jsonArray;
	private RFCADao dao;
	/**
	 * username, ison and role are copied from the newest user row in onStartCommand. username is
	 * sent with the server requests and compared with the username field of types 10 to 15.
	 */
	private String username;
	private String ison;
	private String role;
	private MessageReceiver messageReceiver;
	private IntentFilter intentFilter;
	private MessageThread messageThread;
	/**
	 * Full URLs are built once in onCreate from OkHttpURLResponse.getServerAddress. pushMessage is
	 * the base of the polling GET in pushTask and getPush, and its query string is appended there.
	 */
	private String FindRelParkings;
	private String pushMessage;

	private LocationHelper locationHelper;
	private Timer locationTimer;
	/**
	 * Counter kept by getChargeTask. It is reset to 0 on any run that finds a charge row still
	 * marked 0 by queryIsPhoto, and it grows by one on every other run, which means once every 10
	 * seconds.
	 */
	private int times = 0;

	/**
	 * Each java.util.Timer runs its tasks one after another on its own background thread.
	 * onDestroy cancels these six timers together with locationTimer.
	 */
	private Timer pushTimer = new Timer();
	private Timer delPushMessageTimer = new Timer();
	private Timer getChargeTimer = new Timer();
	private Timer delPhoto = new Timer();
	private NotificationManager notificationManager;
	private String Flow;
	/**
	 * Reminder switches for the newest user, where 1 turns vibration or voice on. Most
	 * notification builders read it, and it is reloaded on RemindSet_Receiver. It is null until
	 * onStartCommand runs.
	 */
	private RemindSet remindSet;
	/**
	 * The field PushThread holds the latest instance of the PushThread class started by the
	 * watchdog. PushCountThread holds the watchdog that getPush starts around each HTTP call.
	 */
	private Thread PushThread;
	private Thread PushCountThread;
	private Timer checkPush = new Timer();
	private Timer checkFailPhoto = new Timer();
	/**
	 * Created in onCreate. The type reserve branch uses it to speak a reservation, but only after
	 * onInit has run and only when the tts preference is 1.
	 */
	private TextToSpeech tts;

	/**
	 * Uploads the newest user's log file through uploadLocalLog. The inner Runnable's run is
	 * called directly, so the upload is started on the Timer thread that runs this task rather
	 * than on a new thread.
	 */
	private TimerTask sendLogTask = new TimerTask() {

		@Override
		public void run() {
			((Runnable) (new Runnable() {
				@Override
				public void run() {
					// The path is the user name followed by Log.txt, so a user named ab01 gives
					// ab01Log.txt. It is passed to the upload task unchanged.
					String path = dao.queryUserByNewTime().getUserName()
							+ "Log.txt";
					uploadLocalLog(path);
				}
			})).run();
		}
	};

	/**
	 * Refreshes parking-lot and current-charge data on a fresh thread in two steps. First the
	 * related parkings are saved to preferences. Then the current charge list replaces the local
	 * charge table. An exception at any point silently abandons the rest of the run.
	 */
	private TimerTask chargeTask = new TimerTask() {
		// Holds the spacestate of the last parking in the first response. Every charge row written
		// in the second loop gets this same value.
		String spacestate;

		@Override
		public void run() {
			new Thread(new Runnable() {
				@SuppressWarnings("unused")
				@Override
				public void run() {
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("username", username);
						Map<String, Object> ss = new HashMap<String, Object>();
						ss.put("data", params);
						ss.put("ver", "1.1");
						ss.put("id", "1");
						ss.put("dev", "ss");
						ss.put("cmd", "ss");
						String string = OkHttpURLResponse.FindRelParkings(
								params, getApplicationContext());
						Okhttp.showLog("CodeService--------string" + string);
						// The payload arrives as a JSON string under data, so it is parsed twice:
						// once for the envelope and once for the inner object that holds
						// parkinglot and parkings.
						string = new JSONObject(string).getString("data");
						JSONObject object = new JSONObject(string);
						// parkinglot is itself a string-encoded object. Its parkinglotno and name
						// are stored under the Parkinglotno and Jpname preference keys, which
						// other screens can read.
						String parkid = new JSONObject(object
								.getString("parkinglot"))
								.getString("parkinglotno");
						String parkName = new JSONObject(object
								.getString("parkinglot")).getString("name");
						PreferencesUtils.putString(CodeService.this,
								"Parkinglotno", parkid);
						PreferencesUtils.putString(CodeService.this, "Jpname",
								parkName);
						// Each parking's geo_state is stored in preferences under that parking's
						// own number as the key. For example, no 12 with geo_state 1 writes key 12
						// with value 1. An entry with a missing no writes under an empty key.
						jsonArray = object.getJSONArray("parkings");
						ConfigUtil.putSpacesAmount(jsonArray.length());
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								String spaces = jsonArray.optJSONObject(i)
										.optString("no");
								spacestate = jsonArray.optJSONObject(i)
										.optString("spacestate");
								String geo_state = jsonArray.optJSONObject(i)
										.optString("geo_state");
								PreferencesUtils.putString(CodeService.this,
										spaces, geo_state);
							}
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", username);
						String s = OkHttpURLResponse.getServerAddress()
								+ HttpURLUtil.selectChargePollByUsernameURL;
						// The URL built in s is not passed on; FindListCurrent builds its own
						// request from the username map.
						String res = OkHttpURLResponse.FindListCurrent(map,
								getApplicationContext());
						Okhttp.showLog("CodeService--------res" + res);
						JSONObject js = new JSONObject(res);
						JSONArray jsonArray = js.getJSONArray("data");
						// A JSONArray length is never negative, so once the response parses the
						// local charge table is cleared and then refilled from data. An empty data
						// array therefore leaves the table empty.
						if (jsonArray.length() >= 0) {
							dao.delCharge();
							for (int i = 0; i < jsonArray.length(); i++) {
								String spaces = jsonArray.optJSONObject(i)
										.optString("spaces");
								String parkname = jsonArray.optJSONObject(i)
										.optString("parkname");
								String plates = jsonArray.optJSONObject(i)
										.optString("plates");
								String photourl = jsonArray.optJSONObject(i)
										.optString("photourl");
								String starttime = jsonArray.optJSONObject(i)
										.optString("starttime");
								String totalfees = jsonArray.optJSONObject(i)
										.optString("totalfees");
								String id = jsonArray.optJSONObject(i)
										.optString("id");
								String chargestate = jsonArray
										.optJSONObject(i).optString(
												"chargestate");
								// Fields the list does not carry are written as empty strings, and
								// the status argument is the shared spacestate. starttime goes
								// through HelperUtil.StrToDate before it is stored.
								dao.chargeRefreash("", id, parkname, spaces,
										totalfees, plates, "", spacestate,
										chargestate, HelperUtil
												.StrToDate(starttime), "",
										photourl, "");
							}
						}
					} catch (Exception e) {
					}

				}
			}).start();
		}
	};

	/**
	 * Polls the push endpoint on a new thread and re-broadcasts each message it receives. The
	 * newest user name and the current yyyyMMddHHmmss time are sent as query parameters. Any
	 * failure before parsing is swallowed.
	 */
	private TimerTask pushTask = new TimerTask() {

		@Override
		public void run() {
			new Thread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					try {
						Map jsonObject = new HashMap();
						jsonObject.put("loginname", dao.queryUserByNewTime()
								.getUserName());
						jsonObject.put("time",
								HelperUtil.printTimeyyyyMMddHHmmss());
						String url = pushMessage + "?username="
								+ dao.queryUserByNewTime().getUserName()
								+ "&time="
								+ HelperUtil.printTimeyyyyMMddHHmmss();
						String result = HelperUtil.getHTTP(url);
						Log.e("", "MyPush---1----result=" + result);
						// A response of 10 characters or fewer counts as empty. It is neither
						// logged nor parsed.
						if (result.length() > 10) {
							HelperUtil.writeLog(result, "云泊推送", dao
									.queryUserByNewTime().getUserName());
						}
						// Unwraps string-encoded objects inside the array. For example,
						// ["{\"a\":1}"] becomes [{"a":1}]. Every backslash in the response is
						// removed, including backslashes inside values.
						result = result.replace("\"{", "{").replace("}\"", "}")
								.replace("\\", "");
						Log.e("", "MyPush---2----result=" + result);
						try {
							if (result.length() > 10) {
								JSONArray arr = new JSONArray(result);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Log.e("xu", "MyPush-------str111="
											+ obj.toString());
									String msg = obj.toString();
									// Each element goes out as a Message_Receiver broadcast with
									// msg and from extras. MessageReceiver in this same service
									// then handles it like a message from any other source.
									Intent intent = new Intent(
											"Message_Receiver");
									intent.putExtra("msg", msg);
									intent.putExtra("from", "Cloudberth");
									context.sendBroadcast(intent);
									Log.e("", "MyPush-------result=" + intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("", "MyPush-------error");
						}
					} catch (Exception e) {
					}

				}
			}).start();
		}
	};

	/**
	 * One timestamp per reminder kind, taken from HelperUtil.getCurrentLongTime when the last
	 * notification of that kind was shown, with 0 meaning none yet. A call that arrives less than
	 * 10 units after the stored value is dropped.
	 */
	private long carOutRemindNotificationRecord = 0;
	private long evationRemindNotification = 0;
	private long chargeRemindNotification = 0;
	private long chargeWaitNotification = 0;
	@SuppressWarnings("unused")
	private long chargeFinishNotification = 0;
	private long TAKEPHOTORemindNotification = 0;
	private long PayRemindNotification = 0;
	private long CardRemindNotification = 0;
	private long ErrorActionRemindNotification = 0;
	private long ArrearRemindNotification = 0;
	private long NoPayRemindNotification = 0;
	private long snapRemindNotification = 0;
	private long alarmRemindNotification = 0;
	private long SPACESINRemindNotification = 0;
	private long SPACESESCAPERemindNotification = 0;
	private long CUSTOMMessageNotification = 0;

	@SuppressWarnings("unused")
	private long SPACESOUTRemindNotification = 0;

	/**
	 * Created during service construction, which runs on the main thread, so message 2 makes
	 * HelperUtil.updateFlow run there. Receiver branches post 2 after they change state rather
	 * than calling updateFlow directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				HelperUtil.updateFlow(CodeService.this, dao);
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("CodeService", "onCreate");
		// Only tcpPort is read from rfca_config here. The server IP comes from ConfigUtil.serverIP
		// instead.
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		// Engine setup is asynchronous. onInit is called later with the result, and only then is
		// the language chosen.
		tts = new TextToSpeech(CodeService.this,
				(android.speech.tts.TextToSpeech.OnInitListener) this);
		if (sharedPreferences != null) {
			MINA_IP = ConfigUtil.serverIP;
			String port = sharedPreferences.getString("tcpPort", "");
			if (!TextUtils.isEmpty(port)) {
				// Integer.parseInt throws on a non-numeric port. That exception would end onCreate
				// before the receiver is registered.
				MINA_PORT = Integer.parseInt(port);
			}
			FindRelParkings = OkHttpURLResponse.getServerAddress()
					+ HttpURLUtil.FindRelParkings;
			pushMessage = OkHttpURLResponse.getServerAddress()
					+ HttpURLUtil.GetPushMessage;
		}
		// One receiver covers the push messages, the settings reload, photo upload requests,
		// notification taps, evasion lookups and system connectivity changes.
		intentFilter = new IntentFilter();
		messageReceiver = new MessageReceiver();
		intentFilter.addAction("Message_Receiver");
		intentFilter.addAction("RemindSet_Receiver");
		intentFilter
				.addAction("AlarmTask_Receiver");
		intentFilter.addAction("PendingIntentReceiver");
		intentFilter.addAction("EVATIONReciver");
		intentFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("UPLOADPHOTOReceiver");
		// Registered with the ReceiverConstant.APP_BROADCAST permission, so only senders holding
		// that permission are delivered. onReceive relies on dao, context and remindSet, which are
		// first assigned in onStartCommand.
		registerReceiver(messageReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("CodeService", "onStartCommand");
		int ret = super.onStartCommand(intent, flags, startId);
		// Every start command starts another MessageThread and schedules another copy of each
		// periodic task on the same timers. Only locationTimer is protected by a null check.
		messageThread = new MessageThread();
		messageThread.start();

		context = this;
		dao = RFCAApplication.instance.getRfcaDao();
		// username is first set from queryParkname and then overwritten two lines below, so the
		// rest of the service uses the user name.
		username = dao.queryParkname(dao.queryUserByNewTime().getUserName());
		User user = dao.queryUserByNewTime();
		username = user.getUserName();
		ison = user.getIsOn();
		role = user.getRole();
		// Loaded before any reminder can be shown, because the builders dereference remindSet when
		// deciding on vibration and sound.
		remindSet = dao.queryRemindSetString(username);
		notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		// 获取位置
		locationHelper = LocationHelper.getLocationHelper(context);
		// 启动上传位置定时器
		if (locationTimer == null) {
			locationTimer = new Timer();
			// 定时器时间间隔
			int time = PreferencesUtils.getInt(context, "Interval_time");
			if (time == 0) {
				time = 1800000;
			}
			locationTimer.schedule(new locationTask(), time, time);
		}
		// Push cleanup runs after 1 s and then every 21600000 ms, which is 6 hours. The
		// pending-photo check starts after 5 s and repeats every 10 s. Old photo deletion starts
		// after one minute and then repeats hourly.
		delPushMessageTimer.schedule(new delTask(), 1000, 21600000);
		getChargeTimer.schedule(new getChargeTask(), 5 * 1000, 10 * 1000);
		delPhoto.schedule(new delPhotoTask(), 1000 * 60, 1000 * 60 * 60);

		// The push check and the failed-photo re-upload each wait a full hour before their first
		// run, then repeat every hour.
		checkPush.schedule(new checkPushTask(), 1000 * 60 * 60,
				1000 * 60 * 60);
		checkFailPhoto.schedule(new checkFailPhotoTask(), 1000 * 60 * 60,
				1000 * 60 * 60);

		return ret;
	}

	/**
	 * Adds one hour to the current time and passes the result as a formatted string to
	 * dao.delPush. For example, at 10:15 the cut-off is 11:15 in HelperUtil's date format. Any
	 * exception is swallowed, so a failed run simply waits for the next 6-hour tick.
	 */
	private void delPushMessage() {
		try {
			String now = HelperUtil.printTime();
			Date nowData = HelperUtil.StringConvertDate(now);
			Calendar c = Calendar.getInstance();
			c.setTime(nowData);
			c.add(Calendar.HOUR_OF_DAY, 1);
			String last = HelperUtil.DateConvertString(c.getTime());
			dao.delPush(last);
		} catch (Exception e) {
		}
	}

	/**
	 * Polls the push URL once, with a PushCountThread watchdog around the blocking HTTP call, and
	 * re-broadcasts each message it finds. It first sleeps 2 s. The outer catch of Throwable
	 * rethrows unchanged.
	 */
	private void getPush() {
		try {
			try {
				Thread.sleep(2000);
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
				} catch (Exception e2) {
					return;
				}
			}
			try {
				Map jsonObject = new HashMap();
				jsonObject.put("loginname", dao.queryUserByNewTime()
						.getUserName());
				jsonObject.put("time", HelperUtil.printTimeyyyyMMddHHmmss());
				String url = pushMessage + "?username="
						+ dao.queryUserByNewTime().getUserName() + "&time="
						+ HelperUtil.printTimeyyyyMMddHHmmss();
				Log.e("xu", "MyPush---11-" + HelperUtil.printTime()
						+ "---result=");
				// The watchdog sleeps 5 s and then starts a PushThread. Interrupting it once
				// getHTTP returns makes that sleep throw, so a response that arrives within 5 s
				// starts no PushThread.
				if (PushCountThread != null)
					PushCountThread.interrupt();
				PushCountThread = new PushCountThread();
				PushCountThread.start();
				String result = HelperUtil.getHTTP(url);
				if (PushCountThread != null)
					PushCountThread.interrupt();
				// As in pushTask, a response of 10 characters or fewer is neither logged nor
				// parsed.
				if (result.length() > 10) {
					HelperUtil.writeLog(result, "云泊推送",
							dao.queryUserByNewTime().getUserName());
				}
				// Uses the same unwrapping as pushTask: quoted objects become plain objects and
				// all backslashes are removed.
				result = result.replace("\"{", "{").replace("}\"", "}")
						.replace("\\", "");
				Log.e("xu", "MyPush---2----result=" + result);
				try {
					if (result.length() > 10) {
						JSONArray arr = new JSONArray(result);
						for (int i = 0; i < arr.length(); i++) {
							// Only the msg field of each element is broadcast, whereas pushTask
							// sends the whole element as msg.
							String msg = arr.getJSONObject(i).optString("msg");
							Log.e("wwwq", "MyPush-------str=" + msg);
							Intent intent = new Intent();
							intent.putExtra("msg", msg);
							intent.putExtra("from", "Cloudberth");
							context.sendBroadcast(intent);
							Log.e("xu", "MyPush-------result=" + intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("", "MyPush-------error");
				}
			} catch (Exception e) {
			} finally {
			}
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Uploads one snap image identified by its file name. When the finish listener reports any
	 * result other than 1, the image is copied from SnapImagePath into SnapImageFailPath, where
	 * checkFailPhotoTask retries it every hour.
	 */
	private void uploadLocalPhoto(final String url) {
		Log.e("", "upload-----123");
		// 发送未上传的图片
		final String path = url;
		// This task is executed without a finish listener. The listener-backed task created below
		// executes the same upload again.
		new SnapPhotoMultipartPost(CodeService.this).execute(url);
		SnapPhotoMultipartPost photoAyncTask = new SnapPhotoMultipartPost(
				CodeService.this);
		photoAyncTask
				.setFinishListener(new SnapPhotoMultipartPost.DataFinishListener() {

					@Override
					public void dataFinishSuccessfully(Object data) {
						// The listener data is a comma-separated string whose first field is the
						// result code. A second field must also be present, because str[1] is read
						// unconditionally.
						String[] str = data.toString().split(",");
						String res = str[0];
						String s = str[1];
						// Any code other than 1 leads to the copy. So does a copy that is already
						// in the fail folder and fails again, because the source is still read
						// from SnapImagePath.
						if (!res.equals("1")) {
							String paths = PublicConstant.SnapImagePath + path;
							String paths2 = PublicConstant.SnapImageFailPath
									+ path;
							File file = new File(paths);
							File newFile = new File(paths2);
							FileInputStream fs = null;
							FileOutputStream out = null;
							try {
								fs = new FileInputStream(file);
								// An existing copy in the fail folder is deleted and recreated, so
								// the write starts from an empty file.
								if (newFile.exists()) {
									newFile.delete();
									newFile.createNewFile();
								}
								out = new FileOutputStream(newFile);
								int len = -1;
								// Copies one byte per read and flushes after every write. A 200 KB
								// image therefore takes about 200,000 read and write calls.
								while ((len = fs.read()) != -1) {
									out.write(len);
									out.flush();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fs != null) {
									try {
										fs.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
		photoAyncTask.execute(url);
	}

	/**
	 * Uploads the given log file. On result 1 it removes yesterday's Log.txt and its dated folder
	 * under RFCA/Log on external storage. Exceptions raised while setting up the task are
	 * swallowed.
	 */
	private void uploadLocalLog(final String url) {
		try {
			SnapPhotoMultipartPost2 photoAyncTask2 = new SnapPhotoMultipartPost2(
					CodeService.this);
			photoAyncTask2.setFinishListener(new SnapPhotoMultipartPost2.DataFinishListener2() {

				@Override
				public void dataFinishSuccessfully(Object data) {
					String[] str = data.toString().split(",");
					String res = str[0];
					// Only result 1 triggers cleanup. File.delete succeeds on a folder only when
					// the folder is empty, so the log file is deleted first and the folder after
					// it.
					if (res.equals("1")) {
						String path2 = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/RFCA/Log/"
								+HelperUtil.printYesterDayTimeyyyyMMdd()
								+ "/Log.txt";
						File file = new File(path2);
						if (file.exists()) {
							file.delete();
						}
						File f = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/RFCA/Log/"
								+ HelperUtil.printYesterDayTimeyyyyMMdd());
						if (f.exists() && f.isDirectory()) {
							f.delete();
						}
						photoAyncTask2.cancel(true);
					}
				}

			});
			photoAyncTask2.execute(url);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the payment-received reminder used by type 11 messages, subject to its own throttle
	 * timestamp.
	 */
	private void carOutRemindNotification(String msg) {
		try {
			// The first call stores the time and shows the notification. A later call less than 10
			// units after the stored value returns early. For example, with 1000 stored, a call at
			// 1005 is dropped, and a call at 1012 shows the notification and stores 1012.
			if (carOutRemindNotificationRecord == 0) {
				carOutRemindNotificationRecord = HelperUtil
						.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- carOutRemindNotificationRecord < 10) {
					return;
				} else {
					carOutRemindNotificationRecord = HelperUtil
							.getCurrentLongTime();
				}
			}
			// Uses the pre-builder constructor. AUTO_CANCEL clears the notification on tap,
			// ONGOING_EVENT stops it from being swiped away, and the blue LED stays lit for 5000
			// ms.
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				// The vibrate array alternates off and on durations in milliseconds: start at
				// once, vibrate 100, pause 200, vibrate 300.
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			// Tapping sends a PendingIntentReceiver broadcast carrying type 1, which
			// MessageReceiver in this service handles.
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			// CAROUTIntent is used as the request code, as the flags argument and as the
			// notification id. A newer notification of this kind therefore replaces the one on
			// screen.
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.CAROUTIntent, notificationIntent,
					PublicConstant.CAROUTIntent);
			notification.setLatestEventInfo(context, "云泊停车宝收款成功提醒", msg,
					contentItent);
			notificationManager.notify(PublicConstant.CAROUTIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the user name and plate to the evasion-record URL on a new thread, in response to
	 * EVATIONReciver. The response is not used. Any exception leads to stopLocation.
	 */
	private void selecEvation(final String plates) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<>();
					map.put("username", username);
					map.put("plates", plates);
					@SuppressWarnings("unused")
					String res = HelperUtil.PostRequest(
							OkHttpURLResponse.getServerAddress()
									+ HttpURLUtil.selectEvationRecordURL, map);
				} catch (Exception e) {
					stopLocation();
				}
			}
		}).start();
	}

	/**
	 * Shows an incoming-call reminder without throttling. The tap opens RealtimeIntercomActivity
	 * with toUser and toName extras. For type 16 messages the name is passed as null.
	 */
	private void callRemindNotification(String msg, String user,String name) {
		try {
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(context,
					RealtimeIntercomActivity.class);
			notificationIntent.putExtra("toUser",user);
			notificationIntent.putExtra("toName",name);
			// Unlike most reminders, this one opens an activity directly rather than going through
			// PendingIntentReceiver. CallPendingIntent serves as both its request code and its
			// notification id.
			PendingIntent contentItent = PendingIntent.getActivity(context,
					PublicConstant.CallPendingIntent, notificationIntent,
					PublicConstant.CallPendingIntent);
			notification.setLatestEventInfo(context, "呼叫提醒", msg,
					contentItent);
			notificationManager.notify(PublicConstant.CallPendingIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parking-arrears reminder for type 7 messages. It follows the shared pattern, except that the
	 * vibrate array is set without adding DEFAULT_VIBRATE to defaults.
	 */
	@SuppressWarnings("deprecation")
	private void evationRemindNotification(String msg) {
		try {
			if (evationRemindNotification == 0) {
				evationRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime() - evationRemindNotification < 10) {
					return;
				} else {
					evationRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			// EvationIntent is the request code and the notification id, so only the latest
			// reminder of this kind is kept.
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.EvationIntent, notificationIntent,
					PublicConstant.EvationIntent);
			notification.setLatestEventInfo(context, "车位欠费提醒", msg,
					contentItent);
			notificationManager.notify(PublicConstant.EvationIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Meter payment reminder shown for type 8 messages. It shares the ChargePendingIntent id with
	 * chargeWaitNotification and chargeFinishNotification, so whichever was posted last is the one
	 * shown.
	 */
	@SuppressWarnings("deprecation")
	private void chargeRemindNotification(String msg) {
		try {
			if (chargeRemindNotification == 0) {
				chargeRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime() - chargeRemindNotification < 10) {
					return;
				} else {
					chargeRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.ChargePendingIntent, notificationIntent,
					PublicConstant.ChargePendingIntent);
			notification.setLatestEventInfo(context, "咪表收款成功提醒", msg,
					contentItent);
			notificationManager.notify(PublicConstant.ChargePendingIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private class getChargeTask extends TimerTask {

		@Override
		public void run() {
			try {
				boolean flag = true;
				ArrayList<String> list = dao.queryIsPhoto();
				for (int i = 0; i < list.size(); i++) {
					// The loop stops at the first 0 it finds, so at most one notification is
					// posted per run however many rows are pending.
					if (list.get(i).equals("0")) {
						times = 0;
						flag = false;
						chargeWaitNotification();
						break;
					}
				}
				if (flag) {
					times++;
				}
			} catch (Exception e) {
				Log.e("", "NOTIFACATION---s3--" + e.toString());
			}
		}

	}

	/**
	 * Pending-photo reminder with no throttle. getChargeTask reposts it under ChargePendingIntent
	 * on every 10-second run while any row is pending, and each repost replaces the previous
	 * notification.
	 */
	private void chargeWaitNotification() {
		try {
			Notification notification = new Notification(
					R.drawable.msg_notice, "你有未做拍照处理的车位",
					System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// The LED colour is read from the orangered resource and blinks 500 ms on and 200 ms
			// off, unlike the steady 5000 ms of the other reminders.
			notification.ledARGB = getResources().getColor(
					R.color.orangered);
			notification.ledOnMS = 500;
			notification.ledOffMS = 200;
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(
					context, PublicConstant.ChargePendingIntent,
					notificationIntent,
					PublicConstant.ChargePendingIntent);
			notification.setLatestEventInfo(context, "未处理提醒",
					"你有未做拍照处理的车位", contentItent);
			notificationManager
					.notify(PublicConstant.ChargePendingIntent,
							notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void chargeFinishNotification(int times) {
		if (times <= 0) {
			try {
				Notification notification = new Notification(
						R.drawable.msg_notice, "车位处理完成",
						System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.ledARGB = R.color.red;
				notification.ledOnMS = 1;
				notification.ledOffMS = 0;
				// 关联PendingIntent
				Intent notificationIntent = new Intent(
						"PendingIntentReceiver");
				notificationIntent.putExtra("PendingIntentType",
						PendingIntentChargeValue);
				PendingIntent contentItent = PendingIntent.getBroadcast(context,
						PublicConstant.ChargePendingIntent, notificationIntent,
						PublicConstant.ChargePendingIntent);
				notification.setLatestEventInfo(context, "处理完成提醒",
						"车位全部处理完成", contentItent);
				notificationManager.notify(PublicConstant.ChargePendingIntent,
						notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Photo-capture reminder for photo messages. It uses a yellow LED and its own
	 * MagonCarPhotoPendingIntent id and request code.
	 */
	@SuppressWarnings("deprecation")
	private void TAKEPHOTORemindNotification(String msg) {
		try {
			if (TAKEPHOTORemindNotification == 0) {
				TAKEPHOTORemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- TAKEPHOTORemindNotification < 10) {
					return;
				} else {
					TAKEPHOTORemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.YELLOW;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarPhotoPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarPhotoPendingIntent);
			notification.setLatestEventInfo(context, "抓拍提醒", msg, contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarPhotoPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payment reminder for pay messages. It has its own throttle timestamp and uses
	 * MagonCarPayPendingIntent as both request code and notification id.
	 */
	private void PayRemindNotification(String msg) {
		try {
			if (PayRemindNotification == 0) {
				PayRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime() - PayRemindNotification < 10) {
					return;
				} else {
					PayRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarPayPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarPayPendingIntent);
			notification.setLatestEventInfo(context, "收款提醒", msg, contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarPayPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Low-balance reminder for cardexc messages, with a red LED. It shares
	 * MagonCarOutChargePendingIntent with the wrong-operation and arrears reminders, so the latest
	 * of the three replaces the others.
	 */
	private void CardRemindNotification(String msg) {
		try {
			if (CardRemindNotification == 0) {
				CardRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime() - CardRemindNotification < 10) {
					return;
				} else {
					CardRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.RED;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutChargePendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutChargePendingIntent);
			notification.setLatestEventInfo(context, "余额不足提醒", msg,
					contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutChargePendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ErrorActionRemindNotification(String msg) {
		try {
			if (ErrorActionRemindNotification == 0) {
				ErrorActionRemindNotification = HelperUtil
						.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- ErrorActionRemindNotification < 10) {
					return;
				} else {
					ErrorActionRemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				// Both vibrate durations come from the sharkID preference. For example, a sharkID
				// of 400 gives {0, 400, 200, 400}: vibrate 400 ms, pause 200 ms, vibrate 400 ms.
				long[] vibrate = new long[] { 0,
						PreferencesUtils.getInt(CodeService.this, "sharkID"),
						200,
						PreferencesUtils.getInt(CodeService.this, "sharkID") };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutChargePendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutChargePendingIntent);
			notification.setLatestEventInfo(context, "误操作提醒", msg, contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutChargePendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arrears reminder for arrear messages. The text already holds the amount converted from cents
	 * in the receiver. It shares its notification id with the card and wrong-operation reminders.
	 */
	private void ArrearRemindNotification(String msg) {
		try {
			if (ArrearRemindNotification == 0) {
				ArrearRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- ArrearRemindNotification < 10) {
					return;
				} else {
					ArrearRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutChargePendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutChargePendingIntent);
			notification.setLatestEventInfo(context, "欠费提醒", msg, contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutChargePendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reminder shown for type 2 messages after the charge row is written. It uses OUTTimeIntent as
	 * both request code and notification id.
	 */
	private void NoPayRemindNotification(String msg) {
		try {
			if (NoPayRemindNotification == 0) {
				NoPayRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime() - NoPayRemindNotification < 10) {
					return;
				} else {
					NoPayRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);

			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.OUTTimeIntent, notificationIntent,
					PublicConstant.OUTTimeIntent);
			notification.setLatestEventInfo(context, "车位超时提醒", msg, contentItent);
			notificationManager.notify(PublicConstant.OUTTimeIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Snap reminder for type 3 messages. Its tap carries type 2, so MessageReceiver broadcasts
	 * PendingIntentMainSnapReceiver rather than the charge page receiver.
	 */
	private void snapRemindNotification(String msg) {
		try {
			if (snapRemindNotification == 0) {
				snapRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime() - snapRemindNotification < 10) {
					return;
				} else {
					snapRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentSnapValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.SnapPendingIntent, notificationIntent,
					PublicConstant.SnapPendingIntent);
			notification.setLatestEventInfo(context, "车位抓拍提醒", msg,
					contentItent);
			notificationManager.notify(PublicConstant.SnapPendingIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Device alarm reminder for type 4 messages. Its tap carries type 3, which leads to
	 * PendingIntentMainAlarmReceiver.
	 */
	private void alarmRemindNotification(String msg) {
		try {
			if (alarmRemindNotification == 0) {
				alarmRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime() - alarmRemindNotification < 10) {
					return;
				} else {
					alarmRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentAlarmValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.AlarmPendingIntent, notificationIntent,
					PublicConstant.AlarmPendingIntent);
			notification.setLatestEventInfo(context, "设备警报提醒", msg,
					contentItent);
			notificationManager.notify(PublicConstant.AlarmPendingIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vehicle-entry reminder. It uses its own throttle timestamp and the MagonCarINPendingIntent
	 * id.
	 */
	private void SPACESINRemindNotification(String msg) {
		try {
			if (SPACESINRemindNotification == 0) {
				SPACESINRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- SPACESINRemindNotification < 10) {
					return;
				} else {
					SPACESINRemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarINPendingIntent,
					notificationIntent, PublicConstant.MagonCarINPendingIntent);
			Log.e("xu", "'''''''''''''''" + msg);
			notification.setLatestEventInfo(context, "车辆驶入提醒", msg,
					contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarINPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escape reminder for escape messages. Its timestamp field is also read and written by the
	 * three reservation reminders below.
	 */
	private void SPACESESCAPERemindNotification(String msg) {
		try {
			if (SPACESESCAPERemindNotification == 0) {
				SPACESESCAPERemindNotification = HelperUtil
						.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- SPACESESCAPERemindNotification < 10) {
					return;
				} else {
					SPACESESCAPERemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutPendingIntent);
			notification.setLatestEventInfo(context, "车辆欠费离场提醒", msg,
					contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reservation reminder. Its throttle uses SPACESESCAPERemindNotification, which it shares with
	 * the escape reminder and the other two reservation reminders, so any of these four arriving
	 * within 10 units of another is dropped.
	 */
	private void AppoinmentRemindNotification(String msg) {
		try {
			if (SPACESESCAPERemindNotification == 0) {
				SPACESESCAPERemindNotification = HelperUtil
						.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- SPACESESCAPERemindNotification < 10) {
					return;
				} else {
					SPACESESCAPERemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutPendingIntent);
			notification.setLatestEventInfo(context, "预约提醒", msg, contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reservation timeout reminder for reserveTimeout messages. It shares both the escape throttle
	 * timestamp and the MagonCarOutPendingIntent id.
	 */
	private void AppoinmentTimeOutNotification(String msg) {
		try {
			if (SPACESESCAPERemindNotification == 0) {
				SPACESESCAPERemindNotification = HelperUtil
						.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- SPACESESCAPERemindNotification < 10) {
					return;
				} else {
					SPACESESCAPERemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutPendingIntent);
			notification.setLatestEventInfo(context, "预约超时提醒", msg,
					contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reservation cancellation reminder for cancelReserve messages. It uses the same shared
	 * timestamp and notification id as the escape and reservation reminders.
	 */
	private void AppoinmentreserveTimeoutNotification(String msg) {
		try {
			if (SPACESESCAPERemindNotification == 0) {
				SPACESESCAPERemindNotification = HelperUtil
						.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- SPACESESCAPERemindNotification < 10) {
					return;
				} else {
					SPACESESCAPERemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutPendingIntent);
			notification.setLatestEventInfo(context, "预约取消提醒", msg,
					contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Free-text reminder for message-type pushes. The vibrate durations come from the sharkID
	 * preference, and the notification replaces any other shown under MagonCarOutPendingIntent.
	 */
	private void CUSTOMMessageNotification(String msg) {
		try {
			if (CUSTOMMessageNotification == 0) {
				CUSTOMMessageNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- CUSTOMMessageNotification < 10) {
					return;
				} else {
					CUSTOMMessageNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = new long[] { 0,
						PreferencesUtils.getInt(CodeService.this, "sharkID"),
						200,
						PreferencesUtils.getInt(CodeService.this, "sharkID") };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutPendingIntent);
			notification.setLatestEventInfo(context, "自定义消息提醒", msg,
					contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vehicle-departure reminder. It has its own throttle timestamp, vibrate durations from
	 * sharkID, and the shared MagonCarOutPendingIntent id.
	 */
	private void SPACESOUTRemindNotification(String msg) {
		try {
			if (SPACESOUTRemindNotification == 0) {
				SPACESOUTRemindNotification = HelperUtil.getCurrentLongTime();
			} else {
				if (HelperUtil.getCurrentLongTime()
						- SPACESOUTRemindNotification < 10) {
					return;
				} else {
					SPACESOUTRemindNotification = HelperUtil
							.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = new long[] { 0,
						PreferencesUtils.getInt(CodeService.this, "sharkID"),
						200,
						PreferencesUtils.getInt(CodeService.this, "sharkID") };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent = new Intent(
					"PendingIntentReceiver");
			notificationIntent.putExtra("PendingIntentType",
					PendingIntentChargeValue);
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutPendingIntent,
					notificationIntent,
					PublicConstant.MagonCarOutPendingIntent);
			notification.setLatestEventInfo(context, "车辆离开提醒", msg,
					contentItent);
			notificationManager.notify(
					PublicConstant.MagonCarOutPendingIntent, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void netRemindNotification(String msg) {
		try {

			Notification notification = new Notification(R.drawable.msg_notice,
					msg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;
			if (remindSet.getVibrate() == 1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibrate = { 0, 100, 200, 300 };
				notification.vibrate = vibrate;
			}
			if (remindSet.getVoice() == 1) {// 1为铃声开启
				notification.sound = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ PreferencesUtils.getString(CodeService.this,
								"musicName"));
			}
			// 关联PendingIntent
			Intent notificationIntent;
			// API levels above 10 open the general settings screen. Older levels open the wireless
			// settings screen.
			if (Build.VERSION.SDK_INT > 10) {
				notificationIntent = new Intent(
						Settings.ACTION_SETTINGS);
			} else {
				notificationIntent = new Intent(
						Settings.ACTION_WIRELESS_SETTINGS);
			}
			PendingIntent contentItent = PendingIntent.getActivity(context,
					PublicConstant.NetPendingIntent, notificationIntent,
					PublicConstant.NetPendingIntent);
			notification.setLatestEventInfo(context, "断网提醒", msg, contentItent);
			notificationManager.notify(PublicConstant.NetPendingIntent,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Teardown order: stop location, tell the Mina side through MinaBreak_Receiver, close the
		// shared session, interrupt the connection thread, unregister the receiver, run a final
		// updateFlow, then cancel the timers.
		super.onDestroy();
		Log.i("CodeService", "onDestroy");
		// 关闭位置启动服务
		stopLocation();
		// 和MinaService通讯
		// 发送广播
		sendBroadcast(new Intent("MinaBreak_Receiver"));
		// 关闭连接
		if (MinaMainClient.session != null)
			MinaMainClient.session.close(true);
		// 关闭线程
		if (messageThread != null) {
			messageThread.interrupt();
		}
		if (messageReceiver != null) {
			// messageReceiver is registered in onCreate, so it is non-null on any service that
			// finished onCreate.
			unregisterReceiver(messageReceiver);
		}
		HelperUtil.updateFlow(this, dao);
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		// Timer.cancel discards the scheduled tasks and lets each timer thread end. A cancelled
		// Timer throws IllegalStateException on any later schedule call.
		for (Timer timer : new Timer[] { pushTimer, delPushMessageTimer, getChargeTimer, delPhoto, checkPush, checkFailPhoto }) {
			timer.cancel(); // a stopped service reminds of nothing more
		}
	}

	/**
	 * Opens the long-lived MinaMainClient connection off the main thread, using the static MINA_IP
	 * and MINA_PORT read in onCreate.
	 */
	private class MessageThread extends Thread {
		@Override
		public void run() {
			// The client's run is called directly on this thread. The newest user's role chooses
			// receiptCharge for role 1 and receiptAdmin for any other role.
			new MinaMainClient(MINA_IP, MINA_PORT, CodeService.this, RFCAApplication.instance.getRfcaDao().queryUserByNewTime()
					.getRole().equals("1") ? PublicConstant.receiptCharge : PublicConstant.receiptAdmin).run();
		}
	}

	/**
	 * Handles every registered action in one call. Message_Receiver carries a pushed JSON message
	 * that is dispatched by type. The other actions reload settings, upload a photo, route a
	 * notification tap or look up an evasion record. A network check then runs whatever the action
	 * was.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.e("jjj", intent.getAction());
				if (intent.getAction().equals("Message_Receiver")) {
					// The msg extra is a JSON string. A missing or malformed extra throws, and the
					// outer catch only logs it.
					JSONObject ms = new JSONObject(intent
							.getStringExtra("msg"));

					// getJSONObject throws when the envelope has no msg object, which ends this
					// call in the outer catch. Otherwise the inner msg object becomes jsonObject.
					if (!TextUtils.isEmpty(new JSONObject(intent
							.getStringExtra("msg")).getJSONObject("msg")
							.toString())) {
						jsonObject = new JSONObject(intent
								.getStringExtra("msg")).getJSONObject("msg");
						Log.e("PPP", "--1--" + jsonObject);
					} else {
						jsonObject = new JSONObject(
								intent.getStringExtra("msg"));
						Log.e("PPP", "--2--" + jsonObject);
					}
					Log.e("xu", "xxxxxJPush-----jsonObject=" + jsonObject);
					Log.e("xu", "aaaaaJPush-----jsonObject="
							+ ms.optString("msgType").equals("1"));

					Log.e("xu", "JPush-----jsonObject=" + jsonObject.toString());
					// Every pushed message, whatever its type, first updates the space through
					// dao.magonSpaces with parkingno, exitTime and recordid, and clears the card
					// flag for that space. Fields that are absent arrive as empty strings from
					// optString.
					String spaces = jsonObject.optString("parkingno");
					String intime = jsonObject.optString("exitTime");
					String id = jsonObject.optString("recordid");
					String s = "车位号:" + spaces;
					dao.magonSpaces(spaces, intime, "", id);
					PreferencesUtils.putBoolean(CodeService.this, "card"
							+ spaces, false);
					handler.sendEmptyMessage(2);

					// The type checks are separate ifs, not else-ifs. A branch that replaces
					// jsonObject with its content object makes the later checks test the content's
					// own type field, so a type 4 message whose content has type 5 also runs the
					// type 5 branch.
					if (jsonObject.optString("type").equals("2")) {
						String parkinglotno = jsonObject
								.optString("parkinglotid");
						String parkname = jsonObject.optString("parkingName");
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						spaces = jsonObject.optString("spaces");
						String starttime = jsonObject.optString("intime");
						String payway = jsonObject.optString("payway");
						String chargeid = jsonObject.optString("id");
						String totalfees = jsonObject.optString("money");
						String plates = jsonObject.optString("plates");
						String photourl = jsonObject.optString("photourl");
						// Writes a charge row from the content object, using the current time and
						// fixed status values 1 and 1. The start time is converted through
						// HelperUtil.StrToDate.
						dao.chargeRefreash(parkinglotno, chargeid, parkname,
								spaces, totalfees, plates, HelperUtil
										.printTime(), "1", "1", HelperUtil
										.StrToDate(starttime), "", photourl,
								payway);
						NoPayRemindNotification("车位号:" + spaces);
						sendBroadcast(new Intent(
								"ChargeListUpdateReceiver"));
						handler.sendEmptyMessage(2);
					}

					if (jsonObject.optString("type").equals("3")) {
						String parkname = jsonObject.optString("parkingName");
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						spaces = jsonObject.optString("spaces");
						String snapid = jsonObject.optString("id");
						String time = jsonObject.optString("time");
						s = "车位号:" + spaces;
						// Stores the snap with fixed status strings, then removes other snaps for
						// the same space through delRepeatSnap so that this one is kept.
						dao.snapRefreash("", snapid, spaces, "", time,
								parkname, "超时", "未处理", "");
						dao.delRepeatSnap(spaces, snapid);
						snapRemindNotification(s);
						sendBroadcast(new Intent(
								"SnapListUpdateReceiver"));
						handler.sendEmptyMessage(2);
					}
					if (jsonObject.optString("type").equals("4")) {
						String parkid = jsonObject.optString("parkinglotid");
						String parkname = jsonObject.optString("parkingName");
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String content = jsonObject.optString("content");
						String type = jsonObject.optString("type");
						String time = jsonObject.optString("moditime");
						s = "类型:" + type + "," + content;
						String alarmid = jsonObject.optString("id");
						// The reminder is shown before the alarm row is written. If alarmRefreash
						// throws, the notification has already been posted, but the list-update
						// broadcast is not sent.
						alarmRemindNotification(s);
						dao.alarmRefreash(parkid, parkname, time, type,
								content, alarmid, "未处理");
						sendBroadcast(new Intent(
								"AlarmListUpdateReceiver"));
						handler.sendEmptyMessage(2);
					}
					// Forced logout: tell the Mina side to break, close the shared session, then
					// open ForceOffLineActivitiy.
					if (jsonObject.optString("type").equals("5")) {
						sendBroadcast(new Intent(
								"MinaBreak_Receiver"));
						if (MinaMainClient.session != null)
							MinaMainClient.session.close(true);
						Intent dialogIntent = new Intent(getBaseContext(),
								ForceOffLineActivitiy.class);
						// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
						// non-activity context such as this service.
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplication().startActivity(dialogIntent);
						handler.sendEmptyMessage(2);
					}
					// Payment success: broadcasts AlipaySuccessReceiver with the charge id,
					// refreshes the charge list, then updates the space state for that id.
					if (jsonObject.optString("type").equals("6")) {
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String chargeid = jsonObject.optString("id");
						Intent intentpay = new Intent(
								"AlipaySuccessReceiver");
						intentpay.putExtra("id", chargeid);
						sendBroadcast(intentpay);
						sendBroadcast(new Intent(
								"ChargeListUpdateReceiver"));
						// 修改spacestateno
						dao.updateSpaceStateNOByID(chargeid);
						handler.sendEmptyMessage(2);
					}
					if (jsonObject.optString("type").equals("7")) {
						String parkname = jsonObject.optString("parkingName");
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						intime = jsonObject.optString("intime");
						String outtime = jsonObject.optString("outtime");
						spaces = jsonObject.optString("spaces");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ spaces, false);
						String carno = jsonObject.optString("carno");
						String chargeid = jsonObject.optString("id");
						String photourl = jsonObject.optString("photourl");
						evationRemindNotification("车牌号:" + carno + "停车场:"
								+ parkname + "车位号:" + spaces);
						sendBroadcast(new Intent(
								"ChargeListUpdateReceiver"));
						// The charge row is written only when the message's parking name equals
						// the park name stored for the newest user. The notification and list
						// broadcast go out either way.
						if (parkname.equals(dao.queryParkname(dao
								.queryUserByNewTime().getUserName())))
							dao.chargeRefreash("", chargeid, parkname, spaces,
									"", carno, outtime, "-1", "5", intime,
									outtime, photourl, "");
					}
					if (jsonObject.optString("type").equals("8")) {
						String parkname = jsonObject.optString("parkingName");
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						intime = jsonObject.optString("intime");
						String outtime = jsonObject.optString("outtime");
						spaces = jsonObject.optString("spaces");
						String carno = jsonObject.optString("plates");
						String chargeid = jsonObject.optString("id");
						String photourl = jsonObject.optString("photourl");
						String money = jsonObject.optString("money");
						String payway = jsonObject.optString("payway");
						String time = jsonObject.optString("time");
						dao.chargeRefreash("", chargeid, parkname, spaces,
								money, carno, time, "1", "2", intime, outtime,
								photourl, payway);
						chargeRemindNotification("车位号:" + spaces + ",收款金额:"
								+ money + "元");
						sendBroadcast(new Intent(
								"ChargeListUpdateReceiver"));
					}
					// A reservation message carries content as a nested object rather than a
					// string, so getJSONObject and getString are used, and they throw when a key
					// is missing.
					if (jsonObject.optString("type").equals("reserve")) {
						JSONObject content = jsonObject
								.getJSONObject("content");
						String parkingno = content.getString("parkingno");
						String carno = content.getString("plateno");
						spaces = jsonObject.optString("spaces");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
						String msgs = "车位:";
						Log.e("xu", "msg-----=" + parkingno + spaces);
						String[] ss = new String[parkingno.length()];
						// Builds speech text that spells the space number one character per line.
						// For example, A12 becomes the prefix, then A, 1 and 2 each followed by CR
						// LF, then the suffix.
						for (int i = 0; i < parkingno.length(); i++) {
							msgs = msgs + parkingno.substring(i, i + 1) + "\r\n";
						}
						Log.e("xu", "msg-----=" + msgs + spaces);
						msgs = msgs + "车辆预约";
						// Speech is queued only when the tts preference is 1. QUEUE_ADD plays it
						// after any speech already queued rather than cutting it off.
						int ttsState = PreferencesUtils.getInt(CodeService.this, "tts");
						if(ttsState ==1)
							tts.speak(msgs, TextToSpeech.QUEUE_ADD, null);
						dao.delNotify(parkingno);
						String msg = "车位号:" + parkingno + "   车牌号:" + carno;
						AppoinmentRemindNotification(msg);
						sendBroadcast(new Intent(
								"AppointmentUpdateReceiver"));
					}
					if (jsonObject.optString("type").equals("cancelReserve")) {
						JSONObject content = jsonObject
								.getJSONObject("content");
						String parkingno = content.getString("parkingno");
						String carno = content.getString("plateno");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
						String msg = "车位号:" + parkingno + "   车牌号:" + carno;
						dao.delNotify(parkingno);
						AppoinmentreserveTimeoutNotification(msg);
						sendBroadcast(new Intent(
								"AppointmentUpdateReceiver"));
					}
					if (jsonObject.optString("type").equals("reserveTimeout")) {
						JSONObject content = jsonObject
								.getJSONObject("content");
						String parkingno = content.getString("parkingno");
						String carno = content.getString("plateno");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
						String msg = "车位号:" + parkingno + "   车牌号:" + carno;
						String s1="车位:"+parkingno+"车牌号:"+carno+"预约";
						dao.delNotify(parkingno);
						AppoinmentTimeOutNotification(msg);
						sendBroadcast(new Intent(
								"AppointmentUpdateReceiver"));
					}
					// Clears the card flag for the space, and broadcasts WXPaySeccessReceiver only
					// when opname equals the newest user's name.
					if (jsonObject.optString("type").equals("wxpay")) {
						String parkingno = jsonObject.optString("parkingno");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
						String opname = jsonObject.optString("opname");
						if (opname.equals(dao.queryUserByNewTime()
								.getUserName()))
							sendBroadcast(new Intent(
									"WXPaySeccessReceiver"));
					}
					if (jsonObject.optString("type").equals("message")) {
						Log.e("", "JPush----1-xx---parkingno=");
						String parkingno = jsonObject.optString("parkingno");
						String msg1 = jsonObject.optString("msg");
						Log.e("", "JPush---2--xx---parkingno=" + parkingno);
						String msgs = "车位号:" + parkingno + "," + msg1;
						CUSTOMMessageNotification(msgs);
					}
					if (jsonObject.optString("type").equals("escape")) {
						String parkingno = jsonObject.optString("parkingno");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
						String msg = "车位号:" + parkingno;
						sendBroadcast(new Intent(
								"ChargeListUpdateReceiver"));
						SPACESESCAPERemindNotification(msg);
						dao.delNotify(parkingno);
					}
					if (jsonObject.optString("type").equals("photo")) {
						jsonObject.optString("intime");
						String parkingno = jsonObject.optString("parkingno");
						String msg = "车位号:" + parkingno;
						TAKEPHOTORemindNotification(msg);
					}
					if (jsonObject.optString("type").equals("pay")) {
						String receivable = jsonObject
								.optString("receivable");
						String money = jsonObject.optString("money");
						String parkingno = jsonObject.optString("parkingno");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
						// Amounts arrive in cents and are divided as Double. For example, money
						// 250 shows as 2.5. An empty or non-numeric value throws, and the type
						// checks after this one are skipped.
						Double dmoney = Double.valueOf(money) / 100;
						Double dreceivable = Double
								.valueOf(receivable) / 100;
						String msg = "车位号:" + parkingno + " 付款:" + dmoney;
						PayRemindNotification(msg);
					}
					if (jsonObject.optString("type").equals("arrear")) {
						String money = jsonObject.optString("money");
						String parkingno = jsonObject.optString("parkingno");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
						// Integer division drops the fraction, so 250 cents shows as 2 and 99
						// cents as 0.
						Integer dmoney = Integer.valueOf(money) / 100;
						String msg = "车位号:" + parkingno + " 欠费:" + dmoney + "元";
						ArrearRemindNotification(msg);
					}
					if (jsonObject.optString("type").equals("cardexc")) {
						String banlance = jsonObject.optString("banlance");
						String parkingno = jsonObject.optString("parkingno");
						String cardid = jsonObject.optString("cardid");
						String msg = "车位号:" + parkingno + "卡余额:"
								+ banlance + "元";
						CardRemindNotification(msg);
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ parkingno, false);
					}

					if (jsonObject.optString("type").equals("10")) {
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String chargeid = jsonObject.optString("id");
						String photourl = jsonObject.optString("photourl");
						String plates = jsonObject.optString("plates");
						String tempuser = jsonObject.optString("username");
						// The block is skipped only when HelperUtil.flagISNull(tempuser) is true
						// and tempuser equals this service's username. Any other combination runs
						// it.
						if (!HelperUtil.flagISNull(tempuser)
								|| !tempuser.equals(username)) {
							dao.updateChargePhoto(chargeid, plates,
									HelperUtil.printTime(), photourl);
							sendBroadcast(new Intent(
									"ChargeListUpdateReceiver"));
						}
					}
					if (jsonObject.optString("type").equals("11")) {
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String chargeid = jsonObject.optString("id");
						spaces = jsonObject.optString("spaces");
						String money = jsonObject.optString("money");
						PreferencesUtils.putBoolean(CodeService.this, "card"
								+ spaces, false);
						String tempuser = jsonObject.optString("username");
						if (!HelperUtil.flagISNull(tempuser)
								|| !tempuser.equals(username)) {
							carOutRemindNotification("车位号:" + spaces + ",收款金额:"
									+ money + "元");
							dao.updateSpaceStateNOByID(chargeid);
							sendBroadcast(new Intent(
									"ChargeListUpdateReceiver"));
						}

					}
					if (jsonObject.optString("type").equals("12")) {
						String parkid = jsonObject.optString("parkinglotid");
						String parkname = jsonObject.optString("parkingName");
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String type = jsonObject.optString("type");
						spaces = jsonObject.optString("spaces");
						String plates = jsonObject.optString("plates");

						String snapid = jsonObject.optString("id");
						String photourl = jsonObject.optString("photourl");
						String time = jsonObject.optString("time");
						String tempuser = jsonObject.optString("username");
						if (!HelperUtil.flagISNull(tempuser)
								|| !tempuser.equals(username)) {
							dao.snapRefreash(parkid, snapid, spaces, plates, time,
									parkname, type, "已处理", photourl);
							sendBroadcast(new Intent(
									"SnapListUpdateReceiver"));
						}
					}
					if (jsonObject.optString("type").equals("13")) {
						String parkid = jsonObject.optString("parkinglotid");
						String parkname = jsonObject.optString("parkingName");
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String content = jsonObject.optString("content");
						String type = jsonObject.optString("type");
						String time = jsonObject.optString("time");
						String alarmid = jsonObject.optString("id");
						String tempuser = jsonObject.optString("username");
						if (!HelperUtil.flagISNull(tempuser)
								|| !tempuser.equals(username)) {
							dao.alarmRefreash(parkid, parkname, time, type,
									content, alarmid, "已处理");
							sendBroadcast(new Intent(
									"AlarmListUpdateReceiver"));
						}
					}
					if (jsonObject.optString("type").equals("14")) {
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String chargeid = jsonObject.optString("id");
						String tempuser = jsonObject.optString("username");
						if (!HelperUtil.flagISNull(tempuser)
								|| !tempuser.equals(username)) {
							dao.updateSpaceStateNOByID(chargeid);
							sendBroadcast(new Intent(
									"ChargeListUpdateReceiver"));
						}
					}

					if (jsonObject.optString("type").equals("15")) {
						jsonObject = new JSONObject(
								jsonObject.optString("content"));
						String chargeid = jsonObject.optString("id");
						spaces = jsonObject.optString("parkingno");
						String tempuser = jsonObject.optString("username");
						if (!HelperUtil.flagISNull(tempuser)
								|| !tempuser.equals(username)) {
							dao.updateSpaceStateNOByID(chargeid);
							sendBroadcast(new Intent(
									"ChargeListUpdateReceiver"));
						}
						// The wrong-operation reminder is shown whatever the username check above
						// decided.
						ErrorActionRemindNotification("车位号:" + spaces + ",进出车时间间隔小于一分钟");
					}
					if (jsonObject.optString("type").equals("16")) {
						
						String fromuser = jsonObject.optString("fromuser");
						String fromname = jsonObject.optString("fromname");
						String msg = "来自:"+fromname+"呼叫";
						// No display name is passed, so RealtimeIntercomActivity receives toName
						// as null.
						callRemindNotification(msg,fromuser,null);
					}
				}
				// The non-push actions are checked after the push block in the same call. Each one
				// has a single effect: reload remindSet, upload a photo, route a tap, or start an
				// evasion lookup.
				if (intent.getAction().equals(
						"RemindSet_Receiver")) {
					remindSet = dao.queryRemindSetString(dao
							.queryUserByNewTime().getUserName());
				}
				if (intent.getAction().equals(
						"UPLOADPHOTOReceiver")) {
					String photourl = intent.getStringExtra("photourl");
					uploadLocalPhoto(photourl);
				}
				if (intent.getAction().equals(
						"PendingIntentReceiver")) {
					String PendingIntentType = intent
							.getStringExtra("PendingIntentType");
					// The activity is opened, and the page broadcast chosen, only when
					// HelperUtil.flagISNull returns true for the extra. Type 1 leads to the charge
					// receiver, type 2 to snap and type 3 to alarm.
					if (HelperUtil.flagISNull(PendingIntentType)) {
						intent = new Intent(context,
								MainFragmentActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						if (PendingIntentType
								.equals(PendingIntentAlarmValue)) {
							sendBroadcast(new Intent(
									"PendingIntentMainAlarmReceiver"));
						}
						if (PendingIntentType
								.equals(PendingIntentChargeValue)) {
							sendBroadcast(new Intent(
									"PendingIntentMainChargeReceiver"));
						}
						if (PendingIntentType.equals(PendingIntentSnapValue)) {
							sendBroadcast(new Intent(
									"PendingIntentMainSnapReceiver"));
						}
					}
				}

				if (intent.getAction().equals("EVATIONReciver")) {
					selecEvation(intent.getStringExtra("plates"));
				}

				// 断网提示
				ConnectivityManager manager = (ConnectivityManager) CodeService.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Runs on every action this receiver gets, not only on connectivity changes.
				// getNetworkInfo returns null for a network type the device lacks, and that null
				// would end this call in the catch.
				NetworkInfo gprs = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// 判断Gprs,WIFI是否都断开了连接
				if (!gprs.isConnected() && !wifi.isConnected()) {
					// With both networks down, flow is updated, the log is written and the net
					// reminder is posted. Otherwise HelperUtil cancels any net notification that
					// is still shown.
					handler.sendEmptyMessage(2);
					HelperUtil.writeLog("当前网络断开,请检查网络", "",
							dao.queryUserByNewTime().getUserName());
					netRemindNotification("当前网络断开,请检查网络");
				} else {
					HelperUtil.cancelNetNotificationManager(CodeService.this);

				}

			} catch (Exception e) {
				Log.e("xu", "JPush-----err");
				Log.e("xu", "JPush-----err" + e.toString());
			}
		}
	}

	/**
	 * Runs at the Interval_time period. It reads the last position from LocationHelper as a
	 * comma-separated string and hands it to updateLocation.
	 */
	private class locationTask extends TimerTask {
		@Override
		public void run() {
			// 开始上传位置
			try {
				// The first field is used as latitude and the second as longitude, so 30.5,114.3
				// sends latitude 30.5 and longitude 114.3. A string without a comma throws, and
				// the exception is printed.
				String[] location = locationHelper.getLocation().split(",");
				System.out
						.println("开始上传位置信息--==================================================================================> "
								+ location[0] + location[1]);
				updateLocation(location[1], location[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the user name, longitude, latitude and role on a new thread. The result is only
	 * printed, and failures are swallowed.
	 */
	private void updateLocation(final String lng, final String lat) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<>();
					map.put("username", username);
					map.put("longitude", lng);
					map.put("latitude", lat);
					map.put("role", role);
					// The saved token preference is appended as a query parameter rather than
					// included in the form map.
					String res = HelperUtil.PostRequest(
							OkHttpURLResponse.getServerAddress()
									+ HttpURLUtil.updateLocationURL + "?token="
									+ PreferencesUtils.getString(RFCAApplication.getContext(), "token"), map);
					System.out.println("上传位置信息结果--> " + res);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void stopLocation() {
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
	}

	/**
	 * Timer wrapper that runs delPushMessage, scheduled every 6 hours in onStartCommand.
	 */
	private class delTask extends TimerTask {

		@Override
		public void run() {
			delPushMessage();
		}

	}

	@SuppressWarnings("unused")
	private class PushThread extends Thread {
		@Override
		public void run() {

		}
	}

	/**
	 * Watchdog used by getPush. After 5 s it interrupts any previous PushThread and starts a new
	 * one. An interrupt during the sleep lands in the catch, and nothing is started.
	 */
	private class PushCountThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000 * 5);
				if (PushThread != null) {
					PushThread.interrupt();
				}
				PushThread = new PushThread();
				PushThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes snap images that are at least 7 days old. The age is read from the timestamp
	 * embedded in each file name.
	 */
	private class delPhotoTask extends TimerTask {

		@SuppressWarnings({ "deprecation", "unused" })
		@Override
		public void run() {
			Log.i("CodeService", "del photo task");
			File f2 = new File(PublicConstant.SnapImagePath);
			if (f2.exists() && f2.isDirectory()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
				Date dtnow = new Date();
				File[] files = f2.listFiles();
				if (files != null) {
					for (File f : files) {
						Log.i("CodeService", f.getName());
						if (f.isFile()) {

							// A file name needs at least three underscore-separated parts, with
							// the second parsed as a 14-digit stamp in yyyyMMddhhmmss form. Names
							// that do not fit are skipped or logged by the catch.
							String[] parts = f.getName().split("_");
							if (parts.length >= 3) {
								try {
									Date dt = sdf.parse(parts[1]);
									// Whole days by integer division. A file stamped 8 days and 2
									// hours ago gives 8 and is deleted. One stamped 6 days and 23
									// hours ago gives 6 and is kept.
									long days = (dtnow.getTime() - dt.getTime()) / 1000 / 86400;
									// 删除超过7天的文件
									if (days >= 7) {
										Log.i("CodeService", "删除" + f.getName());
										f.delete();
									}
								} catch (Exception e) {
									Log.e("CodeService", "删除文件异常", e);
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Called once the engine from onCreate has initialized. On success it selects Chinese for
	 * China. A missing or unsupported language is only logged, and tts is kept.
	 */
	@Override
	public void onInit(int status) {
		Log.i("CodeService", "onInit");
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.CHINA);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TAG", "--------Language is not available---------");
			}
		} else {
			// Initialization failed.
			Log.e("TAG", "Could not initialize TextToSpeech.");
		}
	}

	private class checkPushTask extends TimerTask {

		@Override
		public void run() {
			if (PushThread == null) {
			}
		}

	}

	/**
	 * Every hour, re-uploads each file in SnapImageFailPath whose name contains .jpg. It creates
	 * the folder first when it does not exist, so listFiles does not return null for a missing
	 * folder.
	 */
	private class checkFailPhotoTask extends TimerTask {

		@Override
		public void run() {
			String path = PublicConstant.SnapImageFailPath;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] filePhoto = file.listFiles();
			if (filePhoto != null) {
				for (int i = 0; i < filePhoto.length; i++) {
					if (filePhoto[i].isFile()
							&& filePhoto[i].getName().contains(".jpg")) {
						// Only the file name is passed. uploadLocalPhoto resolves it against
						// SnapImagePath when it needs to copy a failed upload again.
						uploadLocalPhoto(filePhoto[i].getName());
					}
				}
			}
		}

	}
	public static String decodeUnicode(String str){
	    Charset set = Charset.forName("UTF-16");
	    Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
	    Matcher m = p.matcher(str);
	    int start = 0;
	    int start2 = 0;
	    StringBuffer sb = new StringBuffer();
	    // start marks the end of the previous match. The text between that point and the next
	    // match is appended verbatim before the escape is decoded.
	    while(m.find(start)){
	        start2 = m.start();
	        if(start2>start){
	            String seg = str.substring(start,start2);
	            sb.append(seg);
	        }
	        String code = m.group(1);
	        int i = Integer.valueOf(code,16);
	        byte[] bb = new byte[4];
	        bb[0] = (byte) ((i>>8)&0xFF);
	        bb[1] = (byte) (i&0xFF);
	        ByteBuffer b = ByteBuffer.wrap(bb);
	        sb.append(String.valueOf(set.decode(b)).trim());
	        start = m.end();
	    }
	    // Appends any text that follows the last escape. A string with no escapes is returned
	    // unchanged.
	    start2 = str.length();
	    if(start2>start){
	        String seg = str.substring(start,start2);
	        sb.append(seg);
	    }
	    return sb.toString();
	}

}
