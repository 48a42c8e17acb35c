/*
 * Holds process-wide mutable state as public static fields, shared by screens and request
 * builders. RegisterInfo reads the location fields, and EnlargedView reads screenWidth. Nothing
 * guards access except the three volatile location fields, which one thread can publish for
 * another. cleanAll returns most fields to their defaults, while cleanReg clears only the upgrade
 * fields.
 */
package com.mimeno.entity;

import android.graphics.drawable.Drawable;
import android.widget.Adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 存储临时数据
 * 
 */
public class TempData {

	public static List<String> lstrings = null;
	public static List<String> lisreads = null;
	public static Adapter adapter = null;
	public static List<String> llids = null;
	public static List<String> llurs = null;
	public static String ret = null;
	/** 最新版本的下载链接, 用以自动更新 ***/
	public static String download = null;
	/** 升级提示 ***/
	public static String upgradeprompt = null;
	/** 更新内容 ***/
	public static String mu = null;
	/** 标题栏按钮背景 **/
	public static Drawable centerIcon = null;
	/** 选中的标题栏按钮 **/
	public static int centerId = 0;
	/** 当前显示的头条类型 **/
	public static String newsType = null;
	/** 新闻的 ID(tid), 为下一页的传递做准备 **/
	public static String tid = null;
	/** 当前显示的新闻列表 **/
	public static List<NewsInfo> newsList = null;
	/** 屏幕宽度 **/
	public static int screenWidth = 0;
	/** 屏幕高度 **/
	public static int screenHeight = 0;
	/** 显示的新闻列表缓存 **/
	public static Map<String, List<NewsInfo>> newsCache = null;
	/** 默认显示的头条类型 **/
	public static String defaultTid = null;
	/** 是否还有更多的新闻 **/
	public static boolean hasMore = false;
	/** 正在加载更多 **/
	public static boolean isLoading = false;
	/** 是否登录过 **/
	public static boolean loginsuccess = false;
	/** 是否强制刷新列表 **/
	public static boolean fresh = false;
	/** 新闻类型的 ID(tid) **/
	public static String newsTypeId = null;
	/** 定位数据 **/
	public static String cellid = null;
	/**
	 * RegisterInfo joins these after cellid, in this order, into its cellid attribute once
	 * location has finished.
	 */
	public static String locationAreaCode = null;
	public static String countryCode = null;
	public static String networkCode = null;
	/** 定位到的位置 **/
	public static volatile double latitude = 0;
	public static volatile double longitude = 0;
	/** 定位请求完成 */
	public static volatile boolean locFinish = false;
	/** 推在未注册前发送reg **/
	public static boolean hasReg = false;
	/** 程序是否打开**/
	public static boolean appOpen = false;
	/** im消息信息[logid + "," + stamp]**/
	public static Map<String, String>  msgstamp =new HashMap<String, String> ();
	/** im历史消息stamp**/
	public static Map<String, String>  hisstamp =new HashMap<String, String> ();
	/** im历史消息stamp of user **/
	public static Map<String, ImsgManager.ImsgInfo[]>  imsgMap =new HashMap<String, ImsgManager.ImsgInfo[]> ();
	/** 当前选择对象**/
	public static boolean  isSelected=false;
	/** 当前选择新闻id**/
	public static int selectId=0;
	 /**正在往HoldNews中添加内容（预加载）**/
	public static boolean hasPreget=false;
	

	/**
	 * Resets fields to their initial values but leaves fresh, cellid, locationAreaCode,
	 * countryCode, networkCode and imsgMap untouched. Because screenWidth returns to 0, an
	 * EnlargedView built afterwards gets a zero-size rect until the width is set again.
	 */
	public static void cleanAll() {
		lstrings = null;
		lisreads = null;
		adapter = null;
		llids = null;
		llurs = null;
		ret = null;
		download = null;
		upgradeprompt = null;
		mu = null;
		centerIcon = null;
		centerId = 0;
		newsType = null;
		tid = null;
		newsList = null;
		screenWidth = 0;
		screenHeight = 0;
		newsCache = null;
		defaultTid = null;
		hasMore = false;
		isLoading = false;
		loginsuccess = false;
		newsTypeId = null;
		locFinish = false;
		latitude = 0;
		longitude = 0;
		// The two stamp maps are emptied rather than nulled, so they stay usable without a null
		// check.
		msgstamp.clear();
		hisstamp.clear();
		hasReg = false;
		appOpen = false;
		isSelected=false;
		selectId=0;
		hasPreget=false;
		
	}

	/**
	 * Clears only the three upgrade fields and leaves every other piece of state as it is.
	 */
	public static void cleanReg() {
		download = null;
		upgradeprompt = null;
		mu = null;
	}

}
