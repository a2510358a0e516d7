/*
 * Drives the grid of parking-space tiles. getView colours and labels each tile from its SpacesInfo
 * state and from preference strings stored per space, then attaches a click and a long press. A
 * click runs isArrears on a worker thread, which checks the plate's arrears, stores the result in
 * preferences and posts message 2 to mHandler so that goOthers runs on the handler's thread.
 * goOthers then branches on reservation, idle, arrears or occupied state, and these branches lead
 * to carIn, a reservation dialog, or the ifTrue and ifFalse menus, whose items start charge,
 * payment, photo and printing screens. carIn and unBind share one progress dialog and report back
 * through mHandler's what codes, which close it. The long press switches a space between two
 * operating modes by calling the server and writing the chosen mode under the space number.
 */
package com.dratabex.charge.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.charge.ChargeItemListActivity;
import com.dratabex.charge.ChargePayMenuActivity;
import com.dratabex.charge.PrePaymentActivity1;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.snap.SnapLItemShowPhotoActivity2;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * Adapter and click controller in one object. It holds the tile list, the DAO used by every menu,
 * one shared progress dialog and mHandler, so any method that starts background work must end by
 * posting a what code that mHandler turns into dialogs, toasts or screens. It implements
 * TextToSpeech.OnInitListener, but onInit ignores the status it receives.
 */
public class ChargeSudokuAdapter extends BaseAdapter implements TextToSpeech.OnInitListener {
    /**
     * Source of the charge record for a space, looked up by space number. Most menu branches query
     * it again instead of reusing an earlier result, so each read sees the record as it is stored
     * at that moment.
     */
    private RFCADao dao;
    /**
     * Context used for inflation, preference reads and writes, toasts, broadcasts and every
     * startActivity call, including the call PrintTicketLater makes from its worker thread.
     */
    private Context context;
    /**
     * Tile data in display order, kept by reference. getCount and getItem read it directly, so the
     * owner must call notifyDataSetChanged after changing it before the grid binds again.
     */
    private List<SpacesInfo> list;
    /**
     * Set from ConfigUtil.isPrintEnabled each time mHandler handles a successful car entry; it
     * decides whether the printer screen opens after the entry.
     */
    private boolean printState = false;
    /**
     * Last chargestate taken from an arrears lookup, shared by all spaces. It starts as "0",
     * isArrears overwrites it only with "5", and nothing in this class sets it back. Its name
     * matches the isArrears method, which Java allows because fields and methods have separate
     * namespaces.
     */
    private String isArrears = "0";
    /**
     * Latched to true the first time getView inflates the large layout and never set back to false
     * in this class. While true, getView uses iv_flag and iv_warning, which are looked up only in
     * the large layout.
     */
    private boolean isBigIcon;
    /**
     * Scratch copy of the last space state read, written by both getView and goOthers. Each writes
     * it just before comparing it, so it carries no meaning from one call to the next.
     */
    private String spacestate;
    /**
     * Plate text from the last reservation lookup in goOthers, shown in the reservation dialog.
     */
    private String carno;
    /**
     * Reservation time string from the same response, passed through HelperUtil.StrToDate before
     * it is shown.
     */
    private String reserveTime;

    /**
     * The "rfca_config" preference file, opened in private mode. It maps a plate number to the
     * string "true" or "false": isArrears writes "false" for plates whose first arrears record is
     * not "5", and ifTrue and ifFalse treat the value "true" as owing money.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Printer switch read from the integer "photo" preference in mHandler's entry handler. 0 opens
     * the printer screen, and a stored -1 is turned into 0 before the test.
     */
    private int photoState = 0;
    /**
     * The one progress dialog shared by carIn and unBind. It is created once with the alert theme,
     * and mHandler dismisses it for codes 0, 1, -1, 101 and 102, so two requests in flight show
     * and close the same window.
     */
    private final Dialog dialog;
    /**
     * Photo reminder delay in milliseconds. getView's warning test uses its own literal 25-minute
     * value and does not read this field.
     */
    private int remindPhotoTime;

    /**
     * Stores the DAO, context and list as given and builds the shared dialog. Because the list is
     * kept by reference, changes the owner makes to it appear on the next bind.
     */
    public ChargeSudokuAdapter(RFCADao dao, Context ctx, List<SpacesInfo> lists) {
        sharedPreferences = ctx.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
        dialog = new Dialog(ctx, R.style.theme_dialog_alert);
        context = ctx;
        list = lists;
        this.dao = dao;
        // 25 minutes in milliseconds: 25 * 60 = 1,500 seconds, times 1,000 gives 1,500,000.
        remindPhotoTime = 25 * 60 * 1000;
        // Only the "xt" channel reads a configured delay from "Remind_Photo_Time", with the same
        // 1,500,000 ms as the fallback; every other channel keeps the constant.
        if (RFCAApplication.channelName.equals("xt")) {
            remindPhotoTime = PreferencesUtils.getInt(ctx, "Remind_Photo_Time",
                    25 * 60 * 1000);
        }
    }

    /**
     * Returns the list size. size() is never negative, so the conditional gives the same number as
     * size() alone, and an empty list yields no tiles.
     */
    @Override
    public int getCount() {
        return list.size() > 0 ? list.size() : 0;
    }

    /**
     * A nested conditional with three ways to yield null: a position past the last index, a null
     * element, or an element whose space name is "无车牌". Any other element is returned as stored.
     * With five items, position 5 fails 5 <= 4 and yields null, and getView then leaves that
     * tile's texts untouched.
     */
    @Override
    public Object getItem(int position) {
        return position <= getCount() - 1 ? list.get(position) != null ? list.get(position)
                .getSpaces().equals("无车牌") ? null : (SpacesInfo) list.get(position) : null
                : null;
    }

    /**
     * The position doubles as the item id, so an id follows the slot, not the space, when items
     * move in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Required by TextToSpeech.OnInitListener; the status is ignored, and no speech engine is
     * created in this class.
     */
    @Override
    public void onInit(int status) {
    }

    /**
     * Binds one tile. The row is reused through ViewHolder. Background, state text and text
     * colours come from the space state and from preferences stored per space. Click and
     * long-press listeners are then attached, rebuilt on every bind so that they capture this
     * position's item. A click leads through isArrears and message 2 to goOthers, and a long press
     * opens the mode menu.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder viewHolder;
            // With no view to recycle, a row is inflated and its child views are looked up once
            // and cached in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // An iconType of 1 selects the large layout. It also sets isBigIcon, which every
                // later bind then follows, whether or not that row was inflated here.
                if (PreferencesUtils.getInt(context, "iconType") == 1) {
                    isBigIcon = true;
                    // Inflated without a parent, so no layout parameters from the grid are applied
                    // to the root while inflating.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.charge_sudoku_item, null);
                    // Only the large layout has the flag and warning icons; for the small layout
                    // these holder fields stay null.
                    viewHolder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
                    viewHolder.iv_warning = (ImageView) convertView.findViewById(R.id.iv_warning);
                } else
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.charge_sudoku_item2, null);
                // Views shared by both layouts: the space-number text, the state text, and the
                // background container that takes the colour and the listeners.
                viewHolder.btn_spaces = (TextView) convertView.findViewById(R.id.spaces_id);
                viewHolder.tv_state = (TextView) convertView.findViewById(R.id.state_id);
                viewHolder.item_bg = convertView.findViewById(R.id.item_bg);
                // Storing the holder as the tag lets the recycled path below skip findViewById.
                convertView.setTag(viewHolder);
            } else {
                // A recycled row keeps the texts, colours and icons from the space it last showed
                // until the branches below overwrite them.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // May be null (see getItem); a null item skips all styling below but still gets both
            // listeners.
            final SpacesInfo spacesInfo = (SpacesInfo) getItem(position);
            // Recycled large rows may still show the flag or warning of another space, so both
            // icons are hidden first and shown again only by the occupied branch.
            if (isBigIcon) {
                viewHolder.iv_flag.setVisibility(View.GONE);
                viewHolder.iv_warning.setVisibility(View.GONE);
            }
            // Everything that depends on the item sits inside this test, so a null item leaves the
            // recycled row's number, state text and background as they were.
            if (spacesInfo != null) {
                // The space number is shown for every non-null item; the state branches below set
                // only the background, state text and colours.
                viewHolder.btn_spaces.setText(spacesInfo.getSpaces());
                Log.e("ccc", spacesInfo.toString());
                Log.e("ccc", "TT     " + PreferencesUtils.getString(context, spacesInfo.getSpaces()));
                // Copies the state into the shared field before comparing it; the next bind or
                // goOthers call overwrites it.
                spacestate = spacesInfo.getSpacestate();
                // Idle tile. The default background and "空闲" label go on first, and the string
                // stored under the bare space number can then change them.
                if ("0".equals(spacestate)) {// 空闲
                    if (isBigIcon)
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.blue_bg));
                    else
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.btn_orange));// 空闲-橙色
                    viewHolder.tv_state.setText("空闲");
                    // The reservation test reads the space-number key with default "1". The stored
                    // value "3" turns the tile yellow and labels it "预约". With no key stored, the
                    // read gives "1", the test fails and the mode test below runs.
                    if (PreferencesUtils.getString(context, spacesInfo.getSpaces(), "1").equals("3")) {// 预约
                        if (isBigIcon)
                            viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                    .getDrawable(R.drawable.yellow_bg));
                        else
                            viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                    .getDrawable(R.drawable.yellow_nom));// 预约-黄色
                        viewHolder.tv_state.setText("预约");
                    } else if (PreferencesUtils.getString(context, spacesInfo.getSpaces(), "0")
                            .equals("1")) {// 地磁模式
                        // Reached when the key holds "1", the value the long press writes for
                        // "地磁模式": white state text and black number. With no key, this second read
                        // defaults to "0", so the tile falls to the red-number branch.
                        viewHolder.tv_state.setTextColor(Color.WHITE);
                        viewHolder.btn_spaces.setTextColor(Color.BLACK);
                    } else {
                        // Any other stored value, such as "2" from the "手动模式" choice or a missing
                        // key, shows the number in red.
                        viewHolder.btn_spaces.setTextColor(Color.RED);
                    }
                } else if ("1".equals(spacestate)) {// 有车
                    try {
                        // Reads the record for this space. If it is null, the next line throws,
                        // and the catch below leaves the background the row had before.
                        Charge charge = dao.selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                        String photourl = charge.getPhotourl();
                        // isCard is the per-space "card" flag, also cleared by mHandler after a
                        // car entry or a successful unbind. It adds the flag icon on large tiles
                        // and picks the "_1" drawables on small ones.
                        boolean isCard = PreferencesUtils.getBoolean(context, "card"
                                + spacesInfo.getSpaces(), false);
                        // platesType for the space; it is compared with "111" only after every
                        // other colour choice.
                        String stayState = PreferencesUtils.getString(context, "platesType"
                                + spacesInfo.getSpaces());
                        // The photo test picks green or red. A URL that passes
                        // HelperUtil.flagISNull and contains ".jpg" counts as photographed. A URL
                        // ending in ".jpg" therefore goes green, while an empty string or a ".png"
                        // URL fails the contains test and goes red.
                        if (HelperUtil.flagISNull(photourl) && photourl.contains(".jpg")) {
                            // Per-space "yueka" preference. The value "1" paints the tile yellow,
                            // but only on the "bz" channel; other channels ignore it.
                            String flag = PreferencesUtils.getString(context,
                                    spacesInfo.getSpaces() + "yueka");
                            // 包月用户标为黄色
                            if (!TextUtils.isEmpty(flag) && flag.equals("1")
                                    && RFCAApplication.channelName.equals("bz")) {
                                viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                        .getDrawable(R.drawable.yellow_bg));
                            } else {
                                // Photographed tile with a card: green background, and the flag
                                // icon shown on large tiles.
                                if (isCard) {
                                    Log.e("qpwi", "***************");
                                    if (isBigIcon) {
                                        viewHolder.item_bg.setBackgroundDrawable(context
                                                .getResources().getDrawable(R.drawable.green_bg));
                                        viewHolder.iv_flag.setVisibility(View.VISIBLE);
                                    } else {
                                        viewHolder.item_bg.setBackgroundDrawable(context
                                                .getResources()
                                                .getDrawable(R.drawable.btn_green_1));
                                    }
                                } else {//绿色
                                    Log.e("qpwi", "############");
                                    // Photographed tile without a card: plain green. The flag is
                                    // hidden on large tiles so that an icon left over from a
                                    // recycled row does not stay.
                                    if (isBigIcon) {
                                        viewHolder.item_bg.setBackgroundDrawable(context
                                                .getResources().getDrawable(R.drawable.green_bg));
                                        viewHolder.iv_flag.setVisibility(View.GONE);
                                    } else {
                                        viewHolder.item_bg.setBackgroundDrawable(context
                                                .getResources().getDrawable(R.drawable.btn_green));
                                    }
                                }

                            }
                            // Large tiles show the plate, or "-- --" when SpacesInfo has none;
                            // small tiles show "有车". This applies to the yellow "bz" variant too.
                            if (isBigIcon) {
                                viewHolder.tv_state.setText(TextUtils.isEmpty(spacesInfo.getPlate()) ? "-- --" : spacesInfo.getPlate());
                            } else
                                viewHolder.tv_state.setText("有车");
                        } else {
                            // 无照片且进场超过25分钟时显示提醒
                            if (isBigIcon) {
                                // Large tiles only: the warning appears when the entry time is
                                // non-empty and more than 1,500,000 ms have passed. Entry at 10:00
                                // checked at 10:26 gives 1,560,000 ms, so the icon shows. At
                                // exactly 10:25 the difference equals the limit, and the strict
                                // comparison keeps it hidden.
                                if (!TextUtils.isEmpty(charge.getStarttime()) && (System.currentTimeMillis() - TimeUtil.str2long(charge.getStarttime())) > 25 * 60 * 1000L) {
                                    viewHolder.iv_warning.setVisibility(View.VISIBLE);
                                } else
                                    viewHolder.iv_warning.setVisibility(View.GONE);
                            }
                            // Unphotographed tile with a card: red background, with the flag icon
                            // on large tiles.
                            if (isCard) {
                                if (isBigIcon) {
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                            .getDrawable(R.drawable.red_bg));
                                    viewHolder.iv_flag.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                            .getDrawable(R.drawable.btn_red_1));
                                }
                            } else {
                                // Unphotographed tile without a card: plain red, with the flag
                                // hidden on large tiles.
                                if (isBigIcon) {//红色
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                            .getDrawable(R.drawable.red_bg));
                                    viewHolder.iv_flag.setVisibility(View.GONE);
                                } else {
                                    viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                            .getDrawable(R.drawable.btn_red));
                                }
                            }
                            // Both red variants show "有车" whatever the layout; only the green
                            // branch shows the plate on large tiles.
                            viewHolder.tv_state.setText("有车");
                        }
                        // Occupied tiles follow the same colour rule as idle ones: a stored "1"
                        // gives white state text and a black number, and any other value,
                        // including the "0" default, gives a red number.
                        if (!PreferencesUtils.getString(context, spacesInfo.getSpaces(), "0")
                                .equals("1")) {
                            viewHolder.btn_spaces.setTextColor(Color.RED);
                        } else {
                            viewHolder.tv_state.setTextColor(Color.WHITE);
                            viewHolder.btn_spaces.setTextColor(Color.BLACK);
                        }
                        // 包年包月
                        if (stayState.equals("111")) {
                            // A stayState of "111" repaints the background yellow. This is the
                            // last background write in the branch, so it overrides the green, red
                            // and "bz" yellow choices above, while the icons and state text stay
                            // as set.
                            if (isBigIcon) {
                                viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                        .getDrawable(R.drawable.yellow_bg));
                            } else
                                viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                        .getDrawable(R.drawable.yellow_nom));// 黄色
                        }
                    } catch (Exception e) {
                        // Only logs. The background and state text may keep whatever the recycled
                        // row showed before.
                        Log.e("po", "ee" + e);
                    }
                } else if (spacesInfo.getSpacestate().equals("-1")
                        && RFCAApplication.channelName.equals("yw")) {// 欠费-红色
                    // State "-1" is styled only on the "yw" channel, with a red background and the
                    // "欠费" label. On other channels a "-1" tile matches no branch and keeps
                    // whatever the recycled row showed.
                    if (!spacesInfo.getSpaces().equals("无车牌")) {
                        if (isBigIcon) {
                            viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                    .getDrawable(R.drawable.red_bg));
                        } else
                            viewHolder.item_bg.setBackgroundDrawable(context.getResources()
                                    .getDrawable(R.drawable.btn_red));
                        viewHolder.tv_state.setText("欠费");
                    }
                } else if (spacesInfo.getSpacestate().equals("2")) {// 故障-红色
                    if (isBigIcon) {
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.red_bg));
                    } else
                        viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.btn_red));
                    viewHolder.tv_state.setText("故障");
                }
            }
            // A click only starts the arrears lookup. Its result comes back later as message 2,
            // and goOthers then decides what to show, so nothing on screen changes during the
            // click itself.
            viewHolder.item_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // For a null item this log call throws NullPointerException, which the
                        // catch absorbs, so tapping such a tile has no effect.
                        Log.e("kkljw", PreferencesUtils.getString(context, spacesInfo.getSpaces()));
                        isArrears(spacesInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("kkljw", "" + e);
                    }
                }
            });
            // A long press offers the "地磁模式"/"手动模式" choice. The mode string stored under the space
            // number decides first whether the menu opens at all.
            viewHolder.item_bg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (spacesInfo == null)
                        return true;
                    // The title is an empty string; the content comes from setItems below.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    builder2.setTitle("");
                    Log.e("kklj", PreferencesUtils.getString(context, spacesInfo.getSpaces()));
                    // For the stored value "-1", the toast "车位无地磁，只支持手动模式" is the whole response
                    // and no menu opens.
                    if (PreferencesUtils.getString(context, spacesInfo.getSpaces()).equals("-1")) {
                        Toast.makeText(context, "车位无地磁，只支持手动模式", Toast.LENGTH_SHORT)
                                .show();
                        return true;
                    } else if (PreferencesUtils.getString(context, spacesInfo.getSpaces()).equals(
                            "3")) {
                        // A space stored as "3", which getView shows as "预约", cannot switch mode;
                        // only the toast appears.
                        Toast.makeText(context, "预约状态无法切换模式", Toast.LENGTH_SHORT)
                                .show();
                        return true;
                    } else {
                        // Occupied spaces and all others get the same two items. They differ in
                        // the manual-mode request: the occupied path sends only parkingno, while
                        // the other path also sends photourl, remark, happen_time and username.
                        if (spacesInfo.getSpacestate().equals("1")) {// 有车
                            // Here the handlers branch on the index, 0 or 1, unlike the tap menus,
                            // which compare labels.
                            final String[] cities = {"地磁模式", "手动模式"};
                            builder2.setItems(cities, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 is "地磁模式". The request goes to its own thread, while
                                    // the UI thread at once stores "1" and relaunches
                                    // MainFragmentActivity, so the new mode shows before the
                                    // server has answered.
                                    if (which == 0) {// 地磁模式
                                        try {

                                            // SetOpMode returns its result as a string, so it runs
                                            // on a plain thread that nothing joins or waits for.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Map<String, Object> map = new HashMap<String, Object>();
                                                    map.put("parkingno", spacesInfo.getSpaces());
                                                    // The response is only logged. It is not checked,
                                                    // and the stored mode is not rolled back.
                                                    String result = OkHttpURLResponse.SetOpMode(map,
                                                            context);
                                                    Okhttp.showLog("ZZZZcharge20" + result);
                                                }
                                            }).start();
                                            // Writes "1", the value getView and goOthers test for
                                            // this mode. From then on, goOthers skips manual car
                                            // entry for this space while it is idle.
                                            PreferencesUtils.putString(context,
                                                    spacesInfo.getSpaces(), "1");
                                            // Each mode-change path calls
                                            // setChargeDetailReturn("0") first and then starts
                                            // MainFragmentActivity, in both the success and the
                                            // failure branches.
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context,
                                                    MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            Toast.makeText(context, "修改模式失败，请重试",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context,
                                                    MainFragmentActivity.class));
                                            Okhttp.showLog("JOYcharge66666" + e);
                                        }
                                    } else if (which == 1) {// 手动模式
                                        try {
                                            // Final so the worker can use it; parkingno is added
                                            // inside the thread rather than here.
                                            final Map<String, Object> map = new HashMap<String, Object>();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String result;
                                                    // Unlike the sensor-mode worker above, this one
                                                    // catches its own exception and only logs it.
                                                    try {
                                                        map.put("parkingno", spacesInfo.getSpaces());
                                                        result = OkHttpURLResponse.SetOpModeManual(
                                                                map, context);
                                                        Okhttp.showLog("JOYcharge" + result);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        Okhttp.showLog("JOYcharge" + e);
                                                    }
                                                }
                                            }).start();
                                            // Stores "2" before the request finishes, so getView
                                            // shows this space's number in red from the next bind.
                                            PreferencesUtils.putString(context,
                                                    spacesInfo.getSpaces(), "2");
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context,
                                                    MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            Toast.makeText(context, "修改模式失败，请重试",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            Okhttp.showLog("JOYcharge" + e);
                                            context.startActivity(new Intent(context,
                                                    MainFragmentActivity.class));
                                        }
                                    }
                                }
                            });
                            builder2.show();
                        } else {
                            // Spaces whose state is anything but "1" reach this version of the
                            // menu, including idle, owing and faulted ones.
                            final String[] cities = {"地磁模式", "手动模式"};
                            builder2.setItems(cities, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {// 地磁模式
                                        try {

                                            // Fire and forget: on this path the sensor-mode result
                                            // is neither logged nor checked.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Map<String, Object> map = new HashMap<String, Object>();
                                                    map.put("parkingno", spacesInfo.getSpaces());
                                                    OkHttpURLResponse.SetOpMode(map, context);
                                                }
                                            }).start();

                                            // The stored value and the relaunch order are the same
                                            // as in the occupied branch.
                                            PreferencesUtils.putString(context,
                                                    spacesInfo.getSpaces(), "1");
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context,
                                                    MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            Toast.makeText(context, "修改模式失败，请重试",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } else if (which == 1) {// 手动模式
                                        // For a space that is not occupied, the manual-mode
                                        // payload is built on the UI thread before the worker
                                        // starts: empty photourl, the fixed remark "转换到手动模式",
                                        // happen_time from HelperUtil.cpuTime, and the newest
                                        // user's name.
                                        try {
                                            final Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("parkingno", spacesInfo.getSpaces());
                                            map.put("photourl", "");
                                            map.put("remark", "转换到手动模式");
                                            map.put("happen_time", HelperUtil.cpuTime());
                                            // If the user lookup throws here, control jumps to the
                                            // outer catch: a failure toast and a relaunch, with no
                                            // mode stored.
                                            map.put("username", dao.queryUserByNewTime()
                                                    .getUserName());
                                            // The map is complete before the thread starts, so the
                                            // worker only sends it.
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    String result;
                                                    try {
                                                        result = OkHttpURLResponse
                                                                .SetOpModeManual(map, context);
                                                        Okhttp.showLog("JOYcharge2" + result);
                                                    } catch (Exception e) {
                                                        HelperUtil.TotastShow("转换到手动模式失败",
                                                                context);
                                                        Okhttp.showLog("JOYcharge2" + e);
                                                        MainFragmentActivity.setChargeDetailReturn("0");
                                                        context.startActivity(new Intent(
                                                                context, MainFragmentActivity.class));
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                            // "2" is written whether or not the request later
                                            // succeeds.
                                            PreferencesUtils.putString(context, spacesInfo.getSpaces(),
                                                    "2");
                                            MainFragmentActivity.setChargeDetailReturn("0");
                                            context.startActivity(new Intent(context,
                                                    MainFragmentActivity.class));
                                        } catch (Exception e) {
                                            // The fallback catch wraps its own toast and relaunch,
                                            // so a failure there ends in the generic "修改模式失败，请重试"
                                            // toast.
                                            try {
                                                HelperUtil.TotastShow("转换到手动模式失败", context);
                                                MainFragmentActivity.setChargeDetailReturn("0");
                                                context.startActivity(new Intent(context,
                                                        MainFragmentActivity.class));
                                            } catch (Exception e2) {
                                                Toast.makeText(context, "修改模式失败，请重试",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    }
                                }
                            });
                            builder2.show();
                        }
                    }
                    // Returning true after the dialog is shown consumes the long press, so the
                    // click does not also fire.
                    return true;
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
            // The row view is still returned, so an exception while binding leaves a partly
            // filled row rather than a crash.
            return convertView;
        }
        return convertView;
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates the adapter. Messages from the workers in isArrears, carIn and unBind are
     * handled there, which is where dialogs, toasts and screens are opened. Codes: 0 close the
     * dialog, 1 car entered, 2 run goOthers, -1 request failed, 101 and 102 unbind result.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent by carIn after every request that completes without throwing; it only
                // closes the progress dialog.
                case 0:
                    if (null != dialog)
                        dialog.dismiss();
                    break;
                // isArrears puts the tapped SpacesInfo in obj. goOthers runs here rather than on
                // the worker because it builds dialogs and starts screens.
                case 2:
                    SpacesInfo spacesInfo = (SpacesInfo) msg.obj;
                    goOthers(spacesInfo);
                    break;
                // Successful car entry from carIn, with "spaces" and "intime" in the data bundle.
                // carIn queues it just before code 0 on the same handler, so it is handled first
                // and also closes the dialog.
                case 1:
                    try {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        // Broadcasts the action "ChargeListUpdateReceiver" so that any registered
                        // receiver can reload the list, then shows "成功！".
                        Intent newDataIntent = new Intent("ChargeListUpdateReceiver");
                        context.sendBroadcast(newDataIntent);
                        HelperUtil.TotastShow("成功！", context);
                        // Clears the space's "card" flag, so the tile next binds without the card
                        // drawables and goOthers' card test fails for it.
                        PreferencesUtils.putBoolean(context, "card" + msg.getData().getString("spaces"), false);
                        // Reads back the record carIn just updated; a null result skips printing.
                        Charge charge = dao.queryChargeBySpaces(msg.getData().getString("spaces"));
                        if (charge != null) {
                            // Printing after entry needs ConfigUtil.isPrintEnabled and a "photo"
                            // value of 0. Any other stored integer, except -1, skips the printer
                            // screen.
                            printState = ConfigUtil.isPrintEnabled();
                            Log.e("", "photo------------2------photo");
                            if (printState) {
                                photoState = PreferencesUtils.getInt(context,
                                        "photo");
                                // A stored -1 is handled the same as 0, so both open the printer
                                // screen.
                                if (photoState == -1) {
                                    photoState = 0;
                                }
                                if (photoState == 0) {
                                    Intent intent = new Intent(
                                            context,
                                            BluetoothPrinterDialog.class);
                                    intent.putExtra("id", charge.getId());
                                    // parkname comes from queryParknameBySpaces rather than from
                                    // the record.
                                    intent.putExtra("parkname", dao.queryParknameBySpaces(msg.getData().getString("spaces")));
                                    intent.putExtra("starttime", charge.getStarttime());
                                    intent.putExtra("spaces", msg.getData().getString("spaces"));
                                    // totalfees is fixed at "0.0" for the entry ticket instead of
                                    // being read from the record.
                                    intent.putExtra("totalfees", "0.0");
                                    context.startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("jdd", "" + e);
                    }
                    break;
                // Sent by carIn or unBind when the request, JSON parsing or the database update
                // throws. The toast asks the user to check the network or try again.
                case -1:
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    HelperUtil.TotastShow("请检查网络是否可用或稍候重试", context);
                    break;
                // Unbind succeeded: the space's "card" flag is cleared and the same refresh action
                // as after a car entry is broadcast.
                case 101:
                    if (null != dialog)
                        dialog.dismiss();
                    Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show();
                    PreferencesUtils.putBoolean(context, "card" + msg.getData().getString("spaces"), false);
                    context.sendBroadcast(new Intent("ChargeListUpdateReceiver"));
                    break;
                // Unbind rejected by the server. The flag stays as it was and only a toast
                // appears.
                case 102:
                    if (null != dialog)
                        dialog.dismiss();
                    Toast.makeText(context, "解绑失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 查询车牌欠费情况后交给 goOthers 处理
     */
    public void isArrears(final SpacesInfo spacesInfo) {
        // Runs on a new thread because the DAO and the OkHttpURLResponse.ALLARREARS call block.
        // Every path, the catch included, posts message 2 with the SpacesInfo, so goOthers follows
        // every tap; the lookup only changes the flags it stores along the way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays empty unless a record exists; it then holds the record's plate, and
                    // the preference keys below are built from it.
                    String paltes = "";
                    // No record for the space means no plate to check, so goOthers is reached at
                    // once without a network call.
                    Charge charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                    if (charge == null) {
                        Message message = mHandler.obtainMessage(2);
                        message.obj = spacesInfo;
                        message.sendToTarget();
                    } else {
                        // The plate from the record names the preference written below: plate
                        // "ABC123" is stored under "ABC123ml".
                        paltes = charge.getPlates();

                        Log.e("isArrears", isArrears + "++++++++++++++++---" + paltes);
                        Map<String, Object> plateMap = new HashMap<String, Object>();
                        plateMap.put("plateno", paltes);
                        String result = "";
                        // A synchronous request with plateno. The response must be JSON with
                        // data.records as an array; otherwise a JSONException sends control to the
                        // catch, which still posts message 2.
                        result = OkHttpURLResponse.ALLARREARS(plateMap, context);
                        JSONObject object = new JSONObject(result);
                        JSONArray jsonArray;
                        // getJSONObject and getJSONArray throw on a missing key, unlike the opt
                        // methods used for each record's fields.
                        jsonArray = object.getJSONObject("data").getJSONArray("records");
                        // Both branches of the loop body end with break, so only the first record
                        // decides the outcome. Records [{"chargestate":"0"},{"chargestate":"5"}]
                        // give "0", and the second record is never read.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                String chargeState = jsonArray.optJSONObject(i).optString("chargestate");
                                // First record with chargestate "5": the shared field takes "5"
                                // and "<plate>ml" becomes "5", which ifTrue treats as owing.
                                if (chargeState.equals("5")) {
                                    isArrears = chargeState;
                                    Log.e("isArrears", isArrears + "----------" + jsonArray);
                                    // "<plate>ml" is written with PreferencesUtils; ifTrue reads
                                    // it back with default "0".
                                    PreferencesUtils.putString(context, paltes + "ml", "5");
                                    Message message = mHandler.obtainMessage(2);
                                    message.obj = spacesInfo;
                                    message.sendToTarget();
                                    break;
                                } else {
                                    // First record not "5": "<plate>ml" is reset to "0", message 2
                                    // is posted, and then the rfca_config entry for the record's
                                    // plate is set to "false", in that order.
                                    PreferencesUtils.putString(context, paltes + "ml", "0");
                                    Charge c = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                    Message message = mHandler.obtainMessage(2);
                                    message.obj = spacesInfo;
                                    message.sendToTarget();
                                    if (c != null) {
                                        // commit writes synchronously, and since this runs on the
                                        // worker the write does not hold up the UI thread.
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString(c.getPlates(), "false");
                                        editor.commit();
                                        Log.e("isArrears", isArrears + "----------");
                                    }
                                    break;
                                }
                            }
                        } else {
                            // An empty records array is handled like a first record that is not
                            // "5": "0", message 2, then "false" for the plate.
                            PreferencesUtils.putString(context, paltes + "ml", "0");
                            Charge c = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                            Message message = mHandler.obtainMessage(2);
                            message.obj = spacesInfo;
                            message.sendToTarget();
                            if (c != null) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(c.getPlates(), "false");
                                editor.commit();
                                Log.e("isArrears", isArrears + "----------");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing field or a network error, still reaches
                    // goOthers, which then relies on whatever flags were stored before.
                    Log.e("isArrears", isArrears + "----------" + e);
                    Message message = mHandler.obtainMessage(2);
                    message.obj = spacesInfo;
                    message.sendToTarget();
                }
            }

        }).start();
    }

    /**
     * Reports a manual car entry for an idle space. The progress dialog opens on the calling
     * thread. A worker then sends username, parkingno, enterTime and, when the per-space carType
     * is 1, ctype "1". A usable recordid updates local tables and triggers message 1 and an alarm,
     * and message 0 or -1 closes the dialog.
     */
    @SuppressWarnings("static-access")
    public void carIn(final SpacesInfo spacesInfo) {
        // Shown before the worker starts; mHandler closes it on code 0, 1 or -1.
        HelperUtil.customDialogShow(dialog, context, "车辆驶入...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PreferencesUtils.getInt(context, "remainstate");
                    // One timestamp serves both sides: the server gets
                    // HelperUtil.StrToRepalce(intime) as enterTime, while the local database and
                    // message 1 get intime unchanged.
                    String intime = HelperUtil.printTime();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("username",
                            dao.queryUserByNewTime().getUserName());
                    map.put("parkingno", spacesInfo.getSpaces());
                    map.put("enterTime", HelperUtil.StrToRepalce(intime));
                    Log.e("JD", HelperUtil.StrToRepalce(intime));
                    // carType for the space is compared with 1 only; any other value leaves ctype
                    // out of the request.
                    if (PreferencesUtils.getInt(context, "carType" + spacesInfo.getSpaces()) == 1) {
                        map.put("ctype", "1");
                    }

                    // ui is only logged; OkHttpURLResponse.CarIn builds and sends the request
                    // itself.
                    String ui = OkHttpURLResponse.getServerAddress()
                            + "/stp_handset_v1/car/enter.do";
                    Okhttp.showLog("urlllll" + ui);
                    String string = OkHttpURLResponse.CarIn(map, context);
                    // The reply must contain a "data" object; getJSONObject throws without one,
                    // which leads to code -1.
                    JSONObject object = new JSONObject(string);
                    JSONObject jsonObject = object.getJSONObject("data");
                    Okhttp.showLog("ChargeSudokuAdapter----" + string);
                    Okhttp.showLog("ChargeSudokuAdapter++++" + jsonObject);
                    // optString gives "" when recordid is absent, and the value must pass
                    // HelperUtil.flagISNull before anything local changes.
                    String result = jsonObject.optString("recordid");
                    if (HelperUtil.flagISNull(result)) {
                        // Local side of the entry: a notify row with "0", then the space state
                        // updated with the record id and entry time. Message 1 and the alarm
                        // follow in that order.
                        dao.insertNotify(spacesInfo.getSpaces(), "0");
                        dao.updateSpaceState(spacesInfo.getSpaces(), result, intime);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("spaces", spacesInfo.getSpaces());
                        data.putString("intime", intime);
                        msg.setData(data);
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        // setAlarm is keyed by space number and is set only on this accepted path.
                        RFCAApplication.getInstance().setAlarm(spacesInfo.getSpaces());
                    }
                    // Sent whether or not a recordid was accepted, so a reply without one just
                    // closes the dialog without any message to the user.
                    mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // Network, JSON and database failures all end here and become code -1 and its
                    // toast.
                    e.printStackTrace();
                    Okhttp.showLog("ssss" + e);
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    // 卡片绑定三分钟内的菜单
    private void ifTrue(final SpacesInfo spacesInfo) {
        // Menu for an occupied space when goOthers finds the card flag set, cardInfo accepted and
        // the bind time accepted by FlagIsInThreeMinute. It first asks whether the plate owes
        // money: the rfca_config entry for the plate is "true", or "<plate>ml" is "5". Owing
        // spaces get menus with "欠费补交". The others go to the balance printer, a "结算" menu, or
        // straight to the pay menu.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null record skips the whole method, so the tap shows nothing.
        Charge charges = dao.queryChargeBySpaces(spacesInfo.getSpaces());
        if (charges != null) {
            String plates = charges.getPlates();
            Log.e("isArrears", sharedPreferences.getString(plates, "false").equals("true") +
                    "---" + PreferencesUtils.getString(context, plates
                    + "ml", "0").equals("5"));
            // Either source of the owing flag is enough here. ifFalse reads only the rfca_config
            // entry.
            if (sharedPreferences.getString(plates, "false").equals("true") || PreferencesUtils.getString(context, plates
                    + "ml", "0").equals("5")) {// 欠费
                // Card flag off: the menu includes "刷卡预缴". Card flag on: it has "卡片解绑" instead.
                if (!PreferencesUtils.getBoolean(context, "card" + spacesInfo.getSpaces())) {
                    Log.e("cev", spacesInfo.getSpaces() + "11111111");
                    // The handlers compare the chosen label with cities[which], not its index, so
                    // reordering this array is harmless, but renaming a label means changing its
                    // comparison too.
                    final String[] cities = {"停车收费", "进场补打", "欠费补交",
                            "刷卡预缴"};
                    String cardInfo = PreferencesUtils.getString(context,
                            "cardInfo" + spacesInfo.getSpaces());
                    // Title rule used by every menu in this class. If the card flag is set and
                    // cardInfo passes flagISNull, the title is the plate, a line break, " 卡号:" and
                    // the card info. Otherwise platesType "111" adds "(包年包月)", "112" adds
                    // "(车牌绑定)", and any other value gives the bare plate. Each variant queries the
                    // DAO again for the plate.
                    if (PreferencesUtils.getBoolean(context,
                            "card" + spacesInfo.getSpaces(), false)) {
                        if (HelperUtil.flagISNull(cardInfo)) {
                            builder.setTitle(" "
                                    + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                    .getPlates() + "\r\n" + " 卡号:"
                                    + cardInfo);
                        } else {
                            // platesType is read only when the card flag is set but cardInfo is
                            // rejected; with the flag off the plain plate title is used.
                            String platesType2 = PreferencesUtils.getString(context,
                                    "platesType"
                                            + spacesInfo.getSpaces());
                            if (platesType2.equals("111")) {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(
                                        spacesInfo.getSpaces())
                                        .getPlates() + "(包年包月)");
                            } else if (platesType2.equals("112")) {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(
                                        spacesInfo.getSpaces())
                                        .getPlates() + "(车牌绑定)");
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(
                                        spacesInfo.getSpaces())
                                        .getPlates());
                            }
                        }
                    } else {
                        builder.setTitle(" "
                                + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                .getPlates());
                    }
                    // The listener runs when an item is tapped, so each branch reads the record
                    // again instead of reusing the one read while the title was built.
                    builder.setItems(cities,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "进场补打" passes only the space number; PrintTicketLater loads
                                    // everything else.
                                    if (cities[which].equals("进场补打")) {
                                        PrintTicketLater(spacesInfo.getSpaces());
                                    }
                                    // "停车收费": a photographed record opens ChargeDetailsActivity
                                    // with the full record, and otherwise ChargePayMenuActivity
                                    // gets the space, entry time and plate. A null record from
                                    // either query ends the tap with nothing shown.
                                    if (cities[which].equals("停车收费")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo
                                                        .getSpaces());
                                        if (charge == null)
                                            return;
                                        String photourl = charge.getPhotourl();
                                        // Same photo test as getView's green or red choice, so a
                                        // green tile opens the details screen and a red one the
                                        // pay menu.
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            Charge c = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (c != null) {
                                                Intent intent = new Intent(
                                                        context,
                                                        ChargeDetailsActivity.class);
                                                // "spaces" is put here and again from the record
                                                // further down. putExtra replaces an existing key,
                                                // so the record's space number is the one delivered.
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", c.getId());
                                                intent.putExtra("parkname",
                                                        c.getParkname());
                                                intent.putExtra("starttime",
                                                        c.getStarttime());
                                                intent.putExtra("endtime",
                                                        c.getEndtime());
                                                intent.putExtra("spaces",
                                                        c.getSpaces());
                                                intent.putExtra("plates",
                                                        c.getPlates());
                                                intent.putExtra("totalfees",
                                                        c.getTotalfees());
                                                intent.putExtra("time",
                                                        c.getTime());
                                                intent.putExtra("spacestate",
                                                        c.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        c.getChargestate());
                                                intent.putExtra("payway",
                                                        c.getPayway());
                                                intent.putExtra("photourl",
                                                        c.getPhotourl());
                                                Log.e("oso", c.getStarttime() + "1");
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            // The pay menu needs the record's start time and
                                            // plate; without a record nothing opens.
                                            Charge charge3 = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge3 == null)
                                                return;
                                            Intent intent = new Intent(context,
                                                    ChargePayMenuActivity.class);
                                            if (charge3 != null) {
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("intime",
                                                        charge3.getStarttime());
                                                intent.putExtra("plates",
                                                        charge3.getPlates());
                                            }
                                            context.startActivity(intent);
                                        }
                                    }
                                    // "欠费补交" proceeds only for a photographed record.
                                    // HelperUtil.evationNotificationManager is called, then
                                    // ChargeItemListActivity opens with the record, with times
                                    // passed through HelperUtil.StrToDate and the extra "arrears"
                                    // set to "arrears". Without a photo the item does nothing.
                                    if (cities[which].equals("欠费补交")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo
                                                        .getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge != null) {
                                                HelperUtil
                                                        .evationNotificationManager(context);
                                                Intent intent = new Intent(context,
                                                        ChargeItemListActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                intent.putExtra("starttime",
                                                        HelperUtil.StrToDate(charge
                                                                .getStarttime()));
                                                intent.putExtra("endtime",
                                                        HelperUtil.StrToDate(charge
                                                                .getEndtime()));
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                intent.putExtra("arrears", "arrears");
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                    // "刷卡预缴" opens PrePaymentActivity1 with card true, cputypes
                                    // "1" and the plate, or an empty plate when flagISNull rejects
                                    // it.
                                    if (cities[which].equals("刷卡预缴")) {
                                        Charge charge = dao.queryChargeBySpaces(spacesInfo
                                                .getSpaces());
                                        String paltes = charge.getPlates();
                                        // The plate is kept when flagISNull accepts it and
                                        // replaced with "" otherwise; re-reading getPlates gives
                                        // the same value.
                                        if (HelperUtil.flagISNull(paltes)) {
                                            paltes = charge.getPlates();
                                        } else
                                            paltes = "";
                                        Intent in = new Intent(context,
                                                PrePaymentActivity1.class);
                                        in.putExtra("card", true);
                                        in.putExtra("plates", paltes);
                                        in.putExtra("spaces", spacesInfo.getSpaces());
                                        in.putExtra("cputypes", "1");
                                        HelperUtil.TotastShow("222222", context);
                                        context.startActivity(in);
                                    }
                                }
                            });
                    builder.show();
                } else {
                    // Card-bound owing space: "卡片解绑", which calls unBind, replaces "刷卡预缴".
                    final String[] cities = {"停车收费", "卡片解绑", "欠费补交", "进场补打"
                    };
                    String cardInfo = PreferencesUtils.getString(context,
                            "cardInfo" + spacesInfo.getSpaces());
                    if (PreferencesUtils.getBoolean(context,
                            "card" + spacesInfo.getSpaces(), false)) {
                        // The card flag was set for this branch to be reached, so only the
                        // cardInfo test picks between the card-number title and the plate-type
                        // title.
                        if (HelperUtil.flagISNull(cardInfo)) {
                            builder.setTitle(" "
                                    + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                    .getPlates() + "\r\n" + " 卡号:"
                                    + cardInfo);
                        } else {
                            String platesType2 = PreferencesUtils.getString(context,
                                    "platesType"
                                            + spacesInfo.getSpaces());
                            if (platesType2.equals("111")) {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(
                                        spacesInfo.getSpaces())
                                        .getPlates() + "(包年包月)");
                            } else if (platesType2.equals("112")) {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(
                                        spacesInfo.getSpaces())
                                        .getPlates() + "(车牌绑定)");
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(
                                        spacesInfo.getSpaces())
                                        .getPlates());
                            }
                        }
                    } else {
                        builder.setTitle(" "
                                + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                .getPlates());
                    }
                    // Same label dispatch as the card-free menu; the handlers for "停车收费" and
                    // "欠费补交" match it apart from extra order and log text.
                    builder.setItems(cities,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here the pay-menu path puts "plates" before "intime"; the
                                    // order of extras makes no difference to the receiving screen.
                                    if (cities[which].equals("停车收费")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo
                                                        .getSpaces());
                                        if (charge == null)
                                            return;
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            Charge c = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (c != null) {
                                                Intent intent = new Intent(
                                                        context,
                                                        ChargeDetailsActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", c.getId());
                                                intent.putExtra("parkname",
                                                        c.getParkname());
                                                intent.putExtra("starttime",
                                                        c.getStarttime());
                                                intent.putExtra("endtime",
                                                        c.getEndtime());
                                                intent.putExtra("spaces",
                                                        c.getSpaces());
                                                intent.putExtra("plates",
                                                        c.getPlates());
                                                intent.putExtra("totalfees",
                                                        c.getTotalfees());
                                                intent.putExtra("time",
                                                        c.getTime());
                                                intent.putExtra("spacestate",
                                                        c.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        c.getChargestate());
                                                intent.putExtra("payway",
                                                        c.getPayway());
                                                intent.putExtra("photourl",
                                                        c.getPhotourl());
                                                Log.e("oso", c.getStarttime() + "2");
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            Charge charge3 = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge3 == null)
                                                return;
                                            Intent intent = new Intent(context,
                                                    ChargePayMenuActivity.class);
                                            intent.putExtra("spaces",
                                                    spacesInfo.getSpaces());
                                            intent.putExtra("plates",
                                                    charge3.getPlates());
                                            intent.putExtra("intime",
                                                    charge3.getStarttime());
                                            context.startActivity(intent);
                                        }
                                    }
                                    // Same "欠费补交" rules as above: no photo, no screen.
                                    if (cities[which].equals("欠费补交")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo
                                                        .getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge != null) {
                                                HelperUtil
                                                        .evationNotificationManager(context);
                                                Intent intent = new Intent(context,
                                                        ChargeItemListActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                intent.putExtra("starttime",
                                                        HelperUtil.StrToDate(charge
                                                                .getStarttime()));
                                                intent.putExtra("endtime",
                                                        HelperUtil.StrToDate(charge
                                                                .getEndtime()));
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                intent.putExtra("arrears", "arrears");
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                    // "卡片解绑" hands the whole SpacesInfo to unBind, which shows the
                                    // progress dialog and reports through codes 101, 102 or -1.
                                    if (cities[which].equals("卡片解绑")) {
                                        unBind(spacesInfo);
                                    }
                                    // "进场补打" is checked last here; only one label can match, so
                                    // the order of these tests does not matter.
                                    if (cities[which].equals("进场补打")) {
                                        PrintTicketLater(spacesInfo.getSpaces());
                                    }
                                }
                            });
                    builder.show();
                }
            } else {
                // Not owing: a true "banlance"+space flag takes priority and opens the balance
                // print screen instead of any menu.
                if (PreferencesUtils.getBoolean(context, "banlance"
                        + spacesInfo.getSpaces())) {
                    Charge charge = dao
                            .queryChargeBySpaces(spacesInfo.getSpaces());
                    if (charge != null) {
                        // BluetoothPrinterDialog gets banlance true, the space and the plate; the
                        // record id follows below.
                        Intent intent = new Intent(context,
                                BluetoothPrinterDialog.class);
                        intent.putExtra("banlance", true);
                        intent.putExtra("spaces", spacesInfo.getSpaces());
                        intent.putExtra("plates", charge.getPlates());
                        // An empty record id is replaced by the "<space>-recordid" preference, so
                        // space "A01" reads "A01-recordid".
                        if (TextUtils.isEmpty(charge.getId())) {
                            String string = PreferencesUtils.getString(context,
                                    spacesInfo.getSpaces() + "-recordid");
                            intent.putExtra("id", string);
                        } else
                            intent.putExtra("id", charge.getId());
                        context.startActivity(intent);
                    }
                } else {
                    // With no balance flag, the photo decides: photographed spaces get a "结算"
                    // menu, and the others go straight to ChargePayMenuActivity with geo "1".
                    Charge charge = dao
                            .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                    String photourl = charge.getPhotourl();
                    if (HelperUtil.flagISNull(photourl)
                            && photourl.contains(".jpg")) {
                        if (!PreferencesUtils.getBoolean(context,
                                "card" + spacesInfo.getSpaces())) {
                            // Card flag off: "结算", "进场补打" and "刷卡预缴".
                            final String[] cities = {"结算", "进场补打",
                                    "刷卡预缴"};
                            String cardInfo = PreferencesUtils.getString(context,
                                    "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context,
                                    "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" "
                                            + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                            .getPlates() + "\r\n" + " 卡号:"
                                            + cardInfo);
                                } else {
                                    String platesType2 = PreferencesUtils.getString(context,
                                            "platesType"
                                                    + spacesInfo.getSpaces());
                                    if (platesType2.equals("111")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates() + "(包年包月)");
                                    } else if (platesType2.equals("112")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates() + "(车牌绑定)");
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates());
                                    }
                                }
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                        .getPlates());
                            }
                            // Same label dispatch, with "结算" opening the details screen for
                            // non-owing spaces.
                            builder.setItems(cities,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (cities[which].equals("进场补打")) {
                                                PrintTicketLater(spacesInfo.getSpaces());
                                            }
                                            // This "结算" passes start and end times through
                                            // HelperUtil.StrToDate, while the "结算" in the
                                            // card-bound menu below passes them as stored.
                                            if (cities[which].equals("结算")) {
                                                Log.e("", "geo------4-----------");
                                                Charge c = dao
                                                        .queryChargeBySpaces(spacesInfo
                                                                .getSpaces());
                                                if (c != null) {
                                                    Intent intent = new Intent(context,
                                                            ChargeDetailsActivity.class);
                                                    intent.putExtra("spaces",
                                                            spacesInfo.getSpaces());
                                                    intent.putExtra("id", c.getId());
                                                    intent.putExtra("parkname",
                                                            c.getParkname());
                                                    intent.putExtra(
                                                            "starttime",
                                                            HelperUtil.StrToDate(c
                                                                    .getStarttime()));
                                                    intent.putExtra("endtime",
                                                            HelperUtil.StrToDate(c
                                                                    .getEndtime()));
                                                    intent.putExtra("spaces",
                                                            c.getSpaces());
                                                    intent.putExtra("plates",
                                                            c.getPlates());
                                                    intent.putExtra("totalfees",
                                                            c.getTotalfees());
                                                    intent.putExtra("time",
                                                            c.getTime());
                                                    intent.putExtra("spacestate",
                                                            c.getSpacestate());
                                                    intent.putExtra("chargestate",
                                                            c.getChargestate());
                                                    intent.putExtra("payway",
                                                            c.getPayway());
                                                    intent.putExtra("photourl",
                                                            c.getPhotourl());
                                                    Log.e("osqo", c.getParkname() + "3");
                                                    context.startActivity(intent);
                                                }
                                            }
                                            // Same "刷卡预缴" launch as in the owing menu.
                                            if (cities[which].equals("刷卡预缴")) {
                                                Charge charge = dao
                                                        .queryChargeBySpaces(spacesInfo
                                                                .getSpaces());
                                                String paltes = charge.getPlates();
                                                if (HelperUtil.flagISNull(paltes)) {
                                                    paltes = charge.getPlates();
                                                } else {
                                                    paltes = "";
                                                }
                                                Intent in = new Intent(context,
                                                        PrePaymentActivity1.class);
                                                in.putExtra("card", true);
                                                in.putExtra("plates", paltes);
                                                in.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                in.putExtra("cputypes", "1");
                                                HelperUtil.TotastShow("3333", context);
                                                context.startActivity(in);
                                            }
                                        }
                                    });
                            builder.show();
                        } else {
                            Log.e("", "geo------4-----------");
                            // Card bound and not owing: "结算", "卡片解绑" and "进场补打".
                            final String[] cities = {"结算", "卡片解绑",
                                    "进场补打"};
                            String cardInfo = PreferencesUtils.getString(context,
                                    "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context,
                                    "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" "
                                            + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                            .getPlates() + "\r\n" + " 卡号:"
                                            + cardInfo);
                                } else {
                                    String platesType2 = PreferencesUtils.getString(context,
                                            "platesType"
                                                    + spacesInfo.getSpaces());
                                    if (platesType2.equals("111")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates() + "(包年包月)");
                                    } else if (platesType2.equals("112")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates() + "(车牌绑定)");
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates());
                                    }
                                }
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                        .getPlates());
                            }
                            // Each label here maps to one action: "结算" to details, "卡片解绑" to
                            // unBind, "进场补打" to printing.
                            builder.setItems(cities,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The record is read when the item is tapped; a null
                                            // record ends the tap silently.
                                            if (cities[which].equals("结算")) {
                                                Charge charge = dao
                                                        .queryChargeBySpaces(spacesInfo
                                                                .getSpaces());
                                                if (charge != null) {
                                                    Intent intent = new Intent(context,
                                                            ChargeDetailsActivity.class);
                                                    intent.putExtra("spaces",
                                                            spacesInfo.getSpaces());
                                                    intent.putExtra("id", charge.getId());
                                                    intent.putExtra("parkname",
                                                            charge.getParkname());
                                                    intent.putExtra("starttime",
                                                            charge.getStarttime());
                                                    intent.putExtra("endtime",
                                                            charge.getEndtime());
                                                    intent.putExtra("spaces",
                                                            charge.getSpaces());
                                                    intent.putExtra("plates",
                                                            charge.getPlates());
                                                    intent.putExtra("totalfees",
                                                            charge.getTotalfees());
                                                    intent.putExtra("time",
                                                            charge.getTime());
                                                    intent.putExtra("spacestate",
                                                            charge.getSpacestate());
                                                    intent.putExtra("chargestate",
                                                            charge.getChargestate());
                                                    intent.putExtra("payway",
                                                            charge.getPayway());
                                                    intent.putExtra("photourl",
                                                            charge.getPhotourl());
                                                    Log.e("osqo", charge.getParkname() + "2");
                                                    context.startActivity(intent);
                                                }
                                            }
                                            // Unbinding is offered in ifTrue's card-bound menus
                                            // and in no menu of ifFalse.
                                            if (cities[which].equals("卡片解绑")) {
                                                unBind(spacesInfo);
                                            }
                                            if (cities[which].equals("进场补打")) {
                                                PrintTicketLater(spacesInfo.getSpaces());
                                            }
                                        }
                                    });
                            builder.show();
                        }
                    } else {
                        // Unphotographed and not owing: no menu, the pay screen opens at once.
                        Charge charge3 = dao
                                .queryChargeBySpaces(spacesInfo.getSpaces());
                        if (charge3 != null) {
                            Intent intent = new Intent(context,
                                    ChargePayMenuActivity.class);
                            intent.putExtra("spaces", spacesInfo.getSpaces());
                            intent.putExtra("plates", charge3.getPlates());
                            intent.putExtra("intime", charge3.getStarttime());
                            // geo "1" is added only on these direct pay-menu launches; pay-menu
                            // launches from menu items leave it out.
                            intent.putExtra("geo", "1");
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    // 其他有车情况的菜单
    private void ifFalse(final SpacesInfo spacesInfo) {
        // Menu for occupied spaces when goOthers does not pick ifTrue. flag1 comes from
        // HelperUtil.FlagHoursIsInNine, flag2 from HelperUtil.compareTime of the entry time
        // against now, and flag3 holds when the per-space "Morning" string equals today's date
        // from printTimeyyyyMMdd. When flag1 and flag2 hold and flag3 does not, the menus add
        // "车辆确认"; otherwise the same structure appears without it. Only the rfca_config "true"
        // entry counts as owing here, and no menu offers "卡片解绑".
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Read once per tap; the time tests are not repeated while the menu is open.
        boolean flag1 = HelperUtil.FlagHoursIsInNine();
        // A null record skips the method entirely.
        Charge c = dao
                .queryChargeBySpaces(spacesInfo.getSpaces());
        if (c != null) {
            // The per-space "Morning" preference is read here and, in this class, compared only
            // with today's date below.
            String Morning = PreferencesUtils.getString(context, "Morning"
                    + spacesInfo.getSpaces());
            // If flagISNull rejects the stored value, it is replaced by HelperUtil.addDays applied
            // to the current time with -1 before the comparison.
            if (!HelperUtil.flagISNull(Morning)) {
                Morning = HelperUtil.addDays(HelperUtil.printTime(), -1);
            }
            // The entry time goes through HelperUtil.StrToDate and toString, so compareTime
            // receives that string form rather than the stored text.
            String str = HelperUtil.StrToDate(c.getStarttime()).toString();
            Log.e("JOY", HelperUtil.StrToDate(c.getStarttime()) + ">>>>" + HelperUtil.printTime());
            boolean flag2 = HelperUtil.compareTime(str,
                    HelperUtil.printTime());
            // flag3 is a plain string equality, so a stored "Morning" value in any other format
            // than printTimeyyyyMMdd's never matches.
            boolean flag3 = Morning.equals(HelperUtil
                    .printTimeyyyyMMdd());
            // All three conditions must hold together for the menus with "车辆确认"; if any one fails,
            // control goes to the matching branch further down.
            if (flag1 && !flag3 && flag2) {
                Charge c2 = dao.queryChargeBySpaces(spacesInfo
                        .getSpaces());
                if (c2 != null) {
                    Log.e("", "c--------"
                            + sharedPreferences.getString(c2.getPlates(),
                            "false"));
                    Log.e("", "c--------" + c2.getPlates());
                    // The owing test for ifFalse: the rfca_config entry for the record's plate
                    // must be exactly "true", and the default "false" covers plates never checked.
                    if (sharedPreferences.getString(c2.getPlates(), "false")
                            .equals("true")) {
                        // Card flag off gives the larger menu with "刷卡预缴"; card flag on drops it.
                        if (!PreferencesUtils.getBoolean(context,
                                "card" + spacesInfo.getSpaces())) {
                            PreferencesUtils.getString(context, "Morning" + spacesInfo.getSpaces());
                            // Five items for a card-free owing space inside the time window, the
                            // largest menu in this class.
                            final String[] cities = {"停车收费",
                                    "欠费补交", "刷卡预缴", "车辆确认", "进场补打"};
                            String cardInfo = PreferencesUtils.getString(context,
                                    "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context,
                                    "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" "
                                            + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                            .getPlates() + "\r\n" + " 卡号:"
                                            + cardInfo);
                                } else {
                                    String platesType = PreferencesUtils.getString(context,
                                            "platesType"
                                                    + spacesInfo.getSpaces());
                                    if (platesType.equals("111")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(包年包月)");
                                    } else if (platesType.equals("112")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(车牌绑定)");
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates());
                                    }
                                }
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                            }
                            // Label dispatch as in ifTrue, with the extra "车辆确认" branch.
                            builder.setItems(cities, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "停车收费" here has no null check on the first query, unlike the
                                    // equivalent item in ifTrue.
                                    if (cities[which].equals("停车收费")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge != null) {
                                                Intent intent = new Intent(context,
                                                        ChargeDetailsActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                intent.putExtra("starttime",
                                                        charge.getStarttime());
                                                intent.putExtra("endtime",
                                                        charge.getEndtime());
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                Log.e("oo", charge.getParkname() + "5");
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            // Unphotographed: pay menu with space, entry time and
                                            // plate, or nothing if the record is gone.
                                            Charge charge1 = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge1 == null)
                                                return;
                                            Intent intent = new Intent(context,
                                                    ChargePayMenuActivity.class);
                                            intent.putExtra("spaces",
                                                    spacesInfo.getSpaces());
                                            intent.putExtra("intime",
                                                    charge1.getStarttime());
                                            intent.putExtra("plates",
                                                    charge1.getPlates());
                                            context.startActivity(intent);
                                        }
                                    }
                                    if (cities[which].equals("欠费补交")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo
                                                        .getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge != null) {
                                                HelperUtil
                                                        .evationNotificationManager(context);
                                                Intent intent = new Intent(context,
                                                        ChargeItemListActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                // Every "欠费补交" launch sets "arrears" to "arrears";
                                                // where it is placed among the extras makes no
                                                // difference.
                                                intent.putExtra("arrears", "arrears");
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                Log.e("", "g-------c---parkname="
                                                        + charge.getParkname());
                                                intent.putExtra("starttime",
                                                        HelperUtil.StrToDate(charge
                                                                .getStarttime()));
                                                intent.putExtra("endtime",
                                                        HelperUtil.StrToDate(charge
                                                                .getEndtime()));
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                    // "车辆确认" opens SnapLItemShowPhotoActivity2 with photourl, id,
                                    // starttime, space and plate; a null record ends the tap.
                                    if (cities[which].equals("车辆确认")) {
                                        Charge charge = dao.queryChargeBySpaces(spacesInfo
                                                .getSpaces());
                                        if (charge == null)
                                            return;
                                        Intent intent = new Intent(context,
                                                SnapLItemShowPhotoActivity2.class);
                                        intent.putExtra("photourl", charge.getPhotourl());
                                        intent.putExtra("id", charge.getId());
                                        Log.e("jjkl", charge.getId());
                                        intent.putExtra("starttime",
                                                charge.getStarttime());
                                        intent.putExtra("spaces",
                                                spacesInfo.getSpaces());
                                        intent.putExtra("plates",
                                                charge.getPlates());
                                        context.startActivity(intent);
                                    }
                                    // Same "刷卡预缴" launch as elsewhere: card true, cputypes "1",
                                    // and the plate or "".
                                    if (cities[which].equals("刷卡预缴")) {
                                        Charge charge = dao.queryChargeBySpaces(spacesInfo
                                                .getSpaces());
                                        String paltes = charge.getPlates();
                                        if (HelperUtil
                                                .flagISNull(paltes)) {
                                            paltes = charge.getPlates();
                                        } else {
                                            paltes = "";
                                        }
                                        Intent in = new Intent(context,
                                                PrePaymentActivity1.class);
                                        in.putExtra("card", true);
                                        in.putExtra("plates", paltes);
                                        in.putExtra("spaces", spacesInfo.getSpaces());
                                        in.putExtra("cputypes", "1");
                                        HelperUtil.TotastShow("4444", context);
                                        context.startActivity(in);
                                    }
                                    if (cities[which].equals("进场补打")) {
                                        PrintTicketLater(spacesInfo.getSpaces());
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            // Card-bound owing space in the time window: "停车收费", "欠费补交", "车辆确认"
                            // and "进场补打".
                            final String[] cities = {
                                    "停车收费", "欠费补交", "车辆确认", "进场补打"};
                            String cardInfo = PreferencesUtils.getString(context,
                                    "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context,
                                    "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" "
                                            + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                            .getPlates() + "\r\n" + " 卡号:"
                                            + cardInfo);
                                } else {
                                    String platesType2 = PreferencesUtils.getString(context,
                                            "platesType"
                                                    + spacesInfo.getSpaces());
                                    if (platesType2.equals("111")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(包年包月)");
                                    } else if (platesType2.equals("112")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(车牌绑定)");
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates());
                                    }
                                }
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                        .getPlates());
                            }
                            // Identical handlers to the card-free version above, minus "刷卡预缴".
                            builder.setItems(cities, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (cities[which].equals("停车收费")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge != null) {
                                                Intent intent = new Intent(context,
                                                        ChargeDetailsActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                intent.putExtra("starttime",
                                                        charge.getStarttime());
                                                intent.putExtra("endtime",
                                                        charge.getEndtime());
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                Log.e("oo", charge.getParkname() + "6");
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            Charge charge1 = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge1 == null)
                                                return;
                                            Intent intent = new Intent(context,
                                                    ChargePayMenuActivity.class);
                                            intent.putExtra("spaces",
                                                    spacesInfo.getSpaces());
                                            intent.putExtra("plates",
                                                    charge1.getPlates());
                                            intent.putExtra("intime",
                                                    charge1.getStarttime());
                                            context.startActivity(intent);
                                        }
                                    }
                                    if (cities[which].equals("欠费补交")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge != null) {
                                                HelperUtil
                                                        .evationNotificationManager(context);
                                                Intent intent = new Intent(context,
                                                        ChargeItemListActivity.class);
                                                intent.putExtra("arrears", "arrears");
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                Log.e("", "g-------c---parkname="
                                                        + charge.getParkname());
                                                intent.putExtra("starttime",
                                                        HelperUtil.StrToDate(charge
                                                                .getStarttime()));
                                                intent.putExtra("endtime",
                                                        HelperUtil.StrToDate(charge
                                                                .getEndtime()));
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                    // Same "车辆确认" launch as above, without the id log line.
                                    if (cities[which].equals("车辆确认")) {
                                        Charge charge = dao.queryChargeBySpaces(spacesInfo
                                                .getSpaces());
                                        if (charge == null)
                                            return;
                                        Intent intent = new Intent(context,
                                                SnapLItemShowPhotoActivity2.class);
                                        intent.putExtra("photourl", charge.getPhotourl());
                                        intent.putExtra("id", charge.getId());
                                        intent.putExtra("starttime",
                                                charge.getStarttime());
                                        intent.putExtra("spaces",
                                                spacesInfo.getSpaces());
                                        intent.putExtra("plates",
                                                charge.getPlates());
                                        context.startActivity(intent);
                                    }
                                    if (cities[which].equals("进场补打")) {
                                        PrintTicketLater(spacesInfo.getSpaces());
                                    }
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Not owing: the balance flag is checked before the photo, in the same
                        // order as in ifTrue.
                        if (PreferencesUtils.getBoolean(context,
                                "banlance" + spacesInfo.getSpaces())) {
                            Charge charge1 = dao
                                    .queryChargeBySpaces(spacesInfo.getSpaces());
                            if (charge1 != null) {
                                Intent intent = new Intent(context,
                                        BluetoothPrinterDialog.class);
                                intent.putExtra("banlance", true);
                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                intent.putExtra("plates", charge1.getPlates());
                                // Same id fallback as in ifTrue: an empty record id is replaced by
                                // the "<space>-recordid" preference.
                                if (TextUtils.isEmpty(charge1.getId())) {
                                    String string = PreferencesUtils.getString(
                                            context, spacesInfo.getSpaces()
                                                    + "-recordid");
                                    intent.putExtra("id", string);
                                } else
                                    intent.putExtra("id", charge1.getId());
                                context.startActivity(intent);
                            }
                        } else {
                            Log.e("", "geo------1-----------");
                            // The photo is read with selectSpacesChargeIDAndPhotoUrl, the same
                            // query getView uses for colouring.
                            Charge charge = dao
                                    .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                            Log.e("", "geo------2-----------");
                            String photourl = charge.getPhotourl();
                            Log.e("", "geo------3-----------" + "photourl=" + photourl);
                            // A photographed record gets a menu; an unphotographed one goes
                            // straight to the pay screen below.
                            if (HelperUtil.flagISNull(photourl)
                                    && photourl.contains(".jpg")) {
                                if (!PreferencesUtils.getBoolean(context,
                                        "card" + spacesInfo.getSpaces())) {
                                    // Card-free and not owing in the time window: "结算", "车辆确认",
                                    // "刷卡预缴", "进场补打".
                                    final String[] cities = {"结算",
                                            "车辆确认", "刷卡预缴", "进场补打"};
                                    String cardInfo = PreferencesUtils.getString(context,
                                            "cardInfo" + spacesInfo.getSpaces());
                                    if (PreferencesUtils.getBoolean(context,
                                            "card" + spacesInfo.getSpaces(),
                                            false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" "
                                                    + dao.queryChargeBySpaces(
                                                    spacesInfo
                                                            .getSpaces())
                                                    .getPlates()
                                                    + "\r\n"
                                                    + " 卡号:" + cardInfo);
                                        } else {
                                            String platesType2 = PreferencesUtils.getString(
                                                    context, "platesType"
                                                            + spacesInfo.getSpaces());
                                            if (platesType2.equals("111")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(包年包月)");
                                            } else if (platesType2.equals("112")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(车牌绑定)");
                                            } else {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates());
                                            }
                                        }
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates());
                                    }
                                    builder.setItems(cities,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // This "结算" is wrapped in its own try, so a failed
                                                    // conversion or lookup is only logged and no screen
                                                    // opens.
                                                    if (cities[which].equals("结算")) {
                                                        Log.e("", "geo------4-----------");
                                                        try {
                                                            Charge c = dao
                                                                    .queryChargeBySpaces(spacesInfo
                                                                            .getSpaces());
                                                            if (c != null) {
                                                                Intent intent = new Intent(
                                                                        context,
                                                                        ChargeDetailsActivity.class);
                                                                intent.putExtra(
                                                                        "spaces",
                                                                        spacesInfo
                                                                                .getSpaces());
                                                                intent.putExtra("id",
                                                                        c.getId());
                                                                intent.putExtra(
                                                                        "parkname",
                                                                        c.getParkname());
                                                                intent.putExtra(
                                                                        "starttime",
                                                                        HelperUtil
                                                                                .StrToDate(c
                                                                                        .getStarttime()));
                                                                intent.putExtra(
                                                                        "endtime",
                                                                        HelperUtil
                                                                                .StrToDate(c
                                                                                        .getEndtime()));
                                                                intent.putExtra(
                                                                        "spaces",
                                                                        c.getSpaces());
                                                                intent.putExtra(
                                                                        "plates",
                                                                        c.getPlates());
                                                                intent.putExtra(
                                                                        "totalfees",
                                                                        c.getTotalfees());
                                                                // Only this "结算" also passes the "time" field
                                                                // through HelperUtil.StrToDate; the others pass it
                                                                // as stored.
                                                                intent.putExtra(
                                                                        "time",
                                                                        HelperUtil.StrToDate(c
                                                                                .getTime()));
                                                                intent.putExtra(
                                                                        "spacestate",
                                                                        c.getSpacestate());
                                                                intent.putExtra(
                                                                        "chargestate",
                                                                        c.getChargestate());
                                                                intent.putExtra("payway",
                                                                        c.getPayway());
                                                                intent.putExtra("photourl",
                                                                        c.getPhotourl());
                                                                Log.e("osqo", c.getParkname() + "1");
                                                                context.startActivity(intent);
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e("oo", e + "7");
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // "车辆确认" again checks for a null record before
                                                    // building the intent.
                                                    if (cities[which].equals("车辆确认")) {
                                                        Charge charge = dao
                                                                .queryChargeBySpaces(spacesInfo
                                                                        .getSpaces());
                                                        if (charge == null)
                                                            return;
                                                        Intent intent = new Intent(
                                                                context,
                                                                SnapLItemShowPhotoActivity2.class);
                                                        intent.putExtra("photourl",
                                                                charge.getPhotourl());
                                                        intent.putExtra("id", charge.getId());
                                                        intent.putExtra("starttime",
                                                                charge.getStarttime());
                                                        intent.putExtra("spaces",
                                                                spacesInfo.getSpaces());
                                                        intent.putExtra("plates",
                                                                charge.getPlates());
                                                        context.startActivity(intent);
                                                    }
                                                    if (cities[which].equals("刷卡预缴")) {
                                                        Charge charge = dao
                                                                .queryChargeBySpaces(spacesInfo
                                                                        .getSpaces());
                                                        String paltes = charge.getPlates();
                                                        if (HelperUtil
                                                                .flagISNull(paltes)) {
                                                            paltes = charge.getPlates();
                                                        } else {
                                                            paltes = "";
                                                        }
                                                        Intent in = new Intent(context,
                                                                PrePaymentActivity1.class);
                                                        in.putExtra("card", true);
                                                        in.putExtra("plates", paltes);
                                                        in.putExtra("spaces",
                                                                spacesInfo.getSpaces());
                                                        in.putExtra("cputypes", "1");
                                                        context.startActivity(in);
                                                    }
                                                    if (cities[which].equals("进场补打")) {
                                                        PrintTicketLater(spacesInfo.getSpaces());
                                                    }
                                                }
                                            });
                                    builder.show();
                                } else {
                                    Log.e("", "geo------4-----------");
                                    // Card bound and not owing in the time window: "结算", "车辆确认",
                                    // "进场补打".
                                    final String[] cities = {"结算",
                                            "车辆确认", "进场补打"};
                                    String cardInfo = PreferencesUtils.getString(context,
                                            "cardInfo" + spacesInfo.getSpaces());
                                    if (PreferencesUtils.getBoolean(context,
                                            "card" + spacesInfo.getSpaces(),
                                            false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" "
                                                    + dao.queryChargeBySpaces(
                                                    spacesInfo
                                                            .getSpaces())
                                                    .getPlates()
                                                    + "\r\n"
                                                    + " 卡号:" + cardInfo);
                                        } else {
                                            String platesType2 = PreferencesUtils.getString(
                                                    context, "platesType"
                                                            + spacesInfo.getSpaces());
                                            if (platesType2.equals("111")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(包年包月)");
                                            } else if (platesType2.equals("112")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(车牌绑定)");
                                            } else {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates());
                                            }
                                        }
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates());
                                    }
                                    // "结算" here passes times as stored, unlike the card-free
                                    // version above.
                                    builder.setItems(cities,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (cities[which].equals("结算")) {
                                                        Charge c = dao
                                                                .queryChargeBySpaces(spacesInfo
                                                                        .getSpaces());
                                                        if (c != null) {
                                                            Intent intent = new Intent(
                                                                    context,
                                                                    ChargeDetailsActivity.class);
                                                            intent.putExtra("spaces",
                                                                    spacesInfo.getSpaces());
                                                            intent.putExtra("id", c.getId());
                                                            intent.putExtra("parkname",
                                                                    c.getParkname());
                                                            intent.putExtra("starttime",
                                                                    c.getStarttime());
                                                            intent.putExtra("endtime",
                                                                    c.getEndtime());
                                                            intent.putExtra("spaces",
                                                                    c.getSpaces());
                                                            intent.putExtra("plates",
                                                                    c.getPlates());
                                                            intent.putExtra("totalfees",
                                                                    c.getTotalfees());
                                                            intent.putExtra("time",
                                                                    c.getTime());
                                                            intent.putExtra("spacestate",
                                                                    c.getSpacestate());
                                                            intent.putExtra("chargestate",
                                                                    c.getChargestate());
                                                            intent.putExtra("payway",
                                                                    c.getPayway());
                                                            intent.putExtra("photourl",
                                                                    c.getPhotourl());
                                                            Log.e("osqo", c.getParkname() + "5");
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                    if (cities[which].equals("车辆确认")) {
                                                        Charge charge = dao
                                                                .queryChargeBySpaces(spacesInfo
                                                                        .getSpaces());
                                                        if (charge == null)
                                                            return;
                                                        Intent intent = new Intent(
                                                                context,
                                                                SnapLItemShowPhotoActivity2.class);
                                                        intent.putExtra("photourl",
                                                                charge.getPhotourl());
                                                        intent.putExtra("id", charge.getId());
                                                        intent.putExtra("starttime",
                                                                charge.getStarttime());
                                                        intent.putExtra("spaces",
                                                                spacesInfo.getSpaces());
                                                        intent.putExtra("plates",
                                                                charge.getPlates());
                                                        context.startActivity(intent);
                                                    }
                                                    if (cities[which].equals("进场补打")) {
                                                        PrintTicketLater(spacesInfo.getSpaces());
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            } else {
                                // Unphotographed and not owing: pay menu with geo "1", and no menu
                                // is shown.
                                Log.e("", "geo------5-----------");
                                Charge charge1 = dao
                                        .queryChargeBySpaces(spacesInfo.getSpaces());
                                if (charge1 != null) {
                                    Intent intent = new Intent(context,
                                            ChargePayMenuActivity.class);
                                    intent.putExtra("spaces",
                                            spacesInfo.getSpaces());
                                    intent.putExtra("plates", charge1.getPlates());
                                    intent.putExtra("intime", charge1.getStarttime());
                                    // Same four extras as the direct pay launch in ifTrue.
                                    intent.putExtra("geo", "1");
                                    Log.e("", "geo------6-----------");
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            } else {
                // Outside the time window: the same tree of menus, minus "车辆确认".
                Charge c2 = dao.queryChargeBySpaces(spacesInfo
                        .getSpaces());
                if (c2 != null) {
                    Log.e("", "c--------"
                            + sharedPreferences.getString(c2.getPlates(),
                            "false"));
                    Log.e("", "c--------" + c2.getPlates());
                    // Same owing test on the rfca_config entry as inside the window.
                    if (sharedPreferences.getString(c2.getPlates(), "false")
                            .equals("true")) {
                        if (!PreferencesUtils.getBoolean(context,
                                "card" + spacesInfo.getSpaces())) {
                            // Card-free owing space outside the window: "停车收费", "欠费补交", "刷卡预缴",
                            // "进场补打".
                            final String[] cities = {"停车收费",
                                    "欠费补交", "刷卡预缴", "进场补打"};
                            Log.e("cev", spacesInfo.getSpaces());
                            String cardInfo = PreferencesUtils.getString(context,
                                    "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context,
                                    "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" "
                                            + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                            .getPlates() + "\r\n" + " 卡号:"
                                            + cardInfo);
                                } else {
                                    String platesType = PreferencesUtils.getString(context,
                                            "platesType"
                                                    + spacesInfo.getSpaces());
                                    if (platesType.equals("111")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(包年包月)");
                                    } else if (platesType.equals("112")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(车牌绑定)");
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates());
                                    }
                                }
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(spacesInfo.getSpaces()).getPlates());
                            }
                            // The handlers match those of the in-window menu except that "车辆确认" is
                            // absent.
                            builder.setItems(cities, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (cities[which].equals("停车收费")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge != null) {
                                                Intent intent = new Intent(context,
                                                        ChargeDetailsActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                intent.putExtra("starttime",
                                                        charge.getStarttime());
                                                intent.putExtra("endtime",
                                                        charge.getEndtime());
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                Log.e("oo", charge.getParkname() + "9");
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            Charge charge1 = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge1 == null)
                                                return;
                                            Intent intent = new Intent(context,
                                                    ChargePayMenuActivity.class);
                                            intent.putExtra("spaces",
                                                    spacesInfo.getSpaces());
                                            intent.putExtra("intime",
                                                    charge1.getStarttime());
                                            intent.putExtra("plates",
                                                    charge1.getPlates());
                                            context.startActivity(intent);
                                        }
                                    }
                                    if (cities[which].equals("欠费补交")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo
                                                        .getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge != null) {
                                                HelperUtil
                                                        .evationNotificationManager(context);
                                                Intent intent = new Intent(context,
                                                        ChargeItemListActivity.class);
                                                intent.putExtra("arrears", "arrears");
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                intent.putExtra("starttime",
                                                        HelperUtil.StrToDate(charge
                                                                .getStarttime()));
                                                intent.putExtra("endtime",
                                                        HelperUtil.StrToDate(charge
                                                                .getEndtime()));
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                    // "刷卡预缴" here has no null check on the record before reading
                                    // the plate.
                                    if (cities[which].equals("刷卡预缴")) {
                                        Charge charge = dao.queryChargeBySpaces(spacesInfo
                                                .getSpaces());
                                        String paltes = charge.getPlates();
                                        if (HelperUtil
                                                .flagISNull(paltes)) {
                                            paltes = charge.getPlates();
                                        } else {
                                            paltes = "";
                                        }
                                        Intent in = new Intent(context,
                                                PrePaymentActivity1.class);
                                        in.putExtra("card", true);
                                        // The extra key here is "plates", as in every other prepay
                                        // launch.
                                        in.putExtra("plates", paltes);
                                        in.putExtra("spaces", spacesInfo.getSpaces());
                                        in.putExtra("cputypes", "1");
                                        context.startActivity(in);
                                    }
                                    if (cities[which].equals("进场补打")) {
                                        PrintTicketLater(spacesInfo.getSpaces());
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            // Card-bound owing space outside the window: "停车收费", "欠费补交", "进场补打".
                            final String[] cities = {
                                    "停车收费", "欠费补交", "进场补打"};
                            String cardInfo = PreferencesUtils.getString(context,
                                    "cardInfo" + spacesInfo.getSpaces());
                            if (PreferencesUtils.getBoolean(context,
                                    "card" + spacesInfo.getSpaces(), false)) {
                                if (HelperUtil.flagISNull(cardInfo)) {
                                    builder.setTitle(" "
                                            + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                            .getPlates() + "\r\n" + " 卡号:"
                                            + cardInfo);
                                } else {
                                    String platesType2 = PreferencesUtils.getString(context,
                                            "platesType"
                                                    + spacesInfo.getSpaces());
                                    if (platesType2.equals("111")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(包年包月)");
                                    } else if (platesType2.equals("112")) {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates()
                                                + "(车牌绑定)");
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo
                                                        .getSpaces()).getPlates());
                                    }
                                }
                            } else {
                                builder.setTitle(" "
                                        + dao.queryChargeBySpaces(spacesInfo.getSpaces())
                                        .getPlates());
                            }
                            // Same dispatch as the card-free version, without "刷卡预缴".
                            builder.setItems(cities, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (cities[which].equals("停车收费")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge != null) {
                                                Intent intent = new Intent(context,
                                                        ChargeDetailsActivity.class);
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                intent.putExtra("starttime",
                                                        charge.getStarttime());
                                                intent.putExtra("endtime",
                                                        charge.getEndtime());
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                Log.e("oo", charge.getParkname() + "10");
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            Charge charge1 = dao.queryChargeBySpaces(spacesInfo
                                                    .getSpaces());
                                            if (charge1 == null)
                                                return;
                                            Intent intent = new Intent(context,
                                                    ChargePayMenuActivity.class);
                                            intent.putExtra("spaces",
                                                    spacesInfo.getSpaces());
                                            intent.putExtra("plates",
                                                    charge1.getPlates());
                                            intent.putExtra("intime",
                                                    charge1.getStarttime());
                                            context.startActivity(intent);
                                        }
                                    }
                                    if (cities[which].equals("欠费补交")) {
                                        Charge charge = dao
                                                .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                                        String photourl = charge.getPhotourl();
                                        if (HelperUtil.flagISNull(photourl)
                                                && photourl.contains(".jpg")) {
                                            charge = dao.queryChargeBySpaces(spacesInfo.getSpaces());
                                            if (charge != null) {
                                                HelperUtil
                                                        .evationNotificationManager(context);
                                                Intent intent = new Intent(context,
                                                        ChargeItemListActivity.class);
                                                intent.putExtra("arrears", "arrears");
                                                intent.putExtra("spaces",
                                                        spacesInfo.getSpaces());
                                                intent.putExtra("id", charge.getId());
                                                intent.putExtra("parkname",
                                                        charge.getParkname());
                                                Log.e("", "g-------c---parkname="
                                                        + charge.getParkname());
                                                intent.putExtra("starttime",
                                                        HelperUtil.StrToDate(charge
                                                                .getStarttime()));
                                                intent.putExtra("endtime",
                                                        HelperUtil.StrToDate(charge
                                                                .getEndtime()));
                                                intent.putExtra("spaces",
                                                        charge.getSpaces());
                                                intent.putExtra("plates",
                                                        charge.getPlates());
                                                intent.putExtra("totalfees",
                                                        charge.getTotalfees());
                                                intent.putExtra("time",
                                                        charge.getTime());
                                                intent.putExtra("spacestate",
                                                        charge.getSpacestate());
                                                intent.putExtra("chargestate",
                                                        charge.getChargestate());
                                                intent.putExtra("payway",
                                                        charge.getPayway());
                                                intent.putExtra("photourl",
                                                        charge.getPhotourl());
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                    if (cities[which].equals("进场补打")) {
                                        PrintTicketLater(spacesInfo.getSpaces());
                                    }
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Not owing outside the window: balance flag first, then the photo test,
                        // as in the other branches.
                        if (PreferencesUtils.getBoolean(context,
                                "banlance" + spacesInfo.getSpaces())) {
                            Charge charge1 = dao
                                    .queryChargeBySpaces(spacesInfo.getSpaces());
                            if (charge1 != null) {
                                Intent intent = new Intent(context,
                                        BluetoothPrinterDialog.class);
                                intent.putExtra("banlance", true);
                                intent.putExtra("spaces", spacesInfo.getSpaces());
                                intent.putExtra("plates", charge1.getPlates());
                                // Same "<space>-recordid" fallback for an empty record id.
                                if (TextUtils.isEmpty(charge1.getId())) {
                                    String string = PreferencesUtils.getString(
                                            context, spacesInfo.getSpaces()
                                                    + "-recordid");
                                    intent.putExtra("id", string);
                                } else
                                    intent.putExtra("id", charge1.getId());
                                context.startActivity(intent);
                            }
                        } else {
                            Log.e("", "geo------1-----------");
                            // Final, and read again further down when this branch's direct pay
                            // launch adds id and starttime.
                            final Charge charge = dao
                                    .selectSpacesChargeIDAndPhotoUrl(spacesInfo.getSpaces());
                            Log.e("", "geo------2-----------");
                            String photourl = charge.getPhotourl();
                            Log.e("", "geo------3-----------" + "photourl=" + photourl);
                            // Photographed records get a menu; the others go to the pay screen.
                            if (HelperUtil.flagISNull(photourl)
                                    && photourl.contains(".jpg")) {
                                if (!PreferencesUtils.getBoolean(context,
                                        "card" + spacesInfo.getSpaces())) {
                                    // Card-free and not owing outside the window: "结算", "刷卡预缴",
                                    // "进场补打".
                                    final String[] cities = {"结算",
                                            "刷卡预缴", "进场补打"};
                                    String cardInfo = PreferencesUtils.getString(context,
                                            "cardInfo" + spacesInfo.getSpaces());
                                    if (PreferencesUtils.getBoolean(context,
                                            "card" + spacesInfo.getSpaces(),
                                            false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" "
                                                    + dao.queryChargeBySpaces(
                                                    spacesInfo
                                                            .getSpaces())
                                                    .getPlates()
                                                    + "\r\n"
                                                    + " 卡号:" + cardInfo);
                                        } else {
                                            String platesType2 = PreferencesUtils.getString(
                                                    context, "platesType"
                                                            + spacesInfo.getSpaces());
                                            if (platesType2.equals("111")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(包年包月)");
                                            } else if (platesType2.equals("112")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(车牌绑定)");
                                            } else {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates());
                                            }
                                        }
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates());
                                    }
                                    // Three handlers: details, prepay and reprint.
                                    builder.setItems(cities,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (cities[which].equals("结算")) {
                                                        Log.e("", "geo------4-----------");
                                                        Charge c = dao
                                                                .queryChargeBySpaces(spacesInfo
                                                                        .getSpaces());
                                                        if (c != null) {
                                                            Intent intent = new Intent(
                                                                    context,
                                                                    ChargeDetailsActivity.class);
                                                            intent.putExtra("spaces",
                                                                    spacesInfo.getSpaces());
                                                            intent.putExtra("id", c.getId());
                                                            intent.putExtra("parkname",
                                                                    c.getParkname());
                                                            intent.putExtra("starttime",
                                                                    c.getStarttime());
                                                            intent.putExtra("endtime",
                                                                    c.getEndtime());
                                                            intent.putExtra("spaces",
                                                                    c.getSpaces());
                                                            intent.putExtra("plates",
                                                                    c.getPlates());
                                                            intent.putExtra("totalfees",
                                                                    c.getTotalfees());
                                                            intent.putExtra("time",
                                                                    c.getTime());
                                                            intent.putExtra("spacestate",
                                                                    c.getSpacestate());
                                                            intent.putExtra("chargestate",
                                                                    c.getChargestate());
                                                            intent.putExtra("payway",
                                                                    c.getPayway());
                                                            intent.putExtra("photourl",
                                                                    c.getPhotourl());
                                                            Log.e("osqo", c.getParkname() + "12");
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                    // This "刷卡预缴" checks for a null record before
                                                    // reading the plate.
                                                    if (cities[which].equals("刷卡预缴")) {
                                                        Charge charge = dao
                                                                .queryChargeBySpaces(spacesInfo
                                                                        .getSpaces());
                                                        // Returning here shows nothing; the menu is already
                                                        // closed when the item is tapped.
                                                        if (charge == null)
                                                            return;
                                                        String paltes = charge.getPlates();
                                                        if (HelperUtil
                                                                .flagISNull(paltes)) {
                                                            paltes = charge.getPlates();
                                                        } else {
                                                            paltes = "";
                                                        }
                                                        Intent in = new Intent(context,
                                                                PrePaymentActivity1.class);
                                                        in.putExtra("card", true);
                                                        in.putExtra("plates", paltes);
                                                        in.putExtra("spaces",
                                                                spacesInfo.getSpaces());
                                                        in.putExtra("cputypes", "1");
                                                        context.startActivity(in);
                                                    }
                                                    if (cities[which].equals("进场补打")) {
                                                        PrintTicketLater(spacesInfo.getSpaces());
                                                    }
                                                }
                                            });
                                    builder.show();
                                } else {
                                    Log.e("", "geo------4-----------");
                                    // Card bound and not owing outside the window: the smallest
                                    // menu, "结算" and "进场补打".
                                    final String[] cities = {"结算", "进场补打"};
                                    String cardInfo = PreferencesUtils.getString(context,
                                            "cardInfo" + spacesInfo.getSpaces());
                                    if (PreferencesUtils.getBoolean(context,
                                            "card" + spacesInfo.getSpaces(),
                                            false)) {
                                        if (HelperUtil.flagISNull(cardInfo)) {
                                            builder.setTitle(" "
                                                    + dao.queryChargeBySpaces(
                                                    spacesInfo
                                                            .getSpaces())
                                                    .getPlates()
                                                    + "\r\n"
                                                    + " 卡号:" + cardInfo);
                                        } else {
                                            String platesType2 = PreferencesUtils.getString(
                                                    context, "platesType"
                                                            + spacesInfo.getSpaces());
                                            if (platesType2.equals("111")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(包年包月)");
                                            } else if (platesType2.equals("112")) {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates()
                                                        + "(车牌绑定)");
                                            } else {
                                                builder.setTitle(" "
                                                        + dao.queryChargeBySpaces(
                                                        spacesInfo
                                                                .getSpaces())
                                                        .getPlates());
                                            }
                                        }
                                    } else {
                                        builder.setTitle(" "
                                                + dao.queryChargeBySpaces(
                                                spacesInfo.getSpaces())
                                                .getPlates());
                                    }
                                    // Two handlers: details and reprint.
                                    builder.setItems(cities,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (cities[which].equals("结算")) {
                                                        Charge c = dao
                                                                .queryChargeBySpaces(spacesInfo
                                                                        .getSpaces());
                                                        if (c != null) {
                                                            Intent intent = new Intent(
                                                                    context,
                                                                    ChargeDetailsActivity.class);
                                                            intent.putExtra("spaces",
                                                                    spacesInfo.getSpaces());
                                                            intent.putExtra("id", c.getId());
                                                            intent.putExtra("parkname",
                                                                    c.getParkname());
                                                            intent.putExtra("starttime",
                                                                    c.getStarttime());
                                                            intent.putExtra("endtime",
                                                                    c.getEndtime());
                                                            intent.putExtra("spaces",
                                                                    c.getSpaces());
                                                            intent.putExtra("plates",
                                                                    c.getPlates());
                                                            intent.putExtra("totalfees",
                                                                    c.getTotalfees());
                                                            intent.putExtra("time",
                                                                    c.getTime());
                                                            intent.putExtra("spacestate",
                                                                    c.getSpacestate());
                                                            intent.putExtra("chargestate",
                                                                    c.getChargestate());
                                                            intent.putExtra("payway",
                                                                    c.getPayway());
                                                            intent.putExtra("photourl",
                                                                    c.getPhotourl());
                                                            Log.e("osqo", c.getParkname() + "12");
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                    if (cities[which].equals("进场补打")) {
                                                        PrintTicketLater(spacesInfo.getSpaces());
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            } else {
                                // Unphotographed and not owing outside the window: direct pay
                                // launch.
                                Log.e("", "geo------5-----------");
                                Charge charge1 = dao
                                        .queryChargeBySpaces(spacesInfo.getSpaces());
                                if (charge1 != null) {
                                    Intent intent = new Intent(context,
                                            ChargePayMenuActivity.class);
                                    intent.putExtra("spaces",
                                            spacesInfo.getSpaces());
                                    intent.putExtra("plates", charge1.getPlates());
                                    intent.putExtra("intime", charge1.getStarttime());
                                    intent.putExtra("geo", "1");
                                    // This launch adds more extras than the other direct pay
                                    // launches: id and starttime from the record read by
                                    // selectSpacesChargeIDAndPhotoUrl, and parkname from a
                                    // separate queryParknameBySpaces call.
                                    intent.putExtra("id", charge.getId());
                                    intent.putExtra(
                                            "parkname",
                                            dao.queryParknameBySpaces(spacesInfo.getSpaces()));
                                    intent.putExtra(
                                            "starttime",
                                            charge.getStarttime());
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 按车位状态处理点击：预约、空闲驶入、欠费、有车菜单
     */
    private void goOthers(final SpacesInfo spacesInfo) {

        // Routes a tap once the arrears lookup has finished. The reservation preference is checked
        // before the space state, so a space stored as "3" gets the reservation lookup whatever
        // its state. After that, "0" leads to manual entry and "-1" to a toast, and every other
        // state, including "1" and "2", goes to ifTrue or ifFalse.
        spacestate = spacesInfo.getSpacestate();
        // 预约
        if (PreferencesUtils.getString(context, spacesInfo.getSpaces(), "").equals("3")) {
            // Reservation lookup URL: server address plus HttpURLUtil.appointmentURL.
            String appointMentSearchUrl = OkHttpURLResponse.getServerAddress()
                    + HttpURLUtil.appointmentURL;
            try {
                Map<String, Object> map11 = new HashMap<String, Object>();
                map11.put("parkingno", spacesInfo.getSpaces());
                // Envelope around the data map: empty dev, token and id, uuid from the "UUID"
                // preference, cmd "fault" and ver "1.0". Putting "token" twice leaves one key,
                // since the map keeps the last value.
                Map<String, Object> contentMap2 = new HashMap<String, Object>();
                contentMap2.put("data", map11);
                contentMap2.put("dev", "");
                contentMap2.put("uuid", PreferencesUtils.getString(context, "UUID"));
                contentMap2.put("cmd", "fault");
                contentMap2.put("token", "");
                contentMap2.put("id", "");
                contentMap2.put("ver", "1.0");
                contentMap2.put("token", "");
                // Serialized with fastjson; the reply is parsed with org.json.
                String content = com.alibaba.fastjson.JSONObject.toJSONString(contentMap2);

                // Asynchronous post through OkHttpUtils; the dialog is built in the callback, not
                // here.
                OkHttpUtils.postString().url(appointMentSearchUrl).content(content).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failed request only shows "获取预约信息失败"; the tile and stored mode are
                        // unchanged.
                        HelperUtil.TotastShow("获取预约信息失败", context);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // "data" is read as a string and parsed again for each field, filling
                            // the shared reserveTime and carno. If data is absent, optString gives
                            // "" and the reparse throws, which the catch only logs.
                            String mydata = json.optString("data");
                            reserveTime = new JSONObject(mydata).optString("reserveTime");
                            carno = new JSONObject(mydata).optString("carno");
                            Log.e("xu", mydata.toString());
                            String errno = new JSONObject(s).optString("errno");
                            // Only errno "200" shows the dialog; any other code shows nothing at
                            // all.
                            if (errno.equals("200")) {
                                // The dialog uses THEME_HOLO_LIGHT and can be cancelled, so
                                // dismissing it sends neither confirmation.
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setTitle("预约信息");
                                builder.setCancelable(true);
                                builder.setMessage("车牌号:" + carno + "\n\n"
                                        + "预约时间:" + HelperUtil.StrToDate(reserveTime));
                                // "预约车到达" confirms the reserved car through
                                // appointementCarArrived.
                                builder.setPositiveButton("预约车到达",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                appointementCarArrived(spacesInfo);
                                            }
                                        });
                                // "非预约车到达" reports a different car through
                                // NotappointementCarArrived.
                                builder.setNegativeButton("非预约车到达",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                NotappointementCarArrived(spacesInfo);
                                            }
                                        });
                                builder.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("JOY", e + "2222");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("0".equals(spacestate)) {// 未占用
            // Idle space: manual entry happens only when the space's mode string is not "1". In
            // that mode the tap does nothing; with any other value the card flag is cleared and
            // carIn reports the entry.
            if (!PreferencesUtils.getString(context, spacesInfo.getSpaces()).equals("1")) {// 非地磁模式时手动驶入
                // Clearing the flag first means goOthers' card test fails for this space until
                // something sets the flag again.
                PreferencesUtils.putBoolean(context,
                        "card" + spacesInfo.getSpaces(), false);
                carIn(spacesInfo);
            }
        } else if (spacesInfo.getSpacestate().equals("-1")) {// 欠费
            // The charge record is looked up by space number. A missing record skips the toast.
            Charge charge = dao
                    .queryChargeBySpaces(spacesInfo.getSpaces());
            String spaces = spacesInfo.getSpaces();
            // The toast appears only when a record exists and its chargestate is "4", and it shows
            // the record's own space number.
            if (HelperUtil.flagISNull(spaces) && charge != null
                    && charge.getChargestate().equals("4")) {
                String space = charge.getSpaces();
                Toast.makeText(context, "车位:" + space, Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // 绑定时间
                String intime = PreferencesUtils.getString(context,
                        "bindTime" + spacesInfo.getSpaces());
                // flag becomes true only when the card flag is set, cardInfo passes flagISNull and
                // HelperUtil.FlagIsInThreeMinute accepts the stored "bindTime"+space value; with
                // no card it stays false.
                boolean flag = false;// 三分钟段内
                String cardInfos = PreferencesUtils.getString(context, "cardInfo" + spacesInfo.getSpaces());
                // The card flag is read with PreferencesUtils' default for a missing key.
                if (PreferencesUtils.getBoolean(context,
                            "card" + spacesInfo.getSpaces())) {
                    if ((HelperUtil.flagISNull(cardInfos)) && (HelperUtil.FlagIsInThreeMinute(intime))) {
                        flag = true;
                    } else
                        flag = false;
                }
                // true leads to the card-window menu in ifTrue, and anything else to ifFalse.
                if (flag == true) {
                    ifTrue(spacesInfo);
                } else {
                    ifFalse(spacesInfo);
                }
            } catch (Exception e) {
                // Any exception from either menu builder is only logged, and the tap ends with no
                // menu.
                Log.e("JOY", "" + e);
            }
        }
    }

    /***
     * @方法概要描述 预约车到达
     */
    private void appointementCarArrived(SpacesInfo spacesInfo) {
        // Confirms that the reserved car arrived. The data map carries parkingno and opname; the
        // envelope adds cmd "fault", token "", id "1", ver "1.0" and dev "P", is serialized with
        // fastjson and posted asynchronously.
        String yuyueurl = OkHttpURLResponse.getServerAddress() + HttpURLUtil.appointmentCarArriveURL;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("parkingno", spacesInfo.getSpaces());// 车位号
        // The operator name comes from the newest user row. If this throws, the exception reaches
        // the dialog's button handler before any request is sent.
        map.put("opname", dao.queryUserByNewTime()
                .getUserName());
        // Unlike the lookup in goOthers, this envelope has no uuid and uses id "1" and dev "P".
        Map<String, Object> jsonObj3 = new HashMap<String, Object>();
        jsonObj3.put("data", map);
        jsonObj3.put("cmd", "fault");
        jsonObj3.put("token", "");
        jsonObj3.put("id", "1");
        jsonObj3.put("ver", "1.0");
        jsonObj3.put("dev", "P");
        String js1 = com.alibaba.fastjson.JSONObject.toJSONString(jsonObj3);
        // The request runs asynchronously; the dialog that called this has already closed.
        OkHttpUtils.postString().url(yuyueurl)
                .content(js1).build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String s, int i) {
                        Log.e("xu", s);
                        // An empty body is ignored. Otherwise errno decides: "200" broadcasts, and
                        // anything else fails.
                        if (!s.equals("")) {
                            try {
                                JSONObject json = new JSONObject(s);
                                String errno = json.optString("errno");
                                // The action "AppointmentUpdateReceiver" goes to any receiver
                                // registered for it; the tile itself is not touched here.
                                if (errno.equals("200")) {
                                    Intent intent1 = new Intent("AppointmentUpdateReceiver");
                                    context.sendBroadcast(intent1);
                                } else {
                                    // Failure shows "确认失败" and relaunches MainFragmentActivity.
                                    Toast.makeText(context, "确认失败", Toast.LENGTH_LONG).show();
                                    context.startActivity(new Intent(context, MainFragmentActivity.class));
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Network errors are only logged; the user gets no message.
                        Log.e("xu", e.toString());
                    }
                });

    }

    /***
     * @方法概要描述 非预约车到达
     */
    private void NotappointementCarArrived(SpacesInfo spacesInfo) {
        // Same request and reply handling as appointementCarArrived. Only the endpoint,
        // HttpURLUtil.NotappointmentCarArriveURL, and the log tag differ, so the server tells the
        // two answers apart by URL.
        String yuyueurl = OkHttpURLResponse.getServerAddress() + HttpURLUtil.NotappointmentCarArriveURL;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("parkingno", spacesInfo.getSpaces());// 车位号
        map.put("opname", dao.queryUserByNewTime()
                .getUserName());
        Map<String, Object> jsonObj3 = new HashMap<String, Object>();
        jsonObj3.put("data", map);
        jsonObj3.put("cmd", "fault");
        jsonObj3.put("token", "");
        jsonObj3.put("id", "1");
        jsonObj3.put("ver", "1.0");
        jsonObj3.put("dev", "P");
        String js1 = com.alibaba.fastjson.JSONObject.toJSONString(jsonObj3);
        OkHttpUtils.postString().url(yuyueurl)
                .content(js1).build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String s, int i) {

                        Log.e("xus", s);
                        // Same empty-body test: an empty reply does nothing.
                        if (!s.equals("")) {

                            try {
                                JSONObject json = new JSONObject(s);
                                String errno = json.optString("errno");

                                // errno "200" sends the same broadcast as for a reserved car.
                                if (errno.equals("200")) {
                                    Intent intent1 = new Intent("AppointmentUpdateReceiver");
                                    context.sendBroadcast(intent1);

                                } else {
                                    Toast.makeText(context, "确认失败", Toast.LENGTH_LONG).show();
                                    context.startActivity(new Intent(context, MainFragmentActivity.class));
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Errors are only logged, as in the reserved-car request.
                        Log.e("xus", e.toString());

                    }
                });

    }

    /**
     * Reprints the entry ticket for a space. With printing off, only a toast appears. Otherwise a
     * worker loads the record, asks OkHttpURLResponse.FindArrearsByPlateNo for the plate's
     * arrears, and opens BluetoothPrinterDialog with the record, isPrint "yesPrint" and repair
     * "true".
     */
    private void PrintTicketLater(final String spaces) {
        // Checked on the calling thread before any work starts, so no thread is created when
        // printing is off.
        if (!ConfigUtil.isPrintEnabled()) {
            Toast.makeText(context, "打印功能已关闭", Toast.LENGTH_LONG).show();
        } else {
            // A worker is needed because the arrears lookup below blocks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Charge charge = dao
                            .queryChargeBySpaces(spaces);
                    // A null record opens nothing and shows no message.
                    if (charge != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("plateno", charge.getPlates());
                        // A synchronous lookup by plate, using the application context from
                        // RFCAApplication rather than the adapter's context.
                        String arrearsfees = OkHttpURLResponse
                                .FindArrearsByPlateNo(
                                        charge.getPlates(),
                                        RFCAApplication
                                                .getContext());
                        // The intent is built on the worker and started from it with the adapter's
                        // context.
                        Intent intent = new Intent(
                                context,
                                BluetoothPrinterDialog.class);
                        if (charge != null) {
                            intent.putExtra("spaces", spaces);
                            intent.putExtra("id", charge.getId());
                            intent.putExtra("parkname",
                                    charge.getParkname());
                            intent.putExtra("starttime",
                                    charge.getStarttime());
                            intent.putExtra("endtime",
                                    charge.getEndtime());
                            intent.putExtra("plates",
                                    charge.getPlates());
                            // totalfees first takes the record's amount; when the plate is
                            // non-empty it is replaced below by arrearsfees, since a later
                            // putExtra with the same key overwrites the earlier one.
                            intent.putExtra("totalfees",
                                    charge.getTotalfees());
                            intent.putExtra("spacestate",
                                    charge.getSpacestate());
                            // With an empty plate the ticket keeps the record's own totalfees.
                            if (!TextUtils.isEmpty(charge
                                    .getPlates())) {
                                try {
                                    intent.putExtra(
                                            "totalfees",
                                            arrearsfees);
                                    Log.e("lpl",
                                            PreferencesUtils.getString(
                                                    context,
                                                    charge.getPlates()
                                                            + "arrears"));
                                    intent.putExtra(
                                            "isPrint",
                                            "yesPrint");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // isPrint is "yesPrint" whether or not the plate branch ran.
                            intent.putExtra("isPrint", "yesPrint");// 进场补打
                            intent.putExtra("chargestate",
                                    charge.getChargestate());
                            intent.putExtra("photourl",
                                    charge.getPhotourl());
                            Log.e("oso", charge.getStarttime()
                                    + "1");
                            // repair "true" is set on every reprint launched here.
                            intent.putExtra("repair", "true");
                        } else {
                            Charge c = dao
                                    .queryChargeBySpaces(spaces);
                            if (c != null) {
                                intent.putExtra("spaces", spaces);
                                intent.putExtra("intime",
                                        c.getStarttime());
                                intent.putExtra("plates",
                                        c.getPlates());
                            }
                        }
                        // Started from the worker thread once all extras are in place.
                        context.startActivity(intent);
                    }
                }
            }).start();
        }
    }

    /**
     * Cached child views of one tile, stored as the row's tag. iv_flag and iv_warning are filled
     * only from the large layout and stay null otherwise.
     */
    static class ViewHolder {
        TextView btn_spaces;
        /**
         * The coloured container; it also receives the click and long-press listeners.
         */
        View item_bg;
        TextView tv_state;
        ImageView iv_flag;
        /**
         * Warning icon for old unphotographed entries on large tiles.
         */
        ImageView iv_warning;
    }

    /**
     * Unbinds the card from a space. It opens the shared dialog and, on a worker thread, posts
     * data{username, parkingno} with HelperUtil.postHTTP. errno "200" becomes message 101 with the
     * space in the bundle, any other errno becomes 102, and an exception in the request or parsing
     * becomes -1.
     */
    private void unBind(final SpacesInfo spaces) {
        // mHandler closes this dialog on code 101, 102 or -1.
        HelperUtil.customDialogShow(dialog, context, "卡片解绑中...");
        final String unBindUrl = OkHttpURLResponse.getServerAddress()
                + HttpURLUtil.UnBind;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // String-to-string map for the data part: operator name and space number.
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("username", dao.queryUserByNewTime().getUserName());
                post.put("parkingno", spaces.getSpaces());
                // Wraps the data under "data" only, with none of the cmd and ver fields that the
                // reservation requests send.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", post);
                try {
                    // A blocking call that returns the reply body as a string, parsed right after.
                    String result = HelperUtil.postHTTP(unBindUrl, params);
                    // Only errno "200" counts as success; a reply without errno gives "" and is
                    // reported as 102.
                    if (new JSONObject(result).optString("errno").equals("200")) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("spaces", spaces.getSpaces());
                        msg.setData(data);
                        msg.what = 101;
                        mHandler.sendMessage(msg);
                    } else {
                        // Failure carries no bundle, since handler code 102 needs no space number.
                        mHandler.sendEmptyMessage(102);
                    }
                } catch (Exception e) {
                    // Exceptions in the request or parsing are reported as the generic network
                    // failure.
                    mHandler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
