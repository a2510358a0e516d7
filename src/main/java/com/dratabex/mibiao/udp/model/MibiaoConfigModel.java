/*
 * Carries one device's configuration as public fields with matching getters and setters. It covers
 * identity (MAC, old MAC, serial number, version, device number), parking-lot number, the device's
 * own address and port, a main server, a third-party server, wifi settings, heartbeat interval,
 * and subnet mask, gateway and two DNS servers. Addresses are kept as strings exactly as given.
 * Nothing here parses, validates or fills defaults, so every String starts null, every number
 * starts at 0 and the boolean starts false.
 */
package com.dratabex.mibiao.udp.model;

public class MibiaoConfigModel {

	public String MAC;
	/**
	 * Separate from MAC: the class never copies one into the other, so a caller must set each one.
	 */
	public String OldMAC;
	public String SerialNumber;
	public String Version;
	public String DeviceNo;
	/**
	 * ParkingLotNo is an int while DeviceNo is a String, so only the device number can keep
	 * leading zeros or letters.
	 */
	public int ParkingLotNo;
	public String DeviceIp;
	/**
	 * Ports are plain ints with no range check, so values outside 0 to 65535 are held unchanged.
	 */
	public int DevicePort;
	/**
	 * A byte here, whereas SendTcpData keeps its own DeviceType as a String that it encodes to
	 * bytes.
	 */
	public byte DeviceType;
	public String ServerIP;
	public int ServerPort;
	public int ServerType;
	public String ServerNo;// 服务端编码
	public int TDType;// 三方类型 0、不启用，1、天地伟业，2、蚁视(大华)
	public String TDServerIP;// 三方服务器地址 (为蚁视时是组播地址）
	public int TDServerPort;// 三方服务器端口
	public String WifiIp;// WifiIp地址 ，某些设备不需要设置
	public boolean IsServer;// 是否Wifi Ap
	public String WifiName;
	/**
	 * An int, so only numeric values fit and leading zeros are not kept.
	 */
	public int WifiPassword;
	public int WifiPort;
	public String WifiServerIP;
	public int WifiServerPort;
	/**
	 * Only the number is stored; this class sets no unit for it.
	 */
	public int HeartbeatInterval;// 心跳包间隔时间
	public String SubnetMask;
	public String DefaultGateway;
	public String DNS1;
	public String DNS2;

	public String getSubnetMask() {
		return SubnetMask;
	}

	public void setSubnetMask(String subnetMask) {
		SubnetMask = subnetMask;
	}

	public String getDefaultGateway() {
		return DefaultGateway;
	}

	public void setDefaultGateway(String defaultGateway) {
		DefaultGateway = defaultGateway;
	}

	public String getDNS1() {
		return DNS1;
	}

	public void setDNS1(String dNS1) {
		DNS1 = dNS1;
	}

	public String getDNS2() {
		return DNS2;
	}

	public void setDNS2(String dNS2) {
		DNS2 = dNS2;
	}

	/**
	 * Returns the raw byte. Java bytes are signed, so a code above 0x7F reads as negative.
	 */
	public byte getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(byte deviceType) {
		DeviceType = deviceType;
	}

	public String getDeviceNo() {
		return DeviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		DeviceNo = deviceNo;
	}

	public int getParkingLotNo() {
		return ParkingLotNo;
	}

	public void setParkingLotNo(int parkingLotNo) {
		ParkingLotNo = parkingLotNo;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getOldMAC() {
		return OldMAC;
	}

	public void setOldMAC(String oldMAC) {
		OldMAC = oldMAC;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String mAC) {
		MAC = mAC;
	}

	public String getDeviceIp() {
		return DeviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		DeviceIp = deviceIp;
	}

	public int getDevicePort() {
		return DevicePort;
	}

	public void setDevicePort(int devicePort) {
		DevicePort = devicePort;
	}

	public String getServerIP() {
		return ServerIP;
	}

	public void setServerIP(String serverIP) {
		ServerIP = serverIP;
	}

	public int getServerPort() {
		return ServerPort;
	}

	public void setServerPort(int serverPort) {
		ServerPort = serverPort;
	}

	public int getServerType() {
		return ServerType;
	}

	public void setServerType(int serverType) {
		ServerType = serverType;
	}

	public String getServerNo() {
		return ServerNo;
	}

	public void setServerNo(String serverNo) {
		ServerNo = serverNo;
	}

	public int getTDType() {
		return TDType;
	}

	public void setTDType(int tDType) {
		TDType = tDType;
	}

	public String getTDServerIP() {
		return TDServerIP;
	}

	public void setTDServerIP(String tDServerIP) {
		TDServerIP = tDServerIP;
	}

	public int getTDServerPort() {
		return TDServerPort;
	}

	public void setTDServerPort(int tDServerPort) {
		TDServerPort = tDServerPort;
	}

	public String getWifiIp() {
		return WifiIp;
	}

	public void setWifiIp(String wifiIp) {
		WifiIp = wifiIp;
	}

	public boolean isIsServer() {
		return IsServer;
	}

	public void setIsServer(boolean isServer) {
		IsServer = isServer;
	}

	public String getWifiName() {
		return WifiName;
	}

	public void setWifiName(String wifiName) {
		WifiName = wifiName;
	}

	public int getWifiPassword() {
		return WifiPassword;
	}

	/**
	 * Takes and returns an int to match the field, so a password cannot be passed as text.
	 */
	public void setWifiPassword(int wifiPassword) {
		WifiPassword = wifiPassword;
	}

	public int getWifiPort() {
		return WifiPort;
	}

	public void setWifiPort(int wifiPort) {
		WifiPort = wifiPort;
	}

	public String getWifiServerIP() {
		return WifiServerIP;
	}

	public void setWifiServerIP(String wifiServerIP) {
		WifiServerIP = wifiServerIP;
	}

	public int getWifiServerPort() {
		return WifiServerPort;
	}

	public void setWifiServerPort(int wifiServerPort) {
		WifiServerPort = wifiServerPort;
	}

	public int getHeartbeatInterval() {
		return HeartbeatInterval;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		HeartbeatInterval = heartbeatInterval;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

}
