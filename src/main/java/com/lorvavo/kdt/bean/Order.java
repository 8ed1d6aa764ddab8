/*
 * Holds one order as plain text properties filled through setters. Nothing is parsed or checked
 * here, so a date, a price or a status keeps exactly the text it was given. Equality and hashing
 * use only the order code. A set or a list lookup therefore treats two copies of one order as the
 * same order even when their other fields differ, for example the status text of a newer page.
 */
package com.lorvavo.kdt.bean;

import java.util.Objects;

/**
 * An order as listed or quoted; every property is text. Two orders are equal when their codes
 * are, so a page fetched again can be recognised in a list.
 */
public class Order {

	/**
	 * The only identity of an order: equals and hashCode read nothing else.
	 */
	private String code;
	/**
	 * Kept as text, unlike the Date fields of the other beans, so it is shown as it was set.
	 */
	private String date;
	private String sendAddress;
	private String sendName;
	private String sendTel;
	private String receiverName;
	private String status;
	private String cancel;
	private String couriername;
	private String courierPhone;
	private String companyName;
	private String barCode;
	private String responseTime;
	private String appraiseStar;
	private String appraiseContent;
	/**
	 * The names nums, promotions and beforeNums are the same as the extras RequestToken puts for a
	 * MAP_ORDER reply.
	 */
	private String nums;
	private String urgentFlag;
	private String excompanyCode;
	private String excompanyName;
	private String searchCode;
	private String distance;
	private String money;
	private String promotions;
	private String beforeNums;
	private String local;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendTel() {
		return sendTel;
	}

	public void setSendTel(String sendTel) {
		this.sendTel = sendTel;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	public String getCouriername() {
		return couriername;
	}

	public void setCouriername(String couriername) {
		this.couriername = couriername;
	}

	public String getCourierPhone() {
		return courierPhone;
	}

	public void setCourierPhone(String courierPhone) {
		this.courierPhone = courierPhone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public String getAppraiseStar() {
		return appraiseStar;
	}

	public void setAppraiseStar(String appraiseStar) {
		this.appraiseStar = appraiseStar;
	}

	public String getAppraiseContent() {
		return appraiseContent;
	}

	public void setAppraiseContent(String appraiseContent) {
		this.appraiseContent = appraiseContent;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getUrgentFlag() {
		return urgentFlag;
	}

	public void setUrgentFlag(String urgentFlag) {
		this.urgentFlag = urgentFlag;
	}

	public String getExcompanyCode() {
		return excompanyCode;
	}

	public void setExcompanyCode(String excompanyCode) {
		this.excompanyCode = excompanyCode;
	}

	public String getExcompanyName() {
		return excompanyName;
	}

	public void setExcompanyName(String excompanyName) {
		this.excompanyName = excompanyName;
	}

	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPromotions() {
		return promotions;
	}

	public void setPromotions(String promotions) {
		this.promotions = promotions;
	}

	public void setBeforeNums(String beforeNums) {
		this.beforeNums = beforeNums;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	@Override
	public boolean equals(Object o) {
		// Any Order with an equal code matches, whatever its other fields. Two orders whose codes
		// are both null are also equal, because Objects.equals treats two nulls as equal. Anything
		// that is not an Order, null included, is never equal.
		return o instanceof Order && Objects.equals(code, ((Order) o).code);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal codes give equal hashes, and a null code gives 0.
		return Objects.hashCode(code);
	}
}
