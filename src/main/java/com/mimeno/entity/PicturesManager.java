/*
 * Turns parsed picture news data into PicNewsInfo objects through IMimeNoDataService. getThumblist
 * reads "thumbs", where each array is url, id and optional text, and returns a flat list.
 * getPictureList reads "pictures", where each array is a group of "<->"-joined url, id and text
 * strings, and returns one list per group. Both read parsed keys 0 through size-1.
 */
package com.mimeno.entity;

import android.content.Context;

import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * @Class: PicturesManager.java
 * @Description:  解析图片新闻  返回的数据
 */
public class PicturesManager {
	private IMimeNoDataService mxDataService = new MimeNoDataService();
	
	/**
	 *	获取并解析thumbs字符串,并转换成对象集合
	 */
	public List<PicNewsInfo> getThumblist(Context mContext){
		List<PicNewsInfo> list = new ArrayList<PicNewsInfo>();
		 
		//key-String[]数组
		Map<Integer,String[]>thumbMaps = mxDataService.getParsedMap(mContext, "thumbs");
		//解析thumbs
		try {
			Config.Log("zhangsan","PicturesManager has " + thumbMaps.size() +" thumb pictures");
			// 遍历map中每个value数组
			for (int i = 0; i < thumbMaps.size(); i++) {
				PicNewsInfo picNewsInfo = new PicNewsInfo();
				// 取出一个picture的url id txt
				picNewsInfo.setUrl(thumbMaps.get(i)[0]);
				picNewsInfo.setId(thumbMaps.get(i)[1]);
				// A third element is optional; without it the text is empty.
				picNewsInfo.setTxt(thumbMaps.get(i).length > 2 ? thumbMaps.get(i)[2] : "");
					list.add(picNewsInfo);
			}
		} catch (Exception e) {}
		
		return list;
	}
	
	public List<List<PicNewsInfo>> getPictureList(Context mContext){
		List<List<PicNewsInfo>> imgList = new ArrayList<List<PicNewsInfo>>();
		Map<Integer,String[]> pictureMaps = mxDataService.getParsedMap(mContext,"pictures");
		if(pictureMaps!=null){
			for(int a = 0;a<pictureMaps.size();a++){
				String[] imgString = pictureMaps.get(a);	
				
				List<PicNewsInfo> pics = new ArrayList<PicNewsInfo>();
				for(int b=0;b<imgString.length;b++){
					PicNewsInfo picNewsInfo = new PicNewsInfo();
					// 取出一个picture的url id txt
					String[] pictures = imgString[b].split("<->");
					picNewsInfo.setUrl(pictures[0]);
					// Missing parts are handled by the catch below. For "u<->7", reading index 2
					// throws, so the text becomes empty and the id stays "7". For "u" alone, both
					// id and text become empty.
					try {
						picNewsInfo.setId(pictures[1]);
						picNewsInfo.setTxt(pictures[2]);
					}catch(Exception e) {
						picNewsInfo.setTxt("");
						if (pictures.length < 2) {
							picNewsInfo.setId("");
						}
					}
					pics.add(picNewsInfo);
				}
				imgList.add(pics);
			}
		}
		return imgList;
	}
	
}
