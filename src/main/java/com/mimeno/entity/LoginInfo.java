/*
 * Builds the login request as a self-closing XML element. Version and IMEI are read through
 * IUtils, location comes from TempData, and tab and stamp values come from the "mimenoPrefs"
 * preferences. Each getter turns a failure or a null into an empty string, so every attribute is
 * always present. getRequestStr calls them in a fixed order and writes each result as one
 * attribute.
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
 * @Class: LoginInfo.java
 * @Description:  登录包
 */
public class LoginInfo {
	private String cmd, pid, vid, imei, cellid, tabid, 
	msgstamp, loginimgstmp, imsgstamp, smsregsinamblogstamp;
	private Context context;
	private SharedPreferences settings; 
	
	private IUtils utils;
	public LoginInfo(Context context) {
		this.context = context;
		this.settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		utils = new Utils();
	}
	// cmd属性
	private String getCmd() {
		cmd = "login";
		return cmd;
	}

	// pid属性
	private String getPid() {
		pid = Config.SERVER_PID;
		return pid;
	}

	// vid属性
	private String getVid() {
		// Any exception from reading the version is only logged. vid then keeps its earlier value,
		// or becomes empty if none was set.
		try {
			vid = utils.getVersionId(context);
		} catch (Exception e) {
			Config.Log("zhangsan", "LoginInfo getVid has Exception "+ e.toString());
		}
		if (vid == null) {
			vid = "";
		}
		return vid;
	}

	// imei编号属性
	private String getImei() {
		try {
			imei = utils.getIMEI(context);
		} catch (Exception e) {
			Config.Log("zhangsan", "LoginInfo getImei has Exception "+ e.toString());
		}
		if (imei == null) {
			imei = "";
		}
		return imei;
	}

	// cellid属性
	private String getCellid() {
		try {
			Config.Log("zhangsan", "LoginInfo locFinish "+ TempData.locFinish);
			// Once location is finished, the cell id, area code, country code and network code are
			// sent, joined with commas, or an empty string when no cell id exists. Before that,
			// longitude, latitude, mcc and mnc are sent in the same comma form.
			if(TempData.locFinish) {
				if(TempData.cellid==null||"".equals(TempData.cellid)){
					cellid = "";
				} else {
					cellid = new StringBuilder(String.valueOf(TempData.cellid)).append(",")
					.append(TempData.locationAreaCode).append(",")
					.append(TempData.countryCode).append(",")
					.append(TempData.networkCode).toString();
				}
			} else {
				Map<String ,String> networkOperators = utils.getNetworkOperator(context);
				cellid = new StringBuilder(String.valueOf(TempData.longitude)).append(",")
				.append(TempData.latitude).append(",")
				.append(networkOperators.get("mcc")).append(",")
				.append(networkOperators.get("mnc")).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	// loginimgstmp属性
	private String getLoginimgstmp() {
		loginimgstmp = settings.getString("loginimgstmp", "");
		return loginimgstmp;
	}

	// imsgstamp属性
	private String getImsgstamp() {
		imsgstamp = settings.getString("imsgstamp", "");
		return imsgstamp;
	}

	// smsregsinamblogstamp属性
	private String getSmsregsinamblogstamp() {
		smsregsinamblogstamp = settings.getString("smsregsinamblogstamp", "");
		return smsregsinamblogstamp;
	}

	

	// 获取请求字符串
	public String getRequestStr() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		stringBuffer.append("pid=\"" + getPid() + "\" ");
		stringBuffer.append("vid=\"" + getVid() + "\" ");
		stringBuffer.append("imei=\"" + getImei() + "\" ");
		stringBuffer.append("cellid=\"" + getCellid() + "\" ");
		stringBuffer.append("tabid=\"" + getTabid() + "\" ");
		stringBuffer.append("msgstamp=\"" + getMsgstamp() + "\" ");
		stringBuffer.append("loginimgstmp=\"" + getLoginimgstmp() + "\" ");
		stringBuffer.append("imsgstamp=\"" + getImsgstamp() + "\" ");
		// Unlike the earlier attributes, this last one has no trailing space, because the closing
		// "/>" follows it directly.
		stringBuffer.append("smsregsinamblogstamp=\"" + getSmsregsinamblogstamp() + "\"");
		stringBuffer.append("/>");
		return stringBuffer.toString();
	}
}
