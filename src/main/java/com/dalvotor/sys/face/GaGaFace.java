package com.dalvotor.sys.face;

/**
 * One face of a downloaded face pack, as listed in the pack's xml: the key that stands for it in
 * a message and the url of its image.
 */
public class GaGaFace {

	private String key;
	private String url;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
