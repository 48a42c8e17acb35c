/*
 * Builds the "kb" request as a self-closing XML element. It carries the command, Config.SERVER_PID
 * and the session id saved in the "mimenoPrefs" preferences. The session id is sent as an empty
 * string when none is stored.
 */
package com.mimeno.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.utils.Config;

/**
 * 
 * @Class: KuaiBaoInfo.java
 * @Description: 快爆请求
 */
public class KuaiBaoInfo {

	private String cmd, pid, sessionid;
	private SharedPreferences settings;

	public KuaiBaoInfo(Context context) {
		this.settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
	}

	// cmd属性
	private String getCmd() {
		cmd = "kb";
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

	// 获取请求字符串
	public String getRequestStr() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		stringBuffer.append("pid=\"" + getPid() + "\" ");
		stringBuffer.append("sessionid=\"" + getSessionid() + "\" ");
		// The element is self-closing because this request has no child content.
		stringBuffer.append("/>");
		return stringBuffer.toString();
	}

}
