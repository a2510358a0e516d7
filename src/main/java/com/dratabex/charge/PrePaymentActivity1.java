/*
 * Shows a parking-fee payment chooser and hands the charge to a payment screen. It picks one of
 * two layouts based on RFCAApplication.channelName. For the "yw" channel it shows five fixed rows.
 * Otherwise it shows seven rows, filtered by the "paytypes" list from ConfigUtil.getPayWays().
 * Each tap on a row stores an int code in payment_selected_value and highlights that row's icon.
 * The confirm button then sends that code to goCharge or goChargeByYW, which build an Intent from
 * this activity's extras. The extras depend on whichever of getArrears, getPay or paySomeArrears
 * is set, and the method finishes this activity after starting the target.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnoto.charge.Main3Activity;
import com.selnoto.charge.MainActivity;
import com.norvedex.gd.R;
import com.dratabex.alipay.AliPay;
import com.dratabex.application.RFCAApplication;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.wxpay.WXPay;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every bound row and both buttons itself, so each tap reaches onClick and is
 * told apart by view id.
 */
public class PrePaymentActivity1 extends Activity implements View.OnClickListener {
	private RelativeLayout wxLayout, alipayLayout, paypallLayout, cashLayout, 
		cpuLayout, zjnxLayout, toll_payment_qb;
	private ImageView imgwx, imgali, img_rfcard, img_hzcard, img_cash, img_zjnx, img_wallet;
	private Button btnBack, btnSure;
	private LinearLayout ll_bz_payway_layout, ll_yw_payway_layout;
	/**
	 * Holds the launching Intent once getExtra runs; setGetPayIntent and setPaySomeArrearsIntent
	 * read further extras through it, so they depend on getExtra having run in onCreate.
	 */
	private Intent mIntent;
	private String payWays;
	/**
	 * Starts at -1, which matches no branch in goCharge or goChargeByYW, so pressing confirm
	 * before choosing a row starts nothing and keeps this screen open.
	 */
	private int payment_selected_value = -1;
	/**
	 * Copies of the incoming extras; setGetArrearsIntent overwrites several of them from the first
	 * arrears entry before they are put on the outgoing Intent.
	 */
	private String id = null, cputypes="1", starttime, spaces, parkname, endtime, totalfees,
			totalprices, plates, parkinglotno;
	/**
	 * Mode flags from the caller; goCharge tests them in the order getArrears, getPay,
	 * paySomeArrears, so the first true flag decides which extras are sent.
	 */
	private boolean card, paySomeArrears, getArrears, getPay;
	/**
	 * Static, so these values are shared by every instance and each getExtra call replaces
	 * receivable; nothing in this class assigns duein, so setGetPayIntent always sends "-1".
	 */
	private static String receivable, duein = "-1";
	
	/**
	 * Bound only for the "yw" channel; they stay null otherwise, and disableAllPayway checks the
	 * same channel so it never touches them in that case.
	 */
	private ImageView yw_card_select_id, yw_cpu_select_id, yw_uion_select_id, 
		yw_wxpay_select_id, yw_alipay_select_id;
	/**
	 * Row containers for the "yw" channel, with one listener each; their ids select codes 1 to 5
	 * in onClick.
	 */
	private RelativeLayout yw_payment_cj_card, yw_payment_cpu, yw_payment_uion, 
		yw_payment_wx, yw_payment_alipay;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_toll_prepayment);
		ExitApplication.addActivity(this);
		// init must run first because it binds the views that getSupportedPayWay and
		// disableAllPayway use; disableAllPayway then resets every icon of the active channel to
		// the unselected drawable.
		init();
		getExtra();
		disableAllPayway();
	}

	/* 功能：获取支持的支付方式
	 */
	private void getSupportedPayWay() {
		// Expects JSON of the form {"data":{"paytypes":[...]}}, where each array item is a name
		// string such as "cash" or "wechat".
		payWays = ConfigUtil.getPayWays();
		
		 // With an empty or null config string nothing is hidden, so every row keeps the
		 // visibility its layout gives it.
		 if(!TextUtils.isEmpty(payWays)){
		  try {
			  // A missing "data" object or "paytypes" array throws here, before any row is hidden;
			  // the catch below then leaves the layout as it was.
			  JSONArray object = new JSONObject(payWays)
				.getJSONObject("data").getJSONArray("paytypes");
			  Log.e("llip",""+object );
			  
			  // Hides all seven rows first so that only names present in the list end up visible;
			  // names that match no row are ignored.
			  cashLayout.setVisibility(View.GONE);
			  alipayLayout.setVisibility(View.GONE);
			  wxLayout.setVisibility(View.GONE);
			  paypallLayout.setVisibility(View.GONE);
			  toll_payment_qb.setVisibility(View.GONE);
			  cpuLayout.setVisibility(View.GONE);
			  zjnxLayout.setVisibility(View.GONE);
			  
			  if (object.length() > 0) {
				 for (int i = 0 ; i < object.length() ; i ++) {
					 // Each matching name shows its row and the confirm button. For example,
					 // ["cash","wechat"] leaves the cash and WeChat rows visible and the other
					 // five hidden.
					 if ("cash".equals(object.getString(i))) {
						 cashLayout.setVisibility(View.VISIBLE);
						 btnSure.setVisibility(View.VISIBLE);
					 }
					 if ("alipay".equals(object.getString(i))) {
						 alipayLayout.setVisibility(View.VISIBLE);
						 btnSure.setVisibility(View.VISIBLE);
					 }
					 if ("wechat".equals(object.getString(i))) {
						 wxLayout.setVisibility(View.VISIBLE);
						 btnSure.setVisibility(View.VISIBLE);
					 }
					 if ("rfcard".equals(object.getString(i))) {
						 paypallLayout.setVisibility(View.VISIBLE);
						 btnSure.setVisibility(View.VISIBLE);
					 }
					 if ("wallet".equals(object.getString(i))) {
						 toll_payment_qb.setVisibility(View.VISIBLE);
						 btnSure.setVisibility(View.VISIBLE);
					 }
					 if ("citizenCard".equals(object.getString(i))) {
						 cpuLayout.setVisibility(View.VISIBLE);
						 btnSure.setVisibility(View.VISIBLE);
					 }
					 if ("ruralCredit".equals(object.getString(i))) {
						 zjnxLayout.setVisibility(View.VISIBLE);
						 btnSure.setVisibility(View.VISIBLE);
					 }
				 }
			  }
		  } catch (JSONException e) {
			  // A non-string item makes getString throw partway through the loop; rows matched
			  // before it stay visible and the rest stay hidden.
			  e.printStackTrace();
		  }
		 }
	}
	
	private void getExtra() {
		mIntent = getIntent();
		// Missing extras come back as null for strings and false for booleans. The initial "1" on
		// cputypes is replaced by null when the caller does not send it.
		receivable     = mIntent.getStringExtra("receivable");
		cputypes       = mIntent.getStringExtra("cputypes");
		endtime        = mIntent.getStringExtra("endtime");
		spaces         = mIntent.getStringExtra("spaces");
		id             = mIntent.getStringExtra("id");
		parkname       = mIntent.getStringExtra("parkname");
		card           = mIntent.getBooleanExtra("card", false);
		totalprices    = mIntent.getStringExtra("totalprices");
		// totalfees is read from the "totalprices" extra, the same key as the line above, so both
		// fields start with the same value.
		totalfees      = mIntent.getStringExtra("totalprices");
		starttime      = mIntent.getStringExtra("starttime");
		plates         = mIntent.getStringExtra("plates");
		parkinglotno   = mIntent.getStringExtra("parkinglotno");
		
		// The caller is expected to set at most one of these flags; when none is set, goCharge
		// sends no fee extras at all.
		getArrears     = mIntent.getBooleanExtra("getArrears", false);
		getPay         = mIntent.getBooleanExtra("getPay", false);
		paySomeArrears = mIntent.getBooleanExtra("paySomeArrears", false);
	}

	private void init() {
		ll_bz_payway_layout = (LinearLayout) findViewById(R.id.ll_bz_payway_layout);
		ll_yw_payway_layout = (LinearLayout) findViewById(R.id.ll_yw_payway_layout);
		
		// The channel name picks which of the two row sets is bound and shown. Views of the other
		// set are never looked up, so their fields stay null.
		if (RFCAApplication.channelName.equals("yw")) {	//yw渠道
			ll_bz_payway_layout.setVisibility(View.GONE);
			ll_yw_payway_layout.setVisibility(View.VISIBLE);
			
			// In this branch getSupportedPayWay is not called, so all five "yw" rows keep their
			// layout visibility.
			yw_payment_cj_card = (RelativeLayout) findViewById(R.id.yw_payment_cj_card);
			yw_payment_cpu     = (RelativeLayout) findViewById(R.id.yw_payment_cpu);
			yw_payment_uion    = (RelativeLayout) findViewById(R.id.yw_payment_uion);
			yw_payment_wx      = (RelativeLayout) findViewById(R.id.yw_payment_wx);
			yw_payment_alipay  = (RelativeLayout) findViewById(R.id.yw_payment_alipay);
			
			yw_card_select_id     = (ImageView) findViewById(R.id.yw_card_select_id);
			yw_cpu_select_id      = (ImageView) findViewById(R.id.yw_cpu_select_id);
			yw_uion_select_id     = (ImageView) findViewById(R.id.yw_uion_select_id);
			yw_wxpay_select_id    = (ImageView) findViewById(R.id.yw_wxpay_select_id);
			yw_alipay_select_id   = (ImageView) findViewById(R.id.yw_alipay_select_id);
			
			btnSure          = (Button) findViewById(R.id.btn_payment_sure);
			btnBack          = (Button) findViewById(R.id.btnBack);
			
			yw_payment_cj_card.setOnClickListener(this);
			yw_payment_cpu.setOnClickListener(this);
			yw_payment_uion.setOnClickListener(this);
			yw_payment_wx.setOnClickListener(this);
			yw_payment_alipay.setOnClickListener(this);
			
		}else{		//杭州标准项目
			ll_bz_payway_layout.setVisibility(View.VISIBLE);
			ll_yw_payway_layout.setVisibility(View.GONE);
			
			// Seven rows are bound here, and getSupportedPayWay can later hide any of them.
			paypallLayout    = (RelativeLayout) findViewById(R.id.toll_payment_paypall);
			cashLayout       = (RelativeLayout) findViewById(R.id.toll_payment_cash);
			cpuLayout        = (RelativeLayout) findViewById(R.id.toll_payment_cpu);
			wxLayout         = (RelativeLayout) findViewById(R.id.toll_payment_wx);
			alipayLayout     = (RelativeLayout) findViewById(R.id.toll_payment_alipay);
			toll_payment_qb  = (RelativeLayout) findViewById(R.id.toll_payment_qb);
			zjnxLayout       = (RelativeLayout) findViewById(R.id.toll_payment_zjnx);
			
			btnSure          = (Button) findViewById(R.id.btn_payment_sure);
			btnBack          = (Button) findViewById(R.id.btnBack);
			
			img_rfcard       = (ImageView) findViewById(R.id.paypal_select_id);
			img_hzcard       = (ImageView) findViewById(R.id.cpu_select_id);
			img_cash         = (ImageView) findViewById(R.id.cash_select_id);
			imgwx            = (ImageView) findViewById(R.id.wxpay_select_id);
			imgali           = (ImageView) findViewById(R.id.alipay_select_id);
			img_wallet       = (ImageView) findViewById(R.id.qbpay_select_id);
			img_zjnx         = (ImageView) findViewById(R.id.zjnx_select_id);
			
			paypallLayout.setOnClickListener(this);
			cashLayout.setOnClickListener(this);
			cpuLayout.setOnClickListener(this);
			wxLayout.setOnClickListener(this);
			alipayLayout.setOnClickListener(this);
			toll_payment_qb.setOnClickListener(this);
			zjnxLayout.setOnClickListener(this);
			
			// Called only after every row and btnSure are bound, because it sets their visibility.
			getSupportedPayWay();
		}
		// Both channels bind btnBack and btnSure, so these two listeners are always set.
		btnBack.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Ids from both channels share one switch. Only the rows bound in init have this listener,
		// so only that channel's cases can fire. The "yw" codes 3 and 5 reuse numbers from the
		// standard set, and the confirm case routes by channel to keep them apart.
		switch (v.getId()) {
		case R.id.btnBack:	//返回
			finish();
			break;
		case R.id.toll_payment_cash:	// 现金收费
			// Clears every icon before highlighting the tapped one, so exactly one row looks
			// selected; a second tap on the same row re-selects it without change.
			disableAllPayway();
			payment_selected_value = 6;
			img_cash.setBackgroundResource(R.drawable.payment_select_selected);
			break;
		case R.id.toll_payment_cpu:	// 杭州通，CPU卡收费
			disableAllPayway();
			payment_selected_value = 203;
			img_hzcard.setBackgroundResource(R.drawable.payment_select_selected);
			break;
		case R.id.btn_payment_sure:	// 开始收费按钮
			// Dispatch uses the same channel test as init, so the code stored by a row is read by
			// the method written for that row set.
			if (RFCAApplication.channelName.equals("yw")) {	//yw渠道
				goChargeByYW();
			} else {
				goCharge();
			}
			break;
		case R.id.toll_payment_paypall: // 停车卡
			disableAllPayway();
			payment_selected_value = 82;
			img_rfcard.setBackgroundResource(R.drawable.payment_select_selected);
			break;
		case R.id.toll_payment_zjnx: // 浙江农信
			disableAllPayway();
			payment_selected_value = 400;
			img_zjnx.setBackgroundResource(R.drawable.payment_select_selected);
			break;
		case R.id.toll_payment_wx: // 微信收费
			disableAllPayway();
			payment_selected_value = 3;
			imgwx.setBackgroundResource(R.drawable.payment_select_selected);
			break;
		case R.id.toll_payment_qb:		//	电子钱包
			disableAllPayway();
			payment_selected_value = 300;
			img_wallet.setBackgroundResource(R.drawable.payment_select_selected);
			break;
		case R.id.toll_payment_alipay:	// 支付宝收费
			disableAllPayway();
			payment_selected_value = 5;
			imgali.setBackgroundResource(R.drawable.payment_select_selected);
			break;
			
			
			// -------------------------- yw渠道支付方式 ------------------------------------
		case R.id.yw_payment_cj_card:		// 长江储蓄卡支付
			// From here on, the "yw" cases set their codes after highlighting, while the standard
			// cases set the code first; either order gives the same state.
			disableAllPayway();
			yw_card_select_id.setBackgroundResource(R.drawable.payment_select_selected);
			payment_selected_value = 1;
			break;
		case R.id.yw_payment_cpu:		// CPU支付
			disableAllPayway();
			yw_cpu_select_id.setBackgroundResource(R.drawable.payment_select_selected);
			payment_selected_value = 2;
			break;
		case R.id.yw_payment_uion:		// 银联卡支付
			disableAllPayway();
			yw_uion_select_id.setBackgroundResource(R.drawable.payment_select_selected);
			payment_selected_value = 3;
			break;
		case R.id.yw_payment_wx:		// 微信支付
			disableAllPayway();
			yw_wxpay_select_id.setBackgroundResource(R.drawable.payment_select_selected);
			payment_selected_value = 4;
			break;
		case R.id.yw_payment_alipay:		// 支付宝支付
			disableAllPayway();
			yw_alipay_select_id.setBackgroundResource(R.drawable.payment_select_selected);
			payment_selected_value = 5;
			break;
			
		default:
			break;
		}
	}
	
	// 完成收费操作，则跳转到下个页面
	private void goCharge() {
		// Each code is tested with its own if rather than else-if; only one value can match, so at
		// most one target is started.
		if (payment_selected_value == 6) {	// 现金收费
			
			try {
				Intent gc = new Intent(PrePaymentActivity1.this,
						CashConfirmActivity.class);
	
				// When several flags are true, only the first in this order adds its extras. With
				// none set, the Intent carries only the target class.
				if (getArrears) {
					setGetArrearsIntent(gc);
				} else if (getPay) {
					setGetPayIntent(gc);
				} else if (paySomeArrears) {
					setPaySomeArrearsIntent(gc);
				}
				startActivity(gc);
				this.finish();
			} catch (Exception e) {
				// Any exception here, including one thrown inside the set*Intent helpers, is only
				// logged; the target is not started and this screen stays open.
				Log.e("rtp", ""+e);
			}
		}

		// The parking-card target also receives "normal"="1", which is put before the mode extras.
		if (payment_selected_value == 82) {	// 停车卡刷卡支付
			Intent gc = new Intent(PrePaymentActivity1.this, MainActivity.class);
			gc.putExtra("normal", "1");
			try {
				
				if (getArrears) {
					setGetArrearsIntent(gc);
				} else if (getPay) {
					setGetPayIntent(gc);
				} else if (paySomeArrears) {
					setPaySomeArrearsIntent(gc);
				}

				startActivity(gc);
				this.finish();
			} catch (Exception ex) {
				Log.e("rtp",ex + "示例停车卡刷卡支付");
			}

		}
		if (payment_selected_value == 203) {		//杭州通，CPU卡收费
			Log.e("jdPay", "杭州市民卡支付");
			try {
				Intent gc = new Intent(PrePaymentActivity1.this,
						PaySMKActivity.class);
				if (getArrears) {
					setGetArrearsIntent(gc);
				} else if (getPay) {
					setGetPayIntent(gc);
				} else if (paySomeArrears) {
					setPaySomeArrearsIntent(gc);
				}
				// PaySMKActivity serves four codes here; the "payWaysSet" string (10, 8, 3 or 9)
				// is the only extra that tells it which payment was chosen.
				gc.putExtra("payWaysSet", "10");
				startActivity(gc);
				this.finish();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("jdPay", ex + "杭州市民卡支付");
			}
		}
		
		if (payment_selected_value == 3) {	//微信
			try {
				Intent gc = new Intent(PrePaymentActivity1.this,
						PaySMKActivity.class);
				if (getArrears) {
					setGetArrearsIntent(gc);
				} else if (getPay) {
					setGetPayIntent(gc);
				} else if (paySomeArrears) {
					setPaySomeArrearsIntent(gc);
				}
				gc.putExtra("payWaysSet", "8");
				startActivity(gc);
				this.finish();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("jdPay", ex + "微信支付");
			}
		}

		if (payment_selected_value == 5) {	//支付宝
			try {
				Intent gc = new Intent(PrePaymentActivity1.this,
						PaySMKActivity.class);

				if (getArrears) {
					setGetArrearsIntent(gc);
				} else if (getPay) {
					setGetPayIntent(gc);
				} else if (paySomeArrears) {
					setPaySomeArrearsIntent(gc);
				}
				gc.putExtra("payWaysSet", "3");
				startActivity(gc);
				this.finish();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("jdPay", ex + "支付宝支付");
			}
		}
		
		if (payment_selected_value == 300) {	// 电子钱包二维码支付
			try {
				Intent gc = new Intent(PrePaymentActivity1.this,
						PaySMKActivity.class);
				if (getArrears) {
					setGetArrearsIntent(gc);
				} else if (getPay) {
					setGetPayIntent(gc);
				} else if (paySomeArrears) {
					setPaySomeArrearsIntent(gc);
				}
				gc.putExtra("payWaysSet", "9");
				startActivity(gc);
				this.finish();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("jdPay", ex + "电子帐户钱包码支付");
			}
		}
		
		// Sends only the mode extras to PayZJNXActivity, with no "payWaysSet".
		if (payment_selected_value == 400) {	// 浙江农信App支付
			try {
				Intent gc = new Intent(PrePaymentActivity1.this,
						PayZJNXActivity.class);
				if (getArrears) {
					setGetArrearsIntent(gc);
				} else if (getPay) {
					setGetPayIntent(gc);
				} else if (paySomeArrears) {
					setPaySomeArrearsIntent(gc);
				}
				startActivity(gc);
				this.finish();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("jdPay", ex + "浙江农信app支付");
			}
		}
	}
	
	private void setGetArrearsIntent(Intent gc) {
		try {
			// Throws JSONException when the "evationlist" extra is not a JSON array; the catch
			// below then leaves gc without any arrears extras.
			JSONArray object = new JSONArray(getIntent().getStringExtra("evationlist"));

			// Only the first entry is used. An empty array throws here, so nothing is added.
			// Further entries are ignored in this mode.
			totalfees     = object.getJSONObject(0).getString("totalfees");	//总金额
			starttime     = object.getJSONObject(0).getString("starttime");	//开始时间
			endtime       = object.getJSONObject(0).getString("endtime");	//结束时间
			parkname      = object.getJSONObject(0).getString("parkname");	//停车场名字
			id            = object.getJSONObject(0).getString("id");			//缴费记录ID
			spaces        = object.getJSONObject(0).getString("spaces");		//闸机编号
			plates        = object.getJSONObject(0).getString("plates");		//车牌号

			// These fields were just overwritten from the list entry, so the outgoing fee, times
			// and plate come from the arrears record, not from the caller's own extras.
			gc.putExtra("getArrears", true);	//是否为补缴
			gc.putExtra("payWays", "getArrears");	//缴费类型
			gc.putExtra("cardType", "XJ");	//支付方式
			gc.putExtra("totalprices", totalfees);	//总金额
			gc.putExtra("totalfees", totalfees);	//总金额
			gc.putExtra("starttime", starttime);	//开始时间
			gc.putExtra("endtime", endtime);	//结束时间
			gc.putExtra("parkname", parkname);	//停车场名字
			gc.putExtra("id", id);				//缴费记录ID
			gc.putExtra("plates", plates);		//车牌号
			gc.putExtra("spaces", spaces);		//闸机编号
			// parkinglotno is not part of the list entry and keeps the value read in getExtra.
			gc.putExtra("parkinglotno", parkinglotno);		//停车场ID
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* intent添加getPay缴费类型及缴费所需参数
	 */
	private void setGetPayIntent(Intent gc) {
		// Sends both "parkId" and "spaces" with the same spaces value, and "totalprices" and
		// "totalfees" from the fields set in getExtra.
		gc.putExtra("getPay", true);	//是否为缴费
		gc.putExtra("payWays", "getPay");	//缴费类型
		gc.putExtra("totalprices", totalprices);	//总金额
		gc.putExtra("parkId", spaces);		//闸机编号
		gc.putExtra("id", id);			//缴费记录ID
		gc.putExtra("parkinglotno", parkinglotno);	//停车场ID
		gc.putExtra("parkname", parkname);	//停车场名字
		gc.putExtra("starttime", starttime);	//开始时间
		gc.putExtra("endtime", endtime);	//结束时间
		gc.putExtra("spaces", spaces);		//闸机编号
		gc.putExtra("plates", plates);		//车牌号
		gc.putExtra("totalfees", totalfees);	//总金额

		// In this mode the card type is always "IC" and cputypes is always "4", whatever the
		// caller sent.
		gc.putExtra("cardType", "IC");		//支付方式
		gc.putExtra("cputypes", "4");		//CPU读卡类型
		// duein and receivable come from the static fields; "received" is read directly from the
		// launching Intent, so it is null when absent.
		gc.putExtra("duein", duein);		//待缴
		gc.putExtra("receivable", receivable);	//应缴
		gc.putExtra("received", mIntent.getStringExtra("received"));	//已缴
	}

	// intent添加paySomeArrears，判断缴费类型，则针对补缴信息进行相加处理
	private void setPaySomeArrearsIntent(Intent gc) {
		// Several extras, such as "evationlist", "nowparkname" and "ctimes", are copied through
		// unchanged before the list is parsed.
		gc.putExtra("paySomeArrears", true);
		gc.putExtra("parkinglotno", parkinglotno);
		gc.putExtra("payWays", "paySomeArrears");
		gc.putExtra("evationlist", mIntent.getStringExtra("evationlist"));	//补缴列表
		gc.putExtra("nowparkname", mIntent.getStringExtra("nowparkname"));
		gc.putExtra("ctimes", mIntent.getStringExtra("ctimes"));
		// This "3" is overwritten by the cputypes field below once parsing succeeds, so it only
		// remains when the list fails to parse.
		gc.putExtra("cputypes", "3");		//CPU读卡类型
		try {
			// The same list is parsed again here to add up every entry, whereas
			// setGetArrearsIntent only reads the first.
			JSONArray object = new JSONArray(mIntent.getStringExtra("evationlist"));
			String recodid = "";
			String platess = "";
			BigDecimal total = new BigDecimal("0.00");

			// Each "totalfees" string is added as a BigDecimal, so no binary rounding builds up.
			// Ids are joined with a trailing comma, and platess ends up holding the last entry's
			// plate.
			for (int i = 0; i < object.length(); i++) {
				JSONObject ob = object.getJSONObject(i);
				String m = ob.getString("totalfees");	//待缴金额
				platess = ob.getString("plates");		//车牌号
				String id = ob.getString("id");			//缴费记录ID
				recodid += id + ",";

				BigDecimal b1 = new BigDecimal(m);
				total = total.add(b1);
			}
			// Rounds half-up to two places. For example, entries "1.5" and "2.255" sum to 3.755,
			// which becomes 3.76. The double then prints without trailing zeros, so 3.50 is sent
			// as "3.5".
			double f1 = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// "totalprices" gets four trailing spaces, while "totalfees" gets the bare number, as
			// in "3.76    " and "3.76".
			gc.putExtra("totalprices", f1 + "    ");
			gc.putExtra("totalfees", "" + f1);
			gc.putExtra("count", mIntent.getStringExtra("count"));
			// Drops the trailing comma, so ids "a" and "b" become "a,b". An empty list makes this
			// substring(0, -1), which throws StringIndexOutOfBoundsException; goCharge's catch
			// then logs it and does not start the target.
			gc.putExtra("id", recodid.substring(0, recodid.length() - 1));
			gc.putExtra("parkId", spaces);			//闸机编号
			gc.putExtra("card", card);
			gc.putExtra("spaces", spaces);
			gc.putExtra("cardType", "XJ");
			// Replaces the earlier "3" with the value read in getExtra, which may be null if the
			// caller did not send "cputypes".
			gc.putExtra("cputypes", cputypes);
			gc.putExtra("plates", platess);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//禁止所有支付方式操作
	private void disableAllPayway() {
		// Must use the same channel test as init: each branch touches only the icons that init
		// bound for that channel.
		if (RFCAApplication.channelName.equals("yw")) {
			yw_card_select_id.setBackgroundResource(R.drawable.payment_select_nomal);
			yw_cpu_select_id.setBackgroundResource(R.drawable.payment_select_nomal);
			yw_uion_select_id.setBackgroundResource(R.drawable.payment_select_nomal);
			yw_wxpay_select_id.setBackgroundResource(R.drawable.payment_select_nomal);
			yw_alipay_select_id.setBackgroundResource(R.drawable.payment_select_nomal);
		}else{
			img_rfcard.setBackgroundResource(R.drawable.payment_select_nomal);
			img_hzcard.setBackgroundResource(R.drawable.payment_select_nomal);
			img_cash.setBackgroundResource(R.drawable.payment_select_nomal);
			imgwx.setBackgroundResource(R.drawable.payment_select_nomal);
			imgali.setBackgroundResource(R.drawable.payment_select_nomal);
			img_wallet.setBackgroundResource(R.drawable.payment_select_nomal);
			img_zjnx.setBackgroundResource(R.drawable.payment_select_nomal);
		}
	}
	
	
	// -----------------------------------------------  yw渠道收费跳转  -----------------------------------
	private	void goChargeByYW(){
		Intent gc;
		// Codes 1, 2 and 3 all open Main3Activity with "normal"="1" and differ only in cardType
		// ("IC", "CAT", "YLSF"). Across modes, cputypes is "2" for arrears, "4" for getPay, "3"
		// for paySomeArrears, or else the incoming value.
		if (payment_selected_value == 1) {		// 长江储蓄支付
			gc = new Intent(PrePaymentActivity1.this, Main3Activity.class);
			gc.putExtra("normal", "1");
			// Unlike goCharge, there is no try around startActivity here, so only the JSON parsing
			// in the arrears branches is guarded.
			if (getArrears) {
				try {
					gc.putExtra("getArrears", getArrears);
					JSONArray object = new JSONArray(
							getIntent().getStringExtra("evationlist"));
					// The arrears details come from the first "evationlist" entry. If parsing
					// fails, the extras put so far stay on gc and the activity is still started.
					gc.putExtra("id", object.getJSONObject(0).getString("id"));
					// parkinglotno is sent as an empty string in arrears mode, not the value read
					// from the caller.
					gc.putExtra("parkinglotno", "");
					gc.putExtra("parkname", object.getJSONObject(0)
							.getString("parkname"));
					gc.putExtra("starttime", object.getJSONObject(0)
							.getString("starttime"));
					gc.putExtra("endtime", object.getJSONObject(0)
							.getString("endtime"));
					gc.putExtra("spaces", object.getJSONObject(0).getString(
							"spaces"));
					gc.putExtra("plates", object.getJSONObject(0).getString(
							"plates"));
					gc.putExtra("totalfees", object.getJSONObject(0).getString(
							"totalfees"));

					gc.putExtra("cardType", "IC");
					gc.putExtra("cputypes", "2");
				} catch (Exception ex) {
					Log.e("rtp", "-object-" + ex);
				}

			} else if (getPay) {
				gc.putExtra("getPay", getPay);
				gc.putExtra("id", getIntent().getStringExtra("id"));
				gc.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
				gc.putExtra("parkname", getIntent().getStringExtra("parkname"));
				gc.putExtra("starttime", getIntent().getStringExtra("starttime"));
				gc.putExtra("endtime", getIntent().getStringExtra("endtime"));
				gc.putExtra("spaces", getIntent().getStringExtra("spaces"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("totalfees", getIntent().getStringExtra("totalfees"));

				gc.putExtra("cardType", "IC");
				gc.putExtra("cputypes", "4");
			} else if (paySomeArrears) {
				gc.putExtra("evationlist", getIntent().getStringExtra("evationlist"));
				gc.putExtra("paySomeArrears", paySomeArrears);
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("nowparkname",getIntent().getStringExtra("nowparkname"));
				gc.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
				// "conut" is read as an int with a default of 1 and forwarded under the same key.
				gc.putExtra("conut", getIntent().getIntExtra("conut", 1));

				gc.putExtra("cardType", "IC");
				gc.putExtra("cputypes", "3");
			} else {
				// Plain charge with no mode flag set: only the card flag, spaces, plate and card
				// type are passed on.
				gc.putExtra("card", card);
				gc.putExtra("spaces", spaces);
				gc.putExtra("plates", getIntent().getStringExtra("plates"));

				gc.putExtra("cardType", "IC");
				gc.putExtra("cputypes", cputypes);
			}
			startActivity(gc);
			this.finish();
		}
		// Same flow as code 1, except cardType is "CAT" and a failed parse in arrears mode is
		// swallowed silently.
		if (payment_selected_value == 2) {		// CPU支付
			gc = new Intent(PrePaymentActivity1.this, Main3Activity.class);
			gc.putExtra("normal", "1");
			if (getArrears) {
				try {
					gc.putExtra("getArrears", getArrears);
					JSONArray object = new JSONArray(
							getIntent().getStringExtra("evationlist"));
					gc.putExtra("id", object.getJSONObject(0).getString("id"));
					gc.putExtra("parkinglotno", "");
					gc.putExtra("parkname", object.getJSONObject(0)
							.getString("parkname"));
					gc.putExtra("starttime", object.getJSONObject(0)
							.getString("starttime"));
					gc.putExtra("endtime", object.getJSONObject(0)
							.getString("endtime"));
					gc.putExtra("spaces", object.getJSONObject(0).getString(
							"spaces"));
					gc.putExtra("plates", object.getJSONObject(0).getString(
							"plates"));
					gc.putExtra("totalfees", object.getJSONObject(0).getString(
							"totalfees"));

					gc.putExtra("cardType", "CAT");
					gc.putExtra("cputypes", "2");
					// The log call sits inside the try, so a null "evationlist" extra fails here
					// as part of the guarded block.
					Log.e("rtp", "-object-"
							+ getIntent().getStringExtra("evationlist").toString());
				} catch (Exception ex) {
				}

			} else if (getPay) {
				gc.putExtra("getPay", getPay);
				gc.putExtra("id", getIntent().getStringExtra("id"));
				gc.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
				gc.putExtra("parkname", getIntent().getStringExtra("parkname"));
				gc.putExtra("starttime", getIntent().getStringExtra("starttime"));
				gc.putExtra("endtime", getIntent().getStringExtra("endtime"));
				gc.putExtra("spaces", getIntent().getStringExtra("spaces"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("totalfees", getIntent().getStringExtra("totalfees"));

				gc.putExtra("cardType", "CAT");
				gc.putExtra("cputypes", "4");
			} else if (paySomeArrears) {
				gc.putExtra("evationlist",getIntent().getStringExtra("evationlist"));
				gc.putExtra("paySomeArrears", paySomeArrears);
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("nowparkname",getIntent().getStringExtra("nowparkname"));
				gc.putExtra("ctimes", getIntent().getStringExtra("ctimes"));

				gc.putExtra("cardType", "CAT");
				gc.putExtra("cputypes", "3");
			} else {
				gc.putExtra("card", card);
				gc.putExtra("spaces", spaces);
				gc.putExtra("plates", getIntent().getStringExtra("plates"));

				gc.putExtra("cardType", "CAT");
				gc.putExtra("cputypes", cputypes);
			}
			startActivity(gc);
			this.finish();
		}
		if (payment_selected_value == 3) {		// 银联卡支付
			gc = new Intent(PrePaymentActivity1.this, Main3Activity.class);
			gc.putExtra("normal", "1");
			if (getArrears) {
				gc.putExtra("getArrears", getArrears);
				// This arrears branch copies the caller's own extras and does not parse
				// "evationlist", unlike codes 1 and 2.
				gc.putExtra("id", getIntent().getStringExtra("id"));
				gc.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
				gc.putExtra("parkname", getIntent().getStringExtra("parkname"));
				gc.putExtra("starttime", getIntent().getStringExtra("starttime"));
				gc.putExtra("endtime", getIntent().getStringExtra("endtime"));
				gc.putExtra("spaces", getIntent().getStringExtra("spaces"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("totalfees", getIntent().getStringExtra("totalfees"));

				// Electronic payment sends "YLSF" on every branch.
				gc.putExtra("cardType", "YLSF");
				gc.putExtra("cputypes", "2");
			} else if (getPay) {
				gc.putExtra("getPay", getPay);
				gc.putExtra("id", getIntent().getStringExtra("id"));
				gc.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
				gc.putExtra("parkname", getIntent().getStringExtra("parkname"));
				gc.putExtra("starttime", getIntent().getStringExtra("starttime"));
				gc.putExtra("endtime", getIntent().getStringExtra("endtime"));
				gc.putExtra("spaces", getIntent().getStringExtra("spaces"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("totalfees", getIntent().getStringExtra("totalfees"));

				gc.putExtra("cardType", "YLSF");
				gc.putExtra("cputypes", "4");
			} else if (paySomeArrears) {
				gc.putExtra("evationlist", getIntent().getStringExtra("evationlist"));
				gc.putExtra("paySomeArrears", paySomeArrears);
				gc.putExtra("nowparkname",getIntent().getStringExtra("nowparkname"));
				gc.putExtra("ctimes", getIntent().getStringExtra("ctimes"));

				gc.putExtra("cardType", "YLSF");
				gc.putExtra("cputypes", "3");
			} else {
				gc.putExtra("card", card);
				gc.putExtra("spaces", spaces);
				gc.putExtra("plates", getIntent().getStringExtra("plates"));

				gc.putExtra("cardType", "YLSF");
				gc.putExtra("cputypes", cputypes);
			}
			startActivity(gc);
			this.finish();
		}
		// WeChat and Alipay test paySomeArrears before getArrears, the reverse of the other
		// branches, so that order decides when both flags are set.
		if (payment_selected_value == 4) {		// 微信支付
			gc = new Intent(PrePaymentActivity1.this, WXPay.class);
			if (paySomeArrears) {
				gc.putExtra("evationlist",getIntent().getStringExtra("evationlist"));
				gc.putExtra("paySomeArrears", paySomeArrears);
				gc.putExtra("nowparkname",getIntent().getStringExtra("nowparkname"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
				
				gc.putExtra("cardType", "IC");
				gc.putExtra("cputypes", "3");
			} else if (getArrears) {
				try {
					gc.putExtra("getArrears", getArrears);
					JSONArray object = new JSONArray(getIntent().getStringExtra("evationlist"));
					gc.putExtra("id", object.getJSONObject(0).getString("id"));
					gc.putExtra("parkinglotno", "");
					gc.putExtra("parkname", object.getJSONObject(0)
							.getString("parkname"));
					gc.putExtra("starttime", object.getJSONObject(0)
							.getString("starttime"));
					gc.putExtra("endtime", object.getJSONObject(0).getString(
							"endtime"));
					gc.putExtra("spaces", object.getJSONObject(0).getString(
							"spaces"));
					gc.putExtra("plates", object.getJSONObject(0).getString(
							"plates"));
					gc.putExtra("totalfees", object.getJSONObject(0).getString(
							"totalfees"));

					gc.putExtra("cardType", "WX");
					Log.e("rtp", "-object-"+ getIntent().getStringExtra("evationlist").toString());
				} catch (Exception ex) {
				}

			} else {
				// Covers getPay and the plain case alike; "totalprices" is filled from the
				// caller's "totalfees" extra, so both keys carry the same amount.
				gc.putExtra("totalprices", getIntent().getStringExtra("totalfees"));
				gc.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
				gc.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
				gc.putExtra("parkname", getIntent().getStringExtra("parkname"));
				gc.putExtra("starttime", getIntent().getStringExtra("starttime"));
				gc.putExtra("endtime", getIntent().getStringExtra("endtime"));
				gc.putExtra("spaces", getIntent().getStringExtra("spaces"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("id", getIntent().getStringExtra("id"));
			}
			startActivity(gc);
			this.finish();
		}

		// Alipay mirrors the WeChat branch above, differing only in its target class and its
		// arrears cardType.
		if (payment_selected_value == 5) {		// 支付宝支付
			gc = new Intent(PrePaymentActivity1.this, AliPay.class);
			if (paySomeArrears) {
				gc.putExtra("evationlist", getIntent().getStringExtra("evationlist"));
				gc.putExtra("paySomeArrears", paySomeArrears);
				gc.putExtra("nowparkname",getIntent().getStringExtra("nowparkname"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
				
				gc.putExtra("cardType", "IC");
				gc.putExtra("cputypes", "3");
			} else if (getArrears) {
				try {
					gc.putExtra("getArrears", getArrears);
					JSONArray object = new JSONArray(getIntent().getStringExtra("evationlist"));
					gc.putExtra("id", object.getJSONObject(0).getString("id"));
					gc.putExtra("parkinglotno", "");
					gc.putExtra("parkname", object.getJSONObject(0).getString("parkname"));
					gc.putExtra("starttime", object.getJSONObject(0).getString("starttime"));
					gc.putExtra("endtime", object.getJSONObject(0).getString("endtime"));
					gc.putExtra("spaces", object.getJSONObject(0).getString("spaces"));
					gc.putExtra("plates", object.getJSONObject(0).getString("plates"));
					gc.putExtra("totalfees", object.getJSONObject(0).getString("totalfees"));

					gc.putExtra("cardType", "ALIPAY");
					Log.e("rtp","-object-"+ getIntent().getStringExtra("evationlist").toString());
				} catch (Exception ex) {
				}

			} else {
				gc.putExtra("totalprices", getIntent().getStringExtra("totalfees"));
				gc.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
				gc.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
				gc.putExtra("parkname", getIntent().getStringExtra("parkname"));
				gc.putExtra("starttime", getIntent().getStringExtra("starttime"));
				gc.putExtra("endtime", getIntent().getStringExtra("endtime"));
				gc.putExtra("spaces", getIntent().getStringExtra("spaces"));
				gc.putExtra("plates", getIntent().getStringExtra("plates"));
				gc.putExtra("id", getIntent().getStringExtra("id"));
			}

			startActivity(gc);
			this.finish();
		}
	}

	// ---------------------------------------------------  yw 功能结束    -----------------------------------------------------------------

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignores auto-repeated back events, so holding the key finishes the activity once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		// Returns false for every key and never calls super, so this method consumes no key event
		// itself.
		return false;
	}

	@Override
	public void onDestroy() {
		// Only calls through to super.
		super.onDestroy();
	}
}
