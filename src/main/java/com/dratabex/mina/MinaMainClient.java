/*
 * Connects to a MINA TCP server as a client and keeps retrying until a session is up. run() closes
 * any previous static session, builds a one-processor NioSocketConnector in the static connector
 * field, and installs a UTF-8 text-line codec followed by a keep-alive filter. Events go to
 * MinaClientHanlder together with the address and role. Heartbeats are one-way: the client sends
 * HEARTBEATREQUEST when the session is idle and recognises only HEARTBEATRESPONSE as the reply.
 */
package com.dratabex.mina;

import android.content.Context;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaMainClient implements Runnable{
	private static final int HEARTBEATRATE = 15;// 心跳包频率间隔时间 单位：秒

	/**
	 * This is how long, in seconds, the keep-alive filter waits for HEARTBEATRESPONSE after it
	 * sends a request.
	 */
	private static final int IDELTIMEOUT = 30;// 超时时间 单位：秒

	/**
	 * The codec sends these values as text lines, and the heartbeat check compares the decoded
	 * string exactly, so both peers must use these literal strings.
	 */
	private static final String HEARTBEATREQUEST = "0x11"; // 心跳包发送数据
	
	private static final String HEARTBEATRESPONSE = "0x12"; // 心跳包回复数据

	public static NioSocketConnector connector = null;

	public static IoSession session;

	public String ip;

    public int port;
    
	private Context context;

	private String role ; //角色
	private DefaultIoFilterChainBuilder filterChainBuilder;
    
	public MinaMainClient(String ip, int port,Context context,String role) {
		this.ip = ip;
		this.port = port;
		this.context = context;
		this.role = role;
	}

	@Override
	public void run() {
		// A session left from an earlier run is closed before the static connector is replaced.
		if (session != null) {
			session.close();
		}
		// The connector uses a single I/O processor, with an initial read buffer of 1024 bytes.
		connector = new NioSocketConnector(1);
		connector.getSessionConfig().setReadBufferSize(1024);
		addChain();
		connector.setHandler(new MinaClientHanlder("客户端连接", context,ip,port,role));// 设置事件处理器
		connector.setConnectTimeoutCheckInterval(3);// 设置连接超时检查时间
		ConnectFuture cf;
		// The loop has no attempt limit and exits only once a session is connected. A failed
		// connect surfaces as a RuntimeException from getSession(), and the loop waits 5 seconds
		// before retrying. An interrupt during that sleep is printed and the loop carries on.
		while (true) {
			try {
				cf = connector.connect(new InetSocketAddress(ip, port));
				cf.awaitUninterruptibly();
				if (cf.getSession().isConnected()) {
					System.out.println("重连服务器成功");
					break;
				}
			} catch (RuntimeException ex) {
				System.out.println("连接失败,5秒后重新连接");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Filters added with addLast see incoming data after the earlier ones. This puts the text
	 * codec before the keep-alive filter, so heartbeat checks receive decoded Strings rather than
	 * raw bytes.
	 */
	private void addChain() {// 添加过滤器
		filterChainBuilder = connector.getFilterChain();
		// 添加TextLineCodecFactory过滤器，只能传输JSON字符串
		if (!filterChainBuilder.contains("mychin")) {
			filterChainBuilder.addLast("mychin",new ProtocolCodecFilter(
					new TextLineCodecFactory(Charset.forName("UTF-8"))));
		}
		/** 构建心跳包消息工厂 */
		KeepAliveMessageFactory heartBeatFactory = new KeepAliveMessageFactoryImpl();
		/** 构建心跳包过滤器(handler 与 过滤器) */
		KeepAliveFilter heartBeat = new KeepAliveFilter(heartBeatFactory,
				IdleStatus.BOTH_IDLE);
		/** 将空闲事件继续传递给处理器 */
		heartBeat.setForwardEvent(true);
		/** 设置心跳包频率,单位:s */
		heartBeat.setRequestInterval(HEARTBEATRATE); // 心跳包发送频率
		/** 设置 timeout,单位:s */
		heartBeat.setRequestTimeout(IDELTIMEOUT);
		if (!filterChainBuilder.contains(heartBeat)) {
			filterChainBuilder.addLast("heartbeat", heartBeat);
		}
	}

	private void setStringFilter(DefaultIoFilterChainBuilder chain) {
		// 添加编码过滤器 处理乱码、编码问题
		chain.addLast(
				"mychin",
				new ProtocolCodecFilter(new TextLineCodecFactory(Charset
						.forName("UTF-8"))));
	}

	/**
	 * The serialization codec frames Java objects instead of text lines, so the server would need
	 * the matching codec.
	 */
	private void setObjectFilter(DefaultIoFilterChainBuilder chain) {
		// 添加Object 过滤器
		ProtocolCodecFilter filter = new ProtocolCodecFilter(new ObjectSerializationCodecFactory());
		chain.addLast("objectFilter", filter);
	}
	/**
	 * isRequest always returns false, so incoming messages are never treated as heartbeat requests
	 * and getResponse is never asked for a reply.
	 */
	private static class KeepAliveMessageFactoryImpl implements
			KeepAliveMessageFactory {

		public boolean isRequest(IoSession session, Object message) {
			return false; // 客户端发送心跳包，只需要对方返回心跳包，这里不处理客户端的心跳包，所以全部返回false。
		}

		public boolean isResponse(IoSession session, Object message) {
			if (message.equals(HEARTBEATRESPONSE)) {
				 System.out.println("响应心跳包信息: " + message);
				return true;
			}
			return false;
		}

		/**
		 * The filter calls this when the session has been idle in both directions for
		 * HEARTBEATRATE seconds.
		 */
		public Object getRequest(IoSession session) {
			 System.out.println("请求预设信息: " + HEARTBEATREQUEST);
			return HEARTBEATREQUEST;
		}

		public Object getResponse(IoSession session, Object request) {
			return null;
		}

	}

}
