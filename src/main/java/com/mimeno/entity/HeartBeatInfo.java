/*
 * Builds the heartbeat request as one XML element string. Session, tab and stamp values come from
 * the "mimenoPrefs" preferences, and the location comes from TempData. Pending notification data
 * and new bookmark rows from SQLite are added as child elements. Several getters change state as
 * they read: opened and mblogshared are cleared once read, the last heartbeat time is moved
 * forward, and bookmarks collect in the shared buffer field. Because of this, getRequestStr should
 * be the only caller, and each call uses up the pending data it sends.
 */
package com.mimeno.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.utils.Config;
import com.mimeno.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 
 * @Class: HeartBeatInfo.java
 * @Description: 发送心跳包请求
 */ 
public class HeartBeatInfo {
	/**
	 * Each field keeps the value from the latest getter call; every getter reloads its field
	 * before returning it, so these fields are not a reliable cache between requests.
	 */
	private String cmd, pid, sessionid, cellid, 
	tabid, msgstamp, imsgstamp, ats, nc, opened ;
	private Context context;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private Utils utils;
	/**
	 * Bookmark items are collected here across getBookmarks and getRequestStr; getRequestStr
	 * empties it after use, so one instance can be reused for later heartbeats.
	 */
	private StringBuffer buffer;
	public HeartBeatInfo(Context context) {
		this.context = context;
		this.settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		utils = new Utils();
		buffer = new StringBuffer();
	}
	// cmd属性
	private String getCmd() {
		cmd = "heartbeat";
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

	// opened属性
	private String getOpened() {
		// Ampersands are escaped because the value is placed inside an element body. The stored
		// value is then reset to empty, so each opened record is sent in one heartbeat only.
		opened = settings.getString("opened", "").replaceAll("&", "&amp;");
		// 清空历史打开通知数据
		editor.putString("opened","").commit();
		return opened;
	}

	// mblogshared属性
	private String getMblogshared() {
		// The mblogshared value is stored in the opened field, not in a field of its own;
		// getRequestStr relies on this when it appends opened inside the mblogshared element.
		opened = settings.getString("mblogshared", "");
		// 清空分享通知
		editor.putString("mblogshared","").commit();
		return opened;
	}

	// bookmarks属性
	private StringBuffer getBookmarks() {
		Cursor cursor = null;
		try {
		SQLiteDatabase sqliteDB = DataBaseManager.getInstance().getDB(context);
		// 记录上次发送心跳包的时间
		String heartbeattime = settings.getString("heartbeattime", ""); 
		// The new time is saved before the query runs. It uses the same pattern the rows' time
		// column is parsed with, so the "time > ?" comparison runs between strings in one format.
		editor.putString("heartbeattime",utils.getDateTime("yyyy年MM月dd日  HH:mm:ss", System.currentTimeMillis())).commit();
		String sql = "select * from historymark where isread='3' and time > ?";
		Config.Log("zhangsan", "HeartBeatInfo getBookmark sql " + sql);
		cursor = sqliteDB.rawQuery(sql,new String[] {heartbeattime});
		   int id = cursor.getColumnIndexOrThrow("id");
		   int url = cursor.getColumnIndexOrThrow("url");
		   int time = cursor.getColumnIndexOrThrow("time");
		   Config.Log("zhangsan", "HeartBeatInfo bookmarks count " + cursor.getCount());
		   // 遍历取出数据
		   while (cursor.moveToNext()) {
				// Each row's time is converted from the stored pattern with Chinese date units to
				// "yyyy-MM-dd HH:mm", which drops the seconds. A row whose time does not parse
				// throws, which ends the loop but keeps the items already appended.
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = format.parse(cursor.getString(time));
				String savetime = format2.format(date);
				// the stored url has its ampersands escaped already (NewsBodyActivity)
				buffer.append("<item url=\""+ String.valueOf(cursor.getString(url)).replace("<", "&lt;").replace("\"", "&quot;") + "\" ");
				buffer.append("time=\"" + savetime + "\" ");
				buffer.append("id=\"" + cursor.getString(id) + "\"/>");
		   }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return buffer;
	}

	// cellid属性
	private String getCellid() {
		try {
			// Once location is finished, the value is cell id, area code, country code and network
			// code, joined with commas. It is empty when no cell id is known.
			if (TempData.locFinish) {
				if (TempData.cellid == null|| "".equals(TempData.cellid)) {
					cellid = "";
				} else {
					cellid = new StringBuilder(String.valueOf(TempData.cellid)).append(",")
					.append(TempData.locationAreaCode).append(",")
					.append(TempData.countryCode).append(",")
					.append(TempData.networkCode).toString();
				}
			} else {
				// Before location is finished, longitude and latitude are sent instead, followed
				// by the mcc and mnc read from the network operator.
				Map<String ,String> networkOperators = utils.getNetworkOperator(context);
				cellid = new StringBuilder(String.valueOf(TempData.longitude)).append(",")
				.append(TempData.latitude).append(",")
				.append(networkOperators.get("mcc")).append(",")
				.append(networkOperators.get("mnc")).toString();
			}
		} catch (Exception e) {
			Config.Log("zhangsan", "LoginInfo getCellid has Exception "+ e.toString());
		}
		// If an exception occurs, cellid keeps whatever an earlier call set. It is only null on
		// the first call, and then it falls back to an empty string.
		if(cellid == null) {
			cellid = "";
		}		
		return cellid;
	}

	// tabid属性
	private String getTabid() {
		tabid = settings.getString("tabid", "");
		return tabid;
	}

	// msgstamp属性
	private String getMsgstamp() {
		msgstamp = settings.getString("msgstamp", "");
		return msgstamp;
	}
	
	// refreshtab属性
	private String getRefreshtab() {
		return TempData.defaultTid;
	}

	// imsgstamp属性
	private String getImsgstamp() {
		imsgstamp = settings.getString("imsgstamp", "");
		return imsgstamp;
	}

	// ats属性
	private String getAts() {
		ats = settings.getString("mymsgstamp", "");
		return ats;
	}

	// nc属性
	private String getNc() {
		nc = settings.getString("nc", "");
		return nc;
	}

	// 获取请求字符串
	public String getRequestStr() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		stringBuffer.append("pid=\"" + getPid() + "\" ");
		stringBuffer.append("sessionid=\"" + getSessionid() + "\" ");
		stringBuffer.append("cellid=\"" + getCellid() + "\" ");
		stringBuffer.append("tabid=\"" + getTabid() + "\" ");
		stringBuffer.append("msgstamp=\"" + getMsgstamp() + "\" ");
		stringBuffer.append("refreshtab=\"" + getRefreshtab() + "\" ");
		stringBuffer.append("imsgstamp=\"" + getImsgstamp() + "\" ");
		stringBuffer.append("ats=\"" + getAts() + "\" ");
		stringBuffer.append("nc=\"" + getNc() + "\" ");
		stringBuffer.append(">");
		// Calling getOpened here both reads and clears the stored value; the opened field it fills
		// is what gets appended.
		if (!"".equals(getOpened())) {
			stringBuffer.append("<opened>");
			stringBuffer.append(opened);
			stringBuffer.append("</opened>");
		}
		if (!"".equals(getMblogshared())) {
			stringBuffer.append("<mblogshared>");
			// opened now holds the mblogshared value, because getMblogshared has just overwritten
			// that field.
			stringBuffer.append(opened);
			stringBuffer.append("</mblogshared>");
		}
		// getBookmarks is called for its effect of filling buffer; whether a bookmarks element is
		// written depends on the buffer length check below.
		if (!"".equals(getBookmarks())) {
			if (buffer.length() != 0) {
				stringBuffer.append("<bookmarks>");
				stringBuffer.append(buffer);
				stringBuffer.append("</bookmarks>");
				// The buffer is emptied so the next heartbeat does not send the same bookmark
				// items again.
				buffer.delete(0, buffer.length());
			}
		}
		stringBuffer.append("</req>");
		return stringBuffer.toString();
	}
}
