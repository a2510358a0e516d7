/*
 * Shows and edits a settings screen made of on/off switches, a four-way charge rule choice and a
 * plate-prefix string, and saves each change as soon as it is made. onCreate builds the template
 * URL and then calls init. init registers a broadcast receiver, routes every clickable view to
 * this activity's single click handler, hides device-related rows for one role, and loads stored
 * values into int flags that set each switch image. onClick flips a flag, swaps its image and
 * writes the value back through PreferencesUtils or ConfigUtil, or it opens another screen. The
 * receiver is registered in init, removed in onDestroy, and updates the plate prefix from a
 * broadcast.
 */
package com.dratabex.set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.ChangePswActivity;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterActivity;
import com.dratabex.charge.PlatesMenuActivity;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.DownDeviceZipUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * Acts as the OnClickListener for every view it binds, so all taps arrive at the one switch in
 * onClick, keyed by view id.
 */
public class MoreConfigActivity extends Activity implements View.OnClickListener {

    /**
     * Switch images; each shows set_remind_on when its matching int flag is exactly 1 and
     * set_remind_off otherwise.
     */
    private ImageView img_config_print;
    private ImageView img_config_tts;
    private ImageView img_config_photo;
    private ImageView img_config_remain;
    private ImageView img_config_icon;
    private ImageView img_config_wxpay;
    private ImageView img_config_teston;
    private ImageView img_config_convert16;
    private ImageView img_config_gcstate;
    private Button btnBack;
    private TextView config_plates;
    private RelativeLayout rl_print, rl_printtemplate, message_remind_layout;
    private RelativeLayout relationparkinglot_layout;
    private RelativeLayout password_modify_layout;
    private RelativeLayout rl_icon;
    private RelativeLayout rl_wxpay;
    private RelativeLayout rl_tts;
    private RelativeLayout showgcstate_layout;



    /**
     * The code keeps these four buttons exclusive: every branch that checks one of them explicitly
     * clears the other three.
     */
    private RadioButton rb_chargeone, rb_chargetwo, rb_chargerailway, rb_chargehighway;

    /**
     * Each flag holds 1 for on and 0 for off; init overwrites these initial values from stored
     * settings, so they only matter until init runs.
     */
    private int testonState = 0, convert16 = 1, ttsState = 1, printState = 1, iconState = 0, wxpayState = 0, photoState = 0, remainState = 1, showgcstate = 0;
    private RelativeLayout rl_photo;

    private RelativeLayout rlayout_devicedown, rlayout_mibiaoconfig;

    /**
     * Base address for print templates, set in onCreate; each template file name is appended to it
     * per download.
     */
    private String PrintTemplateXMLurl;
    /**
     * Rule 1 selects rb_chargeone, 2 selects rb_chargetwo, 3 selects rb_chargerailway, and any
     * other value selects rb_chargehighway.
     */
    private int chargerule = 1;
    private RelativeLayout rlayout_plates;
    private String plateStr = "";
    private String oldPlateStr = "";
    /**
     * Starts true and the receiver sets it true again; init reads the plate string from ConfigUtil
     * only while it is true.
     */
    private boolean flag = true;
    private RelativeLayout teston_layout, convert16_layout;
    private RFCADao dao;
    /**
     * Created and registered in init, unregistered in onDestroy; the two calls must stay paired.
     */
    private PlatesPrefixReceiver platesPrefixReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity(this);
        setContentView(R.layout.set_more_config);
        // The concatenation is evaluated once here, so the template handler keeps using this
        // address until the activity is created again.
        PrintTemplateXMLurl = OkHttpURLResponse.getServerAddress() + HttpURLUtil.XMLurl;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init runs on every onCreate, so the receiver unregistered here was registered during
        // this instance's creation.
        this.unregisterReceiver(platesPrefixReceiver);
    }

    private void init() {
        intentFilter = new IntentFilter();
        platesPrefixReceiver = new PlatesPrefixReceiver();
        // This action string must match the literal that onReceive compares against.
        intentFilter.addAction("PlatesPrefixValue_Receiver");
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it. Earlier versions instead require senders to hold the
        // ReceiverConstant.APP_BROADCAST permission, and the null scheduler makes onReceive run on
        // the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(platesPrefixReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(platesPrefixReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
        }

        // The DAO comes from the application singleton; here it is used only to look up the
        // current user's role.
        dao = RFCAApplication.instance.getRfcaDao();
        btnBack = (Button) findViewById(R.id.btnBack);
        img_config_print = (ImageView) findViewById(R.id.set_more_config_print_id);
        img_config_tts = (ImageView) findViewById(R.id.set_more_config_tts_id);
        img_config_photo = (ImageView) findViewById(R.id.set_more_config_photo_id);
        img_config_icon = (ImageView) findViewById(R.id.set_more_config_icon_id);
        img_config_wxpay = (ImageView) findViewById(R.id.set_more_config_wxpay_id);
        img_config_remain = (ImageView) findViewById(R.id.img_remain_onoff);
        img_config_teston = (ImageView) findViewById(R.id.set_more_config_teston_id);
        img_config_convert16 = (ImageView) findViewById(R.id.set_more_config_16_id);
        img_config_gcstate = (ImageView) findViewById(R.id.set_more_config_showgcstateon_id);

        config_plates = (TextView) findViewById(R.id.set_more_config_plates_id);

        rlayout_mibiaoconfig = (RelativeLayout) findViewById(R.id.set_more_mibiaoconfig);

        rb_chargeone = (RadioButton) findViewById(R.id.charge_one);
        rb_chargetwo = (RadioButton) findViewById(R.id.charge_two);
        rb_chargehighway = (RadioButton) findViewById(R.id.charge_gejiang_highway);
        rb_chargerailway = (RadioButton) findViewById(R.id.charge_railway);

        rlayout_devicedown = (RelativeLayout) findViewById(R.id.set_more_downdevicezip);
        rlayout_plates = (RelativeLayout) findViewById(R.id.set_more_plates_id);

        rl_print = (RelativeLayout) findViewById(R.id.rl_print);
        rl_printtemplate = (RelativeLayout) findViewById(R.id.btn_printtemplate);

        rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);
        rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        rl_tts = (RelativeLayout) findViewById(R.id.rl_tts);

        message_remind_layout = (RelativeLayout) findViewById(R.id.message_remind_id);
        password_modify_layout = (RelativeLayout) findViewById(R.id.password_modify_id);
        relationparkinglot_layout = (RelativeLayout) findViewById(R.id.set_more_relationparkinglot);
        teston_layout = (RelativeLayout) findViewById(R.id.set_more_teston);
        convert16_layout = (RelativeLayout) findViewById(R.id.set_more_16);
        showgcstate_layout = (RelativeLayout) findViewById(R.id.set_more_showgcstate);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);

        btnBack.setOnClickListener(this);
        img_config_print.setOnClickListener(this);
        img_config_tts.setOnClickListener(this);
        img_config_icon.setOnClickListener(this);
        img_config_photo.setOnClickListener(this);
        img_config_wxpay.setOnClickListener(this);

        rlayout_mibiaoconfig.setOnClickListener(this);
        img_config_remain.setOnClickListener(this);

        rb_chargeone.setOnClickListener(this);
        rb_chargetwo.setOnClickListener(this);
        rb_chargehighway.setOnClickListener(this);
        rb_chargerailway.setOnClickListener(this);

        rlayout_devicedown.setOnClickListener(this);
        rlayout_plates.setOnClickListener(this);

        rl_print.setOnClickListener(this);
        rl_printtemplate.setOnClickListener(this);

        message_remind_layout.setOnClickListener(this);
        password_modify_layout.setOnClickListener(this);
        relationparkinglot_layout.setOnClickListener(this);
        teston_layout.setOnClickListener(this);
        convert16_layout.setOnClickListener(this);
        showgcstate_layout.setOnClickListener(this);
        // The role of the user record returned by queryUserByNewTime decides whether the device
        // and parking rows are shown.
        String role = dao.queryUserByNewTime().getRole();
        if (HelperUtil.flagISNull(role)) {
            // For RoleCharge, six rows are set to GONE; their click listeners stay attached, but
            // gone views cannot be tapped.
            if (role.equals(PublicConstant.RoleCharge)) {
                rlayout_mibiaoconfig.setVisibility(View.GONE);
                rlayout_devicedown.setVisibility(View.GONE);
                relationparkinglot_layout.setVisibility(View.GONE);
                teston_layout.setVisibility(View.GONE);
                convert16_layout.setVisibility(View.GONE);
                showgcstate_layout.setVisibility(View.GONE);
            }
        }

        // Stored values load here; a stored -1 is treated as unset and is replaced by a default
        // below. The print state comes from ConfigUtil rather than preferences, so it has no -1
        // case.
        showgcstate = PreferencesUtils.getInt(MoreConfigActivity.this, "showgcstate");
        convert16 = PreferencesUtils.getInt(MoreConfigActivity.this, "serail16");
        printState = ConfigUtil.isPrintEnabled() ? 1 : 0;
        iconState = PreferencesUtils.getInt(MoreConfigActivity.this, "iconType");
        wxpayState = PreferencesUtils.getInt(MoreConfigActivity.this, "wxpay");
        photoState = PreferencesUtils.getInt(MoreConfigActivity.this, "photo");
        ttsState = PreferencesUtils.getInt(MoreConfigActivity.this, "tts");
        // A missing photo setting defaults to off, but only in memory; nothing is written back.
        if (photoState == -1) {
            photoState = 0;
        }
        remainState = PreferencesUtils.getInt(MoreConfigActivity.this, "remainstate");
        chargerule = PreferencesUtils.getInt(MoreConfigActivity.this, "chargerule");
        testonState = PreferencesUtils.getInt(MoreConfigActivity.this, "deviceteston");
        if (remainState == -1) {
            remainState = 1;
        }
        // The icon, wxpay and tts defaults are written back to preferences. The defaults for
        // photo, remainstate, chargerule, deviceteston, serail16 and showgcstate stay in memory
        // until the user taps that switch.
        if (iconState == -1) {
            iconState = 0;
            PreferencesUtils.putInt(MoreConfigActivity.this, "iconType", iconState);
        }
        if (wxpayState == -1) {
            wxpayState = 0;
            PreferencesUtils.putInt(MoreConfigActivity.this, "wxpay", wxpayState);
        }
        if (ttsState == -1) {
            ttsState = 0;
            PreferencesUtils.putInt(MoreConfigActivity.this, "tts", ttsState);
        }
        // Example: a stored -1 becomes 1, and the block below then checks rb_chargeone.
        if (chargerule == -1) {
            chargerule = 1;
        }
        if (testonState == -1) {
            testonState = 0;
        }
        if (convert16 == -1) {
            convert16 = 1;
        }

        if (showgcstate == -1) {
            showgcstate = 0;
        }
        // Any value outside 1 to 3 reaches the last branch; for example, 4 or 9 both check
        // rb_chargehighway.
        if (chargerule == 1) {
            rb_chargeone.setChecked(true);
            rb_chargetwo.setChecked(false);
            rb_chargerailway.setChecked(false);
            rb_chargehighway.setChecked(false);
        } else if (chargerule == 2) {
            rb_chargeone.setChecked(false);
            rb_chargetwo.setChecked(true);
            rb_chargerailway.setChecked(false);
            rb_chargehighway.setChecked(false);
        } else if (chargerule == 3) {
            rb_chargeone.setChecked(false);
            rb_chargetwo.setChecked(false);
            rb_chargerailway.setChecked(true);
            rb_chargehighway.setChecked(false);
        } else {
            rb_chargeone.setChecked(false);
            rb_chargetwo.setChecked(false);
            rb_chargerailway.setChecked(false);
            rb_chargehighway.setChecked(true);
        }
        // flag is true at this point, so the prefix shown comes from ConfigUtil.
        if (flag) {
            plateStr = ConfigUtil.getPlateStr();
        }

        config_plates.setText(plateStr);
        // Records the prefix text as it was first displayed.
        oldPlateStr = config_plates.getText().toString();

        // Each image mirrors its flag; only the exact value 1 shows on, so any other stored number
        // displays as off.
        if (iconState == 1) {
            img_config_icon.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_icon.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (ttsState == 1) {
            img_config_tts.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_tts.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (wxpayState == 1) {
            img_config_wxpay.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_wxpay.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (printState == 1) {
            img_config_print.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_print.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (remainState == 1) {
            img_config_remain.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_remain.setBackgroundResource(R.drawable.set_remind_off);
        }

        if (photoState == 1) {
            img_config_photo.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_photo.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (remainState == 1) {
            img_config_remain.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_remain.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (testonState == 1) {
            img_config_teston.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_teston.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (convert16 == 1) {
            img_config_convert16.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_convert16.setBackgroundResource(R.drawable.set_remind_off);
        }
        if (showgcstate == 1) {
            img_config_gcstate.setBackgroundResource(R.drawable.set_remind_on);
        } else {
            img_config_gcstate.setBackgroundResource(R.drawable.set_remind_off);
        }
    }

    @Override
    public void onClick(View v) {
        // Every toggle case follows one pattern: a flag of 1 becomes 0 and anything else becomes
        // 1, the image is swapped to match, and the new value is stored under the same key init
        // read it from.
        switch (v.getId()) {
            case R.id.btnBack:
                // Returns to MainFragmentActivity with the left-slide animation and finishes this
                // screen; onKeyDown repeats these three steps for the hardware Back key.
                startActivity(new Intent(MoreConfigActivity.this, MainFragmentActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;
            case R.id.set_more_mibiaoconfig:
                Intent mibiaoconfig = new Intent(MoreConfigActivity.this, SetMoreMibiaoSelectActivity.class);
                startActivity(mibiaoconfig);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.set_more_downdevicezip:
                // The download dialog belongs to DownDeviceZipUtil; this screen stays open behind
                // it.
                new DownDeviceZipUtil(MoreConfigActivity.this).showDownloadDialog();
                break;
            case R.id.set_more_relationparkinglot:
                Intent relationparkinglot_intent = new Intent(MoreConfigActivity.this, MibiaoGCSpacesMenuActivity.class);
                // Passes the string "1" under the key relationparkinglot to the opened screen.
                relationparkinglot_intent.putExtra("relationparkinglot", "1");
                startActivity(relationparkinglot_intent);
                break;
            // Example: if serail16 was never stored, init set convert16 to 1, so the first tap
            // writes 0 and shows the off image.
            case R.id.set_more_16:
                try {
                    if (convert16 == 1) {
                        img_config_convert16.setBackgroundResource(R.drawable.set_remind_off);
                        convert16 = 0;
                    } else {
                        img_config_convert16.setBackgroundResource(R.drawable.set_remind_on);
                        convert16 = 1;
                    }
                    PreferencesUtils.putInt(MoreConfigActivity.this, "serail16", convert16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_more_showgcstate:
                try {
                    if (showgcstate == 1) {
                        img_config_gcstate.setBackgroundResource(R.drawable.set_remind_off);
                        showgcstate = 0;
                    } else {
                        img_config_gcstate.setBackgroundResource(R.drawable.set_remind_on);
                        showgcstate = 1;
                    }
                    PreferencesUtils.putInt(MoreConfigActivity.this, "showgcstate", showgcstate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_more_teston:
                // the device test environment: the device screens skip their Wi-Fi switching and waits
                if (testonState == 1) {
                    img_config_teston.setBackgroundResource(R.drawable.set_remind_off);
                    testonState = 0;
                } else {
                    img_config_teston.setBackgroundResource(R.drawable.set_remind_on);
                    testonState = 1;
                }
                // Stored under deviceteston, the same key init reads on the next launch.
                PreferencesUtils.putInt(MoreConfigActivity.this, "deviceteston", testonState);
                break;
            case R.id.set_more_config_wxpay_id:
                try {
                    if (wxpayState == 1) {
                        img_config_wxpay.setBackgroundResource(R.drawable.set_remind_off);
                        wxpayState = 0;
                    } else {
                        img_config_wxpay.setBackgroundResource(R.drawable.set_remind_on);
                        wxpayState = 1;
                    }
                    PreferencesUtils.putInt(MoreConfigActivity.this, "wxpay", wxpayState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_more_config_icon_id:
                try {
                    if (iconState == 1) {
                        img_config_icon.setBackgroundResource(R.drawable.set_remind_off);
                        iconState = 0;
                    } else {
                        img_config_icon.setBackgroundResource(R.drawable.set_remind_on);
                        iconState = 1;
                    }
                    PreferencesUtils.putInt(MoreConfigActivity.this, "iconType", iconState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The row opens the Bluetooth printer screen, while the image inside it only toggles
            // printing on or off.
            case R.id.rl_print:
                Intent intent = new Intent(MoreConfigActivity.this, BluetoothPrinterActivity.class);
                startActivity(intent);
                break;
            // The print state is saved through ConfigUtil.setPrintEnabled instead of preferences,
            // matching how init reads it with isPrintEnabled.
            case R.id.set_more_config_print_id:
                try {
                    if (printState == 1) {
                        img_config_print.setBackgroundResource(R.drawable.set_remind_off);
                        printState = 0;
                    } else {
                        img_config_print.setBackgroundResource(R.drawable.set_remind_on);
                        printState = 1;
                    }
                    ConfigUtil.setPrintEnabled(printState == 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_printtemplate: {
                // This call runs on the UI thread before the download thread starts.
                OkHttpURLResponse.getQRCodeModle(MoreConfigActivity.this);
                // The three template downloads run on a new thread, which keeps the network calls
                // off the UI thread.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Each name is appended to both the base URL and
                                // PublicConstant.XmlFilePath; for example, Print2.xml is fetched
                                // from PrintTemplateXMLurl + "Print2.xml" and saved as XmlFilePath
                                // + "Print2.xml".
                                String[] filenames = new String[]{"Print.xml", "Print2.xml", "Print3.xml"};
                                for (String filename : filenames) {
                                    Okhttp.downLoadFile(PrintTemplateXMLurl + filename, PublicConstant.XmlFilePath + filename);
                                }
                                // The toast is shown on the main thread once all downloads are queued.
                                new Handler(Looper.getMainLooper()).post(() -> HelperUtil.TotastShow("下载打印模板文件完成", RFCAApplication.getContext()));
                            }
                        }
                ).start();
            }
            break;
            case R.id.set_more_config_photo_id:
                try {
                    if (photoState == 1) {
                        img_config_photo.setBackgroundResource(R.drawable.set_remind_off);
                        photoState = 0;
                    } else {
                        img_config_photo.setBackgroundResource(R.drawable.set_remind_on);
                        photoState = 1;
                    }
                    PreferencesUtils.putInt(MoreConfigActivity.this, "photo", photoState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_more_config_tts_id:
                try {
                    if (ttsState == 1) {
                        img_config_tts.setBackgroundResource(R.drawable.set_remind_off);
                        ttsState = 0;
                    } else {
                        img_config_tts.setBackgroundResource(R.drawable.set_remind_on);
                        ttsState = 1;
                    }
                    PreferencesUtils.putInt(MoreConfigActivity.this, "tts", ttsState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_remain_onoff:
                try {
                    if (remainState == 1) {
                        img_config_remain.setBackgroundResource(R.drawable.set_remind_off);
                        remainState = 0;
                    } else {
                        img_config_remain.setBackgroundResource(R.drawable.set_remind_on);
                        remainState = 1;
                    }
                    PreferencesUtils.putInt(MoreConfigActivity.this, "remainstate", remainState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.message_remind_id:
                Intent intent_message = new Intent(MoreConfigActivity.this, MsgRemindActivity.class);
                startActivity(intent_message);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.password_modify_id:
                Intent intent_password_modify = new Intent(MoreConfigActivity.this, ChangePswActivity.class);
                startActivity(intent_password_modify);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.set_more_plates_id:
                Intent platesIntent = new Intent(MoreConfigActivity.this, PlatesMenuActivity.class);
                startActivity(platesIntent);
                break;
            // The charge cases set the buttons and store a value from 1 to 4 under chargerule; the
            // chargerule field itself is only read in init and is not updated here.
            case R.id.charge_one:
                rb_chargeone.setChecked(true);
                rb_chargetwo.setChecked(false);
                rb_chargerailway.setChecked(false);
                rb_chargehighway.setChecked(false);
                PreferencesUtils.putInt(MoreConfigActivity.this, "chargerule", 1);
                break;
            case R.id.charge_two:
                rb_chargeone.setChecked(false);
                rb_chargetwo.setChecked(true);
                rb_chargerailway.setChecked(false);
                rb_chargehighway.setChecked(false);
                PreferencesUtils.putInt(MoreConfigActivity.this, "chargerule", 2);
                break;
            case R.id.charge_railway:
                rb_chargeone.setChecked(false);
                rb_chargetwo.setChecked(false);
                rb_chargerailway.setChecked(true);
                rb_chargehighway.setChecked(false);
                PreferencesUtils.putInt(MoreConfigActivity.this, "chargerule", 3);
                break;
            case R.id.charge_gejiang_highway:
                rb_chargeone.setChecked(false);
                rb_chargetwo.setChecked(false);
                rb_chargerailway.setChecked(false);
                rb_chargehighway.setChecked(true);
                PreferencesUtils.putInt(MoreConfigActivity.this, "chargerule", 4);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event acts; repeats from a held key have a repeat count above 0 and
        // are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(MoreConfigActivity.this, MainFragmentActivity.class));
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }
        // Returns false for every key, including the Back press handled above, and never calls the
        // superclass method.
        return false;
    }

    /**
     * An inner class, so onReceive can write the activity's plate field and views directly; with
     * either registration path it runs on the main thread.
     */
    private class PlatesPrefixReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action against the same literal added to the filter in init.
            if (intent.getAction().equals("PlatesPrefixValue_Receiver")) {
                plateStr = intent.getStringExtra("plates");
                config_plates.setText(plateStr);
                // Saves the prefix through ConfigUtil so the next init loads it, and sets flag
                // true so that read still happens.
                ConfigUtil.setPlateStr(plateStr);
                flag = true;
                HelperUtil.TotastShow("车牌前缀配置成功", MoreConfigActivity.this);
            }
        }
    }
}
