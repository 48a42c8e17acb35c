/*
 * Plain public-field record with no behavior; callers set and read its fields directly.
 */
package com.mimeno.entity;

public class Tst {

	 public Integer id;
	
	 public String smallImg;
	
	 public String sortTitle;
	
	 public String largeImg;
	
	 public String longTitle;
	
	 public String brief;
	
	 public String url;
	
	 public String tstId;
	
}
