/*
 * One time-band row of a charging rule: row index, start and end time as text, unit time in
 * minutes, fee per unit and a cap for the band. All fields are public with accessors.
 */
package com.dratabex.mibiao.udp.model;

public class RuleInfo {
	public int RowIndex; // 短整型 单行号 0,1,2,3
	/**
	 * Times stay as text; nothing here parses them or checks that StartTime comes before EndTime.
	 */
	public String StartTime;// 开始时间
	public String EndTime;// 结束时间
	public double UnitTime;// 单位时间 单位：分钟 (使用一个单位时间计算几金额)
	public double UnitAmount;// 单位时间费用
	public double MostAmount;// 指定时间段内封顶费用 //UnitTime 与 MostAmount 为0则为无封顶 大于0则为封顶 多余 不同规则只能采用一种计算规矩

	public int getRowIndex() {
		return RowIndex;
	}

	public void setRowIndex(int rowIndex) {
		RowIndex = rowIndex;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public double getUnitTime() {
		return UnitTime;
	}

	public void setUnitTime(double unitTime) {
		UnitTime = unitTime;
	}

	public double getUnitAmount() {
		return UnitAmount;
	}

	public void setUnitAmount(double unitAmount) {
		UnitAmount = unitAmount;
	}

	public double getMostAmount() {
		return MostAmount;
	}

	public void setMostAmount(double mostAmount) {
		MostAmount = mostAmount;
	}

}
