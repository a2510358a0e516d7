/*
 * A plain holder for one alarm row. Every field is a String, including time, id and state, so
 * callers parse them as needed. Only subject has a setter; the other fields are fixed by the
 * six-argument constructor.
 */
package com.dratabex.alarm.model;

/**
 * 报警信息 (RF_Charge_T_Alarm); subject is the alarm type.
 */
public class Alarm {
	private String parkname;
	private String time;
	private String subject;
	private String content;
	private String id;
	private String state;

	/**
	 * Leaves every field null.
	 */
	public Alarm() {
	}

	public Alarm(String parkname, String time, String subject, String content, String id, String state) {
		this.parkname = parkname;
		this.time = time;
		this.subject = subject;
		this.content = content;
		this.id = id;
		this.state = state;
	}

	public String getParkname() {
		return parkname;
	}

	public String getTime() {
		return time;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}
}
