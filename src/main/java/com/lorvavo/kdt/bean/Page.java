/*
 * One page of results plus paging data. count is the total reported for the whole list, so it can
 * be larger than the size of list. avgStart and avgLeave are set only where the ratings apply.
 */
package com.lorvavo.kdt.bean;

import java.util.List;

/**
 * One page of a paged list, with the total count and, for comments, the average ratings.
 */
public class Page<T> {

	private String searchTime;
	private int count;
	private List<T> list;
	private int avgStart;
	private int avgLeave;

	public String getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(String searchTime) {
		this.searchTime = searchTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getAvgStart() {
		return avgStart;
	}

	public void setAvgStart(int avgStart) {
		this.avgStart = avgStart;
	}

	public int getAvgLeave() {
		return avgLeave;
	}

	public void setAvgLeave(int avgLeave) {
		this.avgLeave = avgLeave;
	}
}
