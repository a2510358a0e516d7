/*
 * Screen listing the cars that have reserved a space in one parking lot, with a button to confirm
 * each car's arrival. onCreate reads the lot number from the "parkid" extra and sends a JSON POST
 * for the reservations. The response string goes through a Handler to handleMessage, which parses
 * it into row maps and binds them with MyAdapter. Each row's button opens a confirmation dialog
 * that POSTs the space number and the operator's name. On errno "200" it broadcasts
 * "AppointmentUpdateReceiver" and closes the screen.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.model.AppointementModel;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class AppointementList extends Activity {
	/**
	 * Set to the live screen in onCreate and not cleared anywhere in this class.
	 */
	public static AppointementList instance = null;
	/**
	 * Raised to true in onCreate; nothing in this class lowers it.
	 */
	public static boolean flagMes = false;
	private List<AppointementModel> park = new ArrayList<AppointementModel>();
	private ListView listview;
	private String parkID;
	private RelativeLayout rl;
	/**
	 * Reassigned to a new map on each loop pass in handleMessage, so every row gets its own map
	 * even though the field is shared.
	 */
	private Map<String,String> mes;
	private RFCADao dao;
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogxml_appoinment);
		instance = this;
		AppointementList.flagMes = true;
		// The request in getDatas is only sent when HelperUtil.flagISNull accepts this value.
		parkID = getIntent().getStringExtra("parkid");
		sharedPreferences = getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		initView();
	}
	private void initView() {
		
		listview = (ListView) findViewById(R.id.buildings_listview);
		LinearLayout bt = (LinearLayout) findViewById(R.id.backtt);
		rl = (RelativeLayout) findViewById(R.id.hinttext);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppointementList.this.finish();				
			}
		});
		// The DAO is kept for the confirm button, which reads the operator's name from it when
		// pressed.
		dao = RFCAApplication.instance.getRfcaDao();
		
		getDatas();
	}
//获取预约车辆列表信息
		public void getDatas() {
			String url = OkHttpURLResponse.getServerAddress()+ HttpURLUtil.getAppointmentCarInfo;
			if(HelperUtil.flagISNull(parkID))
			{
				// Request envelope: data carries the lot number under "parkinglotno". cmd, token,
				// id, ver and dev are fixed values sent with every call.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("parkinglotno", parkID);
				Map<String,Object> jsonObj2 = new HashMap<String, Object>();
				jsonObj2.put("data", map);
				jsonObj2.put("cmd", "fault");
				jsonObj2.put("token", "");
				jsonObj2.put("id", "1");
				jsonObj2.put("ver", "1.0");
				jsonObj2.put("dev", "P");
				String  js = com.alibaba.fastjson.JSONObject.toJSONString(jsonObj2);//将请求对象转换成json字符串
				OkHttpUtils
				.postString()
				.url(url)
				.content(js)
				.build()
				.execute(new StringCallback() {
					// A failed request is only logged, and the list and hint stay as the layout
					// left them.
					@Override
					public void onError(Call call, Exception e, int id) {
							Log.e("xu", "F"+e);
					}

					@Override
					public void onResponse(String response, int id) {
						Log.e("xu", "F"+response);
						Log.e("xu", "Q"+HelperUtil.flagISNull(response));
						// The raw string is passed in msg.obj and parsed in handleMessage, which
						// also touches the views.
						if (HelperUtil.flagISNull(response)) {
							    Message msg = Message.obtain();
								msg.obj = response;
								handler.sendMessage(msg);
						}
					}
				});
			}
		}
		
		
		 /**
		  * A Handler built with no Looper binds to the thread that creates the activity, so
		  * handleMessage runs on the UI thread.
		  */
		 Handler handler = new Handler()
		    {
		    	@Override
				public void handleMessage(Message msg){
					try {
						   String s = (String )msg.obj;
						   // The same text is parsed twice: fastjson gives the "data" array and
						   // org.json gives "errno". optString makes a numeric 200 and a string
						   // "200" both compare equal to "200".
						   com.alibaba.fastjson.JSONObject jsObject = JSON.parseObject(s);
						   JSONArray js = jsObject.getJSONArray("data");
										JSONObject  json =new JSONObject(s);
										String errno =json.optString("errno");
										if (errno.equals("200")) {
											Log.e("xu", "S"+js);
											// Each model becomes a map with keys carno,
											// carparkingnono and reserveTime, which are the keys
											// getView reads back.
											park = JSON.parseArray(js.toJSONString(),AppointementModel.class);
											List<Map<String, String>> list = new ArrayList<Map<String,String>>();
											for(AppointementModel p :park){
												 mes = new HashMap<String, String>();
												 mes.put("carno",p.getCarno());
												 mes.put("carparkingnono",p.getParkingno());
												 mes.put("reserveTime",HelperUtil.StrToDate(p.getReserveTime()));
											        			 list.add(mes);
											}
											// An empty result changes nothing, so the list only
											// becomes visible and the hint only hides when at
											// least one reservation arrives.
											if(list.size()>0){
												listview.setVisibility(View.VISIBLE);
												rl.setVisibility(View.GONE);
												Log.e("xu", list.toString());
							 					MyAdapter adapter = new MyAdapter(getApplicationContext(),list);
							 					listview.setAdapter(adapter);
							 					super.handleMessage(msg);
		
									  }
							}
					} catch (Exception e) {
						Log.e("xu", "S"+e);
					}
	
				}
		    };
		
		/**
		 * Adapter over the row maps. The row position doubles as the item id.
		 */
		public class MyAdapter extends BaseAdapter {
			
			private LayoutInflater mInflater = null ;
			private List<Map<String, String>> listt;
			
			public MyAdapter(Context context, List<Map<String, String>> list) {
				super();
				this.mInflater = LayoutInflater.from(context);
				this.listt = list;
				
			}
			@Override
			public int getCount() {
				return listt.size();
			}
		
			@Override
			public Object getItem(int position) {
				return listt.get(position);
			}
		
			@Override
			public long getItemId(int position) {
				return position;
			}
		
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder  = null;
				// Rows are recycled: a new view is inflated only when none is offered, and its
				// child views are cached in a ViewHolder tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.appointment_item, null);
					holder.carNo = (TextView) convertView.findViewById(R.id.carNo);
					holder.parkNo= (TextView) convertView.findViewById(R.id.parkNo);
					holder.timeCar= (TextView) convertView.findViewById(R.id.timeCar);
					holder.bt = (Button) convertView.findViewById(R.id.SureBtnn);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.carNo.setText("车牌号:"+listt.get(position).get("carno"));
				holder.parkNo.setText("车位号:"+listt.get(position).get("carparkingnono"));
				holder.timeCar.setText("预约时间:"+HelperUtil.StrToDate(listt.get(position).get("reserveTime")));
				// The listener is set again on every bind, so a recycled view captures the
				// position of the row it now shows.
				holder.bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(AppointementList.this, AlertDialog.THEME_HOLO_LIGHT);  
			            builder.setTitle("车辆到达确认");
			            builder.setCancelable(true);  
			            builder.setMessage("");  
		            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                        dialog.cancel();  
		                    }  
		                })  
		                .setPositiveButton("确认到达", new DialogInterface.OnClickListener() {
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                    	//确认车辆到达
		                    	String url = OkHttpURLResponse.getServerAddress()+ HttpURLUtil.appointmentCarArriveURL;
		                    	Map<String, Object> map = new HashMap<String, Object>();
		        				// The row's space number and the name from
		        				// dao.queryUserByNewTime() are read when "确认到达" is pressed, not
		        				// when the row is drawn.
		        				map.put("parkingno", listt.get(position).get("carparkingnono"));
		        				map.put("opname", dao.queryUserByNewTime().getUserName());
		        				Map<String,Object> jsonObj2 = new HashMap<String, Object>();
		        				jsonObj2.put("data", map);
		        				jsonObj2.put("cmd", "fault");
		        				jsonObj2.put("token", "");
		        				jsonObj2.put("id", "1");
		        				jsonObj2.put("ver", "1.0");
		        				jsonObj2.put("dev", "P");
		        				String  js = com.alibaba.fastjson.JSONObject.toJSONString(jsonObj2);//将请求对象转换成json字符串
		        				// The catch only covers building and enqueuing the request.
		        				// Results arrive in the callback below.
		        				try {
		        					OkHttpUtils
		        					.postString()
		        					.url(url)
		        					.content(js)
		        					.build()
		        					.execute(new StringCallback() {
		        						@Override
		        						public void onError(Call call, Exception e,
		        								int id) {
		        							HelperUtil.TotastShow("确认失败",getApplication());
		        						}
		        						@Override
		        						public void onResponse(String response,
		        								int id) {
		        							 try{
		        							   JSONObject  json =new JSONObject(response);
		        							   String errno =json.optString("errno");
		        								// Success shows a toast, sends a broadcast that
		        								// carries only the action string, and closes the
		        								// screen. Any other errno only shows a failure
		        								// toast.
		        								if (errno.equals("200")) {
		        										HelperUtil.TotastShow("确认成功",getApplication());
		        										getApplication().sendBroadcast(new Intent("AppointmentUpdateReceiver"));
		        										AppointementList.this.finish();
		        								}
		        								else{
		        									HelperUtil.TotastShow("确认失败",getApplication());
		        								}
		        						   } catch (JSONException e) {
		        							      Log.e("xu", e.toString());
		        					           }
		        							}
		        							
		        						});
		        					} catch (Exception e) {
		        						HelperUtil.TotastShow("确认失败",getApplication());
		        						Log.e("xu", e.toString());
		        					}
		        					
		        			           
		                    }
		                });  
		        builder.show();  	
					}
				});
		
				return convertView;
			}
			
			
			
			
		}
		
		/**
		 * Holds a row's three text views and its confirm button so getView avoids repeated
		 * findViewById calls.
		 */
		static class ViewHolder {
			public  TextView carNo;
			public TextView  parkNo;
			public TextView timeCar;
			public Button bt;
			
		}

}
