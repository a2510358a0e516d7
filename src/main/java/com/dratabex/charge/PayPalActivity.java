/*
 * Takes payment for one or more charge records by Alipay barcode. It shows the total from the
 * launching intent, speaks a prompt to scan the payer's code, and then waits for broadcasts. A
 * "BarCodeReceiverZFB" broadcast carries a scanned code, which BarcodePayThread posts with the
 * order data to the server, mapping the reply's result string to a message code. An
 * "AlipaySuccessReceiver" broadcast whose id equals this activity's id sends code 5, on which the
 * handler updates or deletes the local charge records and opens ChargeSuccessDialog. The handler
 * runs on the main thread, so dialogs, toasts and the record update happen there, while the
 * request and its one record lookup run on the worker.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

@SuppressLint("NewApi")
public class PayPalActivity extends Activity implements View.OnClickListener,
        TextToSpeech.OnInitListener {
    private Button btnBack, btnSure, btn_scanBarcode;
    private RFCADao dao;
    /**
     * All but username are copied from the launching intent's extras in onCreate; id may hold
     * several charge ids joined by commas, and only the first is looked up in the database.
     */
    private String username, id, totalprices, spaces, endtime;
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Created once in onCreate and reused: shown while a barcode payment request is in flight, and
     * dismissed by each handled message code and in onDestroy.
     */
    private Dialog mProgressDialog;
    private TextToSpeech tts;
    private IntentFilter intentFilter;
    private PayPalSuccessReceiver payPalSuccessReceiver;
    private TextView tv_money, tv_paystate;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_paypal);
        ExitApplication.addActivity(this);
        sharedPreferences = getSharedPreferences("rfca_config",
                MODE_PRIVATE);
        // The activity itself is the init listener, so the spoken prompt in onInit plays only once
        // the engine reports it is ready.
        tts = new TextToSpeech(this, this);
        dao = RFCAApplication.instance.getRfcaDao();
        // The name sent with each payment request is that of the user record returned by
        // queryUserByNewTime.
        username = dao.queryUserByNewTime().getUserName();
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSure = (Button) findViewById(R.id.btn_pal_pay_sure);
        btn_scanBarcode = (Button) findViewById(R.id.btn_scanBarcode);
        tv_money = (TextView) findViewById(R.id.money_id);
        tv_paystate = (TextView) findViewById(R.id.paystateid);
        mProgressDialog = new Dialog(PayPalActivity.this,
                R.style.theme_dialog_alert);
        id = getIntent().getStringExtra("id");
        totalprices = getIntent().getStringExtra("totalprices");
        spaces = getIntent().getStringExtra("spaces");
        endtime = getIntent().getStringExtra("endtime");
        // 元 is the yuan unit appended to the displayed amount.
        tv_money.setText(totalprices + "元");
        btnBack.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btn_scanBarcode.setOnClickListener(this);
        intentFilter = new IntentFilter();
        payPalSuccessReceiver = new PayPalSuccessReceiver();
        intentFilter.addAction("AlipaySuccessReceiver");
        intentFilter.addAction("BarCodeReceiverZFB");
        // Passing the app's broadcast permission limits senders to those holding
        // ReceiverConstant.APP_BROADCAST; onDestroy unregisters the receiver.
        registerReceiver(payPalSuccessReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        // Finishes on the first back press only, ignoring repeats from a held key, and returns
        // false so the key is not marked consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back button has an action here; the other buttons fall through to default.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog opened for a pending request from outliving the
        // activity's window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (payPalSuccessReceiver != null) {
            unregisterReceiver(payPalSuccessReceiver);
        }
    }

    // 初始化语音合成接口
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Chinese is selected before speaking the prompt to scan the Alipay payment code; any
            // exception from speak is swallowed so the payment screen keeps working.
            tts.setLanguage(Locale.CHINA);
            try {
                tts.speak("请扫描支付宝付款码", TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registered without a scheduler, so onReceive runs on the main thread and may set view text
     * directly.
     */
    private class PayPalSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AlipaySuccessReceiver")) {
                String receiveid = intent.getStringExtra("id");
                // The id extra must equal this activity's whole id string, so a combined id such
                // as "3,4" matches only "3,4".
                if (receiveid.equals(id)) {
                    // Code 5 drives the record update and success dialog in the handler, while the
                    // status text turns to the success wording and colour here.
                    handler.sendEmptyMessage(5);
                    tv_paystate.setText("收款成功");
                    tv_paystate.setTextColor(getResources().getColor(
                            R.color.charge_success));
                }
            }
            if (intent.getAction().equals("BarCodeReceiverZFB")) {
                String barcodenumber = intent.getStringExtra("barcodenumber");
                Log.e("payWays", "支付宝" + barcodenumber);
                // The dialog is shown before the thread starts and stays up until the handler
                // receives a result code.
                HelperUtil.customDialogShow(mProgressDialog,
                        PayPalActivity.this, "正在收款,请稍候...");
                new BarcodePayThread(barcodenumber).start();
            }
        }
    }

    // 用工线程请求网络判断是否支付成功
    private class BarcodePayThread extends Thread {
        private String dynamic_id;

        public BarcodePayThread(String dynamic_id) {
            this.dynamic_id = dynamic_id;
        }

        @Override
        public void run() {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                // The scanned code goes out as WIDdynamic_id and the full comma-joined id string
                // as the trade number WIDout_trade_no.
                map.put("WIDdynamic_id", dynamic_id);
                map.put("WIDout_trade_no", id);
                map.put("WIDtotal_fee", totalprices);
                map.put("outtime", endtime);
                // Only the first id is used to read the space state sent as evation; for id
                // "12,13" record 12 is looked up.
                String[] ids = id.split(",");
                String state = dao.queryChargeByID(ids[0]).getSpacestate();
                map.put("evation", state);
                String address = OkHttpURLResponse.getServerAddress() + HttpURLUtil.QRPayCode;
                int remainstate = PreferencesUtils.getInt(PayPalActivity.this,
                        "remainstate");
                // A stored -1 is sent as 1; any other stored value passes through unchanged.
                if (remainstate == -1) {
                    remainstate = 1;
                }
                map.put("remainstate", String.valueOf(remainstate));
                JSONObject jsonObject = new JSONObject(HelperUtil.PostRequest(
                        address, map));
                // An empty JSON object, or a result string other than the five checked below,
                // sends no message, so the progress dialog stays shown.
                if (jsonObject.length() > 0) {
                    String result = jsonObject.getString("result");
                    // Codes sent per result: ORDER_FAIL 0, ORDER_SUCCESS_PAY_FAIL 2,
                    // ORDER_SUCCESS_PAY_INPROCESS 3, UNKNOWN -1, ORDER_SUCCESS_PAY_SUCCESS 1.
                    if (result.equals("ORDER_FAIL")) {
                        handler.sendEmptyMessage(0);
                    }
                    if (result.equals("ORDER_SUCCESS_PAY_FAIL")) {
                        handler.sendEmptyMessage(2);
                    }
                    if (result.equals("ORDER_SUCCESS_PAY_INPROCESS")) {
                        handler.sendEmptyMessage(3);
                    }
                    if (result.equals("UNKNOWN")) {
                        handler.sendEmptyMessage(-1);
                    }
                    if (result.equals("ORDER_SUCCESS_PAY_SUCCESS")) {
                        handler.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("支付宝下单报错" + e);
                // Any failure in the block, whether the request, JSON parsing, a missing result
                // key or a missing charge record, ends as code 4 and its network or server error
                // toast.
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch views and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("支付宝处理结果未知", PayPalActivity.this);
                    break;
                case 0:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("支付宝下单失败", PayPalActivity.this);
                    break;
                case 1:
                    // Server-reported success stores "false" under the key given by the intent's
                    // plates extra in rfca_config, written synchronously by commit; this branch
                    // shows no toast and changes no charge record.
                    SharedPreferences.Editor editor2 = sharedPreferences.edit();
                    editor2.putString(
                            getIntent().getStringExtra("plates"), "false");
                    editor2.commit();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("支付宝下单成功支付失败", PayPalActivity.this);
                    break;
                case 3:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("支付宝下单成功支付处理中", PayPalActivity.this);
                    break;
                case 4:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("请检查网络是否可用或服务器故障", PayPalActivity.this);
                    break;
                case 5:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // Reached from the success broadcast. If the first record's state is "-1",
                    // every listed id is deleted; otherwise only the first record is refreshed
                    // with spaces, total price, the current time and the end time.
                    String[] idss = id.split(",");
                    String state = dao.queryChargeByID(idss[0]).getSpacestate();
                    if (state != null && state.equals("-1")) {
                        for (int i = 0; i < idss.length; i++) {
                            dao.delChargeID(idss[i]);
                        }
                    } else {
                        dao.chargeRefreash("", idss[0], "", spaces,
                                totalprices, "", HelperUtil.printTime(),
                                "0", "2", "", endtime, "", String.valueOf(5));
                    }
                    // The dialog receives the first id and the state read before the update, so
                    // after deleting a group it still gets "-1" as evation.
                    Intent intentnew = new Intent(PayPalActivity.this,
                            ChargeSuccessDialog.class);
                    intentnew.putExtra("totalprices", totalprices);
                    intentnew.putExtra("spaces", spaces);
                    intentnew.putExtra("id", idss[0]);
                    intentnew.putExtra("tag",
                            PublicConstant.ChargePaypalSuccessDialogTag);
                    intentnew.putExtra("evation", state);
                    startActivity(intentnew);
                    break;
                default:
                    break;
            }
        }
    };
}
