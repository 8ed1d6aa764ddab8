package com.lorvavo.kdt.courier;

import java.io.Serializable;

/**
 * A province, city or district: its administrative code (e.g. 110000) and name.
 */
public class City implements Serializable {

	public int id;
	public String name;

	public City(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The name, as the wheel pickers show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
