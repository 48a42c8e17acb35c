/*
 * Turns the parsed "imsgs" data into a map from channel id to that channel's ImsgInfo entries.
 * Each parsed value is a string array whose first element starts with the channel id before "<->".
 * Every later element holds seven "<->"-separated fields in the order id, title, url, img, type,
 * lo, ce.
 */
package com.mimeno.entity;

import android.content.Context;

import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.utils.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 * @Class: ImsgManager.java
 * @Description: 解析返回的imsg数据
 */
public class ImsgManager {

	private IMimeNoDataService mxDataService;
	private Map<Integer, String[]> imsgsInfos;
	
	/**
	 * 解析imsg数据
	 */
	public Map<String, ImsgInfo[]> getImsgInfo(Context mContext){
		mxDataService= new MimeNoDataService();
		
		imsgsInfos = mxDataService.getParsedMap(mContext,"imsgs");
		Map<String, ImsgInfo[]>imsgMap = new HashMap<String, ImsgInfo[]>();

		if(imsgsInfos!=null){
			// Parsed keys are looked up as 0 through size-1, so the map has to use consecutive
			// integer keys starting at zero.
			for(int i=0;i<imsgsInfos.size();i++){
				String[] imsgs = imsgsInfos.get(i);
				// The header element is not counted, so an array holding only the header gives an
				// empty ImsgInfo array for that channel.
				ImsgInfo[] info = new ImsgInfo[imsgs.length - 1];
				for(int j=1;j<imsgs.length;j++){
					// An item with fewer than seven parts throws ArrayIndexOutOfBoundsException,
					// which escapes getImsgInfo.
					String[] imsg = imsgs[j].split("<->");
					ImsgInfo imsginfo = new ImsgInfo();
					imsginfo.id = imsg[0];
					imsginfo.title = imsg[1];
					imsginfo.url = imsg[2];
					imsginfo.img = imsg[3];
					imsginfo.type = imsg[4];
					imsginfo.lo = imsg[5];
					imsginfo.ce = imsg[6];
					info[j-1]=imsginfo;
				}
				
				// 频道id
				Config.Log("zhangsan", "ImsgManager chanel " + imsgs[0].split("<->")[0] + " has imsg");
				// If two arrays start with the same channel id, the later one replaces the earlier
				// entry.
				imsgMap.put(imsgs[0].split("<->")[0],info);
			}
		}
		return imsgMap;
	}
	
	public class ImsgInfo{
		public String id;	//id
		public String title;
		public String url;
		public String img;
		public String type;
		public String lo;
		public String ce;
	}
}
