package com.mimeno.brandmedia;

import java.util.List;

/**
 * One brand category (a ca of the getca answer) with its brands.
 */
public class Ca {
	private String st;
	private String id;
	private String txt;
	private List<Item> lItems;
	public void setSt(String st) {
		this.st = st;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public List<Item> getlItems() {
		return lItems;
	}
	public void setlItems(List<Item> lItems) {
		this.lItems = lItems;
	}
}
