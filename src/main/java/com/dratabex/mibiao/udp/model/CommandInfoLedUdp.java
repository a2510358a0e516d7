/*
 * Command codes for LED display devices, kept as int constants. The frame builders cast Command to
 * a single byte, and every value here fits in one.
 */
package com.dratabex.mibiao.udp.model;

public class CommandInfoLedUdp {
	public static final int UDP_CMD_QueryDeviceState       = 0x4;
	public static final int UDP_CMD_SetLedText             = 0x5;
	public static final int UDP_CMD_SetLedNumber           = 0x6;
	public static final int UDP_CMD_SetLedTextBright       = 0x7;
	public static final int UDP_CMD_SetLedNumberBright     = 0x8;
	public static final int UDP_CMD_SetLedID               = 0x9;
	public static final int UDP_CMD_GetLedID               = 0xA;
	public static final int UDP_CMD_TestLed                = 0x10;
}
