/*
 * Serves the app's news client as one data layer: it builds XML request strings, sends each
 * through Utils.doRequest with a matching SAX parser (registration and login, pre-fetch,
 * heartbeat, weather, news lists, quick news, update check), and keeps a local SQLite cache of
 * news rows (table meixunlist plus the historymark, nodemark and relatemark tables) that it reads
 * and prunes. It also drives UI pieces: the exit confirmation, the province-then-city weather
 * picker, and the topic gallery placed as a header of a news ListView. Settings come from the
 * private "mimenoPrefs" preferences and some shared values live in the static TempData class.
 * Instance fields carry state between calls, so the gallery click listener set up by checkImsg
 * reads whatever arrays the latest checkImsg call stored.
 */
package com.mimeno.dataservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mimeno.HeartBeatService;
import com.mimeno.R;
import com.mimeno.adapter.ImageAutoAdapter;
import com.mimeno.adapter.ImageGalleryAdapter;
import com.mimeno.entity.HeartBeatInfo;
import com.mimeno.entity.ImsgManager;
import com.mimeno.entity.KuaiBaoInfo;
import com.mimeno.entity.LoginInfo;
import com.mimeno.entity.NewsInfo;
import com.mimeno.entity.PicNewsInfo;
import com.mimeno.entity.PreGetInfo;
import com.mimeno.entity.RegisterInfo;
import com.mimeno.entity.TempData;
import com.mimeno.entity.WeatherInfo;
import com.mimeno.gallery.MXGallery;
import com.mimeno.news.MyGallery;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fields below are overwritten by the calls that set them, so an instance always holds the state
 * left by the most recent such call rather than per-call values.
 */
public class MimeNoDataService implements IMimeNoDataService {
	/**
	 * Single helper reused for every network request, XML parse, date formatting and file-name
	 * derivation in this class.
	 */
	private Utils utils = new Utils();
	/**
	 * Reassigned by doPost, getIntervalTime and exitMimeNo; the exit dialog's listener reads it
	 * later, at click time.
	 */
	private SharedPreferences settings;
	/**
	 * Progress dialog for the weather fetch; created on the UI thread and dismissed by the worker
	 * thread that ran the request.
	 */
	private ProgressDialog waiting;
	/**
	 * Topic image gallery inside the ListView header; assigned only when checkImsg first adds the
	 * header, then reused by later calls.
	 */
	private MyGallery newsImsgGallery;
	/**
	 * Page-marker gallery that sits under the topic gallery in the same header.
	 */
	private Gallery centergGallery;
	/**
	 * Holds the last array returned by getIntervalTime.
	 */
	private String[] interval;
	/**
	 * Built lazily by decodeIcon; getItemIcon relies on its fixed index order.
	 */
	private List<Drawable> icons;
	/**
	 * Parallel arrays filled by checkImsg in server order: element i of attTitles, attUrls, id and
	 * attTitleUrls all describe topic i. The click listener reverses them at click time to match
	 * the reversed adapter order.
	 */
	private String[] attTitles;
	private String[] attUrls;
	private String[] id;
	private String[] attTitleUrls;
	
	/**
	 * 未注册时注册，已注册时登录
	 * */
	@Override
	public void doPost(Context mcontext, Handler mhandler) {

		// "hasreg" defaults to false, so a first run with no saved flag takes the registration
		// path.
		settings = mcontext.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);

		if (!settings.getBoolean("hasreg", false)) {

			doReg(mcontext, mhandler);
		} else {

			doLogin(mcontext, mhandler);
		}
	}

	/**
	 * 注册到服务器
	 * */
	@Override
	public void doReg(Context mcontext, Handler mhandler) {
		try {
			// Registration request text comes from RegisterInfo; the response is handed to
			// RegisterParser together with the handler, and this method returns nothing itself.
			utils.doRequest(mcontext, new RegisterInfo(mcontext)
					.getRequestStr(), mhandler, new RegisterParser(mcontext, mhandler));
		} catch (Exception e) {
			// Failures are only logged, so the caller gets no return signal from here.
			Config.Log("xiaoming",
					"MimeNoDataService doReg has error " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void doLogin(Context mcontext, Handler mhandler) {
		try {
			// Login reuses RegisterParser, so login and registration responses are parsed by the
			// same class.
			utils.doRequest(mcontext, new LoginInfo(mcontext).getRequestStr(),
					mhandler, new RegisterParser(mcontext, mhandler));
		} catch (Exception e) {
			Config.Log("xiaoming",
					"MimeNoDataService doLogin has error " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 预取新闻
	 * */
	@Override
	public void doPreGet(Context mcontext, Handler mhandler) {
		// Pre-fetch runs only while the "read" preference is "0" (also its default); any other
		// stored value turns it off.
		String read = mcontext.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE)
				.getString("read", "0");
		// read 为 "0" 时才进行预取
		if ("0".equals(read)) {
			try {
				// cleanReg is called before the request is sent, as in doHeartBeat and
				// getWeatherReport, so whatever it resets is already reset when the parser runs.
				TempData.cleanReg();
				utils.doRequest(mcontext,
						new PreGetInfo(mcontext).getRequestStr(), mhandler,
						new PreGetParser(mcontext));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 心跳请求
	 * */
	@Override
	public void doHeartBeat(Context mcontext, Handler mhandler) {
		try {
			TempData.cleanReg();
			// Heartbeat request text comes from HeartBeatInfo and its response goes to
			// HeartBeatParser; exceptions are printed and swallowed.
			utils.doRequest(mcontext,
					new HeartBeatInfo(mcontext).getRequestStr(), mhandler,
					new HeartBeatParser(mcontext));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 定位
	 * */
	@Override
	public void doLocation(Context mcontext) {
		try {
			// Uses a fresh Utils rather than the utils field and passes null as the second
			// argument; any exception is printed only.
			new Utils().doLocation(mcontext, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String[] getIntervalTime(Context mcontext) {
		settings = mcontext.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		// Splits the comma list stored as "heartbeatspan"; e.g. "30,60" gives ["30","60"]. When
		// the key is missing, "".split(",") yields one empty string, so callers always get at
		// least one element.
		interval = settings.getString("heartbeatspan", "").split(",");
		return interval;

	}

	@Override
	public void exitMimeNo(final Context mcontext) {
		settings = mcontext.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		// Cancelable confirmation dialog; the actual shutdown happens only in the positive
		// button's listener.
		new AlertDialog.Builder(mcontext)
				.setTitle(R.string.exit)
				.setMessage(R.string.comfirm)
				.setCancelable(true)
				.setPositiveButton(R.string.quit,
						new DialogInterface.OnClickListener() {// 确定按钮

							// The "widget" preference decides whether the heartbeat keeps running:
							// "0" (also the default) stops HeartBeatService, any other value
							// leaves it alive. Both branches then clear TempData and finish the
							// screen, so mcontext must be an Activity for the cast below.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 有widget时不停止心跳，但都要关闭当前activity
								if ("0".equals(settings.getString("widget", "0"))) { // 0是没有widget
									Config.Log(
											"xiaoming",
											"MimeNoDataService hasn't widget stop heartbeat");
									/* 停止心跳服务 */
									Intent intent = new Intent(mcontext,
											HeartBeatService.class);
									mcontext.stopService(intent);
								} else {
									Config.Log(
											"xiaoming",
											"MimeNoDataService has widget don't stop heartbeat");
								}
								TempData.cleanAll();
								((Activity) mcontext).finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() // 取消按钮
						{

							// Empty on purpose; the dialog closes itself on a button press.
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).show();
	}

	/**
	 * parse newslist map from a shared preferences string
	 * */
	@Override
	public Map<Integer, String[]> getParsedMap(Context mcontext,
			String shareStr) {
		// Stays null when parsing throws, so callers must check for null.
		Map<Integer, String[]> itemsInfo = null;
		try {
			itemsInfo = utils.parseSharedPreferences(mcontext, shareStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemsInfo;
	}

	/**
	 * 返回天气图标
	 * */
	@Override
	public int getSmallWeatherIcon(int w) {
		// Codes 0 to 4 map to the small weather drawables; any other code is returned unchanged,
		// so the caller gets the raw code back, not a drawable id.
		switch (w) {
		case 0:
			w = R.drawable.weather_sunny2;
			break;
		case 1:
			w = R.drawable.weather_sunnycloud2;
			break;
		case 2:
			w = R.drawable.weather_rain2;
			break;
		case 3:
			w = R.drawable.weather_snow2;
			break;
		case 4:
			w = R.drawable.weather_sand2;
			break;

		default:
			break;
		}
		return w;
	}

	@Override
	public int getBigWeatherIcon(int w) {
		// Same mapping as getSmallWeatherIcon but to the large drawables; codes outside 0 to 4 are
		// returned as given.
		switch (w) {
		case 0:
			w = R.drawable.weather_sunny;
			break;
		case 1:
			w = R.drawable.weather_sunnycloud;
			break;
		case 2:
			w = R.drawable.weather_rain;
			break;
		case 3:
			w = R.drawable.weather_snow;
			break;
		case 4:
			w = R.drawable.weather_sand;
			break;

		default:
			break;
		}
		return w;
	}

	@Override
	public void chooseCity(final Context mcontext, final Handler mhandler) {
		// Three parallel structures: province i in priaArrayList owns the city names at cityVector
		// element i and their ids at cityIdVector element i, in the same order.
		ArrayList<String> priaArrayList = new ArrayList<String>();
		Vector<ArrayList<String>> cityVector = new Vector<ArrayList<String>>();
		Vector<ArrayList<String>> cityIdVector = new Vector<ArrayList<String>>();
		try {
			// Province and city data come from the bundled results.xml asset; if parsing throws,
			// the dialog still shows whatever CityParser had collected, possibly nothing.
			InputSource input = new InputSource(mcontext.getResources()
					.getAssets().open("results.xml"));
			CityParser cityParser = new CityParser(priaArrayList, cityVector,
					cityIdVector);
			utils.parseXMLFile(mcontext, input, cityParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] priTtemp = new String[priaArrayList.size()]; // 省份
		// 转换省份名称数组
		for (int i = 0; i < priaArrayList.size(); i++) {
			priTtemp[i] = priaArrayList.get(i);
		}

		// 选择省份
		new AlertDialog.Builder(mcontext)
				.setTitle(R.string.selectprovince)
				.setItems(priTtemp, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 根据城市创建数组
						ArrayList<String> citylisttemp = cityVector
								.elementAt(which);
						String[] cityTemp = new String[citylisttemp.size()];
						for (int i = 0; i < citylisttemp.size(); i++)
							cityTemp[i] = citylisttemp.get(i);
						ArrayList<String> cityidtemp = cityIdVector
								.elementAt(which);
						final String[] idStrings = new String[cityidtemp
								.size()];
						for (int i = 0; i < cityidtemp.size(); i++)
							idStrings[i] = cityidtemp.get(i);

						// 选择城市
						new AlertDialog.Builder(mcontext)
								.setTitle(R.string.selectcity)
								.setItems(cityTemp,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// This inner which is the city index; idStrings is
												// parallel to cityTemp, so it gives the id of the
												// tapped city.
												final String cityIdString = idStrings[which]; // 获得用户选择城市的ID
												// 显示读取天气预报的进度条
												waiting = new ProgressDialog(
														mcontext);
												waiting.setIndeterminateDrawable(mcontext
														.getResources()
														.getDrawable(
																R.drawable.myprocess));
												waiting.setMessage("读取天气预报...");
												waiting.show();

												// The request runs on a new thread so the dialog
												// callback returns at once; getWeatherReport catches
												// every exception, so dismiss is reached whether or
												// not the request succeeded.
												Thread thread = new Thread() {
													@Override
													public void run() {
														getWeatherReport(
																mcontext,
																cityIdString,
																mhandler);
														waiting.dismiss();
													}
												};
												thread.start();
											}
										}).show();
					}
				}).show();
	}

	// 获得天气预报
	@Override
	public void getWeatherReport(Context mcontext, String cityid,
			Handler mhandler) {
		try {
			TempData.cleanReg();
			// City id goes into the request built by WeatherInfo; the reply is parsed by
			// RegisterParser, the same parser used for registration.
			utils.doRequest(mcontext, new WeatherInfo(mcontext)
					.getRequestStr(cityid), mhandler, new RegisterParser(
					mcontext, mhandler));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Drawable getItemIcon(Context mcontext,
			Map<Integer, String[]> itemsInfo, int i) {
		// Element [5] of the row for key i names the icon. A name matching one of ten built-in
		// file names gets the bundled drawable; otherwise the image is read from the SD-card image
		// folder. If that throws, the URL in [5] is downloaded and cached, and if that also fails
		// the method returns null.
		Drawable tempBitmap = null;
		try {
			// Icons are decoded once per instance and reused on later calls.
			if (null == icons) {
				decodeIcon(mcontext);
			}

			try {
				String icon = utils.dealFilesName(itemsInfo.get(i)[5]);
				// Indexes follow decodeIcon's order, e.g. "hoticon_new_ys.png" takes index 5,
				// which is hoticon_new_ys.
				if ("hoticon_new_ys.png".equals(icon)) {
					tempBitmap = icons.get(5);
				} else if ("hoticon_hot_ys.png".equals(icon)) {
					tempBitmap = icons.get(3);
				} else if ("hoticon_society_ys.png".equals(icon)) {
					tempBitmap = icons.get(8);
				} else if ("hoticon_finance_ys.png".equals(icon)) {
					tempBitmap = icons.get(1);
				} else if ("hoticon_sport_ys.png".equals(icon)) {
					tempBitmap = icons.get(9);
				} else if ("hoticon_fun_ys.png".equals(icon)) {
					tempBitmap = icons.get(2);
				} else if ("hoticon_science_ys.png".equals(icon)) {
					tempBitmap = icons.get(7);
				} else if ("hoticon_fashion_ys.png".equals(icon)) {
					tempBitmap = icons.get(0);
				} else if ("hoticon_military_ys.png".equals(icon)) {
					tempBitmap = icons.get(4);
				} else if ("hoticon_pic_ys.png".equals(icon)) {
					tempBitmap = icons.get(6);
				} else {
					// The cached copy lives under the SD-card image path with the name
					// dealFilesName derives from [5]; a missing file throws and leads to the
					// download fallback below.
					File imageFile = new File(SdCard.getInowImgPath(),
							utils.dealFilesName(itemsInfo.get(i)[5]));
					Config.Log("xiaoming",
							"MimeNoDataService getItemIcon url "
									+ itemsInfo.get(i)[5]);
					tempBitmap = new BitmapDrawable(new FileInputStream(
							imageFile));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Fallback when the cached file could not be read: [5] is trimmed and treated as a
				// URL.
				URL url = new URL(itemsInfo.get(i)[5].trim());
				InputStream is = url.openConnection().getInputStream();

				String status = Environment.getExternalStorageState();
				// With storage mounted, the image is saved under the same derived name so the next
				// call finds it in the cache.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					File f = new File(SdCard.getInowImgPath(),
							utils.dealFilesName(itemsInfo.get(i)[5]));
					FileOutputStream out = new FileOutputStream(f);
					// Copies in 512-byte chunks; read returns -1 at end of stream, which the <= 0
					// test treats as done.
					byte buf[] = new byte[512];
					do {
						int numread = is.read(buf);
						if (numread <= 0)
							break;
						out.write(buf, 0, numread);
					} while (true);
					// Flushed before the same file is reopened for decoding, so the decoder sees
					// all written bytes.
					out.flush();
					File imageFile = new File(SdCard.getInowImgPath(),
							utils.dealFilesName(itemsInfo.get(i)[5]));
					tempBitmap = new BitmapDrawable(new FileInputStream(
							imageFile));
				} else {

					// Without mounted storage the image is decoded straight from the network
					// stream and nothing is cached.
					tempBitmap = new BitmapDrawable(is);
				}
			}
			// The drawable for key 0 is also published through TempData, with centerId set to 0.
			if (i == 0) { // 当前为第一条新闻
				TempData.centerIcon = tempBitmap;
				TempData.centerId = i;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}

	/**
	 * Order fixes the indexes used in getItemIcon: 0 fashion, 1 finance, 2 fun, 3 hot, 4 military,
	 * 5 new, 6 pic, 7 science, 8 society, 9 sport. Reordering these calls requires changing those
	 * indexes. The list is also stored in the icons field.
	 */
	private List<Drawable> decodeIcon(Context mcontext) {
		icons = new ArrayList<Drawable>();
		icons.add(mcontext.getResources()
				.getDrawable(R.drawable.hoticon_fashion_ys));
		icons.add(mcontext.getResources().getDrawable(
				R.drawable.hoticon_finance_ys));
		icons.add(mcontext.getResources().getDrawable(R.drawable.hoticon_fun_ys));
		icons.add(mcontext.getResources().getDrawable(R.drawable.hoticon_hot_ys));
		icons.add(mcontext.getResources().getDrawable(
				R.drawable.hoticon_military_ys));
		icons.add(mcontext.getResources().getDrawable(R.drawable.hoticon_new_ys));
		icons.add(mcontext.getResources().getDrawable(R.drawable.hoticon_pic_ys));
		icons.add(mcontext.getResources().getDrawable(
				R.drawable.hoticon_science_ys));
		icons.add(mcontext.getResources().getDrawable(
				R.drawable.hoticon_society_ys));
		icons.add(mcontext.getResources().getDrawable(
				R.drawable.hoticon_sport_ys));
		return icons;
	}

	/**
	 * get newslist from database by tid
	 * */
	@Override
	public List<NewsInfo> getNewsList(Context mcontext, String tid) {
		// Returns every cached row for tid, pinned rows first (top desc) and then newest date
		// first. The empty catch means any failure yields the rows read so far, possibly none, but
		// never null.
		List<NewsInfo> newsList = new ArrayList<NewsInfo>();
		try {
			new DatabaseHelper(mcontext);
			SQLiteDatabase db = (DataBaseManager.getInstance()).getDB(mcontext);
			Cursor cursor = db.rawQuery(
					"select * from meixunlist where tid=? order by top desc,date desc ",
					new String[] { tid });

			// 获取列的索引值
			int idIndex = cursor.getColumnIndexOrThrow("_id");
			int tidIndex = cursor.getColumnIndexOrThrow("tid");
			int titleIndex = cursor.getColumnIndexOrThrow("title");
			int briefIndex = cursor.getColumnIndexOrThrow("brief");
			int isTopIndex = cursor.getColumnIndexOrThrow("top");
			int idateIndex = cursor.getColumnIndexOrThrow("idate");
			int loIndex = cursor.getColumnIndexOrThrow("lo");
			int ceIndex = cursor.getColumnIndexOrThrow("ce");
			int dateIndex = cursor.getColumnIndexOrThrow("date");
			int imgurlIndex = cursor.getColumnIndexOrThrow("img");
			int urlIndex = cursor.getColumnIndexOrThrow("url");
			int isreadIndex = cursor.getColumnIndexOrThrow("isread");
			int createdIndex = cursor.getColumnIndexOrThrow("created");
			int fromIndex = cursor.getColumnIndexOrThrow("from1");
			int msgidIndex = cursor.getColumnIndexOrThrow("msgid");

			while (cursor.moveToNext()) {
				NewsInfo newsInfo = new NewsInfo();
				newsInfo.setId(cursor.getInt(idIndex));
				newsInfo.setTid(cursor.getString(tidIndex));
				newsInfo.setTitle(cursor.getString(titleIndex));
				newsInfo.setBrief(cursor.getString(briefIndex));
				newsInfo.setTop(cursor.getString(isTopIndex));
				newsInfo.setDate(cursor.getString(dateIndex));
				newsInfo.setIdate(cursor.getString(idateIndex));
				newsInfo.setImg(cursor.getString(imgurlIndex));
				newsInfo.setUrl(cursor.getString(urlIndex));
				newsInfo.setIsread(cursor.getString(isreadIndex));
				newsInfo.setLo(cursor.getString(loIndex));
				newsInfo.setCe(cursor.getString(ceIndex));
				newsInfo.setCreated(cursor.getString(createdIndex));
				newsInfo.setFrom1(cursor.getString(fromIndex));
				newsInfo.setMsgid(cursor.getString(msgidIndex));
				newsList.add(newsInfo);
			}
			cursor.close();
			if (newsList != null)
				Config.Log("xiaoming", "MimeNoDataService getNewsList has "
						+ newsList.size() + " news");
		} catch (Exception e) {
		}
		return newsList;
	}

	/**
	 * 设已读
	 * */
	@Override
	public void setHasRead(Context mcontext, int id) {
		try {
			SQLiteDatabase db = (DataBaseManager.getInstance()).getDB(mcontext);
			// Marks the row read and sets top to null, so a read item loses its pinned place and
			// falls into the "top is null" group that the delete methods select.
			db.execSQL("update meixunlist set isread=?,top=? where _id=?",
					new Object[] { 1, null, id });

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 检查当前频道的专题并显示
	 * */
	@Override
	public void checkImsg(Context mcontext, String tid, ListView lv) {
		// For the default tid the topic map is fetched fresh through ImsgManager; other tids use
		// the map held in TempData. A null map or no entry for tid means no topics, and the
		// galleries are hidden.
		ImsgManager.ImsgInfo[] imsgInfos = null;
		Map<String, ImsgManager.ImsgInfo[]> map;
		if (tid.equals(TempData.defaultTid)) { // 当前为默认tid
			ImsgManager imsgManager = new ImsgManager();
			map = imsgManager.getImsgInfo(mcontext);
		} else {
			map = TempData.imsgMap;
		}
		if (null != map) {
			imsgInfos = map.get(tid);
		} else { // 当前为无专题
			Config.Log("xiaoming",
					"MimeNoDataService checkImsg map is null");
		}

		// A header layout is inflated on each call, but only the first one is ever added; later
		// calls keep using the gallery fields from that first header.
		LinearLayout imsg = (LinearLayout) View.inflate(mcontext,
				R.layout.imsggallery, null);
		// The marker adapter is built with 0, and only afterwards selected becomes the middle
		// index for setSelection, e.g. 5 topics give 5 / 2 = 2.
		int selected = 0;
		if (null != imsgInfos) {
			Config.Log(
					"xiaoming",
					"MimeNoDataService checkImsg "
							+ tid
							+ " has "
							+ imsgInfos.length + " imsg");
			String[] attImsgTypes = new String[imsgInfos.length];
			attTitles = new String[imsgInfos.length];
			attUrls = new String[imsgInfos.length];
			id = new String[imsgInfos.length];
			attTitleUrls = new String[imsgInfos.length];

			for (int i = 0; i < imsgInfos.length; i++) {
				attImsgTypes[i] = imsgInfos[i].type;

				attTitles[i] = imsgInfos[i].title;

				attUrls[i] = imsgInfos[i].img;

				attTitleUrls[i] = imsgInfos[i].url;

				id[i] = imsgInfos[i].id;
				Config.Log("xiaoming", "MimeNoDataService checkImsg imsg id " + imsgInfos[i].id);
			}
			// The adapter receives reversed copies, so server items [a,b,c] are shown as c,b,a.
			// The adapter takes TempData.tid, not the tid argument.
			ImageGalleryAdapter imageGalleryAdapter = new ImageGalleryAdapter(
					mcontext, orderStrings(attImsgTypes),
					orderStrings(attTitles), orderStrings(attUrls), TempData.tid, orderStrings(attTitleUrls));

			// One page marker per topic, all using the same drawable.
			int[] draw = new int[imsgInfos.length];
			for (int i = 0; i < imsgInfos.length; i++) {
				draw[i] = R.drawable.pagenumber_ys;
			}
			ImageAutoAdapter selectImageAdapter = new ImageAutoAdapter(mcontext,
					selected, draw);
			selected = draw.length / 2;

			// A header count of zero means this header was never added, which keeps repeated calls
			// from stacking duplicate headers.
			if (lv.getHeaderViewsCount() == 0) { // 只增加一次
				newsImsgGallery = (MyGallery) imsg
						.findViewById(R.id.newsImsgGallery);
				newsImsgGallery.setHorizontalFadingEdgeEnabled(false);// 取消左右阴影
				newsImsgGallery
						.setBackgroundResource(R.drawable.importantnews_loading_bj);
				newsImsgGallery.setBackgroundColor(Color.BLACK);
				newsImsgGallery
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View arg1, int position, long arg3) {
								// The arrays are reversed again at click time so position indexes
								// them in the same order as the adapter; they hold the data of the
								// latest checkImsg call.
								galleryItemClick(orderStrings(attUrls), orderStrings(id), orderStrings(attTitles), mcontext, parent, arg1,
										position, arg3);
							}
						});

				centergGallery = (Gallery) imsg
						.findViewById(R.id.centergallery);

				lv.addHeaderView(imsg);
				Config.Log("xiaoming",
						"MimeNoDataService Listview add header");
			}



			// Selection is set before and after the adapters are replaced so the page gallery ends
			// on the middle marker.
			centergGallery.setBackgroundResource(R.drawable.importantnews_bj);
			centergGallery.setSelection(selected, true);

			// Both galleries get selection listeners that move the page marker to match the topic
			// shown.
			galleryItemSelected1(newsImsgGallery, imageGalleryAdapter,
					selectImageAdapter);

			galleryItemSelected2(centergGallery, imageGalleryAdapter,
					selectImageAdapter);

			newsImsgGallery.setAdapter(imageGalleryAdapter);
			centergGallery.setAdapter(selectImageAdapter);
			centergGallery.setSelection(selected, true);
			// Only a non-empty topic list refreshes the adapter and invalidates the list; the
			// empty case just logs.
			if (imsgInfos.length != 0) {
				Config.Log("xiaoming", "MimeNoDataService tid " + tid
						+ " has " + imsgInfos.length + " imsg");
				newsImsgGallery.setVisibility(View.VISIBLE);
				centergGallery.setVisibility(View.VISIBLE);
				if (imsgInfos.length == 1) {
					centergGallery.setVisibility(View.GONE);
				}
				List<Gallery> list = new ArrayList<Gallery>();
				list.add(centergGallery);
				list.add(newsImsgGallery);
				imageGalleryAdapter.notifyDataSetChanged();
				lv.postInvalidate();
			} else {
				Config.Log("xiaoming", "MimeNoDataService tid " + tid
						+ " has " + imsgInfos.length + " imsg");
			}
			// Final visibility rule: both galleries shown, and the page gallery hidden for fewer
			// than 2 topics. With 1 topic the image gallery shows alone.
			newsImsgGallery.setVisibility(View.VISIBLE);
			centergGallery.setVisibility(View.VISIBLE);
			if (imsgInfos.length < 2) {
				centergGallery.setVisibility(View.GONE);
			}
		} else {
			Config.Log("xiaoming",
					"MimeNoDataService checkImsg " + tid + " has no imsg");
			// The null checks matter because the gallery fields stay null until a header has once
			// been added.
			if (null != newsImsgGallery) {
				newsImsgGallery.setVisibility(View.GONE);
			}
			if (null != centergGallery) {
				centergGallery.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void checkMore(Handler handler) {
		// Reads the static TempData.hasMore flag and reports it only through a handler message:
		// HANDLER_NOMORE or HANDLER_HASMORE.
		if (!TempData.hasMore) { // 没有更多新闻
			Config.Log("xiaoming", "MimeNoDataService has no more remove footer");
			handler.sendEmptyMessage(Config.HANDLER_NOMORE);
		} else { // 还有更多新闻
			handler.sendEmptyMessage(Config.HANDLER_HASMORE);
		}
	}

	/**
	 * 点击专题
	 * */
	private void galleryItemClick(String[] attUrls, String[] id, String[] attTitles,
			Context mcontext, AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Type and url come from the adapter at position, in reversed order; the array arguments
		// were reversed the same way, so id[position] matches. A non-numeric type throws
		// NumberFormatException. Types 1 and 5 open the article body, 2 the picture gallery, 3 a
		// video player, 4 an external link after confirmation, and others do nothing.
		String type = ((ImageGalleryAdapter) parent.getAdapter()).getType(position);
		String url = ((ImageGalleryAdapter) parent.getAdapter()).getUrl(position);
		int count = ((ImageGalleryAdapter) parent.getAdapter()).getCount();
		String tid = ((ImageGalleryAdapter) parent.getAdapter()).getTid();
		Bundle b = new Bundle();
		Config.Log("xiaoming", "show imsg detail " + url + " type "
				+ Integer.parseInt(type) + " arg2 = " + position
				+ " id = " + id[position]);
		switch (Integer.parseInt(type)) {
		case 1: // 文本
			Intent intent = new Intent(mcontext, NewsBodyActivity.class);
			b.putString("url", url);
			b.putString("id", id[position]);
			intent.putExtras(b);
			mcontext.startActivity(intent);
			break;
		case 2: // 图片
			// The picture viewer gets the full parallel arrays plus the tapped index and count, so
			// it can page through every topic.
			Intent picIntent = new Intent(mcontext, MXGallery.class);

			picIntent.putExtra("index", position);
			picIntent.putExtra("count", count);
			picIntent.putExtra("tid", tid);
			picIntent.putExtra("type", type);
			
			picIntent.putExtra("mytitle", attTitles);
			picIntent.putExtra("mytext", attTitles);
			picIntent.putExtra("imageurl", attUrls); 
			picIntent.putExtra("id", id);
			
			mcontext.startActivity(picIntent);
			break;
		case 3:// 视频
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// setDataAndType sets both fields together; setType alone would clear the data URI set
			// just before.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.setType("video/*");
			it.setDataAndType(uri, "video/*");
			mcontext.startActivity(it);
			break;
		case 4:// 推荐链接

			// The browser opens only after the user confirms; cancel simply dismisses.
			new AlertDialog.Builder(mcontext)
					.setTitle("打开外部链接？")
					.setMessage("确定退出当前应用并打开浏览器")
					// 点击“确定”后的操作
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri.parse(url);
									Intent urlIntent = new Intent(
											Intent.ACTION_VIEW, uri);
									mcontext.startActivity(urlIntent);
								}

							})
					// 点击“取消”后不做任何操作
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

			break;
		case 5:

			Intent intent5 = new Intent(mcontext, NewsBodyActivity.class);
			b.putString("url", url);
			b.putString("id", id[position]);
			intent5.putExtras(b);
			mcontext.startActivity(intent5);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a new array in reverse order, e.g. ["a","b","c"] gives ["c","b","a"]; the input is
	 * untouched, an empty array gives an empty array, and null throws.
	 */
	private String[] orderStrings(String[] startStrings) {
		String[] endStrings = new String[startStrings.length];
		for (int i = 0, j = startStrings.length - 1; i < startStrings.length; i++, j--) {
			endStrings[i] = startStrings[j];
		}
		return endStrings;
	}

	/**
	 * 专题画廊的选中监听
	 */
	private void galleryItemSelected1(Gallery gallery,
			final ImageGalleryAdapter imageAdapter,
			final ImageAutoAdapter selectAdapter) {
		// On each selection the topic adapter's item id at that position, narrowed to int, tells
		// the marker adapter which marker is current; then the topic adapter redraws.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int aid = (int) imageAdapter.getItemId(position);
				selectAdapter.notifyDataSetChanged(aid);
				imageAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	/**
	 * 页码画廊的选中监听
	 */
	public void galleryItemSelected2(Gallery gallery,
			final ImageGalleryAdapter imageAdapter,
			final ImageAutoAdapter selectAdapter) {
		// Same logic as galleryItemSelected1, applied to the page gallery: both listeners look up
		// the topic adapter's id, so a selection in either gallery moves the same marker.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int aid = (int) imageAdapter.getItemId(position);
				selectAdapter.notifyDataSetChanged(aid);
				imageAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 获取新闻列表封装
	 * */
	@Override
	public List<List> getMsg(Context mcontext, String requestStr, String tid,
			Handler mhandler) {
		// The cache is read after doRequest returns, so the list holds whatever MsgParser stored
		// by then; a failed request still returns the existing cached rows. The result is a list
		// whose one element is that news list.
		MsgParser msgParser = new MsgParser(mcontext);
		try {
			utils.doRequest(mcontext, requestStr, mhandler,
					msgParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NewsInfo> newsList = getNewsList(mcontext, tid);
		List<List> all = new ArrayList<List>();
		all.add(newsList);

		return all;
	}

	/**
	 * 获取图片新闻
	 * */
	@Override
	public void parsePicNews(Context mcontext, String tid, Handler mhandler, DefaultHandler parser) {
		// The caller supplies the parser. After a request that throws nothing, the stored "hasreg"
		// flag is copied into TempData.hasReg; on an exception that copy is skipped.
		PicNewsInfo picNewsInfo = new PicNewsInfo(mcontext, tid);
		String requestStr = picNewsInfo.getRequestStr();
		try {
			utils.doRequest(mcontext, requestStr, mhandler, parser);
			TempData.hasReg = mcontext.getSharedPreferences(
					"mimenoPrefs", Context.MODE_PRIVATE).getBoolean("hasreg", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存查看过的新闻或者图片新闻
	 * */
	@Override
	public void saveOpened(Context mcontext, Object object) {
		// Builds an <item url time id/> fragment and puts it in front of the saved "opened"
		// string, so the newest entry comes first. If date formatting throws, the time attribute
		// is left out. Any other object type adds nothing and the saved string is rewritten as it
		// was.
		SharedPreferences settings = mcontext.getSharedPreferences(
				"mimenoPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		StringBuffer openedStr = new StringBuffer();
		String saved = settings.getString("opened", "");

		if (object instanceof NewsInfo) {
			openedStr.append("<item url=\"" + ((NewsInfo) object).getUrl()
					+ "\" ");
			try {
				openedStr.append("time=\""
						+ utils.getDateTime("yyyy-MM-dd HH:mm", System
								.currentTimeMillis()) + "\" ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			openedStr.append("id=\"" + ((NewsInfo) object).getMsgid() + "\"/>");
		} else if (object instanceof PicNewsInfo) {
			openedStr.append("<item url=\"" + ((PicNewsInfo) object).getUrl()
					+ "\" ");
			try {
				openedStr.append("time=\""
						+ utils.getDateTime("yyyy-MM-dd HH:mm", System
								.currentTimeMillis()) + "\" ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			openedStr.append("id=\"" + ((PicNewsInfo) object).getId() + "\"/>");
		} else {
			Config.Log("xiaoming",
					"MimeNoDataService saveOpened Object can't be resolved");
		}
		openedStr.append(saved);
		// commit writes synchronously before returning.
		editor.putString("opened", openedStr.toString()).commit();
	}

	/**
	 * 删除某个频道新闻列表的图片缓存
	 * */
	@Override
	public void delImageCache(Context mcontext, String tid, boolean istop,
			int newsCount) {
		// istop picks pinned rows (top='1') or unpinned ones (top is null) of tid, limited to
		// newsCount, e.g. 20 gives "...tid=? limit 20". Without ORDER BY, SQLite decides which
		// rows fall under the limit. Only image files are deleted here, so this must run before
		// delNewsList with the same arguments, while the img values still exist.
		String where;
		if (istop)
			where = " where top='1' and tid=? limit " + newsCount;
		else
			where = " where top is null and tid=? limit "
					+ newsCount;
		String imgSql = "select img from meixunlist where _id in "
				+ "(select _id from meixunlist" + where + ")";
		Config.Log("xiaoming",
				"MimeNoDataService search news list img sql " + imgSql);
		Cursor imgCursor = null;
		try {
			SQLiteDatabase datebase = (DataBaseManager.getInstance())
					.getDB(mcontext);
			imgCursor = datebase.rawQuery(imgSql, new String[] { String.valueOf(tid) });

			int imgurlIndex = imgCursor.getColumnIndexOrThrow("img");
			Config.Log("xiaoming",
					"MimeNoDataService delete picture of newslist index "
							+ imgurlIndex);
			while (imgCursor.moveToNext()) {
				String picFileName = utils.dealFilesName(imgCursor
						.getString(imgurlIndex));
				// Rows whose derived file name is null or empty are skipped; File.delete's result
				// is ignored, so a missing file is not an error.
				if (null != picFileName && !"".equals(picFileName)) {
					File picFile = new File(SdCard.getNewsListImgPath(),
							picFileName);
					picFile.delete();
					Config.Log("xiaoming",
							"MimeNoDataService delete picture of newslist "
									+ picFile.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			imgCursor.close();
		}

	}

	/**
	 * 删除topic下的已无用的预取
	 * */
	@Override
	public void delPreGet(Context mcontext, String tid, boolean istop,
			int newsCount) {
		// Same row selection as delImageCache and delNewsList, so it also has to run before
		// delNewsList. For each msgid, every historymark row whose isread is not "3" causes
		// deletion of that id from historymark, nodemark and relatemark. Rows marked "3" survive,
		// and a msgid with no historymark row is left alone.
		String where;
		if (istop)
			where = " where top='1' and tid=? limit " + newsCount;
		else
			where = " where top is null and tid=? limit "
					+ newsCount;

		String pregetSql = "select msgid from meixunlist where _id in "
				+ "(select _id from meixunlist" + where + ")";
		Config.Log("xiaoming",
				"MimeNoDataService search preget pregetSql " + pregetSql);
		SQLiteDatabase db = null;
		try {
			db = (DataBaseManager.getInstance()).getDB(mcontext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cursor msgidCursor = db.rawQuery(pregetSql, new String[] { String.valueOf(tid) });
		int msgidIndex = msgidCursor.getColumnIndexOrThrow("msgid");
		while (msgidCursor.moveToNext()) {
			String msgid = msgidCursor.getString(msgidIndex);
			Cursor bookmark = db.rawQuery("select isread from historymark where id=?",
					new String[] { String.valueOf(msgid) });
			int isreadIndex = bookmark.getColumnIndexOrThrow("isread");
			Config.Log(
					"xiaoming",
					"MimeNoDataService msgidCursor "
							+ msgidCursor.getCount()
							+ " bookmark " + bookmark.getCount() + " "
							+ isreadIndex);
			while(bookmark.moveToNext()) {
				Config.Log("xiaoming", "MimeNoDataService delPreget " + bookmark.getString(isreadIndex));
				if(!"3".equals(bookmark.getString(isreadIndex))) {
					Config.Log("xiaoming",
							"MimeNoDataService delete preget msgid " + msgid);
					String hissql = "delete from historymark where id=?";
					String newsql = "delete from nodemark where id=?";
					String relatesql = "delete from relatemark where id=?";
					Object[] msgidArgs = new Object[] { String.valueOf(msgid) };
					Config.Log("xiaoming",
							"MimeNoDataService delete preget hissql " + hissql);
					Config.Log("xiaoming",
							"MimeNoDataService delete preget newsql " + newsql);
					Config.Log("xiaoming",
							"MimeNoDataService delete preget relatesql "
									+ relatesql);
					
					// The three deletes share one bound argument; no transaction wraps them, so a
					// failure in between leaves the earlier deletes done.
					db.execSQL(hissql, msgidArgs);
					db.execSQL(newsql, msgidArgs);
					db.execSQL(relatesql, msgidArgs);
				}
			}
			bookmark.close();
		}
		msgidCursor.close();
	}

	/**
	 * 删除topic的新闻缓存
	 * */
	@Override
	public void delNewsList(Context mcontext, String tid, boolean istop,
			int newsCount) {
		// Deletes the rows chosen by the same istop/tid/limit rule used by delImageCache and
		// delPreGet; errors are printed and logged, not thrown.
		String where;
		if (istop)
			where = " where top='1' and tid=? limit " + newsCount;
		else
			where = " where top is null and tid=? limit "
					+ newsCount;
		String listsql = "delete from meixunlist where _id in "
				+ "(select _id from meixunlist" + where + ")";
		Config.Log("xiaoming",
				"MimeNoDataService delete list listsql " + listsql);

		SQLiteDatabase db;
		try {
			db = (DataBaseManager.getInstance()).getDB(mcontext);
			db.execSQL(listsql, new Object[] { String.valueOf(tid) });
		} catch (Exception e) {
			e.printStackTrace();
			Config.Log("xiaoming",
					"MimeNoDataService delNewsList has Exception " + e.toString());
		}

	}

	/**
	 * get kuaibao news from server
	 * */
	@Override
	public NewsInfo getKB(Context mcontext, Handler mhandler) {
		// The parser's result is read right after doRequest; null is returned if the request
		// throws or the parser produced nothing.
		NewsInfo newsInfo = null;
		KuaiBaoParser parser = new KuaiBaoParser(mcontext, mhandler);
		try {
			utils.doRequest(mcontext,
					new KuaiBaoInfo(mcontext).getRequestStr(), mhandler,
					parser);
			newsInfo = parser.getKuaiBao();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsInfo;

	}

	/**
	 * 下载APK
	 * */
	@Override
	public void downLoadAPK(Context mcontext, final Handler updateHandler) {
		// URL comes from "newverurl" (empty if missing) and the target is the external storage
		// root. HANDLER_SUCCESS is sent once utils.downLoadAPK returns normally, HANDLER_FAILED on
		// any exception; the same handler is also passed to utils, which may send messages of its
		// own.
		try {
			StringBuffer url = new StringBuffer();
			url.append(mcontext.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE)
					.getString("newverurl", ""));
			String downloadPath = Environment.getExternalStorageDirectory()
					.getPath() + "/";

			utils.downLoadAPK(url.toString(), downloadPath, updateHandler);
			
			url.delete(0, url.length()); // 置空
			Message m = new Message();
			m.what = Config.HANDLER_SUCCESS; // 下载完成
			updateHandler.sendMessage(m);
		} catch (Exception e) {
			Config.Log("xiaoming", "CategoryDAO downLoadAPK has Exception " + e.toString());
			Message m = new Message();
			m.what = Config.HANDLER_FAILED; // 下载失败
			updateHandler.sendMessage(m);
		}

	}

	/**
	 * 清除isread为2的历史缓存及非默认频道的新闻和图片
	 * */
	@Override
	public void delCache(Context mcontext) {
		// Two clean-up passes: first, history rows with isread '2' lose their nodemark and
		// relatemark entries, then the history rows themselves go. Second, every news row whose
		// tid differs from the stored default tid has its image file removed, then the rows are
		// deleted. Images must go first because their names come from those rows.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = (DataBaseManager.getInstance()).getDB(mcontext);

			String msgidsql = "select * from historymark where isread='2'";
			cursor = db.rawQuery(msgidsql, new String[0]);
			while (cursor.moveToNext()) {
				String msgid = cursor.getString(cursor.getColumnIndex("id"));
				String newsql = "delete from nodemark where id=?";
				String relatesql = "delete from relatemark where id=?";
				Config.Log("xiaoming",
						"MimeNoDataService delCache newsql " + newsql);
				Config.Log("xiaoming",
						"MimeNoDataService delCache relatesql " + relatesql);

				db.execSQL(newsql, new Object[] { String.valueOf(msgid) });
				db.execSQL(relatesql, new Object[] { String.valueOf(msgid) });
			}
			String hissql = "delete from historymark where isread='2'";
			Config.Log("xiaoming",
					"MimeNoDataService delCache hissql " + hissql);
			db.execSQL(hissql);

			// With no stored "defaulttid" the value is "", so every row with a non-empty tid
			// counts as non-default; rows with a NULL tid never match <> and are kept.
			String defaulttid = mcontext.getSharedPreferences(
					"mimenoPrefs", Context.MODE_PRIVATE).getString("defaulttid", "");
			String listhql = "delete from meixunlist where tid<>?";
			
			String imgSql = "select img from meixunlist where _id in "
				+ "(select _id from meixunlist where tid<>?)";
			Cursor imgCursor = (DataBaseManager.getInstance()).getDB(mcontext)
			.rawQuery(imgSql, new String[] { String.valueOf(defaulttid) });
			int imgurlIndex = imgCursor.getColumnIndexOrThrow("img");
			Config.Log("xiaoming",
					"MimeNoDataService delete picture of newslist index "
							+ imgurlIndex);
			while (imgCursor.moveToNext()) {
				// A NULL img column is skipped explicitly before dealFilesName is called.
				String picFileName = imgCursor.isNull(imgurlIndex) ? null : utils.dealFilesName(imgCursor
						.getString(imgurlIndex));
				if (null != picFileName && !"".equals(picFileName)) {
					File picFile = new File(SdCard.getNewsListImgPath(),
							picFileName);
					picFile.delete();
					Config.Log("xiaoming",
							"MimeNoDataService delete picture of newslist "
									+ picFile.getAbsolutePath());
				}
			}
			imgCursor.close();
			Config.Log("xiaoming",
					"MimeNoDataService delCache listhql " + listhql);
			db.execSQL(listhql, new Object[] { String.valueOf(defaulttid) });
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// close sits in its own try because cursor is still null when getDB throws.
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * 区域内换行
	 * 
	 * @param str
	 *            要处理的字符串
	 * @param lineLength
	 *            每行显示长度
	 * @param textsize
	 *            字体大小
	 *            */
	@Override
	public String dealStrForLine(String str, int lineLength, float textsize) {
		// Inserts '\n' wherever the width measured from the current line start exceeds lineLength.
		// ncount shifts insert positions by the newlines already added to sb. Example with 10px
		// glyphs and lineLength 25: at i=3 the width 30 > 25, so '\n' goes before index 2 and
		// start=2; at i=5 [2,5) measures 30, giving "ab\ncd\ne...". The loop stops at length-1, so
		// the last character is never measured, and strings of 0 or 1 characters come back
		// unchanged.
		StringBuilder sb = new StringBuilder(str);
		Paint paint = new Paint();
		paint.setTextSize(textsize);
		float subsbLength = 0;
		int start = 0;
		int ncount = 0;
		for (int i = 1; i < str.length(); i++) {
			subsbLength = paint.measureText(str, start, i); // 从指定位置测量字体
			if (subsbLength > lineLength) {
				sb.insert(i - 1 + ncount, '\n');
				++ncount;
				start = i - 1;
			}
		}
		return sb.toString();
	}

	/**
	 * 检查更新
	 * */
	@Override
	public void checkUpdate(Context mcontext, Handler mhandler) {
		// Builds an isnewest request with a fixed pid, the stored sessionid (empty if none) and
		// the app's version id; if getVersionId throws, no request is sent. The reply goes to
		// RegisterParser.
		StringBuffer requestStr = new StringBuffer();
		SharedPreferences settings = mcontext.getSharedPreferences(
				"mimenoPrefs", Context.MODE_PRIVATE);
		requestStr.append("<req cmd=\"isnewest\" ");
		requestStr.append("pid=\"4.2\" ");
		requestStr.append("sessionid=\"" + settings.getString("sessionid", "")
				+ "\" ");
		try {
			requestStr.append("vid=\"" + utils.getVersionId(mcontext) + "\" ");
			requestStr.append("/>");
			utils.doRequest(mcontext, requestStr.toString(),
					mhandler, new RegisterParser(mcontext, mhandler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取更多内容封装
	 * */
	@Override
	public List<NewsInfo> getMoreMsg(Context mcontext, String requestStr,
			String tid, Handler mhandler, String created) {
		// Like getMsg, but returns only cached rows of tid whose created is greater than the given
		// value, ordered pinned first and then newest. The query runs outside the try, so database
		// errors reach the caller.
		MsgParser msgParser = new MsgParser(mcontext);
		try {
			utils.doRequest(mcontext, requestStr, mhandler,
					msgParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DatabaseHelper dbHelper = new DatabaseHelper(mcontext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// 仅增量
		Cursor cursor = db.rawQuery(
				"select * from meixunlist where tid=? and created>? order by top desc,date desc ",
				new String[] { tid,
						created });
		Config.Log(
				"xiaoming",
				"MimeNoDataService getMoreMsg sql select * from meixunlist where "
						+ "tid=" + tid + " and " + "created>" + created
						+ " order by top desc,date desc ");
		List<NewsInfo> newsList = new ArrayList<NewsInfo>();
		// 获取列的索引值
		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int tidIndex = cursor.getColumnIndexOrThrow("tid");
		int titleIndex = cursor.getColumnIndexOrThrow("title");
		int briefIndex = cursor.getColumnIndexOrThrow("brief");
		int isTopIndex = cursor.getColumnIndexOrThrow("top");
		int idateIndex = cursor.getColumnIndexOrThrow("idate");
		int loIndex = cursor.getColumnIndexOrThrow("lo");
		int ceIndex = cursor.getColumnIndexOrThrow("ce");
		int dateIndex = cursor.getColumnIndexOrThrow("date");
		int imgurlIndex = cursor.getColumnIndexOrThrow("img");
		int urlIndex = cursor.getColumnIndexOrThrow("url");
		int isreadIndex = cursor.getColumnIndexOrThrow("isread");
		int createdIndex = cursor.getColumnIndexOrThrow("created");
		int fromIndex = cursor.getColumnIndexOrThrow("from1");
		int msgidIndex = cursor.getColumnIndexOrThrow("msgid");
		while( cursor.moveToNext()) {
			NewsInfo newsInfo = new NewsInfo();
			newsInfo.setId(cursor.getInt(idIndex));
			newsInfo.setTid(cursor.getString(tidIndex));
			newsInfo.setTitle(cursor.getString(titleIndex));
			newsInfo.setBrief(cursor.getString(briefIndex));
			newsInfo.setTop(cursor.getString(isTopIndex));
			newsInfo.setDate(cursor.getString(dateIndex));
			newsInfo.setIdate(cursor.getString(idateIndex));
			newsInfo.setImg(cursor.getString(imgurlIndex));
			newsInfo.setUrl(cursor.getString(urlIndex));
			newsInfo.setIsread(cursor.getString(isreadIndex));
			newsInfo.setLo(cursor.getString(loIndex));
			newsInfo.setCe(cursor.getString(ceIndex));
			newsInfo.setCreated(cursor.getString(createdIndex));
			newsInfo.setFrom1(cursor.getString(fromIndex));
			newsInfo.setMsgid(cursor.getString(msgidIndex));
			newsList.add(newsInfo);
		}
		cursor.close();
		if (newsList != null)
			Config.Log("xiaoming", "MimeNoDataService getMoreMsg has "
					+ newsList.size() + " news");

		return newsList;
	}

	@Override
	public void loadIMG(String url) {
		// Downloads the image, decodes it and re-encodes it as PNG into the file "loadimg",
		// replacing any earlier one. A stream that does not decode gives a null bitmap, so
		// compress throws and the error is only logged. PNG ignores the quality value 100.
		Config.Log("xiaoming", "MimeNoDataService loadIMG url " + url);
		try {
			URL aryURI = new URL(url);
			URLConnection conn = aryURI.openConnection();
			InputStream is = conn.getInputStream();

			Bitmap bm = BitmapFactory.decodeStream(is);

			File f = new File(SdCard.getLoadingImgPath(), "loadimg");
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			Config.Log("xiaoming",
					"MimeNoDataService LoadIMG has Exception" + e.toString());
		}

	}
	
	@Override
	public boolean isShow(String from, String to) {
		// True only when now lies strictly between the two "yyyy-MM-dd HH:mm" times; an
		// unparseable bound makes it false. A from one minute ago and a to one minute ahead give
		// true, and the strict before/after comparisons exclude the exact boundary instants.
		Config.Log("xiaoming", "MimeNoDataService isShow from " + from + " to " + to);
		String datetime = " ";
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Config.Log("xiaoming", "MimeNoDataService isFestival today date " + sdf.format(date));
		
		Date fromDate = null;
		Date toDate = null;
		try {
			fromDate = sdf.parse(from);
			toDate = sdf.parse(to);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(null != fromDate && null != toDate)
			Config.Log("xiaoming", "MimeNoDataService isShow " + datetime + " from " + fromDate.before(date) + " to " + toDate.after(date));

		return null != fromDate && fromDate.before(date) && null != toDate && toDate.after(date);
	}
	
	@Override
	public boolean isFestival(String from, String to) {
		// Same test with day precision: each date parses to midnight. A from of today is before
		// now, so today counts as started. A to of today is not after now, so the range ends
		// before its last day; e.g. from yesterday and to today returns false.
		Config.Log("xiaoming", "MimeNoDataService isFestival from " + from + " to " + to);
		String datetime = " ";
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Config.Log("xiaoming", "MimeNoDataService isFestival today date " + sdf.format(date));
		
		Date fromDate = null;
		Date toDate = null;
		try {
			fromDate = sdf.parse(from);
			toDate = sdf.parse(to);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(null != fromDate && null != toDate)
			Config.Log("xiaoming", "MimeNoDataService isFestival " + datetime + " from " + fromDate.before(date) + " to " + toDate.after(date));

		return null != fromDate && fromDate.before(date) && null != toDate && toDate.after(date);
	}
}
