/*
 * One entry of NewsBody's lnode: the type, lp and sp attributes of a c element and its text, or a
 * group marker with type "100". The parser never sets lo.
 */
package com.mimeno.newsbody;

public class NewsNode {

	private String type;
	
	private String lo;

	private String lp;

	private String sp;

	private String characterTxt;

	public String getLo() {
		return lo;
	}

	public void setLo(String lo) {
		this.lo = lo;
	}

	public String getCharacterTxt() {
		return characterTxt;
	}

	public void setCharacterTxt(String characterTxt) {
		this.characterTxt = characterTxt;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLp() {
		return lp;
	}

	public void setLp(String lp) {
		this.lp = lp;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}
}
