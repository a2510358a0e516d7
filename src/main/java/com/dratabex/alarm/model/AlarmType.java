/*
 * Plain holder for a subject label and an int count, with public fields plus getter and setter
 * pairs; AlarmTypeAdapter reads both for display.
 */
package com.dratabex.alarm.model;

public class AlarmType {
	public String subject;
	public int nubmer;

	public AlarmType() {
	}

	public AlarmType(String subject, int nubmer) {
		this.subject = subject;
		this.nubmer = nubmer;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getNubmer() {
		return nubmer;
	}

	public void setNubmer(int nubmer) {
		this.nubmer = nubmer;
	}

}
