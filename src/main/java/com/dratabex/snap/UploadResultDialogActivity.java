/*
 * Shows a small screen after a photo upload, with a button back to the main screen and, when
 * printing is on and the "photo" preference is set, a print button. onCreate stores the intent's
 * id in the static iid, looks up that charge record, and fetches an arrears string for its plates
 * so the print screen can show it. Touching outside the window or pressing back returns to
 * MainFragmentActivity with the snap detail flag set to "0". The print button passes the intent's
 * id, park name, start time and spaces to BluetoothPrinterDialog.
 */
package com.dratabex.snap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import utiles.OkHttpURLResponse;

public class UploadResultDialogActivity extends Activity implements View.OnClickListener {
    private Button btn_back;
    private Button btn_upload_print;
    private Intent intent;
    private RFCADao dao;
    private boolean printState = false;
    private int photoState = 0;
    /**
     * Static, so the last id opened stays readable after this activity finishes and is overwritten
     * by the next one created.
     */
    public static String iid;
    /**
     * Set only when printing is on, the photo preference is non-zero and the charge record exists.
     */
    private String arrearsfees=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_upload_result);
        ExitApplication.addActivity(UploadResultDialogActivity.this);
        String id=getIntent().getStringExtra("id");
        iid=id;
        btn_back = (Button) findViewById(R.id.btn_upload_success);
        btn_upload_print = (Button) findViewById(R.id.btn_upload_print);
        btn_back.setOnClickListener(this);
        btn_upload_print.setOnClickListener(this);
        dao = RFCAApplication.instance.getRfcaDao();
        printState = ConfigUtil.isPrintEnabled();// 蓝牙打印机是否使用

        // There are three outcomes. With printing off, GONE hides the button and frees its space.
        // With printing on and the photo preference 0, INVISIBLE keeps its space. Otherwise the
        // button is shown only if the charge exists, and is left as the layout sets it if not.
        if (printState) {
            photoState = PreferencesUtils.getInt(UploadResultDialogActivity.this,
                    "photo");// 照片上传后打印
            // A stored -1 is handled the same as 0, meaning no printing after upload.
            if(photoState==-1){
                photoState=0;
            }
            if (photoState == 0) {
                btn_upload_print.setVisibility(View.INVISIBLE);
            } else {
                Charge charge = dao.queryChargeByID(iid);
                if(charge!=null){
                    // Called synchronously inside onCreate, on the main thread, and kept for the
                    // print button.
                    arrearsfees=OkHttpURLResponse.FindArrearsByPlateNo(charge.getPlates(),UploadResultDialogActivity.this);
                    btn_upload_print.setVisibility(View.VISIBLE);
                }

            }
        } else {
            btn_upload_print.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                MainFragmentActivity.setSnapDetailReturn("0");
                intent = new Intent(UploadResultDialogActivity.this,MainFragmentActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so a point counts as outside only beyond the
     * decor view's edges plus the touch slop. With slop 8 and width 600, x of -9 or 609 is
     * outside, while -8 or 608 is not.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            // Acting only on the first down event keeps a held back key from starting the main
            // screen again and again. Every key, back or not, returns false without calling super.
            if (event.getRepeatCount() == 0) {
                MainFragmentActivity.setSnapDetailReturn("0");
                intent = new Intent(UploadResultDialogActivity.this,MainFragmentActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload_success:
                // Unlike the other exits, this sets the charge detail flag rather than the snap
                // flag. It also sends the "ChargeList_Receiver" broadcast after finishing.
                MainFragmentActivity.setChargeDetailReturn("0");
                startActivity(new Intent(UploadResultDialogActivity.this, MainFragmentActivity.class));
                finish();
                sendBroadcast(new Intent("ChargeList_Receiver"));
                break;

            case R.id.btn_upload_print:
                try {
                    MainFragmentActivity.setSnapDetailReturn("0");
                    Intent intent = new Intent(UploadResultDialogActivity.this, BluetoothPrinterDialog.class);
                    intent.putExtra("id",getIntent().getStringExtra("id"));
                    intent.putExtra("parkname",getIntent().getStringExtra("parkname"));
                    // The start time string is converted with HelperUtil.StrToDate and put as
                    // whatever type that call returns.
                    intent.putExtra("starttime", HelperUtil.StrToDate(getIntent().getStringExtra("starttime")));
                    intent.putExtra("spaces",getIntent().getStringExtra("spaces"));
                    // totalfees and the "yesPrint" flag are added only when the arrears string is
                    // non-empty.
                    if(!TextUtils.isEmpty(arrearsfees)){
                        intent.putExtra("totalfees",arrearsfees);
                        intent.putExtra("isPrint","yesPrint");
                    }
                    startActivity(intent);
                    finish();

                } catch (final Exception e) {
                    Log.e("rre", e + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HelperUtil.TotastShow("打印机未绑定，请绑定打印机",getApplication());
                        }
                    });

                    e.printStackTrace();
                }
                break;
        }
    }
}
