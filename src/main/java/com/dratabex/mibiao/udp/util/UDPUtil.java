/*
 * Builds command packets for devices reached over UDP multicast, sends them, and turns the replies
 * into status codes or model objects. Each public command method fills a SendUdpData with a
 * command byte, a MAC and optional data, serializes it with StructToBytes, and passes it to one of
 * three send helpers. One collects every reply until the 3 second timeout, one reads a single
 * reply into a 113-byte buffer, and one reads a single reply into a buffer of the caller's size.
 * All three take the destination from group() and share the static socket and packet fields. The
 * int-returning commands give 1 when the reply is longer than one byte and 0 otherwise; since the
 * single-reply helper returns the full 113-byte buffer for any reply and an empty array on
 * failure, 1 means only that some reply arrived.
 */
package com.dratabex.mibiao.udp.util;

import android.content.Context;

import com.dratabex.application.RFCAApplication;
import com.dratabex.mibiao.udp.model.ChargeRuleModel;
import com.dratabex.mibiao.udp.model.DeviceUpgradeInfo;
import com.dratabex.mibiao.udp.model.GCSpacesState;
import com.dratabex.mibiao.udp.model.GeomagneticInfo;
import com.dratabex.mibiao.udp.model.LedNumberModel;
import com.dratabex.mibiao.udp.model.LedTextModel;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.model.ParkingNoModel;
import com.dratabex.mibiao.udp.model.RuleInfo;
import com.dratabex.mibiao.udp.model.SendUdpData;
import com.dratabex.util.PreferencesUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class UDPUtil {
   private static int PORT = 6600;
    private static String MulticastHost = "224.0.5.169";
    /**
     * These static fields are shared and overwritten by every send, so concurrent calls would race
     * on them. Only the multi-query socket is closed; the others are never closed.
     */
    private static MulticastSocket ms = null;
    /**
     * Holds the last outgoing packet; the receive code in each send method declares a local dp
     * that shadows this field.
     */
    private static DatagramPacket dp = null;

    /** The devices' group and port: the settings "udpGroup" and "udpPort", by default the fixed ones above. */
    private static InetSocketAddress group() {
        Context context = RFCAApplication.getContext();
        return new InetSocketAddress(PreferencesUtils.getString(context, "udpGroup", MulticastHost), PreferencesUtils.getInt(context, "udpPort", PORT));
    }

    /**
     * 获取主机信息
     * @param data : 发送到服务器的数据流
     */
    public static byte[] sendUDPCommand(byte[] data){
        // Collects replies until a receive waits longer than the socket timeout; the timeout's
        // IOException is the normal way out of the loop below.
        try {
            ms = new MulticastSocket();
            ms.setSoTimeout(3000);
            // A time-to-live of 1 keeps this query from being forwarded past the local subnet,
            // while the single-reply sends use 4.
            ms.setTimeToLive(1);
            dp = new DatagramPacket(data, data.length, group());
            ms.send(dp);

            List<Byte> listbyte = new ArrayList<Byte>();

            try {
                while (true) {   //超时后结束
                    // Each reply is appended as a whole 113-byte block even when the datagram is
                    // shorter, because getData returns the entire buffer; sendSelectDeviceConfig
                    // relies on this fixed block size to split the result.
                    byte[] buffer = new byte[113];
                    DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                    ms.receive(dp);
                    byte[] recbuffer = dp.getData();
                    for (int i = 0; i < recbuffer.length; i++) {
                        listbyte.add(recbuffer[i]);
                    }
                }
            }catch (IOException e){
                e.printStackTrace();  //超时直接捕获退出
                // Fewer than 16 collected bytes counts as no answer and falls through to null.
                // Byte 6 of the first block picks the form: 0x01 returns everything, otherwise 13
                // bytes are dropped at the start and 2 at the end. Example: two replies give 226
                // bytes, and the second branch returns bytes 13 to 223, 211 in all.
                if (listbyte != null && listbyte.size() > 15){
                    byte[] receresult;
                    if (listbyte.get(6) == 0x01) {
                        receresult = new byte[listbyte.size()];
                        for (int j = 0; j < listbyte.size(); j++)
                            receresult[j] = listbyte.get(j);
                    }else {
                        receresult = new byte[listbyte.size() - 15];
                        byte[] receresultnew = new byte[listbyte.size()];
                        for (int j = 0; j < listbyte.size(); j++)
                            receresultnew[j] = listbyte.get(j);
                        System.arraycopy(receresultnew, 13, receresult, 0, listbyte.size() - 15);
                    }
                    return receresult;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null means either the socket could not be opened or used, or fewer than 16 reply bytes
        // arrived.
        return null;
    }

    /**
     * 更新设备配置信息
     * @param data : 发送到服务器的数据流
     */
    public static byte[] sendUpdateUDPCommand(byte[] data) {
        try {
            ms = new MulticastSocket();
            // As in the query, a 3 second socket timeout bounds the wait for the single reply.
            ms.setSoTimeout(3000);
            ms.setTimeToLive(4);
            dp = new DatagramPacket(data, data.length, group());
            ms.send(dp);
            byte[] buffer = new byte[113];
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            ms.receive(dp);
            // Only the first reply is read, and the full 113-byte buffer is returned regardless of
            // the datagram's actual length. On any exception an empty reply is returned, which
            // callers count as a failure.
            return dp.getData();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 获取配置信息 解析Byte Data 数据
     */
    public static List<MibiaoConfigModel> sendSelectDeviceConfig()
    {
        // Command 0x01 is addressed to the default MAC, and the reply is read as one 113-byte
        // block per device.
        SendUdpData sendUdpData=new SendUdpData();
        sendUdpData.Command=(byte) 0x01;
        sendUdpData.Mac=MibiaoUtil.GetDefaultMac();
        //转换成Byte[]
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        //发送请求
        byte[] result=sendUDPCommand(data);
        List<MibiaoConfigModel> list=new ArrayList<MibiaoConfigModel>();
        if(result!=null&&result.length>0)
        {
            //首先根据返回的数据包大小，计算本次返回的Data 数量
            int DeviceCount=result.length/113;

            // Integer division drops any trailing partial block: a 226-byte result yields two
            // devices, and a 211-byte result yields one with its last 98 bytes ignored.
            for(int i=0;i<DeviceCount;i++)
            {
                byte[] completeData=new byte[113];
                System.arraycopy(result, i*113, completeData, 0, completeData.length);
                //获取真正配置 Data数据
                byte[] byteData=new byte[113-16];
                // Each device's data is the 97 bytes starting at offset 14 of its block, leaving
                // out 14 leading and 2 trailing bytes, and is parsed by GetDeviveData.
                System.arraycopy(completeData, 14, byteData, 0, byteData.length);
                list.add(MibiaoUtil.GetDeviveData(byteData));
            }
        }
        // The list is empty, not null, when nothing usable arrived.
        return list;
    }


    //更新 配置信息

    /**
     * 更新配置信息
     * @param model  配置 信息
     */
    public static int sendUpdateDeviceConfig(MibiaoConfigModel model,Context context)
    {
        SendUdpData sendUdpData=new SendUdpData();
        sendUdpData.Command=(byte) 0x02;
        //设置旧 mac 地址
        sendUdpData.Mac=MibiaoUtil.getMacBytes(model.OldMAC);
        //Data
        sendUdpData.Data= MibiaoUtil.GetConfigDeviceData(model);
        //转换成Byte 数组
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        //发送请求
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }

    }

    /**
     * 重启设备
     */
    public static int sendRebootDevice(String mac,Context context)
    {
        // Command 0x03 sets no Data, only the target MAC.
        SendUdpData sendUdpData=new SendUdpData();
        sendUdpData.Command=(byte) 0x03;
        sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * 设置车场名称
     * @param mac  当前操作的密表
     * @param listParkingNoModel  配置的停车位流水号 以及 停车位编号
     * @param firstListParkingNo  当前密表所在的层Id 下面的所有停车位信息集合
     */
    public static int  sendParkinglotConfig(String mac,ArrayList<ParkingNoModel> listParkingNoModel,ArrayList<String> firstListParkingNo)
    {
        // PakingLotCmdUtil builds the whole SendUdpData from the MAC, the byte 0x01 and both
        // parking lists.
        byte[] data= SendUdpData.StructToBytes(PakingLotCmdUtil.SetParkingNoInfo(mac, (byte)0x01 , listParkingNoModel, firstListParkingNo));
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * 根据规则信息生成 对应收费类型 并调用更新的方法
     */
    public static  int sendUpdateChargeRule(String mac,String ruleinfo,int ChargeRuleNo)
    {
        // Only the text after the last '|' is used, split on '&'; with no '|', lastIndexOf gives
        // -1 and the whole string is split. Example: "x|a&b&c&d" gives [a, b, c, d], and "d" goes
        // to GetRuleTimeList. With fewer than four parts, the index 3 below throws to the caller.
        String[] ArrayRuleInfo = ruleinfo.substring(ruleinfo.lastIndexOf("|") + 1).split("&");
        ChargeRuleModel model= MibiaoUtil.GetRuleInfo(ArrayRuleInfo,ChargeRuleNo);
        List<RuleInfo> listModel = MibiaoUtil.GetRuleTimeList(ArrayRuleInfo[3]);
        // SetChargeRuleInfo returns the finished packet bytes, which go to the send helper without
        // a StructToBytes step.
        byte[] data=MibiaoUtil.SetChargeRuleInfo(mac, model, listModel);
        //发送请求
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
           return 1;
        }
    }

    /**
     *设备固件升级
     */
    public static int sendUpgradeProgram(String mac,DeviceUpgradeInfo model)
    {
        try
        {
            SendUdpData sendUdpData=new SendUdpData();
            // Command 0xff; unlike most other commands, any exception while building or sending is
            // caught and reported as 0.
            sendUdpData.Command=0xff;
            sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
            sendUdpData.Data= MibiaoUtil.SetDeviceUpgradeInfo(model);
            byte[] data=SendUdpData.StructToBytes(sendUdpData);
            //发送请求
            byte[] result=sendUpdateUDPCommand(data);
            if(result.length<=1)
            {
                return  0;
            }
            else
            {
                return 1;
            }
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    /**
     * 获取地磁信息
     */
    public static GeomagneticInfo sendSelectOneGeomagneticInfo(String mac,int geomagneticNO)
    {
        try
        {
            SendUdpData sendUdpData=new SendUdpData();
            // Command 0x91 carries the sensor number as one data byte; the cast keeps only the low
            // 8 bits, so 256 is sent as 0.
            sendUdpData.Command=0x91;
            sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
            byte[] btGeomagneticNo=new byte[1];
            btGeomagneticNo[0]=(byte) geomagneticNO;
            sendUdpData.Data=btGeomagneticNo;
            //转换成Byte[]
            byte[] data=SendUdpData.StructToBytes(sendUdpData);
            //发送请求
            byte[] result=sendUpdateUDPCommand(data);
            System.out.println(MibiaoUtil.bytesToHexString(result));
            // The reply has 13 leading and 2 trailing bytes dropped, so a 113-byte buffer leaves
            // 98. An empty failure reply makes the size -15, which throws and ends in the catch
            // below with null.
            byte[] resultnew=new byte[result.length-15];
            System.arraycopy(result, 13, resultnew, 0, result.length-15);
            if(resultnew!=null&&resultnew.length>0)
            {
                // One more leading byte is skipped. The next three bytes are the serial, turned
                // into a hex string and parsed in base 16, and the three after that are magnetic
                // strength, signal and power. These are signed Java bytes, so values above 127
                // come out negative.
                byte[] btReviceData=new byte[resultnew.length-1];
                System.arraycopy(resultnew, 1, btReviceData, 0, btReviceData.length);

                byte[] btGeomagneticSerial=new byte[3];
                GeomagneticInfo info=new GeomagneticInfo();
                System.arraycopy(btReviceData, 0, btGeomagneticSerial, 0, btGeomagneticSerial.length);
                info.serial=Integer.parseInt(MibiaoUtil.bytesToHexString(btGeomagneticSerial), 16);
                info.magneticfstrength=btReviceData[3];
                info.wifidensity=btReviceData[4];
                info.power=btReviceData[5];


                System.out.println("序列号"+info.serial);
                System.out.println("地磁强度"+info.magneticfstrength);
                System.out.println("wifi"+info.wifidensity);
                System.out.println("电量"+info.power);
                return  info;
            }
            return null;
        }
        catch(Exception ex)
        {
            // Any failure, including a missing reply, gives null.
            return null;
        }
    }

    /**
     *地磁重置
     */
    public static int sendGeomagneticReset(String mac,int geomagneticNo)
    {
        SendUdpData sendUdpData=new SendUdpData();
        // Command 0x92 carries the same one-byte sensor number as the single query.
        sendUdpData.Command=0x92;
        sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
        byte[] btGeomagneticNo=new byte[1];
        btGeomagneticNo[0]=(byte) geomagneticNo;
        sendUdpData.Data=btGeomagneticNo;

        //转换成Byte[]
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        //发送请求
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * led 保存到 flash 并且显示
     */
    public static int sendLedSave(String mac,LedTextModel model)
    {
        SendUdpData sendUdpData=new SendUdpData();
        // Command 0x05; LedPubliceData encodes the text model into Data.
        sendUdpData.Command=(byte) 0x05;
        sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
        LedPubliceData ledPublice=new LedPubliceData();
        sendUdpData.Data=ledPublice.SetLedShowTextData(model);
        //转换成Byte[]
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        //发送请求
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * led 亮度设置
     */
    public static int sendLedTextBright(String mac,byte[] bfferBrightData)
    {
        SendUdpData sendUdpData=new SendUdpData();
        // Command 0x07; the caller's brightness bytes go into Data as given.
        sendUdpData.Command=(byte) 0x07;
        sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
        sendUdpData.Data=bfferBrightData;
        //转换成Byte[]
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        //发送请求
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * led 保存数字
     */
    public static int sendLedShowNumber(String mac,LedNumberModel model)
    {
        SendUdpData sendUdpData=new SendUdpData();
        // Command 0x06; LedPubliceData encodes the number model into Data.
        sendUdpData.Command=(byte) 0x06;
        sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
        LedPubliceData ledPublice=new LedPubliceData();
        sendUdpData.Data=ledPublice.SetLedShowNumberData(model);
        //转换成Byte[]
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        //发送请求
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * 数码管亮度
     */
    public static int sendLedNumberBright(String mac,int LedID,byte[] bfferBrightData)
    {
        SendUdpData sendUdpData=new SendUdpData();
        // Command 0x08; LedPubliceData builds Data from the LED id and the brightness bytes.
        sendUdpData.Command=(byte) 0x08;
        sendUdpData.Mac=MibiaoUtil.getMacBytes(mac);
        LedPubliceData ledPublice=new LedPubliceData();
        sendUdpData.Data=ledPublice.SetLedNumberBright(LedID,bfferBrightData);
        //转换成Byte[]
        byte[] data=SendUdpData.StructToBytes(sendUdpData);
        //发送请求
        byte[] result=sendUpdateUDPCommand(data);
        if(result.length<=1)
        {
            return  0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * 设置 地磁 对应 reid
     */
    public static int SetGeomagneticSerialRelations(String Mac, List<ParkingNoModel> listModel)
    {
        SendUdpData data=new SendUdpData();
        // Command 0x93; Data comes from SetGeomagneticSerialRelationsTemp, which gives null if any
        // entry fails to encode.
        data.Command=0x93;
        data.Mac=MibiaoUtil.getMacBytes(Mac);
        data.Data=SetGeomagneticSerialRelationsTemp(listModel);
        //转换成Byte[]
        byte[] recData = sendUpdateUDPCommand(SendUdpData.StructToBytes(data));
        if (recData.length <= 1) {
            return 0;
        }
        else {
            return 1;
        }
    }

    /**
     * 设置 地磁 对应 reid  data
     */
    public static byte[] SetGeomagneticSerialRelationsTemp(List<ParkingNoModel> listModel)
    {
        try
        {
            // Layout: one count byte, then four bytes per entry, the sensor number followed by its
            // three-byte serial. Example: two entries give 1 + 2*4 = 9 bytes with byte 0 equal to
            // 2. The count byte keeps only the low 8 bits, so 256 entries store 0.
            byte[] bufferData=new byte[1+(listModel.size()*4)];
            bufferData[0]=(byte) listModel.size();
            byte[] btGeomagneticInfo=new byte[listModel.size()*4];
            int Index=0;
            byte[] btSerial;
            for(int i=0;i<listModel.size();i++)
            {
                btGeomagneticInfo[Index]=(byte) listModel.get(i).GeomagneticNo;
                Index=Index+1;
                // The serial goes through Integer.valueOf, is formatted as uppercase hex and
                // padded with '0' on the left to six digits before being turned into bytes. For
                // example, 66051 becomes "010203". A value that cannot be parsed throws and makes
                // the method return null.
                btSerial= MibiaoUtil.hexStringToByte(DotNetToJavaStringHelper.padLeft(String.format("%02X", Integer.valueOf(listModel.get(i).getGeomagneticSerial())), 6, '0'));
                System.arraycopy(btSerial,0, btGeomagneticInfo, Index,btSerial.length);
                Index=Index+btSerial.length;
            }
            System.arraycopy(btGeomagneticInfo, 0, bufferData, 1, btGeomagneticInfo.length);
            return  bufferData;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    //地磁信息获取

    /**
     *udp发送数据（可指定读取数据的长度）
     */
    public static byte[] sendUpdateUDPCommandMoreGeomagneticInfo(byte[] data,int bytes) {
        try {
            // Differs from sendUpdateUDPCommand in three ways: the caller sets the receive buffer
            // size, a failure returns null instead of an empty array, and the shared socket is
            // closed in finally.
            ms = new MulticastSocket();
            ms.setSoTimeout(3000);
            ms.setTimeToLive(4);
            dp = new DatagramPacket(data, data.length, group());
            ms.send(dp);
            // A datagram longer than this buffer is cut to fit, so callers must size bytes for the
            // expected reply; a shorter reply still comes back as the whole buffer.
            byte[] buffer = new byte[bytes];   //读取数据的长度由参数指定
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            ms.receive(dp);
            return dp.getData();
        } catch (Exception e) {
            return null;
        } finally {
            if (ms != null) ms.close();
        }
    }

    /**
     * 获取地磁信息
     */
    public static List<GCSpacesState> sendSelectMoreGeomagneticInfo(String mac, int geomagneticNumbers, int bytes) //geomagneticNumber为地磁数量
    {
        try {
            List<GCSpacesState> list=new ArrayList<GCSpacesState>();
            SendUdpData sendUdpData = new SendUdpData();
            // Command 0x90 carries the number of sensors as its single data byte.
            sendUdpData.Command = 0x90;
            sendUdpData.Mac = MibiaoUtil.getMacBytes(mac);
            byte[] btGeomagneticNo = new byte[1];
            btGeomagneticNo[0] = (byte)geomagneticNumbers;
            sendUdpData.Data = btGeomagneticNo;
            //转换成Byte[]
            byte[] data = SendUdpData.StructToBytes(sendUdpData);
            //发送请求
            byte[] result = sendUpdateUDPCommandMoreGeomagneticInfo(data,bytes);
            // A null result from the send helper, or a bytes value below 16, throws here and ends
            // in the catch with null. Otherwise 13 leading and 2 trailing bytes are dropped.
            byte[] resultnew = new byte[result.length - 15];
            System.arraycopy(result, 13, resultnew, 0, result.length - 15);
            System.out.println("返回的长度"+resultnew.length);
            if (resultnew != null && resultnew.length > 0) {
                byte[] btReviceData = new byte[resultnew.length - 1];
                System.arraycopy(resultnew, 1, btReviceData, 0, btReviceData.length);
                System.out.println("转换过的长度"+btReviceData.length);
                System.out.println("转换过的数据"+MibiaoUtil.bytesToHexString(btReviceData));

                // After one more leading byte, the data is read as 7-byte records: sensor number,
                // 3-byte serial, space state, signal and power. Example: bytes = 100 leaves 100 -
                // 15 - 1 = 84 bytes, or 12 records, and any remainder shorter than a record is
                // ignored. The serial is printed but not stored in the model.
                for(int i=0;i<btReviceData.length/7;i++)
                {
                    byte[] btGeomagneticSerial = new byte[3];

                    System.arraycopy(btReviceData, i*7+1, btGeomagneticSerial, 0, btGeomagneticSerial.length);

                    System.out.println(MibiaoUtil.bytesToHexString(btGeomagneticSerial));

                    System.out.println("车位状态:"+btReviceData[i*7+4]);
                    System.out.println("无限信号:"+btReviceData[i*7+5]);
                    System.out.println("电量:"+btReviceData[i*7+6]);
                    System.out.println("编号:"+btReviceData[i*7]);
                    GCSpacesState model=new GCSpacesState();
                    model.setGCNO(btReviceData[i*7]);
                    model.setSPACEState(btReviceData[i*7+4]);
                    model.setWifidensity(btReviceData[i*7+5]);
                    model.setPower(btReviceData[i*7+6]);
                    list.add(model);
                }
                return list;
            }
            return list;
        } catch (Exception ex) {

            return null;
        }
    }

    public static void main(String[] args) throws Exception {
    }
}
