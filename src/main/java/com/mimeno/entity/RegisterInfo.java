/*
 * Builds the device registration request: a single self-closing req element whose attributes are
 * filled by private getters. getRequestStr calls each getter once, in a fixed order. Each getter
 * recomputes its field, so the result reflects the current device and TempData state. Getters that
 * query the device catch any exception and log it, then fall back to the field's previous value.
 * On a new instance, that fallback gives an empty attribute instead of stopping the request.
 */
package com.mimeno.entity;

import android.content.Context;

import com.mimeno.utils.Config;
import com.mimeno.utils.IUtils;
import com.mimeno.utils.Utils;

import java.util.Map;

/**
 * 
 * 注册信息
 * 
 */
public class RegisterInfo {

	/** 命令类型 **/
	private String cmd;
	/** 协议版本 **/
	private String pid;
	/** 版本号 **/
	private String vid;
	/** IMEI ID **/
	private String imei;
	/** 基站或位置信息 **/
	private String cellid;
	/** 收藏个数 **/
	private String favid;
	/** 包ID **/
	private String pkgid;
	/** 手机型号,手机品牌**/
	private String model;
	/** 手机分辨率**/
	private String msize;
	/** devicetoken**/
	private String devicetoken;

	private Context context;
	private IUtils utils;

	public RegisterInfo(Context context) {
		this.context = context;
		this.utils = new Utils();
	}

	private String getCmd() {
		cmd = "reg";
		return cmd;
	}

	private String getPid() {
		pid = Config.SERVER_PID;
		return pid;
	}

	private String getVid() {
		try {
			vid = utils.getVersionId(context);
		} catch (Exception e) {
			Config.Log("chenchaozheng", "RegInfo getVid has Exception "
					+ e.toString());
		}
		return vid == null ? "" : vid;
	}

	private String getImei() {
		try {
			imei = utils.getIMEI(context);
		} catch (Exception e) {
			Config.Log("chenchaozheng", "RegInfo getImei has Exception "
					+ e.toString());
		}
		return imei == null ? "" : imei;
	}

	/**
	 * Picks the location format from TempData. Once locFinish is set, a non-empty TempData.cellid
	 * gives cell,areaCode,country,network, and an empty one gives "". Before that,
	 * longitude,latitude,mcc,mnc is used. After TempData.cleanAll this branch gives "0.0,0.0,"
	 * followed by mcc and mnc, because both coordinates reset to 0.
	 */
	private String getCellid() {
		try {
			if (TempData.locFinish) { // 定位请求完成
				if (TempData.cellid == null || "".equals(TempData.cellid)) {
					cellid = "";
				} else { // 经定位的数据
					cellid = new StringBuilder(TempData.cellid).append(",")
							.append(TempData.locationAreaCode).append(",")
							.append(TempData.countryCode).append(",")
							.append(TempData.networkCode).toString();
				}
			} else { 
				// A key missing from the map is appended as the text null. A null map throws and
				// is caught below, which leaves cellid at its previous value.
				Map<String, String> map = utils.getNetworkOperator(context);
				cellid = new StringBuilder(TempData.longitude+"").append(",")
						.append(TempData.latitude).append(",")
						.append(map.get("mcc")).append(",")
						.append(map.get("mnc")).toString();

			}
		} catch (Exception e) {
			Config.Log("chenchaozheng", "RegInfo getCellid has Exception "
					+ e.toString());
		}
		return cellid == null ? "" : cellid;
	}

	private String getFavid() {
		return favid == null ? "" : cellid;
	}

	private String getPkgid() {
		pkgid = "pid=2036";
		return pkgid;
	}
	
	private String getModel(){
		try {
			model = utils.getProductModel();
		} catch (Exception e) {
			Config.Log("chenchaozheng", "RegInfo getModel has Exception "
					+ e.toString());
		}
		return model == null ? "" : model;
	}

	private String getMsize(){
		try {
			String[] results = utils.getResolution(context);
			// Joins the first two resolution entries with a comma, e.g. "480,800". An array with
			// fewer than two entries throws and is caught.
			msize = new StringBuilder(String.valueOf(results[0])).append(",").append(results[1]).toString();
		} catch (Exception e) {
			Config.Log("chenchaozheng", "RegInfo getMsize has Exception "
					+ e.toString());
		}
		return msize == null ? "" : msize;
	}
	
	private String getDevicetoken(){
		return devicetoken == null ? "" : devicetoken;
	}
	
	public String getRequestStr() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("<req cmd=\"" + getCmd() + "\" ");
		sBuffer.append("pid=\"" + getPid() + "\" ");
		sBuffer.append("vid=\"" + getVid() + "\" ");
		sBuffer.append("imei=\"" + getImei() + "\" ");
		sBuffer.append("cellid=\"" + getCellid() + "\" ");
		sBuffer.append("favid=\"" + getFavid() + "\" ");
		sBuffer.append("pkgid=\"" + getPkgid() + "\" ");
		sBuffer.append("model=\"" + getModel() + "\" ");
		sBuffer.append("msize=\"" + getMsize() + "\" ");
		sBuffer.append("devicetoken=\"" + getDevicetoken() + "\" ");
		
		sBuffer.append("/>");
		return sBuffer.toString();
	}
}
