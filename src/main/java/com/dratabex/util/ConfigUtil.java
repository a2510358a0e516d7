/*
 * Reads and writes app settings. The print switch, printer address, pay ways, plate recognition
 * mode, a spaces count and a default plate prefix are stored through PreferencesUtils with the
 * application context. Server IP and port are stored as JSON in server.xml under
 * PublicConstant.XmlFilePath and cached in static fields. Those fields hold null and 0 until
 * getServerConfig succeeds or setServerConfig writes.
 */
package com.dratabex.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dratabex.application.RFCAApplication;

import java.io.File;
import java.io.FileOutputStream;

public class ConfigUtil {
    /**
     * This plain static flag is separate from the stored "state" preference that isPrintEnabled
     * reads.
     */
    public static boolean bPrintInvoiceEnabled = false;
    public static final String LPR_MODE_WENTONG = "0";
    public static final String LPR_MODE_ZIXING  = "1";

    public static boolean isPrintEnabled(){
        boolean bRet = false;
        // Only a stored value of 1 means enabled; a missing key defaults to 0, which means off.
        int nState = PreferencesUtils.getInt(RFCAApplication.getContext(),"state",0);
        if(nState==1)
            bRet = true;

        return bRet;
    }

    public static boolean setPrintEnabled(boolean bState){
        int state = bState?1:0;   //设置开关状态方法
        return PreferencesUtils.putInt(RFCAApplication.getContext(),"state",state);
    }

    public static boolean setPrinterAddress(String strAddr){
        //设置打印机方法
        return PreferencesUtils.putString(RFCAApplication.getContext(),"printer",strAddr);
    }

    public static String getPrinterAddress(){
        //获取打印机地址方法
        String strAddr =PreferencesUtils.getString(RFCAApplication.getContext(),"printer",null);
        return strAddr;
    }

    public static boolean setPayWays(String payways){
        return PreferencesUtils.putString(RFCAApplication.getContext(), "payways", payways);
    }

    public static String getPayWays(){
        return PreferencesUtils.getString(RFCAApplication.getContext(), "payways", null);
    }

    public static String get_LPR_mode(){
        String ret = PreferencesUtils.getString(RFCAApplication.getContext(), "LPR_Model");
        // A missing or empty value falls back to LPR_MODE_WENTONG, which is "0".
        if(TextUtils.isEmpty(ret))
            ret = LPR_MODE_WENTONG;

        return ret;
    }

    public static boolean set_LPR_mode(String model){
        return PreferencesUtils.putString(RFCAApplication.getContext(), "LPR_Model", model);
    }

    public static void putSpacesAmount(int amount) {
        // Stored under the key "SpacesTimes", which getSpacesAmount reads back.
        PreferencesUtils.putInt(RFCAApplication.getContext(), "SpacesTimes", amount);
    }
    public static int getSpacesAmount() {
        int size = 0;
        size = PreferencesUtils.getInt(RFCAApplication.getContext(), "SpacesTimes");
        return size;
    }

    public static String getPlateStr(){
        // Returns "浙A" when no prefix has been saved.
        return PreferencesUtils.getString(RFCAApplication.getContext(), "plateStr", "浙A");
    }

    public static void setPlateStr(String plateStr) {
        PreferencesUtils.putString(RFCAApplication.getContext(), "plateStr", plateStr);
    }

    public static String serverIP = null;
    public static int serverPort = 0;
    public static boolean getServerConfig(){
        boolean result = false;
        // 获取配置文件目录
        String fileName="server.xml";
        String filePath = PublicConstant.XmlFilePath + fileName;
        File file = new File(filePath);
        if(file.exists()){
            try {
                String str = HelperUtil.readFileAll(filePath);
                JSONObject js = JSONObject.parseObject(str);
                // Both keys must be present. serverIP is assigned before the port is parsed, so if
                // parsing fails, the IP is updated but the method still returns false.
                if(js.containsKey("serverIP") && js.containsKey("serverPort")){
                    serverIP = js.getString("serverIP");
                    // The port is parsed through toString because setServerConfig writes it as a
                    // string, and a JSON number would parse the same way.
                    serverPort = Integer.valueOf(js.get("serverPort").toString());
                    result = true;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }
    public static void setServerConfig(String _serverIP, int _serverPort){
        // 获取配置文件目录
        String fileName="server.xml";
        String filePath = PublicConstant.XmlFilePath + fileName;
        File file = new File(filePath);
        // The old file is deleted first, and the directory is created if it is missing.
        if(file.exists())
            file.delete();
        File mfile = new File(PublicConstant.XmlFilePath);
        if(!mfile.exists()){
            mfile.mkdirs();
        }
        try{
            JSONObject js=new JSONObject();
            js.put("serverIP", _serverIP);
            js.put("serverPort", String.valueOf(_serverPort));
            String s=js.toJSONString();
            FileOutputStream fos=new FileOutputStream(file);
            fos.write(s.getBytes("UTF-8"));
            fos.flush();
            // The cached values change only after the write succeeds; if an exception occurs, they
            // keep their old values even though the old file is already gone.
            serverIP = _serverIP;
            serverPort = _serverPort;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
