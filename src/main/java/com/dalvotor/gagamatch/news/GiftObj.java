/*
 * Plain holder for one gift entry in which every value, the gold price included, is kept as a
 * String, so callers parse numbers themselves. None of its setters check or convert what they are
 * given.
 */
package com.dalvotor.gagamatch.news;

/**
 * One gift of the shop: name, icon url, price in gold and id.
 */
public class GiftObj {

	private String name;
	private String icon;
	private String gold;
	private String giftid;
	private String minGold;
	private String integral;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getGiftid() {
		return giftid;
	}

	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}

	public void setMinGold(String minGold) {
		this.minGold = minGold;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
