/*
 * Runs a two-way voice intercom screen: one RTMP client publishes the local user's stream and
 * another plays the stream named after the contact, both on the server's "/live" application.
 * onCreate resolves the contact and title, wires the buttons, then init starts both connection
 * threads. Their listener callbacks post codes -1, 1 or 2 to the handler, which updates the status
 * texts, animation and spoken prompt on the main thread. The call button replays the tone,
 * restarts both connections and sends a call push request over HTTP, and onDestroy restores the
 * audio mode and disconnects both clients.
 */
package com.dratabex.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.set.realtimeintercom.RtmpClient;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PublicConstant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import utiles.OkHttpURLResponse;

/**
 * 实时对讲页面
 */
public class RealtimeIntercomActivity extends Activity implements TextToSpeech.OnInitListener {

	private TextView tv_status, tv_status_prompt, tv_title;
	private Button btnBack, btnCall, btnController;
	private String toUser, username, role, toName;
	private SharedPreferences sharedPreferences; // 配置的SharedPreferences对象
	private RFCADao dao; // 数据库操作Dao
	private ImageView img_voice;
	private AnimationDrawable animationDrawable;
	/**
	 * Holds the latest call push thread; a new press of the call button interrupts the previous
	 * one before replacing it.
	 */
	private CallPushThread callPushThread;
	private PlayConnListenerThread playConnListenerThread; // 接收服务器信息
	private PublishConnListenerThread publishConnListenerThread;
	private TextToSpeech tts; // 文本转语音对象
	private Dialog dialog;
	/**
	 * Built in onCreate from the server address plus the push path, so it is set before
	 * CallPushThread can read it.
	 */
	private static String CallPushURL = null;
	/**
	 * Plays the contact's stream (stream name toUser); created with the activity and reused by
	 * every reconnect.
	 */
	private RtmpClient playRtmpClient = new RtmpClient();
	/**
	 * Publishes the local user's stream (stream name username); reused by every reconnect like
	 * playRtmpClient.
	 */
	private RtmpClient publishRtmpClient = new RtmpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_real_time_intercom);
		ExitApplication.addActivity(this);
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		// Must be set before any CallPushThread runs, because that thread posts to this address.
		CallPushURL = OkHttpURLResponse.getServerAddress()+HttpURLUtil.callpushURL;
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		dao = RFCAApplication.instance.getRfcaDao();
		// The most recent user in the database is taken as the local user, and that name later
		// becomes the published stream name.
		username = dao.queryUserByNewTime().getUserName();
		tts = new TextToSpeech(this, this); // 将文本转成语音
		btnBack = (Button) findViewById(R.id.btnBack);
		tv_status = (TextView) findViewById(R.id.status_id);
		btnCall = (Button) findViewById(R.id.btnCall);
		tv_title = (TextView) findViewById(R.id.title_id);
		tv_status_prompt = (TextView) findViewById(R.id.status_prompt_id);
		img_voice = (ImageView) findViewById(R.id.img_voice_id);
		btnController = (Button) findViewById(R.id.btn_controller_id);
		img_voice.setBackgroundResource(R.drawable.realtime_voice); // 设置动画帧
		animationDrawable = (AnimationDrawable) img_voice.getBackground();
		role = dao.queryUserByNewTime().getRole();
		// The title depends on the roles: a RoleCharge user sees the contact marked as the
		// management centre, an "admin" user sees the bare name, and anyone else sees "admin" as
		// the management centre and any other contact as a toll collector.
		if (HelperUtil.flagISNull(role)
				&& role.equals(PublicConstant.RoleCharge)) {
			toUser = getIntent().getStringExtra("toUser");
			toName = getIntent().getStringExtra("toName");
			// When HelperUtil.flagISNull accepts the name from the intent it is shown; otherwise
			// the name is looked up in the contacts by toUser, and the title stays unchanged if
			// that also fails the check.
			if (HelperUtil.flagISNull(toName)) {
				tv_title.setText(toName + "(" + "管理中心" + ")");
			} else {
				toName = dao.queryContactName(toUser);
				if (HelperUtil.flagISNull(toName)) {
					tv_title.setText(toName + "(" + "管理中心" + ")");
				}
			}
		} else {
			toUser = getIntent().getStringExtra("toUser");
			toName = getIntent().getStringExtra("toName");
			if (dao.queryUserByNewTime().getUserName().equals("admin")) {
				if (HelperUtil.flagISNull(toName)) {
					tv_title.setText(toName);
				} else {
					toName = dao.queryContactName(toUser);
					if (HelperUtil.flagISNull(toName)) {
						tv_title.setText(toName );
					}
				}
			} else {
				if (toUser != null && toUser.equals("admin")) {
					tv_title.setText(toName + "(" + "管理中心" + ")");
				} else {
					if (HelperUtil.flagISNull(toName)) {
						tv_title.setText(toName + "(" + "收费员" + ")");
					} else {
						toName = dao.queryContactName(toUser);
						if (HelperUtil.flagISNull(toName)) {
							tv_title.setText(toName + "(" + "收费员" + ")");
						}
					}
				}
			}
		}
		// Records an operation log entry that names the contact, together with the app version
		// code.
		dao.opelogInsert(username, "实时对讲" + toUser,
				HelperUtil.getVersionCode(RealtimeIntercomActivity.this));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RealtimeIntercomActivity.this,
						RealtimeIntercomContactActivity.class));
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				finish();
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					System.gc();
					// The call tone plays before the status text and spoken prompt are updated.
					MediaPlayer mediaPlayer = MediaPlayer.create(RealtimeIntercomActivity.this, R.raw.call); // 播放呼叫提示音
					mediaPlayer.start();
					tv_status.setText("正在呼叫...");
					tv_status.setTextColor(getResources().getColor(
							R.color.charge_money));
					tv_status_prompt.setText("");
					tts.speak(tv_status.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
					// Both connection threads are recreated on each press, so a call also
					// reconnects the publish and play streams before the push request is sent.
					if (publishConnListenerThread != null) {
						publishConnListenerThread.interrupt();
					}
					publishConnListenerThread = new PublishConnListenerThread();
					publishConnListenerThread.start();
					if (playConnListenerThread != null) {
						playConnListenerThread.interrupt();
					}
					playConnListenerThread = new PlayConnListenerThread();
					playConnListenerThread.start();
					if (callPushThread != null) {
						callPushThread.interrupt();
					}
					callPushThread = new CallPushThread();
					callPushThread.start();
				} catch (Exception e) {
					System.out.println("报错");
				}
			}
		});
		btnController.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag tracks the output state: "1" switches to the earpiece and shows the
				// hands-free icon, and any other value switches to the speaker and shows the
				// receiver icon.
				if (btnController.getTag().equals("1")) {
					btnController.setTag("0");
					btnController.setBackgroundResource(R.drawable.voice_handsfree);
					setSpeakerphoneOn(false);
				} else {
					btnController.setTag("1");
					btnController.setBackgroundResource(R.drawable.voice_receiver);
					setSpeakerphoneOn(true);
				}
			}
		});
		init(); // 初始化数据
	}

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views that the RTMP callbacks cannot.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: -1 is a lost connection or a failure, which also disconnects both clients; 1
			// means the contact did not answer the play stream; 2 means a call succeeded, which
			// starts the voice animation. Each case closes the progress dialog and speaks the new
			// status.
			switch (msg.what) {
			case -1:
				System.gc();
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				tv_status.setText("与服务器断开连接");
				tv_status.setTextColor(Color.RED);
				tv_status_prompt.setText("温馨提示:请检查网络是否可用,稍候重试或服务器故障");
				tv_status_prompt.setTextColor(Color.RED);
				if(playRtmpClient != null){
					playRtmpClient.disConnect();
				}
				if(publishRtmpClient != null){
					publishRtmpClient.disConnect();
				}
				tts.speak(tv_status.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
				break;
			case 1:
				System.gc();
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				tv_status.setText("对方不在线");
				tv_status.setTextColor(Color.RED);
				tv_status_prompt.setText("温馨提示:对方不在线,您可以呼叫提醒对方");
				tv_status_prompt.setTextColor(Color.RED);
				tts.speak(tv_status.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
				break;
			case 2:
				System.gc();
				if (animationDrawable != null) {
					animationDrawable.start();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				tv_status.setText("通话连接成功,请说话...");
				tv_status.setTextColor(RealtimeIntercomActivity.this
						.getResources().getColor(R.color.charge_success));
				tv_status_prompt.setText("温馨提示:对方没说话,您可以呼叫提醒对方或重新登录");
				tv_status_prompt.setTextColor(RealtimeIntercomActivity.this
						.getResources().getColor(R.color.charge_success));
				tts.speak(tv_status.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
				break;
			}
		}
	};

	/**
	 * Shows the "calling" dialog, which stays up until the handler gets one of its codes, then
	 * starts the publish and play connections without sending a call push.
	 */
	private void init() {
		System.gc();
		HelperUtil.customDialogShow(dialog, RealtimeIntercomActivity.this,"正在呼叫...");
		if (publishConnListenerThread != null) {
			publishConnListenerThread.interrupt();
		}
		publishConnListenerThread = new PublishConnListenerThread();
		publishConnListenerThread.start();
		if (playConnListenerThread != null) {
			playConnListenerThread.interrupt();
		}
		playConnListenerThread = new PlayConnListenerThread();
		playConnListenerThread.start();
	}


	/**
	 * 更改是否外放扬声器通话
	 * 
	 * @param on
	 */
	private void setSpeakerphoneOn(boolean on) {
		try {
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			if (on) { // 外放扬声器
				audioManager.setSpeakerphoneOn(true);
				// Raises the music stream to its maximum volume when the speaker is chosen.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						AudioManager.STREAM_MUSIC);
			} else { // 前置听筒
				// Earpiece mode routes audio to the earpiece and puts the audio system in in-call
				// mode. onDestroy calls this branch too, then sets the mode back to MODE_NORMAL.
				audioManager.setSpeakerphoneOn(false);
				audioManager.setRouting(AudioManager.MODE_NORMAL,
						AudioManager.ROUTE_EARPIECE,
						AudioManager.ROUTE_ALL);
				// The earpiece branch also steers the activity's volume keys to the stream value
				// passed here.
				this.setVolumeControlStream(AudioManager.MODE_NORMAL);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event navigates, so holding the key does not open the contact
		// list repeatedly; returning false lets the event pass on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			startActivity(new Intent(RealtimeIntercomActivity.this,
					RealtimeIntercomContactActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Teardown order: switch to the earpiece, reset the audio mode to normal so other apps are
		// not left in in-call mode, interrupt the three threads, then disconnect both RTMP
		// clients. Any exception is ignored so the remaining cleanup is skipped silently.
		super.onDestroy();
		try {
			this.setSpeakerphoneOn(false);
			((AudioManager) getSystemService(Context.AUDIO_SERVICE))
					.setMode(AudioManager.MODE_NORMAL);
			if (publishConnListenerThread != null) {
				publishConnListenerThread.interrupt();
			}
			if (playConnListenerThread != null) {
				playConnListenerThread.interrupt();
			}
			if (callPushThread != null) {
				callPushThread.interrupt();
			}
			if(playRtmpClient != null){
				playRtmpClient.disConnect();
			}
			if(publishRtmpClient != null){
				publishRtmpClient.disConnect();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onInit(int status) {
		// The Chinese locale is set only after the engine reports success; speak calls made
		// earlier use the engine's default.
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
		}
	}

	/**
	 * Connects to the contact's stream. On connect success it starts playback; call success posts
	 * 2, call failed posts 1 (contact offline), and an exception during setup posts -1.
	 */
	private class PlayConnListenerThread extends Thread {

		@Override
		public void run() {
			try {
				// Any earlier session is closed first, so repeated call presses reuse the same
				// client rather than stacking connections.
				if(playRtmpClient != null){
					playRtmpClient.disConnect();
				}
			} catch (Exception e) {
			}
			try {
				playRtmpClient.connect("rtmp://" + ConfigUtil.serverIP + "/live", toUser);
				// The listener is attached after connect returns, so it receives only the
				// callbacks the client delivers from then on.
				playRtmpClient.setOnConnListener(new RtmpClient.OnConnListener() {

					@Override
					public void onConnectSuccess() {
						playRtmpClient.play();
					}

					@Override
					public void onCallSuccess() {
						handler.sendEmptyMessage(2);
					};
						
					@Override
					public void onCallFailed() {
						handler.sendEmptyMessage(1);
					};

					@Override
					public void onConnectFailed() {

					}

				});
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Connects under the local user's name and publishes on connect success. Call success posts 2,
	 * a connect failure or exception posts -1, and call failure is ignored, because the play
	 * thread alone reports that the contact is offline.
	 */
	private class PublishConnListenerThread extends Thread {

		@Override
		public void run() {
			try {
				if(publishRtmpClient != null){
					publishRtmpClient.disConnect();
				}
			} catch (Exception e) {
			}
			try {
				publishRtmpClient.connect("rtmp://" + ConfigUtil.serverIP + "/live", username);
				publishRtmpClient.setOnConnListener(new RtmpClient.OnConnListener() {

					@Override
					public void onConnectSuccess() {
						System.gc();
						publishRtmpClient.publish();
					}

					@Override
					public void onCallSuccess() {
						handler.sendEmptyMessage(2);
					};
						
					@Override
					public void onCallFailed() {
					};

					@Override
					public void onConnectFailed() {
						handler.sendEmptyMessage(-1);
					}

				});
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Sends the call notification as a form post with fromuser, fromname (the local user's display
	 * name) and touser; any failure is swallowed, so the screen gives no sign that the push did
	 * not arrive.
	 */
	private class CallPushThread extends Thread {

		@Override
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("fromuser", username);
				map.put("fromname", dao.queryUserByNewTime().getName());
				map.put("touser", toUser);
				HelperUtil.PostRequest(CallPushURL, map);
			} catch (Exception e) {
			}
		}
	}
}
