/*
 * Lets the attendant choose how a parking fee will be paid, then hands the charge on to the next
 * screen. init binds the option rows and the two buttons to onClick, reads the record details and
 * mode flags from the launching Intent, and hides the wx and alipay rows. Each tap on an option
 * row stores a code in payment_selected_value and moves the selected marker. The confirm button
 * calls goCharge, which builds an Intent for that code, copies the extras the current mode needs,
 * starts the target and finishes this screen. Back, from the button or the hardware key, only
 * finishes.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnoto.charge.YWMainActivity;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.wxpay.WXPay;

public class PrePaymentActivity extends Activity implements View.OnClickListener {

	private RelativeLayout paypallLayout;
	private RelativeLayout cashLayout;
	private RelativeLayout cpuLayout;
	private RelativeLayout wxLayout;
	private RelativeLayout alipayLayout;
	private Button btnSure,btnBack;
	private ImageView imgpaypay,imgcpu,imgcash,imgwx,imgali;
	/**
	 * goCharge reads this code to choose both the target screen and the cardType it sends. It
	 * starts at 1, so confirming without tapping any row charges as cash.
	 */
	private int payment_selected_value = 1;//默认是现金支付P=1  银联卡P=2 paypal端P=3 微信端P=4 支付宝端P=5
	private Dialog dialog;

	/**
	 * Comes from the "card" extra and is false when that extra is absent; only the normal-charge
	 * branches of goCharge forward it.
	 */
	private boolean card;
	/**
	 * spaces and paltes come from the "spaces" and "paltes" extras and are used only by the
	 * normal-charge branches. There, paltes is sent under the key "plates"; the other branches
	 * read "plates" straight from the incoming Intent.
	 */
	private String spaces;
	private String paltes;
	/**
	 * init overwrites the default "1" with the "cputypes" extra, which is null when the launcher
	 * omits it. Only the normal-charge branches pass this value on; every other branch sends a
	 * fixed cputypes.
	 */
	private String cputypes="1";
	private RFCADao dao;
	
	private String nowparkname;
	private String ctimes;
	/**
	 * goCharge tests these three flags in a fixed order, so when more than one is true only the
	 * first match shapes the outgoing Intent.
	 */
	private boolean getArrears;//是否是补缴欠费
	private boolean getPay;//是否是二维码支付
	private boolean paySomeArrears;//是否是补缴部分欠费
	private String evationlist;//车牌列表，补缴部分欠费
	
	
	//二维码支付页面传来
	private String parkinglotno;//停车场编号
	private String parkname;//停车场名称
	private String endtime;//出场时间
	private String plates;//车牌号  
	private String totalprices;//总费用
	private String id;//停车记录ID
	private boolean chargeway;
	private String price;
	private String startime;


	private IntentFilter intentFilter; 
	private boolean single = true;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.yw_charge_toll_prepayment);
	        ExitApplication.addActivity(this);
	        init();
	    }
	 private void init(){
		 
		 paypallLayout=(RelativeLayout)findViewById(R.id.toll_payment_paypall);
		 cashLayout=(RelativeLayout)findViewById(R.id.toll_payment_cash);
		 cpuLayout=(RelativeLayout)findViewById(R.id.toll_payment_cpu);
		 wxLayout=(RelativeLayout)findViewById(R.id.toll_payment_wx);
		 alipayLayout=(RelativeLayout)findViewById(R.id.toll_payment_alipay);
		 btnSure=(Button)findViewById(R.id.btn_payment_sure);
		 btnBack=(Button)findViewById(R.id.btnBack);
		 imgpaypay=(ImageView)findViewById(R.id.paypal_select_id);
		 imgcpu=(ImageView)findViewById(R.id.cpu_select_id);
		 imgcash=(ImageView)findViewById(R.id.cash_select_id);
		 imgwx=(ImageView)findViewById(R.id.wxpay_select_id);
		 imgali=(ImageView)findViewById(R.id.alipay_select_id);
		 paypallLayout.setOnClickListener(this);
		 cashLayout.setOnClickListener(this);
		 cpuLayout.setOnClickListener(this);
		 wxLayout.setOnClickListener(this);
		 alipayLayout.setOnClickListener(this);
		 btnBack.setOnClickListener(this);
		 btnSure.setOnClickListener(this);
		 cputypes=getIntent().getStringExtra("cputypes");
		 startime=getIntent().getStringExtra("starttime");
		 spaces=getIntent().getStringExtra("spaces");
		 paltes=getIntent().getStringExtra("paltes");
		 card=getIntent().getBooleanExtra("card", false);
		 // getBooleanExtra falls back to false, so a launcher that sends none of the three mode
		 // flags gets the normal-charge branch in goCharge.
		 getArrears=getIntent().getBooleanExtra("getArrears", false);
		 getPay=getIntent().getBooleanExtra("getPay", false);
		 paySomeArrears=getIntent().getBooleanExtra("paySomeArrears", false);
		 dialog = new Dialog(this,R.style.theme_dialog_alert);
		 // goCharge uses dao only in the last WXPay branch, to look up a lot number from the user
		 // that queryUserByNewTime returns.
		 dao=RFCAApplication.instance.getRfcaDao();
	
		 // With these rows gone, the user can tap only cash, card or the paypall row, so clicks on
		 // this screen set only codes 1 to 3.
		 wxLayout.setVisibility(View.GONE);
		 alipayLayout.setVisibility(View.GONE);
	 }
	 
	 /**
	  * Codes 1 to 3 all launch YWMainActivity with "normal" set to "1", and they differ only in
	  * cardType: "IC", "CAT" or "YLSF". Code 4 launches WXPay and code 5 launches PayPalActivity.
	  * The if blocks are separate, but nothing inside them changes the code, so for codes 1 to 5
	  * exactly one block runs and for any other value none runs. Each block ends with
	  * startActivity and then finish, so this screen leaves the back stack.
	  */
	 private void goCharge(){
		if(payment_selected_value==1){//现金支付
			Intent intent=new Intent(PrePaymentActivity.this,YWMainActivity.class);
			intent.putExtra("normal", "1");
			// Inside codes 1 to 3 the order of tests is getArrears, getPay, paySomeArrears, then
			// normal. These modes send cputypes "2", "4" and "3"; the normal mode passes the
			// incoming value through.
			if(getArrears){//补交欠费
				intent.putExtra("getArrears", getArrears);
			// The arrears and getPay branches copy the record straight from the incoming Intent,
			// not from fields. The launcher must therefore supply id, parkinglotno, parkname,
			// starttime, endtime, spaces, plates and totalfees.
			intent.putExtra("id",getIntent().getStringExtra("id"));
			intent.putExtra("parkinglotno",getIntent().getStringExtra("parkinglotno"));
			intent.putExtra("parkname",getIntent().getStringExtra("parkname"));
			intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
			intent.putExtra("endtime",getIntent().getStringExtra("endtime") );
			intent.putExtra("spaces",getIntent().getStringExtra("spaces") );
			intent.putExtra("plates",getIntent().getStringExtra("plates"));
			intent.putExtra("totalfees",getIntent().getStringExtra("totalfees") );
			intent.putExtra("cardType", "IC");
			intent.putExtra("cputypes", "2");
		} else if(getPay){
			intent.putExtra("getPay", getPay);
			intent.putExtra("id",getIntent().getStringExtra("id"));
			intent.putExtra("parkinglotno",getIntent().getStringExtra("parkinglotno"));
			intent.putExtra("parkname",getIntent().getStringExtra("parkname"));
			intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
			intent.putExtra("endtime",getIntent().getStringExtra("endtime") );
			intent.putExtra("spaces",getIntent().getStringExtra("spaces") );
			intent.putExtra("plates",getIntent().getStringExtra("plates"));
			intent.putExtra("totalfees",getIntent().getStringExtra("totalfees") );
			intent.putExtra("cardType", "IC");
			intent.putExtra("cputypes", "4");
		}else if(paySomeArrears){
			// Partial arrears forwards only the plate list, nowparkname and ctimes; it sends no
			// record id and no fee.
			intent.putExtra("evationlist",getIntent().getStringExtra("evationlist"));
			intent.putExtra("paySomeArrears", paySomeArrears);
			intent.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));
			intent.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
			intent.putExtra("cardType", "IC");
			intent.putExtra("cputypes", "3");
		}else{//正常收费	
			// Normal charging uses the values init captured, so spaces and plates here trace back
			// to the "spaces" and "paltes" extras.
			intent.putExtra("card", card);
			intent.putExtra("spaces", spaces);
			intent.putExtra("plates", paltes);
			intent.putExtra("cardType", "IC");
			intent.putExtra("cputypes", cputypes);
		}
			startActivity(intent);
			finish();
		}
		// This block has the same shape and mode order as the cash block; only cardType changes,
		// to "CAT".
		if(payment_selected_value==2){//银联卡支付
			Intent intent=new Intent(PrePaymentActivity.this,YWMainActivity.class);
			intent.putExtra("normal", "1");
			if(getArrears){//补交欠费
				intent.putExtra("getArrears", getArrears);
			intent.putExtra("id",getIntent().getStringExtra("id"));
			intent.putExtra("parkinglotno",getIntent().getStringExtra("parkinglotno"));
			intent.putExtra("parkname",getIntent().getStringExtra("parkname"));
			intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
			intent.putExtra("endtime",getIntent().getStringExtra("endtime") );
			intent.putExtra("spaces",getIntent().getStringExtra("spaces") );
			intent.putExtra("plates",getIntent().getStringExtra("plates"));
			intent.putExtra("totalfees",getIntent().getStringExtra("totalfees") );
			intent.putExtra("cardType", "CAT");
			intent.putExtra("cputypes", "2");
		} else if(getPay){
			intent.putExtra("getPay", getPay);
			intent.putExtra("id",getIntent().getStringExtra("id"));
			intent.putExtra("parkinglotno",getIntent().getStringExtra("parkinglotno"));
			intent.putExtra("parkname",getIntent().getStringExtra("parkname"));
			intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
			intent.putExtra("endtime",getIntent().getStringExtra("endtime") );
			intent.putExtra("spaces",getIntent().getStringExtra("spaces") );
			intent.putExtra("plates",getIntent().getStringExtra("plates"));
			intent.putExtra("totalfees",getIntent().getStringExtra("totalfees") );
			intent.putExtra("cardType", "CAT");
			intent.putExtra("cputypes", "4");
		}else if(paySomeArrears){
			intent.putExtra("evationlist",getIntent().getStringExtra("evationlist"));
			intent.putExtra("paySomeArrears", paySomeArrears);
			intent.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));
			intent.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
			intent.putExtra("cardType", "CAT");
			intent.putExtra("cputypes", "3");
		}else{//正常收费	
			intent.putExtra("card", card);
			intent.putExtra("spaces", spaces);
			intent.putExtra("plates", paltes);
			intent.putExtra("cardType", "CAT");
			intent.putExtra("cputypes", cputypes);
		}
			startActivity(intent);
			finish();
		}
		// Electronic payment sends "YLSF" on every branch.
		if(payment_selected_value==3){//银联电子支付
			Intent intent=new Intent(PrePaymentActivity.this,YWMainActivity.class);
			intent.putExtra("normal", "1");
			if(getArrears){//补交欠费
				intent.putExtra("getArrears", getArrears);
			intent.putExtra("id",getIntent().getStringExtra("id"));
			intent.putExtra("parkinglotno",getIntent().getStringExtra("parkinglotno"));
			intent.putExtra("parkname",getIntent().getStringExtra("parkname"));
			intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
			intent.putExtra("endtime",getIntent().getStringExtra("endtime") );
			intent.putExtra("spaces",getIntent().getStringExtra("spaces") );
			intent.putExtra("plates",getIntent().getStringExtra("plates"));
			intent.putExtra("totalfees",getIntent().getStringExtra("totalfees") );
			intent.putExtra("cardType", "YLSF");
			intent.putExtra("cputypes", "2");
		} else if(getPay){
			intent.putExtra("getPay", getPay);
			intent.putExtra("id",getIntent().getStringExtra("id"));
			intent.putExtra("parkinglotno",getIntent().getStringExtra("parkinglotno"));
			intent.putExtra("parkname",getIntent().getStringExtra("parkname"));
			intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
			intent.putExtra("endtime",getIntent().getStringExtra("endtime") );
			intent.putExtra("spaces",getIntent().getStringExtra("spaces") );
			intent.putExtra("plates",getIntent().getStringExtra("plates"));
			intent.putExtra("totalfees",getIntent().getStringExtra("totalfees") );
			intent.putExtra("cardType", "YLSF");
			intent.putExtra("cputypes", "4");
		}else if(paySomeArrears){
			intent.putExtra("evationlist",getIntent().getStringExtra("evationlist"));
			intent.putExtra("paySomeArrears", paySomeArrears);
			intent.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));
			intent.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
			intent.putExtra("cardType", "YLSF");
			intent.putExtra("cputypes", "3");
		}else{//正常收费	
			intent.putExtra("card", card);
			intent.putExtra("spaces", spaces);
			intent.putExtra("plates", paltes);
			intent.putExtra("cardType", "YLSF");
			intent.putExtra("cputypes", cputypes);
		}
			startActivity(intent);
			finish();
		}
		if(payment_selected_value==4){//微信支付
			// WXPay gets a different set of extras. paySomeArrears is tested first, then
			// getArrears, and getPay is never tested, so a getPay launch ends up in the last
			// branch.
			Intent in=new Intent(PrePaymentActivity.this,WXPay.class);
			if(paySomeArrears){
				in.putExtra("evationlist",getIntent().getStringExtra("evationlist"));
				in.putExtra("paySomeArrears", paySomeArrears);
				in.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));
				in.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
				in.putExtra("cardType", "IC");
				// This branch labels the charge "IC" with cputypes "3". The arrears branch below
				// sets cardType "WX" and no cputypes, and the last branch sets neither.
				in.putExtra("cputypes", "3");
			}else if(getArrears){
				in.putExtra("getArrears", getArrears);
			in.putExtra("id",getIntent().getStringExtra("id"));
			in.putExtra("parkinglotno",getIntent().getStringExtra("parkinglotno"));
			in.putExtra("parkname",getIntent().getStringExtra("parkname"));
			in.putExtra("starttime", getIntent().getStringExtra("starttime"));
			in.putExtra("endtime",getIntent().getStringExtra("endtime") );
			in.putExtra("spaces",getIntent().getStringExtra("spaces") );
			in.putExtra("plates",getIntent().getStringExtra("plates"));
			// The fee goes out under "totalprices" but is read from the incoming "totalfees", both
			// here and in the last branch.
			in.putExtra("totalprices",getIntent().getStringExtra("totalfees") );
			in.putExtra("cardType", "WX");
			}else{
			in.putExtra("totalprices", getIntent().getStringExtra("totalfees"));
			// This lot number comes from the DAO, not from the Intent. It is the lot for the user
			// name that queryUserByNewTime returns.
			in.putExtra("parkinglotno",dao.queryParklotIDByUsername(dao.queryUserByNewTime().getUserName()) );
			in.putExtra("parkname",getIntent().getStringExtra("parkname") );
			in.putExtra("starttime",getIntent().getStringExtra("starttime") );
			in.putExtra("endtime",getIntent().getStringExtra("endtime") );
			in.putExtra("spaces",getIntent().getStringExtra("spaces") );
			in.putExtra("plates",getIntent().getStringExtra("plates"));
			in.putExtra("id", getIntent().getStringExtra("id"));
			}
			startActivity(in);
			finish();
		}
		if(payment_selected_value==5){//支付宝支付
			// Code 5 checks no mode flag, so it sends the same extras whatever mode the screen was
			// opened in.
			Intent in=new Intent(PrePaymentActivity.this,PayPalActivity.class);
			in.putExtra("totalprices", "0.01");
			in.putExtra("chway", chargeway);
			in.putExtra("plates", getIntent().getStringExtra("plates"));
			in.putExtra("starttime", getIntent().getStringExtra("starttime"));
			in.putExtra("endtime", getIntent().getStringExtra("endtime"));
			in.putExtra("id", getIntent().getStringExtra("id"));
			in.putExtra("spaces",getIntent().getStringExtra("spaces") );
			startActivity(in);
			finish();
			}
		
	 }

	// 控件的点击事件
	@Override
	public void onClick(View v) {

		// Option rows only record the choice and repaint all five markers, leaving exactly one
		// drawn with payment_select_selected. Nothing is charged until btn_payment_sure calls
		// goCharge with the last code recorded.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.toll_payment_cash://现金支付
			payment_selected_value=1;
			imgpaypay.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcpu.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcash.setBackgroundResource(R.drawable.payment_select_selected);
			imgwx.setBackgroundResource(R.drawable.payment_select_nomal);
			imgali.setBackgroundResource(R.drawable.payment_select_nomal);
		break;
		case R.id.toll_payment_cpu://银联卡支付
			payment_selected_value=2;
			imgpaypay.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcpu.setBackgroundResource(R.drawable.payment_select_selected);
			imgcash.setBackgroundResource(R.drawable.payment_select_nomal);
			imgwx.setBackgroundResource(R.drawable.payment_select_nomal);
			imgali.setBackgroundResource(R.drawable.payment_select_nomal);
		break;
		case R.id.btn_payment_sure:
				goCharge();
			break;
		case R.id.toll_payment_paypall://paypal电子支付
			// The paypall row maps to code 3. In goCharge that code sends cardType "YLSF" to
			// YWMainActivity; it does not open PayPalActivity.
			payment_selected_value=3;//银联电子支付
			imgpaypay.setBackgroundResource(R.drawable.payment_select_selected);
			imgcpu.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcash.setBackgroundResource(R.drawable.payment_select_nomal);
			imgwx.setBackgroundResource(R.drawable.payment_select_nomal);
			imgali.setBackgroundResource(R.drawable.payment_select_nomal);
		break;
		case R.id.toll_payment_wx:
			payment_selected_value=4;
			imgpaypay.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcpu.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcash.setBackgroundResource(R.drawable.payment_select_nomal);
			imgwx.setBackgroundResource(R.drawable.payment_select_selected);
			imgali.setBackgroundResource(R.drawable.payment_select_nomal);
		break;
		case R.id.toll_payment_alipay:
			payment_selected_value=5;
			imgpaypay.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcpu.setBackgroundResource(R.drawable.payment_select_nomal);
			imgcash.setBackgroundResource(R.drawable.payment_select_nomal);
			imgwx.setBackgroundResource(R.drawable.payment_select_nomal);
			imgali.setBackgroundResource(R.drawable.payment_select_selected);
		break;
		}
	}

	// 物理按键返回
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first KEYCODE_BACK event finishes the screen, so auto-repeat from a held key
		// does not call finish again. Every key returns false, which reports it as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();

		}
		return false;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
			
	}

}
