/*
 * Collects the app's shared constants: page sizes, folders on external storage, intent and request
 * codes, UI message codes, status codes and labels for parking, spaces, snapshots and charges, and
 * numeric payment-method codes. getPaywayName is the only method; it turns a payment-method code
 * into a display label. Storage paths are computed once at class initialization from
 * Environment.getExternalStorageDirectory(), and several fields are non-final, so other code can
 * reassign them.
 */
package com.dratabex.util;

import android.os.Environment;

public class PublicConstant {
	
	/**
	 * Page sizes are held as strings, not ints: the first page asks for 100 rows, and refresh,
	 * poll and repeat pages ask for 10 each.
	 */
	public static final String FirstPageNumber = "100";
	public static final String RefreashPageNumber = "10";
	public static final String PollPageNumber = "10";
	public static final String RepeatPageNumber = "10";
	/**
	 * Each folder path ends with "/", so a file name can be appended directly; the storage root is
	 * read when the class initializes and is not looked up again.
	 */
	public static String SnapImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RFCA/Image/";// 抓拍的图片路径
	public static String SnapImageFailPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RFCA/ImageFail/";// 抓拍的图片路径
	/**
	 * The HelperUtil.printTimeyyyyMMdd() result is fixed into this path at class initialization
	 * and is never recomputed, so a long-running process keeps logging into the folder chosen at
	 * that moment.
	 */
	public static String LogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RFCA/Log/" + HelperUtil.printTimeyyyyMMdd() + "/";
	/**程序修改文件存储路径 */
	public static String XmlFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/RFCA/Xml/";
	/**存储少于某值约束SDcard存数值 */
	public static final int SDStorageNumber = 100;
	/**未知 */
	public static final int UNKNOWN = -1;
	/**无更新数据时更新UI*/
	public static final int JSONLengthNoUI = 1;
	/**有更新数据时更新UI，不放数据库更新*/
	public static final int JSONLengthYesUI = 0;
	/**捕获更新UI，数据解析失败*/
	public static final int JSONLengthCatchUI = -1;
	
	public static final String DEVICEUPZIP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RFCA/DeviceUPZIP/";//设备升级zip文件压缩包
	
	//服务启动参数
	public static String CodeServicePackName = "com.dratabex.service.CodeService";
	
	//充值DialogTag
	public static String ChargeCashSuccessDialogTag = "ChargeCashSuccessDialogTag";
	public static String ChargePaypalSuccessDialogTag = "ChargePaypalSuccessDialogTag";
	public static String ChargeCpuSuccessDialogTag = "ChargeCpuSuccessDialogTag";
	
	/**PendingIntent之充值*/
	public static int ChargePendingIntent = 1;
	/**PendingIntent之抓拍*/
	public static int SnapPendingIntent = 2;
	/**PendingIntent之报警*/
	public static int AlarmPendingIntent = 3;
	/**PendingIntent之拍车辆*/
	public static int MagonCarOutPendingIntent = 4;
	/**PendingIntent之网络*/
	public static int NetPendingIntent = 5;
	/**PendingIntent之呼叫*/
	public static int CallPendingIntent = 6;
	/**IntentService之抓拍自评*/
	public static int EvationIntent = 7;
	/**IntentService之检测超时停车*/
	public static int OUTTimeIntent = 8;
	/**PendingIntent之拍车辆车位灯坏*/
	public static int MagonCarINPendingIntent = 9;
	/**IntentService之功能关闭的车*/
	public static int CAROUTIntent = 10;

	/**Activity刷新*/
	public static final int FragmentResumeUi = 6;
	/**
	 * FragmentResumeUi and FragmentPushUi reuse 6 and 7, the numbers CallPendingIntent and
	 * EvationIntent also hold, so code must know which set a value comes from.
	 */
	public static final int FragmentPushUi = 7;
	
	/**上下传递之抓拍查看*/
	public static String SnapDirectTag = "SnapDirectTag";
	/**上下传递之抓拍查看*/
	public static String SnapItemTag = "SnapItemTag";
	
	/**指定请求码之充值*/
	public static int MagonCarOutChargePendingIntent = 1001;
	/**指定请求码之支付*/
	public static int MagonCarPayPendingIntent = 1002;
	/**指定请求码之拍照*/
	public static int MagonCarPhotoPendingIntent = 1003;
	
	/**提交充值返回之流水查询*/
	public static String ChargeSpacesSearchDetailReturn = "1";
	public static String ChargeTimeSearchDetailReturn = "2";
	public static String ChargeItemSpacesReturn = "3";
	
	/**用户角色*/
	public static String RoleCharge = "1";	
	/**
	 * Roles and receipt flags are strings and must be compared with equals; RoleAdmin and
	 * receiptCharge both hold "0".
	 */
	public static String RoleAdmin = "0";	
	public static String receiptAdmin = "-1";//小票已打印	
	public static String receiptCharge = "0";//小票未打印	
	
	/** TAG信息 */
	public static final int RefreashUI = 2;
	public static final int UpdateList = 3;
	public static final int SendReceiver = 5;
	public static final int ClearUpdateList = 99;
	
	/**********CPU卡状态属性*************/
	public static final String PARKSTATUS_FREE = "0";//未停车
	/**
	 * Card parking states are numeric strings "0" to "5" plus "-1" for an error, so they are
	 * compared as text.
	 */
	public static final String PARKSTATUS_OUTTIME = "1";//超时
	public static final String PARKSTATUS_NOMAL = "2";//正常
	public static final String PARKSTATUS_RENEWAL = "3";//续费
	public static final String PARKSTATUS_NOPAY = "4";//未缴费
	public static final String PARKSTATUS_EVATION = "5";//逃费
	public static final String PARKSTATUS_ERROR = "-1";//异常
	
	/**********车位状态属性*************/
	public static final String SPACESSTATUS_NO = "0";//空闲车位
	public static final String SPACESSTATUS_YES = "1";//占用车位
	public static final String SPACESSTATUS_ERROR = "2";//异常车位
	/**
	 * Here "-1" marks an evading car on a space, while PARKSTATUS_ERROR uses the same "-1" for an
	 * error.
	 */
	public static final String SPACESSTATUS_EVATION = "-1";//逃费车压车位
	
	/**********抓拍状态属性*************/
	public static final String SNAP_UNDEAL = "未处理";
	/**
	 * Snapshot states are the display text itself, so any comparison depends on these exact
	 * characters.
	 */
	public static final String SNAP_DEAL = "已处理";
	public static final String SNAP_OUTTIME = "超时";
	public static final String SNAP_EVASION = "逃费";

	/**********充值状态属性*************/
	public static final String ConfirmChargeState = "已缴费";
	public static final String PaywayInsertChargeState = "等待付款";
	/**
	 * ChargeState holds the same text as ConfirmChargeState, and SnapState, AlarmState and
	 * SNAP_DEAL share one text as well, so the string alone cannot tell these states apart.
	 */
	public static final String ChargeState = "已缴费";
	public static final String SnapState = "已处理";
	public static final String AlarmState = "已处理";
	
	/**********车位状态属性*************/
	public static final String ConfirmSpacesState = "正常";
	public static final String PaywayInsertSpacesState = "未缴费";//未缴费
	
	/**----------报警目录下的内容显示特征值----------**/
	/** 报警目录下的内容显示全部 */
	public static final int AlarmAll = 0;
	/** 报警目录下的内容显示挂起 */
	public static final int AlarmPending = 1;
	/** 报警目录下的已处理内容显示特征值 */
	public static final int AlarmTypeRefreshTag = 3;
	
	/**----------设备流量模式统计----------**/
	/** 移动网络 */
	public static final int MobileFlow = 0;
	/** WiFi */
	public static final int WifiFlow = 1;
	
	/**----------支付方式----------**/
	/** 银行卡 */
	public static final int PAYWAY_UNIONPAY = 0;
	/** 充值卡 */
	public static final int PAYWAY_RFCARD = 82;
	/** 市民卡 */
	public static final int PAYWAY_SHIMING = 103;
	/** 市民卡 */
	public static final int PAYWAY_HZCARD = 203;
	/** 小区月卡 */
	public static final int PAYWAY_XIAOQUYUEKA = 84;
	/** 通用月卡 */
	public static final int PAYWAY_TONGYONGYUEKA = 83;
	
	/** 城建卡 */
	public static final int PAYWAY_CHENGJIAN = 101;
	/** 钱包码 */
	public static final int PAYWAY_WALLET = 300;
	/** 微信 */
	public static final int PAYWAY_WX = 3;
	/** 现金 */
	public static final int PAYWAY_CASH = 6;
	/** 支付宝 */
	public static final int PAYWAY_ALIPAY = 5;
	/** 免费 */
	public static final int PAYWAY_FREE = 4;
	/** 未缴费 */
	public static final int PAYWAY_NOPAY = 7;
	/** 包年包月 */
	public static final int PAYWAY_YWBAONIAN = 111;
	/** 车牌绑定 */
	public static final int PAYWAY_YWCHEPAIBANGDING = 112;
	/** 浙江农信 */
	public static final int PAYWAY_ZJNX = 400;

	/**----------设置定时器01----------**/
	public static final int Refreashappointemnt = 0x110;

	/**
	 * Returns a display label for a payment-method code; a code with no case never yields null or
	 * an exception.
	 */
	public static  String getPaywayName(int payway){
		String payway_desc = "";
		switch (payway) {
		// Each case label must be a compile-time constant, so the PAYWAY_ fields used here have to
		// stay static final.
		case PAYWAY_UNIONPAY:
			payway_desc = "银联卡";
			break;
		case PAYWAY_CHENGJIAN:
			payway_desc = "城建卡";
			break;
		case PAYWAY_RFCARD:
			payway_desc = "充值卡";
			break;
		case PAYWAY_WALLET:
			payway_desc = "钱包码";
			break;
		case PAYWAY_WX:
			payway_desc = "微信";
			break;
		case PAYWAY_CASH:
			payway_desc = "现金";
			break;
		case PAYWAY_ALIPAY:
			payway_desc = "支付宝";
			break;
		case PAYWAY_FREE:
			payway_desc = "免费停车";
			break;
		// Codes 203 and 103 both map to the same citizen-card label.
		case PAYWAY_HZCARD:
			payway_desc = "市民卡";
			break;
		case PAYWAY_SHIMING:
			payway_desc = "市民卡";
			break;
		case PAYWAY_XIAOQUYUEKA:
			payway_desc = "小区月卡";
			break;
		case PAYWAY_TONGYONGYUEKA:
			payway_desc = "通用月卡";
			break;
		case PAYWAY_YWBAONIAN:
			payway_desc = "包年包月";
			break;
		case PAYWAY_ZJNX:
			payway_desc = "浙江农信";
			break;
		case PAYWAY_YWCHEPAIBANGDING:
			payway_desc = "车牌绑定";
			break;
		default:
			// A code without a case, such as PAYWAY_NOPAY (7), gets the cash label with the number
			// appended: 7 yields "现金7".
			payway_desc = "现金"+String.valueOf(payway);
			break;
		}
		return payway_desc;
	}
	/**---------------抓拍订单状态----------------- */
	/** 订单创建失败 */
	public static final int ORDER_FAIL               	= 0;
	/** 订单创建成功，支付成功 */
	public static final int ORDER_SUCCESS_PAY_SUCCESS   = 1;				
	/** 订单创建成功，支付失败 */
	public static final int ORDER_SUCCESS_PAY_FAIL      	= 2;
	/** 订单创建成功，等待异步通知中 */
	public static final int ORDER_SUCCESS_PAY_INPROCESS = 3;			
	
}
