/*
 * Holds one comment on a courier, filled through its setters. The two ratings, start and leave,
 * are plain ints with no range check. The date is a Date, not text.
 */
package com.lorvavo.kdt.bean;

import java.util.Date;

/**
 * One comment on a courier, with its two ratings.
 */
public class CommentDetail {

	private String userCode;
	private String orderCode;
	private String type;
	private String nickName;
	private Date date;
	/**
	 * This rating is read back through getStart, as the setter names it.
	 */
	private int start;
	private int leave;
	private String content;

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLeave() {
		return leave;
	}

	public void setLeave(int leave) {
		this.leave = leave;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
