/*
 * Looks up unpaid parking charges for a plate number and passes the ones the user picks to a
 * payment screen. A plate arrives from a text-entry screen (request code 1) or a camera capture
 * screen (request code 36865). onActivityResult writes it into the search field and calls
 * queryByPlateNumber, which queries the server on a worker thread and posts the raw reply to the
 * handler. The handler parses the reply on its own thread through getArrears, fills charge_list
 * behind the list adapter, and reports the outcome with toasts. Picked charges reach evationList
 * only through EVATIONCKRevicer broadcasts, and the pay button sends that list as Gson JSON to
 * PrePaymentActivity1.
 */
package com.dratabex.arrears;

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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.VideoIdentication.CameraActivity;
import com.dratabex.receiver.ReceiverConstant;
import com.google.gson.Gson;
import com.kernal.plateid.RecogService;
import com.norvedex.gd.R;
import com.myapplication.plateid.MemoryCameraActivity;
import com.dratabex.LoginActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.arrears.adapter.ArrearsAdapter;
import com.dratabex.arrears.adapter.ListViewForScrollView;
import com.dratabex.charge.PrePaymentActivity1;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.fragment.MainFragment;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.AlertDialogOther;
import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * Acts as the click listener for the search and pay buttons, and onClick tells them apart by view
 * id.
 */
public class ArrearsFragment extends Fragment implements OnClickListener{

    private EditText et_searchtext_search;
    private Button charge_btn_pay, btn_capture, number_search_btncancel;
    private ListViewForScrollView sodoku_listview;
    /**
     * Read from the "photo" preference and clamped so negatives become 0. A value of 0 hides the
     * capture frame and any other value shows it.
     */
    private int photoState = 0;

    /**
     * Static, so every instance shares it, and each onCreate overwrites it with the server address
     * plus the charge path.
     */
    private static String ChargeList = null;
    private static String OperateURL = null;
    /**
     * pid and parkingid keep the values from the last matching record in getArrears and are sent
     * on to payment. paltes is the field the worker thread reads the plate from.
     */
    private String pid, parkingid, paltes, nowparkname, FindChargeRecord;
    /**
     * Created once in onCreate and reused as the progress dialog for every query. Each handler
     * outcome dismisses it.
     */
    private Dialog dialog;
    private ArrearsAdapter arrears_adapter;

    private SharedPreferences sharedPreferences;
    private EVATIONCKRevicer evRevicer;
    private IntentFilter intentFilter;
    private RelativeLayout framecapture;
    private RFCADao dao;
    /**
     * evationList holds the charges the user has picked and changes only in the receiver and by
     * clearing. charge_list is the same list object the adapter displays, so any change to it
     * needs notifyDataSetChanged.
     */
    private ArrayList<Charge> evationList = new ArrayList<>();
    private List<Charge> charge_list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();

        // Wrapped in try because onCreateView returns null after a failure, which leaves the
        // adapter and frame fields null.
        try {
            this.charge_list.clear();
            this.evationList.clear();
            this.arrears_adapter.notifyDataSetChanged();

            // The preference is read again because it may have changed while paused. When capture
            // is enabled, the frame is only forced visible if no plate has been entered.
            this.photoState = PreferencesUtils.getInt(getActivity(), "photo");
            photoState = photoState < 0 ? 0 : photoState;
            if (0 == photoState) {
                this.framecapture.setVisibility(View.INVISIBLE);
            } else {
                String plates = et_searchtext_search.getText().toString();
                if (null == plates || plates.trim().isEmpty()) {
                    this.framecapture.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("rtp", "" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Pausing empties the search text and both lists, so returning to the screen starts
            // blank.
            this.et_searchtext_search.setText("");
            if (this.evationList.size() > 0) {
                this.evationList.clear();
            }
            if (this.charge_list.size() > 0) {
                this.charge_list.clear();
            }
            this.arrears_adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("rtp", "" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity (getActivity());
        this.evationList.clear();
        this.sharedPreferences = getActivity().getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
        // Both URLs are rebuilt from the current server address each time the fragment is created.
        ChargeList = OkHttpURLResponse.getServerAddress()+HttpURLUtil.ChargeList;
        FindChargeRecord = OkHttpURLResponse.getServerAddress() + HttpURLUtil.FindChargeRecord;
        this.intentFilter = new IntentFilter ();
        this.evRevicer = new EVATIONCKRevicer ();
        this.intentFilter.addAction ("EVATIONCKReceiver");
        // The receiver is registered with the ReceiverConstant.APP_BROADCAST permission, so only
        // senders holding it are delivered. It stays registered from onCreate until onDestroy, so
        // selections are still received while paused.
        getActivity().registerReceiver(this.evRevicer, this.intentFilter, ReceiverConstant.APP_BROADCAST, null);
        dialog = new Dialog (getActivity (), R.style.theme_dialog_alert);
        this.dao = RFCAApplication.instance.getRfcaDao();
        // Read here because onCreateView runs after onCreate and uses photoState for the frame's
        // first visibility.
        this.photoState = PreferencesUtils.getInt(getActivity(), "photo");
        photoState = photoState < 0 ? 0 : photoState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view1 = inflater.inflate(R.layout.arrears_sudoku, container, false);
            this.et_searchtext_search = view1.findViewById(R.id.et_searchtext_search);
            // Not focusable, so a tap does not bring up the keyboard. Instead it opens the
            // plate-entry screen with the current text as "plates", and the reply comes back under
            // request code 1.
            this.et_searchtext_search.setFocusable(false);
            this.et_searchtext_search.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MainFragment.class);
                    intent.putExtra("plates", ArrearsFragment.this.et_searchtext_search.getText().toString());
                    startActivityForResult(intent, 1);
                }
            });
            this.framecapture = view1.findViewById(R.id.frame_capture);
            if (0 == this.photoState) {
                this.framecapture.setVisibility(View.INVISIBLE);
            } else {
                this.framecapture.setVisibility(View.VISIBLE);
            }
            this.btn_capture=view1.findViewById(R.id.btn_capture);
            this.btn_capture.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent video_intent = new Intent();
                    // LPR mode "0" sets the static RecogService.recogModel flag and uses
                    // MemoryCameraActivity. Any other mode uses CameraActivity. Both reply under
                    // request code 36865.
                    if(ConfigUtil.get_LPR_mode().equals("0")){
                        RecogService.recogModel=true;
                        video_intent.setClass(getActivity(), MemoryCameraActivity.class);
                    }else{
                        video_intent.setClass(getActivity(), CameraActivity.class);
                    }

                    // Each capture request sends the same fixed extras.
                    video_intent.putExtra("capture","1");
                    video_intent.putExtra("camera",true);
                    video_intent.putExtra("spaces","000000");
                    video_intent.putExtra("intime","2018-01-01 00:00:00");
                    startActivityForResult(video_intent, 36865);//0x9001
                }
            });
            this.number_search_btncancel = view1.findViewById(R.id.number_search_btncancel);
            this.charge_btn_pay = view1.findViewById(R.id.charge_btn_pay);
            this.sodoku_listview = view1.findViewById(R.id.sodoku_listview);
            this.sodoku_listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggling the checkbox does not touch evationList directly. That list changes
                    // only when EVATIONCKRevicer gets a broadcast.
                    CheckBox checkBox = view.findViewById(R.id.charge_ck_id);
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });
            // The adapter wraps charge_list itself rather than a copy, so rows added in getArrears
            // appear after notifyDataSetChanged.
            this.arrears_adapter = new ArrearsAdapter(getActivity (), this.charge_list);
            this.sodoku_listview.setAdapter(this.arrears_adapter);
            // Stays hidden until handler case 1 reports at least one matching charge.
            this.charge_btn_pay.setVisibility(View.INVISIBLE);
            //查询
            this.number_search_btncancel.setOnClickListener(this);
            //支付
            this.charge_btn_pay.setOnClickListener(this);
            return view1;
        } catch (Exception e) {
            Log.e("rtp", "Arreas" + e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clears earlier results first, so a failed or rejected query leaves an empty list. Needs at
     * least three characters: "AB" only shows a toast and sends no request. The plate is
     * upper-cased before the request goes out.
     */
    private void queryByPlateNumber() {
        if (this.evationList.size() > 0) {
            this.evationList.clear();
        }
        if (this.charge_list.size() > 0) {
            this.charge_list.clear();
        }
        this.arrears_adapter.notifyDataSetChanged();
        String carno = this.et_searchtext_search.getText().toString();
        // Set before the length check to the raw text, then replaced with the upper-case plate.
        // The worker reads this field, not the local carno.
        paltes = this.et_searchtext_search.getText().toString();
        if (carno.length() < 3) {
            HelperUtil.TotastShow("车牌号不能小于3位", getActivity());
        } else {
            carno = carno.toUpperCase();
            Log.e("", "carno-----1------" + carno);
            paltes = carno;
            HelperUtil.customDialogShow(dialog, getActivity(), "查找数据中...");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Map<String , Object> jsonObj2 = new HashMap<String , Object> ();
                        jsonObj2.put ("plateno", paltes);
                        // A blocking call on the worker thread. An expired session sends 4659 for
                        // the re-login dialog. Otherwise the body goes out as message 17, so
                        // parsing and list changes happen on the handler's thread.
                        String result = OkHttpURLResponse.Arrears(jsonObj2,getActivity().getApplicationContext());
                        if (OkHttpURLResponse.IsExpire(result)) {
                            ArrearsFragment.this.handler.sendEmptyMessage(4659);
                        } else {
                            Okhttp.showLog("ArrearsFragment----1"+result);
                            Message msg = new Message();
                            msg.obj = result;
                            msg.what = 17;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Okhttp.showLog("ArrearsFragment----11111"+e);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 274) {
                this.framecapture.setVisibility(View.INVISIBLE);
                // Expects data and its extras to be present whenever resultCode is 274.
                String plate_number = data.getExtras().getString("plates");
                this.et_searchtext_search.setText(plate_number);
                queryByPlateNumber();
            } else {
                this.et_searchtext_search.setText("");
                this.framecapture.setVisibility(View.VISIBLE);
            }
        }
        if (requestCode == 36865 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                this.framecapture.setVisibility(View.INVISIBLE);
                this.et_searchtext_search.setText(extras.getString("plates"));
                queryByPlateNumber();
            }
        }
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus one divider between
     * each pair of rows. For example, three 100px rows with 2px dividers give 300 + 2 * 2 = 304.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes, so each row
            // reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Runs on the handler's thread via message 17. Keeps only entries whose chargestate is "5". It
     * sends 1 if any were kept, 0 if data was non-empty but none matched, 2 if data was empty, and
     * -1 if parsing failed or "data" was missing.
     */
    private void getArrears(String result) {
        try {
            JSONObject s = new JSONObject (result);
            JSONArray jsonArray = s.getJSONArray("data");
            if (jsonArray.length() > 0) {
                String Parkinglotno = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.optJSONObject(i) != null && jsonArray.optJSONObject(i).optString("chargestate").equals("5")) {
                        Parkinglotno = Parkinglotno + "," + jsonArray.optJSONObject(i).optString("parkinglotno");
                        // Overwritten on each match, so after the loop pid and parkingid describe
                        // the last matching record.
                        pid = jsonArray.optJSONObject(i).optString("parkinglotno");
                        String id = jsonArray.optJSONObject(i).optString("id");
                        // The DAO is queried once per matching record. The record's parkingname
                        // and the DAO name for the most recent user are joined with a comma.
                        String parkname = dao.queryParkname (dao.queryUserByNewTime().getUserName());
                        parkname = jsonArray.optJSONObject(i).optString("parkingname") + "," + parkname;
                        String spaces = jsonArray.optJSONObject(i).optString("spaces");
                        // The fee arrives in hundredths, so "1250" becomes "12.5". A non-numeric
                        // value throws, and the catch turns that into message -1.
                        String totalfees = "" + Double.valueOf(jsonArray.optJSONObject(i).optString("totalfees")) / 100D;
                        String plates = jsonArray.optJSONObject(i).optString("plates");
                        String time = jsonArray.optJSONObject(i).optString("time");
                        String spacestate = jsonArray.optJSONObject(i).optString("spacestate");
                        String chargestate = jsonArray.optJSONObject(i).optString("chargestate");
                        String starttime = HelperUtil.StrToDate(jsonArray.optJSONObject(i).optString("starttime"));
                        String endtime = HelperUtil.StrToDate(jsonArray.optJSONObject(i).optString("endtime"));
                        String photourl = jsonArray.optJSONObject(i).optString("photourl");
                        String payway = jsonArray.optJSONObject(i).optString("payway");
                        String remark = jsonArray.optJSONObject(i).optString("remark");
                        this.parkingid = jsonArray.optJSONObject(i).optString("parkingid");
                        Log.e("JOY", starttime+"```"+endtime);
                        Log.e("","c-------if()---payway="+i+"---"+jsonArray.optJSONObject(i).optString("payway"));
                        this.charge_list.add(new Charge(id, parkname, spaces, totalfees, plates, time, spacestate, chargestate, photourl, payway,HelperUtil.StrToDate(starttime), endtime, remark,"",""));
                    }
                }

                // charge_list was emptied by queryByPlateNumber, so this counts only the matches
                // from this reply.
                if (this.charge_list.size() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(2);
            }

        } catch (Exception e) {
            handler.sendEmptyMessage(-1);
            e.printStackTrace();
            Log.e("JOY", "```"+e);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Code 17 carries the raw reply, 0, 1, 2 and -1 are parse outcomes,
     * and 4659 means the login has expired.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    HelperUtil.TotastShow("网络或服务器错误，请联系管理员", getActivity());
                    break;
                case 4659: {
                    if (null != dialog) {
                        dialog.dismiss();
                    }

                    // The positive button opens LoginActivity and finishes the host activity. The
                    // negative button only closes the dialog.
                    AlertDialogOther alertDialog = new AlertDialogOther(getActivity ());
                    alertDialog.builder ().setTitle ("登录过期")
                                    .setMsg ("身份验证过期请重新登录")
                                    .setNegativeButton ("取消", new OnClickListener () {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).setPositiveButton ("确定", new OnClickListener () {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().finish();
                                }
                            }).show ();
                    break;
                }
                case 0:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    HelperUtil.TotastShow("无逃费记录", getActivity());
                    arrears_adapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Clears evationList so picks made against an earlier result do not carry into
                    // the new one.
                    charge_btn_pay.setVisibility(View.VISIBLE);
                    HelperUtil.TotastShow("下载完成", getActivity());
                    evationList.clear();
                    arrears_adapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    HelperUtil.TotastShow("未查找到逃费记录", getActivity());
                    break;
                case 17:
                    // Concatenating with "" turns a null reply into the text "null". JSON parsing
                    // then fails and the user sees the case -1 toast.
                    getArrears(msg.obj + "");
                    break;

            }
        }

    };


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate and runs before super.onDestroy while the
        // activity is still reachable.
        getActivity().unregisterReceiver(this.evRevicer);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_btn_pay:
                // Needs at least one picked charge. ctimes is shown minus picked, so 5 rows with 2
                // picked gives "3". One pick sets the getArrears flag, and more than one sets
                // paySomeArrears.
                if(evationList!=null && evationList.size()>0){
                    Log.e("rtp",""+evationList.size());
                    Intent intent = new Intent(getActivity(), PrePaymentActivity1.class);
                    intent.putExtra("evationlist", new Gson().toJson(evationList).toString());  //选择的欠费数据(推送数据)
                    intent.putExtra("count",""+evationList.size());                            //选择的条数
                    intent.putExtra("parkingid",this.parkingid);                               //停车场ID
                    intent.putExtra("parkinglotno", this.pid);                                 //停车场编号
                    intent.putExtra("nowparkname", dao.queryParkname (dao.queryUserByNewTime().getUserName()));//停车场名称
                    intent.putExtra("ctimes",String.valueOf(charge_list.size() - evationList.size()));
                    if (evationList.size() == 1) { //选择站一条
                        intent.putExtra("getArrears", true);
                    } else { //选择的大于一条
                        intent.putExtra("evationlist", new Gson().toJson(evationList).toString());
                        intent.putExtra("paySomeArrears", true);
                    }
                    startActivity(intent);
                }else{
                    HelperUtil.TotastShow("您未选择欠费订单!",getActivity());
                }
                break;
            case R.id.number_search_btncancel:
                queryByPlateNumber();
                break;
        }
    }

    /**
     * Keeps evationList in step with broadcasts keyed by charge id. When
     * HelperUtil.flagISNull(prices) is true, a Charge built from the extras is added. Otherwise
     * every entry with that id is removed.
     */
    private class EVATIONCKRevicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
               if(intent.getAction().equals("EVATIONCKReceiver")){
                   String id=intent.getStringExtra("id");
                   String prices=intent.getStringExtra("prices");
                   String parkname=intent.getStringExtra("parkname");
                   String starttime=intent.getStringExtra("starttime");
                   String endtime=intent.getStringExtra("endtime");
                   String spaces=intent.getStringExtra("spaces");
                   String plates=intent.getStringExtra("plates");
                   if(HelperUtil.flagISNull(prices)){
                       boolean tag=false;
                       // Scans existing ids so the add path never stores a second entry for the
                       // same id.
                       for (int i=0;i<evationList.size();i++){
                           String iid=evationList.get(i).getId();
                           if(iid.equals(id)){
                                tag=true;
                           }
                       }

                       if(!tag){
                           Charge charge=new Charge();
                           charge.setId(id);
                           charge.setTotalfees(prices);
                           charge.setEndtime(endtime);
                           charge.setSpaces(spaces);
                           // The start time goes through StrToDate before storing, the same
                           // conversion getArrears applies to list rows.
                           charge.setStarttime(HelperUtil.StrToDate(starttime));
                           charge.setParkname(parkname);
                           charge.setPlates(plates);
                           evationList.add(charge);
                       }
                   }else{
                       for (int i=0;i<evationList.size();i++){
                           String iid=evationList.get(i).getId();
                           if(iid.equals(id)){
                               evationList.remove(i);
                           }
                       }
                   }
               }
            } catch (Exception e) {
                // Any exception, such as a null action or an entry with a null id, is logged and
                // that broadcast is dropped.
                Log.e("rtp","receive"+e);
            }
        }
    }
}
