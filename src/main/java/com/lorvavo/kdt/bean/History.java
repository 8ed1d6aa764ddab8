/*
 * Holds one past tracking lookup as three strings: the company name, the express code and the
 * search time, each read and written only through a plain getter and setter.
 */
package com.lorvavo.kdt.bean;

public class History {

	private String companyname;

	private String expresscode;

	private String searchtime;

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getExpresscode() {
		return expresscode;
	}

	public void setExpresscode(String expresscode) {
		this.expresscode = expresscode;
	}

	public String getSearchtime() {
		return searchtime;
	}

	public void setSearchtime(String searchtime) {
		this.searchtime = searchtime;
	}

}
