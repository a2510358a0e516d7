/*
 * Handles MTP socket messages: each incoming hex text is decoded to bytes, bytes 3 to 6 form an
 * eight-character uppercase hex command key, and that key selects HandleUpgrade, HandleDownload,
 * HandleParkingMetreFile, or else the per-session Controller path through HandleParkingMetreData.
 * Every branch hex-encodes its reply bytes and writes them back to the same session. A CRC-checked
 * FAIL frame replaces the reply when one of the first three handlers throws or no matching
 * controller exists.
 */
package cn.rf.hz.socket.server;

import cn.rf.hz.common.MsgType;
import cn.rf.hz.socket.controller.Controller;
import cn.rf.hz.socket.controller.ControllerMap;
import cn.rf.hz.socket.controller.HandleDownload;
import cn.rf.hz.socket.controller.HandleParkingMetreData;
import cn.rf.hz.socket.controller.HandleParkingMetreFile;
import cn.rf.hz.socket.controller.HandleUpgrade;
import cn.rf.hz.socket.controller.MyMD5Util;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class MtpHandler extends IoHandlerAdapter {
	private final Charset charset;
	
	public MtpHandler(Charset charset) {
    	this.charset = charset;
    }
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		System.out.println("请求连接id:" + session.getId());
	}
	
	 public boolean isAlpha(byte x) {
	    	// Bytes are signed, so values above 127 are negative and fail this test; the lower
	    	// bound of 30 also admits a few control bytes below the space character.
	    	return (x >= 30 && x <= 126);
	 }

	public void printtext(String Text,byte[] buffer) {
		    int k;

		    System.out.printf("%s", Text);
		    for (k = 0; k < buffer.length; k++) {
		        // Prints each byte as its character when isAlpha accepts it and as a dot
		        // otherwise, with no newline after the last byte.
		        System.out.printf("%c",(isAlpha( buffer[k]) ? (int)buffer[k] : '.'));
		    }
	}
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// A message that is not a String makes this cast throw ClassCastException.
		String request = (String)message;
		System.out.println("接收MTP的请求内容:" + request);
		// Null or empty text produces no reply at all.
		if(request == null || "".equals(request)) {
			return;
		}
		byte[] buffer = MyMD5Util.hexStringToByte(request);
		// 实际命令的接收
		printtext("收到",buffer);
		StringBuffer  hex = new StringBuffer();
		// j is the 1-based position, so only indices 2 to 5 feed the key; each byte is masked to
		// 0..255, padded to two digits and uppercased, e.g. 0x0a becomes "0A" and -1 becomes "FF".
		// A buffer shorter than six bytes yields a key of fewer than eight characters.
		for ( int i = 0; i < buffer.length; i++){
		        int j = i + 1;//防止从0开始
		        if (j == 3) {                            // 第一个命令字
		            String hStr = Integer.toHexString(buffer[i] & 0xff);
		            if (hStr.length() == 1) {
		                hStr = '0' + hStr;
		            }
		            hex.append(hStr.toUpperCase());
		        }
		        if (j == 4) {                            // 第二个命令字
		            String hStr = Integer.toHexString(buffer[i] & 0xff);
		            if (hStr.length() == 1) {
		                hStr = '0' + hStr;
		            }
		            hex.append(hStr.toUpperCase());
		        }
		        if (j == 5) {                            // 第三个命令字
		            String hStr = Integer.toHexString(buffer[i] & 0xff);
		            if (hStr.length() == 1) {
		                hStr = '0' + hStr;
		            }
		            hex.append(hStr.toUpperCase());
		        }
		        if (j == 6) {                            // 第四个命令字
		            String hStr = Integer.toHexString(buffer[i] & 0xff);
		            if (hStr.length() == 1) {
		                hStr = '0' + hStr;
		            }
		            hex.append(hStr.toUpperCase());
		        }
		}
		System.out.println("走到这里了===" + hex.toString());
		byte[] res = null;
		String resp = null;
		
		// Matching requires MsgType.getCommand to produce the same uppercase two-digit-per-byte
		// hex form built above.
		if(MsgType.getCommand("UPDT".getBytes()).equals(hex.toString())) {
			//  1. 用户升级请求：UPDT
			System.out.println("---------------用户升级命令 -----------------");
			System.out.println("用户升级命令===");
			HandleUpgrade  hu = new HandleUpgrade(buffer);
			// An exception from the upgrade handler is replaced by the FAIL frame, so the client
			// still gets a reply.
			try {
				res = hu.processingLogic();
			} catch (Exception e) {
				res = getFailureReslut();
			}
			printtext("应答 140" ,res );
			resp = MyMD5Util.byteToHexString(res);
			session.write(resp);
		} else if(MsgType.getCommand("DLOK".getBytes()).equals(hex.toString())) {
			//  2. 下载成功命令：DLOK
			System.out.println("---------------下载成功命令 -----------------");
			System.out.println("下载成功命令===");
			HandleDownload  hd = new HandleDownload(buffer);
			try {
				res = hd.processingLogic();
			} catch (Exception e) {
				res = getFailureReslut();
			}
			printtext("应答 153" ,res );
			resp = MyMD5Util.byteToHexString(res);
			session.write(resp);
		} else if(MsgType.getCommand("FILE".getBytes()).equals(hex.toString())) {
			//  3. 咪表下载开始命令：FILE
			System.out.println("---------------咪表下载开始命令 -----------------");
			System.out.println("咪表下载开始命令===");
			try {
				// Construction sits inside the try here, so a failure in the
				// HandleParkingMetreFile constructor also yields the FAIL frame.
				HandleParkingMetreFile ha = new HandleParkingMetreFile(buffer,session);
				res = ha.processingLogic();
			} catch (Exception e) {
				res = getFailureReslut();
			}
			printtext("应答 164" ,res );
			resp = MyMD5Util.byteToHexString(res);
			session.write(resp);
		} else {
			//  4. 其余命令
			Controller controller = ControllerMap.getInstance().get(session.toString());
			if(controller != null) {
				// 检测是否是同一个连接 -- session 
				if(controller.session.toString().equals(session.toString())) {
					HandleParkingMetreData ha = new HandleParkingMetreData(buffer,session);
					res = ha.processingLogic();
					printtext("应答 184" ,res );
					resp = MyMD5Util.byteToHexString(res);
					session.write(resp);
				} else {
					//session对应不上，返回失败数据
					res = getFailureReslut();
					printtext("应答 189" ,res );
					resp = MyMD5Util.byteToHexString(res);
					session.write(resp);
				}
			} else {
				//没有对应的控制器，返回失败数据
				res = getFailureReslut();
				printtext("应答 195" ,res );
				resp = MyMD5Util.byteToHexString(res);
				session.write(resp);
			}
		}
	}
	
	// 处理失败时使用的应答
	private byte[] getFailureReslut() {
		// Builds the length prefix plus "FAIL" as hex, then appends the CRC32 of those decoded
		// bytes as uppercase hex; the checksum covers prefix and payload but not itself.
		CRC32 crc = new CRC32();
		StringBuffer strOk = new StringBuffer();
		String fall = MyMD5Util.byteToHexString("FAIL".getBytes());
		String strlen = MyMD5Util.intToHexString(10);
		strOk.append(strlen);
		strOk.append(fall);
		crc.reset();
		crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
		String strcRC32 = Long.toHexString(crc.getValue()).toUpperCase();
		strOk.append(strcRC32);
		return MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
	}
    
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		System.out.println("返回MTP信息成功:"+ message.toString());
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		super.exceptionCaught(session, cause);
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		// The true argument asks MINA to close immediately instead of waiting for pending writes.
		session.close(true);
	}
	
	public static void main(String[] args) {
		// Prints the command key for FILE, the value messageReceived compares against.
		System.out.println(MsgType.getCommand("FILE".getBytes()));
	}

}
