/*
 * Plain holder for one focus news item; the constructor starts every string field as an empty
 * string rather than null.
 */
package com.mimeno.entity;

/**
 * @Class: KeyMsg.java
 * @Description: 焦点新闻实体类
 */
public class KeyMsg {
	public String url;
	public String title;
	public String date;
	public String idate;
	public String lo;
	public String id;
	public String kw;

	public KeyMsg() {
		this.url = "";
		this.title = "";
		this.date = "";
		this.idate = "";
		this.lo = "";
		this.id = "";
		this.kw = "";
	}

}
