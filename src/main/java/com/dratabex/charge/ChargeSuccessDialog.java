/*
 * Shows the confirmation screen after a parking charge is paid. onCreate copies the payment
 * details from the launching Intent into fields, creates a TextToSpeech engine and shows or hides
 * the print button depending on configuration. When the engine reports it is ready, onInit picks a
 * message from tag, and from single or cardtypes, writes the amount to the text view and speaks a
 * confirmation. OK and Back both return to MainFragmentActivity. Print passes the payment data on
 * to BluetoothPrinterDialog through goCharge. The speech engine is released in onDestroy.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PublicConstant;

import java.util.Locale;

public class ChargeSuccessDialog extends Activity implements View.OnClickListener,   TextToSpeech.OnInitListener{
	
	private Button btnOk;
	private Button btnPrint;
	private RFCADao dao;
	private TextView tv_content;
	private TextToSpeech tts;
	private Intent intent;
	private String id;
	private String balance;
	/**
	 * Compared in onInit against the PublicConstant dialog tags to choose which message is shown
	 * and spoken.
	 */
	private String tag,plates1;
	private String carType;
	private String spaces;
	private String cardtype;
	/**
	 * Read from the lower-case "cardtype" extra, unlike cardtype, which comes from "cardType". It
	 * selects the card message in onInit, while cardtype selects the print branch.
	 */
	private String cardtypes;
	private String cardtime;
	private String evation;
	private String plates;
	private String parkname;
	private String starttime;
	private String endtime;
	/**
	 * totalfees and totalpricess are both read from the "totalfees" extra. totalprices comes from
	 * its own "totalprices" extra.
	 */
	private String totalfees;
	private String totalprices;
	/**
	 * Read from the "payWays" extra. goCharge uses it to decide which set of extras goes to the
	 * printer screen.
	 */
	private String payway;
	private String ctimes;
	private boolean chargeway;
	private String photourl;
	private String nowparkname;
	private boolean single;
	private String price,totalpricess;
	private boolean printState = false;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_charge_success);
		// Any exception while binding views or reading extras is only logged under "rtp". If it
		// happens before tts is created, onInit never runs and the text view keeps its layout
		// default.
		try{

		btnOk = (Button)findViewById(R.id.success_btn_ok);
		btnPrint = (Button)findViewById(R.id.print_btn_ok);
		tv_content = (TextView)findViewById(R.id.content_id);
		btnOk.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
		//反向有价码收费成功
		 totalprices=getIntent().getStringExtra("totalprices");
		 		// 现金收费成功  //刷卡收费成功
		     totalpricess=getIntent().getStringExtra("totalfees");
		  //tag 等于现金支付或者刷卡支付或者MIFRFF card snapCarPort保持车位状态
		tag=getIntent().getStringExtra("tag");
		spaces=getIntent().getStringExtra("spaces");
		id=getIntent().getStringExtra("id");
		balance=getIntent().getStringExtra("balance");
		cardtype=getIntent().getStringExtra("cardType");
		cardtypes=getIntent().getStringExtra("cardtype");
		cardtime=getIntent().getStringExtra("cardtime");
		evation=getIntent().getStringExtra("evation");
		plates=getIntent().getStringExtra("plates");
		parkname=getIntent().getStringExtra("parkname");
		starttime=getIntent().getStringExtra("starttime");
		endtime=getIntent().getStringExtra("endtime");
		totalfees=getIntent().getStringExtra("totalfees");
		payway=getIntent().getStringExtra("payWays");
		spaces=getIntent().getStringExtra("spaces");
		ctimes=getIntent().getStringExtra("ctimes");
		chargeway=getIntent().getBooleanExtra("chway", false);
		photourl=getIntent().getStringExtra("photourl");
		nowparkname=getIntent().getStringExtra("nowparkname");
		price=getIntent().getStringExtra("price");
		single=getIntent().getBooleanExtra("single", false);
		dao = RFCAApplication.instance.getRfcaDao();
		// The extras must already be in fields before this line, because onInit is called back
		// later and reads tag, totalfees, cardtypes and the other amounts.
		tts = new TextToSpeech(this,this);
		printState = ConfigUtil.isPrintEnabled();
		if(printState){
			btnPrint.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the print button's space in the layout. The OK button is therefore
			// given new params that centre it horizontally, 180 pixels from the top.
			btnPrint.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, 180, 0, 0);
			btnOk.setLayoutParams(layoutParams);		
		}
	}catch(Exception e){
		Log.e("rtp", ""+e);
	}
		System.out.println("现金支付"+id);
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// tts is null if onCreate failed before creating it. shutdown frees the speech engine held
		// by this screen.
		if(tts != null ){
            tts.shutdown();
        }
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.success_btn_ok:		
		Log.e("", "a----4----ctimes="+ctimes);
			// Calls the static setter on MainFragmentActivity with "0" before that activity is
			// started. The Back key path does the same.
			MainFragmentActivity.setChargeDetailReturn("0");
			intent=new Intent(ChargeSuccessDialog.this,MainFragmentActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.print_btn_ok:
			try {
			Log.e("rtp",  ""+"-------------------"+cardtype);
			// A null or empty cardtype shows a toast. Each listed payment code is passed unchanged
			// to goCharge. Any other non-empty code does nothing.
			if(TextUtils.isEmpty(cardtype)){
				HelperUtil.TotastShow("打印失败", getApplicationContext());
			}
			else if(cardtype.equals("XJ")){
				goCharge("XJ");			
			}else if(cardtype.equals("CardPay")){
				goCharge("CardPay");
			}else if(cardtype.equals("WX")){
				goCharge("WX");
			}else if(cardtype.equals("ZFB")){
				goCharge("ZFB");
			}else if(cardtype.equals("WALLET")){
				goCharge("WALLET");
			}else if(cardtype.equals("HZCARD")){
				goCharge("HZCARD");
			}else if(cardtype.equals("ZJNX")){
				goCharge("ZJNX");
			}else if(cardtype.equals("BANK")){
				goCharge("BANK");
			}
			} catch (Exception e) {
				Log.e("rtp", ""+"-------------------"+e);
				e.printStackTrace();
			}
			break;
	
		}
	}
	/**
	 * payways becomes the "cardType" extra for the printer screen. The branch depends on payway.
	 * "paySomeArrears" forwards the arrears list and the total, received and receivable amounts.
	 * "getArrears" and "getPay" forward the single record's fee, times, park, id, plate and space.
	 * Any other payway prints nothing. Each boolean flag defaults to true when the extra is
	 * absent. finish is called before startActivity so that this dialog is not left behind the
	 * printer screen.
	 */
	private void goCharge(String payways){
		if(payway.equals("paySomeArrears")) {//支付部分欠费费
			Intent intent=new Intent(ChargeSuccessDialog.this,BluetoothPrinterDialog.class);
			intent.putExtra("evationlist", getIntent().getStringExtra("evationlist"));
			intent.putExtra("paySomeArrears", getIntent().getBooleanExtra("paySomeArrears", true));
			intent.putExtra("payWays", "paySomeArrears");
			intent.putExtra("plates", plates);
			intent.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));
			intent.putExtra("cardType", payways);
			intent.putExtra("allPrice", getIntent().getStringExtra("allPrice"));
			intent.putExtra("received", getIntent().getStringExtra("received"));
			intent.putExtra("receivable", getIntent().getStringExtra("receivable"));
			intent.putExtra("BaoYue", getIntent().getStringExtra("BaoYue"));
			Log.e("rtp", "----"+getIntent().getStringExtra("evationlist")+"--------"+getIntent().getStringExtra("nowparkname"));
			finish();
			startActivity(intent);
		}else if(payway.equals("getArrears")){
			Intent intent=new Intent(ChargeSuccessDialog.this,BluetoothPrinterDialog.class);
			Log.e("rtp", "GGGGGgetIntent="+getIntent());
			intent.putExtra("getArrears", getIntent().getBooleanExtra("getArrears", true));
			intent.putExtra("payWays", "getArrears");
			intent.putExtra("cardType", payways);
			intent.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
			intent.putExtra("starttime", starttime);
			intent.putExtra("endtime", endtime);
			intent.putExtra("parkname", parkname);
			intent.putExtra("id", id);
			intent.putExtra("plates", plates);
			intent.putExtra("spaces", spaces);
			intent.putExtra("received", getIntent().getStringExtra("received"));
			intent.putExtra("receivable", getIntent().getStringExtra("receivable"));
			intent.putExtra("BaoYue", getIntent().getStringExtra("BaoYue"));
			finish();
			startActivity(intent);
		}else if(payway.equals("getPay")){
			Intent intent=new Intent(ChargeSuccessDialog.this,BluetoothPrinterDialog.class);
			Log.e("rtp", "GGGGGgetIntent="+getIntent());
			intent.putExtra("getPay", getIntent().getBooleanExtra("getPay", true));
			intent.putExtra("payWays", "getPay");
			intent.putExtra("cardType", payways);
			intent.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
			intent.putExtra("starttime", starttime);
			intent.putExtra("endtime", endtime);
			intent.putExtra("parkname", parkname);
			intent.putExtra("id", id);
			intent.putExtra("plates", plates);
			intent.putExtra("BaoYue", getIntent().getStringExtra("BaoYue"));
			intent.putExtra("spaces", spaces);
			intent.putExtra("received", getIntent().getStringExtra("received"));
			intent.putExtra("receivable", getIntent().getStringExtra("receivable"));			
			finish();
			startActivity(intent);
		}
	
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back key-down counts, not auto-repeats. The method returns false in every
		// case, so the event is reported as not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			MainFragmentActivity.setChargeDetailReturn("0");
			startActivity(new Intent(ChargeSuccessDialog.this, MainFragmentActivity.class));
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			finish();
		}
			return false;
	}


	@Override
	public void onInit(int status) {
		Log.e("kklo", tag+"----"+cardtype);
		// The text view is filled only inside this success check. If the speech engine fails to
		// start, no amount is shown at all.
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			// The PayPal tag shows totalprices. The cash tag shows totalfees, either directly when
			// single is set or summed when it is not. The card tag needs HelperUtil.flagISNull to
			// accept cardtypes.
			if(tag.equals(PublicConstant.ChargePaypalSuccessDialogTag)){
			tv_content.setText("成功收款:"+totalprices+"元.");
			tts.speak("收款成功", TextToSpeech.QUEUE_FLUSH, null);
			}else if(tag.equals(PublicConstant.ChargeCashSuccessDialogTag)){//现金收费成功
				if(single){
					tv_content.setText("成功收款:"+totalfees+"元.");
					tts.speak("收款成功", TextToSpeech.QUEUE_FLUSH, null);
				}else{
					// totalfees holds several amounts separated by "/". For example, "5.0/3.5" is
					// split into 5.0 and 3.5 and summed to 8.5, which is displayed as 8.5 元.
					String[] total=totalfees.split("/");
					Double totals=0.00;
					for (int i = 0; i < total.length; i++) {
						totals=totals+Double.valueOf(total[i]);
					}					
					tv_content.setText("成功收款:"+totals+"元.");
					tts.speak("收款成功", TextToSpeech.QUEUE_FLUSH, null);
				}
			}else if(tag.equals(PublicConstant.ChargeCpuSuccessDialogTag)&&HelperUtil.flagISNull(cardtypes)){//月卡 
			   //刷卡收费成功
				if(cardtypes.equals("01")){
					tv_content.setText("成功收款:"+totalpricess+"元,卡余额:"+balance+"元.");
					tts.speak("收款成功,卡余额"+balance+"元", TextToSpeech.QUEUE_FLUSH, null);
				   }
				if(cardtypes.equals("02")){
					tv_content.setText("卡剩余有效期:"+cardtime+"天,");
					tts.speak("收款成功,卡剩余有效期"+cardtime+"天", TextToSpeech.QUEUE_FLUSH, null);
				   }
				  //保管卡有效期
				if(cardtypes.equals("03")){
					tv_content.setText("卡剩余有效期:"+cardtime+"天");
					tts.speak("收款成功,卡剩余有效期"+cardtime+"天", TextToSpeech.QUEUE_FLUSH, null);
				   }
			}
		}
	}	
}
