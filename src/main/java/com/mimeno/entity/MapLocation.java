/*
 * Wraps a named map point, converting latitude and longitude in degrees to the integer
 * microdegrees GeoPoint expects.
 */
package com.mimeno.entity;

import com.google.android.maps.GeoPoint;

/**
 * 
 * @Class: MapLocation.java
 * @Description: 地图定位实体类
 */
public class MapLocation {
	private String name = "";
	
	private String id;
	private GeoPoint point;
	
	public MapLocation(String name,double lat, double lon) {
		this.name = name;
		// Multiplying by 1E6 and casting truncates toward zero; for example, 39.9876543 becomes
		// 39987654.
		this.point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
	
	
	public String getID(){
		return this.id;
	}
	
	public GeoPoint getPoint(){
		return this.point;
	}
	
	public String getName(){
		return this.name;
	}
}
