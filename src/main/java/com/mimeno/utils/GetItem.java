/*
 * Shares one static LocalNews list; setItem clears the previous list in place, so holders of it
 * see it empty, then stores the new one.
 */
package com.mimeno.utils;

import com.mimeno.entity.LocalNews;

import java.util.List;

public class GetItem {
	private static List<LocalNews> items;
	
	public static List<LocalNews> getItem(){
		return items;
	}
	
	public static void setItem(List<LocalNews> i){
		if(items!=null)
			items.clear();
		items = i;
	}
}
