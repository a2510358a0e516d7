/*
 * Settings screen for message reminders, working on the reminder settings of the user returned by
 * queryUserByNewTime. Voice and vibrate switches flip fields of the shared RemindSet, save it with
 * updateSetByUserName and broadcast "RemindSet_Receiver". The rules keep at least one of the two
 * switched on. A list of MP3 names, found by scanning external storage, saves the chosen index and
 * name to preferences. One seek bar drives the system ring volume and another stores a "sharkID"
 * level in preferences.
 */
package com.dratabex.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.model.RemindSet;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;

public class MsgRemindActivity extends Activity implements View.OnClickListener{

	private Button btnBack;
	private ImageView imageview_voice,imageview_vibrate;
	private LinearLayout linlayout,linlayout2;
	private SeekBar bar,bar2;
	private ListView lv;
	private ArrayList<String> resource;
	private RemindSet remindSet;
	private RFCADao dao;
	private AudioManager mAudioManager;
	private int perA;
	private String [] musicFiles = {"m1.mp3","m2.mp3","m3.mp3","m4.mp3","m5.mp3","m6.mp3","m7.mp3","m8.mp3","m9.mp3",
			"m10.mp3","call.mp3","answer.mp3","msg.mp3","wind1.mp3","cpu.mp3"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_msg_remind);
		ExitApplication.addActivity(this);		
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);	
		// init must run first because it binds every view that the switch setup below uses.
		init();
		dao = RFCAApplication.instance.getRfcaDao();
		String username = dao.queryUserByNewTime().getUserName();
		remindSet = dao.queryRemindSetString(username);
		// The username is copied into the RemindSet so that later updateSetByUserName calls write
		// to this user's row.
		remindSet.setUserName(username);
		// linlayout is shown only while voice is on, and the switch taps later hide or show it to
		// match.
		if (remindSet.getVoice()==1) {//1代表开启，0代表关闭
			linlayout.setVisibility(View.VISIBLE);
			imageview_voice.setBackgroundResource(R.drawable.set_remind_on);
		}else {
			linlayout.setVisibility(View.GONE);
			imageview_voice.setBackgroundResource(R.drawable.set_remind_off);
		}
		
		if (remindSet.getVibrate()==1) {//1代表开启，0代表关闭
			imageview_vibrate.setBackgroundResource(R.drawable.set_remind_on);
		}else {
			imageview_vibrate.setBackgroundResource(R.drawable.set_remind_off);
		}
		
		btnBack.setOnClickListener(this);
		imageview_vibrate.setOnClickListener(this);
		imageview_voice.setOnClickListener(this);
	}
	
	private void init(){
		btnBack = (Button) findViewById(R.id.btnBack);
		imageview_voice = (ImageView) findViewById(R.id.wiperSwitch1);
		imageview_vibrate = (ImageView) findViewById(R.id.wiperSwitch2);
		linlayout = (LinearLayout) findViewById(R.id.linlayout);
		linlayout2 = (LinearLayout) findViewById(R.id.linlayout2);
		bar = (SeekBar) findViewById(R.id.bar);
		bar2 = (SeekBar) findViewById(R.id.bar2);
		lv = (ListView) findViewById(R.id.lv);
		resource = new ArrayList<String>();
		
		Environment.getExternalStorageDirectory().toString(); 
		// The whole storage tree is scanned here on the calling thread before the adapter exists,
		// so a large tree delays the screen opening.
		getMusicPath(resource);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,  resource);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The saved index points into this scan's ordering, so musicName is stored with it
				// to keep the chosen file's name.
				PreferencesUtils.putInt(MsgRemindActivity.this, "musicID", position);
				PreferencesUtils.putString(MsgRemindActivity.this, "musicName", resource.get(position));
				Toast.makeText(MsgRemindActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
			}
		});
		
		mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);// 获取系统最大音量

		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);// 获取当前值

		// The bar's range 0..6 maps to ring volume 1..7 through the -1 and +1 below. For example,
		// a current volume of 4 shows as progress 3, and dragging to 6 sets volume 7. A current
		// volume of 0 gives -1, which SeekBar clamps to 0.
		bar.setMax(6); // 设置seekbar 的最大值为6, 0-6
		bar2.setMax(1000); 
		bar.setProgress(currentVolume - 1);
		// A stored value of -1 means no level has been saved yet, and the bar starts at 300 of
		// 1000.
		bar2.setProgress(PreferencesUtils.getInt(this, "sharkID")==-1?300:PreferencesUtils.getInt(this, "sharkID"));
		
	
		// The listeners are attached after the initial setProgress calls, so opening the screen
		// neither changes the ring volume nor rewrites sharkID.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int i, boolean fromUser) {
				// Flags 0 change the volume without showing the system volume panel or playing a
				// sound.
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
						i+1, 0); // 按照拖动条当前数值设置系统铃声音量
				
			}
		});
		
		bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress step is written to preferences at once, so the last position
				// reached is the saved value.
				PreferencesUtils.putInt(MsgRemindActivity.this, "sharkID",progress);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.wiperSwitch1://声音开关，0关闭   1 打开
			try {
				// Voice may be toggled only while vibrate is on; otherwise turning voice off would
				// leave both off.
				if (remindSet.getVibrate()==0) {
					HelperUtil.TotastShow("不能同时关闭", MsgRemindActivity.this);
				}else {
					if (remindSet.getVoice()==1) {
						linlayout.setVisibility(View.GONE);
						imageview_voice.setBackgroundResource(R.drawable.set_remind_off);
						remindSet.setVoice(0);
					}else {
						linlayout.setVisibility(View.VISIBLE);
						imageview_voice.setBackgroundResource(R.drawable.set_remind_on);
						remindSet.setVoice(1);
					}
					// The setting is saved first and the broadcast sent after it, so any receiver
					// that reloads finds the new value.
					dao.updateSetByUserName(remindSet);
					sendBroadcast(new Intent("RemindSet_Receiver"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			break;

		case R.id.wiperSwitch2://震动开关，0关闭   1 打开
			// This mirrors the voice switch: vibrate is toggled only while voice is on.
			if (remindSet.getVoice()==0)//声音关闭，震动也必须开启
				HelperUtil.TotastShow("不能同时关闭", MsgRemindActivity.this);
			else{
				if (remindSet.getVibrate()==1) {
					linlayout2.setVisibility(View.GONE);
					imageview_vibrate.setBackgroundResource(R.drawable.set_remind_off);
					remindSet.setVibrate(0);
				}else {
					linlayout2.setVisibility(View.VISIBLE);
					imageview_vibrate.setBackgroundResource(R.drawable.set_remind_on);
					remindSet.setVibrate(1);
				}
				dao.updateSetByUserName(remindSet);
				sendBroadcast(new Intent("RemindSet_Receiver"));
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts, and repeats from a held key are ignored.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			this.finish();
		}
		return false;
	}
	/**
	 * 获取SD卡上所有MP3文件的文件名
	 * 
	 * @param musicFiles
	 */
	public void getMusicPath(ArrayList<String> musicFiles) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals("mounted")) {
			File fileSD = Environment.getExternalStorageDirectory();
			if (fileSD.exists()) {
				File[] file = fileSD.listFiles();
				// listFiles returns null for an unreadable directory, so the null check skips the
				// scan.
				if (file != null && file.length > 0) {
					for (int i = 0; i < file.length; i++) {
						if (file[i].isDirectory()) {
							getMusicPath(file[i].getPath(), musicFiles);
						} else {
							if (file[i].getName().endsWith(".mp3")) {
								// Only bare file names are kept. The same name in two folders
								// appears twice, and the folder of each file is lost.
								musicFiles.add(file[i].getName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 指定路径下寻找MP3文件
	 * 
	 * @param path
	 * @param musicFiles
	 */
	public void getMusicPath(String path, ArrayList<String> musicFiles) {
		try {

			// Each directory recurses depth-first. The catch below ends only the current call, so
			// the parent loop continues with its next entry.
			File fileSD = new File(path);
			if (fileSD.exists()) {
				File[] file = fileSD.listFiles();
				if (file.length > 0) {
					for (int i = 0; i < file.length; i++) {
						if (file[i].isDirectory()) {
							getMusicPath(file[i].getPath(), musicFiles);
						} else {
							if (file[i].getName().endsWith(".mp3")) {

								musicFiles.add(file[i].getName());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
