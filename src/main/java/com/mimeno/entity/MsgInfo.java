/*
 * Builds "getmsg" requests for a single tab. Both forms carry the tab id, server pid, stored
 * session id, and that tab's msgstamp and hisstamp taken from TempData. They differ only in
 * isgetnew: getRequestStr sends 1 and getMoreStr sends 0, which asks for history without the
 * newest data.
 */
package com.mimeno.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.utils.Config;

/**
 * @Class: MsgInfo.java
 * @Description: 消息数据的请求字段
 */
public class MsgInfo {

	private String cmd, tid, pid, sessionid, msgstamp, hisstamp;


	private SharedPreferences settings;

	/**
	 * The tab id given here is used both as the tabid attribute and as the key for the stamp
	 * lookups.
	 */
	public MsgInfo(Context context, String tabid) {
		// 通过传入的channId获取
		this.tid = tabid;
		
		this.settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
	}

	// cmd属性
	private String getCmd() {
		cmd = "getmsg";
		return cmd;
	}

	// tid属性
	private String getTid() {
		return tid;
	}

	// sessionid属性
	private String getSessionid() {
		sessionid = settings.getString("sessionid", "");
		return sessionid;
	}

	// msgstamp属性
	private String getMsgstamp(String tabId) {
		// Any exception from the lookup is ignored, and a null result becomes an empty string. If
		// the lookup throws, msgstamp keeps the value from a previous call on this instance.
		try {
			msgstamp = TempData.msgstamp.get(tabId);
		} catch (Exception e) {
		}
		if(msgstamp == null) {
			msgstamp = "";
		}
		return msgstamp;
	}

	// hisstamp属性
	private String getHisstamp(String tabId) {
		// This follows the same rule as msgstamp, but the value comes from TempData.hisstamp.
		try {
			hisstamp = TempData.hisstamp.get(tabId);
		} catch (Exception e) {
		}
		if(hisstamp == null) {
			hisstamp = "";
		}
		return hisstamp;
	}

	// pid属性
	private String getPid() {
		pid = Config.SERVER_PID;
		return pid;
	}


	public String getRequestStr() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		stringBuffer.append("tabid=\"" + getTid() + "\" ");
		stringBuffer.append("pid=\"" + getPid() + "\" ");
		stringBuffer.append("sessionid=\"" + getSessionid() + "\" ");
		stringBuffer.append("msgstamp=\"" + getMsgstamp(getTid()) + "\" ");
		stringBuffer.append("hisstamp=\"" + getHisstamp(getTid()) + "\" ");
		stringBuffer.append("isgetnew=\"1\" ");
		stringBuffer.append("/>");
		return stringBuffer.toString();
	}

	// 请求历史数据，不获取最新数据
	public String getMoreStr() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		stringBuffer.append("tabid=\"" + getTid() + "\" ");
		stringBuffer.append("pid=\"" + getPid() + "\" ");
		stringBuffer.append("sessionid=\"" + getSessionid() + "\" ");
		stringBuffer.append("msgstamp=\"" + getMsgstamp(getTid()) + "\" ");
		stringBuffer.append("hisstamp=\"" + getHisstamp(getTid()) + "\" ");
		stringBuffer.append("isgetnew=\"0\" ");
		stringBuffer.append("/>");
		return stringBuffer.toString();
	}
}
