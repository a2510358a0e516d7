/*
 * Signs a user in to the parking-charge server, either with a name and password or with a
 * contactless card read over NFC, then fills the local database and preferences and opens
 * MainFragmentActivity. Password login runs SigninThread; card login runs getCardMessage and then
 * TieCardThread. Both threads call getParkinglot and then getParkingInfo on their own worker
 * thread. Workers report back to the UI thread through handler message codes or runOnUiThread, and
 * code 4 finishes the login. Fields such as nameStr, cardNum, name, role, isOn and
 * parkinglotFailed are written by one step and read by a later one, so that order must be kept.
 */
package com.dratabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selnoto.charge.nfc.NfcManager;
import com.selnoto.charge.util.Iso7816;
import com.selnoto.charge.util.LocationHelper;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.service.CodeService;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * 登录界面
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private String SigninUrl;
    /**
     * Holds parkinglot.magon from the login response. getParkinglot sets it, and dao.initUser
     * receives it when the handler gets message 4.
     */
    private String isOn;

    /**
     * The endpoint URLs are static, so every instance shares them. Each onCreate rebuilds them
     * from OkHttpURLResponse.getServerAddress(), so a changed server address is picked up whenever
     * this activity is created again.
     */
    private static String LoginURL = null;
    private static String ChargeList = null;
    private static String SnapList = null;
    private static String AlarmList = null;
    private static String CPUKeyURL = null;
    private static String getContactURL = null;
    private static String OperateURL = null;
    private static String SpacesSynURL = null;
    /**
     * loginParkId is shown, and checked by login(), only when the channel name is "hn"; otherwise
     * it stays hidden and its text is sent nowhere.
     */
    private EditText etName, etPwd,loginParkId;
    private Button btnLogin;
    private RFCADao dao;
    private NfcManager nfc;
    /**
     * nameStr, pwdStr and parkId are trimmed copies of the input fields taken by login().
     * getParkinglot fills nameStr from the response user name when it is still empty, as it can be
     * after a card login.
     */
    private String nameStr = "";
    private String pwdStr = "";
    private String parkId = "";
    private String codeStr = "";
    private String urlStr = "";
    private boolean flag = false;
    /**
     * name and role are set by getParkinglot from data.name and data.type, and are stored with the
     * user by dao.initUser in handler case 4.
     */
    private String name;
    private String role;
    /**
     * Passed unchanged as the "version" extra when handler case 4 opens MainFragmentActivity.
     */
    private String versionflag = "0";
    /**
     * Kept so that handler case 1 and onDestroy can interrupt the previous loader before it is
     * replaced or the screen goes away.
     */
    private FirstLoadDataThread firstLoadDataThread;
    /**
     * Replaced in onCreate by HelperUtil.getVersionCode and shown in tv_ver; "1.0" shows only if
     * that call is never reached.
     */
    private String ver = "1.0";
    private TextView tv_ver;
    /**
     * Built in onCreate to relaunch this same activity with single-top, so a relaunch reaches
     * onNewIntent on the existing instance.
     */
    private PendingIntent pendingIntent;
    private NfcAdapter nfcAdapter;
    /**
     * One dialog is created in init and reused for every progress text. Handler cases and worker
     * callbacks dismiss it before showing a toast.
     */
    private Dialog mProgressDialog;
    private TextView tv_switch_user;
    private TextView update_config;
    private SigninThread singninThread;
    /**
     * True while card login is selected. onNewIntent reads a tag only when it is set, and a click
     * on tie_card_login_rela flips it.
     */
    private boolean isCardLogin = false;
    private ImageView tie_card_login_right;
    /**
     * Tag wrapper for the card most recently connected in getCardMessage; all of that method's
     * commands go through it.
     */
    private Iso7816.Tag iso_tag;
    /**
     * Card number cut from a response on the UI thread in getCardMessage, then read by
     * TieCardThread on its worker. If it is empty or null there, the worker posts message 546
     * instead of logging in.
     */
    String cardNum;

    /**
     * These byte arrays are sent to the card by getCardMessage in a fixed order: AID_app through
     * selectByName, then files_15, SELECT_FILE_DR02, SELECT_FILE_DR2, SELECT_FILE_INFO2,
     * SELECT_FILE_INFO3, SELECT_FILE2, SELECT_FILE3 and DFN_SRV through executeCmd. They are used
     * only as whole commands; no code here reads their bytes.
     */
    public static final byte[] AID_app = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03,
            (byte) 0x86, (byte) 0x98, 0x07, 0x01};
    public static final byte[] files_15 = new byte[]{0x00, (byte) 0xB0,
            (byte) 0x95, 0x00, 0x1E};
    final byte[] SELECT_FILE_DR02 = {0x00, (byte) 0xA4, 0x00, 0x00, (byte) 0x02,
            (byte) 0x3F, (byte) 0x01};
    byte[] SELECT_FILE_DR2 = {0x00, (byte) 0xA4, 0x00, 0x00, (byte) 0x02,
            (byte) 0xDF, (byte) 0x04};
    byte[] SELECT_FILE_INFO2 = {0x00, (byte) 0xB0, (byte) 0x95, 0x0A, 0x00};
    byte[] SELECT_FILE_INFO3 = {0x00, (byte) 0xB0, (byte) 0x96, 0x16, 0x00};
    byte[] SELECT_FILE2 = {0x00, (byte) 0xA4, 0x00, 0x00, (byte) 0x02,
            (byte) 0x3F, (byte) 0x00};
    byte[] SELECT_FILE3 = {0x00, (byte) 0xA4, 0x00, 0x00, (byte) 0x02,
            (byte) 0x15, (byte) 0x1E};
    byte[] DFN_SRV = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86,
            (byte) 0x98, 0x07, 0x01};


    /**
     * Log tag for the card-reading output in init and getCardMessage.
     */
    String TAG = "xup";
    /**
     * httpPost splits its location string on a comma and sends the first part as lat and the
     * second as lng.
     */
    private LocationHelper locationHelper;
    private TextView change_psw;
    RelativeLayout tie_card_login_rela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Sets an empty push alias on entry. Handler case 4 sets the alias to the lowercased user
        // name once login succeeds.
        JPushInterface.setAlias(this,"",null);
        ExitApplication.addActivity(this);
        // Resets the firstIn counter to 0 each time this screen is created.
        PreferencesUtils.putInt(this, "firstIn", 0);
        // dao comes from the application object, so the same instance serves init, the handler and
        // every worker thread here.
        dao = RFCAApplication.instance.getRfcaDao();
        sharedPreferences = getSharedPreferences("rfca_config",MODE_PRIVATE);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // With FLAG_ACTIVITY_SINGLE_TOP, a new launch of this activity while it is on top goes to
        // onNewIntent on the current instance rather than creating another. onNewIntent is where
        // card tags are read.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // The NfcManager is built around this activity; onResume and onPause forward the lifecycle
        // to it.
        nfc = new NfcManager(this);
        ver = HelperUtil.getVersionCode(this);
        String tetsUrl=HttpURLUtil.testUrl;
        locationHelper = LocationHelper.getLocationHelper(getApplicationContext());

        Log.e("", "test----------tetsUrl=" + tetsUrl);
        LoginURL=OkHttpURLResponse.getServerAddress()+HttpURLUtil.Login;
        ChargeList=OkHttpURLResponse.getServerAddress()+HttpURLUtil.ChargeList;
        SnapList=OkHttpURLResponse.getServerAddress()+HttpURLUtil.SnapList;
        AlarmList=OkHttpURLResponse.getServerAddress()+HttpURLUtil.AlarmList;
        CPUKeyURL=OkHttpURLResponse.getServerAddress()+HttpURLUtil.CPUKey;
        getContactURL=OkHttpURLResponse.getServerAddress()+HttpURLUtil.getContactURL;
        SpacesSynURL=OkHttpURLResponse.getServerAddress()+HttpURLUtil.DataSynchronization;
        // SigninUrl is built like the other addresses but only logged; httpPost sends the login
        // through OkHttpURLResponse.Login.
        SigninUrl=OkHttpURLResponse.getServerAddress()+HttpURLUtil.Signin;
        Log.e("", "signin---------SigninUrl=" + SigninUrl);


        // Overwrites tcpPort in rfca_config with 9966 on every creation. commit writes
        // synchronously, so the value is stored before init runs.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tcpPort", "9966");
        editor.commit();
        // init must come last because it reads dao and sharedPreferences, which are set above.
        init();

    }

    private void init() {
        // Keeps the soft keyboard hidden when the screen opens, even though the name field may be
        // editable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        etName = (EditText) findViewById(R.id.loginName);
        etPwd = (EditText) findViewById(R.id.loginPwd);
        loginParkId= (EditText) findViewById(R.id.loginParkId);
        // On channel "hn" the park id is the last field, so Enter there submits. Other channels
        // submit on Enter in the password field. Checking ACTION_DOWN runs login once per press
        // rather than on both down and up. Returning false leaves the key event to the field's
        // normal handling.
        if(RFCAApplication.channelName.equals("hn")){
            loginParkId.setVisibility(View.VISIBLE);
            loginParkId.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        login();
                    }
                    return false;
                }
            });
        }else {
            etPwd.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        login();
                    }
                    return false;
                }
            });
        }


        btnLogin = (Button) findViewById(R.id.btnLogin);
        tv_switch_user = (TextView) findViewById(R.id.switch_user_id);
        update_config = (TextView) findViewById(R.id.update_config);
        tie_card_login_right = (ImageView) findViewById(R.id.tie_card_login_right);
        tie_card_login_rela = (RelativeLayout) findViewById(R.id.tie_card_login_rela);
        // All clickable views share this activity as listener; onClick tells them apart by view
        // id.
        tie_card_login_rela.setOnClickListener(this);

        change_psw = (TextView) findViewById(R.id.change_psw);
        change_psw.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tv_switch_user.setOnClickListener(this);
        update_config.setOnClickListener(this);

        tv_ver = (TextView) findViewById(R.id.tv_ver);
        tv_ver.setText("版本号:" + ver);
        // Created once with the alert theme. HelperUtil.customDialogShow later sets its text and
        // shows it.
        mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
        // When queryUserByNewTime yields a user name, the name field is filled, disabled and
        // restyled, and the switch-user link is shown. Only the password then needs typing. With
        // no name, the field stays editable and card login is not restored.
        String username = dao.queryUserByNewTime().getUserName();
        if (username != null) {
            etName.setBackgroundResource(R.drawable.login_username_only_read);
            etName.setText(username);
            etName.setEnabled(false);
            tv_switch_user.setVisibility(View.VISIBLE);
            // The try keeps a preference read failure from stopping init; it is only logged under
            // "rtp".
            try {
                Log.e(TAG, "-----" + PreferencesUtils.getBoolean(getApplication(), "tieCardLogin"));
                // getBoolean is called only once the key has been stored.
                if (sharedPreferences.contains("tieCardLogin")) {
                    if (PreferencesUtils.getBoolean(getApplication(), "tieCardLogin")) {
                        tie_card_login_right.setVisibility(View.VISIBLE);
                        onNewIntent(getIntent());
                        isCardLogin = true;
                    } else {
                        tie_card_login_right.setVisibility(View.INVISIBLE);
                        isCardLogin = false;
                    }
                }
            } catch (Exception e) {
                Log.e("rtp", "tieCardLogin---" + e);
            }
        }
    }

    /**
     * 获取位置交互时间间隔
     */
    private void getLocationTime() {
        // Runs on the SigninThread worker because it makes a blocking request. An empty or "error"
        // result leaves the stored interval untouched. Otherwise data.Interval_time, in minutes,
        // is stored in milliseconds; for example, 30 becomes 30 * 60 * 1000 = 1800000. A missing
        // data object or bad JSON throws and is ignored.
        try {
            String result = OkHttpURLResponse.getLocationTime(getApplicationContext());
            if (TextUtils.isEmpty(result) || result.equals("error")) {
                return;
            }

            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null && data.has("Interval_time")) {
                    // has() was checked first, so the default of 30 applies only when the value
                    // cannot be read as an int.
                    int time = data.optInt("Interval_time", 30);
                    // The product is computed as an int, so any value above 35791 minutes
                    // overflows.
                    PreferencesUtils.putInt(getApplicationContext(), "Interval_time", time * 60 * 1000);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取提醒拍照时间间隔
     */
    private void getRemindPhotoTime() {
        // Same flow as getLocationTime, but it stores Remind_Photo_Time, and SigninThread calls it
        // only for channel "xt". For example, an Interval_time of 15 is stored as 900000.
        try {
            String result = OkHttpURLResponse.getRemindPhotoTime(getApplicationContext());
            if (TextUtils.isEmpty(result) || result.equals("error")) {
                return;
            }

            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null && data.has("Interval_time")) {
                    int time = data.optInt("Interval_time", 30);
                    PreferencesUtils.putInt(getApplicationContext(), "Remind_Photo_Time", time * 60 * 1000);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without a network, a tag is ignored and the offline toast is shown. With a network, the
        // intent is read as a card only while card login is selected.
        if (HelperUtil.IsConnect(LoginActivity.this)) {
            if (isCardLogin) {
                getCardMessage(intent);
            }
        } else {
            HelperUtil.TotastShow("当前网络不可用，请检查网络设置", LoginActivity.this);

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            // Opens ServerConfigActivity with tag "1" and finishes this screen, so onCreate
            // rebuilds the URLs when the screen is created again.
            case R.id.update_config:
                intent = new Intent(this, ServerConfigActivity.class);
                intent.putExtra("tag", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                LoginActivity.this.finish();
                break;
            // Finishing here means SwitchUserActivity must start this screen again for the chosen
            // user to appear in init.
            case R.id.switch_user_id:
                intent = new Intent(LoginActivity.this, SwitchUserActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                LoginActivity.this.finish();
                break;
            // Toggles card login and its check mark. Only a later card read saves tieCardLogin as
            // true; nothing in this branch writes it.
            case R.id.tie_card_login_rela:
                if (isCardLogin) {
                    tie_card_login_right.setVisibility(View.INVISIBLE);
                    isCardLogin = false;
                    // Turning card login off also re-runs onNewIntent with the launch intent. With
                    // the flag now false, that only checks the network and may show the offline
                    // toast.
                    onNewIntent(getIntent());
                } else {
                    tie_card_login_right.setVisibility(View.VISIBLE);
                    isCardLogin = true;
                }
                break;
        }
    }

    /**
     * 用户登录方法
     */
    private void login() {
        // Checks run in order: network, then name, then password, then the park id on channel
        // "hn". The first check that fails shows its toast, and nothing is sent.
        if (HelperUtil.IsConnect(LoginActivity.this)) {
            nameStr = etName.getText().toString().trim();
            pwdStr = etPwd.getText().toString().trim();
           parkId=loginParkId.getText().toString().trim();
            if (nameStr.length() <= 0) {
                HelperUtil.TotastShow("账号不能为空", LoginActivity.this);
            } else if (pwdStr.length() <= 0) {
                HelperUtil.TotastShow("密码不能为空", LoginActivity.this);
            }else if (RFCAApplication.channelName.equals("hn")&&TextUtils.isEmpty(parkId)){
                HelperUtil.TotastShow("请输入停车场id", this);
            }else {

            // The dialog stays up until the handler or a worker's runOnUiThread dismisses it for a
            // result.
            HelperUtil.customDialogShow(mProgressDialog, LoginActivity.this, "正在登录中,请稍候...");
            // Sign-in runs on a new worker because it makes blocking network calls. Each accepted
            // login starts another thread.
            singninThread = new SigninThread();
            singninThread.start();
        }

        } else {
            HelperUtil.TotastShow("当前网络不可用，请检查网络设置", LoginActivity.this);
        }

    }

    /**
     * Created during activity construction on the UI thread, so handleMessage runs there and may
     * touch views. Workers post codes to it: 9 unsupported card, 1 reload data, 2 general failure,
     * 3 loading text, 4 finish login, 292 empty or "error" response, 546 no card number, 4369 card
     * login, and -1 wrong account or password.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("暂不支持该卡", LoginActivity.this);
                    break;
                // interrupt() only sets the old loader's interrupt flag, which its run() does not
                // read, so the new loader starts regardless.
                case 1:
                    if (firstLoadDataThread != null) {
                        firstLoadDataThread.interrupt();
                    }
                    firstLoadDataThread = new FirstLoadDataThread();
                    firstLoadDataThread.start();

                    break;
                case 2:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil
                            .TotastShow("请检查是否正确绑定停车场、检查网络是否可用、服务器参数配置是否正确、服务器故障",
                                    LoginActivity.this);
                    break;
                // The dialog is dismissed and shown again so it carries the loading text while
                // FirstLoadDataThread fetches the lists.
                case 3:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.customDialogShow(mProgressDialog,
                            LoginActivity.this, "正在载入数据...");

                    break;
                // Final login step, reached after the workers have stored lots, spaces and
                // charges. It stores the user, refreshes flow data and reminder settings, starts
                // CodeService, and replaces this screen with MainFragmentActivity.
                case 4:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The alias is taken from the name field, lowercased and trimmed;
                    // mAliasCallback only logs the outcome.
                    JPushInterface.setAlias(getApplicationContext(),etName.getText().toString().toLowerCase().trim(),mAliasCallback);
                    String test="SHA34cccddee";
                    Log.e("xusq","setAlias------"+test.toLowerCase()+"*******"+etName);
                    // name, role and isOn were set by getParkinglot. nameStr comes from login(),
                    // or from the response on a card login.
                    dao.initUser(nameStr, name, role, isOn);
                    HelperUtil.updateFlow(LoginActivity.this, dao);
                    dao.initRemindSet(nameStr);

                    // CodeService starts before the main screen. finish() then removes this screen
                    // from the back stack.
                    startService(new Intent(LoginActivity.this, CodeService.class));
                    Intent mainIntent = new Intent(LoginActivity.this,
                            MainFragmentActivity.class);
                    mainIntent.putExtra("version", versionflag);
                    startActivity(mainIntent);
                    LoginActivity.this.finish();

                    break;
                // Sent by SigninThread when the login response is empty or the string "error".
                case 292:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("网络响应超时", LoginActivity.this);
                    break;
                case 546:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("未获取到卡号,请重试", LoginActivity.this);
                    break;
                // 4369 is 0x1111, the code getCardMessage sends once it has a card number.
                case 4369:
                    msg.obj.toString().trim();
                    // TieCardThread reads the cardNum field set just before this message was sent,
                    // not msg.obj.
                    TieCardThread tie = new TieCardThread();
                    tie.start();
                    break;
                // Sent by getParkinglot when its user name check fails, and by both login threads
                // when data reads as null.
                case -1:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("账号或密码错误", LoginActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * rfca_config preferences opened in onCreate. init checks here whether tieCardLogin was ever
     * stored.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Reloads charge, snap and alarm records for nameStr when the handler gets message 1. It posts
     * 4 after all three lists, or 2 on any exception, including a body that is not a JSON array.
     */
    private class FirstLoadDataThread extends Thread {

        public void run() {
            try {
                Map<String, Object> map;
                map = new HashMap<String, Object>();
                // One map serves all three requests in a branch, so username, type and pagenumber
                // are the same for charges, snaps and alarms.
                map.put("username", nameStr);
                map.put("type", "0");
                // If the user has no local record yet, the loading text is shown, 100 rows are
                // asked for, and rows are inserted without clearing. A known user has the three
                // tables cleared first and gets 10 rows per list.
                if (dao.queryUserGetCount(nameStr) == 0) {
                    // 第一次登录进来
                    handler.sendEmptyMessage(3);
                    map.put("pagenumber", "100");
                    String url = OkHttpURLResponse.getServerAddress() + HttpURLUtil.selectChargePollByUsernameURL;
                   String res= Okhttp.synPostString(url,map,"1",getApplicationContext());
                    Okhttp.showLog("LoginActivity--------string---" + res);
                    JSONArray jsonArray = new JSONArray(res);

                    // A body of "[null]" has length 1 but holds no record, so it is skipped; the
                    // same test guards each list below.
                    if (jsonArray.length() > 0 && !jsonArray.toString().equals("[null]")) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String spaces = jsonArray.optJSONObject(i).optString("spaces");
                            String parkname = jsonArray.optJSONObject(i).optString("parkname");
                            String plates = jsonArray.optJSONObject(i).optString("plates");
                            String photourl = jsonArray.optJSONObject(i).optString("photourl");

                            String starttime = jsonArray.optJSONObject(i).optString("starttime");
                            String endtime = jsonArray.optJSONObject(i).optString("endtime");
                            String time = jsonArray.optJSONObject(i).optString("time");
                            String totalfees = jsonArray.optJSONObject(i).optString("totalfees");
                            String payway = jsonArray.optJSONObject(i).optString("payway");
                            String id = jsonArray.optJSONObject(i).optString("id");

                            String chargestate = jsonArray.optJSONObject(i).optString("chargestate");

                            String spacestate = jsonArray.optJSONObject(i).optString("spacestate");
                            // The park id column is left empty. starttime is converted by
                            // HelperUtil.StrToDate, while endtime is stored as received.
                            dao.chargeRefreash("", id, parkname, spaces, totalfees,
                                    plates, time, spacestate, chargestate, HelperUtil.StrToDate(starttime), endtime, photourl, payway);

                        }
                    }

                   // SnapList and AlarmList are the static addresses built in onCreate, so a
                   // loader started later uses the server current at creation.
                   String res1=Okhttp.synPostString(SnapList,map,"1",getApplicationContext());

                   JSONArray jsonArray1 = new JSONArray(res1);
                    if (jsonArray1.length() > 0
                            && !jsonArray1.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            String spaces = jsonArray1.optJSONObject(i).optString("spaces");
                            String id = jsonArray1.optJSONObject(i).optString("id");
                            String plates = jsonArray1.optJSONObject(i).optString("plates");
                            String time = jsonArray1.optJSONObject(i).optString("time");
                            String photourl = jsonArray1.optJSONObject(i).optString("photourl");
                            String parkname = jsonArray1.optJSONObject(i).optString("parkname");
                            String state = jsonArray1.optJSONObject(i).optString("state");
                            String handlestate = jsonArray1.optJSONObject(i).optString("handlestate");
                            String parkid = jsonArray1.optJSONObject(i).optString("parkid");

                            dao.snapRefreash(parkid, id, spaces, plates,
                                    time, parkname, state, handlestate, photourl);
                        }

                    }

                    String ress = Okhttp.synPostString(AlarmList,map,"1",getApplicationContext());


                    JSONArray jsonArray2 = new JSONArray(ress);
                    if (jsonArray2.length() > 0
                            && !jsonArray2.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            String parkname = jsonArray2.optJSONObject(i).optString("parkname");
                            String time = jsonArray2.optJSONObject(i).optString("time");
                            String type = jsonArray2.optJSONObject(i).optString("type");
                            String content = jsonArray2.optJSONObject(i).optString("content");
                            String id = jsonArray2.optJSONObject(i).optString("id");
                            String status = jsonArray2.optJSONObject(i).optString("status");
                            String parkid = jsonArray2.optJSONObject(i).optString("parkid");

                            dao.alarmRefreash(parkid, parkname, time, type, content, id, status);
                        }
                    }
                    // Sent only after all three lists are parsed; any exception before this jumps
                    // to the catch and posts 2 instead.
                    handler.sendEmptyMessage(4);
                } else {
                    // A known user's alarm, charge and snap rows are cleared first, so the 10
                    // fetched rows per list replace them.
                    dao.delAlarm();
                    dao.delCharge();
                    dao.delSnap();
                    map.put("pagenumber", "10");
                    String url = OkHttpURLResponse.getServerAddress() + HttpURLUtil.selectChargePollByUsernameURL;
                   String chargeRes= Okhttp.synPostString(url,map,"1",getApplicationContext());
                    JSONArray jsonArray = new JSONArray(chargeRes);


                    if (jsonArray.length() > 0 && !jsonArray.toString().equals("[null]")) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String spaces = jsonArray.optJSONObject(i).optString("spaces");
                            String parkname = jsonArray.optJSONObject(i).optString("parkname");
                            String plates = jsonArray.optJSONObject(i).optString("plates");
                            String photourl = jsonArray.optJSONObject(i).optString("photourl");
                            String starttime = jsonArray.optJSONObject(i).optString("starttime");
                            String endtime = jsonArray.optJSONObject(i).optString("endtime");
                            String time = jsonArray.optJSONObject(i).optString("time");
                            String totalfees = jsonArray.optJSONObject(i).optString("totalfees");
                            String payway = jsonArray.optJSONObject(i).optString("payway");
                            String id = jsonArray.optJSONObject(i).optString("id");
                            String chargestate = jsonArray.optJSONObject(i).optString("chargestate");
                            String spacestate = jsonArray.optJSONObject(i).optString("spacestate");
                            dao.chargeRefreash("", id, parkname, spaces, totalfees, plates, time,
                                    spacestate, chargestate, HelperUtil.StrToDate(starttime), endtime, photourl, payway);

                        }
                    }
                    String snapRes =Okhttp.synPostString(SnapList,map,"1",getApplicationContext());

                    JSONArray jsonArray1 = new JSONArray(snapRes);
                    if (jsonArray1.length() > 0
                            && !jsonArray1.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            String spaces = jsonArray1.optJSONObject(i).optString("spaces");
                            String id = jsonArray1.optJSONObject(i).optString("id");
                            String plates = jsonArray1.optJSONObject(i).optString("plates");
                            String time = jsonArray1.optJSONObject(i).optString("time");
                            String photourl = jsonArray1.optJSONObject(i).optString("photourl");
                            String parkname = jsonArray1.optJSONObject(i).optString("parkname");
                            String state = jsonArray1.optJSONObject(i).optString("state");
                            String handlestate = jsonArray1.optJSONObject(i).optString("handlestate");
                            String parkid = jsonArray1.optJSONObject(i).optString("parkid");

                            dao.snapRefreash(parkid, id, spaces, plates,
                                    time, parkname, state, handlestate, photourl);
                        }

                    }
                    String alarmRes = Okhttp.synPostString(AlarmList,map,"1",getApplicationContext());

                    JSONArray jsonArray2 = new JSONArray(alarmRes);
                    if (jsonArray2.length() > 0
                            && !jsonArray2.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            String parkname = jsonArray2.optJSONObject(i).optString("parkname");
                            String time = jsonArray2.optJSONObject(i).optString("time");
                            String type = jsonArray2.optJSONObject(i).optString("type");
                            String content = jsonArray2.optJSONObject(i).optString("content");
                            String id = jsonArray2.optJSONObject(i).optString("id");
                            String status = jsonArray2.optJSONObject(i).optString("status");
                            String parkid = jsonArray2.optJSONObject(i).optString("parkid");

                            dao.alarmRefreash(parkid, parkname, time, type, content, id, status);
                        }
                    }
                    handler.sendEmptyMessage(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("JOY", "" + e);
                handler.sendEmptyMessage(2);
            }

        }
    }

    /**
     * Logs in with the card number in cardNum, then runs the same getParkinglot and getParkingInfo
     * steps as password login.
     */
    private class TieCardThread extends Thread {
        @Override
        public void run() {
            try {
                // An empty or null card number posts 546, which dismisses the dialog and asks for
                // another tap.
                if(!TextUtils.isEmpty(cardNum)) {

                    Map<String, Object> map = new HashMap<>();
                    // Card login sends fixed 0.0 coordinates, unlike httpPost, which sends the
                    // device location.
                    map.put("lng", "0.0");
                    map.put("lat", "0.0");
                    map.put("cardNo", cardNum);

                    String res=OkHttpURLResponse.TieCardLogin(map,getApplicationContext());

                    JSONObject obj = new JSONObject(res);
                    // errno "200" is success; any other value shows the server's errtext through
                    // runOnUiThread.
                    if (obj.getString("errno").equals("200")) {
                        if (obj.getString("data") == null) {
                            handler.sendEmptyMessage(-1);
                        }
                        // The data string is parsed again from res. getParkinglot also receives
                        // the whole response and reads data once more.
                        JSONObject jsonObject = new JSONObject(new JSONObject(res).getString("data"));
                        String token = jsonObject.getString("token");
                        String username = jsonObject.getString("username");
                        String parkings = jsonObject.getString("parkings");
                        Log.e("", "login---------parkings" + parkings);
                        // The token is saved before the lot data loads. The following check only
                        // continues when the saved token reads back non-empty.
                        PreferencesUtils.putString(getApplicationContext(), "token", token);
                        if (!TextUtils.isEmpty(PreferencesUtils.getString(getApplicationContext(), "token"))) {
                            getParkinglot(res, username);
                            if (!parkinglotFailed) {
                                getParkingInfo(parkings);
                            }

                        }

                    } else {
                        // errtext is made final so the Runnable can show it. A missing errtext
                        // throws and ends in the catch below.
                        final String errtext = obj.getString("errtext");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                HelperUtil.TotastShow(errtext, LoginActivity.this);
                            }
                        });

                    }

                } else {
                    handler.sendEmptyMessage(546);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("JOY", "~~~~" + e);
                if (TextUtils.isEmpty(PreferencesUtils.getString(getApplicationContext(), "token"))) {
                    // the request has already shown the expiry toast
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

        }
    }

    /**
     * Runs the password login. It calls httpPost, and on errno "200" stores the token and park id,
     * refreshes the intervals, and loads lot and charge data. Any other errno shows the server's
     * errtext.
     */
    private class SigninThread extends Thread {

        @Override
        public void run() {

            try {

                // The blocking request runs here, off the UI thread; any exception inside httpPost
                // reaches the catch below.
                String result=httpPost();

                // An empty or "error" result posts 292, shown as a network timeout.
                if (TextUtils.isEmpty(result) || result.equals("error")) {
                    handler.sendEmptyMessage(292);
                    return;
                }

                JSONObject obj = new JSONObject(result);
                // getString throws when "errtext" is absent, which skips both branches. The catch
                // reports it through case 2.
                final String errtext =obj.getString("errtext");
                Log.e("jd","errtexe       "+obj.getString("errtext"));
                if (obj.getString("errno").equals("200")) {
                    if (obj.getString("data") == null) {
                        handler.sendEmptyMessage(-1);
                    }
                    JSONObject jsonObject = obj.getJSONObject("data");
                    String token = jsonObject.getString("token");
                    String username = jsonObject.getString("username");
                    String parkings = jsonObject.getString("parkings");
                    // A missing parkinglot object or parkinglotid throws here, so the catch posts
                    // 2.
                    String parkid=jsonObject.getJSONObject("parkinglot").getString("parkinglotid");
                    Log.e("", "login---------parkings" + parkings);
                    PreferencesUtils.putString(getApplicationContext(), "token", token);
                    // This is the only place "parkids" is written. getParkingInfo uses it as the
                    // park id column, so card login uses the value saved by an earlier password
                    // login.
                    PreferencesUtils.putString(getApplicationContext(), "parkids", parkid);
                    // Both interval requests block this worker before the lot data loads, so the
                    // stored intervals are in place before the main screen opens.
                    getLocationTime();
                    if (RFCAApplication.channelName.equals("xt")) {
                        getRemindPhotoTime();
                    }

                        // getParkingInfo runs only if getParkinglot did not fail. On failure
                        // getParkinglot has already posted -1 or 2 itself.
                        getParkinglot(result, username);
                        if (!parkinglotFailed) {
                            getParkingInfo(parkings);
                        }

                } else {

                    // Dialog and toast calls must run on the UI thread, so the failure is shown
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            HelperUtil.TotastShow(errtext, LoginActivity.this);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("JOY", "--------------~~~~" + e);
                handler.sendEmptyMessage(2);
            }

        }
    }

    /**
     * Parses data from a login response, whether password or card. It saves the user's lots, the
     * CPU key and the parking spaces, then sets parkinglotFailed for callers to check before
     * getParkingInfo. It runs on the worker and makes two blocking requests. A failed user name
     * check posts -1; a failed lot number check or any exception posts 2.
     */
    @SuppressLint("NewApi")
    public  void getParkinglot(String json,String usernames) {
            // When nameStr is empty, as after a card login with no typed name, the user name from
            // the response fills it.
            if(TextUtils.isEmpty(nameStr)){
                nameStr=usernames;
            }
            Log.e("", "login----------getParkinglot");
            Log.e("", "login--------2--getParkinglot");
            // Reset on every call, so only a failure in this call blocks getParkingInfo.
            parkinglotFailed = false;

            try {
                JSONObject obj0 = new JSONObject(json);
                JSONObject jsonObject = new JSONObject(obj0.getString("data"));
                // name, type and magon are kept in fields for handler case 4. parkNameThen stores
                // parkname as received, comma list included.
                name = jsonObject.getString("name");
                String username = jsonObject.getString("username");
                role = jsonObject.getString("type");
                JSONObject obj = new JSONObject(jsonObject.getString("parkinglot"));
                isOn = obj.getString("magon");
                String parkingID = obj.getString("parkinglotno");
                String parkname = obj.getString("parkname");
                PreferencesUtils.putString(getApplicationContext(),"parkNameThen",parkname);
                Log.e("getIP", "---" + parkname);
                Log.e("", "login--------4--getParkinglot");

                // Only when HelperUtil.flagISNull accepts the user name does the method go on;
                // otherwise it posts -1.
                if (HelperUtil.flagISNull(username)) {
                    dao.initDelPark(nameStr);
                    if (HelperUtil.flagISNull(parkingID)) {
                        if (parkingID.contains(",")) {
                            Log.e("", "login--------5--getParkinglot");

                            // Ids and names are paired by index, e.g. "11,12" with "A,B" gives
                            // (11,A) and (12,B). Fewer names than ids throws, and the throw is
                            // caught at the end and reported as an error.
                            String[] parkidarray = parkingID.split("\\,");

                            String[] parknamearray = parkname.split("\\,");
                            List<Parking> listpark = new ArrayList<Parking>();
                            List<String> listparkid = new ArrayList<String>();
                            List<String> listparkname = new ArrayList<String>();
                            for (String parkidstemp : parkidarray) {
                                listparkid.add(parkidstemp);
                            }
                            for (String parkingname : parknamearray) {
                                listparkname.add(parkingname);
                            }
                            // The loop is bounded by the id count, so extra names are ignored. For
                            // example, "11,12" with "A,B,C" stores (11,A) and (12,B), and C is
                            // dropped.
                            for (int i = 0; i < listparkid.size(); i++) {
                                listpark.add(new Parking(listparkname.get(i), listparkid.get(i)));
                            }

                            // Rows for nameStr are cleared before the new pairs are inserted, so
                            // only lots from this response remain.
                            dao.initDelPark(nameStr);
                            for (int i = 0; i < listpark.size(); i++) {
                                dao.initParkid(nameStr, listparkname.get(i), listparkid.get(i));

                            }
                        } else {
                            Log.e("", "login--------6--getParkinglot");

                            dao.initDelPark(nameStr);
                            dao.initParkid(nameStr, parkname, parkingID);
                        }
                        Log.e("", "login--------7--getParkinglot");

                        // Blocking request for the CPU key. Its body is parsed only when
                        // HelperUtil.flagISNull accepts it.
                        String cpukey= OkHttpURLResponse.GetCunSumeKey(getApplication());

                    if (HelperUtil.flagISNull(cpukey)) {
                            JSONObject key = new JSONObject(cpukey);
                            JSONObject objKey = key.getJSONObject("data");
                            // length() counts keys, so an empty data object keeps the stored key.
                            // If keys are present but consumeKey is missing, the call throws and
                            // the method ends with 2.
                            if (objKey.length() > 0) {
                                dao.updateCPUKey(objKey.getString("consumeKey"));

                            }

                    }
                        Map<String,Object> params=new HashMap<String,Object>();

                        params.put("username",nameStr);
                        // Blocking request for the lot and its spaces. A body without data,
                        // parkinglot or a parkings array throws and posts 2.
                        String res=OkHttpURLResponse.FindRelParkings(params,getApplicationContext());
                    JSONObject objres = new JSONObject(new JSONObject(res).getString("data"));
                        String parkid = new JSONObject(objres.getString("parkinglot")).getString("parkinglotno");
                        String parkName =  new JSONObject(objres.getString("parkinglot")).getString("name");
                    PreferencesUtils.putString(getApplicationContext(),"Jpname",parkName);
                    PreferencesUtils.putString(LoginActivity.this, "Parkinglotno", parkid);
                        // The parkings array is kept in the jsonArray field. Its length is stored
                        // as the space count even when it is zero.
                        jsonArray = objres.getJSONArray("parkings");
                    ConfigUtil.putSpacesAmount(jsonArray.length());
                        if(jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String spaces =jsonArray.optJSONObject(i).optString("no");
                                Log.e("wwq",""+spaces+"\n"+"-------jsonArray.length()"+jsonArray.length());
                                // Two preference keys are written per space: the space number
                                // itself holds geoState, and the number plus "c" holds state. For
                                // space "A01", these are "A01" and "A01c".
                                PreferencesUtils.putString(LoginActivity.this, spaces, jsonArray.optJSONObject(i).optString("geoState"));
                                String spacestate = jsonArray.optJSONObject(i).optString("state");
                                PreferencesUtils.putString(LoginActivity.this,spaces+"c",spacestate);
                                // A placeholder charge row is written with only the lot name,
                                // space and state; getParkingInfo clears the charge table
                                // afterwards.
                                dao.chargeRefreash("", "", parkname,
                                        spaces, "", "", "", spacestate, "", "", "", "", "");
                                Log.e("ccc",spacestate);
                                dao.initSpaces(nameStr, spaces, parkid);
                            }

                        }



                } else {
                    parkinglotFailed = true;
                    handler.sendEmptyMessage(2);
                }
            } else {
                    parkinglotFailed = true;
                    handler.sendEmptyMessage(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JOY", "" + e);
            parkinglotFailed = true;
            handler.sendEmptyMessage(2);
        }

    }
    /**
     * Last parkings array read by getParkinglot.
     */
    private JSONArray jsonArray;
    /**
     * Set by getParkinglot, true on any failure path; both login threads read it right after the
     * call.
     */
    private boolean parkinglotFailed;
    /**
     * Runs on the worker after getParkinglot. From the parkings array json, it stores per-space
     * flags and charge rows, then fetches current charges and replaces the charge table. It ends
     * with message 4, or 2 on any exception, which is caught here even though the method declares
     * Exception.
     */
    public void getParkingInfo(String json) throws Exception {
        try {

            Log.e("", "login---------getParkingInfo");
            // The alarm, charge and snap tables are emptied before any row is written, so an error
            // later leaves them empty.
            dao.delAlarm();
            dao.delCharge();
            dao.delSnap();
           JSONArray jsonArray1 = new JSONArray(json);
            Log.e("", "login----------jsonArray=" + jsonArray1);
            if (jsonArray1.length() > 0 && !jsonArray1.toString().equals("[null]")) {

                for (int i = 0; i < jsonArray1.length(); i++) {
                    String spaces = jsonArray1.optJSONObject(i).optString("spaces");
                    Log.e("", "login-------spaces" + i + "=" + spaces);
                    String parkname = jsonArray1.optJSONObject(i).optString("parkname");
                    String plates = jsonArray1.optJSONObject(i).optString("plates");

                    String photourl = jsonArray1.optJSONObject(i).optString("photourl");
                    String starttime = jsonArray1.optJSONObject(i).optString("starttime");
                    String endtime = jsonArray1.optJSONObject(i).optString("endtime");
                    String time = jsonArray1.optJSONObject(i).optString("time");
                    String totalfees = jsonArray1.optJSONObject(i).optString("totalfees");
                    String payway = jsonArray1.optJSONObject(i).optString("payway");
                    String id = jsonArray1.optJSONObject(i).optString("id");
                    String chargestate = jsonArray1.optJSONObject(i).optString("chargestate");
                    String spacestate = jsonArray1.optJSONObject(i).optString("spacestate");
                    String bind = jsonArray1.optJSONObject(i).optString("bind");
                    // bind "0" clears the card flag for the space. bind "1" sets it and stores
                    // cardid under "cardInfo" plus the space. Any other value leaves both keys as
                    // they were.
                    if (bind.equals("0")) {
                        PreferencesUtils.putBoolean(LoginActivity.this, "card" + spaces, false);
                    } else if (bind.equals("1")) {
                        PreferencesUtils.putBoolean(LoginActivity.this, "card" + spaces, true);
                        String cardID = jsonArray1.optJSONObject(i).optString("cardid");
                        PreferencesUtils.putString(LoginActivity.this, "cardInfo" + spaces, cardID);
                        // When flagISNull rejects the card ID, the row's type is stored under
                        // "platesType" plus the space. Otherwise a stored type is removed, but
                        // only if it is 111 or 112.
                        if (!HelperUtil.flagISNull(cardID)) {
                            String platesType = jsonArray1.optJSONObject(i).optString("type");
                            PreferencesUtils.putString(LoginActivity.this, "platesType" + spaces, platesType);
                        } else {
                            String platesType = PreferencesUtils.getString(LoginActivity.this, "platesType" + spaces);
                            if (!TextUtils.isEmpty(platesType)) {
                                if (platesType.equals("111") || platesType.equals("112")) {
                                    PreferencesUtils.removeKey(LoginActivity.this, "platesType" + spaces);
                                }
                            }
                        }
                    }
                    // ctype "1" maps to 1; "0", a missing value or anything else maps to 0.
                    String ctype = jsonArray1.optJSONObject(i).optString("ctype");
                    if (ctype.equals("0")) {
                        PreferencesUtils.putInt(LoginActivity.this, "carType" + spaces, 0);
                    } else if (ctype.equals("1")) {
                        PreferencesUtils.putInt(LoginActivity.this, "carType" + spaces, 1);
                    } else {
                        PreferencesUtils.putInt(LoginActivity.this, "carType" + spaces, 0);
                    }

                    // The park id column comes from the saved "parkids". starttime and endtime are
                    // stored as received in this pass.
                    dao.chargeRefreash(
                            PreferencesUtils.getString(getApplicationContext(), "parkids"), id, parkname, spaces,
                            totalfees, plates, time, spacestate,
                            chargestate,starttime,endtime,photourl, payway);

                }
            }

            Map<String, Object> mp = new HashMap<String, Object>();
            mp.put("username", nameStr);
            // A blocking request for the user's current charges. Its data field must be an array;
            // anything else throws and posts 2.
            String res =OkHttpURLResponse.FindListCurrent(mp,getApplicationContext().getApplicationContext());

            JSONObject js = new JSONObject(res);
          JSONArray jsonArrays=js.getJSONArray("data");
            Okhttp.showLog("ChargeFragment--------" + jsonArrays);
            // length() is never negative, so this block runs for every response. An empty data
            // array still clears the charge table and leaves it empty.
            if (jsonArrays.length() >= 0) {
                // The charge rows from the first pass are replaced by the rows of this second
                // response.
                dao.delCharge();
                for (int i = 0; i <jsonArrays.length(); i++) {
                    String spaces = jsonArrays.optJSONObject(i).optString("spaces");
                    String parkname = jsonArrays.optJSONObject(i).optString("parkname");
                    String plates = jsonArrays.optJSONObject(i).optString("plates");
                    String photourl = jsonArrays.optJSONObject(i).optString("photourl");
                    String starttime = jsonArrays.optJSONObject(i).optString("starttime");
                    String endtime = jsonArrays.optJSONObject(i).optString("endtime");
                    String time = jsonArrays.optJSONObject(i).optString("time");
                    String totalfees = jsonArrays.optJSONObject(i).optString("totalfees");
                    String payway = jsonArrays.optJSONObject(i).optString("payway");
                    String id = jsonArrays.optJSONObject(i).optString("id");
                    // Each space keeps the id of its latest record under the space plus
                    // "-recordid", such as "A01-recordid". If a space repeats, the last row wins.
                    PreferencesUtils.putString(getApplicationContext(), spaces
                            + "-recordid", id);
                    String chargestate = jsonArrays.optJSONObject(i).optString("chargestate");
                    // Only rows with chargestate "4" add a notify entry. It is marked "1" or "0"
                    // depending on what flagISNull says about the photo URL.
                    if (chargestate.equals("4")) {
                        if (HelperUtil.flagISNull(photourl)) {
                            dao.insertNotify(spaces, "1");
                        } else {
                            dao.insertNotify(spaces, "0");
                        }
                    }
                    String spacestate = jsonArrays.optJSONObject(i).optString("spacestate");
                    String bind = jsonArrays.optJSONObject(i).optString("bind");
                    if (bind.equals("0")) {
                        PreferencesUtils.putBoolean(getApplicationContext(), "card" + spaces, false);
                    } else if (bind.equals("1")) {
                        PreferencesUtils.putBoolean(getApplicationContext(), "card" + spaces, true);
                        String cardID = jsonArrays.optJSONObject(i).optString("cardid");
                        PreferencesUtils.putString(getApplicationContext(), "cardInfo" + spaces, cardID);
                        if (!HelperUtil.flagISNull(cardID)) {
                            String platesType = jsonArrays.optJSONObject(i).optString("type");
                            PreferencesUtils.putString(getApplicationContext(), "platesType" + spaces, platesType);
                        } else {
                            String platesType = PreferencesUtils.getString(LoginActivity.this, "platesType" + spaces);
                            if (!TextUtils.isEmpty(platesType)) {
                                if (platesType.equals("111") || platesType.equals("112")) {
                                    PreferencesUtils.removeKey(LoginActivity.this, "platesType" + spaces);
                                }
                            }
                        }
                    }
                    String ctype = jsonArrays.optJSONObject(i).optString("ctype");
                    if (ctype.equals("0")) {
                        PreferencesUtils.putInt(getApplicationContext(), "carType" + spaces, 0);
                    } else if (ctype.equals("1")) {
                        PreferencesUtils.putInt(getApplicationContext(), "carType" + spaces, 1);
                    } else {
                        PreferencesUtils.putInt(getApplicationContext(), "carType" + spaces, 0);
                    }
                    // Unlike the first pass, both dates are converted by HelperUtil.StrToDate and
                    // the park id column is empty.
                    dao.chargeRefreash("", id, parkname, spaces,
                            totalfees, plates, time, spacestate,
                            chargestate,HelperUtil.StrToDate(starttime),HelperUtil.StrToDate(endtime),photourl,payway);


                }

            }

            Log.e("", "login----------getParkingInfo");
            // Reached only after both passes succeed; this is what triggers handler case 4 and the
            // main screen.
            handler.sendEmptyMessage(4);

        } catch (Exception e) {
            Log.e("joy", "1111----" + e);
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Builds the login form from the fields login() filled and returns the raw Login response for
     * SigninThread to check.
     */
    public  String httpPost(){

        // If the location string has fewer than two comma parts, an ArrayIndexOutOfBoundsException
        // is thrown. SigninThread catches it and posts 2.
        String [] location=locationHelper.getLocation().split(",");
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("username",nameStr);
        // addr is always sent empty.
        map.put("addr","");
        map.put("lat",location[0]);
        map.put("lng",location[1]);
        map.put("password",pwdStr);
        // The park number is added only on channel "hn", matching the extra field login() requires
        // there.
        if(RFCAApplication.channelName.equals("hn")){
        map.put("parkinglotno",parkId);
        }
        String res=OkHttpURLResponse.Login(map,getApplicationContext());
        // the response carries the session token, so only its length is logged
        Okhttp.showLog("LoginActivity"+(res == null ? 0 : res.length()));
        return res;

    }

    /**
     * Runs on the UI thread from onNewIntent. While card login is on, it connects to the tag,
     * sends all nine commands, and takes the card number from the first successful response. It
     * then posts 0x1111, or 9 if none succeeds. Any exception is only logged, and no message is
     * posted.
     */
    public void getCardMessage(Intent intent) {
        try {
            Parcelable p = intent
                    .getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Tag tag = (Tag) p;
            IsoDep isoDep = IsoDep.get(tag);
            iso_tag = new Iso7816.Tag(isoDep);
            // The connection must be open before any command; the same iso_tag carries all nine.
            iso_tag.connect();

            if (isCardLogin) {
                HelperUtil.customDialogShow(mProgressDialog,
                        LoginActivity.this, "正在登录中,请稍候...");
                // tieCardLogin is saved as true on each read in card mode, so init restores card
                // login next time for a remembered user.
                PreferencesUtils.putBoolean(getApplicationContext(), "tieCardLogin", true);
                // Every command is sent and logged before any response is tested, so the whole
                // sequence runs even when the first command succeeds.
                Iso7816.Response resp0 = iso_tag.selectByName(AID_app);
                Log.e(TAG, " AAAAA:" + resp0.toString());

                Iso7816.Response resp1 = iso_tag.executeCmd(files_15);
                Log.e(TAG, " BBBBB:" + resp1.toString());

                Iso7816.Response resp2 = iso_tag.executeCmd(SELECT_FILE_DR02);
                Log.e(TAG, " yyyyy:" + resp2.toString());

                Iso7816.Response resp3 = iso_tag.executeCmd(SELECT_FILE_DR2);
                Log.e(TAG, " xxxxxx:" + resp3.toString());

                Iso7816.Response resp4 = iso_tag.executeCmd(SELECT_FILE_INFO2);
                Log.e(TAG, " zzzzzz:" + resp4.toString());

                Iso7816.Response resp5 = iso_tag.executeCmd(SELECT_FILE_INFO3);
                Log.e(TAG, " kkkkkk:" + resp5.toString());

                Iso7816.Response resp6 = iso_tag.executeCmd(SELECT_FILE2);
                Log.e(TAG, " uuuuuu:" + resp6.toString());

                Iso7816.Response resp7 = iso_tag.executeCmd(SELECT_FILE3);
                Log.e(TAG, " wwwwww:" + resp7.toString());

                Iso7816.Response resp8 = iso_tag.executeCmd(DFN_SRV);
                Log.e(TAG, " 7777:" + resp8.toString());

                // the first command that answers OK yields the card number
                Message message = new Message();
                // The later responses are tried unless both the first and the second are OK.
                if (resp0.isOkey() && resp1.isOkey()) {
                        // The card number is cut from the response's string form. substring(16,
                        // 30) takes 14 characters, while the later branches take 15 with
                        // substring(2, 17). A shorter string throws, and the catch below only logs
                        // it.
                        cardNum = resp1.toString().substring(16, 30);
                        message.obj = cardNum;
                        message.what = 0x1111;
                        handler.sendMessage(message);
                        Log.e(TAG, " !!!!!!!!!!!" + resp1.toString().substring(2, 17));
                } else if (resp2.isOkey()) {
                    // For example, a 20-character response string gives characters 2 through 16 as
                    // the card number.
                    cardNum = resp2.toString().substring(2, 17);
                    message.obj = cardNum;
                    message.what = 0x1111;
                    handler.sendMessage(message);
                    Log.e(TAG, "@@@@@@@" + resp2.toString().substring(2, 17));
                } else if (resp3.isOkey()) {
                    cardNum = resp3.toString().substring(2, 17);
                    message.obj = cardNum;
                    message.what = 0x1111;
                    handler.sendMessage(message);
                    Log.e(TAG, "#######" + resp3.toString().substring(2, 17));
                } else if (resp4.isOkey()) {
                    cardNum = resp4.toString().substring(2, 17);
                    message.obj = cardNum;
                    message.what = 0x1111;
                    handler.sendMessage(message);
                    Log.e(TAG, "$$$$$$$" + resp4.toString().substring(2, 17));
                } else if (resp5.isOkey()) {
                    cardNum = resp5.toString().substring(2, 17);
                    message.obj = cardNum;
                    message.what = 0x1111;
                    handler.sendMessage(message);
                    Log.e(TAG, "%%%%%%%%%" + resp5.toString().substring(2, 17));
                } else if (resp6.isOkey()) {
                    cardNum = resp6.toString().substring(2, 17);
                    message.obj = cardNum;
                    message.what = 0x1111;
                    handler.sendMessage(message);
                    Log.e(TAG, "^^^^^^^^^" + resp6.toString().substring(2, 17));
                } else if (resp7.isOkey()) {
                    cardNum = resp7.toString().substring(2, 17);
                    message.obj = cardNum;
                    message.what = 0x1111;
                    handler.sendMessage(message);
                    Log.e(TAG, "&&&&&&&&" + resp7.toString().substring(0, 15));
                } else if (resp8.isOkey()) {
                    cardNum = resp8.toString().substring(2, 17);
                    message.obj = cardNum;
                    message.what = 0x1111;
                    handler.sendMessage(message);
                    Log.e(TAG, "********" + resp8.toString().substring(2, 17));
                } else {
                    // No command answered OK, so handler case 9 dismisses the dialog and reports
                    // an unsupported card.
                    handler.sendEmptyMessage(9);
                }
        }
        } catch (Exception e) {
            Log.e(TAG, "+Exception+" + e);
        }
    }

    /**
     * 返回键退出系统
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, with repeat count 0, closes the activities registered with
        // ExitApplication and ends the process. Held-key repeats are ignored here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            try {
                ExitApplication.exit();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myUid());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    @Override
    protected void onPause() {
        // Paired with onResume, so NfcManager is told each time this screen leaves the foreground.
        super.onPause();
        nfc.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfc.onResume();
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog here keeps a showing dialog from outliving its activity window.
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Only sets the loader's interrupt flag; a request already running is not cut short by
        // this call.
        if (firstLoadDataThread != null) {
            firstLoadDataThread.interrupt();
        }
    }

    /**
     * Receives the result of the alias set in handler case 4 and only logs it: code 0 and code
     * 6002 have their own messages, and any other code is logged with its number.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "JPush---------Set tag and alias success";
                    Log.e("", logs);
                    break;

                case 6002:
                    logs = "JPush---------Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e("", logs);
                    break;

                default:
                    logs = "JPush---------Failed with errorCode = " + code;
                    Log.e("", logs);
                    break;
            }

        }

    };
}
