/*
 * Drives the settings tab: it inflates the menu rows, sends each tap through onClick to another
 * activity or a background task, and shows the signed-in user and whether an update is pending.
 * Network work (the latest-version lookup, the spare-space upload and the space download) runs on
 * plain threads that touch no views. Each thread posts a what code to the shared handler, which
 * dismisses the shared waiting dialog and shows a toast or parses the reply on the handler's
 * thread. The dao, fetched in onCreate, serves both sides for user, version and space records.
 * When the plate-recognition mode is "1", onCreate binds ActivateService, and the binder it
 * delivers into acBinder is what activateSN needs to check a licence code.
 */
package com.dratabex.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VideoIdentication.MainActivity;
import com.selnoto.charge.MainActivity22;
import com.google.gson.Gson;
import com.ice.iceplate.ActivateService;
import com.norvedex.gd.R;
import com.dratabex.ChangePswActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.PrePaymentActivity;
import com.dratabex.charge.model.Charge;
import com.dratabex.charge.model.User;
import com.dratabex.charge.model.Version;
import com.dratabex.db.RFCADao;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * The fragment is itself the click listener for every menu row, and onClick dispatches on the view
 * id, so a row added to the layout does nothing until it is registered in onCreateView and given a
 * case there.
 */
public class SetFragment extends Fragment implements View.OnClickListener {
	/* 初始化控件 */
	private RelativeLayout real_time_intercom_layout, cpu_getinfo_id; // 即时对讲
	private RelativeLayout spaces_syn_layout;// 车位同步
	private RelativeLayout cpu_syn_layout;// cpu同步
	private RelativeLayout version_update_layout;// 版本更新
	private RelativeLayout about_us_layout;// 关于我们
	private RelativeLayout exit_layout;// 退出
	private RelativeLayout charge_count_layout;// 充电监控
	private RelativeLayout flow_monitor_layout;// 流程监控
	private RelativeLayout more_config_layout;// 更多设置
	private RelativeLayout rlayout_remainsys;// 余位同步
	private RFCADao dao;
	private TextView tv_name;
	private TextView tv_account;
	private TextView tv_update_remind;
	private List<SpacesInfo> spaceslist;
	private JSONObject jsonObject;
	/**
	 * code and flag hold the stored latest version and the result of comparing it with the
	 * installed version; they are set once in onCreateView, and parseVersionJson works with locals
	 * of the same names instead.
	 */
	private String code;
	private String versioncode;
	private boolean flag = false;
	/**
	 * Both URLs are static, so every instance shares them, and each onCreate rebuilds them from
	 * the current server address.
	 */
	private static String VersionURL = null;
	private static String DataSynURL = null; // 数据同步
	private DataSynchronizationThread dataSynThread;
	/**
	 * One waiting dialog is shared by the version check and the spare-space upload; each handler
	 * case that ends a task dismisses it, except case 2, where parseSpaceSynJson does so only
	 * after storing a non-empty list.
	 */
	private Dialog dialog; // 等待进度条dialog
	private SharedPreferences sharedPreferences;
	private RelativeLayout payWaysSet;
	private EditText editText;
	private RelativeLayout Tiecard, ChangePsw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(getActivity());
		dao = RFCAApplication.instance.getRfcaDao();
		spaceslist = new ArrayList<SpacesInfo>();
		sharedPreferences = getActivity().getSharedPreferences("rfca_config",
				Activity.MODE_PRIVATE);
		VersionURL = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.VersionList;
		DataSynURL = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.DataSynchronization;
		// The licence service is bound only when the recognition mode is "1"; otherwise acBinder
		// stays null until the user picks the Z entry in the mode dialog, and activateSN then
		// shows no result.
		if(ConfigUtil.get_LPR_mode().equals("1")){
			// 绑定激活车牌识别服务
			initServices();
		}

	}

	/********************* 绑定激活车牌识别服务 *****************************/
	private void initServices() {
		// BIND_AUTO_CREATE starts the service if needed, but the binder arrives later in
		// onServiceConnected, so acBinder is still null right after this call returns.
		Intent actiIntent = new Intent(getActivity(), ActivateService.class);
		getActivity().bindService(actiIntent, acConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 *  绑定激活车牌识别服务的连接
	 */
	public ServiceConnection acConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the field holding this connection object; acBinder itself keeps the last
			// binder it was given.
			acConnection = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casting assumes the service hands back its ActivateBinder; this is the only place
			// acBinder is assigned.
			acBinder = (ActivateService.ActivateBinder) service;
		}

	};
	public ActivateService.ActivateBinder acBinder;

	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View parentView = inflater.inflate(R.layout.set, container, false);
		// The same dialog instance is later handed to HelperUtil.customDialogShow with whichever
		// waiting message the task needs.
		dialog = new Dialog(getActivity(), R.style.theme_dialog_alert);
		/**
		 * 首页 ， 即时对讲
		 */
		version_update_layout = (RelativeLayout) parentView
				.findViewById(R.id.version_update_id);// 版本更新
		about_us_layout = (RelativeLayout) parentView
				.findViewById(R.id.about_us_id);// 关于我们
		spaces_syn_layout = (RelativeLayout) parentView
				.findViewById(R.id.spaces_synchronization_id);// 车位同步
		cpu_syn_layout = (RelativeLayout) parentView
				.findViewById(R.id.cpu_synchronization_id);// cpu同步
		flow_monitor_layout = (RelativeLayout) parentView
				.findViewById(R.id.flow_monitor_id);// 流程监控
		cpu_getinfo_id = (RelativeLayout) parentView
				.findViewById(R.id.cpu_getinfo_id);// 充电信息获取
		exit_layout = (RelativeLayout) parentView.findViewById(R.id.exit_id);// 退出

		real_time_intercom_layout = (RelativeLayout) parentView
				.findViewById(R.id.real_time_intercom_id);// 即时对讲
		charge_count_layout = (RelativeLayout) parentView
				.findViewById(R.id.charge_count_id);// 充电监控
		tv_name = (TextView) parentView.findViewById(R.id.set_name_id);
		tv_account = (TextView) parentView.findViewById(R.id.set_account_id);
		tv_update_remind = (TextView) parentView
				.findViewById(R.id.set_version_remind_id);
		more_config_layout = (RelativeLayout) parentView
				.findViewById(R.id.more_function_id);// 更多设置
		rlayout_remainsys = (RelativeLayout) parentView
				.findViewById(R.id.set_more_remainsyn_id);// 余位同步
		payWaysSet = (RelativeLayout) parentView.findViewById(R.id.payWaysSet);
		payWaysSet.setOnClickListener(this);

		Tiecard = (RelativeLayout) parentView.findViewById(R.id.Tiecard);
		Tiecard.setOnClickListener(this);

		ChangePsw = (RelativeLayout) parentView.findViewById(R.id.ChangePsw);
		ChangePsw.setOnClickListener(this);
		// Every row, including the three registered above, is routed to onClick below.
		real_time_intercom_layout.setOnClickListener(this);
		cpu_getinfo_id.setOnClickListener(this);
		version_update_layout.setOnClickListener(this);
		about_us_layout.setOnClickListener(this);
		spaces_syn_layout.setOnClickListener(this);
		cpu_syn_layout.setOnClickListener(this);
		flow_monitor_layout.setOnClickListener(this);
		exit_layout.setOnClickListener(this);
		charge_count_layout.setOnClickListener(this);
		more_config_layout.setOnClickListener(this);
		rlayout_remainsys.setOnClickListener(this);

		/******* 读取本地数据，初始化 用户名，电话号 ****/
		User user = dao.queryUserByNewTime();
		// Name and user name come from the local record returned by queryUserByNewTime, not from
		// the server.
		tv_name.setText(user.getName()); // 设置用户名
		tv_account.setText(user.getUserName()); // 设置手机号

		/******* 版本号的判断，是否需要升级 ****/
		versioncode = HelperUtil.getVersionCode(getActivity()); // 当前版本号
		code = dao.queryVersion().getCode();
		// A null stored code hides the update badge without any comparison; otherwise
		// isUpdateVersion decides, and only a false result clears the badge text and makes its
		// background transparent, leaving the layout's badge as it is when an update is pending.
		if (code != null) {
			flag = HelperUtil.isUpdateVersion(versioncode, code);
			System.out.println(versioncode + "versioncode-----------" + code
					+ "code----------" + flag + "flag----------");
			if (!flag) {
				// 数据库最新版本与当前软件版本一致，因此此时未升级软件
				tv_update_remind.setText("");
				tv_update_remind.setBackgroundResource(R.color.transparent);
			}
		} else {
			tv_update_remind.setText("");
			tv_update_remind.setBackgroundResource(R.color.transparent);
		}
		return parentView;
	}

	@Override
	public void onClick(View v) {
		// Cases are keyed by row id; an id with no case falls through the switch and nothing
		// happens.
		switch (v.getId()) {
		// 封装到具体处理方法里
		case R.id.Tiecard:
			Intent Tiecardintent = new Intent(getActivity(),
					TieCardActivity.class);
			startActivity(Tiecardintent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.ChangePsw:
			Intent ChangePswintent = new Intent(getActivity(),
					ChangePswActivity.class);
			startActivity(ChangePswintent);
			break;

		case R.id.payWaysSet: // 车牌识别方式设置
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The array is final so the inner listener can read it; which is the index of the
			// tapped entry in this array.
			final String[] cities = { "视频识别-Z", "视频识别-W","视频识别-W-激活"};
			builder.setItems(cities, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each choice is matched by its label: the W entry stores mode "0", the Z
					// entry stores "1" and binds the licence service, and the third entry opens
					// the activation prompt.
					if(cities[which].equals("视频识别-W")){
						ConfigUtil.set_LPR_mode("0");
					}else if(cities[which].equals("视频识别-Z")){
						ConfigUtil.set_LPR_mode("1");
						// 绑定激活车牌识别服务
						initServices();
					}else if(cities[which].equals("视频识别-W-激活")){
						// activateSN only builds and shows the licence dialog and returns, so
						// MainActivity starts at once without waiting for the entered code to be
						// checked.
						activateSN();
						Intent intent = new Intent(getActivity(),MainActivity.class);
						startActivity(intent);
					}
				}

			});

			builder.show();
			break;

		case R.id.real_time_intercom_id:
			Intent in_real_time_intercom_id = new Intent(getActivity(),
					PushMessageActivity.class);
			startActivity(in_real_time_intercom_id);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.spaces_synchronization_id:
			// 首页 ， 车位同步
			String name = dao.queryUserByNewTime().getUserName();
			// Runs SpacesCount for the user name from queryUserByNewTime before the space-sync
			// screen opens.
			dao.SpacesCount(name);
			Intent data_syn = new Intent(getActivity(),
					DataSynchronizationActivity.class);
			startActivity(data_syn);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.cpu_synchronization_id:
			// 首页 ， cpu同步
			Intent error_charge = new Intent(getActivity(),
					ErrorChargeActivity.class);
			startActivity(error_charge);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.cpu_getinfo_id:
			// The channel name held by RFCAApplication picks the screen: for "yw"
			// PrePaymentActivity with the extra cputypes set to "0", for any other value
			// MainActivity22.
			if (RFCAApplication.channelName.equals("yw")) {
				Intent cpu_setting = new Intent(getActivity(),
						PrePaymentActivity.class);
				String str = "0";
				cpu_setting.putExtra("cputypes", str);
				startActivity(cpu_setting);
			}else {
				Intent cpu_setting = new Intent(getActivity(),
						MainActivity22.class);
				startActivity(cpu_setting);
			}
			break;
		case R.id.charge_count_id:
			Intent charge = new Intent(getActivity(), ChargeCountActivity.class);
			startActivity(charge);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.flow_monitor_id:
			Intent flow_monitor = new Intent(getActivity(),
					FlowMonitorActivity.class);
			startActivity(flow_monitor);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.version_update_id:
			/*******
			 * 1.请求服务器获取最新版本号 2.如果服务器最新版本高于本地版本，进入版本更新界面
			 * 3.否则提示没有新版本
			 ****/
			HelperUtil.customDialogShow(dialog, getActivity(), "正在请求服务器中...");
			initVersion();
			break;
		case R.id.more_function_id:
			Intent more_function = new Intent(getActivity(),
					MoreConfigActivity.class);
			startActivity(more_function);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.about_us_id:
			Intent about_us_id = new Intent(getActivity(),
					AboutUsActivity.class);
			startActivity(about_us_id);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.set_more_remainsyn_id:
			// synRemain shows its own waiting message and reports through handler cases 0, 3, 4 or
			// -1.
			synRemain();
			break;
		case R.id.exit_id:
			Intent exit_set = new Intent(getActivity(), ExitActivity.class);
			startActivity(exit_set);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		}
	}

	/****************** 激活 *************************/
	private void activateSN() {

		// The EditText is kept in a field so the positive-button listener can read the entered
		// code when tapped; each call replaces it with a new one.
		editText = new EditText(getActivity());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title)
				.setIcon(android.R.drawable.ic_dialog_info).setView(editText)
				.setPositiveButton(R.string.license_verification,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String snInput = editText.getText().toString()
										.trim();
								// With no bound binder the tap does nothing at all, not even a
								// failure message.
								if (acBinder != null) {
									// login returns 0 on success; each other code tested below
									// maps to the failure text shown with it, and any unlisted
									// value is displayed as a number.
									int code = acBinder.login(snInput);
									if (code == 0) {
										new AlertDialog.Builder(getActivity())
												.setMessage("恭喜,程序激活成功!")
												.show();
									} else if (code == 1795) {
										new AlertDialog.Builder(getActivity())
												.setMessage(
														"程序激活失败,激活的机器数量已达上限，授权码不能在更多的机器上使用")
												.show();
									} else if (code == 1793) {
										new AlertDialog.Builder(getActivity())
												.setMessage("程序激活失败,授权码已过期")
												.show();
									} else if (code == 276) {
										new AlertDialog.Builder(getActivity())
												.setMessage(
														"程序激活失败,没有找到相应的本地授权许可数据文件")
												.show();
									} else if (code == 284) {
										new AlertDialog.Builder(getActivity())
												.setMessage(
														"程序激活失败,授权码输入错误，请检查授权码拼写是否正确")
												.show();
									} else {
										new AlertDialog.Builder(getActivity())
												.setMessage(
														"程序激活失败,错误码为：" + code)
												.show();
									}

								}
							}
						})
				.setNegativeButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the prompt and toasts; no mode or licence state
						// changes.
						dialog.dismiss();
						Toast.makeText(getActivity(), "取消了授权动作", Toast.LENGTH_SHORT)
								.show();
					}
				}).show();
	}

	/*******************
	 * 1.读取本地数据库中所有车位的spaces 2.上传到服务器，返回结果
	 * 3.如果返回结果大于0，提示“同步成功”；否则提示“请联系管理员”
	 **********************/
	private void synRemain() {
		// Shown before the worker starts; every path through the worker ends in a handler message
		// whose case dismisses it.
		HelperUtil.customDialogShow(dialog, getActivity(), "正在同步...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Charge> chargeLists;
					List<Charge> listTemp = new ArrayList<Charge>();
					// Reads the current user's space numbers from the local database; null or an
					// empty list skips the upload.
					List<String> listSpaces = dao.querySpaces(dao
							.queryUserByNewTime().getUserName());
					if(listSpaces!= null && listSpaces.size() > 0){
						for (int j = 0; j < listSpaces.size(); j++) {
							String spaces = listSpaces.get(j).toString();
							String spacestate = dao
									.queryChargeSudoku(spaces);
							// Each space gets a Charge with its stored state, or "0" when
							// queryChargeSudoku returns null. Example: spaces A1 and A2, where
							// A1's state is "2" and A2 has none, give two Charges with states "2"
							// and "0".
							if (spacestate != null) {
								Charge model = new Charge();
								model.setSpaces(spaces);
								model.setSpacestate(spacestate);
								listTemp.add(model);
	
							} else {
								// spacestate为空，不可修改
								Charge model = new Charge();
								model.setSpaces(spaces);
								model.setSpacestate("0");
								listTemp.add(model);
							}
						}
						chargeLists = listTemp;
						Map<String, String> map = new HashMap<String, String>();
						// The whole list travels as one form field, remainsyn, holding the Gson
						// JSON of the Charge objects.
						map.put("remainsyn",
								new Gson().toJson(chargeLists).toString());
						String result = HelperUtil.PostRequest(
								OkHttpURLResponse.getServerAddress()
										+ HttpURLUtil.remainSynURL, map);
						JSONObject reJson=new JSONObject(result);
						// optInt yields 0 when result is missing or not numeric, so a reply of
						// {"result":1} sends 3 (success toast), while {"result":0} or {} sends 4
						// (contact-the-administrator toast).
						if (reJson.optInt("result") > 0) {
							handler.sendEmptyMessage(3);
						} else
							handler.sendEmptyMessage(4);
					} else {
						// No spaces to send: message 0 only dismisses the dialog and shows no
						// toast.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Any failure here, including a database error or a reply that is not JSON,
					// becomes message -1 and the network-or-server toast.
					handler.sendEmptyMessage(-1);
				}
			}
		}

		).start();
	}

	/*******************
	 * 1.请求服务器，获取最新版本 2.将最新版本写入本地数据库，与本地版本比对
	 **********************/
	private void initVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// GetLatestVersion is called on this worker thread; the raw reply is handed to
					// the handler as message 1 so it is parsed on the handler's thread.
					String result = OkHttpURLResponse
							.GetLatestVersion(getActivity()
									.getApplicationContext());
					 Message message = handler.obtainMessage();
					 message.what = 1;
					 message.obj = result;
					 message.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request still dismisses the dialog through case -1.
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Runs on the handler's thread: dismisses the waiting dialog, reads data.version and data.url,
	 * stores them as the latest version in both branches, and opens VersionUpdateActivity only
	 * when isUpdateVersion reports the server code as newer than the installed one.
	 */
	private void parseVersionJson(String json) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			JSONObject jsonObject = new JSONObject(json);
			// When data is absent the toast is shown, then getJSONObject throws JSONException,
			// which the catch below takes, so no version is stored.
			if (!jsonObject.has("data")) {
				HelperUtil.TotastShow("没有新版本", getActivity());
			}
			JSONObject dataJson = jsonObject.getJSONObject("data");
			Version model = new Version();
			model.setCode(dataJson.optString("version"));
			model.setUrl(dataJson.optString("url"));

			// These locals shadow the fields of the same names, so the values set in onCreateView
			// and the badge stay as they were.
			String versioncode = HelperUtil.getVersionCode(getActivity());

			String code = model.getCode();
			boolean flag = HelperUtil.isUpdateVersion(versioncode, code);
			if (flag) {
				// 数据库最新版本与当前软件版本不一致，因此此时需要升级软件
				// 将最新版本写入本地数据库
				dao.updateVersion(new Version(model.getCode(), model.getUrl()));
				Intent intent = new Intent(getActivity(),
						VersionUpdateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				// 数据库最新版本与当前软件版本一致，因此此时未升级软件
				// 将最新版本写入本地数据库
				dao.updateVersion(new Version(model.getCode(), model.getUrl()));
				HelperUtil.TotastShow("没有新版本", getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler() with no Looper argument binds to the thread that constructs the fragment. Codes: 1
	 * version reply, 2 space-list reply, 3 and 4 spare-space upload result, 0 nothing to upload,
	 * -1 any worker failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				String versionJson = (String) message.obj;
				parseVersionJson(versionJson);
				break;
			case 2:
				String result = (String) message.obj;
				parseSpaceSynJson(result);
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("同步成功", getActivity());
				break;
			case 4:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请联系管理员", getActivity());
				break;
			case -1:
				/**
				 * 请求失败，提示检查网络或服务器
				 */
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或服务器故障", getActivity());
				break;
			case 0:
				// 为0说明没有车位需要同步，dialog只需要取消即可
				if (dialog != null) {
					dialog.dismiss();
				}

				break;
			}
		}
	};

	/*************** 数据同步 ********************/
	private class DataSynchronizationThread extends Thread {
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", dao.queryUserByNewTime().getUserName());
				String result = HelperUtil.PostRequest(DataSynURL, map);
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = result;
				message.sendToTarget();
				// The reply is logged only after the message has been sent, so this log line may
				// appear after the handler has begun parsing.
				Log.e("ttt", result);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);

			}
		}
	}

	/**
	 * Replaces the user's parks and spaces with the server list: for a non-empty array both are
	 * cleared for the user first, then each element adds one park row and one space row per entry
	 * in its spaces array.
	 */
	private void parseSpaceSynJson(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			int len = jsonArray.length();
			// An empty array leaves stored data and the waiting dialog untouched and shows
			// nothing.
			if (len > 0) {
				dao.initDelPark(dao.queryUserByNewTime().getUserName());// 删除停车场信息
				dao.initDelSpaces(dao.queryUserByNewTime().getUserName());// 删除车位信息
				for (int i = 0; i < len; i++) {
					// optString on a nested array returns its JSON text, so spaces may arrive as
					// an array or as a string holding one; both are re-parsed below. Example:
					// {"parkinglotid":"7","parkinglotname":"P1","spaces":["A1","A2"]} adds park P1
					// with id 7 and spaces A1 and A2 under it.
					String spaces = jsonArray.optJSONObject(i)
							.optString("spaces");
					String parkid = jsonArray.optJSONObject(i).optString(
							"parkinglotid");
					String parkname = jsonArray.optJSONObject(i).optString(
							"parkinglotname");
					dao.initParkid(dao.queryUserByNewTime().getUserName(),
							parkname, parkid);

					JSONArray jsonArrayspaces = new JSONArray(spaces);
					// 插入数据库
					int spacelen = jsonArrayspaces.length();
					for (int j = 0; j < spacelen; j++) {
						dao.initSpaces(dao.queryUserByNewTime().getUserName(),
								jsonArrayspaces.getString(j), parkid);
					}
				}

				// The dialog is dismissed and the sync screen opened only after every element is
				// stored; any exception skips both, because the catch below is empty.
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("同步成功", getActivity());
				Intent intent = new Intent(getActivity(),
						DataSynchronizationActivity.class);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

}
