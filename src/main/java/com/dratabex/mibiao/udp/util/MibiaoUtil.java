/*
 * Converts between meter and board data models and the bytes of the device protocol. GetDeviveData
 * and GetConfigDeviceData mirror each other field for field through big-endian ByteBuffers, so
 * their read and write orders must both follow the layout above. GetRuleInfo and GetRuleTimeList
 * parse rule strings into models, which SetChargeRuleInfo packs into a complete UDP frame.
 * SetCommunityNoData and SetDeviceUpgradeInfo return only data bytes, and GetSendData wraps data
 * in a TCP frame numbered by TCPUtil.
 */
package com.dratabex.mibiao.udp.util;

import com.dratabex.mibiao.udp.model.ChargeRuleModel;
import com.dratabex.mibiao.udp.model.CommandInfoMeterUdp;
import com.dratabex.mibiao.udp.model.DeviceUpgradeInfo;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.model.RuleInfo;
import com.dratabex.mibiao.udp.model.SendTcpData;
import com.dratabex.mibiao.udp.model.SendUdpData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import cn.rf.hz.socket.controller.MyMD5Util;

/**
 * Meter and LED board protocol helpers. A UDP frame (SendUdpData) is "LFCN", length(2), command(1),
 * MAC(6), data, CRC16(2); a reply has the same 13-byte head, and its data starts with one status
 * byte. Numbers are big-endian, IP addresses 4 bytes, money and unit times hundredths in 2 bytes.
 *
 * Device record (97 data bytes of a 113-byte reply to command 1, also the data of command 2):
 * 0 MAC 6, 6 DeviceType 1, 7 DeviceNo 6, 13 ParkingLotNo 4 (lot numbers such as 330100101),
 * 17 SerialNumber 4, 21 Version 6, 27 DeviceIp 4 (no port), 31 SubnetMask 4, 35 DefaultGateway 4,
 * 39 DNS1 4, 43 DNS2 4,
 * 47 ServerType 1, 48 ServerIP 4, 52 ServerPort 2, 54 ServerNo 6, 60 TDType 1, 61 TDServerIP 4,
 * 65 TDServerPort 2, 67 HeartbeatInterval 2, 69 IsServer 1, 70 WifiIp 4, 74 WifiPort 2,
 * 76 WifiServerIP 4, 80 WifiServerPort 2, 82 WifiPassword 4, 86 WifiName 11.
 * Text is left-aligned and zero-filled; a missing address is sent as 0.0.0.0.
 */
public class MibiaoUtil {

    /**
     * Equals the sum of the field widths in the layout, so writing one field too many overflows
     * the buffer.
     */
    private static final int DEVICE_DATA_LENGTH = 97;

    /// CRC-16/MODBUS (init 0xFFFF, reflected polynomial 0xA001) of the first len bytes
    public static short GetCRC16(byte[] data, int len)
    {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++)
        {
            // Masking stops a negative byte from sign-extending into the upper bits.
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++)
            {
                // Shifts one bit at a time and XORs in the polynomial whenever the dropped bit was
                // 1. The ASCII bytes of "123456789" give 0x4B37.
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        // Only the low 16 bits are kept, and values from 0x8000 up come back negative as a short.
        return (short) crc;
    }

    public static byte[] hexStringToByte(String hex)
    {
        return MyMD5Util.hexStringToByte(hex);
    }

    /// upper-case hex; null for no data
    public static String bytesToHexString(byte[] src)
    {
        // Both null and an empty array give null rather than "".
        if (src == null || src.length <= 0)
        {
            return null;
        }
        return MyMD5Util.byteToHexString(src);
    }

    /// "00-1A-2B-3C-4D-5E" to its 6 bytes
    public static byte[] getMacBytes(String mac)
    {
        // Text without dashes also works. An odd digit count drops the last digit, because the
        // result has length/2 bytes.
        return hexStringToByte(mac.replace("-", ""));
    }

    /// the all-ones MAC that every device answers (discovery)
    public static byte[] GetDefaultMac()
    {
        return getMacBytes("FF-FF-FF-FF-FF-FF");
    }

    /// 解析设备配置 Data（97 字节）
    public static MibiaoConfigModel GetDeviveData(byte[] data)
    {
        // wrap reads big-endian from index 0, so data must be the 97 data bytes, not the whole
        // reply; a shorter array throws BufferUnderflowException.
        ByteBuffer buf = ByteBuffer.wrap(data);
        MibiaoConfigModel model = new MibiaoConfigModel();
        byte[] mac = new byte[6];
        buf.get(mac);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++)
        {
            // For example, bytes 00 1A 2B 3C 4D 5E give "00-1A-2B-3C-4D-5E", the form getMacBytes
            // reads back.
            sb.append(String.format(i == 0 ? "%02X" : "-%02X", mac[i]));
        }
        model.MAC = sb.toString();
        // DeviceType stays a signed byte, while the other one-byte types are masked to 0..255.
        model.DeviceType = buf.get();
        model.DeviceNo = getText(buf, 6);
        model.ParkingLotNo = buf.getInt();
        model.SerialNumber = getText(buf, 4);
        model.Version = getText(buf, 6);
        model.DeviceIp = getIp(buf);
        model.SubnetMask = getIp(buf);
        model.DefaultGateway = getIp(buf);
        model.DNS1 = getIp(buf);
        model.DNS2 = getIp(buf);
        model.ServerType = buf.get() & 0xFF;
        model.ServerIP = getIp(buf);
        // Masking makes ports unsigned: bytes 1F 90 give 8080, and FF FF give 65535 rather than
        // -1.
        model.ServerPort = buf.getShort() & 0xFFFF;
        model.ServerNo = getText(buf, 6);
        model.TDType = buf.get() & 0xFF;
        model.TDServerIP = getIp(buf);
        model.TDServerPort = buf.getShort() & 0xFFFF;
        model.HeartbeatInterval = buf.getShort() & 0xFFFF;
        // Only the value 1 counts as true; any other byte means false.
        model.IsServer = buf.get() == 1;
        model.WifiIp = getIp(buf);
        model.WifiPort = buf.getShort() & 0xFFFF;
        model.WifiServerIP = getIp(buf);
        model.WifiServerPort = buf.getShort() & 0xFFFF;
        model.WifiPassword = buf.getInt();
        model.WifiName = getText(buf, 11);
        return model;
    }

    /// 组织设备配置 Data（97 字节，同 GetDeviveData）
    public static byte[] GetConfigDeviceData(MibiaoConfigModel model)
    {
        // allocate zero-fills, and each put moves the position, so the writes must keep the layout
        // order to end at byte 97.
        ByteBuffer buf = ByteBuffer.allocate(DEVICE_DATA_LENGTH);
        buf.put(getMacBytes(model.MAC));
        buf.put(model.DeviceType);
        // Only DeviceNo is left-padded with '0', so "123" becomes "000123"; the other text fields
        // are zero-filled on the right by putText.
        putText(buf, DotNetToJavaStringHelper.padLeft(model.DeviceNo, 6, '0'), 6);
        buf.putInt(model.ParkingLotNo);
        putText(buf, model.SerialNumber, 4);
        putText(buf, model.Version, 6);
        putIp(buf, model.DeviceIp);
        putIp(buf, model.SubnetMask);
        putIp(buf, model.DefaultGateway);
        putIp(buf, model.DNS1);
        putIp(buf, model.DNS2);
        buf.put((byte) model.ServerType);
        putIp(buf, model.ServerIP);
        // The cast keeps 16 bits, so port 65535 is written as FF FF and read back as 65535.
        buf.putShort((short) model.ServerPort);
        putText(buf, model.ServerNo, 6);
        buf.put((byte) model.TDType);
        putIp(buf, model.TDServerIP);
        buf.putShort((short) model.TDServerPort);
        buf.putShort((short) model.HeartbeatInterval);
        buf.put((byte) (model.IsServer ? 1 : 0));
        putIp(buf, model.WifiIp);
        buf.putShort((short) model.WifiPort);
        putIp(buf, model.WifiServerIP);
        buf.putShort((short) model.WifiServerPort);
        buf.putInt(model.WifiPassword);
        putText(buf, model.WifiName, 11);
        return buf.array();
    }

    /// 规则字段：ChargeType & StopTime(免费分钟) & OneDayMostAmount & ChargeRuleInfo & FullTimeCharge & FreeTimeCharge
    public static ChargeRuleModel GetRuleInfo(String[] ArrayRuleInfo, int ChargeRuleNo)
    {
        ChargeRuleModel model = new ChargeRuleModel();
        model.ChargeRuleNo = ChargeRuleNo;
        // The array needs at least six entries; index 3 is not read here, and a non-numeric entry
        // throws NumberFormatException.
        model.ChargeType = Integer.parseInt(ArrayRuleInfo[0]);
        model.FreeTime = Integer.parseInt(ArrayRuleInfo[1]);
        model.AllDayMostAmount = Double.parseDouble(ArrayRuleInfo[2]);
        // Only the exact text "1" sets these flags.
        model.IsFullCharge = "1".equals(ArrayRuleInfo[4]);
        model.IsFreeTimeCharge = "1".equals(ArrayRuleInfo[5]);
        return model;
    }

    /// 时段以 / 分隔，每段：RowIndex,StartTime,EndTime,UnitTime,UnitAmount,MostAmount
    public static List<RuleInfo> GetRuleTimeList(String ruleTimes)
    {
        List<RuleInfo> list = new ArrayList<RuleInfo>();
        // "1,08:00:00,20:00:00,0.5,1.5,10" gives RowIndex 1, times "08:00:00" and "20:00:00",
        // UnitTime 0.5, UnitAmount 1.5 and MostAmount 10. An empty string throws
        // NumberFormatException from parseInt("").
        for (String row : ruleTimes.split("/"))
        {
            String[] f = row.split(",");
            RuleInfo info = new RuleInfo();
            info.RowIndex = Integer.parseInt(f[0]);
            info.StartTime = f[1];
            info.EndTime = f[2];
            info.UnitTime = Double.parseDouble(f[3]);
            info.UnitAmount = Double.parseDouble(f[4]);
            info.MostAmount = Double.parseDouble(f[5]);
            list.add(info);
        }
        return list;
    }

    /// 收费规则帧（命令 0x06）。Data：序号2，规则编码1，计费类型1，免费时间2，免费时长收费1，全天封顶2，
    /// 收全额1，时段数1，每时段13：行号1，开始时分秒3，结束时分秒3，单位时间2，单位金额2，封顶2
    public static byte[] SetChargeRuleInfo(String mac, ChargeRuleModel model, List<RuleInfo> listModel)
    {
        // 11 header bytes (2+1+1+2+1+2+1+1) and 13 per segment (1+3+3+2+2+2); two segments need 37
        // bytes.
        ByteBuffer buf = ByteBuffer.allocate(11 + listModel.size() * 13);
        buf.putShort((short) model.SerialNumber);
        buf.put((byte) model.ChargeRuleNo);
        buf.put((byte) model.ChargeType);
        buf.putShort((short) model.FreeTime);
        buf.put((byte) (model.IsFreeTimeCharge ? 1 : 0));
        // In hundredths: 25.5 is written as 2550.
        buf.putShort(hundredths(model.AllDayMostAmount));
        buf.put((byte) (model.IsFullCharge ? 1 : 0));
        // The count is one byte, so the list must stay within 255 segments.
        buf.put((byte) listModel.size());
        for (RuleInfo info : listModel)
        {
            buf.put((byte) info.RowIndex);
            // Each time must have exactly three parts; fewer shift the later fields, and more
            // overflow the buffer.
            putTime(buf, info.StartTime);
            putTime(buf, info.EndTime);
            buf.putShort(hundredths(info.UnitTime));
            buf.putShort(hundredths(info.UnitAmount));
            buf.putShort(hundredths(info.MostAmount));
        }
        // SendUdpData.StructToBytes turns command, MAC and data into the frame, so this method
        // returns a whole frame while the other Set methods return data only.
        SendUdpData data = new SendUdpData();
        data.Command = CommandInfoMeterUdp.UDP_CMD_SetChargeRule;
        data.Mac = getMacBytes(mac);
        data.Data = buf.array();
        return SendUdpData.StructToBytes(data);
    }

    /// 小区编码 Data：序号2，个数1，每个编码4
    public static byte[] SetCommunityNoData(int SerialNumber, List<Integer> lsitCommunityNo)
    {
        // Two codes give 3 + 2*4 = 11 bytes.
        ByteBuffer buf = ByteBuffer.allocate(3 + lsitCommunityNo.size() * 4);
        buf.putShort((short) SerialNumber);
        buf.put((byte) lsitCommunityNo.size());
        for (Integer no : lsitCommunityNo)
        {
            buf.putInt(no);
        }
        return buf.array();
    }

    /// 升级 Data：升级服务器 IP 4，端口 2
    public static byte[] SetDeviceUpgradeInfo(DeviceUpgradeInfo model)
    {
        // 4 bytes of IP and 2 of port; a null or empty IP goes out as 0.0.0.0.
        ByteBuffer buf = ByteBuffer.allocate(6);
        putIp(buf, model.getServerIP());
        buf.putShort((short) model.getServerPort());
        return buf.array();
    }

    /// TCP 帧（SendTcpData），描述字 128，序号取 TCPUtil 的流水号
    public static byte[] GetSendData(int Command, String DeviceNo, String DeviceType, byte[] Data)
    {
        SendTcpData sendData = new SendTcpData();
        sendData.Describe = 128;
        // Each call takes its own number from TCPUtil.GetTcpSerialNumber.
        sendData.SerialNumber = TCPUtil.GetTcpSerialNumber();
        sendData.DeviceType = DeviceType;
        sendData.DeviceNo = DeviceNo;
        sendData.Command = Command;
        sendData.Data = Data;
        return SendTcpData.StructToBytes(sendData);
    }

    private static short hundredths(double value)
    {
        // Rounds to the nearest hundredth, so 0.125 gives 13. The short keeps 16 bits, so 400.00
        // gives 40000, stored as 9C 40.
        return (short) Math.round(value * 100);
    }

    private static void putTime(ByteBuffer buf, String time)
    {
        for (String part : time.split(":"))
        {
            // "08:30:00" gives the bytes 8, 30, 0; parseInt reads "08" as decimal 8.
            buf.put((byte) Integer.parseInt(part));
        }
    }

    private static void putIp(ByteBuffer buf, String ip)
    {
        byte[] b = new byte[4];
        if (ip != null && ip.length() > 0)
        {
            // split takes a regular expression, so the dot is escaped.
            String[] parts = ip.split("\\.");
            for (int i = 0; i < 4; i++)
            {
                b[i] = (byte) Integer.parseInt(parts[i]);
            }
        }
        buf.put(b);
    }

    private static String getIp(ByteBuffer buf)
    {
        // Each byte is masked so 192 is not printed as -64; Java evaluates the four gets left to
        // right.
        return (buf.get() & 0xFF) + "." + (buf.get() & 0xFF) + "." + (buf.get() & 0xFF) + "." + (buf.get() & 0xFF);
    }

    private static void putText(ByteBuffer buf, String text, int length)
    {
        byte[] slot = new byte[length];
        if (text != null)
        {
            // getBytes uses the platform charset, so a multi-byte character counts several bytes,
            // and longer text is cut at length bytes: "V1.2" in 6 bytes becomes 56 31 2E 32 00 00.
            byte[] b = text.getBytes();
            System.arraycopy(b, 0, slot, 0, Math.min(b.length, length));
        }
        buf.put(slot);
    }

    private static String getText(ByteBuffer buf, int length)
    {
        byte[] b = new byte[length];
        buf.get(b);
        // trim also drops the zero fill, since it removes every character up to a space, so 56 31
        // 2E 32 00 00 reads back as "V1.2".
        return new String(b).trim();
    }
}
