/*
 * A dialog-styled activity that offers several ways to start a charge lookup: by park number, by a
 * plate entered on another screen, by time, or by a camera capture that is shown only when the
 * stored "photo" preference is nonzero. Some choices open a search dialog straight away and close
 * this one. Others start a screen and wait for its result, which onActivityResult turns into a
 * NumberSerchDialogNew launch with cmd "car" or "park". A touch outside the window, or a tap on
 * the gap area, closes the dialog.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.VideoIdentication.CameraActivity;
import com.kernal.plateid.RecogService;
import com.norvedex.gd.R;
import com.myapplication.plateid.MemoryCameraActivity;
import com.dratabex.fragment.MainFragment;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.PreferencesUtils;

public class ChargeMenuDialogActivity extends Activity implements View.OnClickListener {

    private RelativeLayout number_Layout,    number_Layout2,    time_Layout, gap_layout,framecapture;
    /**
     * Request code for the plate-entry screen. That screen returns result code 274 when a plate
     * was chosen.
     */
    public static final int ENTERING_PLATE_NUMBER = 0x102;
    public static final int ENTERING_PARK_NUMBER = 0x103;
    private ImageView btn_capture;
    /**
     * Read from preferences in init. A value of 0 hides the capture button and any other value
     * shows it.
     */
    private int photoState=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_menu_dialog);
        init();
        number_Layout.setOnClickListener(this);
        number_Layout2.setOnClickListener(this);
        time_Layout.setOnClickListener(this);
        gap_layout.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN outside the window closes the dialog. Every other event goes to the
        // default handling.
        if(event.getAction()==MotionEvent.ACTION_DOWN&&isOutOfBounds(this,event)){
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Event coordinates are relative to the window, so the window counts as wider by the touch
     * slop on each side. For example, with width 600 and slop 16, x 610 stays inside and x 620 is
     * outside.
     */
    private boolean isOutOfBounds(Activity context,MotionEvent event){
        final int x=(int)event.getX();
        final int y=(int)event.getY();
        final int slop= ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView=context.getWindow().getDecorView();
        return (x<-slop)||(y<-slop)||(x>(decorView.getWidth()+slop))||(y>(decorView.getHeight()+slop));
    }

    private void init() {
        number_Layout = (RelativeLayout) findViewById(R.id.number_layout);
        number_Layout2 = (RelativeLayout) findViewById(R.id.number_layout2);
        time_Layout = (RelativeLayout) findViewById(R.id.time_layout);
        gap_layout = (RelativeLayout) findViewById(R.id.gap_id);
        photoState = PreferencesUtils.getInt(getApplicationContext(), "photo");
        // Negative stored values are clamped to 0, so the capture button stays hidden.
        if (photoState<0)photoState=0;
        btn_capture = (ImageView) findViewById(R.id.btn_capture);
        if (photoState == 0) {
            btn_capture.setVisibility(View.INVISIBLE);
        } else {
            btn_capture.setVisibility(View.VISIBLE);
        }
        btn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent video_intent = new Intent();
                // LPR mode "0" sets the static RecogService.recogModel flag before launching
                // MemoryCameraActivity. Any other mode uses CameraActivity.
                if(ConfigUtil.get_LPR_mode().equals("0")){
                    RecogService.recogModel=true;
                    video_intent.setClass(getApplicationContext(), MemoryCameraActivity.class);
                }else{
                    video_intent.setClass(getApplicationContext(), CameraActivity.class);
                }
                video_intent.putExtra("capture", "1");
                video_intent.putExtra("camera", true);
                video_intent.putExtra("spaces", "000000");
                video_intent.putExtra("intime", "2018-01-01 00:00:00");
                // The capture result comes back to onActivityResult under request code 0x9001.
                startActivityForResult(video_intent,0x9001);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_layout:
                Intent intent = new Intent(this, NumberSerchDialogNew.class);
                intent.putExtra("cmd","park");
                startActivity(intent);
                // The dialog closes once the search screen is started, so it does not stay behind
                // it.
                finish();
                break;

            case R.id.number_layout2:
                Intent intent2 = new Intent(this,
                        MainFragment.class);
                // The dialog is not finished here, because it must stay alive to receive the
                // entered plate.
                startActivityForResult(intent2,ENTERING_PLATE_NUMBER);
                break;

            case R.id.time_layout:
                Intent intent1 = new Intent(this, TimeSearchDialog.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.gap_id:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ENTERING_PLATE_NUMBER:
                // For this result code, data must carry extras. If "plates" is missing or empty,
                // the search still opens, just without a plate_number extra.
                if (resultCode==274){
                    Intent intent2 = new Intent(ChargeMenuDialogActivity.this,
                            NumberSerchDialogNew.class);
                    intent2.putExtra("cmd", "car");

                    String plate_number = data.getExtras().getString("plates");
                    if (!TextUtils.isEmpty(plate_number))
                        intent2.putExtra("plate_number", plate_number);

                    startActivity(intent2);
                    break;
                }
                // any other result code falls through to the photo handling
            case 0x9001://拍照
                // The search opens only on RESULT_OK with non-null extras. A cancelled capture
                // does nothing.
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Intent intent5 = new Intent(ChargeMenuDialogActivity.this, NumberSerchDialogNew.class);
                        intent5.putExtra("cmd", "car");
                        String plate_number = extras.getString("plates");
                        if (!TextUtils.isEmpty(plate_number))
                            intent5.putExtra("plate_number", plate_number);

                        startActivity(intent5);
                    }
                }
                break;
            case ENTERING_PARK_NUMBER:
                Intent intent3 = new Intent(ChargeMenuDialogActivity.this,
                        NumberSerchDialogNew.class);
                intent3.putExtra("cmd", "park");
                // With no extras, plate_number is set to an empty string. With extras but an empty
                // "plates", the extra is left out altogether.
                if(data!=null&&data.getExtras()!=null) {
                    String parkno = data.getExtras().getString("plates");
                    if (!TextUtils.isEmpty(parkno))
                        intent3.putExtra("plate_number", parkno);
                }else{
                    intent3.putExtra("plate_number", "");
                }
                startActivity(intent3);
                break;
            default:
                break;
        }

    }
}
