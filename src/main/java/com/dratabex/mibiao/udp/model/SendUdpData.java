/*
 * Builds a UDP command frame: key text, a two-byte total length, the command byte, the device MAC
 * and optional data, then a CRC-16 over all of them. Unlike SendTcpData there is no start or end
 * marker, so the frame ends with the CRC.
 */
package com.dratabex.mibiao.udp.model;

import com.dratabex.mibiao.udp.util.DotNetToJavaStringHelper;
import com.dratabex.mibiao.udp.util.MibiaoUtil;

public class SendUdpData {
	public String MileviaKey = "LFCN";// 前四位，精简标识同字符串"LFCN"
	public byte[] Mac;// 设备MAC
	public int Command;
	public byte[] Data;
	public byte[] CRC;// 2字节
	
	public static byte[] StructToBytes(SendUdpData DataObj) {
		// The 15 fixed bytes are a 4-byte key, 2-byte length, 1-byte command, 6-byte Mac and
		// 2-byte CRC. Adding 3 data bytes makes 18, sent as length 0012.
		int iAllDataLength = 15;
		if (null != DataObj.Data && DataObj.Data.length != 0) {
			iAllDataLength += DataObj.Data.length;
		}
		byte[] bufferAllData = new byte[iAllDataLength];
		byte[] bufferBaseData = new byte[iAllDataLength - 2];
		int iCurrentIndex = 0;
		byte[] bufferKey = DataObj.MileviaKey.getBytes();
		System.arraycopy(bufferKey, 0, bufferBaseData, 0, bufferKey.length);
		iCurrentIndex += bufferKey.length;
		byte[] btLength = MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", iAllDataLength),4,'0'));
		System.arraycopy(btLength, 0, bufferBaseData, iCurrentIndex, btLength.length);
		iCurrentIndex += btLength.length;
		
		bufferBaseData[iCurrentIndex] = (byte) DataObj.Command;
		iCurrentIndex += 1;
		// Mac must be non-null; the fixed size leaves room for six bytes.
		System.arraycopy(DataObj.Mac, 0, bufferBaseData, iCurrentIndex, DataObj.Mac.length);
		iCurrentIndex += DataObj.Mac.length;
		
		if (null != DataObj.Data && DataObj.Data.length > 0) {
			System.arraycopy(DataObj.Data, 0, bufferBaseData, iCurrentIndex, DataObj.Data.length);
		}
		// The CRC covers everything from the key through the data, but not itself.
		short sCRC = MibiaoUtil.GetCRC16(bufferBaseData, bufferBaseData.length);
		String sCrc = DotNetToJavaStringHelper.padLeft(String.format("%02X", sCRC), 4, '0');
		byte[] bufferCrc = MibiaoUtil.hexStringToByte(sCrc);
		System.arraycopy(bufferBaseData, 0, bufferAllData, 0, bufferBaseData.length);
		System.arraycopy(bufferCrc, 0, bufferAllData, bufferBaseData.length, bufferCrc.length);
		return bufferAllData;
	}
}
