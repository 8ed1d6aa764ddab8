/*
 * Describes one delivery contact from the server, which is either an individual courier or a
 * distribution site, chosen by the type field. Most fields are public and also have getters and
 * setters. isCourier decides which name and id the contact exposes. The object is Serializable so
 * that it can be passed whole between screens.
 */
package com.lorvavo.kdt.courier;

import android.text.TextUtils;

import java.io.Serializable;

public class Courier implements Serializable {

	/**
	 * Fixed so that serialized instances passed between components keep matching this class.
	 */
	private static final long serialVersionUID = 8348812529035403746L;

	public String cid;// 用户ID
	public String phone;// 电话
	public String img;// 头像图片
	public String name;// 姓名
	public String companyName;// 公司名
	public String sendArea;// 配送范围
	public String distance;// 距离
	public String siteId;// 分拨中心
	public String siteName;// 分拨中心名称
	public String type;
	public String att;
	/**
	 * Toggled in place by the list adapter after a successful favourite add or delete request.
	 */
	public boolean favourite;
	public String orderFlag;
	public String companyCode;
	private String courierCode;
	// 是否可以打电话
	private boolean callPhone;
	private String attStatus;
	private int aveStar;
	private int aveLevel;
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getAveStar() {
		return aveStar;
	}

	public void setAveStar(int aveStar) {
		this.aveStar = aveStar;
	}

	public int getAveLevel() {
		return aveLevel;
	}

	public void setAveLevel(int aveLevel) {
		this.aveLevel = aveLevel;
	}

	public String getAttStatus() {
		return attStatus;
	}

	public void setAttStatus(String attStatus) {
		this.attStatus = attStatus;
	}

	public boolean isCallPhone() {
		return callPhone;
	}

	public void setCallPhone(boolean callPhone) {
		this.callPhone = callPhone;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getSendArea() {
		return sendArea;
	}

	public void setSendArea(String sendArea) {
		this.sendArea = sendArea;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAtt() {
		return att;
	}

	public void setAtt(String att) {
		this.att = att;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	public String getOrderFlag() {
		return orderFlag;
	}

	public void setOrderFlag(String orderFlag) {
		this.orderFlag = orderFlag;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCourierCode() {
		return courierCode;
	}

	public void setCourierCode(String courierCode) {
		this.courierCode = courierCode;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only type "A", in any letter case, counts as a courier; null or any other value means a
	 * site.
	 */
	public boolean isCourier() {
		return "A".equalsIgnoreCase(type);
	}

	/**
	 * An empty or null cid falls back to courierCode for couriers; otherwise couriers use cid. A
	 * site always yields siteId, for example a type "B" entry with cid "7" still returns siteId.
	 */
	public String getId() {
		return TextUtils.isEmpty(cid) ? isCourier() ? courierCode : siteId
				: isCourier() ? cid : siteId;
	}

	/**
	 * Orders are allowed only when orderFlag is "Y", in any case; null gives false.
	 */
	public boolean canTakeOrder() {
		return "Y".equalsIgnoreCase(orderFlag);
	}

	/**
	 * Returns siteName for sites, so it can differ from the name field set by setName.
	 */
	public String getName() {

		return isCourier() ? name : siteName;
	}

	/**
	 * Lists every field except keyword, with booleans and integers printed as their plain values.
	 */
	@Override
	public String toString() {
		return "Courier [cid=" + cid + ", phone=" + phone + ", img=" + img
				+ ", name=" + name + ", companyName=" + companyName
				+ ", sendArea=" + sendArea + ", distance=" + distance
				+ ", siteId=" + siteId + ", siteName=" + siteName + ", type="
				+ type + ", att=" + att + ", favourite=" + favourite
				+ ", orderFlag=" + orderFlag + ", companyCode=" + companyCode
				+ ", courierCode=" + courierCode + ", callPhone=" + callPhone
				+ ", attStauts=" + attStatus + ", aveStar=" + aveStar
				+ ", aveLevel=" + aveLevel + "]";
	}
}
