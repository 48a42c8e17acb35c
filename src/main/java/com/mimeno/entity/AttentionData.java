/*
 * Plain holder for one column entry, filled field by field and read back as stored; nothing here
 * checks or derives a value.
 */
package com.mimeno.entity;

import android.graphics.Bitmap;

/**
 * 专栏（公众号）条目: io "1" means subscribed, url is the icon address.
 */
public class AttentionData {
	private String id;
	private String name;
	private String desc;
	private String io;
	private String url;
	/**
	 * allow is stored and returned unchanged.
	 */
	private String allow;
	/**
	 * Kept apart from url; it stays null until a caller sets it, even when url is known.
	 */
	private Bitmap bitmap;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getio() {
		return io;
	}

	public void setio(String io) {
		this.io = io;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAllow() {
		return allow;
	}

	public void setAllow(String allow) {
		this.allow = allow;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
