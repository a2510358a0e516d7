/*
 * Lists a plate's unpaid parking records fetched from the server, lets the user tick some, and
 * hands the ticked ones to PrePaymentActivity1 for payment. On create, a background
 * ChargeLocalThreadALL requests all arrears for the "plates" extra and turns each record into an
 * ItemModel in mDataList. It then signals the handler with what 3 to build the RecyclerView
 * adapter, or 16 when there are none. Check-box taps go through addOrRemove, which keeps
 * positionSet (ticked row positions) and evationList (Charge copies of those rows) in step. payBt
 * serializes evationList with Gson and picks the single or multiple arrears flag.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.adapter.RvItemAdapter;
import com.dratabex.charge.callback.OnItemListener;
import com.dratabex.charge.model.Charge;
import com.dratabex.charge.model.ItemModel;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class ChargeItemListActivity extends Activity {

    @BindView(R.id.rv_list)
    RecyclerView mRvList;
    /**
     * Filled by the loader thread and read on the main thread after what 3. Adapter positions
     * index into this list.
     */
    List<ItemModel> mDataList;
    RvItemAdapter mRvItemAdapter;
    /**
     * Charge copies of the ticked rows, in tick order; sent to PrePaymentActivity1 as JSON.
     */
    private ArrayList<Charge> evationList;// 保存欠费数据
    /**
     * Row positions currently ticked; decides whether a tap adds or removes.
     */
    private HashSet<Integer> positionSet;
    private RFCADao dao;
    @BindView(R.id.charge_btn_pay)
    Button charge_btn_pay;
    private JSONArray jsonArray;
    private Dialog dialog;
    /**
     * Static, so shared across instances. initData sets it from the Intent, then the loader
     * overwrites it with a comma-joined list of lot numbers.
     */
    private static String parkinglotno = "";
    /**
     * Raw arrear value of the last record the loader processed.
     */
    private String pay_money;
    private SharedPreferences sharedPreferences;
    @BindView(R.id.btnBack)
    Button btnBack;
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The adapter is created only once mDataList exists, and its listener is set
                // before it is attached.
                case 3:
                    mRvItemAdapter = new RvItemAdapter(getApplicationContext(),mDataList);
                    Log.e("ssop",mDataList.toString());
                    setListener();
                    mRvList.setAdapter(mRvItemAdapter);
                    break;
                case 16:
                    // The handler belongs to the main thread, so this Runnable runs right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(dialog !=null){
                                dialog.dismiss();
                            }
                            HelperUtil.TotastShow("暂未查询到欠费信息",ChargeItemListActivity.this);
                        }
                    });
                    // With no arrears found, stores "0" under a key made of the plate followed by
                    // "ml".
                    PreferencesUtils.putString(getApplicationContext(), getIntent().getStringExtra("plates") + "ml", "0");
                    // Looks up the local charge for the spaces extra and stores "false" under its
                    // plate in rfca_config. This is skipped when no local record matches.
                    Charge charge_del = dao.queryChargeBySpaces(getIntent().getStringExtra("spaces"));
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if(charge_del !=null){
                        editor.putString(charge_del.getPlates(), "false");
                        editor.commit();
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        // ButterKnife binds the views and the two click handlers declared by annotation.
        ButterKnife.bind(this);

        initView();
        initData();
    }
    private void initView() {
        mRvList = (RecyclerView) findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        sharedPreferences = getApplicationContext().getSharedPreferences("rfca_config",Context.MODE_PRIVATE);
        dialog = new Dialog(ChargeItemListActivity.this, R.style.theme_dialog_alert);
        // The progress dialog stays up until the loader thread dismisses it on success or failure.
        HelperUtil.customDialogShow(dialog,ChargeItemListActivity.this, "查找数据中...");
        ChargeLocalThreadALL chargeLocalThread = new ChargeLocalThreadALL();
        synchronized (chargeLocalThread) {
            chargeLocalThread.start();
        }
    }
    private void initData() {
        // dao and positionSet/evationList must exist before the first check-box tap or pay press,
        // since both read them.
        dao = RFCAApplication.instance.getRfcaDao();
        parkinglotno = getIntent().getStringExtra("parkinglotno");
        positionSet = new HashSet<>();
        evationList = new ArrayList<>();
    }
    private void setListener() {
        mRvItemAdapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(View view, int position) {     // 此处弃用
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
            @Override
            public void checkBoxClick(int position) {
                addOrRemove(position);
            }
        });
    }
    /**
     * With nothing selected, only a toast is shown. One entry sets "getArrears" and more than one
     * sets "paySomeArrears". Both paths send the list JSON, the count, the lot numbers and the
     * current user's park name, then close this screen.
     */
    @OnClick(R.id.charge_btn_pay)
    public void payBt() {
        try {
            if((evationList==null) || (evationList.size() <= 0)){
                HelperUtil.TotastShow("您未选择欠费订单!", getApplicationContext());
            }else if( evationList.size() == 1){//一笔欠费
                Intent intent = new Intent(getApplicationContext(), PrePaymentActivity1.class);
                intent.putExtra("evationlist", new Gson().toJson(evationList).toString());
                intent.putExtra("count", "" + evationList.size());
                intent.putExtra("getArrears",true);
                intent.putExtra("parkinglotno", parkinglotno);
                intent.putExtra("nowparkname", dao.queryParkname(dao.queryUserByNewTime().getUserName()));
                // Size minus size, so ctimes is always "0".
                intent.putExtra("ctimes", "" +(evationList.size() - evationList.size()));
                startActivity(intent);
                finish();
            }else{//有多笔欠费
                Intent intent = new Intent(getApplicationContext(), PrePaymentActivity1.class);
                intent.putExtra("evationlist", new Gson().toJson(evationList).toString());
                intent.putExtra("count", "" + evationList.size());
                intent.putExtra("paySomeArrears",true);
                intent.putExtra("parkinglotno", parkinglotno);
                intent.putExtra("nowparkname", dao.queryParkname(dao.queryUserByNewTime().getUserName()));
                intent.putExtra("ctimes", "" +(evationList.size() - evationList.size()));
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("llpo", "---"+e);
        }
    }
    @OnClick(R.id.btnBack)
    public void btnBack(){
        finish();
        if(dialog !=null){
            dialog.dismiss();
        }
    }

    /*
       判断checkbox的点击逻辑
    */
    private void addOrRemove(int position){
        if(positionSet.contains(Integer.valueOf(position))) {
            //已在这个集合里
            Log.e("----", "remove");
            positionSet.remove(Integer.valueOf(position));
            for(int i=0;i<evationList.size();i++){
                if(((evationList.get(i).getId())).equals(mDataList.get(position).getId())){
                    evationList.remove(i);
                }
            }
        }else{
            //不在这个集合内
            Log.e("----", "add");
            Charge charge = new Charge();
            charge.setId(mDataList.get(position).getId());
            charge.setTotalfees(mDataList.get(position).getTotalfees());
            charge.setEndtime(mDataList.get(position).getEndtime());
            charge.setSpaces(mDataList.get(position).getSpaces());
            charge.setStarttime(mDataList.get(position).getStarttime());
            charge.setParkname(mDataList.get(position).getParkname());
            charge.setPlates(mDataList.get(position).getPlates());
            evationList.add(charge);
            positionSet.add(Integer.valueOf(position));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back, not a held repeat, finishes the screen and dismisses the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            if(dialog !=null){
                dialog.dismiss();
            }
        }
        return false;
    }

    private class ChargeLocalThreadALL extends Thread {
        @Override
        public void run() {
            try {
                // The "ALL" command routes findChargeRecords to ALLARREARS. The reply must contain
                // data.records, or a JSONException sends control to the catch that shows "下载失败".
                String str = findChargeRecords("ALL", getIntent().getStringExtra("plates"));
                JSONObject s = new JSONObject(str).getJSONObject("data");
                jsonArray = s.getJSONArray("records");
                if(jsonArray.length()>0){
                    String Parkinglotno = "";
                    mDataList = new ArrayList<ItemModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Null entries in the records array are skipped.
                        if(jsonArray.optJSONObject(i) !=null){
                            // Builds a comma-prefixed list: records with lot numbers A and B give
                            // ",A,B".
                            Parkinglotno = Parkinglotno + "," + jsonArray.optJSONObject(i).optString("parkinglotno");
                            parkinglotno = jsonArray.optJSONObject(i).optString("parkinglotno");
                            String spacecode = jsonArray.optJSONObject(i).optString("parkinglotno");
                            String id = jsonArray.optJSONObject(i).optString("parkingrecordid");
                            // The display name is the record's parkname, a comma, then the park
                            // name of the latest local user, queried again for each record.
                            String parkname1 = dao.queryParkname(dao.queryUserByNewTime().getUserName());
                            String parkname = jsonArray.optJSONObject(i).optString("parkname") + "," + parkname1;
                            String spaces = jsonArray.optJSONObject(i).optString("parkingno");
                            // arrear is in hundredths: "250" becomes 250/100.0, giving "2.5". A
                            // non-numeric arrear throws and aborts the whole load into the catch.
                            String totalfee = String.valueOf(Double.valueOf(jsonArray.optJSONObject(i).optString("arrear"))/100.0);
                            pay_money = jsonArray.optJSONObject(i).optString("arrear");
                            String plates = jsonArray.optJSONObject(i).optString("carno");
                            String time = jsonArray.optJSONObject(i).optString("time");
                            String spacestate = jsonArray.optJSONObject(i).optString("spacestate");
                            // Every row is given chargestate "5".
                            String chargestate = "5";
                            String starttime = jsonArray.optJSONObject(i).optString("intime");
                            String endtime = jsonArray.optJSONObject(i).optString("outtime");
                            String photourl = jsonArray.optJSONObject(i).optString("photourl");
                            String payway = jsonArray.optJSONObject(i).optString("payway");
                            String remark = jsonArray.optJSONObject(i).optString("remark");
                            mDataList.add(new ItemModel(id, parkname, spaces, totalfee, plates, time, spacestate, chargestate, photourl,payway,starttime,endtime,remark));
                        }
                    }
                    // 写入当前用户的欠费停车场编号,多个的话用逗号隔开
                    parkinglotno = Parkinglotno;
                    // Dismisses the dialog and shows "下载完成" before the handler builds the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //下载完成
                            if(dialog !=null){
                                dialog.dismiss();
                            }
                            HelperUtil.TotastShow("下载完成",ChargeItemListActivity.this);
                        }
                    });
                    handler.sendEmptyMessage(3);
                }else{
                    // An empty records array means no arrears, which leads to what 16.
                    handler.sendEmptyMessage(16);
                }
                // dao is closed after every load, whether it succeeds or fails.
                dao.close();
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog !=null){
                            dialog.dismiss();
                        }
                        HelperUtil.TotastShow("下载失败",ChargeItemListActivity.this);
                    }
                });
                e.printStackTrace();
                dao.close();
            }
        }
    }
    /**
     * Sends the plate under "plateno". Command "ALL" uses ALLARREARS and any other value uses
     * Arrears; the raw response text is returned.
     */
    private String findChargeRecords(String cmd, String data) throws Exception  {
        String findRecords;
        if (cmd.equals("ALL")) {
            Map<String, Object> jsonObj2 = new HashMap<String, Object>();
            jsonObj2.put("plateno", data);
            findRecords = OkHttpURLResponse.ALLARREARS(jsonObj2, getApplicationContext());
        }else{
            Map<String, Object> jsonObj2 = new HashMap<String, Object>();
            jsonObj2.put("plateno", data);
            findRecords = OkHttpURLResponse.Arrears(jsonObj2, getApplicationContext());
        }
        return findRecords;
    }
}
