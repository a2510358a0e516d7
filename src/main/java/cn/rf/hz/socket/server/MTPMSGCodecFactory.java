/*
 * Frames a length-prefixed binary protocol for an Apache MINA filter chain, turning each inbound
 * packet into a hex string and each outbound hex string back into bytes. The factory hands the
 * same decoder and encoder objects to every session. MTPCumulativeDecoder waits until a packet's
 * two-byte length field, which counts itself, is fully buffered, then emits header plus body as
 * one string. A declared length below two yields a FAIL string ending in a CRC32 instead.
 */
package cn.rf.hz.socket.server;

import cn.rf.hz.socket.controller.MyMD5Util;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MTPMSGCodecFactory implements ProtocolCodecFactory {
	private final Charset charset;
	
	private final MTPCumulativeDecoder mtpDecoder;
	
	private final MTPEncoder mtpEncoder;
	
	/**
	 * Both codecs are built once here, so getDecoder and getEncoder return the same objects for
	 * all sessions.
	 */
	public MTPMSGCodecFactory(Charset charset) {
    	this.charset = charset;
    	mtpDecoder = new MTPCumulativeDecoder();
    	mtpEncoder = new MTPEncoder();
    }

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return mtpDecoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return mtpEncoder;
	}
	
	// 编码器：把16进制协议字符串转成字节流发送
	
    class MTPEncoder extends ProtocolEncoderAdapter{
        @Override
        public void encode(IoSession session, Object obj,
                ProtocolEncoderOutput out) throws Exception {

            	// The cast means only String messages can pass through this encoder; any other
            	// type fails with ClassCastException.
            	String message = (String)obj;
            	byte[] result = MyMD5Util.hexStringToByte(message);
            	int capacity = result.length;  
            	IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(true);  
            	buffer.put(result);
            	// flip sets position to zero and limit to the bytes written, so out.write sends
            	// exactly the converted array.
            	buffer.flip();
                out.write(buffer);//直接输出字节流
              
         }
    }
    
    /**
     * This variant assumes each read holds one whole packet, so the declared length must equal the
     * buffer's limit.
     */
    class MTPDecoder extends ProtocolDecoderAdapter {
        @Override
        public void decode(IoSession session, IoBuffer in,
                ProtocolDecoderOutput out) throws Exception {
        	byte[] msgLen = new byte[2];
        	StringBuffer mgsData = new StringBuffer();
			in.get(msgLen, 0, 2);
			int length = Integer.parseInt(MyMD5Util.byteToHexString(msgLen),16);
			// For example, header 00 0C passes only when the limit is 12, leaving 10 body bytes to
			// read.
			if (length != in.limit()) {
				//说明传过来的长度不对，报错，数据丢包，发给接口的包，都是很完整的；
				//返回错误数据
				CRC32 crc = new CRC32();
				StringBuffer strOk = new StringBuffer();
				String fall = MyMD5Util.byteToHexString("FAIL".getBytes());
				String strlen = MyMD5Util.intToHexString(10);
				strOk.append(strlen);
				strOk.append(fall);
				crc.reset();
				crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
				strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
				mgsData.append(
					MyMD5Util.byteToHexString(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase())));
			} else {
				byte b[] = new byte[length - 2];
				in.get(b, 0, (length - 2));
				String msgStr = MyMD5Util.byteToHexString(b);
				String lenStr =  MyMD5Util.byteToHexString(msgLen);
				mgsData.append(lenStr);
				mgsData.append(msgStr);
			}
			out.write(mgsData.toString());//直接输出16进制协议字符串
         }
    }

    class MTPCumulativeDecoder extends CumulativeProtocolDecoder {
    	@Override
		protected boolean doDecode(IoSession session, IoBuffer in,
				ProtocolDecoderOutput out) throws Exception {
			byte[] msgLen = new byte[2];
        	StringBuffer mgsData = new StringBuffer();
			// A packet may come in several reads, or with the next one: wait for all of its bytes,
			// then take it alone.
			if (in.remaining() < 2) {
				return false;
			}
			// The mark lets reset rewind over the header, so a later call re-reads it once more
			// bytes arrive.
			in.mark();
			in.get(msgLen, 0, 2);
			int length = Integer.parseInt(MyMD5Util.byteToHexString(msgLen),16);
			// The length counts its own two bytes, so 0x0010 = 16 needs 14 more; with only 9
			// remaining the header is rewound and false waits for more data.
			if (length - 2 > in.remaining()) {
				in.reset();
				return false;
			}
			// Reached for 0 or 1, since length - 2 is negative and passes the wait check above;
			// only the header is consumed.
			if (length < 2) {
				//说明传过来的长度不对，报错
				//返回错误数据
				CRC32 crc = new CRC32();
				StringBuffer strOk = new StringBuffer();
				String fall = MyMD5Util.byteToHexString("FAIL".getBytes());
				// The reply is the length field, then hex of "FAIL", then the uppercase hex CRC32
				// over those bytes, round-tripped through bytes before output.
				String strlen = MyMD5Util.intToHexString(10);
				strOk.append(strlen);
				strOk.append(fall);
				crc.reset();
				crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
				strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
				mgsData.append(
					MyMD5Util.byteToHexString(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase())));
			} else {
				byte b[] = new byte[length - 2];
				in.get(b, 0, (length - 2));
				String msgStr = MyMD5Util.byteToHexString(b);
				String lenStr =  MyMD5Util.byteToHexString(msgLen);
				mgsData.append(lenStr);
				mgsData.append(msgStr);
			}
			out.write(mgsData.toString());//直接输出16进制协议字符串
			// Returning true tells CumulativeProtocolDecoder a packet was consumed; it calls
			// doDecode again while bytes remain, so packets arriving together are split one per
			// call.
			return true;
		}
	}

}
