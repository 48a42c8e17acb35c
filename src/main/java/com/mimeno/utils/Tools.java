/*
 * Static Android helpers for an app that caches images on external storage and shares items to two
 * microblog services. The methods cover reading carrier codes, opening POST connections, getting a
 * last-known location, building cache directories, loading list images from cache or the network,
 * formatting dates, reverse geocoding through the Google Geocoding web service, and saving
 * bitmaps. The share and picture dialogs share the static fields below. Each shown dialog replaces
 * the one held in blog, and its row taps dismiss it. Before starting the next screen, showShare
 * writes title, URL, id and coordinates into static fields of MyOAuth or QOAuth.
 */
package com.mimeno.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mimeno.R;
import com.mimeno.adapter.ImageTask;
import com.mimeno.blogs.oauth.MyOAuth;
import com.mimeno.blogs.oauth.OAuthActivity;
import com.mimeno.blogs.oauth.UpdataWeibo;
import com.mimeno.blogs.qq.QOAuth;
import com.mimeno.blogs.qq.QQPublish;
import com.mimeno.blogs.qq.QWebView;
import com.mimeno.entity.TempData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {
	/** 运营商信息 */
	public static Map<String, String> getOperator(Context context)
			throws Exception {
		// Both "mcc" and "mnc" are filled on every normal return, either from the operator string
		// or from the fallback pair.
		Map<String, String> operators = new HashMap<String, String>();
		// 获取手机运营商信息
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mcc = "";
		String mnc = "";
		try {
			String operatorStr = tel.getNetworkOperator();
			mcc = operatorStr.substring(0, 3);
			// The digits after the country code are the network code. For example, "46001" gives
			// mcc "460" and mnc "01".
			mnc = operatorStr.substring(3);
			// Both puts follow both substrings, so the try never leaves the map holding only one
			// code.
			operators.put("mcc", mcc);
			operators.put("mnc", mnc);
		} catch (Exception e) {
			// Any failure ends here with "000" and "00". This includes an operator string shorter
			// than three characters, since the substring then throws.
			operators.put("mcc", "000");
			operators.put("mnc", "00");
		}
		return operators;
	}

	/**
	 * 获取手机IMEI号
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Returns a connection that is already connected, with input and output enabled and a 10,000
	 * ms (1000 * 10) connect timeout, so callers go straight to writing the POST body and reading
	 * the response. Request headers can't be added afterwards, because HttpURLConnection rejects
	 * setRequestProperty once connected.
	 */
	public static HttpURLConnection getConection(String server)
			throws Exception {
		URL url = new URL(server);
		HttpURLConnection uc = (HttpURLConnection) url.openConnection();
		uc.setDoInput(true);
		uc.setDoOutput(true);
		uc.setRequestMethod("POST");
		uc.setConnectTimeout(1000 * 10);
		uc.connect();
		return uc;
	}

	public static Location getLocation(Context context,
			final LocationListener locationListener) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// The criteria ask for fine accuracy, altitude and bearing at low power with cost allowed;
		// getBestProvider with true considers only enabled providers.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String bestProvider = lm.getBestProvider(criteria, true);
		if (bestProvider == null) {
			// No provider is enabled: only the network provider's last fix is read.
			return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// Updates are requested at most every 1,800,000 ms (30 minutes) or 100 m. The anonymous
		// listener ignores every callback and is removed once the last fix is read.
		LocationListener listener = new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {}

					@Override
					public void onProviderDisabled(String provider) {}

					@Override
					public void onLocationChanged(Location location) {}
				};
		lm.requestLocationUpdates(bestProvider, 1000 * 60 * 30, 100, listener);
		// This reads whatever fix the provider has cached right after registering; it doesn't wait
		// for a new update, so it can be null.
		Location location = lm.getLastKnownLocation(bestProvider);
		lm.removeUpdates(listener);
		// The network provider's cached fix is the last fallback, and it can be null too, so
		// callers must handle a null result.
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	/**
	 * Builds the list-image cache path and creates it on first use. File.getPath drops the
	 * trailing slash, so root "/sdcard" gives "/sdcard/Android/data/com.mimeno/listimg".
	 */
	public static String getListImgPath() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root + "/Android/data/com.mimeno/listimg/");

		// isDirectory is false both when the path is missing and when a plain file has that name;
		// mkdir results are ignored, so the path is returned either way.
		if (!outputFile3.isDirectory()) {
			makeDirlistimg();
		}
		return outputFile3.getPath();
	}

	public static String getAttentionImgPath() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root
				+ "/Android/data/com.mimeno/attentionimg/");

		if (!outputFile3.isDirectory()) {
			makeDirAttentionimg();
		}
		return outputFile3.getPath();
	}

	/**
	 * Makes the parent chain through makeDirMimeno when it is missing, then creates the single
	 * attentionimg level.
	 */
	private static void makeDirAttentionimg() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root + "/Android/data/com.mimeno/");
		if (!outputFile3.isDirectory()) {
			makeDirMimeno();
		}
		File outputFileBrowserCache = new File(root
				+ "/Android/data/com.mimeno/attentionimg/");
		if (!(outputFileBrowserCache.isDirectory())) {
			outputFileBrowserCache.mkdir();
		}
	}

	/**
	 * Same pattern as getListImgPath, for the newslistimg directory.
	 */
	public static String getNewsListImgPath() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root + "/Android/data/com.mimeno/newslistimg/");
		if (!outputFile3.isDirectory()) {
			makeDirNewslistimg();
		}
		return outputFile3.getPath();
	}

	private static void makeDirNewslistimg() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root + "/Android/data/com.mimeno/");
		if (!outputFile3.isDirectory()) {
			makeDirMimeno();
		}
		File outputFileBrowserCache = new File(root
				+ "/Android/data/com.mimeno/newslistimg/");
		if (!(outputFileBrowserCache.isDirectory())) {
			outputFileBrowserCache.mkdir();
		}
	}

	/**
	 * Uses the primary external storage root without checking whether it is mounted, so paths
	 * built from it may not be writable.
	 */
	public static String getSdCardRoot() {
		File fSDroot = Environment.getExternalStorageDirectory();// 取得根路劲
		return fSDroot.getPath();
	}

	public static void makeDirlistimg() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root + "/Android/data/com.mimeno/");
		if (!outputFile3.isDirectory()) {
			makeDirMimeno();
		}
		File outputFileBrowserCache = new File(root
				+ "/Android/data/com.mimeno/listimg/");
		if (!(outputFileBrowserCache.isDirectory())) {
			outputFileBrowserCache.mkdir();
		}
	}

	/**
	 * Unlike the other path getters, this one ends with "/", so callers can append a file name
	 * directly.
	 */
	public static String getWeiboImgPath() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root + "/Android/data/com.mimeno/weiboimg/");
		if (!outputFile3.isDirectory()) {
			makeDirWeibo();
		}
		return outputFile3.getPath() + "/";
	}

	private static void makeDirWeibo() {
		String root = getSdCardRoot();
		File outputFile3 = new File(root + "/Android/data/com.mimeno/");
		if (!outputFile3.isDirectory()) {
			makeDirMimeno();
		}
		File outputFileBrowserCache = new File(root
				+ "/Android/data/com.mimeno/weiboimg/");
		if (!(outputFileBrowserCache.isDirectory())) {
			outputFileBrowserCache.mkdir();
		}
	}

	/**
	 * Each level is created only when it is missing, so an existing chain is left as it is.
	 */
	private static void makeDirMimeno() {
		String root = getSdCardRoot();
		File outputFile = new File(root + "/Android/");
		// mkdir creates only one level, so Android, data and com.mimeno are made in that order.
		if (!outputFile.isDirectory()) {
			outputFile.mkdir();
		}
		File outputFile2 = new File(root + "/Android/data/");
		if (!outputFile2.isDirectory()) {
			outputFile2.mkdir();
		}
		File outputFile3 = new File(root + "/Android/data/com.mimeno/");
		if (!outputFile3.isDirectory()) {
			outputFile3.mkdir();
		}
	}

	/**
	 * Cuts from the last dot: "a.b.png" gives "a.b". A name with no dot makes lastIndexOf return
	 * -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	public static String dealImageName(String imageName) {
		return imageName.substring(0, imageName.lastIndexOf('.'));
	}

	/**
	 * A null or empty URL leaves the view untouched. Otherwise any failure to open the cached file
	 * sends the load to ImageTask.
	 */
	public static void loadLocalImg(ImageView img, String url) {
		String path = getListImgPath();
		if((url != null) && (! "".equals(url))){
			try {
				// The substring keeps the leading slash: ".../img/a.jpg" gives "/a.jpg".
				// File(parent, child) still joins this under the cache directory.
				int urlIndex = url.lastIndexOf("/");
				String fileNameString = url
						.substring(urlIndex, url.length());
				
				File imageFile = new File(path, fileNameString);
				FileInputStream is = new FileInputStream(imageFile);
				// decodeStream returns null for a file it can't decode, and that null is set on
				// the view without trying the network.
				Bitmap tempBitmap = BitmapFactory.decodeStream(is);
				is.close();
				Config.Log("loadLocalImg","img f sd");
				img.setImageBitmap(tempBitmap);
			} catch (OutOfMemoryError e) {
				Config.Log("loadLocalImg","out of memory");
			} catch (Exception e) {
				// 本地没有缓存时从网络加载
				img.setTag(url + "|" + path);
				Config.Log("loadLocalImg","img f net"+url);
				try {
					new ImageTask().execute(img);
				} catch (Exception e1) {
					Config.Log("e",""+e1);
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 此函数用于将时间戳转换为字符串
	 * format为字符串所要展示的时间的样式<br/>
	 * @return 设定的样式的时间格式字符串
	 * */
	public static String getDateTime(String format, long millis) {
		// Formats in the device's default time zone and locale, so the same millis can print
		// differently on different devices.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(calendar.getTime());
	}
	
	/**
	 * 将特定格式的String日期转化为Date
	 * @return Date
	 * */
	public static Date getDateByFormat(String strDate,String format){
		// Returns null when parsing fails, so callers must check the result.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Rows for the share dialog, rebuilt on every showShare call.
	 */
	private static ArrayList<HashMap<String, Object>> mylist;
	/**
	 * Rows for the picture dialog, built once and then reused.
	 */
	private static ArrayList<HashMap<String, Object>> piclist;
	private static LayoutInflater mInflater;
	/**
	 * The dialog most recently shown by showShare or showGetPic; the row handlers of both dismiss
	 * whatever it holds.
	 */
	private static Dialog blog;
	/**
	 * Index 0 is Sina and index 1 is Tencent, matching the switch cases in showShare; titles2
	 * keeps the same order.
	 */
	private static String[] titles = { "通过新浪微博转发", "通过腾讯微博转发" };
	private static String[] titles2 = { "通过新浪微博发送", "通过腾讯微博发送" };
	/**
	 * Index 0 maps to the camera intent and index 1 to the gallery picker in showGetPic.
	 */
	private static String[] pics = { "拍照", "用户相册" };

	public static void showShare(final Context context,final String title,
			final String url, final String id,final SharedPreferences settings,final String localInfo){
		// Emptying and dropping the list makes the rebuild below run on every call, so the row
		// labels follow the current id.
		if(mylist != null){
			mylist.clear();
		}
		mylist = null;
		if (mylist == null) {
			mylist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < titles.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// A non-null id selects the forward labels, and a null id selects the send labels;
				// the same test later sets IsMyNews and the dialog title.
				if(id != null){
					map.put("title", titles[i]);
				}else{
					map.put("title", titles2[i]);
				}
				
				mylist.add(map);
			}
		}
		mInflater = LayoutInflater.from(context);
		View about = mInflater.inflate(R.layout.select_blog, null);
		ListView select_blog = (ListView) about.findViewById(R.id.select_blog);

		select_blog.setAdapter(new SimpleAdapter(context, mylist,
				R.layout.blogitem, new String[] { "title" },
				new int[] { R.id.blog_sort }));
		select_blog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				//获取当前位置
				Location loc = Tools.getLocation(context, null);
				switch (position) {
				case 0:
					// The saved token is loaded only while the static token is unset. It is split
					// on "&", and each of the first three parts keeps the text after its first
					// "=". For example, "oauth_token=abc&s=def&u=42" gives token "abc", secret
					// "def" and userID "42". Fewer than three parts throws.
					if(MyOAuth.access_token == null){
						String tokens = settings.getString("token", "");
						if(tokens.startsWith("oauth_token")){
							String[] res = tokens.split("&");
							MyOAuth.access_token = res[0].substring(res[0].indexOf("=")+1);
							MyOAuth.access_token_secret = res[1].substring(res[1].indexOf("=")+1);
							MyOAuth.userID = res[2].substring(res[2].indexOf("=")+1);
							if(res.length >= 4){
								// An optional fourth part is stored whole, including any "key="
								// prefix.
								MyOAuth.userName = res[3];
							}
						}
					}
					MyOAuth.title = title;
					MyOAuth.url = url == null ? "" : url;
					MyOAuth.id = id;
					MyOAuth.localInfo = localInfo;
					if(loc != null){
						MyOAuth.lat = String.valueOf(loc.getLatitude());
						MyOAuth.lon = String.valueOf(loc.getLongitude());
					}else{
						MyOAuth.lat = String.valueOf(TempData.latitude);
						MyOAuth.lon = String.valueOf(TempData.longitude);
					}
					
					if(id != null){
						MyOAuth.IsMyNews = false;
					}else{
						MyOAuth.IsMyNews = true;
					}
					// With a token the publish screen opens; without one the authorization screen
					// opens.
					if (MyOAuth.access_token != null) {
						Intent intent = new Intent(context, UpdataWeibo.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, OAuthActivity.class);
						context.startActivity(intent);
					}
					if (blog != null) {
						blog.dismiss();
					}
					break;
				case 1:
					// The Tencent token comes from the "qtoken" key. Its third part is the user
					// name, and no fourth part is read.
					if(QOAuth.access_token == null){
						String tokens = settings.getString("qtoken", "");
						if(tokens.startsWith("oauth_token")){
							String[] res = tokens.split("&");
							QOAuth.access_token = res[0].substring(res[0].indexOf("=")+1);
							QOAuth.access_token_secret = res[1].substring(res[1].indexOf("=")+1);
							QOAuth.userName = res[2].substring(res[2].indexOf("=")+1);
						}
					}
					QOAuth.title = title;
					QOAuth.url = url == null ? "" : url;
					QOAuth.id = id;
					QOAuth.localInfo = localInfo;
					if(loc != null){
						QOAuth.lat = String.valueOf(loc.getLatitude());
						QOAuth.lon = String.valueOf(loc.getLongitude());
					}else{
						QOAuth.lat = String.valueOf(TempData.latitude);
						QOAuth.lon = String.valueOf(TempData.longitude);
					}
					
					if(id != null){
						QOAuth.IsMyNews = false;
					}else{
						QOAuth.IsMyNews = true;
					}
					if (QOAuth.access_token != null) {
						Intent intent = new Intent(context,
								QQPublish.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								QWebView.class);
						context.startActivity(intent);
					}
					if (blog != null) {
						blog.dismiss();
					}
					break;
				}
			}
		});
		// The two branches differ only in the title. AlertDialog buttons dismiss the dialog on
		// their own, so the empty cancel listener is enough.
		if(id != null){
			blog = new AlertDialog.Builder(context).setTitle("微博转发")
					.setView(about).setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
								}
							}).show();
		}else{
			blog = new AlertDialog.Builder(context).setTitle("微博发送")
					.setView(about).setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
								}
							}).show();
		}
	}
	
	/**
	 * The context must be an Activity because of the casts below. Results come back to its
	 * onActivityResult with request code 1 for the camera and 0 for the gallery.
	 */
	public static void showGetPic(final Context context,final SharedPreferences settings){
		if (piclist == null) {
			piclist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < pics.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", pics[i]);
				piclist.add(map);
			}
		}
		mInflater = LayoutInflater.from(context);
		View about = mInflater.inflate(R.layout.select_blog, null);
		ListView select_blog = (ListView) about.findViewById(R.id.select_blog);

		select_blog.setAdapter(new SimpleAdapter(context, piclist,
				R.layout.blogitem, new String[] { "title" },
				new int[] { R.id.blog_sort }));
		select_blog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				switch (position) {
				case 0:
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					((Activity) context).startActivityForResult(getImageByCamera, 1);
					if (blog != null) {
						blog.dismiss();
					}
					break;
				case 1:
					// Asks for any openable image content; the picker's result arrives under
					// request code 0.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					((Activity) context).startActivityForResult(intent, 0);
					if (blog != null) {
						blog.dismiss();
					}
					break;
				}
			}
		});
		blog = new AlertDialog.Builder(context).setTitle("添加图片").setView(about)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,int i) {
						}
				}).show();
	}
	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest whole number. With a
	 * scale of 1.5, 11 dp gives 16.5 + 0.5 = 17.0, so 17.
	 */
	public static int dip2px(float dpValue) {
		return (int) (Config.scale * dpValue + 0.5f);
	}
	
	/**
	 * Blocks on a network call, so it must run off the main thread; synchronized serializes
	 * callers. It returns {"", ""} unless the status is OK and the first result has at least three
	 * address components.
	 */
	public static synchronized String[] getlocationData(Double lat,
			Double lon) {
		String temp = "https://maps.google.com/maps/api/geocode/json?";
		StringBuilder sb = new StringBuilder();
		sb.append(temp).append("latlng="+lat+","+lon).append("&sensor=true").append(
				"&language=zh-cn");
		String[] back = { "", "" };
		try {
			URL url = new URL(sb.toString());
			Config.Log("goole jiexi req", sb.toString());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			InputStream content = connection.getInputStream();
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			// Bytes are gathered in 100-byte chunks and decoded as UTF-8 only at the end, so
			// multibyte characters split across chunks stay intact.
			byte[] buff = new byte[100];
			int rc = 0;
			while ((rc = content.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			byte[] in_b = swapStream.toByteArray();
			content.close();
			String resp = new String(in_b, "utf-8");
			Config.Log("goole jiexi resp", resp);
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.get("status").toString().trim();
			if ("OK".equals(state)) {
				JSONArray jsonArray = jsonObject.optJSONArray("results");
				if (jsonArray != null) {
					int len = jsonArray.length();
					if (len > 0) {
						// Resetting len to 0 makes the next line read the first result only.
						len = 0;
						JSONArray jsonArray2 = ((JSONObject) jsonArray
								.opt(len))
								.optJSONArray("address_components");
						StringBuilder builder1 = new StringBuilder();
						int templen = jsonArray2.length();
						if (templen >= 3) {
							// 前三级地址倒序拼接
							for (int i = 2; i > -1; i--) {
								builder1.append(jsonArray2.optJSONObject(i)
										.optString("long_name").trim());
							}
							// With components A, B and C at indices 0 to 2, back[1] becomes "CBA"
							// and back[0] becomes "C".
							back[1] = builder1.toString();
							back[0] = jsonArray2.optJSONObject(2).optString(
									"long_name");
							return back;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any network, I/O or JSON failure is logged to both outputs, and the empty pair is
			// returned.
			Config.Log("goole jiexi resp", "" + e);
			Config.LogToSdCard("goole jiexi resp", "" + e);
		}
		return back;
	}
	
	/**
	 * Splits on commas and parses the part at index: "39.9,116.4" with index 1 gives 116.4. A
	 * string with no comma returns 0.0. An index out of range or a non-numeric part throws.
	 */
	public static Double getStr(String old,int index){
		Double back = 0.0;
		if(old.contains(",")){
			String[] temp = old.split(",");
			back = Double.parseDouble(temp[index]);
		}
		return back;
	}

	/**
	 * createNewFile throws an IOException when the parent directory is missing, and it returns
	 * false for an existing file. FileOutputStream then truncates that file, so it is overwritten.
	 */
	public static void saveMyBitmap(String bitName, Bitmap mBitmap)
			throws IOException {
		File f = new File(bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality value 50 has no effect.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
