/*
 * Builds the weather update request string from the stored session id and a city value. The city
 * is either the caller's city id or the first entry of the saved weather preferences.
 */
package com.mimeno.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.utils.Config;
import com.mimeno.utils.IUtils;
import com.mimeno.utils.Utils;

import java.util.Map;

/**
 * 
 * 天气信息
 * 
 */
public class WeatherInfo {
	private Context context;
	private SharedPreferences settings;
	private IUtils utils;

	public WeatherInfo(Context context) {
		this.context = context;
		this.utils = new Utils();
		this.settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
	}

	/** 命令类型 **/
	private String cmd;
	/** 协议版本 **/
	private String pid;
	/** 会话ID **/
	private String sessionid;
	/** 市id **/
	private String city;

	private String getCmd() {
		cmd = "updateweather";
		return cmd;
	}

	private String getPid() {
		pid = Config.SERVER_PID;
		return pid;
	}

	private String getSessionid() {
		sessionid = settings.getString("sessionid", "");
		return sessionid;
	}

	/**
	 * Takes element 4 of the array stored under key 0. A missing key or a shorter array throws and
	 * is logged, and city falls back to its previous value or "".
	 */
	private String getCity() {
		try {
			Map<Integer, String[]> map = utils.parseSharedPreferences(context,
					"weather");
			city = map.get(0)[4];
		} catch (Exception e) {
			Config.Log("chenchaozheng", "WeatherInfo parseSharedPreferences has Exception " + e.toString());
		}
		return city == null ? "" : city;
	}

	//cityid可以为null
	public String getRequestStr(String cityid) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		sBuffer.append("pid=\"" + getPid() + "\" ");
		sBuffer.append("sessionid=\"" + getSessionid() + "\" ");
		// A null cityid means the stored city is used; any other value, even empty, is sent as
		// given.
		if(cityid==null){
			sBuffer.append("city=\"" + getCity() + "\"");
		}else{
			sBuffer.append("city=\"" + cityid + "\"");
		}
		sBuffer.append("/>");
		return sBuffer.toString();
	}

}
