/*
 * Edits the settings of one device, identified by the MBMAC and DeviceNo intent extras, across
 * three tabs: device settings, spaces and geomagnetic entries, with the int field flag recording
 * which view is showing. Values come from the HTTP server through HelperUtil.PostRequest and go to
 * the device through UDPUtil and TCPUtil. Before each exchange, unless deviceTestOn is set, a
 * worker thread passes false to HelperUtil.onOroffWifi ahead of HTTP calls, or true ahead of UDP
 * calls, and then sleeps. Workers report through numbered handler messages that dismiss the shared
 * dialog and show toasts, and UDPReceiver applies picks broadcast back by other screens.
 */
package com.dratabex.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rf.hz.socket.server.SocketServer;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.mibiao.udp.model.DeviceUpgradeInfo;
import com.dratabex.mibiao.udp.model.GCSpacesState;
import com.dratabex.mibiao.udp.model.GeomagneticInfo;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.model.ParkingNoModel;
import com.dratabex.mibiao.udp.util.TCPUtil;
import com.dratabex.mibiao.udp.util.UDPUtil;
import com.dratabex.set.adapter.MibiaoGCSpacesAdapter;
import com.dratabex.set.adapter.MibiaoSpacesAdapter;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/*
 * 咪表配置
 * **/
@SuppressLint("ResourceAsColor") public class MibiaoConfigActivity extends Activity{

/**
 * Labels for the ethernet and 3G server fields; the two server-type radios show one group and hide
 * the other.
 */
private TextView tvparkname,tvethernet,tvmap,tv3Gserverip,tv3Gserverport,tv3Gtype,tvethernetport;
/**
 * Despite the tv prefix, the device fields here are EditTexts, and btnSave reads them back as the
 * values to upload.
 */
private EditText tvdevicenumber,tvdevicename,tvdeviceip,tvdevicemac,tvdeviceserial,tvhearttime,etethernetip
,etethernetport,et3Gserverip,et3Gserverport,etserail,etgcno;
private TextView tvgcspaces;
private RadioButton rbservertype_ethernet,rbservertype_3g,
rb3Gtype_mobile,rb3Gtype_unicom,rb3Gtype_telecom;
private Button btnBack,btnSave;
private SharedPreferences sharedPreferences;
private RFCADao dao;
private TextView tvtitle;
/**
 * MAC address taken from the "MBMAC" extra; every UDPUtil call in this class addresses the device
 * by it.
 */
private String MBMAC;
/**
 * Device number from the "DeviceNo" extra; it is sent as "mac" when loading the device name and as
 * "meterno" when loading or editing geomagnetic entries.
 */
private String DeviceNo;
/**
 * Starts from the "parkinglotid" extra and is replaced whenever a ParknameAndParkidReceiver
 * broadcast arrives.
 */
private int PARKINGNO;
/**
 * Holds either the intent's "servertype" text or "00"/"01" from the radios; save passes it to
 * Integer.parseInt, so "0" and "00" both become 0.
 */
private String ServerType;
/**
 * Holds the intent's "3Gservertype" or "00", "01", "02" from the carrier radios; save parses it to
 * an int the same way as ServerType.
 */
private String ServerType3G;
/**
 * One dialog serves every load and upload; most handler cases dismiss it, and the last message of
 * each flow does.
 */
private Dialog dialog;
private UDPReceiver udpReceiver;
private IntentFilter intentFilter;
private ListView listview;
private GridView gridview;
/**
 * Background threads read this field when they run, not when they start, so the view showing at
 * the moment a response arrives decides what parseJson and UpdateGCThread do with it.
 */
private int flag=0;//当前显示: 0设备 1车位 2地磁 3添加地磁 4地磁详情
/**
 * Shared by the spaces ListView adapter and the geomagnetic GridView adapter; parseJson clears and
 * refills it, and the reset, save and grid handlers read it by position.
 */
private ArrayList<ParkingNoModel> spacesList=new ArrayList<ParkingNoModel>();
private TextView tvchargerule,tvSub,tvDefault,tvDns1,tvDns2;
private EditText etSub,etDefault,etDns1,etDns2;
/**
 * Default charge rule. A CHARGEReceiver broadcast replaces it, and the device-tab save sends it
 * with sendUpdateChargeRule after the HelperUtil.flagISNull check.
 */
private String CHARGERULE="ChargeType,StopTime,OneDayMostAmount,ChargeRuleInfo,FullTimeCharge,FreeTimeCharge|0&5&45&1,00:00:00,12:00:00,0.5,1,20/2,12:00:00,23:59:59,0.25,2.5,25&0&1";
private Button btnDeviceTop,btnSpacesTop,btnGeomagneticTop;
private RelativeLayout rlDeviceTop,rlSpacesTop,rlGeomagneticTop;
private MibiaoSpacesAdapter mibiaoSpacesAdapter;
private MibiaoGCSpacesAdapter mibiaoGCSpacesAdapter;
private Button btnReboot,btnUpgrade;
/**
 * Held from allowMulticast until onDestroy.
 */
private WifiManager.MulticastLock multicastLock;
/**
 * Stays null until a ParknameAndParkidReceiver broadcast carries a non-empty "commno" array; while
 * it is null or empty, save skips TCPUtil.setCommunityNo.
 */
private List<Integer> communityList;
private ImageView imgaddgc,imgallreset,imgrefresh;
private RelativeLayout rl_geomagneticadd,rl_geomagneticbottom,rl_geomagneticdetail;
private ProgressBar pb_gc,pb_wifi,pb_power;
private TextView tvgcpercent,tvwifipercent,tvpowerpercent;
/**
 * ID of the grid entry last tapped; UpdateGCThread sends it as "id" so the server can find the
 * record being edited.
 */
private String recordID;
private Button btnRefresh,btnReset;
private int deviceTestOn=0;//咪表测试环境标志
private int convert16=1;//16进制序列号标志
private int showgcstate=0;//判断是否显示地磁状态标志
private LinearLayout ly_bottom;

/**
 * Sets the layout before iniView, because iniView and the initParam call it makes look up views by
 * id.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.set_more_config_mibiaoconfig);
	ExitApplication.addActivity(MibiaoConfigActivity.this);
	iniView();
}

/**
 * Wires the whole screen. Views are looked up first because initParam, called last, writes intent
 * values into them and starts the first load.
 */
private void iniView() {
	dao=RFCAApplication.instance.getRfcaDao();
	sharedPreferences = getSharedPreferences("rfca_config",Activity.MODE_PRIVATE);
	// PreferencesUtils.getInt yields -1 for these keys when unset; that maps to the defaults:
	// deviceTestOn 0, showgcstate 0, convert16 1.
	deviceTestOn=PreferencesUtils.getInt(MibiaoConfigActivity.this, "deviceteston");
	if(deviceTestOn==-1)
		deviceTestOn=0;
	showgcstate=PreferencesUtils.getInt(MibiaoConfigActivity.this, "showgcstate");
	if(showgcstate==-1)
		showgcstate=0;
	convert16=PreferencesUtils.getInt(MibiaoConfigActivity.this, "serail16");
	if(convert16==-1)
		convert16=1;
	dialog=new Dialog(this,R.style.theme_dialog_alert);
	// Every action the screen reacts to shares one receiver; onReceive tells them apart by
	// comparing action strings.
	intentFilter = new IntentFilter();
	intentFilter.addAction("UDPReceiver");
	intentFilter.addAction("MibiaoConfigGCSpacesReceiver");
	intentFilter.addAction("ParknameAndParkidReceiver");
	intentFilter.addAction("DEVICEIDReceiver");
	intentFilter.addAction("CHARGEReceiver");
	intentFilter.addAction("LOCATIONMAPReceiver");
	udpReceiver = new UDPReceiver();
	// Registered with a broadcast permission, so Android delivers only broadcasts whose senders
	// hold ReceiverConstant.APP_BROADCAST; onDestroy unregisters it.
	registerReceiver(udpReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
	btnDeviceTop=(Button)findViewById(R.id.devicetopid);
	btnSpacesTop=(Button)findViewById(R.id.spacestopid);
	btnGeomagneticTop=(Button)findViewById(R.id.geomagnetictopid);
	rlDeviceTop=(RelativeLayout)findViewById(R.id.device_top);
	rlSpacesTop=(RelativeLayout)findViewById(R.id.spaces_top);
	rlGeomagneticTop=(RelativeLayout)findViewById(R.id.geomagnetic_top);
	btnReboot=(Button)findViewById(R.id.rebootid);
	btnUpgrade=(Button)findViewById(R.id.upgradeid);
	btnBack=(Button)findViewById(R.id.btnBack);
	btnSave=(Button)findViewById(R.id.btnSave);
	tvparkname=(TextView)findViewById(R.id.mibiao_parkingtext);
	tvdevicenumber=(EditText)findViewById(R.id.mibiao_devicenotext);
	tvdevicename=(EditText)findViewById(R.id.mibiao_devicenametext);
	tvdeviceip=(EditText)findViewById(R.id.mibiao_deviceiptext);
	tvdevicemac=(EditText)findViewById(R.id.mibiao_devicemactext);
	tvdeviceserial=(EditText)findViewById(R.id.mibiao_deviceserialtext);
	tvhearttime=(EditText)findViewById(R.id.mibiao_hearttimetext);
	rbservertype_ethernet=(RadioButton)findViewById(R.id.mibiao_servertype_ethernet);
	rbservertype_3g=(RadioButton)findViewById(R.id.mibiao_servertype_3g);
	rb3Gtype_mobile=(RadioButton)findViewById(R.id.mibiao_3Gtype_mobile);
	rb3Gtype_unicom=(RadioButton)findViewById(R.id.mibiao_3Gtype_unicom);
	rb3Gtype_telecom=(RadioButton)findViewById(R.id.mibiao_3Gtype_telecom);
	tvethernet=(TextView)findViewById(R.id.mibiao_ethernet);
	tvethernetport=(TextView)findViewById(R.id.mibiao_ethernetport);
	etethernetip=(EditText)findViewById(R.id.mibiao_ethernettext);
	etethernetport=(EditText)findViewById(R.id.mibiao_ethernetporttext);
	tv3Gserverip=(TextView)findViewById(R.id.mibiao_3Gserverip);
	tv3Gserverport=(TextView)findViewById(R.id.mibiao_3Gserverport);
	et3Gserverip=(EditText)findViewById(R.id.mibiao_3Gserveriptext);
	et3Gserverport=(EditText)findViewById(R.id.mibiao_3Gserverporttext);
	tv3Gtype=(TextView)findViewById(R.id.mibiao_3Gtype);
	tvgcspaces=(TextView)findViewById(R.id.spacesnotext);
	etserail=(EditText)findViewById(R.id.serialtext);
	etgcno=(EditText)findViewById(R.id.gcnotext);
	tvtitle=(TextView)findViewById(R.id.title);
	tvchargerule=(TextView)findViewById(R.id.mibao_chargeruletext);
	tvSub=(TextView)findViewById(R.id.mibiao_sub);
	tvDefault=(TextView)findViewById(R.id.mibiao_defaultgateway);
	tvDns1=(TextView)findViewById(R.id.mibiao_dns1);
	tvDns2=(TextView)findViewById(R.id.mibiao_dns2);
	etSub=(EditText)findViewById(R.id.mibiao_subeditext);
	etDefault=(EditText)findViewById(R.id.mibiao_defaultgatewayeditext);
	etDns1=(EditText)findViewById(R.id.mibiao_dns1editext);
	etDns2=(EditText)findViewById(R.id.mibiao_dns2editext);
	tvmap=(TextView)findViewById(R.id.mibao_maptext);
	imgaddgc=(ImageView)findViewById(R.id.imggcadd);
	imgallreset=(ImageView)findViewById(R.id.imgresetgc);
	imgrefresh=(ImageView)findViewById(R.id.imggcrefresh);
	MBMAC=getIntent().getStringExtra("MBMAC");
	DeviceNo=getIntent().getStringExtra("DeviceNo");
	// The title shows the device number only when HelperUtil.flagISNull accepts DeviceNo.
	if(HelperUtil.flagISNull(DeviceNo))
		tvtitle.setText(DeviceNo);
	listview=(ListView)findViewById(R.id.listview);
	gridview=(GridView)findViewById(R.id.geomagneticGridView);
	rl_geomagneticbottom=(RelativeLayout)findViewById(R.id.geomagneticbottom);
	rl_geomagneticadd=(RelativeLayout)findViewById(R.id.geomagneticadd);
	rl_geomagneticdetail=(RelativeLayout)findViewById(R.id.geomagneticdetail);
	pb_gc=(ProgressBar)findViewById(R.id.magneticfieldtext);
	pb_wifi=(ProgressBar)findViewById(R.id.wifinotext);
	pb_power=(ProgressBar)findViewById(R.id.remainingpowertext);
	tvgcpercent=(TextView)findViewById(R.id.magneticfieldtextpercent);
	tvwifipercent=(TextView)findViewById(R.id.wifinotextpercent);
	tvpowerpercent=(TextView)findViewById(R.id.remainingpowertextpercent);
	btnRefresh=(Button)findViewById(R.id.refresh);
	btnReset=(Button)findViewById(R.id.reset);
	ly_bottom=(LinearLayout)findViewById(R.id.bottom);
	// The multicast lock is taken here, before any UDP exchange a listener can start.
	allowMulticast();
	// Opens the map picker. When not in test mode and the GPRS check reports false, it passes
	// false to onOroffWifi and waits 8 seconds first; the chosen point returns through
	// LOCATIONMAPReceiver.
	tvmap.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在检查网络环境,请稍候...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(deviceTestOn==0){
						boolean is3Gon=HelperUtil.getCurrentGPRSNetState(MibiaoConfigActivity.this);
						if (!is3Gon) {
							HelperUtil.onOroffWifi(MibiaoConfigActivity.this, false);
							Thread.sleep(8000);
						}
						}
						// Message 3 only dismisses the dialog; it is queued before the map
						// activity starts.
						handler.sendEmptyMessage(3);
						startActivity(new Intent(MibiaoConfigActivity.this,DeviceLocationMapActivity.class));
					} catch (Exception e) {
					}
				}
			}).start();
		}
	});
	// Opens the picker in charge-rule mode through the "CHARGE" extra; the choice returns as a
	// CHARGEReceiver broadcast carrying "name" and "chargerule".
	tvchargerule.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(MibiaoConfigActivity.this,MibiaoGCSpacesMenuActivity.class);
			intent.putExtra("CHARGE", "1");
			startActivity(intent);
		}
	});
	// Passes the current PARKINGNO so the picker can list that lot's spaces; the pick returns
	// through MibiaoConfigGCSpacesReceiver into tvgcspaces.
	tvgcspaces.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(MibiaoConfigActivity.this,MibiaoGCSpacesMenuActivity.class);
			intent.putExtra("parkinglotno", String.valueOf(PARKINGNO));
			startActivity(intent);
		}
	});
	// Shows only the ethernet fields and stores "00", which save parses to server type 0.
	rbservertype_ethernet.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tv3Gserverip.setVisibility(View.GONE);
			tv3Gserverport.setVisibility(View.GONE);
			tv3Gtype.setVisibility(View.GONE);
			et3Gserverip.setVisibility(View.GONE);
			et3Gserverport.setVisibility(View.GONE);
			rb3Gtype_mobile.setVisibility(View.GONE);
			rb3Gtype_telecom.setVisibility(View.GONE);
			rb3Gtype_unicom.setVisibility(View.GONE);
			tvethernet.setVisibility(View.VISIBLE);
			tvethernetport.setVisibility(View.VISIBLE);
			etethernetip.setVisibility(View.VISIBLE);
			etethernetport.setVisibility(View.VISIBLE);
			rbservertype_ethernet.setChecked(true);
			rbservertype_3g.setChecked(false);
			ServerType="00";
		}
	});
	
	// Shows only the 3G fields and carrier radios and stores "01", which save parses to server
	// type 1.
	rbservertype_3g.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tvethernet.setVisibility(View.GONE);
			tvethernetport.setVisibility(View.GONE);
			etethernetip.setVisibility(View.GONE);
			etethernetport.setVisibility(View.GONE);
			rb3Gtype_mobile.setVisibility(View.VISIBLE);
			rb3Gtype_telecom.setVisibility(View.VISIBLE);
			rb3Gtype_unicom.setVisibility(View.VISIBLE);
			tv3Gserverip.setVisibility(View.VISIBLE);
			tv3Gserverport.setVisibility(View.VISIBLE);
			et3Gserverip.setVisibility(View.VISIBLE);
			et3Gserverport.setVisibility(View.VISIBLE);
			tv3Gtype.setVisibility(View.VISIBLE);
			rbservertype_ethernet.setChecked(false);
			rbservertype_3g.setChecked(true);	
			ServerType="01";
		}
	});
	
	// The three carrier radios are kept exclusive by hand and store "02" for mobile, "00" for
	// telecom and "01" for unicom, the same mapping initParam reads from "3Gservertype".
	rb3Gtype_mobile.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rb3Gtype_mobile.setChecked(true);
			rb3Gtype_telecom.setChecked(false);
			rb3Gtype_unicom.setChecked(false);
			ServerType3G="02";
		}
	});
	rb3Gtype_telecom.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rb3Gtype_mobile.setChecked(false);
			rb3Gtype_telecom.setChecked(true);
			rb3Gtype_unicom.setChecked(false);
			ServerType3G="00";
		}
	});
	rb3Gtype_unicom.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rb3Gtype_mobile.setChecked(false);
			rb3Gtype_telecom.setChecked(false);
			rb3Gtype_unicom.setChecked(true);
			ServerType3G="01";
		}
	});
	// Switches to the empty add form; flag 3 makes btnSave run UpdateGCThread with tag "0".
	imgaddgc.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rl_geomagneticadd.setVisibility(View.GONE);
			rl_geomagneticbottom.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			rl_geomagneticdetail.setVisibility(View.GONE);
			flag=3; 
		}
	});
	// Resets every listed geomagnetic entry by its number, or shows a toast and stops when the
	// list is empty.
	imgallreset.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(spacesList==null||spacesList.size()==0){
				HelperUtil.TotastShow("无地磁!", getApplicationContext());
				return;
			}
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在复位全部地磁...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// When not in test mode and the Wi-Fi check reports false, it passes true
						// to onOroffWifi and waits 12 seconds before the UDP commands.
						if(deviceTestOn==0){
							boolean iswifi=HelperUtil.getCurrentWIFINetState(MibiaoConfigActivity.this);
							if(!iswifi){
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
								Thread.sleep(12000);
							}
							}
					// res becomes 1 as soon as any reset returns more than 0. With three entries
					// returning 0, 1, 0, the success toast (9) still appears; message 19 comes
					// only when none succeeds.
					int res=0;
					for(int i=0;i<spacesList.size();i++){
					int result=UDPUtil.sendGeomagneticReset(MibiaoConfigActivity.this.MBMAC, spacesList.get(i).getGeomagneticNo());
					if(result>0)
						res=1;}
					if(res==1)
					handler.sendEmptyMessage(9);
					else
					handler.sendEmptyMessage(19);
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
	});
	// Device tab: flag 0 means btnSave uploads the device configuration.
	btnDeviceTop.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			rlDeviceTop.setVisibility(View.VISIBLE);
			rlSpacesTop.setVisibility(View.GONE);
			rlGeomagneticTop.setVisibility(View.GONE);
			btnDeviceTop.setBackgroundColor(getResources().getColor(R.color.top_back));
			btnSpacesTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
			btnGeomagneticTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
			flag=0;
			ly_bottom.setVisibility(View.GONE);
		}
	});
	// Long-pressing any of the three tab buttons shows ly_bottom; a tab click, a tap on the serial
	// field or a grid tap hides it again.
	btnDeviceTop.setOnLongClickListener(new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			ly_bottom.setVisibility(View.VISIBLE);
			return false;
		}
	});
	// Spaces tab: clears the list and reloads it. SpacesThread posts message 1, and parseJson's
	// flag-1 branch fills the ListView on the main thread.
	btnSpacesTop.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			rlDeviceTop.setVisibility(View.GONE);
			rlSpacesTop.setVisibility(View.VISIBLE);
			rlGeomagneticTop.setVisibility(View.GONE);
			btnDeviceTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
			btnSpacesTop.setBackgroundColor(getResources().getColor(R.color.top_back));
			btnGeomagneticTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
			flag=1;
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在加载,请稍候...");
			if(spacesList!=null&&spacesList.size()>0){
				spacesList.clear();
			}
			new SpacesThread().start();
			ly_bottom.setVisibility(View.GONE);
		}
	});
	btnSpacesTop.setOnLongClickListener(new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			ly_bottom.setVisibility(View.VISIBLE);
			return false;
		}
	});
	// In hex mode, each edit is test-parsed with radix 16 and a bad value only raises a toast.
	// "1A3F" passes; "1G" fails, and so does "80000000", which exceeds the int range.
	etserail.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length()>0){
				if(convert16==1){
					try {
						Integer.parseInt(etserail.getText().toString().trim(), 16);
					} catch (NumberFormatException e) {
						HelperUtil.TotastShow("输入错误,不符合16进制", getApplicationContext());
					}
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
	// Geomagnetic tab. It always reloads when coming from flags 0, 1 or 3; from 2 it reloads only
	// if the list is empty; from 4 (detail) it just returns to the grid, keeping the loaded
	// entries.
	btnGeomagneticTop.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			rlDeviceTop.setVisibility(View.GONE);
			rlSpacesTop.setVisibility(View.GONE);
			rlGeomagneticTop.setVisibility(View.VISIBLE);
			btnDeviceTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
			btnSpacesTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
			btnGeomagneticTop.setBackgroundColor(getResources().getColor(R.color.top_back));
			rl_geomagneticadd.setVisibility(View.VISIBLE);
			rl_geomagneticbottom.setVisibility(View.GONE);
			rl_geomagneticdetail.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			if(flag==0||flag==1||flag==3){
				flag=2;
				HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在加载,请稍候...");
			new SpacesThread().start();
			}else if(flag==2){
				if(spacesList!=null&&spacesList.size()>0){}
				else{
					HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在加载,请稍候...");
					new SpacesThread().start();
				}
			}else if(flag==4){
				flag=2;
			}
			ly_bottom.setVisibility(View.GONE);
		}
	});
	// Forces a reload; parseJson picks its branch from whatever flag holds when the reply arrives.
	imgrefresh.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在刷新,请稍候...");
			new SpacesThread().start();
		}
	});
	btnGeomagneticTop.setOnLongClickListener(new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			ly_bottom.setVisibility(View.VISIBLE);
			return false;
		}
	});
	// Sends a UDP reboot over Wi-Fi after the same check and 10-second wait. A result above 0
	// posts 11, otherwise 19; an exception posts -1.
	btnReboot.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在重启...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(deviceTestOn==0){
							boolean iswifi=HelperUtil.getCurrentWIFINetState(MibiaoConfigActivity.this);
							if(!iswifi){
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
								Thread.sleep(10000);
							}	
							}
						int result=UDPUtil.sendRebootDevice(MibiaoConfigActivity.this.MBMAC, MibiaoConfigActivity.this);
						if(result>0){
							handler.sendEmptyMessage(11);
						}else{
							handler.sendEmptyMessage(19);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
	});
	// The upgrade needs mibiao.zip in PublicConstant.DEVICEUPZIP with a non-zero length. An
	// exception while checking the file is ignored, and the upgrade goes ahead.
	btnUpgrade.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			try {
				File file=new File(PublicConstant.DEVICEUPZIP+"mibiao.zip");
				if(!file.exists()||file.length()<=0){
					HelperUtil.TotastShow("咪表程序升级包不存在,请先下载", getApplicationContext());
					return;
				}
			} catch (Exception e) {
			}
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在升级...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(deviceTestOn==0){
							boolean iswifi=HelperUtil.getCurrentWIFINetState(MibiaoConfigActivity.this);
							if (!iswifi) {
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
								Thread.sleep(10000);
							}	
							}
						// The phone's Wi-Fi address is read only after the Wi-Fi step, because
						// that address is what the device is told to connect to.
						WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						new SocketServer();
						// A return of 0 from startUpgradServer is treated as failure and posts
						// message 18 without contacting the device.
						int startResult=SocketServer.startUpgradServer();
						if(startResult==0){
							handler.sendEmptyMessage(18);
						}else{
							WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							int ipAddress = wifiInfo.getIpAddress();
							// getIpAddress returns the address as an int, and
							// HelperUtil.getLocalIP turns it into the text sent with port 6900.
							String currentip = HelperUtil.getLocalIP(ipAddress);
							DeviceUpgradeInfo upgradeInfo=new DeviceUpgradeInfo();
							upgradeInfo.setServerIP(currentip);
							upgradeInfo.setServerPort(6900);
							int result=UDPUtil.sendUpgradeProgram(MibiaoConfigActivity.this.MBMAC, upgradeInfo);
							if(result>0){
								// After the device accepts, the server is left running for 35
								// seconds before success is posted and it is stopped. Every
								// failure path, including exceptions, stops it too.
								Thread.sleep(35000);
								handler.sendEmptyMessage(17);
								SocketServer.stopUpgradServer();
							}else{
								SocketServer.stopUpgradServer();
								handler.sendEmptyMessage(19);
							}
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						try {
							SocketServer.stopUpgradServer();
						} catch (Exception ex) {
						}
					}		
				}
			}).start();
		}
	});
	btnBack.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MibiaoConfigActivity.this.finish();
		}
	});
	// Fetches one entry's state by the number in etgcno. Text that is not a number throws inside
	// the try and posts -1; otherwise message 8 carries the GeomagneticInfo to the progress bars.
	btnRefresh.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在刷新...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(deviceTestOn==0){
							boolean iswifi=HelperUtil.getCurrentWIFINetState(MibiaoConfigActivity.this);
							if(!iswifi){
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
								Thread.sleep(6000);
							}
							}
						GeomagneticInfo info=null;
						Message message=handler.obtainMessage();
						info=UDPUtil.sendSelectOneGeomagneticInfo(MibiaoConfigActivity.this.MBMAC, Integer.parseInt(etgcno.getText().toString().trim()));
						message.obj=info;
						message.what=8;
						message.sendToTarget();
					} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
	});
	// Resets the single entry numbered in etgcno, posting 9 on a positive result and 19 otherwise.
	btnReset.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在复位...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(deviceTestOn==0){
							boolean iswifi=HelperUtil.getCurrentWIFINetState(MibiaoConfigActivity.this);
							if(!iswifi){
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
								Thread.sleep(6000);
							}
							}
						int result=UDPUtil.sendGeomagneticReset(MibiaoConfigActivity.this.MBMAC, Integer.parseInt(etgcno.getText().toString().trim()));
						if(result>0)
						handler.sendEmptyMessage(9);
						else
						handler.sendEmptyMessage(19);
					} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
	});
	// Opens the picker without extras; the park name, lot number and community numbers return
	// through ParknameAndParkidReceiver.
	tvparkname.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(MibiaoConfigActivity.this,MibiaoGCSpacesMenuActivity.class);
			startActivity(intent);
		}
	});
	
	// Save works on the current view: 0 uploads the device configuration, 1 the spaces table, 3
	// adds an entry, 4 updates the tapped entry. Flag 2 does nothing.
	btnSave.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if(flag==0){
					HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在上传...");
					String devicenumber=tvdevicenumber.getText().toString().trim();
					String devicename=tvdevicename.getText().toString().trim();
					String deviceip=tvdeviceip.getText().toString().trim();
					String deviceserial=tvdeviceserial.getText().toString().trim();
					// Heartbeat and port fields are not trimmed, and all four integer fields are
					// parsed here on the UI thread. An empty or space-padded value throws, and the
					// outer catch posts -1 before any thread starts.
					String hearttime=tvhearttime.getText().toString();
					String ethernet=etethernetip.getText().toString();
					String ethernetport=etethernetport.getText().toString();
					String tv3Gserverips=et3Gserverip.getText().toString();
					String tv3Gserverports=et3Gserverport.getText().toString();
					
					MibiaoConfigModel add=new MibiaoConfigModel();
					add.OldMAC=MBMAC;
					add.DeviceIp=deviceip;
					add.DeviceNo=devicenumber;
					
					add.DeviceType=0x4D;
					
					add.HeartbeatInterval=Integer.parseInt(hearttime);
					add.ParkingLotNo=PARKINGNO;
					add.SerialNumber=deviceserial;
					add.ServerIP=ethernet;
					add.ServerNo=devicenumber;
					add.ServerPort=Integer.parseInt(ethernetport);
					// Integer.parseInt throws on null, so a missing "servertype" extra with no
					// radio clicked also ends in message -1.
					add.ServerType=Integer.parseInt(ServerType);
					add.IsServer=true;
					add.TDServerIP=tv3Gserverips;
					add.TDServerPort=Integer.parseInt(tv3Gserverports);
					add.TDType=Integer.parseInt(ServerType3G);
					add.WifiIp="192.168.1.222";
					add.WifiName="MIBIAO_WIFI";
					add.WifiPassword=12345678;
					add.WifiPort=11;
					add.WifiServerIP="192.168.1.220";
					add.WifiServerPort=22;
					add.MAC=MBMAC;
					// The version extra is copied into the model and later sent to the server as
					// "mbversion".
					add.Version=getIntent().getStringExtra("version");
					// Steps run in order. With test mode off, onOroffWifi(true) is called without
					// a check, then a 12-second wait, then the UDP config, charge rule and TCP
					// community steps. Next comes onOroffWifi(false) with a 10-second wait, then
					// the HTTP save. A failed device step only drops its toast; the later steps
					// still run.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								if(deviceTestOn==0){
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
								Thread.sleep(12000);}
								int result=UDPUtil.sendUpdateDeviceConfig(add, MibiaoConfigActivity.this);	
								if(result>0)
								handler.sendEmptyMessage(2);
								
								if(HelperUtil.flagISNull(CHARGERULE)){
								result=UDPUtil.sendUpdateChargeRule(MBMAC, CHARGERULE, 8);
									if(result>0)
									handler.sendEmptyMessage(14);}
								if(communityList!=null&&communityList.size()>0){
								// This local boolean shadows the flag field, so the field keeping
								// the current view is not changed here.
								boolean flag=TCPUtil.setCommunityNo(add.DeviceNo, "M", 1, communityList);
									if(flag)
									handler.sendEmptyMessage(15);}
								if(deviceTestOn==0){
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, false);
								Thread.sleep(10000);	}
								Map<String, String> params = new HashMap<String, String>();
								// The user name comes from the DAO's most recent user; the
								// remaining parameters mirror the model just sent to the device.
								params.put("username", dao.queryUserByNewTime().getUserName());
								params.put("parkinglotid", String.valueOf(add.ParkingLotNo));
								params.put("devno", add.DeviceNo);
								params.put("devname", devicename);
								params.put("devip", add.DeviceIp);
								params.put("devmac", add.MAC);
								params.put("devserail", add.SerialNumber);
								params.put("servertype", String.valueOf(add.ServerType));
								params.put("3Gservertype", String.valueOf(add.TDType));
								params.put("hearttime", String.valueOf(add.HeartbeatInterval));
								params.put("3Gserverip", add.TDServerIP);
								params.put("3Gserverport", String.valueOf(add.TDServerPort));
								params.put("ethernetip", add.ServerIP);
								params.put("ethernetport", String.valueOf(add.ServerPort));
								params.put("mbversion", add.Version);
								params.put("location", tvmap.getText().toString());
								String configresult =HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.AddAndUpdateMBURL, params);
								JSONObject jsonObject = new JSONObject(configresult);
								// getInt throws when "result" is missing, so a reply without it,
								// like one that is not JSON, ends in message -1 rather than
								// message 3.
								int logs = jsonObject.getInt("result");
								if (logs > 0) {
									handler.sendEmptyMessage(12);
								
								}
								handler.sendEmptyMessage(3);
							} catch (Exception e) {
								handler.sendEmptyMessage(-1);
							}
							
						}
					}).start();
				}else if(flag==1){
					// Uploading the spaces table needs at least one loaded entry; otherwise it
					// shows a toast and returns.
					if(spacesList==null||spacesList.size()==0){
						HelperUtil.TotastShow("无地磁信息,请先添加地磁", getApplicationContext());
						return;}
					HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在上传...");	
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							if(deviceTestOn==0){
							boolean iswifi=HelperUtil.getCurrentWIFINetState(MibiaoConfigActivity.this);
							if(!iswifi){
								HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
								Thread.sleep(12000);
							}
							}
							// Only the first entry's parking number goes in this list, next to the
							// full spacesList, for sendParkinglotConfig.
							ArrayList<String> firstListParkingNo=new ArrayList<String>();
							firstListParkingNo.add(spacesList.get(0).getParkingNo());
							int result=UDPUtil.sendParkinglotConfig(MBMAC, spacesList, firstListParkingNo);//下载停车场到设备
							if(result>0){
							handler.sendEmptyMessage(13);
							}
							else{
								handler.sendEmptyMessage(-1);
							}
							// The serial-relations step runs even when the config step failed, so
							// one save can post both -1 and 16. Exceptions in this thread post 19
							// instead of -1.
							result=UDPUtil.SetGeomagneticSerialRelations(MBMAC, spacesList);
							if(result>0){
								handler.sendEmptyMessage(16);
							}
							else{
								handler.sendEmptyMessage(-1);
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(19);
						}
					}
				}).start();
			}
				else if(flag==3){
					HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在上传...");
					// Tag "0" goes with a new entry (flag 3) and tag "1" with an edit of the
					// tapped entry (flag 4). The thread then picks the toast for a result of 1
					// from the same flag.
					new UpdateGCThread("0").start();
				}
				else if(flag==4){
					HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在上传...");
					new UpdateGCThread("1").start();
				}
	
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
	
			
		}
	});
	etserail.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ly_bottom.setVisibility(View.GONE);
		}
	});
	// Tapping a grid cell loads that entry into the edit fields, keeps its ID in recordID and sets
	// flag 4. When showgcstate is non-zero, it also fetches the entry's live state as message 8.
	gridview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if(spacesList!=null&&spacesList.size()>0){
				final ParkingNoModel model=spacesList.get(position);
				etserail.setText(model.getGeomagneticSerialText());
				tvgcspaces.setText(model.getParkingNo());
				etgcno.setText(String.valueOf(model.getGeomagneticNo()));
				rl_geomagneticadd.setVisibility(View.GONE);
				rl_geomagneticbottom.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				rl_geomagneticdetail.setVisibility(View.VISIBLE);
				ly_bottom.setVisibility(View.GONE);
				flag=4; 
				recordID=String.valueOf(model.getID());
				if(showgcstate!=0){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message message=handler.obtainMessage();
							GeomagneticInfo info=UDPUtil.sendSelectOneGeomagneticInfo(MibiaoConfigActivity.this.MBMAC, model.getGeomagneticNo());
							message.obj=info;
							message.what=8;
							message.sendToTarget();
						}
					}).start();
			}
			}
		}
	});
	// Long-pressing a cell opens the delete confirmation for that entry's parking number; nothing
	// here changes spacesList.
	gridview.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if(spacesList!=null&&spacesList.size()>0){
				ParkingNoModel model=spacesList.get(position);
				Intent intent=new Intent(MibiaoConfigActivity.this,GCDelConfirmActivity.class);
				intent.putExtra("spaces", model.getParkingNo());
				startActivity(intent);
			}
			return false;
		}
	});
	// Runs last, because it fills the views found above and starts the first network load.
	initParam();
}

/**
 * Copies the launch extras into the form, sets the server-type and carrier views, then starts a
 * worker that loads the device name and the lot's spaces.
 */
private void initParam() {
    // Precondition: the intent must carry "parkinglotid" as a decimal string, since
    // Integer.parseInt throws on null or other text and nothing here catches it.
    PARKINGNO=Integer.parseInt(getIntent().getStringExtra("parkinglotid"));
     tvdevicenumber.setText(DeviceNo);
     tvdevicename.setText(getIntent().getStringExtra("devicename"));
     tvdeviceip.setText(getIntent().getStringExtra("deviceip"));
     tvdevicemac.setText(MBMAC);
     tvdeviceserial.setText(getIntent().getStringExtra("deviceserial"));
     ServerType=getIntent().getStringExtra("servertype");
     etSub.setText(getIntent().getStringExtra("SubnetMask"));
     etDefault.setText(getIntent().getStringExtra("DefaultGateway"));
 	 etDns1.setText(getIntent().getStringExtra("DNS1"));
  	 etDns2.setText(getIntent().getStringExtra("DNS2"));
	 // Only the exact text "0" selects the ethernet layout; any other value, null included, shows
	 // the 3G layout with the 3G radio checked.
	 if(HelperUtil.flagISNull(ServerType)&&ServerType.equals("0")){
		 rbservertype_ethernet.setChecked(true);
		 rbservertype_3g.setChecked(false);
		 tv3Gserverip.setVisibility(View.GONE);
		 tv3Gserverport.setVisibility(View.GONE);
		 tv3Gtype.setVisibility(View.GONE);
		 et3Gserverip.setVisibility(View.GONE);
		 et3Gserverport.setVisibility(View.GONE);
		 rb3Gtype_mobile.setVisibility(View.GONE);
		 rb3Gtype_telecom.setVisibility(View.GONE);
		 rb3Gtype_unicom.setVisibility(View.GONE);	
		 tvethernet.setVisibility(View.VISIBLE);
		 tvethernetport.setVisibility(View.VISIBLE);
		 etethernetip.setVisibility(View.VISIBLE);
		 etethernetport.setVisibility(View.VISIBLE);
	 }else{
			tvethernet.setVisibility(View.GONE);
			tvethernetport.setVisibility(View.GONE);
			etethernetip.setVisibility(View.GONE);
			etethernetport.setVisibility(View.GONE);
			rb3Gtype_mobile.setVisibility(View.VISIBLE);
			rb3Gtype_telecom.setVisibility(View.VISIBLE);
			rb3Gtype_unicom.setVisibility(View.VISIBLE);
			tv3Gserverip.setVisibility(View.VISIBLE);
			tv3Gserverport.setVisibility(View.VISIBLE);
			et3Gserverip.setVisibility(View.VISIBLE);
			et3Gserverport.setVisibility(View.VISIBLE);
			tv3Gtype.setVisibility(View.VISIBLE);
			rbservertype_ethernet.setChecked(false);
			rbservertype_3g.setChecked(true);
	 }
	 ServerType3G=getIntent().getStringExtra("3Gservertype");
	 // "0" checks telecom, "1" unicom and "2" mobile. Any other value, a missing extra included,
	 // leaves all three unchecked and ServerType3G unchanged until a carrier radio is clicked.
	 if(HelperUtil.flagISNull(ServerType3G)&&ServerType3G.equals("0")){
		 rb3Gtype_mobile.setChecked(false);
		 rb3Gtype_telecom.setChecked(true);
		 rb3Gtype_unicom.setChecked(false);
	 }
	 if(HelperUtil.flagISNull(ServerType3G)&&ServerType3G.equals("1")){
		 rb3Gtype_mobile.setChecked(false);
		 rb3Gtype_telecom.setChecked(false);
		 rb3Gtype_unicom.setChecked(true);
	 }
	 if(HelperUtil.flagISNull(ServerType3G)&&ServerType3G.equals("2")){
		 rb3Gtype_mobile.setChecked(true);
		 rb3Gtype_telecom.setChecked(false);
		 rb3Gtype_unicom.setChecked(false);
	 }
	 tvhearttime.setText(getIntent().getStringExtra("hearttime"));
	 et3Gserverip.setText(getIntent().getStringExtra("3Gserverip"));
	 et3Gserverport.setText(getIntent().getStringExtra("3Gserverport"));
	 etethernetip.setText(getIntent().getStringExtra("ethernetip"));
	 etethernetport.setText(getIntent().getStringExtra("ethernetport"));
	 // When not in test mode, onOroffWifi(false) and a 10-second wait come before both HTTP calls,
	 // which share the same mac and parkinglotno map.
	 HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在加载,请稍候...");
	 new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				if(deviceTestOn==0){
				HelperUtil.onOroffWifi(MibiaoConfigActivity.this, false);
				Thread.sleep(10000);}
				Map<String, String> map = new HashMap<String, String>();
				map.put("mac",DeviceNo);map.put("parkinglotno", String.valueOf(PARKINGNO));
				final String result = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.DevNameBymacURL, map);
				final JSONObject jsonObject=new JSONObject(result);
				MibiaoConfigActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// JSONObject is not bound to a thread, so the parsed reply can be read
						// from the UI-thread runnable; optString gives "" for a missing key.
						tvdevicename.setText(jsonObject.optString("name"));
						tvparkname.setText(jsonObject.optString("parkname"));
					}
				});
				final String result1 = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.selectAllParkingByParkingNOURL, map);
				Message message=handler.obtainMessage();
				// Message 20 hands the lot's spaces to parseSpacesJson, which stores them in the
				// DAO and dismisses the dialog itself.
				message.what=20;
				message.obj=result1;
				message.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			// Any failure in this load only dismisses the dialog through message 3, without a
			// toast.
			handler.sendEmptyMessage(3);
			}
		}
	}).start();
	 // The device tab starts highlighted, matching flag 0.
	 btnDeviceTop.setBackgroundColor(getResources().getColor(R.color.top_back));
	 btnSpacesTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
	 btnGeomagneticTop.setBackgroundColor(getResources().getColor(R.color.mibiaotopback));
}

/**
 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
 * thread, so the cases below may touch views. Worker threads report to it only by message number.
 */
private Handler handler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1://car spaces data loading success
			if(dialog!=null)
			dialog.dismiss();
			MibiaoConfigActivity.this.parseJson((String)msg.obj);
			break;
		// Cases 2, 12 and 14 leave the dialog open because the save flow posts more messages and
		// ends with 3, which dismisses it.
		case 2:
			HelperUtil.TotastShow("基本参数上传咪表成功!", getApplicationContext());
			break;
		case -1:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("请检查网络是否可用或稍候重试!", getApplicationContext());
			break;
		case 3:
			if(dialog!=null)
			dialog.dismiss();
			break;
		case 4:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("此车位号系统不存在", getApplicationContext());
			break;
		case 5:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("此车位号已添加！", getApplicationContext());
			break;
		case 6:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("此地磁已添加！", getApplicationContext());
			break;
		case 7:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("此咪表已添加50个！", getApplicationContext());
			break;
		case 8:
			if(dialog!=null)
			dialog.dismiss();
			// The progress bars get the raw values; the text for magnetic field strength is "100%"
			// only when the value equals 1. A strength of 0 or 2 shows "0%".
			GeomagneticInfo info=(GeomagneticInfo)msg.obj;
			pb_gc.setProgress(info.getMagneticfstrength());
			pb_wifi.setProgress(info.getWifidensity());
			pb_power.setProgress(info.getPower());
			tvgcpercent.setText((info.getMagneticfstrength()==1?"100":"0")+"%");
			tvwifipercent.setText(String.valueOf(info.getWifidensity())+"%");
			tvpowerpercent.setText(String.valueOf(info.getPower())+"%");
			break;
		case 9:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("复位成功！", getApplicationContext());
			break;
		case 10:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("编号号不能小于1且不能大于50！", getApplicationContext());
			break;
		case 11:
			HelperUtil.TotastShow("重启成功！", MibiaoConfigActivity.this);
			if(dialog!=null)
   			dialog.dismiss();
			break;
		case 12:
			HelperUtil.TotastShow("保存成功！", MibiaoConfigActivity.this);
			break;
		case 13:
			HelperUtil.TotastShow("车位信息上传咪表成功！", MibiaoConfigActivity.this);
			if(dialog!=null)
			dialog.dismiss();
			break;
		case 14:
			HelperUtil.TotastShow("收费规则上传咪表成功！", MibiaoConfigActivity.this);
			break;
		case 15:
			HelperUtil.TotastShow("小区编号上传咪表成功！", MibiaoConfigActivity.this);
			if(dialog!=null)
			dialog.dismiss();
			break;
		case 16:
			HelperUtil.TotastShow("设置地磁编号和序列号对应表成功！", MibiaoConfigActivity.this);
			if(dialog!=null)
			dialog.dismiss();
			break;
		case 17:
			HelperUtil.TotastShow("升级成功！", MibiaoConfigActivity.this);
			if(dialog!=null)
			dialog.dismiss();
			break;
		case 18:
			HelperUtil.TotastShow("升级服务启动失败,请重试或退出程序重新登录", MibiaoConfigActivity.this);
			if(dialog!=null)
			dialog.dismiss();
			break;
		case 19:
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("请再次尝试!", getApplicationContext());
			break;
		case 20:
			parseSpacesJson((String)msg.obj);
			break;
		case 21:
			HelperUtil.TotastShow("修改成功,如果需要刷新请手动刷新!", MibiaoConfigActivity.this);
			if(dialog!=null)
			dialog.dismiss();
			break;
		}
	}	
}; 

/**
 * A non-empty array replaces the lot's stored spaces: the DAO deletes every row for the lot, then
 * inserts each element's "no". For an array of three, that is one delete and three inserts; an
 * empty array keeps the old rows and shows a toast.
 */
private void parseSpacesJson(String result) {
	String parkinglotno=String.valueOf(PARKINGNO);
	try {
		JSONArray jsonArray=new JSONArray(result);
		if(jsonArray.length()>0){
			dao.DelSpacesByParkinglotNo(parkinglotno);
			for(int j=0;j<jsonArray.length();j++){
				dao.initDeviceSpaces(jsonArray.optJSONObject(j).optString("no"), parkinglotno);
				}
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("车位载入成功", getApplicationContext());
		}else{
			if(dialog!=null)
			dialog.dismiss();
			HelperUtil.TotastShow("无车位信息", getApplicationContext());
		}
	} catch (Exception e) {
		if(dialog!=null)
		dialog.dismiss();
		handler.sendEmptyMessage(-1);
	}	
}

/**
 * Turns the server's entry array into ParkingNoModel items for the current view. Flag 2 fills the
 * grid from a worker thread, flag 1 fills the list on the calling main thread, and an empty array
 * clears the list.
 */
private void parseJson(final String result) {
	try {
		final JSONArray jsonArray=new JSONArray(result);
		if(jsonArray.length()>0){
		if(flag==2){//地磁
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
					List<GCSpacesState> gclist=null;
					if(showgcstate!=0){
					// With showgcstate on, the device is asked for every entry's state in one UDP
					// call. For n entries the length argument is 23 + (n - 1) * 7, so 4 entries
					// pass 44.
					gclist=UDPUtil.sendSelectMoreGeomagneticInfo(MibiaoConfigActivity.this.MBMAC, jsonArray.length(), 23+(jsonArray.length()-1)*7);
					if(gclist==null||gclist.size()==0){
						MibiaoConfigActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								HelperUtil.TotastShow("未获取到地磁信息,请检查咪表、采集器是否正常运行", getApplicationContext());
	 
							}
						});}}
			if(spacesList!=null&&spacesList.size()>0){
				spacesList.clear();
			}
			for(int i=0;i<jsonArray.length();i++){
			ParkingNoModel model=new ParkingNoModel();
			model.setGeomagneticNo(Integer.parseInt(jsonArray.optJSONObject(i).optString("no")));
			final String serial=jsonArray.optJSONObject(i).optString("serial");
			// In hex mode, a serial that fails to parse gets convert state 1 and a toast, and the
			// entry is still added. In decimal mode there is no catch, so one bad serial ends the
			// whole branch.
			if(convert16==1){
				try {
					model.setGeomagneticSerial(Integer.parseInt(serial,16));
				} catch (NumberFormatException e) {
					model.setConvertState(1);
					MibiaoConfigActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							HelperUtil.TotastShow("序列号:"+serial+",16进制转换失败,请检查序列号填写是否正确", getApplicationContext());
						}
					});
				}}else{
					model.setGeomagneticSerial(Integer.parseInt(serial));
				}
			model.setParkingNo(jsonArray.optJSONObject(i).optString("spaces"));
			model.setGeomagneticSerialText(serial);
			model.setID(jsonArray.optJSONObject(i).optInt("id"));
			// States are matched by geomagnetic number; entries missing from the device reply keep
			// the model's default state, power and Wi-Fi values.
			if(showgcstate!=0&&gclist!=null){
				for(int n=0;n<gclist.size();n++){
					if(model.getGeomagneticNo()==gclist.get(n).getGCNO()){
						model.setSpacesState(gclist.get(n).getSPACEState());
						model.setPower(gclist.get(n).getPower());
						model.setWifidensity(gclist.get(n).getWifidensity());
					}
				}}
			spacesList.add(model);
		}
	MibiaoConfigActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		// The grid adapter is rebuilt on the UI thread over the same shared spacesList.
		mibiaoGCSpacesAdapter=new MibiaoGCSpacesAdapter(MBMAC,spacesList,MibiaoConfigActivity.this);
		gridview.setAdapter(mibiaoGCSpacesAdapter);
		if(mibiaoGCSpacesAdapter!=null)
		mibiaoGCSpacesAdapter.notifyDataSetChanged();
			}
		});
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
		}
		}}).start();
		}
		// Flag 1 needs no device state, so it builds the list synchronously; a decimal-mode parse
		// error here reaches only the outer catch, which prints the stack trace.
		if(flag==1){//车位
		if(spacesList!=null&&spacesList.size()>0){
				spacesList.clear();
			}
			for(int i=0;i<jsonArray.length();i++){
				ParkingNoModel model=new ParkingNoModel();
				model.setGeomagneticNo(Integer.parseInt(jsonArray.optJSONObject(i).optString("no")));
				final String serial=jsonArray.optJSONObject(i).optString("serial");
				if(convert16==1){
					try {
						model.setGeomagneticSerial(Integer.parseInt(serial,16));
					} catch (NumberFormatException e) {
						model.setConvertState(1);
						MibiaoConfigActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								HelperUtil.TotastShow("序列号:"+serial+",16进制转换失败,请检查序列号填写是否正确", getApplicationContext());
							}
						});
					}
				}else{
					model.setGeomagneticSerial(Integer.parseInt(serial));
				}
				model.setParkingNo(jsonArray.optJSONObject(i).optString("spaces"));
				model.setGeomagneticSerialText(serial);
				model.setID(jsonArray.optJSONObject(i).optInt("id"));
				spacesList.add(model);
			}
		mibiaoSpacesAdapter=new MibiaoSpacesAdapter(spacesList,this,false);
		listview.setAdapter(mibiaoSpacesAdapter);
		if(mibiaoSpacesAdapter!=null)
		mibiaoSpacesAdapter.notifyDataSetChanged();}
		}else{
			if(spacesList!=null&&spacesList.size()>0){
				spacesList.clear();
			}
			if(mibiaoGCSpacesAdapter!=null)
			mibiaoGCSpacesAdapter.notifyDataSetChanged();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Applies picks from other screens; each action is handled on the main thread that delivers the
 * broadcast.
 */
private class UDPReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("MibiaoConfigGCSpacesReceiver")){
			tvgcspaces.setText(intent.getStringExtra("spaces"));
		}
		if(intent.getAction().equals("ParknameAndParkidReceiver")){
			tvparkname.setText(intent.getStringExtra("name"));
			// "parkno" must be a decimal string; later saves send this PARKINGNO as
			// "parkinglotid".
			PARKINGNO=Integer.parseInt(intent.getStringExtra("parkno"));
			String commno=intent.getStringExtra("commno");
			if(commno!=null){
				try {
					// "commno" is parsed as a JSON array of numeric strings. If parsing fails
					// partway, communityList keeps the numbers read so far, and an empty array
					// leaves the previous list in place.
					JSONArray jsonArray=new JSONArray(commno);
					if(jsonArray.length()>0){
						communityList=new ArrayList<Integer>();
						for(int i=0;i<jsonArray.length();i++){
							communityList.add(Integer.parseInt(jsonArray.optString(i)));
						}
					}
				} catch (Exception e) {
				}
				
			}
		}
		if(intent.getAction().equals("CHARGEReceiver")){
			tvchargerule.setText(intent.getStringExtra("name"));
			// The new rule replaces the default and is sent with the next device-tab save.
			CHARGERULE=intent.getStringExtra("chargerule");
		}
		// Triggers a reload of the entries, with the dialog shown, through SpacesThread.
		if(intent.getAction().equals("DEVICEIDReceiver")){
			HelperUtil.customDialogShow(dialog,MibiaoConfigActivity.this, "正在刷新...");
			new SpacesThread().start();
		}
		if(intent.getAction().equals("LOCATIONMAPReceiver")){
			String lat=intent.getStringExtra("lat");
			String lng=intent.getStringExtra("lng");
			// Stored as "longitude,latitude", for example "120.1,30.2", and sent as "location" on
			// save.
			tvmap.setText(lng+","+lat);
		}
	}
}

/**
 * Loads the device's geomagnetic entries over HTTP and posts them as message 1 for parseJson.
 */
private class SpacesThread extends Thread{
	@Override
	public void run(){
		try {
			if(deviceTestOn==0){
			boolean is3Gon = HelperUtil.getCurrentGPRSNetState(MibiaoConfigActivity.this);
			if (!is3Gon) {
				HelperUtil.onOroffWifi(MibiaoConfigActivity.this, false);
				Thread.sleep(5000);
			}}
			Map<String, String> map = new HashMap<String, String>();
			map.put("meterno",DeviceNo);
			final String result = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.SpacesURL, map);
			if(deviceTestOn==0){
				// Outside the spaces view and with showgcstate on, Wi-Fi is turned back on and
				// given 12 seconds, because parseJson's flag-2 branch follows with a UDP state
				// query.
				if(flag!=1&&showgcstate!=0){
			HelperUtil.onOroffWifi(MibiaoConfigActivity.this, true);
			Thread.sleep(12000);}}
			Message msg=handler.obtainMessage();
			msg.obj=result;
			msg.what=1;
			msg.sendToTarget();
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
		}
	}
}

/**
 * Sends the add or edit form to the server; tag is "0" for a new entry and "1" for an edit.
 */
private class UpdateGCThread extends Thread{
	String tag;
	public UpdateGCThread(String tag){
		this.tag=tag;
	}

	@Override
	public void run() {
		try {
			// The network wait happens before the form is validated, so invalid input still costs
			// up to 10 seconds.
			if(deviceTestOn==0){
			boolean is3Gon=HelperUtil.getCurrentGPRSNetState(MibiaoConfigActivity.this);
			if (!is3Gon) {
				HelperUtil.onOroffWifi(MibiaoConfigActivity.this, false);
				Thread.sleep(10000);
			}}
			String no=etgcno.getText().toString().trim();
			if(HelperUtil.flagISNull(no)){
			// The number must be between 1 and 50 inclusive: "0", "51" and "" post message 10,
			// while "abc" throws and posts -1.
			if(Integer.parseInt(no)<1||Integer.parseInt(no)>50){
				handler.sendEmptyMessage(10);
				return;
			}}else{
				handler.sendEmptyMessage(10);
				return;
			}
			if(convert16==1){
				String serailtxt=etserail.getText().toString().trim();
				if(serailtxt.length()>0){
					try {
						Integer.parseInt(serailtxt, 16);
					} catch (NumberFormatException e) {
						// This check in hex mode runs on the worker thread and returns without the
						// final message 3.
						HelperUtil.TotastShow("输入错误,不符合16进制", getApplicationContext());
						return;
					}
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("tag", tag);
			map.put("spaces", tvgcspaces.getText().toString().trim());
			map.put("serail", etserail.getText().toString().trim());
			map.put("no",etgcno.getText().toString().trim());
			map.put("id",recordID);
			map.put("meterno",DeviceNo);
			final String result = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.AddGCURL, map);
			final JSONObject jsonObject=new JSONObject(result);
			if(jsonObject.length()>0){
				// Result codes map to handler messages: 1 to 12 (flag 3) or 21, 2 to 4, 3 to 5, 4
				// to 6, 5 to 7. Message 3 always follows to dismiss the dialog.
				if(jsonObject.getInt("result")==1){
					if(flag==3)
					handler.sendEmptyMessage(12);
					else
					handler.sendEmptyMessage(21);
					}
				if(jsonObject.getInt("result")==2){
					handler.sendEmptyMessage(4);
				}
				if(jsonObject.getInt("result")==3){
					handler.sendEmptyMessage(5);
				}
				if(jsonObject.getInt("result")==4){
					handler.sendEmptyMessage(6);
				}
				if(jsonObject.getInt("result")==5){
					handler.sendEmptyMessage(7);
				}
			}
			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
		}
	}
}

/**
 * A Wi-Fi multicast lock lets the phone receive multicast packets while it is held; onDestroy
 * releases it only if still held.
 */
private void allowMulticast() {
    WifiManager manager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    multicastLock = manager.createMulticastLock("multicast.test");
    multicastLock.acquire();
  
    }

/**
 * The first Back press, ignoring key repeats, finishes the activity, and false is returned for
 * every key.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.getRepeatCount() == 0) {
			MibiaoConfigActivity.this.finish();
	}
	return false;
}

/**
 * Unregisters the receiver and releases the multicast lock taken in iniView.
 */
@Override
public void onDestroy() {
	super.onDestroy();
	if(udpReceiver!=null)
	MibiaoConfigActivity.this.unregisterReceiver(udpReceiver);
	if(multicastLock!=null&&multicastLock.isHeld())
	multicastLock.release();
	}
}
