/*
 * Shows one parking record's charge, read from the JSON string in the "res" extra, and lets the
 * attendant pay, view the photo, or close the record unpaid. onCreate binds the views and calls
 * setDates, which fills the record fields and the screen. It also registers noPayReceiver for
 * "NOPayReceiver" broadcasts, and onDestroy unregisters it. The pay button calls goCharge, which
 * converts the fee and starts PrePaymentActivity1. When the receiver fires, it passes the record
 * to OkHttpURLResponse.CarOut on a background thread and then finishes. Every later action reuses
 * the fields set by setDates, so a parse failure leaves any it did not reach null.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.snap.SnapLItemShowPhotoActivity;
import com.dratabex.util.HelperUtil;

import java.util.HashMap;
import java.util.Map;

import utiles.OkHttpURLResponse;

/**
 * 二维码支付
 *
 */
public class QRChargeDetailsActivity extends Activity implements View.OnClickListener,TextToSpeech.OnInitListener {

    private Button btn_charge_details_Back;
    private TextView charge_details_spaces;
    
    private TextView charge_details_Plates;
    private TextView charge_details_starttime;
    private TextView charge_details_endtime;
    private TextView charge_details_totalTime;
    private TextView tv_state_id;
    private TextView tv_should_charge;
    private Button btn_payment_sure;
    private Button btn_payment_no;
    private Button btn_charge_details_photo;
    private String spaces; // 车位号
	private String plates; // 车牌号
	private String starttime; // 开始时间
	private String endtime; // 结束时间
	private String time; // 时长
	private String totalfees; // 费用
	private String photourl;
	private String payway;
	private String chargestate;
	private String spacestate;
    /**
     * This value is static, never reassigned in this class, and sent to PrePaymentActivity1 as
     * "state".
     */
    private static String state="1";
    private RFCADao dao;
    private String res;
    private String totalprices;
    private String id;
    private String parkname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargeqr_details);
       
        dao=RFCAApplication.instance.getRfcaDao();
        initView();
        // On API 33 and above the receiver is registered as not exported. Below that, only senders
        // holding the ReceiverConstant.APP_BROADCAST permission can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noPayReceiver, new IntentFilter("NOPayReceiver"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noPayReceiver, new IntentFilter("NOPayReceiver"), ReceiverConstant.APP_BROADCAST, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(noPayReceiver);
    }

    /** The unpaid exit: the ticket's stay ends on the server, then the screen goes back. */
    private BroadcastReceiver noPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The DAO lookups and CarOut run on a new thread, so onReceive returns at once. The
            // screen finishes only after CarOut returns.
            new Thread() {
                @Override
                public void run() {
                    // spaces, id, starttime and endtime come from setDates, so they are null if
                    // its parse failed before setting them.
                    String username = dao.queryUserByNewTime().getUserName();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("username", username);
                    map.put("parkinglotno", dao.queryParklotIDByUsername(username));
                    map.put("parkingno", spaces);
                    map.put("parkingrecordid", id);
                    map.put("intime", starttime);
                    map.put("exitTime", endtime);
                    OkHttpURLResponse.CarOut(map, getApplicationContext());
                    finish();
                }
            }.start();
        }
    };

    private void initView(){
        charge_details_spaces=(TextView) findViewById(R.id.charge_details_spaces);   
        charge_details_Plates=(TextView) findViewById(R.id.charge_details_Plates);
        charge_details_starttime=(TextView) findViewById(R.id.charge_details_starttime);   
        charge_details_endtime=(TextView) findViewById(R.id.charge_details_endtime);
        charge_details_totalTime=(TextView) findViewById(R.id.charge_details_totalTime);
        tv_state_id=(TextView) findViewById(R.id.charge_details_spacestate);
        tv_should_charge=(TextView) findViewById(R.id.tv_should_charge);
       
        btn_payment_sure=(Button)findViewById(R.id.btn_payment_sure);
        btn_payment_no=(Button)findViewById(R.id.btn_payment_no);
        btn_charge_details_photo=(Button)findViewById(R.id.btn_charge_details_photo);
        btn_charge_details_Back=(Button)findViewById(R.id.btn_charge_details_Back);
        
        btn_charge_details_photo.setOnClickListener(this);
        btn_payment_no.setOnClickListener(this);
        btn_payment_sure.setOnClickListener(this);
        btn_charge_details_Back.setOnClickListener(this);
        setDates();

    }
    /**
     * res must be shaped as data.fee with dueinAmount and durations, and data.record with intime,
     * outtime, carno, parkingno, photourl, parkname and parkingrecordid. Any exception is caught
     * and logged, for example a null res, a missing object or a non-integer fee. Views and fields
     * after the failing step are then left unset.
     */
    private void setDates(){
    	try{
    	res=getIntent().getStringExtra("res");
    	Log.e("qreee","-----"+res);
    	JSONObject obj = JSON.parseObject(res).getJSONObject("data");
    	 totalfees = obj.getJSONObject("fee").getString("dueinAmount");
    	 time = obj.getJSONObject("fee").getString("durations");
    	 starttime = obj.getJSONObject("record").getString("intime");
    	 endtime = obj.getJSONObject("record").getString("outtime");
    	 plates = obj.getJSONObject("record").getString("carno");
    	 spaces = obj.getJSONObject("record").getString("parkingno");
    	 photourl = obj.getJSONObject("record").getString("photourl");
    	 parkname = obj.getJSONObject("record").getString("parkname");
    	 id = obj.getJSONObject("record").getString("parkingrecordid");
    	 charge_details_spaces.setText(spaces);
    	 // dueinAmount is parsed as an integer count of hundredths. "250" gives 2.5 and the screen
    	 // shows "2.5元", while "0" gives 0.0 and takes the paid branch below. A value such as
    	 // "2.50" throws here and the rest of the method is skipped, although the space number is
    	 // already on screen.
    	 Double a=Integer.valueOf(totalfees)/100.0;
    	if(TextUtils.isEmpty(plates)){
    		charge_details_Plates.setText("未记录");
    	}else{
    		charge_details_Plates.setText(plates);
    	}
    	charge_details_starttime.setText(HelperUtil.StrToDate(starttime));
    	charge_details_endtime.setText(HelperUtil.StrToDate(endtime));
    	charge_details_totalTime.setText(time);
    	tv_should_charge.setText(a+"元");
    	// A fee of zero or less counts as paid and hides the pay button, so goCharge is reachable
    	// from the screen only when a is above zero.
    	if(a>0){
    		 tv_state_id.setText("未付款");
    	}else{
    		tv_state_id.setText("已支付");
       	    btn_payment_sure.setVisibility(View.GONE);
    	}
    	// TextUtils.isEmpty is true for both null and "", so a record without a photo URL hides
    	// the photo button.
    	if(TextUtils.isEmpty(photourl)){
    		btn_charge_details_photo.setVisibility(View.GONE);
    	}
    	Log.e("ffg", time);
    	}catch(Exception e){
    		Log.e("ffg", time+e);
    	}
    }
    @Override
    public void onInit(int status) {
    	
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge_details_Back:
                finish();
                break;
            case R.id.btn_charge_details_photo:
            	// Passes the photo URL and the record details to SnapLItemShowPhotoActivity with
            	// chargeflag "1". This screen stays open underneath.
            	Intent intent = new Intent(QRChargeDetailsActivity.this,
						SnapLItemShowPhotoActivity.class);
            	System.out.println(photourl);
            	Log.e("photourl", "photourl--------------"+photourl);
				intent.putExtra("photourl", photourl);// 图片url
				intent.putExtra("chargeflag","1");
				intent.putExtra("id", id);// 停车记录ID
				intent.putExtra("parkname", parkname);// 停车场名称
				intent.putExtra("starttime", starttime);// 开始时间
				intent.putExtra("endtime", endtime);// 结束时间
				intent.putExtra("spaces", spaces);// 停车位
				intent.putExtra("plates", plates);// 车牌号
				intent.putExtra("totalfees", totalfees);// 费用
				intent.putExtra("time", time);// 车辆在停车场的时间
				intent.putExtra("spacestate", spacestate);// 车位状态
				intent.putExtra("payway", payway);// 支付方式
				intent.putExtra("chargestate", chargestate);// 支付状态
				startActivity(intent);
                break;
                case R.id.btn_payment_sure:
					goCharge();
				break;
				case R.id.btn_payment_no:
				// The no-pay dialog gets only the space number; its 确定 comes back as "NOPayReceiver".
				Intent in=new Intent(QRChargeDetailsActivity.this,PaymentNoPayDialog.class);
				in.putExtra("spaces", spaces);
				startActivity(in);
				break;
				default:
					break;
        }
    }
    private void goCharge(){
    	try{
    		 // This recomputes the yuan amount from totalfees. With "250", both totalprices and
    		 // the "totalfees" extra become "2.5", while "payMoney" keeps the raw "250". The call
    		 // sends getPay true and cputypes "4". It does not finish this screen, so coming back
    		 // returns here.
    		 Double a=Integer.valueOf(totalfees)/100.0;
    	totalprices = a + "";
    	Intent intent=new Intent(QRChargeDetailsActivity.this,PrePaymentActivity1.class);
	       intent.putExtra("totalprices", totalprices);
	       intent.putExtra("getPay", true);
	       intent.putExtra("id", id);
	       // The lot number comes from the DAO's user lookup, not from the parsed record.
	       intent.putExtra("parkinglotno",dao.queryParklotIDByUsername(dao.queryUserByNewTime().getUserName()));
	       intent.putExtra("parkname", parkname);
	       intent.putExtra("starttime", starttime);
	       intent.putExtra("endtime", endtime);
	       intent.putExtra("spaces", spaces);
	       intent.putExtra("plates", plates);
	       intent.putExtra("totalfees", a+"");
	       intent.putExtra("cputypes", "4");
	       intent.putExtra("payMoney", totalfees);
	       intent.putExtra("state", state);
	       Log.e("wwww", "dfgdfgdfgdfgdfgdf");
	       Log.e("wwww", plates+"dfgdfgdfgdfgdfgdf");
	       startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("xpppp",""+e);
		}
	 }
    @Override
	public void onBackPressed() {
    	finish();
		
	}
    
}
