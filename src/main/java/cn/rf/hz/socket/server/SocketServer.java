/*
 * Starts and stops one static MINA TCP acceptor on port 6900 that decodes frames with the GB2312
 * MTP codec and hands them to MtpHandler.
 */
package cn.rf.hz.socket.server;

import com.dratabex.application.RFCAApplication;
import com.dratabex.util.PreferencesUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class SocketServer {
	
	private static NioSocketAcceptor acceptor ;
	/**
	 * 启动tcp服务
	 */
	public static int startUpgradServer(){
		int i = 0;
		try {
			// Disposing any existing acceptor first means a second start replaces the listener
			// instead of trying to bind the port twice.
			if(acceptor != null){
				acceptor.dispose();
			}
			int port = 6900;
			int readBufferSize = 2048;
			int idleTime = 10;
			// 30 I/O processors; sessions become idle after 10 seconds with neither reads nor
			// writes.
			acceptor = new NioSocketAcceptor(30);
			acceptor.getSessionConfig().setReadBufferSize(readBufferSize);
			acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE,idleTime);
	        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(
	        		new MTPMSGCodecFactory(Charset.forName("GB2312"))));
	        acceptor.setHandler(new MtpHandler(Charset.forName("GB2312")));
	        // The host comes from the upgradeHost preference, defaulting to all interfaces.
	        acceptor.bind(new InetSocketAddress(PreferencesUtils.getString(RFCAApplication.getContext(), "upgradeHost", "0.0.0.0"),port));// the setting "upgradeHost"
	        i=1;
		} catch (Exception e) {
			// Any failure, including a bind error, returns 0 instead of 1.
			i=0;
		}
        return i;
	}
	
	public static void stopUpgradServer(){
		if(acceptor != null){
			acceptor.dispose();
		}
	}
}
