/*
 * Carries one chat message as plain strings so it can be stored, shown and passed between
 * components. Implementing Serializable is what lets ChatService read it back with
 * getSerializableExtra from a "REPLY" intent. The setters store values exactly as given, so any
 * field never set stays null; this differs from ContactsObject, which defaults to "".
 */
package com.dalvotor.gagamatch.chat;

import java.io.Serializable;

/**
 * 聊天消息。One chat record as saved in T_CHAT_RECORD and posted as a letter. contenttype: "0" text,
 * "1" picture, "2" system/gift, "5" voice; state: "1" sending, "0" sent, "2" failed; isSee "0" unread.
 */
public class MessageObject implements Serializable {

	/**
	 * Declaring serialVersionUID stops the runtime from computing one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the record's id, stored as a string like every other field.
	 */
	private String recordid;
	private String title;
	private String content;
	private String receiver;
	private String receiverheadurl;
	private String sender;
	private String senderheadurl;
	/**
	 * The chat search list and the service notification show "1" and "5" as bracketed picture and
	 * voice labels instead of the content.
	 */
	private String contenttype;
	private String isSee;
	/**
	 * Each state value is a plain string, so callers compare it with equals rather than as a
	 * number.
	 */
	private String state;
	/**
	 * Holds createtime exactly as stored; the chat search list converts this kind of value for
	 * display with Util.getLocalDataTime.
	 */
	private String createtime;
	private String updatetime;
	private String hastranslate;
	private String isonlist;
	private String image;
	private String voiceurl;
	private String voicetime;
	private String voicelanguage;
	private String voiceresult;
	private String transtype;
	private String transguid;
	private String transcontent;

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverheadurl() {
		return receiverheadurl;
	}

	public void setReceiverheadurl(String receiverheadurl) {
		this.receiverheadurl = receiverheadurl;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderheadurl() {
		return senderheadurl;
	}

	public void setSenderheadurl(String senderheadurl) {
		this.senderheadurl = senderheadurl;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getIsSee() {
		return isSee;
	}

	public void setIsSee(String isSee) {
		this.isSee = isSee;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getHastranslate() {
		return hastranslate;
	}

	public void setHastranslate(String hastranslate) {
		this.hastranslate = hastranslate;
	}

	public String getIsonlist() {
		return isonlist;
	}

	public void setIsonlist(String isonlist) {
		this.isonlist = isonlist;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}

	public String getVoicetime() {
		return voicetime;
	}

	public void setVoicetime(String voicetime) {
		this.voicetime = voicetime;
	}

	public String getVoicelanguage() {
		return voicelanguage;
	}

	public void setVoicelanguage(String voicelanguage) {
		this.voicelanguage = voicelanguage;
	}

	public String getVoiceresult() {
		return voiceresult;
	}

	public void setVoiceresult(String voiceresult) {
		this.voiceresult = voiceresult;
	}

	public String getTranstype() {
		return transtype;
	}

	public void setTranstype(String transtype) {
		this.transtype = transtype;
	}

	public String getTransguid() {
		return transguid;
	}

	public String getTranscontent() {
		return transcontent;
	}

}
