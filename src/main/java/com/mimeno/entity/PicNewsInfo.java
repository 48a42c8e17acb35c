/*
 * Serves two roles. Through the no-argument constructor it holds one parsed picture (url, id and
 * text) for PicturesManager. Through the context constructor it builds the "picnews" request for a
 * channel. The request getters read settings, which only the context constructor sets, so
 * getRequestStr works only on instances built that way.
 */
package com.mimeno.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.utils.Config;

/**
 * 
 * @Class: PicNewsInfo.java
 * @Description: 图片新闻实体类
 */
public class PicNewsInfo {
	private String cmd, pid, sessionid, hisstamp, 
	msgstamp, tid, ver, url, txt, id;
	
	private SharedPreferences settings;
	public PicNewsInfo(){
		
	}
	
	public PicNewsInfo(Context context, String tid){
		settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);	
		this.tid = tid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTxt() {
		// A null text is replaced by an empty string and stored, so later calls return the same
		// empty string.
		if(txt == null) {
			txt = "";
		}
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// cmd属性
	private String getCmd() {
		cmd = "picnews";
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

	// ver属性
	private String getVer() {
		// When no picture version is stored, "0" is sent instead of an empty string.
		ver = settings.getString("picver", "0");
		return ver;
	}

	// tid属性
	private String getChannelid() {
		return tid;
	}

		
	// isgetnew属性
	private String getIsgetnew() {
		return "1";
	}
	
	// msgstamp属性
	private String getMsgstamp() {
		// These stamps come from fixed preference keys, not per-tab keys, so every channel sends
		// the same picmsgstamp and pichisstamp.
		msgstamp = settings.getString("picmsgstamp", "");
		return msgstamp;
	}
	
	// hisstamp属性
	private String getHisstamp() {
		hisstamp = settings.getString("pichisstamp", "");
		return hisstamp;
	}

	public String getRequestStr() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		stringBuffer.append("pid=\"" + getPid() + "\" ");
		stringBuffer.append("sessionid=\"" + getSessionid() + "\" ");
		stringBuffer.append("ver=\"" + getVer() + "\" ");
		stringBuffer.append("channelid=\"" + getChannelid() + "\" ");
		stringBuffer.append("isgetnew=\"" + getIsgetnew() + "\" ");
		stringBuffer.append("msgstamp=\"" + getMsgstamp() + "\" ");
		stringBuffer.append("hisstamp=\"" + getHisstamp() + "\" ");
		stringBuffer.append("/>");
		return stringBuffer.toString();
	}
}
