package com.dalvotor.gagamatch.me;

/**
 * One entry of "my translations": the source text, the translated text, the translation type and
 * time, the state (1 = translated), the letter type (0 text, 1 voice) and the voice path and
 * length in seconds.
 */
public class TranlationObject {
	public String transContent;//译文
	public String content;//原文
	public String transType;//翻译类型
	public String opTime;//时间
	public int state;//状态
	public int letterType;//0文字 1语音
	public String voicePath;//语音地址
	public int voiceTime;//语音时长
	public String getTransContent() {
		return transContent;
	}
	public void setTransContent(String transContent) {
		this.transContent = transContent;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getOpTime() {
		return opTime;
	}
	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getLetterType() {
		return letterType;
	}
	public void setLetterType(int letterType) {
		this.letterType = letterType;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public int getVoiceTime() {
		return voiceTime;
	}
	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}
}
