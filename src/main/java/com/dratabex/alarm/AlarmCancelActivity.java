/*
 * Asks the user to confirm handling of one alarm, whose id comes from the launching intent's "id"
 * extra. Confirming shows a progress dialog and starts UpdateThread, which posts the id and the
 * newest user's name to the server and reports back to handler with -1, 0 or 1. On 1 the handler
 * stores the returned time locally, closes AlarmItemActivity, broadcasts AlarmListUpdateReceiver
 * and finishes. On 0 or -1 it dismisses the dialog and shows a network error toast.
 */
package com.dratabex.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.HashMap;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class AlarmCancelActivity extends Activity implements OnClickListener{
    private TextView remind_text,title;
    private Button btnOk,btnCancel;
    /**
     * time is written by UpdateThread and read by the handler on message 1, which is sent only
     * after that write.
     */
    private String id,time;
    /**
     * Set in every onCreate from the current server address plus the alarm update path.
     */
    private static String UpdateURL = null;
    private RFCADao dao;
    private UpdateThread updateThread;
    private SharedPreferences sharedPreferences;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity(this);
        setContentView(R.layout.set_exit);
        sharedPreferences = getSharedPreferences("rfca_config",
                Context.MODE_PRIVATE);
        UpdateURL = OkHttpURLResponse.getServerAddress()
                + HttpURLUtil.AlarmUpdate;
        dao = RFCAApplication.instance.getRfcaDao();
        init();
        id = getIntent().getStringExtra("id");
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        System.out.println(id+"AlarmCancelActivity");


    }
    private void init(){
        remind_text = (TextView)findViewById(R.id.remind_text);
        title = (TextView)findViewById(R.id.title);
        btnOk = (Button)findViewById(R.id.btnExit);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
        title.setText("警报");
        remind_text.setText("确定要处理吗?");


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.btnExit:
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                HelperUtil.customDialogShow(mProgressDialog, AlarmCancelActivity.this,
                        "正在处理中,请稍候...");
                updateThread = new UpdateThread();
                updateThread.start();
                break;

            default:
                break;
        }


    }
    /**
     * Created on the main thread, so handleMessage runs there and may touch views and start
     * broadcasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // -1 means the request or the JSON parsing threw; 0 means the server answered
                // without a usable time.
                case -1:
                    // 处理失败
                    if (mProgressDialog!=null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("请检查网络连接状况或服务端故障",AlarmCancelActivity.this);
                    break;
                case 0:
                    // 处理失败
                    if (mProgressDialog!=null) {
                        mProgressDialog.dismiss();
                    }
                    HelperUtil.TotastShow("请检查网络连接状况或服务端故障",AlarmCancelActivity.this);
                    break;
                // The alarm is marked confirmed in the local database with the server's time
                // before the broadcast goes out. This way AlarmFragment, which reloads on this
                // action, re-queries data that already includes the change.
                case 1:
                    // 处理成功
                    dao.pendConfirmAlarm(id, time);
                    HelperUtil.TotastShow("处理成功",AlarmCancelActivity.this);
                    AlarmItemActivity.instance.finish();
                    Intent intent = new Intent(
                            "AlarmListUpdateReceiver");
                    sendBroadcast(intent);
                    finish();
                    break;
            }
        }
    };

    // 提交警报处理的网络请求线程
    private class UpdateThread extends Thread {
        @Override
        public void run() {
            try {
                HashMap<String, String> map = new HashMap<String,String>();
                map.put("id", id);
                // The request is made in the name of the most recently stored user.
                map.put("username", dao.queryUserByNewTime().getUserName());
                String result = HelperUtil.PostRequest(UpdateURL, map);
                // A missing time key throws and leads to -1. getString reads a JSON null as the
                // text "null", which is why the check below rejects that text as well.
                JSONObject jsonObject = new JSONObject(result);
                time = jsonObject.getString("time");
                if (time != null && !time.equals("") && !time.equals("null")) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The success path finishes without dismissing the dialog, so it is dismissed here.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (updateThread != null) {
            updateThread.interrupt();
        }
    }


}
