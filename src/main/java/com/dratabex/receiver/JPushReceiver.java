/*
 * Handles JPush broadcasts. Custom messages are logged under the newest user's name, unescaped
 * into JSON and rebroadcast inside the app on ReceiverConstant.Message_Receivers with the extras
 * "msg" and "from"="JPush". Opening a notification starts MainFragmentActivity, while registration
 * and notification-arrival events are ignored. A private helper builds a vehicle-departure
 * notification with lights and vibration, throttled by a timestamp field.
 */
package com.dratabex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PublicConstant;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver
{
	private RFCADao dao;
	private NotificationManager notificationManager;
	private static String PendingIntentChargeValue = "1"; // 收费
	private long SPACESOUTRemindNotification = 0L;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		dao = RFCAApplication.instance.getRfcaDao();
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			// 注册ID不做处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			String result = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			HelperUtil.writeLog(result, "极光推送", dao.queryUserByNewTime().getUserName());
			// This unwraps JSON objects sent as quoted strings. For example, {"data":"{\"a\":1}"}
			// becomes {"data":{\"a\":1}"}, then {"data":{\"a\":1}}, then {"data":{"a":1}}. Every
			// backslash is removed, including those in ordinary string values.
			result = result.replace("\"{", "{").replace("}\"", "}").replace("\\", "");
			JSONObject obj;
			try
			{
				obj = new JSONObject(result);
				// Re-serialising through JSONObject forwards only text that parsed as JSON. On a
				// parse failure the error is logged and nothing is broadcast.
				String msg = obj.toString();
				Intent intent2 = new Intent();
				intent2.setAction(ReceiverConstant.Message_Receivers);
				// Restricting the broadcast to this package keeps the message inside the app's own
				// receivers.
				intent2.setPackage(context.getPackageName());
				intent2.putExtra("msg", msg);
				intent2.putExtra("from", "JPush");
				context.sendBroadcast(intent2);
			} catch (Exception e)
			{
				e.printStackTrace();
				Log.e("rfca","JPush-------error"+e);

			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			// 通知到达时不做处理

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			// 打开通知时进入主界面
			Intent i = new Intent(context, MainFragmentActivity.class);
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	/**
	 * Reminders are throttled by the stored time. The first call records the time, a call less
	 * than 10 units of HelperUtil.getCurrentLongTime later returns without updating it, and a
	 * later call refreshes it and notifies. For example, calls at 100, 105 and 112 show, drop,
	 * then show.
	 */
	private void SPACESOUTRemindNotification(Context context, String msg)
	{
		try
		{
			// 10以内的重复提醒直接忽略
			if (SPACESOUTRemindNotification == 0)
			{
				SPACESOUTRemindNotification = HelperUtil.getCurrentLongTime();
			} else
			{
				if ((HelperUtil.getCurrentLongTime() - SPACESOUTRemindNotification) < 10)
				{
					return;
				} else
				{
					SPACESOUTRemindNotification = HelperUtil.getCurrentLongTime();
				}
			}
			Notification notification = new Notification(R.drawable.msg_notice, msg,
					System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000; // 闪烁时间，毫秒
			notification.defaults |= Notification.DEFAULT_VIBRATE; // 添加默认震动提示 需要vibrate 权限
			long[] vibrate =
			{ 0, 100, 200, 300 }; // 自定义震动节奏
			notification.vibrate = vibrate;
			Intent notificationIntent = new Intent(ReceiverConstant.PendingIntentReceiver);
			notificationIntent.putExtra("PendingIntentType", PendingIntentChargeValue);
			// The same constant serves as the request code, the flags and the notification id.
			// Each reminder therefore replaces the previous one, and tapping it broadcasts
			// PendingIntentReceiver with PendingIntentType "1".
			PendingIntent contentItent = PendingIntent.getBroadcast(context,
					PublicConstant.MagonCarOutPendingIntent, notificationIntent,
					PublicConstant.MagonCarOutPendingIntent);
			notification.setLatestEventInfo(context, "车辆离开提醒", msg, contentItent);
			notificationManager.notify(PublicConstant.MagonCarOutPendingIntent, notification);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
