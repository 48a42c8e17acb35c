/*
 * Holds one parsed message body: the lo, id and ce attributes of the cnt element, the ordered
 * content nodes, and the group data. It only stores values; NewsBodyUtil's parser fills it, and
 * isRead is never set by that parser.
 */
package com.mimeno.newsbody;

import java.util.List;
import java.util.Map;

public class NewsBody {

	private String lo;

	private String id;

	private String ce;

	/**
	 * Each map holds "relate", a List of RelateNode, and "size", its Integer length, one map per g
	 * element.
	 */
	private List<Map<String, Object>> rnode;

	/**
	 * Includes type "100" markers, in document order, at the positions where groups appear.
	 */
	private List<NewsNode> lnode;
	
	private String isRead;

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public List<Map<String, Object>> getRnode() {
		return rnode;
	}

	public void setRnode(List<Map<String, Object>> rnode) {
		this.rnode = rnode;
	}

	public String getLo() {
		return lo;
	}

	public void setLo(String lo) {
		this.lo = lo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCe() {
		return ce;
	}

	public void setCe(String ce) {
		this.ce = ce;
	}

	public List<NewsNode> getLnode() {
		return lnode;
	}

	public void setLnode(List<NewsNode> lnode) {
		this.lnode = lnode;
	}
}
