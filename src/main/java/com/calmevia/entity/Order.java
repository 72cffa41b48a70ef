/*
 * Mutable bag of order fields, all strings except the purchase-password flag, filled through
 * setters and read through getters. It is Serializable so that a whole Order can be put into an
 * Intent extra, and every field must stay serializable for that to keep working.
 */
package com.calmevia.entity;

import java.io.Serializable;

/**
 * An order from the server: a pending order, a history row or a credit record. Travels in Intent
 * extras.
 */
public class Order implements Serializable {

	/**
	 * Fixed at 1, so a serialized Order still reads back after compatible field changes; change it
	 * only when older forms must be refused.
	 */
	private static final long serialVersionUID = 1L;

	private String id, merchant, merchantId, merchantName, address, imgUrl, scoreImgUrl;
	/**
	 * Amounts, points, status and date are kept as the server's text rather than parsed, so
	 * comparing or summing them needs parsing first.
	 */
	private String total, scores, status, created, orderType;
	private String bankName, username, password, bankImgUrl;
	/**
	 * A primitive, so an Order that is never given this value reads false.
	 */
	private boolean inputPurchasePassword;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getScoreImgUrl() {
		return scoreImgUrl;
	}

	public void setScoreImgUrl(String scoreImgUrl) {
		this.scoreImgUrl = scoreImgUrl;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBankImgUrl() {
		return bankImgUrl;
	}

	public void setBankImgUrl(String bankImgUrl) {
		this.bankImgUrl = bankImgUrl;
	}

	public boolean isInputPurchasePassword() {
		return inputPurchasePassword;
	}

	public void setInputPurchasePassword(boolean inputPurchasePassword) {
		this.inputPurchasePassword = inputPurchasePassword;
	}
}
