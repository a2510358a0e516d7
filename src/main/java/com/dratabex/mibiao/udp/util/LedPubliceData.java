/*
 * Builds and parses the byte payloads exchanged with LED display boards: the two parsers read a
 * reply laid out as a count byte, that many LED ID bytes, a text-LED flag byte and a two-byte
 * serial, and the three builders pack text, number and brightness settings into fixed-layout
 * arrays. The methods share no state. Each builder returns a fresh array, or null on failure.
 */
package com.dratabex.mibiao.udp.util;

import com.dratabex.mibiao.udp.model.LedNumberModel;
import com.dratabex.mibiao.udp.model.LedTextModel;

import java.util.ArrayList;
import java.util.List;

public class LedPubliceData {
    /// 组织 正在签到的LED屏
    public static byte[] LedSigned(byte[] recData)
    {
        List<Integer> listLedID = new ArrayList<Integer>();
        Boolean IsHaveTextLed;
        String LedSerialNumber;
        byte[] btRandNumber = new byte[8];
        try
        {
            // recData[0] is a signed byte, so a count of 0x80 or more is negative; the loop then
            // adds nothing and the next index is out of range, which lands in the catch.
            int LedCount = recData[0];
            for (int i = 0; i < LedCount; i++)
            {
                listLedID.add((int)recData[i + 1]);
            }
            // Layout for a count of 2: IDs at 1–2, flag at 3, serial at 4–5 and the eight random
            // bytes at 6–13, so at least 14 bytes are needed.
            if (recData[LedCount + 1] == 1)
            {
                IsHaveTextLed = true;
            }
            int index=LedCount + 2;
            byte[] btLedSerialNumber=new byte[2];
            System.arraycopy(recData, index, btLedSerialNumber, 0, btLedSerialNumber.length);
            // Integer.parseInt with radix 10 only accepts the hex text if it has decimal digits
            // only; any other text throws into the catch.
            LedSerialNumber = String.valueOf(Integer.parseInt(MibiaoUtil.bytesToHexString(btLedSerialNumber), 10));
            index = index + btLedSerialNumber.length;
            System.arraycopy(recData, index, btRandNumber, 0, btRandNumber.length);

        }
        catch (Exception ex)
        {

        }
        // On any failure this returns whatever was copied so far, which is all zeros unless the
        // final copy ran.
        return btRandNumber;
    }
    /// 返回数据处理 查询LED屏所有数据状态
    public static boolean QueryLedsStateData(byte[] recData, List <Integer> listLedID, Boolean IsHaveTextLed, final String LedSerialNumber)
    {
        List<Integer> listLedID1 = new ArrayList<Integer>();
        Boolean IsHaveTextLed1=false;
        String LedSerialNumber1;

        try
        {
            int LedCount = recData[0];
            for (int i = 0; i < LedCount; i++)
            {
                listLedID1.add((int) recData[i + 1]);
            }

            if (recData[LedCount + 1] == 1)
            {
                IsHaveTextLed1 = true;
            }

            byte[] btLedSerialNumber=new byte[2];
            System.arraycopy(recData ,LedCount + 2, btLedSerialNumber, 0, btLedSerialNumber.length );
            LedSerialNumber1 = String.valueOf(Integer.parseInt(MibiaoUtil.bytesToHexString(btLedSerialNumber),10));
            // The only result is whether the header parsed without an exception.
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    // 设置LED屏显示文本
    public static byte[] SetLedShowTextData(LedTextModel ledModel)
    {
        byte [] bufferData;
        try
        {
            byte[] bufferData1 = new byte[6];//前两个字节屏序列号，
            // The serial goes through "%02X" and then padLeft with width 4 and '0'; for example,
            // 26 formats as "1A".
            byte[] btSerialNumber = MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", ledModel.SerialNumber) , 4, '0'));
            System.arraycopy(btSerialNumber, 0, bufferData1, 0, btSerialNumber.length);
            // These (byte) casts keep only the low 8 bits, so 300 becomes 44.
            bufferData1[2] = (byte)ledModel.ShowColor;
            bufferData1[3] = (byte)ledModel.ShowType;
            bufferData1[4] = (byte)ledModel.Speed;
            bufferData1[5] = (byte)ledModel.ShowTime;
            // An unsupported charset throws UnsupportedEncodingException, and the method then
            // returns null.
            byte[] btShowText = ledModel.ShowText.getBytes("GBK");
            // GBK uses one byte for ASCII, so "AB" gives a buffer of 6 + 2 = 8 bytes.
            bufferData = new byte[btShowText.length + 6];//6 为固定指令数据
            System.arraycopy(bufferData1, 0, bufferData, 0, bufferData1.length);
            System.arraycopy(bufferData, 0, bufferData1, 0, bufferData1.length);
            System.arraycopy(btShowText, 0, bufferData, bufferData1.length, btShowText.length);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            bufferData=null;
        }
        return bufferData;
    }
    //设置数码屏显示数字
    public static byte[] SetLedShowNumberData(LedNumberModel ledModel)
    {
        byte[] bufferData = new byte[6];
        byte[] btText;
        try
        {
            bufferData[0] = (byte)ledModel.LedID;
            bufferData[1] = (byte)ledModel.Color;
            btText = MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", ledModel.ShowNumer) , 4, '0'));
            // A number encoding longer than four bytes overruns the 6-byte buffer and returns null
            // through the catch. Bytes that nothing is copied over stay zero.
            System.arraycopy(btText, 0, bufferData, 2, btText.length);
        }
        catch (Exception ex)
        {
            bufferData=null;
        }
        return bufferData;
    }
    //设置数码显示屏亮度
    public static byte[] SetLedNumberBright(int LedID, byte[] bfferBrightData)
    {
        // Byte 0 holds the LED ID and leaves room for up to 48 brightness bytes. More than 48
        // throws IndexOutOfBoundsException, which is not caught here. Fewer leave zero padding.
        byte[] bfferData = new byte[49];
        bfferData[0] = (byte)LedID;
        System.arraycopy(bfferBrightData, 0, bfferData, 1, bfferBrightData.length);

        return bfferData;
    }

}
