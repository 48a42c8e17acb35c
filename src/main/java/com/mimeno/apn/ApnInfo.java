/*
 * Holds the id, APN value and type of one APN row. setType stores null as an empty string through
 * getValue, which subclasses also use so their string getters return "" instead of null.
 */
package com.mimeno.apn;

public class ApnInfo {
	protected String type;
	protected Integer id;
	protected String apn;
	public ApnInfo() {
		super();
	}
	
	public ApnInfo(Integer id, String apn, String type) {
		super();
		this.id = id;
		this.apn = apn;
		this.type = type;
	}

	public String getApn() {
		return apn;
	}
	public Integer getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	protected String getValue(String value){
		return value == null ? "" : value;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = getValue(type);
	}
	
}
