/*
 * Plain mutable holder for one charging rule's header: rule number, charge type, free time,
 * whether free time is charged, a whole-day cap and a full-charge flag. Each field is public and
 * also has a getter and setter, so callers may use either. No value is checked or converted.
 */
package com.dratabex.mibiao.udp.model;

public class ChargeRuleModel {

	public int SerialNumber;// 序号
	public int ChargeRuleNo;// 计费规则编码
	public int ChargeType;// 计费类型
	public int FreeTime;// 免费时间
	public boolean IsFreeTimeCharge;// 免费时长是否要收费
	/**
	 * A double, so amounts are binary floating point, not exact decimals.
	 */
	public double AllDayMostAmount;// 全天计费最高金额
	public boolean IsFullCharge;// 是否收取全额

	public int getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		SerialNumber = serialNumber;
	}

	public int getChargeRuleNo() {
		return ChargeRuleNo;
	}

	public void setChargeRuleNo(int chargeRuleNo) {
		ChargeRuleNo = chargeRuleNo;
	}

	public int getChargeType() {
		return ChargeType;
	}

	public void setChargeType(int chargeType) {
		ChargeType = chargeType;
	}

	public int getFreeTime() {
		return FreeTime;
	}

	public void setFreeTime(int freeTime) {
		FreeTime = freeTime;
	}

	public boolean isIsFreeTimeCharge() {
		return IsFreeTimeCharge;
	}

	public void setIsFreeTimeCharge(boolean isFreeTimeCharge) {
		IsFreeTimeCharge = isFreeTimeCharge;
	}

	public double getAllDayMostAmount() {
		return AllDayMostAmount;
	}

	public void setAllDayMostAmount(double allDayMostAmount) {
		AllDayMostAmount = allDayMostAmount;
	}

	public boolean isIsFullCharge() {
		return IsFullCharge;
	}

	public void setIsFullCharge(boolean isFullCharge) {
		IsFullCharge = isFullCharge;
	}

}
