/*
 * Plain holder for one located news item; lat and lon default to 0.0 and id to 0 until assigned.
 */
package com.mimeno.entity;

public class LocalNews{
	public String ce;
	public String cid;
	public String cimg;
	public String coordinate;
	public String date;
	public int id;
	public String idate;
	public String isread;
	public String msgid;
	public String title;
	public String top;
	public String url;
	public double lat,lon;
}
