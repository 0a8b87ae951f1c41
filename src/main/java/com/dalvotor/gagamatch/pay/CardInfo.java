/*
 * Serializable holder for one saved card in which every field is a String that starts as "" rather
 * than null. A card built field by field can therefore be shown or posted before all its parts are
 * set. Its getters and setters add no checks or formatting.
 */
package com.dalvotor.gagamatch.pay;

import java.io.Serializable;

/**
 * A saved credit card, as the server lists it under "List" (GET /CardInfo) and as AddCardActivity
 * posts it. Passed between the pay screens as the "cardinfo" extra.
 */
public class CardInfo implements Serializable {

	/**
	 * Fixed at 1 so the serialized form carried in the "cardinfo" extra reads back as this class
	 * on the receiving screen.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String cardNumber = "";
	private String creditholderName = "";
	/** "VISA", "Master" or "JCB". */
	private String orgCode = "";
	private String securityCode = "";
	/**
	 * Month and year are held as separate strings in whatever form they were set; nothing here
	 * pads or validates them.
	 */
	private String cardExpirationMonth = "";
	private String cardExpirationYear = "";
	private String telephone = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCreditholderName() {
		return creditholderName;
	}

	public void setCreditholderName(String creditholderName) {
		this.creditholderName = creditholderName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getCardExpirationMonth() {
		return cardExpirationMonth;
	}

	public void setCardExpirationMonth(String cardExpirationMonth) {
		this.cardExpirationMonth = cardExpirationMonth;
	}

	public String getCardExpirationYear() {
		return cardExpirationYear;
	}

	public void setCardExpirationYear(String cardExpirationYear) {
		this.cardExpirationYear = cardExpirationYear;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
