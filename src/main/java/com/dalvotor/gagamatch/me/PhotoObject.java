package com.dalvotor.gagamatch.me;

/**
 * One photo of an album: its id and the display and preview image URLs, all stored as strings.
 */
public class PhotoObject {
	public String id;//图片id
	public String displayUrl;//大图地址
	public String previewUrl;//缩略图地址
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDisplayUrl() {
		return displayUrl;
	}
	public void setDisplayUrl(String displayUrl) {
		this.displayUrl = displayUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
}
