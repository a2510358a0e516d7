/*
 * Command codes shared by device kinds: discovery, full configuration, reboot, MAC reset and
 * upgrade. 0xff is the largest one-byte value.
 */
package com.dratabex.mibiao.udp.model;

public class CommandInfoPubliceUdp {
	public static final int UDP_CMD_FindOnLine             = 0x1;
	public static final int UDP_CMD_ConfigAll              = 0x2;
	public static final int UDP_CMD_ReBoot                 = 0x3;
	public static final int UDP_CMD_ResetMac                = 0x22;
	public static final int UDP_CMD_DeviceUpgrade          = 0xff;
}
