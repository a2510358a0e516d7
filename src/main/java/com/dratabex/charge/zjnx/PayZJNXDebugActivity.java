/*
 * Shows the payment request fields that the launching activity passed in its extras, then answers
 * with a simulated payment result. onCreate formats the extras into the text view. Each button or
 * the back key ends the screen. The sure and cancel buttons both return RESULT_OK with a fake
 * response bundle. btnBack returns RESULT_CANCELED with no data.
 */
package com.dratabex.charge.zjnx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.util.ExitApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class PayZJNXDebugActivity extends Activity implements android.view.View.OnClickListener, TextToSpeech.OnInitListener {
	private boolean DEBUG = false;

	private Button btnBack;

	private Button btn_test_pay_sure;
	private Button btn_test_pay_cancel;

	private TextView recv_bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_zjnx_debug);

		ExitApplication.addActivity(this);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btn_test_pay_sure = (Button) findViewById(R.id.btn_test_pay_sure);
		btn_test_pay_sure.setOnClickListener(this);

		btn_test_pay_cancel = (Button) findViewById(R.id.btn_test_pay_cancel);
		btn_test_pay_cancel.setOnClickListener(this);

		recv_bundle = (TextView) findViewById(R.id.recv_bundle);

		// Builds one "key:value" line per request field. The launching intent must carry extras,
		// because the bundle is read without a check. getInt yields 0 for a missing trans_tp, so
		// that case also prints the trans_code line.
		StringBuilder sp = new StringBuilder();
		Bundle bundle = this.getIntent().getExtras();
		int trans_tp = bundle.getInt("trans_tp");
		sp.append(String.format("trans_tp:%d\n", trans_tp));
		if (trans_tp == 0) {
			sp.append(String.format("trans_code:%s\n", bundle.getString("trans_code")));
		}
		sp.append(String.format("trans_amt:%s\n", bundle.getString("trans_amt")));
		sp.append(String.format("caller_id:%s\n", bundle.getString("caller_id")));
		sp.append(String.format("caller_secret:%s\n", bundle.getString("caller_secret")));
		sp.append(String.format("goods_abs:%s\n", bundle.getString("goods_abs")));
		sp.append(String.format("goods_detail:%s\n", bundle.getString("goods_detail")));
		sp.append(String.format("control_info:%s\n", bundle.getString("control_info")));
		// print_pages shows 0 when absent, while absent string fields are formatted as the text
		// "null".
		sp.append(String.format("print_pages:%d\n", bundle.getInt("print_pages", 0)));
		sp.append(String.format("discountable_amount:%s\n", bundle.getString("discountable_amount")));
		sp.append(String.format("undiscountable_amount:%s\n", bundle.getString("undiscountable_amount")));
		recv_bundle.setText(sp.toString());
	}

	@Override
	public void onInit(int status) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle data;
		switch (v.getId()) {
		case R.id.btnBack:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;

		case R.id.btn_test_pay_sure: {
			intent = new Intent();
			data = new Bundle();
			data.putString("resp_code", "00");
			data.putString("resp_msg", "交易成功");

			// The reported amount is fixed and does not echo the trans_amt that was received.
			data.putString("trans_amt", "0.01");
			// One 14-digit yyyyMMddHHmmss stamp feeds every identifier below, so the platform
			// number, reference number, time and order number all match each other.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String sss = sdf.format(new Date());
			data.putString("plat_trans_no", "PLT" + sss);
			data.putString("retri_ref_no", "RT" + sss);
			data.putString("trans_time", sss);
			data.putString("order_no", "NO" + sss);

			intent.putExtras(data);
			setResult(Activity.RESULT_OK, intent);

			finish();
		}
			break;

		case R.id.btn_test_pay_cancel: {
			intent = new Intent();
			data = new Bundle();
			// This failure is still returned as RESULT_OK, so callers must tell success from
			// failure by resp_code: "00" versus "E66".
			data.putString("resp_code", "E66");
			data.putString("resp_msg", "交易失败，用户余额不足");
			intent.putExtras(data);
			setResult(Activity.RESULT_OK, intent);

			finish();
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
