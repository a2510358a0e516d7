package com.dratabex.mibiao.udp.model;

/**
 * Where a device fetches its firmware from: the handset's upgrade server address and port.
 */
public class DeviceUpgradeInfo {
	/**
	 * Dotted IPv4 text. Null or empty is sent to the device as 0.0.0.0.
	 */
	public String ServerIP;
	public int ServerPort;

	public String getServerIP() {
		return ServerIP;
	}

	public void setServerIP(String serverIP) {
		ServerIP = serverIP;
	}

	public int getServerPort() {
		return ServerPort;
	}

	/**
	 * The port goes out as 2 bytes, so only values up to 65535 survive.
	 */
	public void setServerPort(int serverPort) {
		ServerPort = serverPort;
	}
}
