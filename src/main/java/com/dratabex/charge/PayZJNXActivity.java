/*
 * Lets an operator collect a parking fee through an external payment activity. A four-item grid
 * picks the channel, and every channel but the first then asks for payment code or scan.
 * startCallZJNXApp looks that pair up in a JSON config, which is built in or read from zjnx.xml,
 * and launches the payment for result. On success an UploadRecord thread posts the transaction to
 * the server and, depending on payWays and a stored preference, may also record the car's exit. It
 * then signals the handler, which opens ChargeSuccessDialog or shows a message. The launch
 * Intent's extras, read once in getExtra, feed every later step.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.charge.zjnx.PayZJNXDebugActivity;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import utiles.OkHttpURLResponse;

/**
 * Handles the back button through onClick; the text-to-speech init callback does nothing.
 */
@SuppressLint("NewApi")
public class PayZJNXActivity extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener
{
    private Button btnBack;
    private UploadRecord upRecord;

    /**
     * Filled from the launching Intent in getExtra; payWays decides which follow-up UploadRecord
     * runs ("getPay", "paySomeArrears", "getArrears" or none).
     */
    private String id, ctimes, totalprices, payWays, price, spaces, starttime, endtime, parkname, plates, photourl,
            nowparkname, payway;
    /**
     * single comes from extra "single" (default true) and picks whether case 17 forwards
     * totalprices or price; chargeway comes from "chway" (default false).
     */
    private boolean single, chargeway;
    /**
     * Channel label set on each grid click and forwarded to ChargeSuccessDialog as "cardType".
     */
    private String payWaysSet;

    /**
     * DEBUG and AMOUNT keep these defaults unless the config contains "DEBUG" or "AMOUNT" keys.
     */
    private boolean DEBUG = false;
    private String AMOUNT = null;

    private GridView gview;
    private SimpleAdapter sim_adapter;
    private List<Map<String, Object>> data_list;
    /**
     * Parsed payment config; stays null when parsing fails, and then every selection leaves type
     * at "-1" and launches nothing.
     */
    private JSONObject js_paytype;

    /**
     * icon and iconName are parallel arrays: grid position i shows icon[i] with iconName[i], and
     * that position is the payment_channel the click handler switches on, so both arrays must keep
     * the same length and order.
     */
    private int[] icon = { R.drawable.payment_union, R.drawable.payment_zjnx, R.drawable.payment_alipay, R.drawable.payment_wx };

    /**
     * Code uploaded as "payType"; it does not equal the grid position (position 1 gives "4",
     * position 3 gives "1").
     */
    private String payWayZJNX;

    private String[] iconName = { "银行卡支付", "丰收互联", "支付宝", "微信支付" };

    /**
     * Request code that onActivityResult checks before reading a payment result.
     */
    private final int CMD_PAY = 9;


    private Dialog mProgressDialog;
    private Intent mIntent;
    /**
     * receivable and received are static, so all instances share them and each getExtra call
     * overwrites them.
     */
    private static String receivable;
    private static String received;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_zjnx);
        ExitApplication.addActivity(this);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        gview = (GridView) findViewById(R.id.gview);

        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, final int payment_channel, long id) {

                // Maps the clicked grid position to the upload code and label, e.g. position 2
                // gives payWayZJNX "2" and payWaysSet "ZFB"; any other position falls back to the
                // first channel's values.
                switch (payment_channel)
                {
                    case 0:
                        payWayZJNX = "0";
                        payWaysSet = "BANK";
                        break;
                    case 1:
                        payWayZJNX = "4";
                        payWaysSet = "ZJNX";
                        break;
                    case 2:
                        payWayZJNX = "2";
                        payWaysSet = "ZFB";
                        break;
                    case 3:
                        payWayZJNX = "1";
                        payWaysSet = "WX";
                        break;
                    default:
                        payWayZJNX = "0";
                        payWaysSet = "BANK";
                        break;
                }

                // Position 0 skips the method dialog and always uses pay_method 1, so its config
                // key is "1_1".
                if (payment_channel == 0) {
                    // 银行卡直接发起交易
                    startCallZJNXApp(0, 1);
                } else {
                    // 其他通道先选择付款码或扫一扫
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayZJNXActivity.this);
                    final String[] selections = { "付款码", "扫一扫" };
                    // which indexes selections; the label is compared back to pick pay_method 1
                    // for payment code or 2 for scan, and startCallZJNXApp combines it with the
                    // channel into a config key.
                    builder.setItems(selections, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int pay_method;
                            if (selections[which].equals("付款码")) {
                                pay_method = 1;
                            } else if (selections[which].equals("扫一扫")) {
                                pay_method = 2;
                            } else {
                                return;
                            }
                            startCallZJNXApp(payment_channel, pay_method);
                        }
                    });
                    builder.show();
                }
            }
        });

        // The list must exist before getData appends to it, and before the adapter binds to it.
        data_list = new ArrayList<Map<String, Object>>();

        getData();
        String[] from = { "image", "text" };

        int[] to = { R.id.payment_item_image, R.id.payment_item_text };
        // SimpleAdapter copies each map's "image" and "text" values into the item layout's image
        // and text views, in the order of from and to.
        sim_adapter = new SimpleAdapter(this, data_list, R.layout.payment_zjnx_item, from, to);
        gview.setAdapter(sim_adapter);

        // Built-in config whose keys are "<channel+1>_<method>" and whose values are transaction
        // types, e.g. key "3_2" yields "21".
        String payConfig = "{\"1_1\":\"0\",\"1_2\":\"0\",\"2_1\":\"42\",\"2_2\":\"41\",\"3_1\":\"22\",\"3_2\":\"21\",\"4_1\":\"12\",\"4_2\":\"11\"}";

        String filePath = PublicConstant.XmlFilePath + "zjnx.xml";
        File fl = new File(filePath);
        // A zjnx.xml file replaces the built-in string entirely rather than merging with it, so it
        // must hold every key the grid can produce; a missing key makes that choice do nothing.
        if (fl.exists()) {
            payConfig = HelperUtil.readFileAll(filePath);
        }

        if (payConfig != null) {
            try {
                js_paytype = JSON.parseObject(payConfig);
                // DEBUG is enabled only by the exact string "1"; any other value turns it off.
                if (js_paytype.containsKey("DEBUG")) {
                    DEBUG = js_paytype.getString("DEBUG").equals("1");
                }
                if (js_paytype.containsKey("AMOUNT")) {
                    AMOUNT = js_paytype.getString("AMOUNT");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("zjnx", "转换支付方式异常: " + e.getMessage());
                js_paytype = null;
            }
        }

        // Runs after the config is loaded; the grid is clickable already, but clicks are handled
        // only after onCreate returns, so the extras are in place before any payment starts.
        getExtra();
    }


    @Override
    public void onInit(int i) {

    }

    /**
     * Appends one map per icon on each call, so a second call would show every channel twice.
     */
    public List<Map<String, Object>> getData() {
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("image", icon[i]);
            map.put("text", iconName[i]);

            data_list.add(map);
        }
        return data_list;
    }

    /**
     * Also creates the progress dialog that onActivityResult shows and the handler and upload
     * thread later dismiss.
     */
    private void getExtra() {
        mProgressDialog = new Dialog(PayZJNXActivity.this, R.style.theme_dialog_alert);


        mIntent = getIntent();
        id = mIntent.getStringExtra("id");
        totalprices = mIntent.getStringExtra("totalfees");
        spaces = mIntent.getStringExtra("spaces");
        endtime = mIntent.getStringExtra("endtime");
        payWays = mIntent.getStringExtra("payWays");
        starttime = mIntent.getStringExtra("starttime");
        parkname = mIntent.getStringExtra("parkname");
        plates = mIntent.getStringExtra("plates");
        receivable = mIntent.getStringExtra("receivable");
        received = mIntent.getStringExtra("received");
        ctimes = mIntent.getStringExtra("ctimes");
        parkname = mIntent.getStringExtra("parkname");
        payway = mIntent.getStringExtra("payWays");
        photourl = mIntent.getStringExtra("photourl");
        nowparkname = mIntent.getStringExtra("nowparkname");
        chargeway = mIntent.getBooleanExtra("chway", false);
        // Defaults to true, so a caller that omits "single" gets the total-price branch in case
        // 17.
        single = mIntent.getBooleanExtra("single", true);
        payWays = mIntent.getStringExtra("payWays");
        price = mIntent.getStringExtra("price");

    }

    /**
     * Appends one line of the form "timestamp | info" to zjnx.log under PublicConstant.LogPath,
     * encoded as UTF-8; a write failure is only logged, so payment flow continues regardless.
     */
    private void log_zjnx(String info) {
        String zjnxlog = PublicConstant.LogPath + "zjnx.log";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String _info = sdf.format(new Date()) + " | " + info + "\n";

        try {
            // Opened in append mode so earlier entries survive.
            FileOutputStream fos = new FileOutputStream(zjnxlog, true);
            fos.write(_info.getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zjnx", "zjnx写日志异常:" + e.getMessage());
        }
    }

    /**
     * Resolves the transaction type for a channel and method, builds the request Bundle and starts
     * the payment activity; with no mapping it returns without any message.
     */
    private void startCallZJNXApp(int payment_channel, int pay_method) {
        String type = "-1";     // 默认是没有配置对应的支付通道，这里寻找对应的跳转参数
        if (js_paytype != null) {
            // payment_channel is the zero-based grid position, hence the +1; e.g. channel 1 with
            // method 2 gives key "2_2", which maps to "41" in the built-in config.
            String key = String.format("%d_%d", payment_channel + 1, pay_method);
            if (js_paytype.containsKey(key)) {
                type = js_paytype.getString(key);
            }
        }

        // "-1" marks a pair with no configured type.
        if (!type.equals("-1")) {
            // totalprices must be a numeric string, or valueOf throws; e.g. "5" formats to "5.00"
            // and "3.5" to "3.50".
            double total = Double.valueOf(totalprices);
            String amount = String.format("%.2f", total);

            Intent intent = new Intent();
            // In debug mode the request goes to an in-app activity; otherwise an explicit
            // component of the external payment app receives the same Bundle.
            if (DEBUG) {
                intent.setClass(this, PayZJNXDebugActivity.class);
            } else {
                ComponentName componentName = new ComponentName("com.centerm.cpay.payment",
                        "com.centerm.cpay.paycomponent.EntryActivity");
                intent.setComponent(componentName);
            }

            // A configured AMOUNT is sent verbatim in place of the formatted fee, but UploadRecord
            // still reports money from totalprices.
            if (AMOUNT != null) {
                amount = AMOUNT;
            }

            Bundle data = new Bundle();
            // type must parse as an integer or valueOf throws; only type 0 also gets a trans_code.
            int trans_tp = Integer.valueOf(type);
            data.putInt("trans_tp", trans_tp);
            if (trans_tp == 0) {
                data.putString("trans_code", "T00001");
            }
            data.putString("trans_amt", amount);                    // 交易的金额(元)
            data.putString("caller_id", getPackageName());
            // caller_id and caller_secret both carry this app's package name.
            data.putString("caller_secret", getPackageName());
            // Summary is the plate plus a fixed suffix, and the detail is park name joined to the
            // start time with "_".
            data.putString("goods_abs", plates + "_停车费");       // 商品摘要
            data.putString("goods_detail", parkname + "_" + starttime);
            data.putString("control_info", "00000000");
            data.putInt("print_pages", 0);
            data.putString("discountable_amount", "0.00");
            data.putString("undiscountable_amount", "0.00");

            intent.putExtras(data);
            Log.e("urovo", "交易信息:" + data.toString());
            // 使用startActivityForResult,用于接收结果Intent的解析
            log_zjnx(String.format("zjnx startActivityForResult, data=%s", data.toString()));
            // The result comes back to onActivityResult under CMD_PAY.
            startActivityForResult(intent, CMD_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored: no message is shown and the activity stays on the
        // grid.
        if (requestCode == CMD_PAY && data != null) {
            Bundle d = data.getExtras();
            String info = String.format("zjnx onActivityResult, requestCode=%d, resultCode=%d, data=%s", requestCode, resultCode, d.toString());
            log_zjnx(info);

            // Success needs both RESULT_OK and resp_code "00" or "0000"; any other code shows
            // resp_msg, and any other result code shows a cancel text, both through case 20, which
            // closes the activity.
            if (resultCode == Activity.RESULT_OK) {
                String resp_code = d.getString("resp_code");
                String resp_msg = d.getString("resp_msg");
                if (resp_code.equals("00") || resp_code.equals("0000")) {             // 交易成功,需要上传交易记录到自己的服务器
                    // The dialog is shown before the thread starts; the handler cases, or the
                    // error Runnable in UploadRecord, dismiss it.
                    HelperUtil.customDialogShow(mProgressDialog, PayZJNXActivity.this, "正在上传记录,请稍候...");
                    // The thread keeps the result Intent to read the transaction numbers and time
                    // it uploads.
                    upRecord = new UploadRecord(data);
                    upRecord.start();
                } else {        // 交易失败,提示失败信息
                    Message msg = new Message();
                    msg.obj = resp_msg;
                    msg.what = 20;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.obj = "交易取消";
                msg.what = 20;
                handler.sendMessage(msg);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) finishes the activity; returning false
        // lets default handling run as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
        }
        return false;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from
     * UploadRecord are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            // 5, 17, 18 and 19 are success paths that open ChargeSuccessDialog and finish; -1 is a
            // generic failure that keeps the screen open; 20 shows msg.obj and finishes.
            switch (msg.what) {
                case 5:
                    try {
                        HelperUtil.TotastShow("收款成功", getApplicationContext());
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();

                        // Announces the "ChargeListUpdateReceiver" action to any registered
                        // receivers before the success dialog opens.
                        getApplicationContext().sendBroadcast(new Intent("ChargeListUpdateReceiver"));
                        intent = new Intent(PayZJNXActivity.this, ChargeSuccessDialog.class);

                        intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
                        // Forwards the caller's "getPay" flag, defaulting to true, along with the
                        // fixed payWays value "getPay".
                        intent.putExtra("getPay", mIntent.getBooleanExtra("getPay", true));
                        intent.putExtra("payWays", "getPay");
                        intent.putExtra("cardType", payWaysSet);
                        intent.putExtra("totalfees", mIntent.getStringExtra("totalfees"));
                        intent.putExtra("starttime", starttime);
                        intent.putExtra("endtime", endtime);
                        intent.putExtra("parkname", parkname);
                        intent.putExtra("id", id);
                        intent.putExtra("plates", plates);
                        intent.putExtra("spaces", spaces);
                        intent.putExtra("received", received);
                        intent.putExtra("receivable", receivable);
                        Thread.sleep(500);
                        // The charge-detail return flag is set to "0" before the next screen
                        // starts and this one finishes.
                        MainFragmentActivity.setChargeDetailReturn("0");
                        startActivity(intent);
                        PayZJNXActivity.this.finish();
                    } catch (Exception e) {
                        Log.e("rtp", "--" + e);
                    }
                    break;
                // Unlike cases 5, 18 and 19 there is no toast or broadcast here; the multi-record
                // data from the launch Intent is forwarded instead.
                case 17://补交（多笔）
                    try {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        intent = new Intent(PayZJNXActivity.this, ChargeSuccessDialog.class);
                        Log.e("", "a----3----ctimes=" + ctimes);
                        intent.putExtra("chway", chargeway);
                        intent.putExtra("ctimes", ctimes);
                        intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
                        // A single charge forwards the total, otherwise the per-item price; the
                        // total is also sent as "allPrice".
                        if(single) {
                            intent.putExtra("totalfees", totalprices);
                        } else {
                            intent.putExtra("totalfees", price);
                        }
                        intent.putExtra("single", single);
                        intent.putExtra("spaces", spaces);
                        intent.putExtra("plates", plates);
                        intent.putExtra("starttime", starttime);
                        intent.putExtra("endtime", endtime);
                        intent.putExtra("parkname", parkname);
                        intent.putExtra("payway", payway);
                        intent.putExtra("photourl", photourl);
                        intent.putExtra("nowparkname", nowparkname);
                        // count, evationlist and duein pass straight from the launch Intent
                        // without being read here.
                        String count = mIntent.getStringExtra("count");
                        intent.putExtra("evationlist", mIntent.getStringExtra("evationlist"));
                        intent.putExtra("count", count);
                        intent.putExtra("paySomeArrears", true);
                        intent.putExtra("payWays", "paySomeArrears");
                        intent.putExtra("cardType", payWaysSet);
                        intent.putExtra("duein", mIntent.getStringExtra("duein"));
                        intent.putExtra("receivable", receivable);
                        intent.putExtra("receivable", mIntent.getStringExtra("received"));
                        intent.putExtra("allPrice", totalprices);
                        intent.putExtra("plates", plates);

                        Log.e("b------1------", "chargeway=" + chargeway + "  ids[0]=+ids[0]  totalprices="
                                + totalprices + "  spaces=" + spaces + "  plates=" + plates + "  starttime="
                                + starttime + "  endtime=" + endtime + "  parkname=" + parkname + "  payway="
                                + payway + "  photourl=" + photourl);
                        MainFragmentActivity.setChargeDetailReturn("0");
                        startActivity(intent);
                        PayZJNXActivity.this.finish();
                    } catch (Exception e) {
                        Log.e("rtp", "--" + e);
                    }
                    break;
                case 18://单笔的后场收款
                    try {
                        HelperUtil.TotastShow("收款成功", getApplicationContext());
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        intent = new Intent(PayZJNXActivity.this, ChargeSuccessDialog.class);
                        intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
                        // Same extras as case 5 except the flag and payWays value are
                        // "getArrears", and no list broadcast is sent.
                        intent.putExtra("getArrears", mIntent.getBooleanExtra("getArrears", true));
                        intent.putExtra("payWays", "getArrears");
                        intent.putExtra("cardType", payWaysSet);
                        intent.putExtra("totalfees", mIntent.getStringExtra("totalfees"));
                        intent.putExtra("starttime", starttime);
                        intent.putExtra("endtime", endtime);
                        intent.putExtra("parkname", parkname);
                        intent.putExtra("id", id);
                        intent.putExtra("plates", plates);
                        intent.putExtra("spaces", spaces);
                        intent.putExtra("received", received);
                        intent.putExtra("receivable", receivable);
                        MainFragmentActivity.setChargeDetailReturn("0");
                        startActivity(intent);
                        PayZJNXActivity.this.finish();
                    } catch (Exception e) {
                        Log.e("rtp", "--" + e);
                    }
                    break;
                // Reached only after the exit was recorded in UploadRecord; the extras match case
                // 5.
                case 19://正常停车费,已出场
                    try {
                        HelperUtil.TotastShow("收款成功", getApplicationContext());
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        getApplicationContext().sendBroadcast(new Intent("ChargeListUpdateReceiver"));
                        intent = new Intent(PayZJNXActivity.this, ChargeSuccessDialog.class);
                        intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
                        intent.putExtra("getPay", mIntent.getBooleanExtra("getPay", true));
                        intent.putExtra("payWays", "getPay");
                        intent.putExtra("cardType", payWaysSet);
                        intent.putExtra("totalfees", mIntent.getStringExtra("totalfees"));
                        intent.putExtra("starttime", starttime);
                        intent.putExtra("endtime", endtime);
                        intent.putExtra("parkname", parkname);
                        intent.putExtra("id", id);
                        intent.putExtra("plates", plates);
                        intent.putExtra("spaces", spaces);
                        intent.putExtra("received", received);
                        intent.putExtra("receivable", receivable);
                        Thread.sleep(500);
                        MainFragmentActivity.setChargeDetailReturn("0");
                        startActivity(intent);
                        PayZJNXActivity.this.finish();
                    } catch (Exception e) {
                        Log.e("rtp", "--" + e);
                    }
                    break;
                // Leaves the activity open so the operator can pick another channel.
                case -1:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("付款失败,请联系管理员", PayZJNXActivity.this);
                    break;
                case 20:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    // Every sender of 20 sets obj, which toString requires.
                    String s = msg.obj.toString();
                    HelperUtil.TotastShow(s, getApplicationContext());

                    finish();
                    break;
            }
        }
    };

    /**
     * Runs the server calls off the main thread and reports back only through handler messages or
     * runOnUiThread.
     */
    class UploadRecord extends Thread {
        final PayZJNXActivity context = PayZJNXActivity.this;
        Intent res;

        public UploadRecord(Intent d) {
            res = d;
        }

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            // Money is sent in integer cents, e.g. "12.5" becomes 1250; rounding turns 0.29*100 =
            // 28.999999999999996 into 29 rather than truncating to 28.
            double d = Double.parseDouble(totalprices);
            map.put("money", (int) Math.round(d * 100) + "");
            map.put("payType", payWayZJNX); //选中的是那种支付类型

            // Transaction number, time, order number and reference number are copied from the
            // payment result's extras.
            map.put("platTransNo", (String) res.getExtras().get("plat_trans_no")); // 平台交易单号
            map.put("txTime", (String) res.getExtras().get("trans_time"));    // 交易日期

            map.put("parkingrecordids", id);//停车记录号
            map.put("orderNo", (String) res.getExtras().get("order_no"));        // 平台订单号

            map.put("retriRefNo", (String) res.getExtras().get("retri_ref_no"));// 检索参考号

            // Blocks until the server replies; the returned string is parsed as JSON below.
            String ret = OkHttpURLResponse.uploadZJNX(map, getApplicationContext());
            Log.e("kkmj", (String) res.getExtras().get("resp_msg"));

            try {
                //返回码处理
                JSONObject jsRet = JSON.parseObject(ret);
                // errno "200" means the record was accepted; a stored preference of "1" for this
                // space then goes straight to case 5 without any further call.
                if (jsRet.getString("errno").equals("200")) {
                    if (PreferencesUtils.getString(PayZJNXActivity.this, spaces).equals("1"))
                    {
                        handler.sendEmptyMessage(5);
                    } else {
                        // Further handling depends on the payWays extra; empty or unknown values
                        // end in case -1.
                        if (TextUtils.isEmpty(payWays)) {
                            handler.sendEmptyMessage(-1);
                        } else if (payWays.equals("getPay"))//正常停车费
                        {
                            // Records the car's exit with the current time, then broadcasts
                            // "Message_Receivers"; errno "200" leads to case 19, otherwise errtext
                            // is shown through case 20.
                            Map<String, Object> m1 = new HashMap<String, Object>();
                            m1.put("recordid", id);
                            m1.put("parkingno", spaces);
                            m1.put("exitTime", HelperUtil.StrToRepalce(HelperUtil.printTime()));
                            JSONObject obj = JSONObject.parseObject(OkHttpURLResponse.CarOut(m1, getApplicationContext()));
                            getApplicationContext().sendBroadcast(new Intent("Message_Receivers"));
                            Log.e("jdPay", obj.getString("errno") + "bbbbbbbbbbbbbbb");
                            if (obj.get("errno").equals("200")) {
                                handler.sendEmptyMessage(19);
                            } else {
                                String ss = obj.get("errtext").toString();
                                Message message = new Message();
                                message.what = 20;
                                message.obj = ss;
                                handler.sendMessage(message);
                            }
                        } else if (payWays.equals("paySomeArrears"))//补交 （多笔）
                        {
                            // Collects each record's id from the evationlist JSON array, each
                            // followed by a comma, e.g. [{"id":"7"},{"id":"9"}] gives "7,9,"; the
                            // local id shadows the field.
                            String list = mIntent.getStringExtra("evationlist");
                            JSONArray ja = new JSONArray(list);
                            String id = "";
                            for (int i = 0; i < ja.length(); i++) {
                                org.json.JSONObject ob = ja.getJSONObject(i);
                                String sid = ob.getString("id");
                                id += sid + ",";
                            }
                            id.substring(0, id.length() - 1);
                            handler.sendEmptyMessage(17);
                        } else if (payWays.equals("getArrears"))//单笔的后场补交
                        {
                            // Converts the fee to cents for logging, e.g. "8.5" gives 850, then
                            // moves to case 18.
                            Double mon = Double.parseDouble(mIntent.getStringExtra("totalfees"));
                            mon = mon * 100;
                            int moneyp = (int) Math.round(mon);
                            Log.e("rtp", "getArrears" + moneyp);
                            Log.e("ddff", moneyp + "ssssssssss");
                            Map<String, Object> t = new HashMap<String, Object>();
                            t.put("money", moneyp);
                            t.put("parkingrecordids", mIntent.getStringExtra("id"));
                            handler.sendEmptyMessage(18);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }


                    }
                } else {
                    // For a non-200 reply the server's errtext is shown on the main thread, and
                    // the activity stays open.
                    final String errText = jsRet.get("errtext") + "";
                    // Toast 只能在主线程显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), errText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception here, such as an unparsable reply, a missing key or a bad
                // evationlist, ends in case -1.
                e.printStackTrace();
                Log.e("zjnx", "上传浙江农信记录失败" + e.getMessage());
                handler.sendEmptyMessage(-1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other views fall through.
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
    }
}
