/*
 * Shows a confirmation screen for a card charge, filled in from the card type code and fee passed
 * in the launching intent. Cancel only closes the screen. Confirm sends an app-wide broadcast and
 * then closes.
 */
package com.selnoto.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;

public class CPUConfirmActivity extends Activity{

	private TextToSpeech tts;
	private TextView content;
	private Button btnCancel;
	private Button btnSure;
	private String cardtype;
	private String totalfees;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpuconfirm);
		content = (TextView) findViewById(R.id.remind_text);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSure = (Button) findViewById(R.id.btnConfirm);
	    // Both extras are required: a missing "cardtype" throws at the first equals below.
	    cardtype=getIntent().getStringExtra("cardtype");
	    totalfees=getIntent().getStringExtra("totalfees");
	    // Codes 01 and 04 get the same label, and any other code is shown as it came.
	    if(cardtype.equals("01"))cardtype="充值卡";
	    if(cardtype.equals("02"))cardtype="小区月卡";
	    if(cardtype.equals("03"))cardtype="通用月卡";
	    if(cardtype.equals("04"))cardtype="充值卡";
		content.setText("卡类型为:"+cardtype+",应收费:"+totalfees+"元,您确定要刷卡吗?");
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast carries only its action name, with no card or fee data.
				Intent in=new Intent("ConfirmCPUReceiver");
				sendBroadcast(in);
				finish();
			}
		});
	
	}
}
