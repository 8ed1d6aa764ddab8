/*
 * One dated line of a parcel's tracking history, built either empty or with its time and text.
 */
package com.lorvavo.kdt.bean;

import java.util.Date;

/**
 * One event of a parcel's tracking log.
 */
public class ExpressLog {

	private Date time;
	private String content;

	/**
	 * Leaves both fields null until the setters are called.
	 */
	public ExpressLog() {
	}

	public ExpressLog(Date time, String content) {
		this.time = time;
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
