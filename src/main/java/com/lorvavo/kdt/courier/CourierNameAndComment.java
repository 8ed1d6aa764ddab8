package com.lorvavo.kdt.courier;

/**
 * A courier as offered in the pickers: its id, a display name such as "公司 - 快递员(星级)" and
 * its phone.
 */
public class CourierNameAndComment {

	private String id;
	private String name;
	private String phone;

	public CourierNameAndComment(String id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public String toString() {
		return name;
	}
}
