/*
 * Signs a user in from a switch-user screen and rebuilds that user's local parking data before
 * opening the main screen. login() reads and checks the inputs on the UI thread and starts
 * SigninThread. That thread posts the credentials with the device location through httpPost,
 * stores the token and park ids, then runs getParkinglot and getParkingInfo in that order. The
 * worker threads talk back only through integer codes sent to handler: -1 and 2 show errors, 3
 * changes the progress text, 4 finishes setup and opens the main activity, and 1 starts
 * FirstLoadDataThread. The fields nameStr, pwdStr and parkId are filled by login() before a thread
 * starts, and every later step reads them.
 */
package com.dratabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selnoto.charge.util.LocationHelper;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.service.CodeService;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.NetHelper;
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
 * Serves as the click listener for both buttons, so onClick tells them apart by view id.
 */
public class SwitchUserActivity extends Activity implements View.OnClickListener {
    private Button btnBack, btn_switch_login;
    private EditText et_switch_loginName, et_switch_loginPwd, et_park_id;
    /**
     * name, role and ison are set by getParkinglot from the login reply and are read only in
     * handler case 4, where they go into the user row; case 4 must therefore follow a successful
     * getParkinglot.
     */
    private String nameStr = "", pwdStr = "", name, ison, role, parkId = "", codeStr = "", SigninUrl, FindRelParkings, urlStr = "";
    private Dialog mProgressDialog;
    private SharedPreferences sharedPreferences;
    private FirstLoadDataThread firstLoadDataThread;
    private RFCADao dao;
    private SigninThread singninThread;
    /**
     * Endpoint strings are static, so every instance shares them; onCreate rebuilds each one it
     * assigns from the current server address whenever the screen is created.
     */
    private static String LoginURL = null, ChargeList = null, SnapList = null, AlarmList = null, SpacesSynURL = null, CPUKeyURL = null;
    private boolean flag = false;
    /**
     * Set by getParkinglot on any failure and read by SigninThread, which returns before
     * getParkingInfo so the success message 4 is not sent after an error message.
     */
    private boolean usernameEmpty = false;
    public LocationHelper locationHelper;
    /**
     * Sent unchanged as the "version" extra to MainFragmentActivity in handler case 4.
     */
    private String versionflag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_user);
        ExitApplication.addActivity(this);
        // Private preferences file; the same name must be used wherever these settings are read
        // back.
        sharedPreferences = getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
        // The URLs take the server address at creation time, so a changed address is picked up
        // only the next time this activity is created.
        LoginURL = OkHttpURLResponse.getServerAddress() + HttpURLUtil.Login;
        ChargeList = OkHttpURLResponse.getServerAddress() + HttpURLUtil.ChargeList;
        SnapList = OkHttpURLResponse.getServerAddress() + HttpURLUtil.SnapList;
        CPUKeyURL = OkHttpURLResponse.getServerAddress() + HttpURLUtil.CPUKey;
        SpacesSynURL = OkHttpURLResponse.getServerAddress() + HttpURLUtil.DataSynchronization;
        SigninUrl = OkHttpURLResponse.getServerAddress() + HttpURLUtil.Signin;
        FindRelParkings = OkHttpURLResponse.getServerAddress() + HttpURLUtil.FindRelParkings;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The TCP port is rewritten to 9966 each time this screen opens, overwriting any stored
        // value; commit() writes synchronously on the UI thread.
        editor.putString("tcpPort", "9966");
        editor.commit();
        locationHelper = LocationHelper.getLocationHelper(getApplicationContext());
        // The DAO comes from the application singleton, so this screen writes to the same database
        // as the rest of the app.
        dao = RFCAApplication.instance.getRfcaDao();
        // A single dialog instance is shown by login() and by handler case 3, and dismissed by
        // cases -1, 2, 3 and 4 and in onDestroy.
        mProgressDialog = new Dialog(SwitchUserActivity.this, R.style.theme_dialog_alert);
        // init() assigns the button fields, so it must run before the listeners below are attached
        // or those calls would hit null fields.
        init();
        btn_switch_login.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }


    private void init() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btn_switch_login = (Button) findViewById(R.id.switch_btnLogin);
        et_switch_loginName = (EditText) findViewById(R.id.switch_loginName);
        et_switch_loginPwd = (EditText) findViewById(R.id.switch_loginPwd);
        et_park_id = (EditText) findViewById(R.id.et_park_id);
        // On the "hn" channel the park id field is shown and the Enter key submits from it; on
        // other channels the field is hidden and Enter submits from the password field.
        if (RFCAApplication.channelName.equals("hn")) {
            et_park_id.setVisibility(View.VISIBLE);
            et_park_id.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        login();
                    }
                    // Returning false leaves the key event unconsumed, so the EditText still
                    // handles Enter normally after login() runs.
                    return false;
                }
            });
        } else {
            et_park_id.setVisibility(View.GONE);
            et_switch_loginPwd.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        login();
                    }
                    return false;
                }
            });
        }
    }

    private void login() {
        // The network check runs first, so no input is read or checked while offline.
        if (NetHelper.isNetworkConnected(SwitchUserActivity.this)) {
            nameStr = et_switch_loginName.getText().toString().trim();
            pwdStr = et_switch_loginPwd.getText().toString().trim();
            parkId = et_park_id.getText().toString().trim();
            // Checks run in the order name, password, park id, and only the first failure is
            // shown; the park id is required only on the "hn" channel.
            if (nameStr.length() <= 0) {
                HelperUtil.TotastShow("账号不能为空", SwitchUserActivity.this);
            } else if (pwdStr.length() <= 0) {
                HelperUtil.TotastShow("密码不能为空", SwitchUserActivity.this);
            } else if (RFCAApplication.channelName.equals("hn") && TextUtils.isEmpty(parkId)) {
                HelperUtil.TotastShow("请输入停车场id", SwitchUserActivity.this);
            } else {
                // Any earlier sign-in thread is interrupted before a new one replaces the field
                // reference.
                if (singninThread != null) {
                    singninThread.interrupt();
                }
                // The progress dialog stays up until a handler message dismisses it.
                HelperUtil.customDialogShow(mProgressDialog, this, "正在登录中,请稍候...");
                singninThread = new SigninThread();
                singninThread.start();
            }
        } else {
            HelperUtil.TotastShow("当前网络不可用，请检查网络设置", SwitchUserActivity.this);
        }
    }

    /**
     * Reads the location interval in minutes from the server and stores it in milliseconds: a
     * value of 30 becomes 30 * 60 * 1000 = 1,800,000. If the reply is empty, is "error", lacks the
     * key, or fails to parse, nothing is stored and the earlier value stays. optInt falls back to
     * 30 only when the key exists but cannot be read as a number.
     */
    private void getLocationTime() {
        try {
            String result = OkHttpURLResponse.getLocationTime(getApplicationContext());
            if (!TextUtils.isEmpty(result) && !result.equals("error")) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null && data.has("Interval_time")) {
                        int time = data.optInt("Interval_time", 30);
                        PreferencesUtils.putInt(getApplicationContext(), "Interval_time", time * 60 * 1000);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same conversion as getLocationTime, but stored under "Remind_Photo_Time"; a value of 15
     * becomes 900,000 ms. SigninThread calls it only on the "xt" channel.
     */
    private void getRemindPhotoTime() {
        try {
            String result = OkHttpURLResponse.getRemindPhotoTime(getApplicationContext());
            if (!TextUtils.isEmpty(result) && !result.equals("error")) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null && data.has("Interval_time")) {
                        int time = data.optInt("Interval_time", 30);
                        PreferencesUtils.putInt(getApplicationContext(), "Remind_Photo_Time", time * 60 * 1000);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds this user's local parking data from the login reply. That covers the park list, the
     * CPU key, and the space rows from FindRelParkings. An empty username in the reply is treated
     * as bad credentials; a failure to load the park data stops the sign-in with message 2.
     */
    @SuppressLint("NewApi")
    public void getParkinglot(String json) {
        // Runs on SigninThread. It parses the login reply, rewrites the park rows, updates the
        // consume key, then fetches the related parkings and rewrites the space rows, all as
        // blocking calls.
        Log.e("", "login----------getParkinglot");
        usernameEmpty = false;
        HashMap<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("username", nameStr);
        rawParams.put("pass", HelperUtil.MD5(pwdStr));
        Log.e("", "login--------2--getParkinglot");
        try {
            JSONObject all = new JSONObject(json);
            JSONObject jsonObject = new JSONObject(all.getString("data"));
            // getString throws when a key is missing, which jumps to the catch block and ends the
            // sign-in with message 2.
            name = jsonObject.getString("name");
            String username = jsonObject.getString("username");
            role = jsonObject.getString("type");
            JSONObject obj = new JSONObject(jsonObject.getString("parkinglot"));
            ison = obj.getString("magon");
            String parkingID = obj.getString("parkinglotno");
            String parkname = obj.getString("parkname");
            // The park name is stored before the username check, so it is saved even when the
            // reply is then treated as bad credentials.
            PreferencesUtils.putString(getApplicationContext(), "parkNameThen", parkname);
            Log.e("", "login--------4--getParkinglot");
            // When this check passes, the local data is rebuilt; the else branch treats the reply
            // as bad credentials and sends -1.
            if (HelperUtil.flagISNull(username)) {
                // This user's park rows are cleared before any insert, so a reply with no park ids
                // leaves the user with no parks.
                dao.initDelPark(nameStr);
                if (HelperUtil.flagISNull(parkingID)) {
                    // Comma-separated ids and names are paired by position: ids "12,15" with names
                    // "A,B" give (A,12) and (B,15). If there are fewer names than ids,
                    // listparkname.get throws, which is caught and reported as message 2.
                    if (parkingID.contains(",")) {
                        Log.e("", "login--------5--getParkinglot");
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
                        for (int i = 0; i < listparkid.size(); i++) {
                            listpark.add(new Parking(listparkname.get(i), listparkid.get(i)));
                        }
                        // Cleared a second time just before the inserts, so only the pairs from
                        // this reply stay.
                        dao.initDelPark(nameStr);
                        for (int i = 0; i < listpark.size(); i++) {
                            dao.initParkid(nameStr, listparkname.get(i), listparkid.get(i));
                        }
                    } else {
                        Log.e("", "login--------6--getParkinglot");
                        dao.initDelPark(nameStr);
                        dao.initParkid(nameStr, parkname, parkingID);
                    }
                }
                Log.e("", "login--------7--getParkinglot");
                // The consume key is written only when the reply's data object has at least one
                // field; otherwise the stored key is left as it was.
                String cpukey = OkHttpURLResponse.GetCunSumeKey(getApplicationContext());
                if (HelperUtil.flagISNull(cpukey)) {
                    jsonObject = new JSONObject(cpukey).getJSONObject("data");
                    if (jsonObject.length() > 0) {
                        dao.updateCPUKey(jsonObject.getString("consumeKey"));
                    }
                }
                // Contacts for this user are cleared before the space rows are rebuilt from the
                // related-parkings reply.
                dao.delContact(nameStr);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("username", nameStr);
                Log.e("", "login------9----getParkinglot");
                // A second request whose parkinglotno, not the one from the login reply, is linked
                // to every space row. Each space number also becomes a preference key holding its
                // geo_state, so later logins overwrite entries with the same number.
                String string = OkHttpURLResponse.FindRelParkings(params, getApplicationContext());
                JSONObject jsonObject_data = new JSONObject(new JSONObject(string).getString("data"));
                String parkid = new JSONObject(jsonObject_data.getString("parkinglot")).getString("parkinglotno");
                JSONArray jsonArray = jsonObject_data.getJSONArray("parkings");
                Log.e("", "login------1001-----jsonArray=" + jsonArray);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String spaces = jsonArray.optJSONObject(i).optString("no");
                        String geo_state = jsonArray.optJSONObject(i).optString("geo_state");
                        PreferencesUtils.putString(SwitchUserActivity.this, spaces, geo_state);
                        dao.initSpaces(nameStr, spaces, parkid);
                    }
                }
            } else {
                // Setting the flag makes SigninThread stop before getParkingInfo, so message 4 is
                // not sent after -1.
                usernameEmpty = true;
                handler.sendEmptyMessage(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or request failure above ends up here, so partial writes made before the
            // failure stay in the database.
            usernameEmpty = true;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Clears the alarm, charge and snap tables, then inserts one charge row per element of the
     * login reply's parkings array. An empty array or the literal "[null]" leaves the tables
     * empty, and the method still sends 4 so setup completes. Malformed JSON throws to
     * SigninThread, which sends -1.
     */
    public void getParkingInfo(String json) throws Exception {
        Log.e("", "login---------getParkingInfo");
        dao.delAlarm();
        dao.delCharge();
        dao.delSnap();
        JSONArray jsonArray = new JSONArray(json);
        Log.e("", "login----------jsonArray=" + jsonArray);
        if (jsonArray.length() > 0 && !jsonArray.toString().equals("[null]")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String spaces = jsonArray.optJSONObject(i).optString("spaces");
                Log.e("", "login-------spaces" + i + "=" + spaces);
                String photourl = jsonArray.optJSONObject(i).optString("photourl");
                String starttime = jsonArray.optJSONObject(i).optString("starttime");
                String totalfees = jsonArray.optJSONObject(i).optString("totalfees");
                String id = jsonArray.optJSONObject(i).optString("id");
                String chargestate = jsonArray.optJSONObject(i).optString("chargestate");
                // Positional arguments differ from FirstLoadDataThread: here the park name and
                // plates are empty, the spacestate slot is the constant "1", and starttime is
                // passed raw instead of through HelperUtil.StrToDate.
                dao.chargeRefreash("", id, "", spaces, totalfees, "", "", "1", chargestate, starttime, "", photourl, "");
            }
        }
        Log.e("", "login----------getParkingInfo");
        handler.sendEmptyMessage(4);
    }

    /**
     * Builds the login form from the fields that login() captured. It splits the "lat,lng"
     * location string, so index 0 is the latitude and index 1 the longitude. Any exception,
     * including a location string without a comma, makes the method return null.
     */
    public String httpPost() {
        String response = null;
        try {
            String[] location = locationHelper.getLocation().split(",");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("username", nameStr);
            map.put("addr", "");
            map.put("lat", location[0]);
            map.put("lng", location[1]);
            map.put("password", pwdStr);
            if (RFCAApplication.channelName.equals("hn")) {
                // The park id is sent only on the "hn" channel, which matches the check in
                // login().
                map.put("parkinglotno", parkId);
            }
            response = OkHttpURLResponse.Login(map, getApplicationContext());
            Okhttp.showLog("SwitchActivity" + response);
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Runs the full sign-in off the UI thread. Every outcome is reported by a handler message,
     * either sent directly or by getParkinglot or getParkingInfo, with one exception: the toast
     * for an empty result is called from this thread.
     */
    private class SigninThread extends Thread {
        @Override
        public void run() {
            Log.e("", "login----------1-");
            String result = httpPost();
            try {
                // A null result from httpPost makes this constructor throw, so it reaches the
                // catch block and shows message -1 instead of the timeout toast.
                JSONObject obj = new JSONObject(result);
                if (TextUtils.isEmpty(result)) {
                    HelperUtil.TotastShow("网络响应超时", SwitchUserActivity.this);
                } else {
                    if (obj.getString("data") == null) {
                        handler.sendEmptyMessage(-1);
                    }
                    // data, parkings, token and parkinglotid are all read before errno is checked,
                    // so a failure reply without these keys throws and ends in -1.
                    JSONObject jsonObject = new JSONObject(new JSONObject(result).getString("data"));
                    String parkings = jsonObject.getString("parkings");
                    Log.e("", "login---------parkings" + parkings);
                    String token = jsonObject.getString("token");
                    String parkid = jsonObject.getJSONObject("parkinglot").getString("parkinglotid");
                    // errno is compared as the string "200", so a numeric 200 in the JSON also
                    // matches, because getString converts numbers to strings.
                    if (obj.getString("errno").equals("200")) {
                        // The token and park ids are saved before the remaining steps, so they
                        // persist even if getParkinglot or getParkingInfo fails afterwards.
                        PreferencesUtils.putString(getApplicationContext(), "token", token);
                        PreferencesUtils.putString(getApplicationContext(), "parkids", parkid);
                        getLocationTime();
                        /**
                         * 巡逻提醒拍照的间隔时间
                         */
                        if (RFCAApplication.channelName.equals("xt")) {
                            getRemindPhotoTime();
                        }
                        // getParkinglot reports its own failures (-1 or 2) and sets usernameEmpty;
                        // the check below keeps getParkingInfo from running and sending 4 after
                        // such an error.
                        getParkinglot(result);
                        if (usernameEmpty) {
                            return;
                        }
                        getParkingInfo(parkings);
                        /**
                         * 判断登录成功后是第一次下载缓存数据
                         */
                        PreferencesUtils.putBoolean(getApplicationContext(), "isFirst", true);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in this chain, including one thrown by getParkingInfo, shows the
                // bad-credentials message.
                handler.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * Downloads charge, snap and alarm lists for nameStr. A user with no stored rows gets the
     * "loading" dialog (message 3) and a page size of 100. Otherwise the three tables are cleared
     * first and the page size is 10. Both paths end with message 4, and any exception sends 2.
     */
    private class FirstLoadDataThread extends Thread {
        public FirstLoadDataThread() {
        }


        @Override
        public void run() {
            try {
                Map<String, Object> rawParams = new HashMap<String, Object>();
                rawParams.put("username", nameStr);
                rawParams.put("type", "0");
                // A count of 0 for this user selects the first-load path, which inserts without
                // clearing the tables.
                if (dao.queryUserGetCount(nameStr) == 0) {
                    handler.sendEmptyMessage(3);
                    rawParams.put("pagenumber", "100");
                    String chargeUrl = OkHttpURLResponse.getServerAddress() + HttpURLUtil.selectChargePollByUsernameURL;
                    String string = OkHttpURLResponse.FindListCurrent(rawParams, getApplicationContext());
                    JSONObject js = new JSONObject(string);
                    JSONArray jsonArrayS = js.getJSONArray("data");
                    Okhttp.showLog("LoginActivity--------string---" + string);
                    if (jsonArrayS.length() > 0 && !jsonArrayS.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArrayS.length(); i++) {
                            String spaces = jsonArrayS.optJSONObject(i).optString("spaces");
                            String parkname = jsonArrayS.optJSONObject(i).optString("parkname");
                            String plates = jsonArrayS.optJSONObject(i).optString("plates");
                            String photourl = jsonArrayS.optJSONObject(i).optString("photourl");
                            String starttime = jsonArrayS.optJSONObject(i).optString("starttime");
                            String totalfees = jsonArrayS.optJSONObject(i).optString("totalfees");
                            String id = jsonArrayS.optJSONObject(i).optString("id");
                            String chargestate = jsonArrayS.optJSONObject(i).optString("chargestate");
                            String spacestate = jsonArrayS.optJSONObject(i).optString("spacestate");
                            // Here starttime goes through HelperUtil.StrToDate before storage,
                            // unlike in getParkingInfo.
                            dao.chargeRefreash("", id, parkname, spaces, totalfees, plates, "", spacestate, chargestate, HelperUtil.StrToDate(starttime), "", photourl, "");
                        }
                    }
                    // The snap and alarm lists come back as bare JSON arrays, while the charge
                    // list is wrapped in a "data" field; each parse follows its own reply shape.
                    String snapResult = Okhttp.synPostString(SnapList, rawParams, "1", getApplicationContext());
                    JSONArray jsonArray = new JSONArray(snapResult);
                    if (jsonArray.length() > 0 && !jsonArray.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String spaces = jsonArray.optJSONObject(i).optString("spaces");
                            String id = jsonArray.optJSONObject(i).optString("id");
                            String plates = jsonArray.optJSONObject(i).optString("plates");
                            String time = jsonArray.optJSONObject(i).optString("time");
                            String photourl = jsonArray.optJSONObject(i).optString("photourl");
                            String parkname = jsonArray.optJSONObject(i).optString("parkname");
                            String state = jsonArray.optJSONObject(i).optString("state");
                            String handlestate = jsonArray.optJSONObject(i).optString("handlestate");
                            String parkid = jsonArray.optJSONObject(i).optString("parkid");
                            dao.snapRefreash(parkid, id, spaces, plates, time, parkname, state, handlestate, photourl);
                        }
                    }

                    String alarmResult = Okhttp.synPostString(AlarmList, rawParams, "1", getApplicationContext());
                    JSONArray jsonArray1 = new JSONArray(alarmResult);
                    if (jsonArray1.length() > 0 && !jsonArray1.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            String parkname = jsonArray1.optJSONObject(i).optString("parkname");
                            String time = jsonArray1.optJSONObject(i).optString("time");
                            String type = jsonArray1.optJSONObject(i).optString("type");
                            String content = jsonArray1.optJSONObject(i).optString("content");
                            String id = jsonArray1.optJSONObject(i).optString("id");
                            String status = jsonArray1.optJSONObject(i).optString("status");
                            String parkid = jsonArray1.optJSONObject(i).optString("parkid");
                            dao.alarmRefreash(parkid, parkname, time, type, content, id, status);
                        }
                    }
                    handler.sendEmptyMessage(4);
                } else {
                    // For a returning user the three tables are cleared before the refill, so rows
                    // missing from the new replies are dropped.
                    dao.delAlarm();
                    dao.delCharge();
                    dao.delSnap();
                    rawParams.put("pagenumber", "10");
                    String chargeUrl = OkHttpURLResponse.getServerAddress() + HttpURLUtil.selectChargePollByUsernameURL;
                    String chargeResult = OkHttpURLResponse.FindListCurrent(rawParams, getApplicationContext());
                    JSONObject js = new JSONObject(chargeResult);
                    JSONArray jsonArrayS = js.getJSONArray("data");
                    if (jsonArrayS.length() > 0 && !jsonArrayS.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArrayS.length(); i++) {
                            String spaces = jsonArrayS.optJSONObject(i).optString("spaces");
                            String parkname = jsonArrayS.optJSONObject(i).optString("parkname");
                            String plates = jsonArrayS.optJSONObject(i).optString("plates");
                            String photourl = jsonArrayS.optJSONObject(i).optString("photourl");
                            String starttime = jsonArrayS.optJSONObject(i).optString("starttime");
                            String totalfees = jsonArrayS.optJSONObject(i).optString("totalfees");
                            String id = jsonArrayS.optJSONObject(i).optString("id");
                            String chargestate = jsonArrayS.optJSONObject(i).optString("chargestate");
                            String spacestate = jsonArrayS.optJSONObject(i).optString("spacestate");
                            dao.chargeRefreash("", id, parkname, spaces, totalfees, plates, "", spacestate, chargestate, HelperUtil.StrToDate(starttime), "", photourl, "");
                        }
                    }
                    String snapResult = Okhttp.synPostString(SnapList, rawParams, "1", getApplicationContext());
                    JSONArray jsonArray = new JSONArray(snapResult);
                    if (jsonArray.length() > 0 && !jsonArray.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String spaces = jsonArray.optJSONObject(i).optString("spaces");
                            String id = jsonArray.optJSONObject(i).optString("id");
                            String plates = jsonArray.optJSONObject(i).optString("plates");
                            String time = jsonArray.optJSONObject(i).optString("time");
                            String photourl = jsonArray.optJSONObject(i).optString("photourl");
                            String parkname = jsonArray.optJSONObject(i).optString("parkname");
                            String state = jsonArray.optJSONObject(i).optString("state");
                            String handlestate = jsonArray.optJSONObject(i).optString("handlestate");
                            String parkid = jsonArray.optJSONObject(i).optString("parkid");
                            dao.snapRefreash(parkid, id, spaces, plates, time, parkname, state, handlestate, photourl);
                        }
                    }

                    String alarmResult = Okhttp.synPostString(AlarmList, rawParams, "1", getApplicationContext());
                    JSONArray jsonArray1 = new JSONArray(alarmResult);
                    if (jsonArray1.length() > 0 && !jsonArray1.toString().equals("[null]")) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            String parkname = jsonArray1.optJSONObject(i).optString("parkname");
                            String time = jsonArray1.optJSONObject(i).optString("time");
                            String type = jsonArray1.optJSONObject(i).optString("type");
                            String content = jsonArray1.optJSONObject(i).optString("content");
                            String id = jsonArray1.optJSONObject(i).optString("id");
                            String status = jsonArray1.optJSONObject(i).optString("status");
                            String parkid = jsonArray1.optJSONObject(i).optString("parkid");
                            dao.alarmRefreash(parkid, parkname, time, type, content, id, status);
                        }
                    }
                    handler.sendEmptyMessage(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * builds it. This field is initialized while the activity is constructed on the main thread,
     * so handleMessage runs on the UI thread and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Restarts the data download: any running load thread is interrupted and replaced
                // by a new one.
                case 1:
                    if (firstLoadDataThread != null) {
                        firstLoadDataThread.interrupt();
                    }
                    firstLoadDataThread = new FirstLoadDataThread();
                    firstLoadDataThread.start();
                    break;
                // Shown both for rejected credentials and for any parse failure in SigninThread.
                case -1:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("账号或密码错误", SwitchUserActivity.this);
                    break;
                // Shown when the park data or list download fails.
                case 2:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("请检查是否正确绑定停车场、检查网络是否可用、服务器参数配置是否正确、服务器故障", SwitchUserActivity.this);
                    break;
                // Dismisses the dialog and shows it again with the loading text.
                case 3:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.customDialogShow(mProgressDialog, SwitchUserActivity.this, "正在载入数据...");
                    break;
                // Finishes login in this order: push alias, user row, flow update, reminder
                // settings, CodeService start, main activity, finish(). The user row takes the
                // name, role and ison that getParkinglot stored.
                case 4:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The push alias is the lowercased login name, so "Admin" registers as
                    // "admin"; the result arrives only in mAliasCallback.
                    JPushInterface.setAlias(getApplicationContext(), nameStr.toLowerCase().trim(), mAliasCallback);
                    Log.e("xusq", "setAlias------" + nameStr);
                    dao.initUser(nameStr, name, role, ison);
                    HelperUtil.updateFlow(SwitchUserActivity.this, dao);
                    dao.initRemindSet(nameStr);
                    startService(new Intent(SwitchUserActivity.this, CodeService.class));
                    Intent intent = new Intent(SwitchUserActivity.this, MainFragmentActivity.class);
                    intent.putExtra("version", versionflag);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back returns to LoginActivity with a slide-right animation; the login button runs the same
     * checks as the Enter key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                startActivity(new Intent(this, LoginActivity.class));
                this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;
            case R.id.switch_btnLogin:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog is dismissed here because the activity may be destroyed while it is
     * still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (firstLoadDataThread != null) {
            firstLoadDataThread.interrupt();
        }
    }

    /**
     * Only logs the alias result: code 0 means success, 6002 is a timeout, and anything else is
     * logged with its code.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "JPush---------Set tag and alias success";
                    Log.e("xu", logs);
                    break;
                case 6002:
                    logs = "JPush---------Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e("xu", logs);
                    break;
                default:
                    logs = "JPush---------Failed with errorCode = " + code;
                    Log.e("xu", logs);
            }
        }
    };

    /**
     * A first Back press, with a repeat count of 0, goes to the login screen the same way the back
     * button does. super.onKeyDown is never called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }
        return false;
    }
}
