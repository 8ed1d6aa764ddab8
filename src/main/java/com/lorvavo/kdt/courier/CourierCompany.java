/*
 * An express company's code and name, filled through setters.
 */
package com.lorvavo.kdt.courier;

public class CourierCompany {

	private String companyCode;
	private String companyName;

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * The name, as the wheel pickers show it.
	 */
	@Override
	public String toString() {
		// Returns null until setCompanyName has been called.
		return companyName;
	}
}
