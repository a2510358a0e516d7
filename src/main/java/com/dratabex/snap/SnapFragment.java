/*
 * Shows the signed-in user's snap records as a two-tab grid: a pending tab (snap_load_tab 1) and
 * an all tab (0), with a button that starts the camera for a new snap. Snap_Thead posts the user
 * and tab to the server, writes each returned row into the local database through dao, then asks
 * the handler to reload. SnapLocal_Thead reads that database, builds the rows for the current tab
 * and streams them to the handler as messages. The handler fills a static collect list, then
 * copies it into the static UI list that the tab's adapter displays. Broadcasts, tab clicks,
 * pull-to-refresh and view creation each start one of these loads.
 */
package com.dratabex.snap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.gridview.PullToRefreshBase;
import com.dratabex.gridview.PullToRefreshGridView;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.snap.adapter.SnapSudokuAdapter;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PictureUtil;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import utiles.OkHttpURLResponse;

public class SnapFragment extends Fragment implements View.OnClickListener {
    /**
     * Gate for the "SnapList_Receiver" broadcast: onResume sets it to 0 and the first such
     * broadcast sets it to 1, so that action starts at most one local load per resume.
     */
    private int MainFrameOnclickCount = 0;
    private SharedPreferences sharedPreferences;
    private RFCADao dao;
    private RelativeLayout layout_Photograph;
    private Intent intent;
    /**
     * Request code passed to the camera intent and checked again in onActivityResult.
     */
    private static final int PHOTOGRAPH_RESULT = 1;
    /**
     * Path of the image file made for the current capture, kept so onActivityResult can pass it on
     * or delete it after the camera returns.
     */
    private String filePath;
    /**
     * Collect lists, filled one row per UPDATE_ListAd message while a local load runs. They are
     * static, so they are shared by every instance of this fragment.
     */
    private static List<SpacesInfo> snap_pend_list = new ArrayList<SpacesInfo>();
    /**
     * Lists the adapters actually display; they are changed in place (cleared, then refilled from
     * the collect lists), so each adapter keeps seeing the same list object.
     */
    private static List<SpacesInfo> snap_pend_ui_list = new ArrayList<SpacesInfo>();
    private static List<SpacesInfo> snap_all_list = new ArrayList<SpacesInfo>();
    private static List<SpacesInfo> snap_all_ui_list = new ArrayList<SpacesInfo>();
    private SnapLocal_Thead snapLocal_Thead;
    private GridView snap_pend_listview;
    private GridView snap_all_listview;
    private PullToRefreshGridView pendGridView;
    private PullToRefreshGridView allGridView;
    private Snap_Thead snap_Thead;
    /**
     * Full URL of the snap list request, built in onCreate from the server address plus a path
     * constant.
     */
    private static String SnapList = null;
    private String username;
    private JSONArray jsonArray;
    /**
     * Selected tab: 1 is pending and 0 is all. It picks the grid, the lists and the request
     * "type", and the loader threads read it while they run.
     */
    private int snap_load_tab = 1;
    private TextView snap_all;
    private TextView snap_pending;
    private SnapSudokuAdapter snap_pend_adapter;
    private SnapSudokuAdapter snap_all_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity(getActivity());
        sharedPreferences = getActivity().getSharedPreferences(
                "rfca_config",
                Context.MODE_PRIVATE);
        // Built before any Snap_Thead can run, because the thread posts to this static URL.
        SnapList = OkHttpURLResponse.getServerAddress()
                + HttpURLUtil.SnapList;
        dao = RFCAApplication.instance.getRfcaDao();
        // Loads use the user name of the most recent user returned by dao; it also prefixes the
        // names of captured image files.
        username = dao.queryUserByNewTime().getUserName();
        snap_Reviver = new Snap_Reviver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("SnapList_Receiver");
        intentFilter.addAction("SnapListUpdateReceiver");
        intentFilter.addAction("SnapRemberPageNumberUiReceiver");
        // Broadcasts are accepted only from senders holding ReceiverConstant.APP_BROADCAST;
        // onDestroy unregisters the receiver.
        getActivity().registerReceiver(snap_Reviver, intentFilter, ReceiverConstant.APP_BROADCAST, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.snap_sudoku, container,
                false);
        layout_Photograph = (RelativeLayout) parentView
                .findViewById(R.id.layout_Photograph);
        pendGridView = (PullToRefreshGridView) parentView
                .findViewById(R.id.snap_pend_listview_id);
        allGridView = (PullToRefreshGridView) parentView
                .findViewById(R.id.snap_all_listview_id);
        // Adapters and visibility are set on the inner GridViews, while refresh listeners and
        // onRefreshComplete use the pull-to-refresh wrappers.
        snap_pend_listview = pendGridView.getRefreshableView();
        snap_all_listview = allGridView.getRefreshableView();
        snap_all = (TextView) parentView.findViewById(R.id.snap_all);
        snap_pending = (TextView) parentView.findViewById(R.id.snap_pending);
        // Both adapters are created here but attached to a grid only by a click or by a finished
        // load.
        snap_pend_adapter = new SnapSudokuAdapter(dao, getActivity(),
                snap_pend_ui_list);
        snap_all_adapter = new SnapSudokuAdapter(dao, getActivity(),
                snap_all_ui_list);
        layout_Photograph.setOnClickListener(this);
        snap_all.setOnClickListener(this);
        snap_pending.setOnClickListener(this);
        // A pull on either grid fetches from the server for the tab selected at pull time;
        // Snap_Thead's handler message then ends the pull animation and reloads locally.
        pendGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                snap_Thead = new Snap_Thead(String.valueOf(snap_load_tab));
                snap_Thead.start();
            }
        });

        allGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                snap_Thead = new Snap_Thead(String.valueOf(snap_load_tab));
                snap_Thead.start();
            }
        });

        // On a fresh fragment the field is null and the first local load starts. If a thread from
        // an earlier view still exists, it is only interrupted and no new load starts here.
        if (snapLocal_Thead != null) {
            snapLocal_Thead.interrupt();
        }
        if (snapLocal_Thead == null) {
            snapLocal_Thead = new SnapLocal_Thead(String.valueOf(snap_load_tab));
            snapLocal_Thead.start();
        }

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the SnapList_Receiver gate so the next such broadcast triggers a load again.
        MainFrameOnclickCount = 0;
        // Restores the tab look after the fragment returns. It uses the same drawables and colors
        // as the click branches, so both paths must be changed together.
        if (snap_load_tab == 1) {
            snap_all_listview.setVisibility(View.GONE);
            snap_pend_listview.setVisibility(View.VISIBLE);
            snap_all.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_right_nomal));
            snap_all.setTextColor(getResources().getColor(R.color.tab_list));
            snap_pending.setTextColor(getResources().getColor(R.color.white));
            snap_pending.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_left_selected));
        } else {
            snap_all_listview.setVisibility(View.VISIBLE);
            snap_pend_listview.setVisibility(View.GONE);
            snap_all.setTextColor(getResources().getColor(R.color.white));
            snap_pending.setTextColor(getResources().getColor(R.color.tab_list));
            snap_all.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_right_selected));
            snap_pending.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_left_nomal));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_Photograph:
            this.photoGraph();
            break;
        case R.id.snap_pending:
            // Shows the rows already held before reloading. The adapter is attached only if the
            // grid has none yet, and an empty list leaves the grid as it is.
            if (snap_pend_ui_list.size() != 0) {
                if (snap_pend_listview.getAdapter() == null) {
                    snap_pend_listview.setAdapter(snap_pend_adapter);
                    if (snap_pend_adapter != null) {
                        snap_pend_adapter.notifyDataSetChanged();
                    }
                } else {
                    if (snap_pend_adapter != null) {
                        snap_pend_adapter.notifyDataSetChanged();
                    }
                }
            }
            snap_load_tab = 1;
            snap_all_listview.setVisibility(View.GONE);
            snap_pend_listview.setVisibility(View.VISIBLE);
            snap_all.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_right_nomal));
            snap_all.setTextColor(getResources().getColor(R.color.tab_list));
            snap_pending.setTextColor(getResources().getColor(R.color.white));
            snap_pending.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_left_selected));
            // Starts a fresh local load for the pending tab without interrupting one that is still
            // running.
            snapLocal_Thead = new SnapLocal_Thead(String.valueOf(snap_load_tab));
            snapLocal_Thead.start();
            break;
        case R.id.snap_all:
            if (snap_all_ui_list.size() != 0) {
                if (snap_all_listview.getAdapter() == null) {
                    snap_all_listview.setAdapter(snap_all_adapter);
                    if (snap_all_adapter != null) {
                        snap_all_adapter.notifyDataSetChanged();
                    }
                } else {
                    if (snap_all_adapter != null) {
                        snap_all_adapter.notifyDataSetChanged();
                    }
                }
            }
            snap_load_tab = 0;
            snap_all_listview.setVisibility(View.VISIBLE);
            snap_pend_listview.setVisibility(View.GONE);
            snap_all.setTextColor(getResources().getColor(R.color.white));
            snap_pending.setTextColor(getResources().getColor(R.color.tab_list));
            snap_all.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_right_selected));
            snap_pending.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.charge_home_left_nomal));
            // Same switch as the pending case, with tab 0 and the styles swapped.
            snapLocal_Thead = new SnapLocal_Thead(String.valueOf(snap_load_tab));
            snapLocal_Thead.start();
            break;
        default:
            break;
        }

    }

    /**
     * Needs mounted external storage. It makes the image directory and an empty target file, then
     * hands the file's Uri to the camera so the camera writes the photo there. Any exception here
     * is swallowed and no camera starts.
     */
    private void photoGraph() {
        try {
            String storageState = Environment.getExternalStorageState();
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                // 创建文件夹
                filePath = PublicConstant.SnapImagePath + username
                        + HelperUtil.DateTime() + ".jpg";
                File mfile = new File(PublicConstant.SnapImagePath);
                if (!mfile.exists()) {
                    mfile.mkdirs();
                }
                // 文件夹下创建文件
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // EXTRA_OUTPUT tells the camera to save to the file just created, so the result
                // data carries no image and filePath is the handle.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, PHOTOGRAPH_RESULT);
            } else {
                HelperUtil
                        .TotastShow(
                                "请插入SD卡",
                                getActivity());
            }
        } catch (Exception e) {

        }
    }

    /**
     * A successful capture (request code 1, RESULT_OK) opens PhotoGraphActivity with the
     * direct-snap tag and the saved path. A cancelled capture with request code 1 takes neither
     * branch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTOGRAPH_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                intent = new Intent(getActivity(), PhotoGraphActivity.class);
                intent.putExtra("tag", PublicConstant.SnapDirectTag);
                intent.putExtra("FilePath", filePath);
                startActivity(intent);
            }
        } else {
            // Reached only for other request codes. It deletes the file at filePath and sets
            // MainFragmentActivity's snap detail return flag to "1".
            PictureUtil.deleteTempFile(filePath);
            MainFragmentActivity.setSnapDetailReturn("1");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the database and interrupts both loader threads; onClick and the broadcasts may
        // start new loads later with the same dao.
        if (dao != null) {
            dao.close();
        }
        if (snap_Thead != null) {
            snap_Thead.interrupt();
        }
        if (snapLocal_Thead != null) {
            snapLocal_Thead.interrupt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, using the activity that registered it.
        if (snap_Reviver != null) {
            getActivity().unregisterReceiver(snap_Reviver);
        }
    }

    /**
     * Message codes for the handler. Only 0 to 3 have cases; 5 and -1 reach default.
     */
    private static final int UPDATE_ListFinish_UI_Yes = 0;
    private static final int UPDATE_ListFinish_UI_No = 1;
    private static final int UPDATE_Map_Thead_ui_int = 2;
    private static final int UPDATE_ListAd = 3;
    private static final int UPDATE_Map_HanderCount_int = 5;
    private static final int UPDATE_Map_Local_Thread_Handler_int = -1;

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so every list change
     * and adapter call below runs on that thread, in the order messages were queued.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("static-access")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_ListFinish_UI_Yes:
                updateListFinishUI();
                updateYesUI();
                break;
            case UPDATE_ListFinish_UI_No:
                updateNoUI();
                break;
            // Sent when Snap_Thead ends, also after a failure, so the pull animation of the
            // current tab always stops and a local reload follows.
            case UPDATE_Map_Thead_ui_int:
                if(snap_load_tab == 1){
                    pendGridView.onRefreshComplete();
                }else{
                    allGridView.onRefreshComplete();
                }
                snapLocal_Thead = new SnapLocal_Thead(
                        String.valueOf(snap_load_tab));
                snapLocal_Thead.start();
                break;
            case UPDATE_ListAd:
                // Array order is fixed by SnapLocal_Thead: spaces, state, type.
                String[] newMsg = (String[]) msg.obj;
                String spaces = newMsg[0];
                String handlestate = newMsg[1];
                String type = newMsg[2]; 
                updateListAd(spaces,handlestate,type);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Adds one row to the collect list of the tab selected when the message is handled, not when
     * it was sent. The row is not shown until updateListFinishUI copies the list.
     */
    private void updateListAd(String spaces,String handlestate,String type) {
        try{
            SpacesInfo model = new SpacesInfo();
            model.setSpaces(spaces);
            model.setSpacestate(handlestate);
            model.setType(type);
            if (snap_load_tab == 1) {
                snap_pend_list.add(model);
            } else {
                snap_all_list.add(model);
            }
        }catch(Exception e){ 
        }
    }

    /**
     * Replaces the displayed list with the collect list and skips null entries. Example: a collect
     * list of three rows, one of them null, leaves two rows on screen.
     */
    private void updateListFinishUI() {
        try {
            if (snap_load_tab == 1) {
                if (snap_pend_ui_list.size() > 0) {
                    snap_pend_ui_list.clear();
                }
                for (int ui = 0; ui < snap_pend_list.size(); ui++) {
                    if (snap_pend_list.get(ui) != null) {
                        snap_pend_ui_list.add(snap_pend_list.get(ui));
                    }
                }
            } else {
                if (snap_all_ui_list.size() > 0) {
                    snap_all_ui_list.clear();
                }
                for (int ui = 0; ui < snap_all_list.size(); ui++) {
                    if (snap_all_list.get(ui) != null) {
                        snap_all_ui_list.add(snap_all_list.get(ui));
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Re-attaches the adapter each time, which also makes the grid show it if a click never
     * attached it, then refreshes the view.
     */
    private void updateYesUI() {
        try {
            if (snap_load_tab == 1) {
                if (snap_pend_adapter != null) {
                    snap_pend_listview.setAdapter(snap_pend_adapter);
                    if (snap_pend_adapter != null) {
                        snap_pend_adapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (snap_all_adapter != null) {
                    snap_all_listview.setAdapter(snap_all_adapter);
                    if (snap_all_adapter != null) {
                        snap_all_adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * An empty result clears only the displayed list. The collect list keeps its old rows, because
     * a load clears it only when it found rows.
     */
    private void updateNoUI() {
        try {
            if (snap_load_tab == 1) {
                if (snap_pend_ui_list.size() > 0) {
                    snap_pend_ui_list.clear();
                }
                // Attached even when empty, so the grid shows an empty list rather than rows from
                // before.
                snap_pend_listview.setAdapter(snap_pend_adapter);
                if (snap_pend_adapter != null) {
                    snap_pend_adapter.notifyDataSetChanged();
                }
            } else {
                if (snap_all_ui_list.size() > 0) {
                    snap_all_ui_list.clear();
                }
                snap_all_listview.setAdapter(snap_all_adapter);
                if (snap_all_adapter != null) {
                    snap_all_adapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Builds rows for one tab from the local database and sends them to the handler. It filters by
     * the field snap_load_tab read during the run; the constructor value is only stored.
     */
    private class SnapLocal_Thead extends Thread {

        private String distinguishvalue;

        public SnapLocal_Thead(String distinguishvalue) {
            this.distinguishvalue = distinguishvalue;
        }

        @Override
        public void run() {
            try {
                // One dao query for the user's spaces, then one state query per space.
                List<String> listSpaces = dao.querySpaces(username);
                List<SpacesInfo> listTemp = new ArrayList<SpacesInfo>();
                for (int j = 0; j < listSpaces.size(); j++) {
                    String spaces = listSpaces.get(j).toString();
                    String spacestate = dao.querySnapStateBySpaces(spaces);
                    // Pending tab keeps only spaces whose state passes HelperUtil.flagISNull and
                    // equals the fixed pending literal, and marks them type "1". Example: three
                    // spaces with one pending state yield one row.
                    if (snap_load_tab == 1) {
                        if(HelperUtil.flagISNull(spacestate)){
                            if (spacestate.equals("未处理")) {
                                SpacesInfo model = new SpacesInfo();
                                model.setSpaces(spaces);
                                model.setSpacestate(spacestate);
                                model.setType("1");
                                listTemp.add(model);
                            }
                        }
                    } else {
                        // All tab keeps every space, marked type "0". When flagISNull rejects the
                        // state, the fixed default literal is stored in its place, so none is
                        // dropped.
                        if(HelperUtil.flagISNull(spacestate)){
                            SpacesInfo model = new SpacesInfo();
                            model.setSpaces(spaces);
                            model.setType("0");
                            model.setSpacestate(spacestate);
                            listTemp.add(model);
                        }else{
                            SpacesInfo model = new SpacesInfo();
                            model.setSpaces(spaces);
                            model.setSpacestate("正常");
                            model.setType("0");
                            listTemp.add(model);
                        }
                    }
                }
                // The collect list is cleared on the handler's thread, in turn with the item
                // messages, and one load queues its clear, items and finish together, so two
                // loads never mix their rows.
                if (listTemp.size() > 0) synchronized (handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (snap_load_tab == 1) {
                                if (snap_pend_list.size() > 0) {
                                    snap_pend_list.clear();
                                }
                            } else {
                                if (snap_all_list.size() > 0) {
                                    snap_all_list.clear();
                                }
                            }
                        }
                    });
                    // One UPDATE_ListAd message per row, so the handler rebuilds rows from plain
                    // string arrays in the same order as listTemp.
                    for (int i = 0; i < listTemp.size(); i++) {
                        String spaces = listTemp.get(i).getSpaces();
                        String handlestate = listTemp.get(i).getSpacestate();
                        String type = listTemp.get(i).getType();
                        String[] newMsg = new String[] {spaces,handlestate,type};
                        Message message = handler.obtainMessage();
                        message.what = UPDATE_ListAd;
                        message.obj = newMsg;
                        message.sendToTarget();
                    }
                    // Queued after all item messages, so the copy to the display list runs only
                    // once every row of this load is in the collect list.
                    handler.sendEmptyMessage(UPDATE_ListFinish_UI_Yes);
                } else {
                    // No matching rows: only the displayed list is emptied.
                    handler.sendEmptyMessage(UPDATE_ListFinish_UI_No);
                }
                handler.sendEmptyMessage(UPDATE_Map_HanderCount_int);
             
            } catch (Exception e) {
                // On any failure the dao is closed and a -1 message is sent; nothing reaches the
                // lists.
                dao.close();
                handler.sendEmptyMessage(UPDATE_Map_Local_Thread_Handler_int);
            }
        }
    }

    /**
     * Fetches one request's worth of snaps for the given tab from the server and stores them
     * locally; it never touches the lists itself.
     */
    private class Snap_Thead extends Thread {
        private String distinguishvalue;

        public Snap_Thead(String distinguishvalue) {
            this.distinguishvalue = distinguishvalue;
        }

        public void run() {
            try {
                // Request fields: user name, a fixed page size of "10", and the tab value "1" or
                // "0".
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("pagenumber", "10");
                map.put("type", distinguishvalue);
                // The response body must be a JSON array; anything else throws and goes to the
                // catch.
                jsonArray = new JSONArray(HelperUtil.PostRequest(SnapList, map));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String spaces = jsonArray.optJSONObject(i).optString(
                                "spaces");
                        String id = jsonArray.optJSONObject(i)
                                .optString("id");
                        String plates = jsonArray.optJSONObject(i).optString(
                                "plates");
                        String time = jsonArray.optJSONObject(i)
                                .optString("time");
                        String photourl = jsonArray.optJSONObject(i).optString(
                                "photourl");
                        String parkname = jsonArray.optJSONObject(i).optString(
                                "parkname");
                        String state = jsonArray.optJSONObject(i).optString(
                                "state");
                        String handlestate = jsonArray.optJSONObject(i)
                                .optString("handlestate");
                        String parkid = jsonArray.optJSONObject(i).optString(
                                "parkid");
                        // Each server row is passed to dao.snapRefreash with all nine fields;
                        // missing keys arrive as empty strings from optString. A null array entry
                        // throws, and rows stored before it remain.
                        dao.snapRefreash(parkid, id, spaces, plates, time,
                                parkname, state, handlestate, photourl);
                    }
                }
                handler.sendEmptyMessage(UPDATE_Map_Thead_ui_int);
            } catch (Exception e) {
                e.printStackTrace();
                // Also sent on failure so the refresh spinner stops and the local data is
                // reloaded.
                handler.sendEmptyMessage(UPDATE_Map_Thead_ui_int);
            }

        }
    }

    /**
     * Handles two of the registered actions by restarting the local load for the current tab.
     */
    public class Snap_Reviver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SnapList_Receiver")) {
                if (snapLocal_Thead != null) {
                    snapLocal_Thead.interrupt();
                }
                // First "SnapList_Receiver" after onResume starts a load; later ones only
                // interrupt the running thread until the next resume resets the gate.
                if(MainFrameOnclickCount == 0){
                    snapLocal_Thead = new SnapLocal_Thead(
                            String.valueOf(snap_load_tab));
                    snapLocal_Thead.start();
                    MainFrameOnclickCount = 1;
                }
            }
            if (intent.getAction().equals("SnapListUpdateReceiver")) {
                if (snapLocal_Thead != null) {
                    snapLocal_Thead.interrupt();
                }
                // "SnapListUpdateReceiver" always replaces the running load with a new one.
                snapLocal_Thead = new SnapLocal_Thead(
                        String.valueOf(snap_load_tab));
                snapLocal_Thead.start();

            }
        }

    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private Snap_Reviver snap_Reviver;
    private IntentFilter intentFilter;
}
