package com.mimeno.dataservice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ListView;

import com.mimeno.entity.NewsInfo;

import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Data operations used across the client. HeartBeatParser calls delImageCache, delPreGet and
 * delNewsList in that order. It passes istop false and sets newsCount to the number
 * of messages above 120 for the given tid.
 */
public interface IMimeNoDataService {
	// 从服务器获取心跳
	public void doHeartBeat(Context context, Handler mHander);

	// 注册
	public void doReg(Context context, Handler mhander);

	// 登录
	public void doLogin(Context context, Handler mhandler);

	// 检查更新
	public void checkUpdate(Context context, Handler mHandler);

	// 下载APK
	public void downLoadAPK(Context context, Handler mHandler);

	// 发送
	public void doPost(Context context, Handler mHandler);

	// 获取新闻列表
	public List<NewsInfo> getNewsList(Context context, String tid);

	// 检查插播
	void checkImsg(Context context, String tid, ListView listView);	

	// 加载图片
	public void loadIMG(String path);

	// 解析新闻正文
	public void parsePicNews(Context context, String tid, Handler phandler,
			DefaultHandler dh);

	public void checkMore(Handler handler);

	// 获取更多新闻
	public List<NewsInfo> getMoreMsg(Context context, String requestStr,
			String tid, Handler mhandler, String created);

	/**
	 * Returns a raw List of Lists. Callers must know the element layout.
	 */
	public List<List> getMsg(Context context, String requestStr, String tid,
			Handler handler);

	// 删除新闻缓存
	public void delCache(Context context);

	// 发送位置信息
	public void doLocation(Context context);

	public NewsInfo getKB(Context context, Handler kbhandler);

	// 获得频道上item的图片
	public Drawable getItemIcon(Context context,
			Map<Integer, String[]> ParsedMap, int index);

	// 选择城市
	public void chooseCity(Context context, Handler mhandler);

	// 获取天气
	public void getWeatherReport(Context context, String city, Handler mhandler);

	// 获取小天气img
	public int getSmallWeatherIcon(int num);

	// 获取大天气img
	public int getBigWeatherIcon(int num);

	// 获取间隔时间
	public String[] getIntervalTime(Context context);

	// 是否休息日
	public boolean isFestival(String from, String to);

	// 是否显示该频道
	public boolean isShow(String from, String to);

	// 处理字符串使每行长度相同
	public String dealStrForLine(String str, int lineLength, float textsize);

	// 获取解析后的频道文件
	public Map<Integer, String[]> getParsedMap(Context context, String shareStr);

	// 退出程序
	public void exitMimeNo(Context context);

	// 设置新闻信息为已经阅读
	public void setHasRead(Context context, int id);

	public void doPreGet(Context context, Handler mhandler);

	// 删除预加载
	public void delPreGet(Context context, String tid,
			boolean istop, int newsCount);

	// 保存打开的新闻的标识
	public void saveOpened(Context context, Object obj);

	// 删除新闻列表
	public void delNewsList(Context context, String tid,
			boolean istop, int newsCount);

	// 删除图片缓存
	public void delImageCache(Context context, String tid,
			boolean istop, int newsCount);
}
