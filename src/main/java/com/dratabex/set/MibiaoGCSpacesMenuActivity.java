/*
 * Shows a pickable list in one of three modes chosen by intent extras: charge rules when CHARGE is
 * "1", the spaces of one parking lot read from the local DAO, or parking lots fetched from the
 * server. Server requests run on background threads and post their responses to the handler by
 * message code. The handler dismisses the loading dialog and passes each response to parseJson
 * with a tag that picks which JSON fields fill each SpacesInfo. A row click either broadcasts the
 * chosen values to a receiver and finishes, or, in relation mode, binds the lot on the server and
 * on success logs the user out to LoginActivity. A touch-down outside the window also finishes the
 * activity.
 */
package com.dratabex.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.LoginActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.service.CodeService;
import com.dratabex.set.adapter.SpacesListAdapter;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

public class MibiaoGCSpacesMenuActivity extends Activity {
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	private ListView spaceslistview;
	/**
	 * Rows built by parseJson are appended here; it is only created in onCreate, so a second
	 * response would add to the rows already present.
	 */
	private List<SpacesInfo> listspaces;
	private SpacesListAdapter spacesListAdapter;
	private TextView title,parThen;
	/**
	 * Both come from intent extras; relationparkinglot is read again in the row click listener to
	 * choose between binding and broadcasting.
	 */
	private String chargerule = null, relationparkinglot = null;
	private String ListAllParkinglots;
	private String BindParkinglot;
	private RFCADao dao;
	/**
	 * A value of 0 makes the load threads switch wifi off and wait before their request; any other
	 * value skips that step.
	 */
	private int deviceTestOn = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(this);
		setContentView(R.layout.set_remain_parkmenu);
		dao=RFCAApplication.instance.getRfcaDao();
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		spaceslistview = (ListView) findViewById(R.id.set_remain_listview_id);
		listspaces = new ArrayList<SpacesInfo>();
		title = (TextView) findViewById(R.id.title);
		parThen = (TextView) findViewById(R.id.parThen);

		// The stored Jpname is shown as the current lot label; a null or empty value clears the
		// label instead.
		String flag = PreferencesUtils.getString(getApplicationContext(),"Jpname");
		if(flag!=null&&!flag.equals("")){
			parThen.setText("当前:("+flag+")");
		}else{
			parThen.setText("");
		}
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		// Both URLs are built once here from the server address.
		ListAllParkinglots = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.JDListAllParkinglots;
		BindParkinglot = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.JDBindParkinglot;

		String parkinglotno = getIntent().getStringExtra("parkinglotno");
		relationparkinglot = getIntent().getStringExtra("relationparkinglot");
		chargerule = getIntent().getStringExtra("CHARGE");
		deviceTestOn = PreferencesUtils.getInt(this, "deviceteston");
		// A stored -1 is mapped to 0, so that case takes the wifi-off path.
		if (deviceTestOn == -1) {
			deviceTestOn = 0;
		}

		// The mode is chosen in this order: charge rules first, then a single comma-free
		// parkinglotno read from the DAO, then the server lot list with or without relation mode.
		if (chargerule != null && chargerule.equals("1")) {
			title.setText("请选择收费规则");
			HelperUtil.customDialogShow(dialog, this, "正在加载,请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Wifi is turned off and the thread sleeps 8 seconds before the request;
						// the plain lot-list path below waits 5 seconds instead.
						if (deviceTestOn == 0) {
							HelperUtil.onOroffWifi(MibiaoGCSpacesMenuActivity.this, 
									false);
							Thread.sleep(8000);
						}
						String urlSpaces = OkHttpURLResponse.getServerAddress()
								+ HttpURLUtil.selectChargeRuleURL;
						String responseSpaces = HelperUtil
								.getRequest(urlSpaces);
						// Code 3 makes the handler call parseJson with tag 2, so the rows use the
						// charge-rule fields; any exception in this thread posts -1 instead.
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = responseSpaces;
						message.sendToTarget();
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		} else {
			// Only a parkinglotno that HelperUtil.flagISNull accepts and that contains no comma is
			// listed from the local DAO; anything else falls through to the server lot list.
			if (HelperUtil.flagISNull(parkinglotno) && !parkinglotno.contains(",")) {
				title.setText("请选择车位号");
				List<SpacesInfo> list = dao
						.queryByParkinglotnoSpaces(parkinglotno);
				if (list != null && list.size() > 0) {
					parseSpacesJson(list);
				} else {
					HelperUtil.TotastShow("无车位信息", getApplicationContext());
				}
			} else {
				// Relation mode sends the same lot-list request but without the wifi-off step and
				// wait.
				if (relationparkinglot != null&& relationparkinglot.equals("1")) {
					title.setText("请选择停车场");
					HelperUtil.customDialogShow(dialog, this, "正在加载,请稍候...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String url = ListAllParkinglots
										+ Okhttp.getJDToken();
								Map<String, Object> params = new HashMap<String, Object>();
								// The request is keyed by the user name of the record
								// dao.queryUserByNewTime returns.
								params.put("username", dao
										.queryUserByNewTime().getUserName());
								String response = OkHttpURLResponse
										.allPrivileged(params,
												getApplicationContext());
								// Code 2 makes the handler call parseJson with tag 1, so rows use
								// the parking lot name and number.
								Message message = handler.obtainMessage();
								message.what = 2;
								message.obj = response;
								message.sendToTarget();
							} catch (Exception e) {
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
				} else {
					title.setText("请选择停车场");
					HelperUtil.customDialogShow(dialog, this, "正在加载,请稍候...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (deviceTestOn == 0) {
									HelperUtil.onOroffWifi(
											MibiaoGCSpacesMenuActivity.this,
											false);
									Thread.sleep(5000);
								}

								String url = ListAllParkinglots
										+ Okhttp.getJDToken();
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("username", dao
										.queryUserByNewTime().getUserName());
								String response = OkHttpURLResponse
										.allPrivileged(params,
												getApplicationContext());
								Message message = handler.obtainMessage();
								message.what = 2;
								message.obj = response;
								message.sendToTarget();
							} catch (Exception e) {
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Binds the DAO rows directly, with no parsing; a click broadcasts the row's spaces value to
	 * MibiaoConfigGCSpacesReceiver and closes the list.
	 */
	private void parseSpacesJson(final List<SpacesInfo> list) {
		spacesListAdapter = new SpacesListAdapter(this, list);
		spaceslistview.setAdapter(spacesListAdapter);
		spaceslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
				SpacesInfo model = list.get(position);
				if (model != null) {
					Intent intent = new Intent("MibiaoConfigGCSpacesReceiver");
					intent.putExtra("spaces", model.getSpaces());
					sendBroadcast(intent);
					finish();
				}
			}
		});
	}

	/**
	 * With tag 1, parkinglotname and parkinglotno fill spaces and spacestate; any other tag uses
	 * chargerulename and ruleinfo. For example, tag 2 with
	 * {"data":[{"chargerulename":"A","ruleinfo":"r1"}]} adds one row showing A with spacestate r1.
	 * An exception ends parsing silently: rows added before it stay in listspaces, but this call
	 * sets no adapter.
	 */
	private void parseJson(String result, final int tag) {
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				SpacesInfo spacesInfo = new SpacesInfo();
				if (tag == 1) {
					spacesInfo.setSpaces(ja.optJSONObject(i).optString(
							"parkinglotname"));
					spacesInfo.setSpacestate(ja.optJSONObject(i).optString(
							"parkinglotno"));
				} else {
					spacesInfo.setSpaces(ja.optJSONObject(i).optString(
							"chargerulename"));
					spacesInfo.setSpacestate(ja.optJSONObject(i).optString(
							"ruleinfo"));
				}
				listspaces.add(spacesInfo);
			}
			spacesListAdapter = new SpacesListAdapter(this, listspaces);
			spaceslistview.setAdapter(spacesListAdapter);
			spaceslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
					// The string form of the tapped row is stored under parkNameThen before any
					// branch runs, whatever the mode.
					PreferencesUtils.putString(getApplicationContext(), "parkNameThen", listspaces.get(position).toString());
					
					final SpacesInfo model = listspaces.get(position);
					if (model != null) {
						// In relation mode the tapped lot's number is sent to the server to bind
						// it to the current user.
						if (relationparkinglot != null&& relationparkinglot.equals("1")) {
							HelperUtil.customDialogShow(dialog,
									MibiaoGCSpacesMenuActivity.this, "正在关联...");
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("username", dao
												.queryUserByNewTime()
												.getUserName());
										params.put("parkinglotno",
												model.getSpacestate());
										String aString = BindParkinglot;
										String response = OkHttpURLResponse
												.switchPark(params,
														getApplicationContext());
										JSONObject obj = new JSONObject(
												response);
										// Only an errno equal to the string "200" posts 4, which
										// leads to logout; any other value posts 0, and an
										// exception posts -1.
										if (obj.get("errno").equals("200")) {
											handler.sendEmptyMessage(4);
										} else {
											handler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(-1);
									}
								}
							}).start();
						} else {
							// For a lot row, the area numbers for the lot are fetched before the
							// result is broadcast to ParknameAndParkidReceiver.
							if (tag == 1) {
								HelperUtil.customDialogShow(dialog,MibiaoGCSpacesMenuActivity.this, "正在加载小区编号...");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Map<String, String> params = new HashMap<String, String>();
											params.put("parkno",model.getSpacestate());
											String postresult = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+ HttpURLUtil.selectAreaNoByParkinglotNOURL,params);
											JSONArray obj = new JSONArray(postresult);
											// The commno extra is attached only when the returned
											// array is non-empty; an empty array or a failed
											// request still broadcasts name and parkno without it.
											if(obj.length()>0){
												Intent intent = new Intent("ParknameAndParkidReceiver");
												intent.putExtra("name", model.getSpaces());
												intent.putExtra("parkno", model.getSpacestate());
												intent.putExtra("commno", obj.toString());
												sendBroadcast(intent);
											}else{
												Intent intent = new Intent("ParknameAndParkidReceiver");
												intent.putExtra("name", model.getSpaces());
												intent.putExtra("parkno", model.getSpacestate());
												sendBroadcast(intent);
											}
											handler.sendEmptyMessage(5);
										} catch (Exception e) {
											Intent intent = new Intent("ParknameAndParkidReceiver");
											intent.putExtra("name", model.getSpaces());
											intent.putExtra("parkno", model.getSpacestate());
											sendBroadcast(intent);
										}
										// finish runs after every outcome of this thread,
										// including a failed request.
										finish();
									}
								}).start();
							} else {
								// Charge-rule rows broadcast the rule name and its ruleinfo
								// without a network call.
								Intent intent = new Intent("CHARGEReceiver");
								intent.putExtra("name", model.getSpaces());
								intent.putExtra("chargerule", model.getSpacestate());
								sendBroadcast(intent);
								finish();
							}
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Created in a field initializer with the no-argument constructor, so it is bound to the
	 * thread that constructs the activity, and its messages run there. Codes: -1 network failure,
	 * 0 bind rejected, 2 lot list, 3 charge rules, 4 bind success, 5 dismiss only.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或服务故障", getApplicationContext());
				break;
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请联系管理员", getApplicationContext());
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String response1 = (String) msg.obj;
				parseJson(response1, 0);
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				String response = (String) msg.obj;
				parseJson(response, 1);
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				String responseSpaces = (String) msg.obj;
				parseJson(responseSpaces, 2);
				break;
			case 4:
				if (dialog != null) {
					dialog.dismiss();
				}
				// After a successful bind the login state is updated, CodeService is stopped,
				// notifications are cleared, and the app restarts at LoginActivity while
				// ExitApplication closes its registered activities.
				HelperUtil.TotastShow("关联成功,请重新登录", getApplicationContext());
				dao.updateUserLoginState();
				stopService(new Intent(MibiaoGCSpacesMenuActivity.this, CodeService.class));
				HelperUtil.cancelNotificationManager(MibiaoGCSpacesMenuActivity.this);

				Intent intent = new Intent(MibiaoGCSpacesMenuActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				finish();
				ExitApplication.exit();
				break;
			case 5:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** 点击屏幕时,如果点击的坐标超出了该activity的最大宽高时,销毁该activity */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is tested, so a drag that starts inside and ends outside the window
		// does not close it.
		if(event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 判断手势是否超出了最大宽高 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The slop widens the bounds on every side: with a slop of 16 and a decor width of 600, x
		// = 610 counts as inside and x = 620 as outside, and x = -10 is inside while x = -20 is
		// outside.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop)) || (y > (decorView.getHeight()+slop));
	}
}
