package com.dalvotor.gagamatch.me;

/**
 * One received gift: the sender's name and head picture, the time, the gift image and name, its
 * level and type, and the server time of the reply, all stored as strings.
 */
public class GiftObject {
	public String name;//发出者昵称
	public String headerUrl;//发出者头像
	public String time;//收到时间
	public String giftimg;//礼物图片
	public String title;//礼物名称
	public String level;//等级
	public String type;//类型
	public String utctime;//服务器时间
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeaderUrl() {
		return headerUrl;
	}
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getGiftimg() {
		return giftimg;
	}
	public void setGiftimg(String giftimg) {
		this.giftimg = giftimg;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUtctime() {
		return utctime;
	}
	public void setUtctime(String utctime) {
		this.utctime = utctime;
	}
}
