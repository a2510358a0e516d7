/*
 * Handles one MINA client connection from the client side. When a session opens, it stores the
 * session in MinaMainClient's static field and sends a JSON-style text holding a type chosen by
 * role and the newest user's name. Each received message is rebroadcast inside the app under
 * Message_Receiver and acknowledged by its messageid. When the session closes, a background thread
 * retries the connection every five seconds. The retries end on success, or once a
 * MinaBreak_Receiver broadcast, caught by the receiver the constructor registers, sets minabreak.
 */
package com.dratabex.mina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.receiver.ReceiverConstant;
import com.dratabex.util.PublicConstant;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class MinaClientHanlder extends IoHandlerAdapter {
	
	private Context context;
	private String role;
	private OffLineReceiver offLineReceiver;
	private IntentFilter intentFilter;
	/**
	 * Starts at 0 and becomes 1 only when OffLineReceiver sees the stop action; the reconnect
	 * thread reads it before and after each sleep.
	 */
	private int minabreak = 0;
	private RFCADao dao;
	public MinaClientHanlder(Object msg, Context context,String ip,int port,String role) {
		this.msg = msg;
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.role = role;
		intentFilter = new IntentFilter();
		offLineReceiver = new OffLineReceiver();
		intentFilter.addAction(ReceiverConstant.MinaBreak_Receiver);
		// Registering with APP_BROADCAST means only senders holding that permission can deliver
		// the stop action.
		context.registerReceiver(offLineReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
		dao = RFCAApplication.instance.getRfcaDao();
	}

    public String ip;

    public int port;

    private Object msg;
    
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		// Every later write through MinaMainClient.session goes to this connection; it is replaced
		// on each reconnect.
		MinaMainClient.session = session;
		// Role "0" picks receiptCharge; null or any other role picks receiptAdmin.
		if (this.role != null && this.role.equals("0")) { //收费员
			session.write("{'type':'"
					+ PublicConstant.receiptCharge
					+ "'"
					+ ","
					+ "'username':"
					+ "'"
					+ dao.queryUserByNewTime().getUserName()
					+ "'" + "}");
		} else {  //普通用户  即管理员
			session.write("{'type':'"
					+ PublicConstant.receiptAdmin
					+ "'"
					+ ","
					+ "'username':"
					+ "'"
					+ dao.queryUserByNewTime().getUserName()
					+ "'" + "}");
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
		
		// Reconnects on a thread of its own: waiting for the connection on this I/O thread, which
		// must itself set the new session up, never ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectFuture cf;
				while (true) {
					try {
						// Unregisters the receiver registered in the constructor before giving up,
						// so the registration is released.
						if (minabreak == 1) {
							if (offLineReceiver != null) {
								context.unregisterReceiver(offLineReceiver);
							}
							break;
						} else {
							Thread.sleep(5000);
							// 休眠期间可能已收到停止重连的广播
							if (minabreak == 1) {
								if (offLineReceiver != null) {
									context.unregisterReceiver(offLineReceiver);
								}
								break;
							}
							// awaitUninterruptibly blocks until the attempt finishes; on a failed
							// attempt getSession throws, and the catch starts another pass with a
							// new five-second wait.
							cf = MinaMainClient.connector.connect(new InetSocketAddress(
									ip, port));
							cf.awaitUninterruptibly();
							// On success the loop ends but the receiver stays registered, so a
							// later close can still be stopped.
							if (cf.getSession().isConnected()) {
								break;
							}
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}).start();
	}
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		JSONObject jsonObject = null;
		try {
			// A message that is not JSON throws here and is dropped with no broadcast and no
			// acknowledgement.
			jsonObject = new JSONObject(String.valueOf(message));
			String msg = (String) message;
			Intent intent = new Intent(ReceiverConstant.Message_Receiver);
			// Limits delivery to receivers in this app's own package.
			intent.setPackage(context.getPackageName());
			intent.putExtra("msg", msg);
			context.sendBroadcast(intent);
			// Sends an acknowledgement of type '1' echoing the messageid for every type but "16",
			// e.g. type "3" with messageid "42" is answered with messageid '42'; a missing
			// messageid throws after the broadcast, so that message gets no acknowledgement.
			if (msg != null && !jsonObject.getString("type").equals("16")) {
				session.write("{'type':'1','messageid':'"+jsonObject.getString("messageid")+"'}");
			}
			System.gc();
		} catch (Exception e) {
		
		}
	}
	
private class OffLineReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing shown resets the flag to 0, so after this broadcast no later close
			// reconnects.
			if (intent.getAction().equals(ReceiverConstant.MinaBreak_Receiver)) {
				minabreak = 1;
			}
		}
	}
}
