/*
 * Holds one page of brand messages: the tab id, two stamps and a more-flag taken from a resp
 * element, plus the parsed message items.
 */
package com.mimeno.brandmedia;

import java.util.List;

public class BrandListItem {
	private String tabid;
	private String msgstamp;
	private String hisstamp;
	private String ismore;
	/**
	 * Stays null unless parseBrandList closed a msgs element after reading at least one msg.
	 */
	private List<BrandItem> lBrandItems;
	public String getIsmore() {
		return ismore;
	}
	public void setIsmore(String ismore) {
		this.ismore = ismore;
	}
	public String getTabid() {
		return tabid;
	}
	public void setTabid(String tabid) {
		this.tabid = tabid;
	}
	public String getMsgstamp() {
		return msgstamp;
	}
	public void setMsgstamp(String msgstamp) {
		this.msgstamp = msgstamp;
	}
	public String getHisstamp() {
		return hisstamp;
	}
	public void setHisstamp(String hisstamp) {
		this.hisstamp = hisstamp;
	}
	public List<BrandItem> getlBrandItems() {
		return lBrandItems;
	}
	public void setlBrandItems(List<BrandItem> lBrandItems) {
		this.lBrandItems = lBrandItems;
	}
	
	

}
