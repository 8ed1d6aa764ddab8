/*
 * A message with its id, time and text; the id can be set but is never read back here.
 */
package com.lorvavo.kdt.bean;

import java.util.Date;

public class Message {

	private String id;
	private Date time;
	private String content;

	public void setId(String id) {
		this.id = id;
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
