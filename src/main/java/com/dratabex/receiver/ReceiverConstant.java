/*
 * Holds one permission name and the action strings that the app's intents are sent and filtered
 * with. Most are plain custom words, while GuardReceiver and ShutDownACTION hold Android system
 * action strings. Intent filters match actions by exact string equality, so a sender and its
 * receiver must both use the same constant.
 */
package com.dratabex.receiver;

public class ReceiverConstant {
	/** The manifest's signature permission that a sender of the app's own actions must hold. */
	public static final String APP_BROADCAST = "com.norvedex.gd.permission.APP_BROADCAST";
	/**
	 * These two differ only by a trailing "s", so they are separate actions and a receiver for one
	 * never gets the other.
	 */
	public static final String EVATIONCKReceiver = "EVATIONCKReceiver";
	public static final String EVATIONCKReceivers = "EVATIONCKReceivers";
	public static final String EVATIONReciver = "EVATIONReciver";
	/**
	 * The system sends the time-tick action once a minute, and delivers it only to receivers
	 * registered in code, not through the manifest.
	 */
	public static final String GuardReceiver = "android.intent.action.TIME_TICK";
	/**
	 * Android's shutdown broadcast, sent as the device powers off.
	 */
	public static final String ShutDownACTION = "android.intent.action.ACTION_SHUTDOWN"; 
    public static final String PhotoUploadSuccess_Receiver="PhotoUploadSuccess_Receiver";
    /**
     * The value is matched exactly as spelled, so it must stay as written for existing senders and
     * receivers.
     */
    public static final String PhotoUploadFaile_Receiver="PhotoUploadFaile_Receiver";
    public static final String SnapList_Receiver = "SnapList_Receiver";// 抓拍记录
    public static final String ChargeList_Receiver ="ChargeList_Receiver";// 收费记录
    public static final String BarCodeReceiver ="BarCodeReceiver";
    public static final String BarCodeReceiverSMK ="BarCodeReceiverSMK"; //扫码
    
    public static final String BarCodeReceiverZFB ="BarCodeReceiverZFB"; //支付宝二维码
    
    public static final String AlipaySuccessReceiver ="AlipaySuccessReceiver"; //支付宝缴费成功

    /**
     * As with the other values, this exact spelling is what filters match on.
     */
    public static final String WXPaySeccessReceiver ="WXPaySeccessReceiver";
    
    public static final String BarCodeReceiverWX ="BarCodeReceiverWX"; //微信二维码
    
    public static final String BarCodeReceiverQB ="BarCodeReceiverQB"; //钱包二维码

    public static final String CPUSynReceiver ="CPUSynReceiver"; //cpu 同步结果

    public static final String AlarmList_Receiver = "AlarmList_Receiver";// 报警记录

	/**
	 * MinaClientHanlder registers for this action; one broadcast of it stops its reconnect loop
	 * for good.
	 */
	public static final String MinaBreak_Receiver = "MinaBreak_Receiver";//mina Service 服务终结
	
	public static final String RemindSet_Receiver = "RemindSet_Receiver";
	
	public static final String Version_Receiver = "Version_Receiver";
	
	public static final String ParknameAndParkidReceiver = "ParknameAndParkidReceiver";
	
	public static final String AlarmTask_Receiver = "AlarmTask_Receiver";
	
	public static final String LOCATIONMAPReceiver = "LOCATIONMAPReceiver";//车辆位置和灯杆播报状态
	
	public static final String UDPReceiver = "UDPReceiver";
	
	public static final String LEDTYPEReceiver = "LEDTYPEReceiver";

	public static final String LEDGOUPReceiver = "LEDGOUPReceiver";
	
	public static final String LEDINFOSpecialReceiver = "LEDINFOSpecialReceiver";
	
	public static final String DEVICEIDReceiver = "DEVICEIDReceiver";
	
	public static final String REMAINIDReceiver = "REMAINIDReceiver";
	
	public static final String PendingIntentReceiver = "PendingIntentReceiver";// 通知点击
	
	public static final String RemainUploadValue_Receiver = "RemainUploadValue_Receiver"; //剩余车辆通知
	
	public static final String PendingIntentMainChargeReceiver = "PendingIntentMainChargeReceiver";
	
	public static final String PendingIntentMainSnapReceiver = "PendingIntentMainSnapReceiver";
	
	public static final String PendingIntentMainAlarmReceiver = "PendingIntentMainAlarmReceiver";
	
	/**
	 * The numbered suffix makes this a distinct action from the one above; both must be registered
	 * to receive both.
	 */
	public static final String ChargeListUpdateReceiver ="ChargeListUpdateReceiver"; //更新记录通知
	
	public static final String ChargeListUpdateReceiver2 ="ChargeListUpdateReceiver2"; //app自动更新记录通知

	public static final String ChargeListUpdateReceiverCarInOut ="ChargeListUpdateReceiverCarInOut"; //车辆进出
	
	public static final String SnapListUpdateReceiver ="SnapListUpdateReceiver";

	public static final String AlarmListUpdateReceiver ="AlarmListUpdateReceiver";

	public static final String ChargeRemberPageNumberUiReceiver ="ChargeRemberPageNumberUiReceiver";

	public static final String SnapRemberPageNumberUiReceiver ="SnapRemberPageNumberUiReceiver";

	public static final String AlarmRemberPageNumberUiReceiver ="AlarmRemberPageNumberUiReceiver";

	public static final String PlatesDisReceiver = "PlatesDisReceiver";

	public static final String ADDRemainLEDCancelReceiver = "ADDRemainLEDCancelReceiver";//取消长链接应答

	public static final String AppointmentUpdateReceiver = "AppointmentUpdateReceiver";//预约采集信息

	public static final String PlatesPrefixValue_Receiver = "PlatesPrefixValue_Receiver";//车牌简称值采集信息

	/**
	 * MinaClientHanlder sends every incoming server text under this action, in the "msg" extra,
	 * only to this app's package.
	 */
	public static final String Message_Receiver  = "Message_Receiver";//接收Mina数据

	/**
	 * One letter away from Message_Receiver, yet a different action.
	 */
	public static final String Message_Receivers  = "Message_Receivers";//接收推送数据
	
	public static final String NOPayReceiver = "NOPayReceiver";
	
	public static final String BtnSureStartReceiver = "BtnSureStartReceiver";
	
	public static final String CHARGEReceiver = "CHARGEReceiver";
	
	public static final String UPLOADPHOTOReceiver = "UPLOADPHOTOReceiver";
    
    /**
     * Uses a dotted lowercase form unlike the rest, but it is matched the same exact way.
     */
    public static final String ACTION_TAKEPHOTO_TIPS = "action.takephoto.tips";
    
    public static final String ConfirmCPUReceiver = "ConfirmCPUReceiver";
    
    /**
     * Like every constant here, changing the value breaks any receiver still registered under the
     * old string.
     */
    public static final String MibiaoConfigGCSpacesReceiver = "MibiaoConfigGCSpacesReceiver";
    
}
