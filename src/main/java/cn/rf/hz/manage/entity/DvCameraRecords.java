/*
 * Serializable data holder with seven properties (record id, device type, device serial, written
 * data, operation time, operator id and note), each with a plain getter and setter and no checks.
 * Operation time is kept as a String, so nothing here parses or validates it. Setters accept null
 * for every field because all of them are object types.
 */
package cn.rf.hz.manage.entity;

import java.io.Serializable;

public class DvCameraRecords implements Serializable{
	
	/**
	 * Keeping this value fixed lets instances serialized earlier still deserialize after the class
	 * is rebuilt, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2865681681226839606L;
	
	private Integer RecordID;
	
	private Integer DeviceType;
	
	private String DeviceSerial;
	
	private String WriteData;
	
	private String OperationTime;
	
	private Integer OperatorID;
	
	private String Note;

	public Integer getRecordID() {
		return RecordID;
	}

	public void setRecordID(Integer recordID) {
		RecordID = recordID;
	}

	public Integer getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(Integer deviceType) {
		DeviceType = deviceType;
	}

	public String getDeviceSerial() {
		return DeviceSerial;
	}

	public void setDeviceSerial(String deviceSerial) {
		DeviceSerial = deviceSerial;
	}

	public String getWriteData() {
		return WriteData;
	}

	public void setWriteData(String writeData) {
		WriteData = writeData;
	}

	public String getOperationTime() {
		return OperationTime;
	}

	public void setOperationTime(String operationTime) {
		OperationTime = operationTime;
	}

	public Integer getOperatorID() {
		return OperatorID;
	}

	public void setOperatorID(Integer operatorID) {
		OperatorID = operatorID;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}
}
