/*
 * Command codes for meter devices, covering parking numbers, charge rules, community numbers and
 * geomagnetic sensors. They are stored as ints but sized for a one-byte command field.
 */
package com.dratabex.mibiao.udp.model;

public class CommandInfoMeterUdp {
	public static final int UDP_CMD_SetParkingNo                  = 0x04;
	public static final int UDP_CMD_QueryParkingNo                = 0x05;   
	/**
	 * Set and query are swapped compared with the parking-number pair: here set is 0x06 and query
	 * is 0x07.
	 */
	public static final int UDP_CMD_QueryChargeRule               = 0x07;
	public static final int UDP_CMD_SetChargeRule                 = 0x06;
	public static final int UDP_CMD_SetCommunityNo                = 0x08;//设置小区编码
	public static final int UDP_CMD_QueryCommunityNo              = 0x09;//查询小区编码
	public static final int UDP_CMD_QueryMoreGeomagnetic          = 0x90;//查询多个地磁状态
	public static final int UDP_CMD_QueryOneGeomagnetic           = 0x91;//查询单个地磁状态
	public static final int UDP_CMD_ResetGeomagnetic              = 0x92;//重置地磁
	public static final int UDP_CMD_SetGeomagneticSerialRelations = 0x93;//设置车位/报警/地磁序列号关系
	public static final int UDP_CMD_QueryGeomagneticSerialRelations= 0x94;//查询车位/报警/地磁序列号关系
	

}
