/*
 * Serializable holder for one emoticon package, passed whole to another activity as an Intent
 * extra. FaceDetailsActivity reads its names, id, price, purchase flag and emotion list to build
 * the face pages and the purchase request.
 */
package com.dalvotor.gagamatch.shop;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FaceObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String enpackagename;
	public String getEnpackagename() {
		return enpackagename;
	}

	public void setEnpackagename(String enpackagename) {
		this.enpackagename = enpackagename;
	}

	/**
	 * Each map describes one face. FaceDetailsActivity shows only the first 24 and passes the list
	 * to its grid adapters with start and end indices.
	 */
	private List<Map<String, String>> emotionList;
	
	public List<Map<String, String>> getEmotionList() {
		return emotionList;
	}

	public void setEmotionList(List<Map<String, String>> emotionList) {
		this.emotionList = emotionList;
	}

	private String packageid;
	private String packagename;
	/**
	 * The price is kept as text and shown unchanged in the buy label.
	 */
	private String gold;
	private String details;
	private String displayimg;

	/**
	 * When true, the detail screen shows the bought state and sets no buy handler.
	 */
	private boolean isbuy;

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getDisplayimg() {
		return displayimg;
	}

	public void setDisplayimg(String displayimg) {
		this.displayimg = displayimg;
	}

	public boolean isIsbuy() {
		return isbuy;
	}

	public void setIsbuy(boolean isbuy) {
		this.isbuy = isbuy;
	}

}
