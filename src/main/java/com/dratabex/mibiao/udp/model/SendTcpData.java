/*
 * Builds an outgoing frame. StructToBytes reads the public fields and packs a start byte,
 * Describe, serial number, total length, device type, a six-character device number, the command
 * and optional data, then appends a CRC-16 and an end byte. Numbers pass through hex text, padLeft
 * and MibiaoUtil.hexStringToByte.
 */
package com.dratabex.mibiao.udp.model;

import com.dratabex.mibiao.udp.util.DotNetToJavaStringHelper;
import com.dratabex.mibiao.udp.util.MibiaoUtil;

public class SendTcpData {
	public int Describe;
	public int SerialNumber;// 序列号
	public String DeviceType;// 设备类型
	public String DeviceNo;// 6位
	public int Command;
	public byte[] Data;
	public byte[] CRC;
	public int StartIndex = 0X02;
	public int EndIndex = 0X30;

	public static byte[] StructToBytes(SendTcpData DataObj) {
		// 18 fixed bytes assume DeviceType encodes to 2 bytes; e.g. 4 data bytes give a 22-byte
		// frame.
		int iAllDataLength = 18;
		if (null != DataObj.Data && DataObj.Data.length != 0) {
			iAllDataLength += DataObj.Data.length;
		}

		byte[] bufferAllData = new byte[iAllDataLength];
		// Three bytes shorter than the frame, leaving out the two CRC bytes and the end byte. This
		// is exactly the span GetCRC16 covers.
		byte[] bufferBaseData = new byte[iAllDataLength - 3];
		int iCurrentIndex = 0;
		bufferBaseData[iCurrentIndex] = 0x02;
		iCurrentIndex += 1;
		bufferBaseData[iCurrentIndex] = (byte) DataObj.Describe;
		iCurrentIndex += 1;
		// A serial of 300 formats as 12C, pads to 012C and becomes two bytes; this fits for values
		// 0 to 0xFFFF.
		byte[] btSerialNumber = MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", DataObj.SerialNumber), 4, '0'));
		System.arraycopy(btSerialNumber, 0, bufferBaseData,iCurrentIndex, btSerialNumber.length);
		iCurrentIndex += btSerialNumber.length;
		// The length counts the whole frame, CRC and end byte included: with no data it is 18, hex
		// 0012.
		byte[] btnLength = MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", iAllDataLength), 4, '0'));
		System.arraycopy(btnLength, 0, bufferBaseData,iCurrentIndex, btSerialNumber.length);
		iCurrentIndex += btSerialNumber.length;

		byte[] btDeviceType = DataObj.DeviceType.getBytes();
		System.arraycopy(btDeviceType, 0, bufferBaseData, iCurrentIndex, btDeviceType.length);
		iCurrentIndex += btDeviceType.length;

		// DeviceNo must be non-null. For example, 42 pads to 000042, which is six ASCII bytes.
		byte[] btnDeviceNo = DotNetToJavaStringHelper.padLeft(DataObj.DeviceNo.toString(), 6, '0').getBytes();
		System.arraycopy(btnDeviceNo, 0, bufferBaseData,
				iCurrentIndex, btnDeviceNo.length);
		iCurrentIndex += btnDeviceNo.length;

		bufferBaseData[iCurrentIndex] = (byte) DataObj.Command;
		iCurrentIndex += 1;
		if (null != DataObj.Data && DataObj.Data.length > 0) {
			System.arraycopy(DataObj.Data, 0, bufferBaseData, iCurrentIndex, DataObj.Data.length);
		}

		short sCRC = MibiaoUtil.GetCRC16(bufferBaseData, bufferBaseData.length);
		// %X on a short gives at most four hex digits, negatives included, so the CRC text pads to
		// exactly four digits.
		String sCrc = DotNetToJavaStringHelper.padLeft(String.format("%02X", sCRC), 4, '0');
		byte[] bufferCrc = MibiaoUtil.hexStringToByte(sCrc);

		// frame: base data, then CRC, then end byte 0x03
		System.arraycopy(bufferBaseData, 0, bufferAllData, 0, bufferBaseData.length);
		System.arraycopy(bufferCrc, 0, bufferAllData, bufferBaseData.length, bufferCrc.length);
		bufferAllData[bufferAllData.length - 1] = 0x03;
		return bufferAllData;
	}

}
