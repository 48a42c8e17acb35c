/*
 * Plain holder for one column news item; the constructor starts every string field as an empty
 * string except img and top, which stay null until assigned.
 */
package com.mimeno.entity;

/**
 * @Class: ColumnNewsInfo.java
 * @Description:  专栏新闻实体类
 */
public class ColumnNewsInfo {
	public String tid;  //频道id
	public String url;
	public String title;
	public String brief;
	public String img;
	public String top;
	public String from;
	public String idate;
	public String lo;
	public String id;
	public String ce;
	
	public ColumnNewsInfo(){
		this.tid = "";
		this.url = "";
		this.title = "";
		this.brief = "";
		this.from = "";
		this.idate = "";
		this.lo = "";
		this.id = "";
		this.ce = "";
	}

}
