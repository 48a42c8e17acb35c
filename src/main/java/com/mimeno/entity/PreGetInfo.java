/*
 * Builds the "preget" request as a self-closing XML element. It carries the command, server pid,
 * and the session id and cache id saved in the "mimenoPrefs" preferences. The mids attribute is
 * sent as an empty string whenever mids is null.
 */
package com.mimeno.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.utils.Config;

/**
 * 
 * @Class: PreGetInfo.java
 * @Description: 预存发送包
 */
public class PreGetInfo {
	private String cmd, pid, sessionid,cachid, mids;
	
	private SharedPreferences settings;


	public PreGetInfo(Context context) {
		this.settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
	}

	// cmd属性
	private String getCmd() {
		cmd = "preget";
		return cmd;
	}

	// pid属性
	private String getPid() {
		pid = Config.SERVER_PID;
		return pid;
	}

	// sessionid属性
	private String getSessionid() {
		sessionid = settings.getString("sessionid", "");

		return sessionid;
	}
	

	// cachid属性
	private String getCachid() {
		// The value is read from the preference key "cacheid" and sent as the cacheid attribute;
		// it is empty when nothing is stored.
		cachid = settings.getString("cacheid", "");
		return cachid;
	}


	// mids 属性
	private String getMids() {
		if(mids == null) {
			mids = "";
		}
		return mids;
	}

	// 获取请求字符串
	public String getRequestStr() {

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		stringBuffer.append("pid=\"" + getPid() + "\" ");
		stringBuffer.append("sessionid=\"" + getSessionid() + "\" ");
		stringBuffer.append("cacheid=\"" + getCachid() + "\" ");
		stringBuffer.append("mids=\"" + getMids() + "\"");
		stringBuffer.append("/>");

		return stringBuffer.toString();
	}

}
