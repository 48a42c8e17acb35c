package com.mimeno.entity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * 
 * 
 * @Class: MyOverlayItem.java
 * @Description: 实现的Overlay的 Item
 */
public class MyOverlayItem extends OverlayItem{
	/**
	 * Links the map marker back to its LocalNews record.
	 */
	public LocalNews localNews;
	public MyOverlayItem(GeoPoint p, String title, String snippet,LocalNews localNews) {
		super(p, title, snippet);
		this.localNews=localNews;
	}
}
