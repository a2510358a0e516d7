/*
 * Holds the server request paths the app calls, as public static strings: a few prefixes such as
 * BaseURL, BaseURL2 and LoginBaseURLJD, and endpoint paths formed by appending a resource name to
 * one of them. Apart from testUrl, each value is a path beginning with "/" with no scheme or host.
 * Every concatenation runs once, in declaration order, when the class initializes. The three
 * setters replace only their prefix field, so endpoints already built from it, such as Signin or
 * pay, keep the prefix they were built with.
 */
package com.dratabex.util;

public class HttpURLUtil {
	/**
	 * LoginBaseURL and BaseURL start with the same text but are separate fields: setLoginBaseURL
	 * changes only LoginBaseURL, and the many endpoints built from BaseURL never see that change.
	 */
	public static String LoginBaseURL = "/stp_handset_v1/rfcaphone/";
	/**
	 * Prefix for JDListAllParkinglots, JDBindParkinglot, Login, Exit and updateLocationURL; no
	 * setter in this class changes it.
	 */
	public static String LoginBaseURLJD = "/stp_handset_v1/";
	public static String BaseURL = "/stp_handset_v1/rfcaphone/";
	
	public static String RecURL = "/stp_handset_v1/parkrec/";
	public static String InfoURL = "/stp_handset_v1/space/";
	
	
	public static String BasePushURL = "/msg/";
	public static String BaseURL2 = "/stp_handset_v1/";
	public static String BaseURLBind = "/stp_handset_v1/card/";
	/**
	 * Besides serving as a prefix, BaseURL3 is copied into XMLurl at class initialization, so a
	 * later setBaseURL3 leaves XMLurl at the old path.
	 */
	public static String BaseURL3 = "/RFCAFileServer/upload/print/";//上传Log和发票
	public static String BaseURL4 = "/RFCAFileServer/";
	
	public static String BaseURL5 = "/stp_handset_v1/geo/set/";//地磁参数查询
	
	public static String BaseURLapp = "/stp_handset_v1/reserve/";//app接口
	
	/**
	 * Derived paths must stay declared below the prefix they append to, because an initializer
	 * that names a static field declared further down does not compile.
	 */
	public static String FindChargeRecordCenter = BaseURL2 + "parkrec/arrears.do";
	/**
	 * Read once from BaseHttpURLUtil while this class initializes; later changes there do not
	 * reach this field.
	 */
	public static String testUrl = BaseHttpURLUtil.getLoginBaseURL();
	public static String Signin = LoginBaseURL+"signin.do";//登陆
	public static String IsParkingURL = "/stp_handset_v1/parkrec/isparking.do";
	public static String PushMessage = BaseURL2 + "operator/call.do";
	public static String CarLeave = BaseURL2 + "car/exit.do";
	public static String UnBind = BaseURLBind + "unbind.do";
	public static String RecParking = RecURL + "rectify.do";
	
	public static String FindRelParkings = BaseURL + "findRelParkings.do";//根据停车场编码查询可用停车场列表接口
	public static String GetPushMessage = BasePushURL+"getmessage.do";
	public static String checkSysTimes = BasePushURL+"getmessage.do";
	public static String ListAllParkinglots = BaseURL + "listAllParkinglots.do";//根据用户名查询可用停车场列表接口
	public static String JDListAllParkinglots = LoginBaseURLJD + "parkinglot/allPrivileged.do";//根据用户名查询可用停车场列表接口

	
	public static String BindParkinglot = BaseURL + "bindParkinglot.do";//绑定停车场接口
	public static String JDBindParkinglot = LoginBaseURLJD + "parkinglot/switch.do";//绑定停车场接口
	public static String pay = BaseURL2 + "pay.do";
	public static String alipay = BaseURL2 + "alipay/qrcode.do";
	public static String thirdpay = BaseURL2 + "thirdPay.do";
	public static String info = InfoURL + "info.do";
	public static String wxpay =  BaseURL2 + "wx/qrcode.do";
	public static String payAdd = BaseURL2 + "payAdd.do";
	public static String balance = BaseURLBind + "balance.do";//查询余额
	
	public static String payRecord = BaseURLBind + "payRecord.do";//查询还未缴费的停车记录
	public static String bind = BaseURLBind + "bind.do";//绑定
	
	public static String getAccountFeesURL = BaseURL2 + "billing.do";//根据车牌号查询停车账
	public static String XMLurl = BaseURL3;
	public static String Login = LoginBaseURLJD + "/account/login.do";
	public static String Exit = LoginBaseURLJD + "/operator/logout.do";
	public static String UpPass = BaseURL + "updatepass.do";//修改密码
	public static String ChargeList = BaseURL + "chargelist.do";//查询缴费列表
	public static String ChargeTimeList = BaseURL + "chargetimelist.do";//查询计费规则列表
	public static String ChargeWordsList = BaseURL + "chargewordslist.do";//查询计费规则顶部文字
	public static String FindChargeRecord = BaseURL + "findChargeRecord.do";//查询缴费流水信息接口
	public static String GetGeoState = BaseURL5 + "state.do";//地磁参数查询
	
	public static String SnapInsert = BaseURL + "snapinsert.do";//上报抓拍
	public static String SnapUpdate = BaseURL + "snapupdate.do";//处理抓拍
	public static String SnapList = BaseURL + "snaplist.do";//抓拍列表
	public static String AlarmList = BaseURL + "alarmlist.do";//报警列表
	public static String VersionList = BaseURL + "versionlist.do";//最新版本号
	public static String ParkStartime = BaseURL + "startTime.do";//开放时间
	public static String Totalfee = BaseURL + "totalfee.do";//路边停车费用查询
	public static String DataSynchronization = BaseURL + "syn.do";//数据同步
	/**
	 * Written as a literal under the same root as BaseURL4 rather than built from it.
	 */
	public static String FileUpload = "/RFCAFileServer/upload.do";//文件上传
	public static String AlarmUpdate = BaseURL + "alarmupdate.do";//处理报警
	public static String QRPayCode = BaseURL + "alipay_qrcode.do";//支付宝二维码
	public static String CPUKey = BaseURL + "cunsumekey.do";//市民卡秘钥
	public static String getContactURL = BaseURL + "getcontact.do";//获取联系信息
	
	
	public static String callpushURL = BaseURL + "callpush.do";//呼叫车辆
	public static String ChargeCountURL2 = BaseURL + "countCharge.do";//按操作员统计缴费，不含冠字未缴费的
	public static String NoPayChargeCountURL = BaseURL + "getChargeStatisticeOther.do";//按操作员统计缴费，停车费和管理费属于未缴费的，以及抓拍记录
	public static String SpacesURL = BaseURL + "selectSpacesAndSerailByMac.do";//停车场下所有车位
	public static String AddGCURL = BaseURL + "addAndUpdateGeomagnetic.do";//终端添加绑定地磁
	public static String DelGCURL = BaseURL + "delGeomagnetic.do";//终端删除地磁
	public static String AddAndUpdateMBURL = BaseURL + "addAndUpdateParkingMeter.do";//添加修改投币器数据
	public static String DevNameBymacURL = BaseURL + "selectDevNameByDevmac.do";//根据设备mac查询设备名字
	public static String addAndUpdateLedURL = BaseURL + "addAndUpdateLed.do";//添加修改普通LED端数据
	public static String addAndUpdateInfoLedURL = BaseURL + "addAndUpdateInfoLed.do";//添加修改引导LED端数据
	public static String addAndUpdateRemainLedURL = BaseURL + "addAndUpdateRemainLed.do";//添加修改剩余LED端数据
	
	public static String selectLedDevNameandAddressByDevmacURL = BaseURL + "selectLedDevNameandAddressByDevmac.do";//获取3种LED的设备名和位置信息
	public static String selectLedDevInfoledByDevmacURL = BaseURL + "selectLedDevInfoledByDevmac.do";//获取引导LED的数据
	public static String selectRemainLedByDevmacURL = BaseURL + "selectRemainLedByDevmac.do";//获取剩余LED的数据
	public static String selectAllParknameAndParkIDURL = BaseURL + "selectAllParknameAndParkID.do";//获取可见停车场名称和ID
	public static String delLedRemianURL = BaseURL + "delLedRemian.do";//删除led中的剩余数据
	public static String selectAllParkingByParkingNOURL = BaseURL + "selectAllParkingByParkingNO.do";//根据账号查找停车场和可见停车场数据
	public static String selectChargeRuleURL = BaseURL + "selectChargeRule.do";//根据停车场id获取计费规则
	public static String selectAreaNoByParkinglotNOURL = BaseURL + "selectAreaNoByParkinglotNO.do";//根据停车场id获取区域编号
	public static String carPhotoURL = BaseURL + "addphoto.do";//车辆入场照片上传接口
	public static String caroutURL = BaseURL + "carout.do";//让该车辆离开
	public static String updateSpaceStateURL = BaseURL + "updateSpacesState.do";
	public static String updateLocationURL = LoginBaseURLJD + "operator/updateState.do";
	public static String getAppointmentCarInfo = BaseURLapp + "listByParkinglot.do";
	public static String selectCardStateURL = BaseURL + "selectCardStateByCardNO.do";
	
	public static String selectEvationRecordURL = BaseURL + "selectEvationRecord.do";//获取该电子警察最近下的评判记录编号
	public static String selectChargePollByUsernameURL = BaseURL + "selectChargePollByUsername.do";//获取抓拍图片
	public static String remainSynURL = BaseURL + "remainSyn.do";//上传剩余车位
	public static String selectLedGroupURL = BaseURL + "selectLedGroup.do";//获取该地图下所有分组信息
	public static String selectLedRemainIDURL = BaseURL + "selectLedRemainID.do";//获取该地图下，用户控制的车位信息
	public static String addAndUpdateLedGroupURL = BaseURL + "addAndUpdateLedGroup.do";//增加或修改分组
	public static String delLedGroupURL = BaseURL + "delLedGroup.do";//删除分组
	public static String delChargeTimeLongURL = BaseURL + "delChargeTimeLong.do";//删除计费规则中的时间长度规则
	
	//客屏预约车辆
	public static String appointmentURL = BaseURLapp + "info.do";
	public static String appointmentCarArriveURL = BaseURLapp + "arrive.do";
	public static String NotappointmentCarArriveURL = BaseURLapp + "nonReservedArrive.do";//无预约车到达
	/**
	 * 获取BaseURL
	 * @return
	 */
	public static String getLoginBaseURL() {
		// Returns the field's current value, which after setLoginBaseURL can differ from the
		// prefix already inside Signin.
		return LoginBaseURL;
	}
	
	/**
	 * 设置BaseURL
	 */
	public static void setLoginBaseURL(String loginBaseURL) {
		// Rebinds the prefix only; an endpoint built from it, such as Signin, must be reassigned
		// separately to pick up the new value.
		LoginBaseURL = loginBaseURL;
	}
	
	/**
	 * 获取第二套BaseURL
	 * @return
	 */
	public static String getBaseURL2() {
		// Current BaseURL2, which after setBaseURL2 may differ from the prefix already inside pay,
		// wxpay or CarLeave.
		return BaseURL2;
	}
	
	/**
	 * 设置第二套BaseURL
	 */
	public static void setBaseURL2(String baseURL2) {
		// Affects later reads of BaseURL2 alone; FindChargeRecordCenter, PushMessage, pay and the
		// other paths built from it stay unchanged.
		BaseURL2 = baseURL2;
	}
	/**
	 * 获取第三套BaseURL
	 * @return
	 */
	public static String getBaseURL3() {
		return BaseURL3;
	}
	
	/**
	 * 设置第三套BaseURL
	 */
	public static void setBaseURL3(String baseURL3) {
		// Affects later reads of BaseURL3 alone; XMLurl keeps the value copied at class
		// initialization.
		BaseURL3 = baseURL3;
	}
}
