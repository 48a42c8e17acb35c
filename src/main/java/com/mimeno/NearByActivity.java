/*
 * Shows local news for the device's position, with a weather header and a footer link that loads
 * more items. getLocalNews starts a location lookup, and a background thread then waits until
 * TempData holds coordinates or a finished cell lookup. The thread builds a cellid string and
 * calls NetService.getLocalNews, which reports back through localHandler. The handler merges
 * myPaser.localMsgs into localMsgs and rebuilds the adapter and footer. The refresh path, the more
 * button and the handler share isgetnew, cellid, msgstamp and hisstamp, and the two stamps come
 * from the "meixuntag" preferences, which onDestroy clears.
 */
package com.mimeno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeno.adapter.LocalNewsAdapter;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.dataservice.NetService;
import com.mimeno.dataservice.PaseLocalNewsXml;
import com.mimeno.entity.LocalNews;
import com.mimeno.entity.TempData;
import com.mimeno.news.NewsActivity;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;
import com.mimeno.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearByActivity extends Activity {
	/**
	 * "1" marks a fresh load, whose results are prepended; "0" marks a "more" load, whose results
	 * are appended. The handler reads this value after the network call.
	 */
	private String isgetnew = "1";
	private SharedPreferences sPreferences;
	private SharedPreferences settings;
	private PaseLocalNewsXml myPaser;
	private ListView lacalNewsList;
	private LocalNewsAdapter localNewsAdapter;

	private TextView place;
	private TextView address;
	private Button refplace;
	private LinearLayout openweather;
	private ImageView mainwicon;
	private TextView mainplace;
	private TextView maindegree;

	private TextView showMore;
	LinearLayout more_process;
	private View footView;
	private boolean located;

	private Utils utils = new Utils();
	private String sessionid;
	private String hisstamp;
	private String msgstamp;
	private String cellid;
	private ProgressDialog loading;
	private Location mLocation;
	/**
	 * Holds [place, address] from Tools.getlocationData. The handler shows them when the first
	 * entry is non-empty and otherwise falls back to myPaser.city and myPaser.address.
	 */
	String[] locatioName = new String[2];
	/**
	 * Time of the last load in milliseconds; 0 means nothing has loaded yet.
	 */
	long oldTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby);
		this.settings = getBaseContext().getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		this.sPreferences = getBaseContext().getSharedPreferences("meixuntag", Context.MODE_PRIVATE);
		myPaser = new PaseLocalNewsXml(this);
		place = (TextView) this.findViewById(R.id.place);
		address = (TextView) this.findViewById(R.id.gpsplace);
		refplace = (Button) this.findViewById(R.id.refplace);
		refplace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual refresh also resets the timer, so the automatic reload in onResume
				// waits another ten minutes.
				oldTime = System.currentTimeMillis();
				getLocalNews();
			}
		});
		openweather = (LinearLayout) this.findViewById(R.id.openweather);
		mainwicon = (ImageView) this.findViewById(R.id.mainwicon);
		mainplace = (TextView) this.findViewById(R.id.mainplace);
		maindegree = (TextView) this.findViewById(R.id.maindegree);
		openweather.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent weather = new Intent(NearByActivity.this, WeatherReportActivity.class);
					startActivity(weather);
				}
			});
		lacalNewsList = (ListView) this.findViewById(R.id.localnews);
		footView = LayoutInflater.from(this).inflate(R.layout.localnews_foot, null);
		showMore = (TextView) footView.findViewById(R.id.hotnews_more);
		showMore.setOnClickListener(localNewsMore);
		more_process = (LinearLayout) footView.findViewById(R.id.more_process);
	}

	@Override
	protected void onResume() {
		MimeNoDataService mxDataService = new MimeNoDataService();
		// The header uses entry 0 of the cached "weather" map: index 3 is parsed as an int icon
		// code, index 2 is the place and index 5 the degree. A non-numeric index 3 makes parseInt
		// throw.
		Map weatherMap = mxDataService.getParsedMap(this, "weather");
		String[] weatherInfo = (String[]) weatherMap.get(0);
		mainwicon.setImageResource(mxDataService.getSmallWeatherIcon(Integer.parseInt(weatherInfo[3])));
		mainplace.setText(weatherInfo[2]);
		maindegree.setText(weatherInfo[5]);
		Config.Log("tab", String.valueOf(Config.ACTIVITYSTATE));
		long currTime = System.currentTimeMillis();
		// The reload runs only when the tab was entered through its radio button (state 3) and
		// either no load has happened or at least 600000 ms have passed. For example, with a last
		// load at t=0, returning at 540000 ms skips the reload and returning at 600000 ms reloads.
		if(Config.ACTIVITYSTATE == 3 && (oldTime == 0 || currTime - oldTime >= 10*60*1000)){
			oldTime = currTime;
			Config.ACTIVITYSTATE = 0;
			getLocalNews();
		}
		super.onResume();
	}

	private synchronized void getLocalNews() {
		// The state is reset here too, so later resumes do not reload unless the radio sets 3
		// again.
		Config.ACTIVITYSTATE = 0;
		sessionid = settings.getString("sessionid", "");
		// Both stamps read as empty strings when the preferences lack them.
		hisstamp = sPreferences.getString("localnewsmore", "");
		msgstamp = sPreferences.getString("localnewstamp", "");
		isgetnew = "1";
		// The dialog is shown on the UI thread; localHandler dismisses it when a message arrives.
		loadingShow();
		
		try {
			// A failure here is only logged. The thread below still starts and waits on TempData
			// alone.
			new Utils().doLocation(this, null);
		} catch (Exception e1) {
			e1.printStackTrace();
			Config.Log("liuyang", "NearByActivity getLocalNews doLocation has Exception " + e1.toString());
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Config.Log("liuyang", "NearByActivity TempData.longitude  " + TempData.longitude + " TempData.latitude " + TempData.latitude + " TempData.locFinish " + TempData.locFinish);
				located = false;
				// Spin until a position or a finished cell lookup is available
				while (!located) {
					
					// The loop ends once either coordinate is nonzero or locFinish is true. A
					// position of exactly 0,0 without locFinish keeps it waiting.
					if(TempData.latitude != 0.0f || TempData.longitude != 0.0f || TempData.locFinish) {
						located = true;
						
						Config.Log("liuyang", "NearByActivity TempData.longitude  " + TempData.longitude + " TempData.latitude " + TempData.latitude + " TempData.locFinish " + TempData.locFinish);
						double lat = TempData.latitude;
						double lng = TempData.longitude;
						// locFinish takes precedence: cellid becomes "cellid,lac,country,network",
						// or "" when TempData.cellid is null or empty. Otherwise cellid is
						// "lng,lat,operator"; for example, lat 31.2 and lng 121.5 give
						// "121.5,31.2," followed by the operator string.
						if (TempData.locFinish) {
							if(TempData.cellid != null && !"".equals(TempData.cellid)){
								cellid = TempData.cellid + "," + TempData.locationAreaCode + "," + TempData.countryCode + "," + TempData.networkCode;
							}else{
								cellid = "";
							}
						} else {
							try {
								cellid = String.valueOf(lng) + "," + String.valueOf(lat) + "," + utils.getNetOperatorStr(NearByActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
								Config.Log("liuyang", "NearByActivity getLocalNews has Exception " + e.toString());
							}
						}
						// locatioName is filled before the request, so the handler can read it
						// when the result message arrives.
						locatioName = Tools.getlocationData(
								TempData.latitude, TempData.longitude);
						NetService.getLocalNews(NearByActivity.this,localHandler, myPaser, 
								sessionid,cellid,"90000", msgstamp, hisstamp,isgetnew);
					}
				}
			}
		}).start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back either exits the app or, when NewsActivity's category panel is showing, hides it
		// and restores the news list. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!NewsActivity.showCategory) {
				new MimeNoDataService().exitMimeNo(this);
			}else{
				NewsActivity.categoryView.setVisibility(View.GONE);
				NewsActivity.listView.setVisibility(View.VISIBLE);
				NewsActivity.type.setBackgroundResource(R.drawable.but_type1_bg);
				NewsActivity.refbut.setVisibility(View.VISIBLE);
				NewsActivity.showCategory=!NewsActivity.showCategory;
			}
		}
		// Back always returns true whichever branch ran, so the default Back handling does not
		// also run. Other keys fall through to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Both paging stamps are emptied, so the next instance starts with no history or message
		// stamp.
		sPreferences.edit().putString("localnewsmore", "").commit();
		sPreferences.edit().putString("localnewstamp", "").commit();
		super.onDestroy();
	}

	private void loadingShow() {
		loading = new ProgressDialog(NearByActivity.this);
		loading.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.myprocess));
		loading.setMessage("正在加载中.. ");
		loading.setIndeterminate(true);
		loading.setCancelable(true);
		loading.show();
	}

	private void loadingMiss() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	/**
	 * Accumulates across loads and is never cleared, so a fresh load adds its items in front of
	 * those already shown.
	 */
	List<LocalNews> localMsgs = new ArrayList<LocalNews>();
	private LocalNews tempInfo = new LocalNews();

	private Handler localHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			switch (msg.what) {
			// Message 0 restores the footer link and closes the dialog without touching the list.
			case 0:
				showMore.setVisibility(View.VISIBLE);
				more_process.setVisibility(View.GONE);
				loadingMiss();
				break;
			case 1:
				int newSize = myPaser.localMsgs.size();
				int oldSize = localMsgs.size();
				if(locatioName[0] != null && !"".equals(locatioName[0])) {
					place.setText(locatioName[0]);
					address.setText(locatioName[1]);
				}else {
					place.setText(myPaser.city);
					address.setText(myPaser.address);
				}
				if (newSize >= 0) {
					// Fresh results go to the front of the list; "more" results are appended at the end
					if (isgetnew.equals("1")) {
						// Both loops reverse the parser's order. Prepending item i at index 0
						// turns parsed [A,B,C] into a list that begins C,B,A. The backward append
						// loop adds C,B,A after the existing items. oldSize is 0 for a fresh load,
						// so the list scrolls to the top; for "more", selection lands on the first
						// newly added row.
						for (int i = 0; i < newSize; i++) {
							localMsgs.add(0,myPaser.localMsgs.get(i));
						}
						oldSize = 0;
					}else if(isgetnew.equals("0")){ 
						for (int i = newSize-1; i >-1; i--) {
							localMsgs.add(myPaser.localMsgs.get(i));
						}
					}
					
					localNewsAdapter = new LocalNewsAdapter(localMsgs,NearByActivity.this);
					// The footer is added at most once and before setAdapter. It is removed
					// whenever myPaser.hasMore is true, so the "more" link stays only while that
					// flag is false.
					if(NearByActivity.this.lacalNewsList.getFooterViewsCount() == 0)
					NearByActivity.this.lacalNewsList.addFooterView(footView);

					lacalNewsList.setAdapter(localNewsAdapter);
					
					Log.e("e",oldSize+"aaaaaaaaaa"+myPaser.hasMore);
					
					if(myPaser.hasMore) {
						lacalNewsList.removeFooterView(footView);
						Log.e("e",oldSize+"aaaaaaaaaa");
					}
					
					lacalNewsList.setSelection(oldSize);
					lacalNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
									// The size check skips the footer row. The item is marked read
									// and the adapter refreshed before NewsBodyActivity opens with
									// its id and url.
									if(position < localMsgs.size()){
										tempInfo = localMsgs.get(position);
										Intent intent = new Intent(NearByActivity.this,NewsBodyActivity.class);
										intent.putExtra("id", tempInfo.msgid + "");
										Config.Log("url", "currTst.url=" + tempInfo.url + tempInfo.msgid);
										intent.putExtra("url", tempInfo.url);
										tempInfo.isread = "1";
										localNewsAdapter.notifyDataSetChanged();
										startActivity(intent);
									}
								}
					});
					showMore.setVisibility(View.VISIBLE);
					more_process.setVisibility(View.GONE);
					loadingMiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener localNewsMore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A "more" request always builds cellid from the coordinates, even when the earlier
			// load used cell data. It reuses the sessionid from the last getLocalNews and rereads
			// both stamps before starting the request thread.
			showMore.setVisibility(View.GONE);
			more_process.setVisibility(View.VISIBLE);
			isgetnew = "0";
			double lat = TempData.latitude;
			double lng = TempData.longitude;
			try {
				cellid = String.valueOf(lng) + "," + String.valueOf(lat) + ","+ utils.getNetOperatorStr(NearByActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hisstamp = sPreferences.getString("localnewsmore", "");
			msgstamp = sPreferences.getString("localnewstamp", "");
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetService.getLocalNews(NearByActivity.this,localHandler,myPaser, sessionid,cellid, "90000", msgstamp, hisstamp,isgetnew);
				}
			}).start();
		}
	};
}
