/*
 * A company's reference prices, same-city and inter-city, kept as text with a description.
 */
package com.lorvavo.kdt.bean;

/**
 * Reference prices of one company: same-city and inter-city.
 */
public class Refer {

	private String name;
	private String content;
	private String same;
	private String inter;

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSame() {
		return same;
	}

	public void setSame(String same) {
		this.same = same;
	}

	public String getInter() {
		return inter;
	}

	public void setInter(String inter) {
		this.inter = inter;
	}
}
