/*
 * One entry of a group's relate list: either the heading from g's txt attribute, with ltp "5", or
 * a type "6" link with ltp, lid, lurl and its text.
 */
package com.mimeno.newsbody;

public class RelateNode{
	private String txt;
	
	private String ltp;
	
	private String lid;
	
	private String lurl;
	
	private String type;
	
	/**
	 * Returns the constant "6" whatever the type field holds.
	 */
	public String getType() {
		return "6";
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getLurl() {
		return lurl;
	}

	public void setLurl(String lurl) {
		this.lurl = lurl;
	}
}
