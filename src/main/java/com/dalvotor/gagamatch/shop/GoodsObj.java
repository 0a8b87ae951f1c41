package com.dalvotor.gagamatch.shop;

/**
 * 商城商品: one goods entry with its title and icon URL.
 */
public class GoodsObj {
	public String title;//名称
	public String iconUrl;//图标地址
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
