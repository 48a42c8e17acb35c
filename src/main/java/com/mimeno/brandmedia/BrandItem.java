package com.mimeno.brandmedia;

/**
 * One article of a brand's list (a msg of the brand getmsg answer).
 */
public class BrandItem {
	private String title;
	private String id;
	private String url;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
