/*
 * Shows alarm types for the current user's park on two tabs, pending (tab value 1) and all (tab
 * value 0), each with its own ListView. alarm_onload_tab records which tab is visible and picks
 * the status queried on load, on resume and when an AlarmListUpdateReceiver broadcast arrives. Tab
 * clicks and the receiver start AlarmType_Thread, which queries the local database off the main
 * thread and passes the list to handler; the handler then builds a fresh AlarmTypeAdapter for the
 * matching ListView. Tapping a row opens AlarmTypeDetailsActivity with that row's subject and a
 * status value. Both tabs share alarmType_list, so a row tap reads whichever list was loaded last.
 */
package com.dratabex.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.alarm.adapter.AlarmTypeAdapter;
import com.dratabex.alarm.model.AlarmType;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class AlarmFragment extends Fragment implements OnClickListener {
    private ListView alarmPendType_listview,alarmAllType_listview;
    private TextView alarm_all,alarm_pending;
    private RFCADao dao;
    /**
     * Shared by both tabs and replaced on every reload; row taps index into this list.
     */
    private List<AlarmType> alarmType_list;
    private AlarmTypeAdapter alarmTypeAdapter;
    private String username;
    /**
     * 1 means the pending tab and 0 the all tab; the fragment starts on pending.
     */
    private int alarm_onload_tab = 1;
    private AlarmType_Receiver alarmType_Receiver;
    private IntentFilter intentFilter;
    private AlarmType_Thread alarmType_Thread;
    /**
     * Passed by the pending list's row handler; it is never reassigned, so it stays "1".
     */
    private String status = "1";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity(getActivity());
        dao = RFCAApplication.instance.getRfcaDao();// 获得数据库操作实例
        // Every alarm-type query below is scoped to the park of this user.
        username = dao.queryUserByNewTime().getUserName();
        intentFilter = new IntentFilter();
        alarmType_Receiver = new AlarmType_Receiver();
        // 声明并初始化警报类型广播接收类的对象
        intentFilter.addAction("AlarmListUpdateReceiver");// 设置过滤条件
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are received for the
        // fragment's whole life, not only while it is visible.
        getActivity().registerReceiver(alarmType_Receiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);// 注册广播接收类实例
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.alarm, container,false);
        alarm_pending = (TextView) parentView.findViewById(R.id.alarm_pending);
        alarm_all = (TextView) parentView.findViewById(R.id.alarm_all);
        alarmPendType_listview = (ListView) parentView.findViewById(R.id.alarm_pend_type_listview);
        alarmAllType_listview = (ListView) parentView.findViewById(R.id.alarm_all_type_listview);
        // First load for the default pending tab; the all list gets an adapter only after its tab
        // is chosen or on resume.
        alarmType_list = new ArrayList<AlarmType>();
        // 查询警报类型信息列表
        alarmType_list = dao.queryLocalAlarmType(
                String.valueOf(alarm_onload_tab), dao.queryParkIDByUsername(username));
        alarmTypeAdapter = new AlarmTypeAdapter(
                alarmType_list, getActivity(), String.valueOf(alarm_onload_tab));// 设置适配器
        alarmPendType_listview.setAdapter(alarmTypeAdapter);
        alarmPendType_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 进入警报类型具体警报信息列表
                try {
                    // Checks the position against the current list, which may have been replaced
                    // by a shorter reload since the rows were drawn.
                    if (alarmType_list.size() != 0 && position < alarmType_list.size()) {
                        Intent intent = new Intent(getActivity(), AlarmTypeDetailsActivity.class);
                        intent.putExtra("alarmType", alarmType_list.get(position).getSubject());
                        intent.putExtra("status", "1");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alarmAllType_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 进入警报类型具体警报信息列表
                try {
                    if (alarmType_list.size() != 0 && position < alarmType_list.size()) {
                        Intent intent = new Intent(getActivity(), AlarmTypeDetailsActivity.class);
                        intent.putExtra("alarmType", alarmType_list.get(position).getSubject());
                        // Rows of the all list always ask the details screen for status 0.
                        intent.putExtra("status", "0");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 设置待处理列表的点击事件
        alarmPendType_listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 进入警报类型的具体警报信息页面
                try {
                    // A ListView keeps a single item listener, so this is the handler that runs
                    // for pending rows.
                    if (alarmType_list.size() != 0  && position < alarmType_list.size()) {
                        Intent intent = new Intent(getActivity(), AlarmTypeDetailsActivity.class);
                        intent.putExtra("alarmType", alarmType_list.get(position).getSubject());
                        //判断查询的是未处理的信息
                        intent.putExtra("status",status);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 设置警报页面点击全部按钮的点击事件
        alarm_all.setOnClickListener(this);

        // 设置警报页面点击待处理按钮的点击事件
        alarm_pending.setOnClickListener(this);

        return parentView;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching to pending restyles both buttons, swaps which list is visible and reloads
            // with status 1; the all case below is the mirror image with status 0.
            case R.id.alarm_pending:
                // 点击待处理按钮
                alarm_onload_tab = 1;
                // 改变待处理、全部按钮的颜色
                alarm_all.setTextColor(getResources().getColor(R.color.tab_list));
                alarm_pending.setTextColor(getResources().getColor(R.color.white));

                alarm_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_right_nomal));
                alarm_pending.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_left_selected));
                alarmPendType_listview.setVisibility(View.VISIBLE);
                alarmAllType_listview.setVisibility(View.GONE);
                // The previous worker is interrupted and its reference replaced before the new
                // query starts.
                if (alarmType_Thread!=null) {
                    alarmType_Thread.interrupt();
                }
                alarmType_Thread = new AlarmType_Thread("1");
                alarmType_Thread.start();
                break;
            case R.id.alarm_all:
                // 点击全部按钮
                alarm_onload_tab = 0;
                // 改变待处理、全部按钮的颜色
                alarm_all.setTextColor(getResources().getColor(R.color.white));
                alarm_pending.setTextColor(getResources().getColor(R.color.tab_list));

                alarm_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_right_selected));
                alarm_pending.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_left_nomal));
                alarmAllType_listview.setVisibility(View.VISIBLE);
                alarmPendType_listview.setVisibility(View.GONE);
                if (alarmType_Thread!=null) {
                    alarmType_Thread.interrupt();
                }
                alarmType_Thread = new AlarmType_Thread("0");
                alarmType_Thread.start();
                break;

            default:
                break;
        }
    }

    /**
     * distinguishvalue is "0" for all or "1" for pending; the same value chooses the message code
     * sent to handler.
     */
    private class AlarmType_Thread extends Thread {
        private String distinguishvalue;
        public AlarmType_Thread(String distinguishvalue) {
            this.distinguishvalue = distinguishvalue;
        }

        @Override
        public void run() {
            try {
                // The shared field is assigned here, on the worker thread, so the handler finds
                // the new list both in the field and in msg.obj.
                alarmType_list = new ArrayList<AlarmType>();
                alarmType_list = dao.queryLocalAlarmType(
                        distinguishvalue, dao.queryParkIDByUsername(username));
                // what 0 refreshes the all list and what 1 the pending list, each with the list it
                // just queried.
                Message message = handler.obtainMessage();
                //判断查询的是全部页面
                if (distinguishvalue.equals("0")) {
                    message.what = 0;
                    message.obj = alarmType_list;
                    handler.sendMessage(message);
                } else {
                    //待处理页面
                    message.what = 1;
                    message.obj = alarmType_list;
                    handler.sendMessage(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread, so the ListView changes in handleMessage happen on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0://全部页面刷新
                    // Built from alarmType_list, which the worker already set to the same list it
                    // sent as msg.obj.
                    alarmTypeAdapter = new AlarmTypeAdapter(
                            alarmType_list, getActivity(), "0");
                    alarmType_list = new ArrayList<AlarmType>();
                    alarmType_list = (List<AlarmType>) msg.obj;
                    alarmAllType_listview.setAdapter(alarmTypeAdapter);
                    if (alarmTypeAdapter!=null) {
                        alarmTypeAdapter.notifyDataSetChanged();

                    }
                    break;
                case 1://待处理页面刷新

                    try {
                        alarmTypeAdapter = new AlarmTypeAdapter(
                                alarmType_list, getActivity(), "1");
                        alarmType_list = new ArrayList<AlarmType>();
                        alarmType_list = (List<AlarmType>) msg.obj;
                        alarmPendType_listview.setAdapter(alarmTypeAdapter);
                        if (alarmTypeAdapter!=null) {
                            alarmTypeAdapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private class AlarmType_Receiver extends BroadcastReceiver {



        @Override
        public void onReceive(Context context, Intent intent) {
            // AlarmCancelActivity sends this action after confirming an alarm; the reload uses
            // whichever tab is showing.
            if (intent.getAction()
                    .equals("AlarmListUpdateReceiver")) {

                //接受到广播后按当前显示的页面刷新待处理或全部列表
                new AlarmType_Thread(String.valueOf(alarm_onload_tab)).start();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The list is null only before onCreateView has run; after that, every resume reloads the
        // visible tab synchronously on the main thread.
        if (alarmType_list!=null) {
            // The list is queried again first, so the adapter shows the alarms as they are now.
            alarmType_list = dao.queryLocalAlarmType(
                    String.valueOf(alarm_onload_tab), dao.queryParkIDByUsername(username));
            alarmTypeAdapter = new AlarmTypeAdapter(
                    alarmType_list, getActivity(),String.valueOf(alarm_onload_tab));
        }
        // For example, resuming with tab 0 puts the fresh adapter on the all list, marks the all
        // button as selected and hides the pending list.
        if (alarm_onload_tab == 1) {
            if (alarmTypeAdapter!=null) {
                alarmPendType_listview.setAdapter(alarmTypeAdapter);
            }
            if (alarmTypeAdapter!=null) {
                alarmTypeAdapter.notifyDataSetChanged();
            }
            alarm_all.setTextColor(getResources().getColor(R.color.tab_list));
            alarm_pending.setTextColor(getResources().getColor(R.color.white));
            alarm_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_right_nomal));
            alarm_pending.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_left_selected));
            alarmPendType_listview.setVisibility(View.VISIBLE);
            alarmAllType_listview.setVisibility(View.GONE);
        } else {
            if (alarmTypeAdapter!=null) {
                alarmAllType_listview.setAdapter(alarmTypeAdapter);
            }
            if (alarmTypeAdapter!=null) {
                alarmTypeAdapter.notifyDataSetChanged();
            }
            alarm_all.setTextColor(getResources().getColor(R.color.white));
            alarm_pending.setTextColor(getResources().getColor(R.color.tab_list));
            alarm_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_right_selected));
            alarm_pending.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_left_nomal));
            alarmAllType_listview.setVisibility(View.VISIBLE);
            alarmPendType_listview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on the hosting activity, the same one the receiver was registered on in
        // onCreate.
        if (alarmType_Receiver!=null) {
            getActivity().unregisterReceiver(alarmType_Receiver);//注销注册的广播接收器
        }
    }
}
