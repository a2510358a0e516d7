/*
 * Sends framed device commands to a device server over TCP and returns the single reply.
 * sendTCPCommand opens a new socket per call, using the host and port from preferences with IP and
 * PORT as fallbacks. setCommunityNo and sendDeviceUpgradInfo build a payload with MibiaoUtil,
 * frame it through GetSendData with command code 0x05 or 0xff, send it, and judge success by the
 * reply length. GetTcpSerialNumber advances a shared static counter.
 */
package com.dratabex.mibiao.udp.util;

import com.dratabex.application.RFCAApplication;
import com.dratabex.mibiao.udp.model.DeviceUpgradeInfo;
import com.dratabex.mibiao.udp.model.SendTcpData;
import com.dratabex.util.PreferencesUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class TCPUtil {
    public static String IP="203.0.113.10";//IP
    public static int PORT=6602;//PORT

    public static byte[] sendTCPCommand(byte[] data){
        try
        {
            // the settings "deviceServerHost" and "deviceServerPort", by default IP and PORT
            Socket client=new Socket(PreferencesUtils.getString(RFCAApplication.getContext(), "deviceServerHost", IP), PreferencesUtils.getInt(RFCAApplication.getContext(), "deviceServerPort", PORT));

            //向服务器端发送数据
            OutputStream outPut = client.getOutputStream();
            InputStream input= client.getInputStream();
            outPut.write(data);
            byte[] rec=new byte[100];
            // A single read takes at most 100 bytes, so a longer reply is cut off. At end of
            // stream, read returns -1; copyOfRange then throws and the method returns null.
            int len=input.read(rec);
            outPut.close();
            input.close();
            client.close();
            return Arrays.copyOfRange(rec,0,len);
        }
        catch(Exception e)
        {
            e.toString();
            return null;
        }

    }

    //****************【设置社区编号】****************
    public static boolean setCommunityNo(String DeviceNo, String DeviceType, int SerialNumber, List<Integer> lsitCommunityNo){
        try
        {
            byte[] btData = MibiaoUtil.SetCommunityNoData(SerialNumber, lsitCommunityNo);
            byte[] sendData = MibiaoUtil.GetSendData(0x05, DeviceNo, DeviceType, btData);
            byte[] btRecData = sendTCPCommand(sendData);
            if (btRecData != null)
            {
                // A null reply, or one of only a single byte, counts as failure.
                if (btRecData.length > 1)
                {
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    public static int TcpSerialNumber=0;
    public static int GetTcpSerialNumber()
    {
        // The counter runs 1..65535. From 0 the first call gives 1, 65534 becomes 65535, and 65535
        // wraps back to 1.
        if (TcpSerialNumber >= 65535)
        {
            TcpSerialNumber = 1;
        }
        else
        {
            TcpSerialNumber = TcpSerialNumber + 1;
        }
        return TcpSerialNumber;
    }

    public static int SetConsumerKey(final String DeviceNo, final String DeviceType, byte[] revData)
    {
        try
        {
            SendTcpData sendData = new SendTcpData();
            sendData.Describe = 128;
            // Each call consumes a serial number from the shared counter.
            sendData.SerialNumber = GetTcpSerialNumber();
            sendData.DeviceType = DeviceType;
            sendData.DeviceNo = DeviceNo;
            sendData.Command = 0x13;
            sendData.Data = revData;

        }
        catch (Exception e)
        {
            // -2 marks an exception while filling the object; success returns 1.
            return -2;
        }
        return 1;
    }

    public static int sendDeviceUpgradInfo(final String DeviceNo, final String DeviceType, DeviceUpgradeInfo model)
    {
        try
        {
            byte[] btData = MibiaoUtil.SetDeviceUpgradeInfo(model);
            System.out.println("组织data==" + MibiaoUtil.bytesToHexString(btData));
            byte[] sendData = MibiaoUtil.GetSendData(0xff, DeviceNo, DeviceType, btData);
            System.out.println("senddata==" + MibiaoUtil.bytesToHexString(sendData));
            byte[] reData = TCPUtil.sendTCPCommand(sendData);


            System.out.println("升级返回结果===" + MibiaoUtil.bytesToHexString(reData));

            // A null reply cannot pass this check. Any exception in the try ends in the catch, and
            // the method returns 0.
            if (reData.length > 0)
            {
                return 1;
            }
        }
        catch (Exception ex) {
        }

        return 0;
    }

}
