/*
 * Builds the command-4 UDP packet that tells a device its parking spaces and its fixed spaces. The
 * payload holds, in order, the serial number, a count byte, one 13-byte record per space, a count
 * byte for fixed spaces, and 6 bytes per fixed space number. Each space record is a 6-byte space
 * number padded with spaces, one geomagnetic number byte, and 6 bytes whose first 3 come from the
 * geomagnetic serial.
 */
package com.dratabex.mibiao.udp.util;

import com.dratabex.mibiao.udp.model.ParkingNoModel;
import com.dratabex.mibiao.udp.model.SendUdpData;

import java.util.ArrayList;

public class PakingLotCmdUtil {
    /// 组织车位响应数据（包括固定车位）
    public static SendUdpData SetParkingNoInfo(final String Mac, int SerialNumber, ArrayList<ParkingNoModel> listParkingNoModel, ArrayList<String> firstListParkingNo)
    {
        SendUdpData data = new SendUdpData();
        data.Command = 4;
        data.Mac = MibiaoUtil.getMacBytes(Mac);
        // For 2 spaces and 1 fixed space, the size is 26 + 4 + 6 = 36. The 1 + 3 covers the
        // fixed-space count byte plus the serial and space-count header.
        byte[] bufferData = new byte[listParkingNoModel.size() * 13 + 1 + 3 + firstListParkingNo.size() * 6];
        int index = 0;
        byte[] btSerialNumber = MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", SerialNumber), 4, '0'));
        System.arraycopy(btSerialNumber, 0, bufferData, index, btSerialNumber.length);
        index = index + btSerialNumber.length;
        // The count is cast to a byte, so 256 spaces would be written as 0.
        byte[] btParkingCount = new byte[] { (byte)(listParkingNoModel.size()) };
        System.arraycopy(btParkingCount, 0, bufferData, index, btParkingCount.length);
        index = index + btParkingCount.length;
        byte[] btParkingInfo = new byte[listParkingNoModel.size() * 13];
        int ParkingNoIndex = 0;
        for (int i = 0; i < listParkingNoModel.size(); i++)
        {
            // getBytes uses the platform default charset. A space number that comes out longer
            // than 6 bytes shifts every later offset and can overrun btParkingInfo.
            byte[] btParkingNo = DotNetToJavaStringHelper.padRight(listParkingNoModel.get(i).getParkingNo(), 6, ' ').getBytes();
            System.arraycopy(btParkingNo, 0, btParkingInfo, ParkingNoIndex, btParkingNo.length);
            ParkingNoIndex += btParkingNo.length;
            btParkingInfo[ParkingNoIndex] = (byte)(listParkingNoModel.get(i).getGeomagneticNo());
            ParkingNoIndex++;
            byte[] btSerial = new byte[6];
            byte[] btRealSerial = MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", listParkingNoModel.get(i).getGeomagneticSerial()), 6, '0'));
            // Only the first 3 bytes of the converted serial are copied; bytes 3–5 of the record
            // stay zero.
            System.arraycopy(btRealSerial, 0, btSerial, 0, 3);
            System.out.println("地磁序列号===" + MibiaoUtil.bytesToHexString(btSerial));
            System.arraycopy(btSerial, 0, btParkingInfo, ParkingNoIndex, btSerial.length);
            ParkingNoIndex += btSerial.length;
        }
        System.arraycopy(btParkingInfo, 0, bufferData, index, btParkingInfo.length);
        index = index + btParkingInfo.length;
        /// 固定车位处理
        byte[] btFirstParkingCount = new byte[] { (byte)(firstListParkingNo.size()) };
        System.arraycopy(btFirstParkingCount, 0, bufferData, index, btFirstParkingCount.length);
        index = index + btFirstParkingCount.length;
        if (firstListParkingNo != null && firstListParkingNo.size() > 0)
        {
            byte[] btFirstParkingNo = new byte[firstListParkingNo.size() * 6];
            for (int i = 0; i < firstListParkingNo.size(); i++)
            {
                byte[] btFirstNo = firstListParkingNo.get(i).getBytes();
                // Each fixed number starts at i * 6 and is not padded, so shorter numbers leave
                // zero bytes behind them.
                System.arraycopy(btFirstNo, 0, btFirstParkingNo, i * 6, btFirstNo.length);
            }
            System.arraycopy(btFirstParkingNo, 0, bufferData, index, btFirstParkingNo.length);
            index = index + btFirstParkingNo.length;
        }
        data.Data = bufferData;
        return data;
    }
}
