package com.lorvavo.kdt.courier;

import java.io.Serializable;

/**
 * A sender or receiver address of the address book; passed between screens as an extra.
 */
public class Address implements Serializable {

	public String id;// 服务器编号
	public String name;
	public String phone;
	public String detailAddress;
	public City province;
	public City city;
	public City area;
}
