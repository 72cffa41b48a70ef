/*
 * Serializable record of one card payment: login and purchase credentials, card details and
 * expiry, amount, currency, session and transaction identifiers, and the response fields filled in
 * afterwards. Setters store values unchanged. Most String getters pass through the private
 * toString helper and turn null into an empty string, so callers can concatenate or compare them
 * directly. Six getters return the raw field and may give null: cvc2, username, password, score,
 * purchasePassword and transactionId.
 */
package com.calmevia.entity;

import java.io.Serializable;

public class Transaction implements Serializable{

	/**
	 * Must stay unchanged for earlier serialized Transaction objects to remain readable.
	 */
	private static final long serialVersionUID = -3328978995941486893L;
	
	private String dataExpiry, currency, cvc2;
	/**
	 * ExpiryMonth and ExpiryYear start with a capital letter, so their setters assign them without
	 * this.
	 */
	private String username, password, score, sessionId, transactionId, amount,
			authCode, cardName, cardNumber, responseText, responseState, txnType, ExpiryMonth, ExpiryYear, txnRefType, transactionResult;
	/**
	 * Primitive, so an unset card type reads as 0 rather than null.
	 */
	private int cardType;
	private String purchasePassword; 
	/**
	 * The accessor isEnableAddBillCard and the setter setEnableAddBillCard give the bean property
	 * the name enableAddBillCard, without the is prefix.
	 */
	private boolean isEnableAddBillCard;
	private String billingId;
	
	/**
	 * Like cardType, defaults to 0 until setStatus is called.
	 */
	private int status;
	private String responseCode;
	
		
	public String getCvc2() {
		return cvc2;
	}

	public void setCvc2(String cvc2) {
		this.cvc2 = cvc2;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
	
	public String getPurchasePassword() {
		return purchasePassword;
	}

	public void setPurchasePassword(String purchasePassword) {
		this.purchasePassword = purchasePassword;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getBillingId() {
		// A billing id that was never set comes back as "" instead of null.
		return toString(billingId);
	}

	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}

	public boolean isEnableAddBillCard() {
		return isEnableAddBillCard;
	}

	public void setEnableAddBillCard(boolean isEnableAddBillCard) {
		this.isEnableAddBillCard = isEnableAddBillCard;
	}
	
	public String getCardNumber() {
		return toString(cardNumber);
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public String getTransactionResult() {
		return toString(transactionResult);
	}

	public void setTransactionResult(String transactionResult) {
		this.transactionResult = transactionResult;
	}

	public String getTxnRefType() {
		return toString(txnRefType);
	}

	public void setTxnRefType(String txnRefType) {
		this.txnRefType = txnRefType;
	}

	public String getExpiryYear() {
		return toString(ExpiryYear);
	}

	public void setExpiryYear(String expiryYear) {
		// The parameter differs from the field only in case, so no this qualifier is needed to
		// reach the field.
		ExpiryYear = expiryYear;
	}

	public String getExpiryMonth() {
		return toString(ExpiryMonth);
	}

	public void setExpiryMonth(String expiryMonth) {
		ExpiryMonth = expiryMonth;
	}

	public String getTxnType() {
		return toString(txnType);
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}

	public String getTransactionId() {
		// Unlike sessionId and the other response fields, this returns the field as stored and can
		// be null.
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getSessionId() {
		return toString(sessionId);
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getResponseCode() {
		return toString(responseCode);
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseText() {
		return toString(responseText);
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public String getResponseState() {
		return toString(responseState);
	}

	public void setResponseState(String responseState) {
		this.responseState = responseState;
	}

	public String getAmount() {
		return toString(amount);
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAuthCode() {
		return toString(authCode);
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCardName() {
		return toString(cardName);
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCurrency() {
		return toString(currency);
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDataExpiry() {
		return toString(dataExpiry);
	}

	public void setDataExpiry(String dataExpiry) {
		this.dataExpiry = dataExpiry;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Takes an argument, so it overloads rather than overrides Object.toString; only the getters
	 * in this class call it.
	 */
	private String toString(String str){
		// For example, null gives "" and "12.50" is returned as is.
		return str==null? "" : str;
	}

}
