/*
 * Holds one message-centre entry. It is filled field by field through its setters and read back
 * through its getters, and no method does more than get or set a field.
 */
package com.dalvotor.sys.push;

/**
 * One notification of the message centre (a like, comment or reply on the user's post), as sent
 * by /InfomationCenter. Dates are already local time.
 */
public class MessageObject {

	/**
	 * Every field starts as the empty string, so a getter returns null only if its setter was
	 * given null, and a field never set reads as "".
	 */
	private String id = "";
	private String infomationContent = "";
	private String infomationImage = "";
	private String member = "";
	private String operateDate = "";
	private String operateLogo = "";
	private String operateName = "";
	/**
	 * type is kept as the raw string, and nothing here checks its value.
	 */
	private String type = "";
	private String relationId = "";
	private String operateContent = "";
	/**
	 * utcTime is stored as a separate string from operateDate, and nothing here converts between
	 * them.
	 */
	private String utcTime = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfomationContent() {
		return infomationContent;
	}

	public void setInfomationContent(String infomationContent) {
		this.infomationContent = infomationContent;
	}

	public String getInfomationImage() {
		return infomationImage;
	}

	public void setInfomationImage(String infomationImage) {
		this.infomationImage = infomationImage;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}

	public String getOperateLogo() {
		return operateLogo;
	}

	public void setOperateLogo(String operateLogo) {
		this.operateLogo = operateLogo;
	}

	public String getOperateName() {
		return operateName;
	}

	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getOperateContent() {
		return operateContent;
	}

	public void setOperateContent(String operateContent) {
		this.operateContent = operateContent;
	}

	public String getUtcTime() {
		return utcTime;
	}

	public void setUtcTime(String utcTime) {
		this.utcTime = utcTime;
	}
}
