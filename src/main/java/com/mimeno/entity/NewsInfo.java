/*
 * Plain holder for one news row, filled through setters and read through getters; nothing here is
 * parsed or checked. id is the only numeric field, and every other value stays the text it was set
 * from.
 */
package com.mimeno.entity;

/**
 * 一条新闻 (one meixunlist row)
 */
public class NewsInfo {
	/**
	 * An int, unlike tid and msgid, which stay strings.
	 */
	private int id;
	private String tid;
	private String title;
	private String brief;
	private String top;
	private String idate;
	private String img;
	private String url;
	/**
	 * Kept as text, so a reader compares strings rather than booleans.
	 */
	private String isread;
	private String lo;
	private String created;
	private String from1;
	private String msgid;
	private String date;
	private String ce;
	private String tc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getIdate() {
		return idate;
	}

	public void setIdate(String idate) {
		this.idate = idate;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getLo() {
		return lo;
	}

	public void setLo(String lo) {
		this.lo = lo;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getFrom1() {
		return from1;
	}

	public void setFrom1(String from1) {
		this.from1 = from1;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	/**
	 * date, ce and tc have setters but no getters, so code outside can store them but not read
	 * them back.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public void setCe(String ce) {
		this.ce = ce;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}
}
