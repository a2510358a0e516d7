/*
 * Collects shared constants for the whole program: the four-letter command codes and OKAY/FAIL
 * replies of the MTP exchange, numeric device-type codes 1 to 23, settings for the server's
 * listening socket, session attribute keys, result flags returned to pages, encoding names, device
 * roles and supply permissions. Nothing here is computed; the class serves only as a namespace of
 * static fields.
 */
package cn.rf.hz.common;

public class Constants  {
	
	/** MTP相关部分开始 */
	public static final String   CODENAME = "GB2312";
	
	public static final String   LOGIN_REQUEST_COMMAND = "LOGI";
	public static final String   ACTIVATION_EQUIPMENT_COMMAND = "ACTV";
	public static final String   UPGRADE_FILE_COMMAND = "UPDT";
	/**
	 * Holds the same text as MTP_RESPONSE_OK, while MsgType.DOWNLOAD_FINISH_COMMAND holds DLOK, so
	 * code that compares against one class will not match messages built with the other.
	 */
	public static final String   DOWNLOAD_FINISH_COMMAND = "OKAY";
	public static final String   ACTIVATION_OK_COMMAND = "ATOK";
	
	public static final String   MTP_RESPONSE_OK = "OKAY";
	public static final String   MTP_RESPONSE_FAIL = "FAIL";
	/** MTP相关部分结束 */
	public static final String DEFAULT_CONNECT_TIME_OUT_IN_MILLIS="mina.client_mtp.idleTime";
	
	
	/**
	 * Device-type codes run consecutively from 1 to 23, and only the number tells one type from
	 * another, so each value must stay unique within this group.
	 */
	public static final int DEVICE_TYPE_MJKZQ=1;//门禁控制器/门禁控制主机(数据读取、远程开关门)
	public static final int DEVICE_TYPE_KQJ=2;//考勤机(数据读取)
	public static final int DEVICE_TYPE_XFJ=3;//消费机(钱包体数据读取)
	public static final int DEVICE_TYPE_PXTYKZQ=4;//pos消费通用控制器(消费、余额、数据读取)
	public static final int DEVICE_TYPE_6XRKTMPY=5;//入口条码聘用机(条码数据读取)
	public static final int DEVICE_TYPE_CKTMPY=6;//出口条码聘用     机(条码数据读取)
	public static final int DEVICE_TYPE_BZQYP=7;//定值器
	public static final int DEVICE_TYPE_SPYDQYP=8;//商品易地器
	public static final int DEVICE_TYPE_RS485YDP=9;//RS485易地器
	public static final int DEVICE_TYPE_ZBYDP=10;//544I2+W-M32最佳易地器
	public static final int DEVICE_TYPE_LTCKYDDW=11;//690轮胎出口易地读卡器(IC卡数据读取模块)
	public static final int DEVICE_TYPE_DZP=12;//定值器
	public static final int DEVICE_TYPE_RKKPPY=13;//RS485/韦根26入口刷卡聘用机(IC卡数据读取模块)
	public static final int DEVICE_TYPE_CKKPPY=14;//入口IC卡数据读取模块(韦根槽输出)
	public static final int DEVICE_TYPE_3XRKKPPY=15;//三线IC聘用	机	(韦根26模块；输出用户的IC卡号)
	public static final int DEVICE_TYPE_3XRKZPY=16;//IC	三线聘用	机	(韦根槽模块采用086协议，输出用户的桢号)	
	public static final int DEVICE_TYPE_3XCKKPPY=17;//三线IC聘用	机	(韦根26模块；输出用户的IC卡号)	
	public static final int DEVICE_TYPE_3XCKZPY=18;//IC	三线聘用	机	(韦根槽模块采用086协议，输出用户的桢号)
	public static final int DEVICE_TYPE_SPQYP=19;//身份证数据读取模块	
	public static final int DEVICE_TYPE_T=20;//W-108二维码条码模块	
	public static final int DEVICE_TYPE_DZ=21;//单纯检测传感器是否被触发的控制器
	public static final int DEVICE_TYPE_MB=22;//视频终端
	public static final int DEVICE_TYPE_LED=23;//广告屏终端
	
	/**
	 * Settings for the server's listening socket: the port, the worker thread count, the read
	 * buffer size and the idle threshold after which a session turns idle.
	 */
	public static final int SERVER_PORT =6900;// 服务端监控端口
	public static final int SERVER_THREAD_NUM = 30;// 服务器线程数
	public static final int SERVER_SOCKET_READBUFFERSIZE =2048;// 读取数据的Buffer大小
	public static final int SERVER_SOCKET_IDLETIME = 10;/* Session 最后处理的请求时间超过该值仍未更新时，Session 变为Idle状态 */
	
	/**
	 * Starts with a backslash separator, so appending it to a directory string that has no
	 * trailing separator yields a Windows-style file path.
	 */
	public static String WS_CAR_PARK_PROPERTIES = "\\wscfg.properties"; // 系统运行环境配置信息文件 
	
	public static String SESSION_CHEKC_CODE = "SESSION_CHECK_CODE";//校验码
	public static String SESSION_USER_LOGIN = "SESSION_USER_LOGIN";//用户角色
    public static String SESSION_ADMIN_LOGIN = "SESSION_ADMIN_LOGIN";//系统管理员登陆
    public static String SESSION_MB1 = "SESSION_MB";//视频终端设备session

	public static String FW_FLAG_SUCCESS = "success";//成功
	public static String FW_FLAG_SUCCESS_LIST = "success_list";//成功
	public static String FW_FLAG_FAILURE = "failure";//失败
	public static String FW_FlAG_NO_LOGIN = "no_login";//未登录
	public static String FW_FlAG_RESULT = "result";
	public static String FW_FlAG_INIT = "init";
	public static String FW_FlAG_EDIT = "edit";
	public static String FW_FlAG_REDIRECT = "redirect";//跳转
	
	//编码
	public static String ENCODING_GBK="gbk";//gbk编码
	public static String ENCODING_GB2312="gb2312";//gb2312编码
	public static String ENCODING_UTF8="utf-8";//utf8编码
	
	// 设备角色
	// 基本设备（具备控制保护硬件控制系统自锁开锁的功能）
	public static int DEVICE_TYPE_BASE=0;
	// 感应设备
	public static int DEVICE_TYPE_SENSOR=1;
	
	
	
	/**厂商供货权限 */
	public static int DEVICE_USER_ROLE_PRODUCE=0;
	/**实施供货权限*/
	public static int DEVICE_USER_ROLE_IMPL=1;
	
	/**
	 * These hold the same strings as FW_FLAG_SUCCESS and FW_FLAG_FAILURE, so either pair compares
	 * equal.
	 */
	public static String AJAX_SUCCESS="success";
	public static String AJAX_FAILURE="failure";
}
