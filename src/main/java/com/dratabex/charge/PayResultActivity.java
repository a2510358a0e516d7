/*
 * Shows the outcome of a charge payment that arrives in Intent extras. On success it shows the
 * amount. Unless a preference keyed by the space extra equals "1", it also reports the car's exit
 * through OkHttpURLResponse.CarOut on a worker thread and then broadcasts
 * "ChargeListUpdateReceiver". On failure it shows a failure message and an error icon. initView
 * must run before viewSet, because viewSet reads the intent and the views that initView caches.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import utiles.OkHttpURLResponse;

public class PayResultActivity extends Activity {

    /**
     * Cached by initView so that viewSet and the background Runnable can read extras after
     * onCreate returns.
     */
    private Intent intent;
    private TextView pay_text, pay_money, pay_state, pay_num;
    private Button pay_finish;
    String isDeal;
    String isQF;
    private ImageView logo_charge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors from inflation or setup are only logged with tag "jd", so the screen can stay
        // open partly filled instead of crashing.
        try {
            setContentView(R.layout.charging_layout);
            initView();
            viewSet();
        } catch (Exception e) {
            Log.e("jd", e + "-----------------------------");
        }

    }

    private void initView() {
        intent = getIntent();
        pay_text = (TextView) findViewById(R.id.pay_text);
        pay_money = (TextView) findViewById(R.id.pay_money);
        pay_state = (TextView) findViewById(R.id.pay_state);
        pay_num = (TextView) findViewById(R.id.pay_num);
        pay_finish = (Button) findViewById(R.id.pay_finish);
        logo_charge = (ImageView) findViewById(R.id.logo_charge);
        pay_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void viewSet() {
        try {
            isDeal = intent.getStringExtra("isDeal");
            isQF = intent.getStringExtra("isQF");
            // A missing isDeal extra makes this throw NullPointerException, which the catch below
            // logs. Any value other than "ok" takes the failure branch.
            if (isDeal.equals("ok")) {
                pay_money.setText("￥ " + intent.getStringExtra("money"));
                // Declared final because the anonymous Runnable captures it. The same value serves
                // as the preference key and as the parkingno sent to the server.
                final String geo_state = intent.getStringExtra("space");
                if (!(PreferencesUtils.getString(
                        PayResultActivity.this.getApplicationContext(),
                        geo_state).equals("1")))
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("recordid", intent.getStringExtra("id"));
                            map.put("parkingno", geo_state);
                            // The exit time comes from the endtime extra, passed through
                            // HelperUtil's parse and format calls, rather than from the device
                            // clock.
                            map.put("exitTime",
                                    HelperUtil.DateConvertString2(HelperUtil
                                            .StringConvertDate(intent
                                                    .getStringExtra("endtime"))));
                            OkHttpURLResponse.CarOut(map,
                                    PayResultActivity.this
                                            .getApplicationContext());
                            // Sent on the worker thread after CarOut returns, so listeners refresh
                            // the charge list only after the exit call has finished.
                            sendBroadcast(new Intent("ChargeListUpdateReceiver"));
                        }
                    }).start();
            } else {
                // The text reads "payment failed", and the amount is still shown below it.
                pay_state.setText("支付失败");
                logo_charge.setBackground(getResources().getDrawable(
                        R.drawable.err_pay));
                pay_money.setText("￥ " + intent.getStringExtra("money"));
            }
        } catch (Throwable e) {
            Log.e("jd", e + "");
        }

    }
}
