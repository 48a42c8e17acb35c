/*
 * Supplies device, network, location, HTTP and XML helpers behind the IUtils interface.
 * getResponseStr posts a UTF-8 body to one fixed endpoint, through the system proxy when
 * checkNetisWap reports a WAP network, and inflates the reply. doRequest then runs a SAX parser
 * over that reply and signals the caller's Handler from TempData fields. doLocation and
 * doMapLocation share the location, oldtime and gpsLocating fields with a background thread. That
 * thread waits up to five seconds for a fix, then falls back to cell, Wi-Fi and last-known
 * positions, writing results into static TempData fields. Overlapping location calls on one
 * instance therefore overwrite each other's state.
 */
package com.mimeno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.mimeno.apn.ApnInfoManager;
import com.mimeno.entity.TempData;
import com.mimeno.location.CellIDInfoManager;
import com.mimeno.location.LocationInfoManager;
import com.mimeno.location.LocationUtil;
import com.mimeno.location.WifiInfoManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Utils implements IUtils {
	/**
	 * Latest fix delivered by the LocationInfoManager listener and read by the polling thread. It
	 * is volatile so each thread sees the other's writes, and it is reset to null at the start of
	 * every location call.
	 */
	private volatile Location location;
	/**
	 * Start of the current location attempt in milliseconds. The polling thread stops waiting once
	 * more than 5000 ms have passed since this value.
	 */
	private long oldtime;// 记录时间
	/**
	 * Keeps the polling loop running; only the polling thread clears it, once a fix arrives or the
	 * timeout passes.
	 */
	private volatile boolean gpsLocating;// 标记是否正在GPS定位

	/**
	 * 获取用户的当前手机IMEI号
	 * 
	 * @param context
	 * @return 用户的当前手机IMEI号
	 * @throws Exception
	 *             用户可以在catch中处理手机IMEI号号获取失败的情况
	 */
	@Override
	public String getIMEI(Context context) throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = null;
		IMEI = tm.getDeviceId();
		// When the device ID is unavailable, the Wi-Fi MAC address is used instead, so the result
		// can still be null if getMac returns null.
		if (IMEI == null) {
			IMEI = getMac(context);
		}
		return IMEI;
	}

	/**
	 * 获取用户当前手机的mcc和mnc
	 * 
	 * @param context
	 * @return 用户当前的mcc和mnc
	 * @throws Exception
	 *             用户可以在catch中处理获取mcc和mnc失败的情况
	 */
	@Override
	public Map<String, String> getNetworkOperator(Context context)throws Exception {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// These defaults are returned when the operator string is null or has three characters or
		// fewer.
		String mcc = "000";
		String mnc = "00";
		String mccmnc = tel.getNetworkOperator();
		Config.Log("devtrace", "Utils mccmnc " + mccmnc);
		// The first three digits are the MCC and the rest the MNC, so "31026" gives mcc "310" and
		// mnc "26".
		if (mccmnc != null && mccmnc.length() > 3) {
			mcc = mccmnc.substring(0, 3);
			mnc = mccmnc.substring(3);
		}
		Map<String, String> networkOperator = new HashMap<String, String>();
		networkOperator.put("mcc", mcc);
		networkOperator.put("mnc", mnc);
		return networkOperator;
	}

	/**
	 * 获取mcc和mnc
	 */
	@Override
	public String getNetOperatorStr(Context context) throws Exception {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String mccmnc = "460,00";
		if (mccmnc != null && "".equals(mccmnc) && mccmnc.length() > 3) {
			mccmnc = tel.getNetworkOperator();
			String mcc = mccmnc.substring(0, 3);
			String mnc = mccmnc.substring(4, 5);
			mccmnc = mcc + "," + mnc;
		}
		return mccmnc;
	}

	/**
	 * 将请求字符串发送并将响应字符串返回
	 * 
	 * @param context
	 * @param requestStr
	 * @param handler
	 *            向服务器请求出错时，handler向Activity的Handler发送消息以处理响应事件
	 * @return 服务器响应字符串
	 * @throws Exception
	 */
	@Override
	public synchronized String getResponseStr(final Context context, String requestStr, final Handler handler)throws Exception {
		// Synchronized, so one request per Utils instance is in flight at a time. Any failure
		// posts HANDLER_NETERROR to handler and returns null, so callers must check for null, and
		// handler must not be null on that path.
		String response = null;
		HttpURLConnection conection = null;
		InputStream content = null;
		try {
			URL url = new URL("http://service.example");
			// On a WAP-style mobile APN the connection is routed through the system default proxy
			// host and port.
			if (checkNetisWap(context)) {
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
				conection = (HttpURLConnection) url.openConnection(p);
				Config.Log("devtrace", "Utils getResponseStr net is WAP");
			} else {
				conection = (HttpURLConnection) url.openConnection();
			}

			conection.setDoInput(true);
			conection.setDoOutput(true);
			conection.setRequestMethod("POST");
			conection.setConnectTimeout(5000);
			conection.connect();

			OutputStream outputStream = conection.getOutputStream();
			// The output stream is closed before the input stream is requested, so the whole
			// request body is sent first.
			outputStream.write(requestStr.toString().getBytes("UTF-8"));

			outputStream.close();

			content = conection.getInputStream();
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[100];
			int rc = 0;
			// Copies the reply in 100-byte chunks until read reports end of stream.
			while ((rc = content.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			byte[] in_b = swapStream.toByteArray();
			// The reply is expected to be zlib-deflated; decompress hands back the raw bytes if
			// inflation throws, so an uncompressed reply still reaches the caller.
			byte[] con = decompress(in_b);
			response = new String(con, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(Config.HANDLER_NETERROR);
		} finally {
			// Errors during cleanup are ignored, so the method still returns whatever response was
			// built.
			try {
				conection.disconnect();
				content.close();
			} catch (Exception e) {
			}
		}
		return response;
	}

	/**
	 * 解压由服务器返回的压缩字节数组
	 */
	@Override
	public byte[] decompress(byte[] data) throws Exception {
		// Inflates in 1 KB steps into a buffer whose initial capacity is the compressed length;
		// the buffer grows as needed.
		byte[] output = null;
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(data);

		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				// Inflate produced nothing and wants more input, which means the stream is
				// truncated; without this break the loop would never end.
				if (i == 0 && decompresser.needsInput()) {
					break;
				}
				o.write(buf, 0, i);
			}
			output = o.toByteArray();
		} catch (Exception e) {
			// On a DataFormatException or any other failure, the input is returned unchanged
			// instead of a partial result.
			output = data;
			Config.Log("devtrace", "Utils decompress catch has Exception " + e.toString());
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				Config.Log("devtrace", "Utils decompress finally has Exception "+ e.toString());
			}
		}
		// Releases the inflater's native memory; this runs after the output has been chosen on
		// both paths.
		decompresser.end();
		return output;
	}

	/**
	 * 定位用户当前所处位置
	 * 
	 * @param context
	 * @param localHandler
	 *            定位完成时，localHandler向其Activity的Handler发送Message消息，以便用户可以进一步处理
	 * @throws Exception
	 */
	@Override
	public void doLocation(final Context context, final Handler localHandler) throws Exception {
		// Clears the shared results, so readers of TempData see locFinish false and zero
		// coordinates until the thread fills them in.
		TempData.locFinish = false;
		TempData.longitude = 0;
		TempData.latitude = 0;
		location = null;
		gpsLocating = true;
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final LocationInfoManager locationInfoManager = new LocationInfoManager(context);

		// Each new fix goes both into the field polled below and directly into TempData.
		locationInfoManager
				.setLocationChagedListener(new LocationInfoManager.LocationChagedListener() {
					@Override
					public void onchange(Location newLocation) {
						location = newLocation;
						TempData.latitude = location.getLatitude();
						TempData.longitude = location.getLongitude();
					}
				});
		oldtime = System.currentTimeMillis();
		// Cell and Wi-Fi snapshots are taken on the calling thread before the worker starts; they
		// are the inputs to the fallbacks used when no fix arrives.
		final ArrayList<CellIDInfoManager.CellIDInfo> cellID = new CellIDInfoManager().getCellIDInfo(context);
		final ArrayList<WifiInfoManager.WifiInfos> wifi = new WifiInfoManager().getWifiInfo(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Waiting happens only if the GPS or network provider is enabled; otherwise the
				// thread goes straight to the fallbacks. The loop spins without sleeping until a
				// fix with nonzero longitude and latitude arrives or more than 5000 ms have
				// passed. For example, a start at time t ends the loop at t+5001 ms with no fix,
				// and updates stop.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					// 当GPS未能在五秒内获得用户坐标时，转换到本地
					while (gpsLocating) {
						if ((location != null && location.getLongitude() != 0 && location.getLatitude() != 0)
								|| (System.currentTimeMillis() - oldtime) > 5000) {
							gpsLocating = false;
							locationInfoManager.stopLocationReceiving();
						}
					}
				}
				// 当location为空时，说明GPS未能定位成功
				if (location == null) {
					// When the first cell has a positive ID, this branch stores only its
					// identifiers in TempData; the coordinates stay 0.
					if (cellID != null && cellID.size() > 0&& cellID.get(0).cellId > 0) {
						Config.Log("devtrace", "Utils dolocation cellID is not null size "+ cellID.size());
						try {
							TempData.cellid = String.valueOf(cellID.get(0).cellId);
							TempData.countryCode = cellID.get(0).mobileCountryCode;
							TempData.networkCode = cellID.get(0).mobileNetworkCode;
							TempData.locationAreaCode = String.valueOf(cellID.get(0).locationAreaCode);
							Config.Log("devtrace", "Utils doLocation cellid "
									+ TempData.cellid + " TempData.countryCode "
									+ TempData.countryCode + " TempData.networkCode "
									+ TempData.networkCode + " TempData.locationAreaCode "
									+ TempData.locationAreaCode);
						} catch (Exception e) {
							// If reading the cell fields throws, all four identifiers are blanked
							// so no half-filled set remains.
							e.toString();
							Config.Log("devtrace", "Utils dolocation has Exception "+ e.toString());
							TempData.cellid = "";
							TempData.countryCode = "";
							TempData.networkCode = "";
							TempData.locationAreaCode = "";
						}
						Config.Log("devtrace", "Utils getLocation send to Server");
					} else {

						// With no usable cell ID, callGear is tried with the Wi-Fi and cell lists.
						// If it returns null, the last known network position is used, then the
						// last known GPS position.
						Location webLocation = LocationUtil.callGear(wifi, cellID);
						if (webLocation != null) {
							TempData.latitude = webLocation.getLatitude();
							TempData.longitude = webLocation.getLongitude();
							Config.Log("devtrace","Utils getLocation use WIFI");
						} else {
							LocationManager locationManager1 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

							if (location == null) {
								location = locationManager1.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							}
							if (location == null) {
								location = locationManager1.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							}
							if (location != null) {
								TempData.latitude = location.getLatitude();
								TempData.longitude = location
										.getLongitude();
								Config.Log("devtrace","Utils getLocation use history");
							}
						}
					}
					// Only the no-fix path sets locFinish here; the fix path below copies
					// coordinates without touching it.
					TempData.locFinish = true;
				} else {
					
					// The fix may still have a zero coordinate if the loop ended on timeout after
					// receiving it; the values are copied as they are.
					TempData.latitude = location.getLatitude();
					TempData.longitude = location.getLongitude();
				}
				// Message what 3 tells the caller that this attempt is over, whichever path ran;
				// nothing is sent when localHandler is null.
				if (localHandler != null) {
					Message msg = new Message();
					msg.what = 3;
					localHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 更新定位信息，为地理位置分享提供位置信息
	 * 
	 * @param context
	 * @throws Exception
	 */
	@Override
	public void doMapLocation(final Context context) throws Exception {
		// Uses the same reset, listener and five-second polling as doLocation, but without the
		// cell-ID branch, and it sends no Handler message, so callers must watch TempData.
		TempData.locFinish = false;
		TempData.longitude = 0;
		TempData.latitude = 0;
		
		location = null;
		gpsLocating = true;
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final LocationInfoManager locationInfoManager = new LocationInfoManager(context);
		locationInfoManager.setLocationChagedListener(new LocationInfoManager.LocationChagedListener() {
			@Override
			public void onchange(Location newLocation) {
				location = newLocation;
				TempData.latitude = location.getLatitude();
				TempData.longitude = location.getLongitude();
			}
		});
		oldtime = System.currentTimeMillis();
		final ArrayList<CellIDInfoManager.CellIDInfo> cellID = new CellIDInfoManager().getCellIDInfo(context);
		final ArrayList<WifiInfoManager.WifiInfos> wifi = new WifiInfoManager().getWifiInfo(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					// 当GPS未能在五秒内获得用户坐标时，转换到本地
					while (gpsLocating) {
						if ((location != null && location.getLongitude() != 0 && location.getLatitude() != 0)
								|| (System.currentTimeMillis() - oldtime) > 5000) {
							gpsLocating = false;
							locationInfoManager.stopLocationReceiving();
						}
					}
				}
				// 当location为空时，说明GPS未能定位成功
				if (location == null) {
					// With no live fix, callGear is tried first, then the last known network
					// position, then the last known GPS position.
					Location webLocation = LocationUtil.callGear(wifi, cellID);
					if (webLocation != null) {
						TempData.latitude = webLocation.getLatitude();
						TempData.longitude = webLocation.getLongitude();
						Config.Log("devtrace", "Utils getLocation use WIFI");
					} else {
						LocationManager locationManager1 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

						if (location == null) {
							location = locationManager1.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}
						if (location == null) {
							location = locationManager1.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
						if (location != null) {
							TempData.latitude = location.getLatitude();
							TempData.longitude = location.getLongitude();
							Config.Log("devtrace","Utils getLocation use history");
						}
					}

					TempData.locFinish = true;
				} else {
					TempData.latitude = location.getLatitude();
					TempData.longitude = location.getLongitude();
				}
			}
		}).start();
	}

	/**
	 * 获取手机分辨率
	 * 
	 * @param context
	 *            Activity的Context
	 * @return 分辨率（宽x高）
	 * @throws Exception
	 *             用户可以自行处理获取失败的情况
	 */
	@Override
	public String[] getResolution(Context context) throws Exception {
		// The context must be an Activity, or the cast throws ClassCastException. The result holds
		// width then height as decimal strings.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		String[] resolution = { String.valueOf(display.getWidth()), String.valueOf(display.getHeight()) };
		return resolution;
	}

	/**
	 * 获取手机型号、或产品型号
	 * 
	 * @return 手机型号、或产品型号
	 * @throws Exception
	 *             用户可以自行处理获取失败的情况
	 */
	@Override
	public String getProductModel() throws Exception {
		return Build.MODEL;
	}

	/**
	 * 获取应用版本号
	 * 
	 * @param context
	 *            Application的Context
	 * @return 应用程序版本
	 * @throws Exception
	 *             用户可以在catch中处理获取应用版本失败的情况
	 */
	@Override
	public String getVersionId(Context context) throws Exception {
		// Returns the versionName from the package info; NameNotFoundException propagates to the
		// caller.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
		return packageInfo.versionName;
	}

	/**
	 * 根据自定时间格式与数据获取时间值
	 * 
	 * @param format
	 *            自定时间格式，如yyyyMMddHHmmss
	 * @param millis
	 *            时间毫秒数
	 * @return 与指定格式相对应的时间格式
	 * @throws Exception
	 *             用户可以选择在catch中处理失败时的情况
	 */
	@Override
	public String getDateTime(String format, long millis)throws Exception {
		// Formats with the default locale and time zone, so the same millis can print differently
		// on other devices.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis); // 时间毫秒数
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(calendar.getTime());
	}

	/**
	 * 将请求字符串发送给服务器，并将返回字符串通过parser解析
	 * 
	 * @param context
	 * @param requestStr
	 *            请求服务器的字符串
	 * @param mhandler
	 *            向Activity的Handler发送消息以处理响应
	 * @param parser
	 *            对于不同的请求，写有不同handler与不同解析逻辑
	 * @throws Exception
	 *             用户可以自行处理请求过程中失败的情况
	 */
	@Override
	public void doRequest(Context context, String requestStr,	Handler mhandler, DefaultHandler parser)throws Exception {
		Config.Log("devtrace", "Utils doRequest requestStr " + requestStr);

		// On failure getResponseStr has already posted HANDLER_NETERROR and returned null, so
		// parsing is skipped below.
		String responseStr = this.getResponseStr(context, requestStr, mhandler);
		Config.Log("devtrace", "Utils doRequest success " + responseStr);

		if (responseStr != null) {
			this.parseResponseStr(context, responseStr, parser);
		}

		// After parsing, TempData decides the message: a non-null download means an update, forced
		// when mu is "1". Otherwise a ret of "-1" means a server error. No message is sent on
		// plain success, and these fields are not reset here, so values from earlier requests
		// still count.
		if (mhandler != null) {
			if (TempData.download != null) {
				Config.Log("devtrace", "Utils doRequest sendMessage HASNEW");
				if ("1".equals(TempData.mu)) {
					mhandler.sendEmptyMessage(Config.HANDLER_FORCEUPDATE);
					Config.Log("devtrace", "Utils doRequest sendMessage FORCEUPDATE");
				} else {
					mhandler.sendEmptyMessage(Config.HANDLER_HASNEW);
					Config.Log("devtrace", "Utils doRequest sendMessage not FORCEUPDATE");
				}
			} else if ("-1".equals(TempData.ret)) {
				mhandler.sendEmptyMessage(Config.HANDLER_SERVERERROR);
				Config.Log("devtrace","Utils doRequest sendMessage SERVERERROR");
			}
		}

	}

	/**
	 * 解析服务器响应字符串<br>
	 * 对于不同的请求，用户应该使用相应解析器解析响应字符串
	 * 
	 * @param context
	 *            Application的Context
	 * @param response
	 *            响应字符串
	 * @param parser
	 *            DefaultHandler类型数据
	 * @throws Exception
	 *             用户可以自行处理解析过程中失败的情况
	 */
	@Override
	public void parseResponseStr(Context context, String response,
			DefaultHandler parser) throws Exception {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();// 产生工厂实例
		// getBytes uses the platform default charset, and the parser decodes those bytes from the
		// XML declaration or as UTF-8.
		ByteArrayInputStream byteArrayStreem = new ByteArrayInputStream(response.getBytes());// 将接受到信息赋给输入流
		SAXParser saxParser = saxParserFactory.newSAXParser();// 产生saxParser实例
		XMLReader xmlReader = saxParser.getXMLReader();// 产生XMLReader实例
		// 禁止解析外部实体，解析器不支持时忽略
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		// 为内容处理程序设置一个类的对象，使我们能用相关的函数处理数据
		xmlReader.setContentHandler(parser);
		// Parsing is synchronous, so all of the parser's callbacks have run before this method
		// returns.
		xmlReader.parse(new InputSource(byteArrayStreem));// 解析信息
	}

	/**
	 * 解析SharedPreferences中的用户数据<br>
	 * 对于不同的<item shareStr="?">，用户应根据其形成规则来解析其值
	 * 
	 * 
	 * @param context
	 *            Application的Context
	 * @param shareStr
	 *            SharedPreferences中的用户设置关键字，即<item shareStr="?">
	 * @return 以键值对形式返回解析后的数据
	 * @throws Exception 解析过程中，用户可以自行处理失败的情况
	 */
	@Override
	public Map<Integer, String[]> parseSharedPreferences(Context context,
			String shareStr) throws Exception {
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		SharedPreferences share = context.getSharedPreferences("mimenoPrefs",
				Context.MODE_PRIVATE);
		// The stored value is split into records on "<item>". A missing key yields "", which gives
		// one record: key 0 maps to an array holding one empty string.
		String[] temp = share.getString(shareStr, "").split("<item>");
		
		// The field separator depends on the key: "imsgs" uses "<imsg>", "pictures" uses
		// "<imags>", and any other key uses "<->". For example, "a<->b<item>c" under another key
		// gives {0: ["a","b"], 1: ["c"]}. split drops trailing empty strings.
		if("imsgs".equals(shareStr)){
			for (int i = 0; i < temp.length; i++) {
				String[] info = temp[i].split("<imsg>");
				map.put(i, info);
			}
		}else if("pictures".equals(shareStr)){
			for (int i = 0; i < temp.length; i++) {
				String[] info = temp[i].split("<imags>");
				map.put(i, info);
			}
		}else{
			for (int i = 0; i < temp.length; i++) {
				String[] info = temp[i].split("<->");
				map.put(i, info);
			}
		}
		
		return map;
	}

	/**
	 * 解析网络请求过程中返回的xml文件中的数据
	 * @param context
	 * @param inputSource xml文件的输入流
	 * @param parser 真正执行解析的解析方案
	 * @throws Exception
	 */
	@Override
	public void parseXMLFile(Context context, InputSource inputSource,
			DefaultHandler parser) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();//SAX解析器工厂
		SAXParser sp = spf.newSAXParser();//SAX解析器
		XMLReader xr = sp.getXMLReader();//读取器
		// 禁止解析外部实体，解析器不支持时忽略
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		// Works like parseResponseStr, but the caller's InputSource decides the encoding and
		// source.
		xr.setContentHandler(parser);//设置内容解析方式
		xr.parse(inputSource);//执行解析
	}

	/**
	 * 获取本地Bitmap对象
	 * 
	 * @param path
	 *            文件路径
	 * @param filename
	 *            文件名
	 * @return Bitmap对象
	 * @throws Exception
	 *             用户可以自行catch异常处理各种失败的情况
	 */
	@Override
	public Bitmap getLocalBitmap(String path, String filename) throws Exception {
		File imageFile = new File(path, filename);
		// Throws FileNotFoundException when path/filename does not exist.
		return new BitmapDrawable(new FileInputStream(imageFile)).getBitmap();
	}

	/**
	 * 处理网络文件名, 获取URL中的文件名
	 * 
	 * @param url
	 *            网络URL路径
	 * @return 获取URL中路径文件的文件名
	 * @throws Exception
	 *             用户可以使用try {} catch(Exception) {}处理异常
	 */
	@Override
	public String dealFilesName(String url) throws Exception {
		// Returns everything after the last '/', so "a/b/c.apk" gives "c.apk". With no slash,
		// lastIndexOf gives -1, so the whole string comes back.
		return url.substring(url.lastIndexOf("/") + 1);// 处理文件名
	}

	/**
	 * 未实现，始终返回null
	 * 
	 * @param url
	 *            网络图片路径
	 * @return null
	 * @throws Exception
	 */
	@Override
	public Bitmap getNetBitmap(String url) throws Exception {
		return null;
	}

	/**
	 * 获取手机MAC地址
	 * 
	 * @param context
	 * @return 手机MAC地址
	 * @throws Exception
	 */
	@Override
	public String getMac(Context context) throws Exception {
		// Reads the MAC from the current Wi-Fi connection info.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 从网络上下载应用最新版本并保存至指定路径
	 * 
	 * @param url
	 *            下载地址
	 * @param downloadPath
	 *            文件保存地址
	 * @param updateHandler
	 *            向Activity的Handler发送信息以更新下载进度（如更新ProgressDoalog进度）
	 * @throws Exception
	 */
	@Override
	public void downLoadAPK(String url, String downloadPath,Handler updateHandler) throws Exception {
		
		// Any existing entry at downloadPath is deleted and recreated as a directory. The APK name
		// is appended directly, so downloadPath must end with a separator.
		File file = new File(downloadPath);
		if (file.exists()) {
			file.delete();
		}
		file.mkdir();
		Config.Log("devtrace", "Util downLoadAPK begin");
		HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
		httpConnection.setConnectTimeout(10 * 1000);
		httpConnection.setReadTimeout(20 * 1000);
		// The server's content length is the base for the progress percentage below.
		int updateTotalSize = httpConnection.getContentLength();

		InputStream is = httpConnection.getInputStream();
		FileOutputStream fos = new FileOutputStream(downloadPath + "MimeNo.apk");
		byte buffer[] = new byte[4 * 1024];
		long totalSize = 0;
		int downloadCount = 0;
		int readsize = 0;
		while ( (readsize = is.read(buffer)) > 0) {
			fos.write(buffer, 0, readsize);
			totalSize += readsize;
			// One HANDLER_NOTIFI is sent for the first chunk, which sets the counter to 5. After
			// that, a message is sent each time the percentage exceeds the counter plus 5, and the
			// counter rises by 5. Traced: at 11% (11-5 > 5) the counter becomes 10, at 16% it
			// becomes 15. Messages carry no percentage.
			if (downloadCount == 0|| (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount) {
				downloadCount += 5;
				Message msg = new Message();
				msg.what = Config.HANDLER_NOTIFI;
				updateHandler.sendMessage(msg);
			}
		}
		fos.close();
		is.close();
		Config.Log("devtrace", "Util downLoadAPK finish");
	}

	/**
	 * 检查网络是否为WAP网络
	 * 
	 * @param context
	 *            子类Activity的Context
	 * @return 若为WAP网络，返回true；否则返回false
	 */
	@Override
	public boolean checkNetisWap(Context context) throws Exception {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ApnInfoManager apnInfoManager = new ApnInfoManager(context);

		// Returns false when there is no active network and no SIM, or when the active network is
		// Wi-Fi. Otherwise WAP is reported whenever ApnInfoManager.checkIsNet returns false.
		if ((activeNetInfo == null&& mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)|| (activeNetInfo != null&& ConnectivityManager.TYPE_WIFI == activeNetInfo.getType())) {
			return false;
		}
		return !apnInfoManager.checkIsNet();
	}
	
	/**
	 * 定位后，向服务器进行后台发送当前位置
	 * @param context
	 * @param id
	 */
	public void saveShare(Context context,String id,String type,String cellid,Handler blogHandler,SharedPreferences settings){
		// Builds a single self-closing req element whose attributes carry the command, server pid,
		// stored session ID, share type, message ID and cell ID.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<req cmd=\"");
		buffer.append("savelocationsharemsg");
		buffer.append("\" pid=\"").append(Config.SERVER_PID);
		buffer.append("\" sessionid=\"").append(settings.getString("sessionid", ""));
		buffer.append("\" sharetype=\"").append(type);
		buffer.append("\" msgid=\"").append(id);
		buffer.append("\" cellid=\"").append(cellid);
		buffer.append("\"/>");
		// 日志中不输出sessionid
		Config.Log("saveShare", "savelocationsharemsg sharetype " + type + " msgid " + id + " cellid " + cellid);
		String resp;
		try {
			// On failure blogHandler receives HANDLER_NETERROR and resp is null. The reply is only
			// logged, never parsed.
			resp = getResponseStr(context, buffer.toString(),blogHandler);	
			Config.Log("saveShare", resp);	
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}
}
