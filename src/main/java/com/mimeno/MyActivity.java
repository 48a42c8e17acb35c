/*
 * Runs a two-page swipeable screen. Page 0 holds subscribed columns: a first-run picker grid, a
 * merged news list, a single-column list, and a settings list reached through a 3D flip. Page 1
 * holds hot keywords, search history and keyword search results. Each network call runs on its own
 * thread: it posts an XML request, parses the reply with a SAX handler, and stores the result in a
 * shared field such as columnInfo or setInfo. It then sends a Message to columnHandle, which
 * merges the data into the lists and updates views on the main thread. Subscriptions, the newest
 * 20 news items, paging stamps and search history are kept in two SharedPreferences files as
 * delimited strings. Touches are classified as horizontal or vertical, and horizontal drags are
 * routed to the gallery.
 */
package com.mimeno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.adapter.ColumnGridAdapter;
import com.mimeno.adapter.ColumnSetAdapter;
import com.mimeno.adapter.ColumnSinAdapter;
import com.mimeno.adapter.HotHistoryAdapter;
import com.mimeno.adapter.HotNewsAdapter;
import com.mimeno.adapter.ImageTask;
import com.mimeno.adapter.KeyItemAdapter;
import com.mimeno.dataservice.DescribeGzhParser;
import com.mimeno.dataservice.GetGzhuParser;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.dataservice.NetService;
import com.mimeno.dataservice.PaserKeyMsgXml;
import com.mimeno.entity.AttentionData;
import com.mimeno.entity.ColumnNewsInfo;
import com.mimeno.entity.KeyMsg;
import com.mimeno.entity.TempData;
import com.mimeno.news.MyTextView;
import com.mimeno.news.NewsActivity;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.ui.FlingGallery;
import com.mimeno.ui.Rotate3dAnimation;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MyActivity extends Activity {
	private SharedPreferences sPreferences;
	
	private FlingGallery mGallery;
	private RadioButton first,second;
	/**
	 * The two entries give the gallery adapter a count of two pages. The text itself is never
	 * shown, because getView inflates a layout for each position.
	 */
	private final String mLabelArray[] = { "View1", "View2"};  
	/**
	 * Half the display width, set in onCreate. initFirstView shifts it left by one to get the full
	 * width back.
	 */
	private int mCenterX = 0;
	private int mCenterY = 0;
	private View view1,view2;  
	private LayoutInflater mInflater;  
	
	private ImageButton refreshBut;
	/**
	 * Reused progress dialog. loadingShow replaces it only when none is showing, and every handler
	 * case dismisses it.
	 */
	private ProgressDialog loading;//loading框
	LinearLayout more_process;
	private Button haveNew;
	
	private ViewGroup flipper;
	private LinearLayout preView;
	private LinearLayout firstView; //专栏首次view
	private LinearLayout columnView;//专栏卡片
	private LinearLayout singleView;//专栏单个卡片
	private LinearLayout settingView;//专栏设置卡片
	
	private View newsmore_foot;//加载更多底部view
	private View singlemore_foot;//专栏单个卡片的加载更多底部view
	
	private PaserKeyMsgXml myPaser;
	private ColumnSinAdapter singleAdapter;
	private ColumnSetAdapter setAdapter;
	private ColumnGridAdapter adapter;
	private ColumnNewsAdapter newsAdapter;
	HotNewsAdapter hotNewsAdapter;
	HotHistoryAdapter history;
	
	/**
	 * Written by getGzhu on a worker thread. Read by handler case 3 and by the settings back
	 * actions, which collect the entries whose io is "1".
	 */
	private AttentionData[] setInfo;//总的公众号条目
	/**
	 * Parsed from the "at" preference by getGridData. An io value of "1" marks a column as
	 * selected in the picker grid.
	 */
	private AttentionData[] attenData;//关注的公众号条目
	/**
	 * Hand-off slot for the latest batch. getNewsList, getMsg and describeGzh write it; handler
	 * case 1 or 2 merges it and sets it back to null so it is not merged twice.
	 */
	private ColumnNewsInfo[] columnInfo;
	/**
	 * Backs newsAdapter as the same list object. The handler keeps it at 200 items or fewer after
	 * "new" batches, and saveNewsList persists only the first 20.
	 */
	private ArrayList<ColumnNewsInfo> columnList = new ArrayList<ColumnNewsInfo>();
	private ArrayList<ColumnNewsInfo> singleList = new ArrayList<ColumnNewsInfo>();
	private ArrayList<AttentionData> setList = new ArrayList<AttentionData>();
	private ListView settingListView;
	private ListView singleListView;
	
	private ImageView icon2;
	private TextView title;
	private ListView columnListView;
	private GridView myGrid;
	private String columnMore = "1";//“1”有更多，“0”没有更多
	private String singleMore = "1";
	private String childID;
	/**
	 * Counts the items from the last history load that may still be trimmed from the tail when a
	 * non-automatic batch arrives.
	 */
	private int hisNum = 0;//本次获取历史消息的条数
	private TextView btnMore;
	/**
	 * Comma-terminated ids of columns deselected in settings, for example "7,". Case 1 drops list
	 * items whose tid occurs in it, then sets it to null.
	 */
	private StringBuffer deleteIds;//要删除的id
	/**
	 * Comma-joined ids that were selected when the settings list was last loaded, with no trailing
	 * comma. Leaving settings compares current selections against it.
	 */
	private StringBuffer preIds;
	private int topNum = 0;//本次获取置顶的条数

	//滑动 
	private int oldEventX = 0;
	private int oldEventY = 0;
	
	//天气
	private LinearLayout openweather;
	private ImageView mainwicon;
	private TextView mainplace,maindegree;
	private ImageView help1,help2;
	private SharedPreferences settings;
	private String historyStr;//历史记录
	
	/**
	 * hot
	 */
	private LinearLayout hot_one,hot_two,hot_three;
	Button search_but;
	EditText search_key;
	//搜索历史
	 String[] listhis;
	private View hotnews_foot;//热点新闻底部view
	private View hot_list_foot;//热搜词底部view
	GridView recommend;//热搜词
	TextView showMore;//查看更多
	private ListView hot_news;
	String keyword = "";
	KeyItemAdapter keyItem;
	TextView hot_keytitle;
	Button hot_backbut;
	/**
	 * Whether the cached hot keywords are stale. It starts true, so a failed staleness check still
	 * leads to a refresh.
	 */
	boolean overDue = true;
	List<KeyMsg> keyMsgs = new ArrayList<KeyMsg>();
	KeyMsg singleMsg = new KeyMsg();
	String[] buffer = new String[3];
	private List<String[]> keywords = new ArrayList<String[]>();
	private ListView hot_list;
	/**
	 * Paging stamps passed to NetService.getKeyMsg. getNewKeyNews clears them for a fresh search;
	 * hotnewsMore reloads them from preferences.
	 */
	String newStamp,hotStamp,historyStamp;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGallery = new FlingGallery(this);
		mGallery.setPaddingWidth(5);
		mGallery.setIsGalleryCircular(false);
		mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1,  
                mLabelArray){  
            // Inflates a new layout on every call, ignoring convertView, and records it in view1
            // or view2. With the two-label adapter only positions 0 and 1 occur.
            @Override  
            public View getView(int position, View convertView,  
                    ViewGroup parent){  
            	Config.Log("111", "count="+position);
            	mInflater = LayoutInflater.from(getApplicationContext());
            	View view = null;
                switch (position) {
					case 0:
							view1 = mInflater.inflate(R.layout.column_main, null);
                            view = view1;
							break;
					case 1:
							view2 = mInflater.inflate(R.layout.hot, null);
							view = view2;
							break;
					default:
						break;
				}
                return view;  
            }  
        });

		// The gallery fills the container, leaving a 5 px margin at the left and right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(5, 0, 5, 0);
		FrameLayout fla= (FrameLayout) LayoutInflater.from(this).inflate(R.layout.myview, null);
		LinearLayout la=(LinearLayout) fla.findViewById(R.id.myview);
		la.addView(mGallery,params);
		setContentView(fla);		
		// "mimenoPrefs" holds help flags, the session id, request stamps, the subscription grid
		// ("at") and the cached news list ("columnlist").
		settings = getBaseContext().getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		help1 =(ImageView) fla.findViewById(R.id.help1);
		help2 =(ImageView) fla.findViewById(R.id.help2);
		// Closing a help overlay stores false under its key. onCreate, startListener and
		// moreListener check that key before showing the overlay again.
		help1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				help1.setVisibility(View.GONE);
				settings.edit().putBoolean("columnfirsthelp", false).commit();
			}
		});
		help2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				help2.setVisibility(View.GONE);
				settings.edit().putBoolean("columnsecondhelp", false).commit();
			}
		});
		
		
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// Shifting right by one halves the size; for example, a width of 480 gives 240.
		mCenterX = mDisplay.getWidth()>> 1;
		mCenterY = mDisplay.getHeight() >> 1;
		sPreferences = getBaseContext().getSharedPreferences("meixuntag", Context.MODE_PRIVATE);
		
		first = (RadioButton) fla.findViewById(R.id.first);
		second = (RadioButton) fla.findViewById(R.id.second);
		// The radio buttons only indicate the page. onCurrentChanged checks them; the user cannot
		// tap them.
		first.setClickable(false);
		second.setClickable(false);
		
		//专栏刷新按钮
		refreshBut = (ImageButton) fla.findViewById(R.id.refbut);
		refreshBut.setOnClickListener(refeshListener);
		
		//天气
		mainwicon = (ImageView)fla.findViewById(R.id.mainwicon);
		mainplace = (TextView) fla.findViewById(R.id.mainplace);
		maindegree = (TextView) fla.findViewById(R.id.maindegree);
		openweather = (LinearLayout)fla.findViewById(R.id.openweather);
		openweather.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent weather = new Intent(MyActivity.this, WeatherReportActivity.class);
				startActivity(weather);
			}
		});
		// A Config.HAVE_NEW broadcast reveals the "have new" button. The receiver is unregistered
		// in onDestroy.
		IntentFilter filterImsg = new IntentFilter(Config.HAVE_NEW);
		registerReceiver(haveNewReceiver, filterImsg);
		
		flipper = (ViewGroup) findViewById(R.id.flipper);
		
		preView = (LinearLayout) findViewById(R.id.preView);
		
		firstView = (LinearLayout) findViewById(R.id.firstView);
		columnView = (LinearLayout) findViewById(R.id.column_1);
		
		haveNew = (Button) findViewById(R.id.havenew);
		haveNew.setOnClickListener(havenewListener);
		newsmore_foot= LayoutInflater.from(getApplicationContext()).inflate(R.layout.hotnews_foot, null);
		btnMore = (TextView) newsmore_foot.findViewById(R.id.hotnews_more);
		btnMore.setOnClickListener(newsMoreListener);
		columnListView = (ListView) findViewById(R.id.list1);
		columnListView.setScrollingCacheEnabled(false);
		
		// On older platforms ListView only accepts a footer added before setAdapter, so the footer
		// is attached first.
		columnListView.addFooterView(newsmore_foot);
		newsAdapter = new ColumnNewsAdapter(getApplicationContext(), columnList);
		columnListView.setAdapter( newsAdapter);
		newsAdapter.notifyDataSetChanged();
		columnListView.setOnTouchListener(touchListener);
		columnListView.setOnItemClickListener(columnListlistener);
		
		
		loadingShow();
		getGridData(false);
		if(columnList!=null && columnList.size()!=0){//关注了专栏且有存储的信息存储在columnlist中
			if (loading != null) {
				loading.dismiss();
			}
		}else{
			// getNewsList fills columnInfo from the cached string. If anything was cached, or
			// Config.HC is "1", the column card is shown and a "his" message with autoref is
			// queued. It is handled after onCreate returns: it appends the cached items, then
			// fetches newer ones.
			getNewsList();
			if((columnInfo!=null && columnInfo.length>0) || "1".equals(Config.HC)){//关注了专栏且有存储的信息存储在"columnlist"中
				//显示并更新
				if(columnInfo==null){
					// Every cached item counts as history, so a later "more" load may trim up to
					// that many items from the tail.
					hisNum = 0;
				}else{
					hisNum = columnInfo.length;
				}
				firstView.setVisibility(View.GONE);
				if(settings.getBoolean("columnfirsthelp", true)){
					help1.setVisibility(View.VISIBLE);
				}
				columnView.setVisibility(View.VISIBLE);
				refreshBut.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.getData().putString("state", "his");
				msg.what = 1;
				msg.getData().putBoolean("autoref", true);
				columnHandle.sendMessage(msg);
			}else{//没有关注专栏且没有存储的信息 显示
				// Nothing cached and no forced flag: show the picker grid built from the stored
				// "at" data, with the stored selections.
				initFirstView(false);
				columnView.setVisibility(View.GONE);
				firstView.setVisibility(View.VISIBLE);
				refreshBut.setVisibility(View.GONE);
				if (loading != null) {
					loading.dismiss();
				}
			}
		}
		
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll_grid);
		scroll.setOnTouchListener(touchListener);
		Button more = (Button) findViewById(R.id.more);
		more.setOnClickListener(moreListener);
		singleView = (LinearLayout) findViewById(R.id.column_2);
		title = (TextView) findViewById(R.id.title);
		icon2 = (ImageView) findViewById(R.id.icon2);
		singleListView = (ListView) findViewById(R.id.list2);
		singlemore_foot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hotnews_foot, null);
		singlemore_foot.findViewById(R.id.hotnews_more).setOnClickListener(newsMoreListener);
	    singleListView.addFooterView(singlemore_foot);
		singleListView.setOnTouchListener(touchListener);
		singleListView.setOnItemClickListener(singleListener);
		Button backColumn2 = (Button) findViewById(R.id.back2);
		backColumn2.setOnClickListener(back2listener);
		settingView = (LinearLayout) findViewById(R.id.column_3);
		settingListView = (ListView) findViewById(R.id.list3);
		settingListView.setOnTouchListener(touchListener);
		Button backColumn3 = (Button) findViewById(R.id.back3);
		backColumn3.setOnClickListener(back3Listener);
		
		/**
		 * hot
		 */
		hot_one = (LinearLayout)findViewById(R.id.hot_one);
		hot_two = (LinearLayout)findViewById(R.id.hot_two);
		hot_three = (LinearLayout)findViewById(R.id.hot_three);
		hotnews_foot= LayoutInflater.from(this).inflate(R.layout.hotnews_foot, null);
		showMore = (TextView)hotnews_foot.findViewById(R.id.hotnews_more);
		showMore.setOnClickListener(hotnewsMore);
		more_process = (LinearLayout) hotnews_foot.findViewById(R.id.more_process);
		//获取搜索历史
		historyStr = sPreferences.getString("history",new StringBuilder().append(Config.UNIQUE).append(" ").append(Config.UNIQUE).append(" ").append(Config.UNIQUE).append(" ").append(Config.UNIQUE).append(" ").append(Config.UNIQUE).toString());
		hot_list =(ListView)findViewById(R.id.hot_list);
		hot_list.setOnTouchListener(touchListener);
		// The adapter is built here, but it is attached to hot_list only by initHot1 or
		// hotKeyBackOne.
		listhis = NetService.getHistory(historyStr, sPreferences);
		history = new HotHistoryAdapter(listhis, this);
		history.notifyDataSetChanged();
		hot_list.setOnItemClickListener(searchHistory);
		
		
		
		search_key = (EditText)findViewById(R.id.search_key);
		search_but = (Button)findViewById(R.id.search_but);
		search_but.setOnClickListener(searchNews);
		hot_news = (ListView)findViewById(R.id.hot_news);
		myPaser = new PaserKeyMsgXml(this);
		hot_keytitle = (TextView)findViewById(R.id.hot_keytitle);
		hot_backbut = (Button)findViewById(R.id.hot_backbut);
		hot_backbut.setOnClickListener(hotnewsBack);
		hot_news.setOnTouchListener(touchListener);
		
		
		// Leaving page 0 for page 1 refreshes the hot keywords through getKeys when no stamp is
		// stored or NetService.overDue reports the stamp stale. Otherwise it posts message 11,
		// which rebuilds the hot page from stored keywords. On page 0 the refresh button is hidden
		// only while the picker is showing.
		mGallery.setGetCurrent(new FlingGallery.GetCurrent() {

			@Override
			public void onCurrentChanged() {
				if (mGallery.mCurrentPosition == 1) {
					second.setChecked(true);
					if (hot_three.getVisibility() == View.VISIBLE) {
						refreshBut.setVisibility(View.GONE);
					}else {
						refreshBut.setVisibility(View.VISIBLE);
					}
					hotStamp = sPreferences.getString("hotstamp", "").trim();
					if (hotStamp != null) {
						try {
							// If overDue throws, overDue keeps its previous value, which is
							// initially true.
							overDue = NetService.overDue(hotStamp);
							Config.Log("e", hotStamp+"overDue is no");
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (hotStamp != null && !"".equals(hotStamp)) {
						if (overDue == true) {
							getKeys();
						}else {
							try {
								Config.Log("e", "my else");
								Message msg = new Message();
								msg.what = 11;
								columnHandle.sendMessage(msg);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else {
						getKeys();
					}
					Config.Log("lkf", ""+mGallery.mCurrentPosition);
				}else {
					first.setChecked(true);
					if (firstView.getVisibility() == View.VISIBLE) {
						refreshBut.setVisibility(View.GONE);
					}else {
						refreshBut.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
	}
	
	/**
	 * Created while the activity is initialized on the main thread, so every case runs there.
	 * Codes: 1 merged list, 2 single-column list, 3 settings list, 10 hot request failure, 11 hot
	 * page rebuild, 12 search results. The handler is also passed to the NetService calls.
	 */
	private Handler columnHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1: {//响应columnList
					String state = msg.getData().getString("state");
					int i;
					// Skipped for automatic refreshes. Otherwise it trims history from the tail
					// until the list plus the batch fits in 20, removing at most hisNum items.
					// Example: 18 items, hisNum 5, batch of 6 gives 24. Removing four items
					// reaches 14+6=20 and the loop stops, leaving hisNum at 1.
					if(hisNum>0 && !msg.getData().getBoolean("autoref")){//避免点击加载更多操作而冲刷新列表
						if (columnInfo != null) {
							if (columnList != null && columnList.size() > 0) {
								int len = columnInfo.length;
								if (columnList.size() + len > 20) {//是否要删除部分原有的历史新闻
									for (i=0; i <len; i++) {
										columnList.remove(columnList.size()-1);
										hisNum--;
										if (columnList.size() + len <= 20 || hisNum <= 0) {//避免删除本次所有历史消息
											break;
										}
									}
								}
							}
						}
					}
					// Uses indexOf on the comma-joined string, so a tid matches wherever it occurs
					// in it. The loop walks backward so that remove(i) does not shift items not
					// yet checked.
					if (deleteIds != null && deleteIds.length() > 0) {//是否要删除无关注的信息
						Config.Log("deleteIds", deleteIds.toString());
						for (i=columnList.size()-1; i>=0; i--) {
							ColumnNewsInfo info = columnList.get(i);
							if (info != null) {
								if (deleteIds.indexOf(info.tid) >= 0) {
									columnList.remove(i);
								}
							}
						}
						hisNum = 0;//删除无关注信息认为是重新获取，及以后获取的信息为新拉取的信息
					}
					if (columnInfo != null) {
						Config.Log("", "state:"+state);
						// "his" appends the batch to the end. "more" inserts each item at the old
						// end, which reverses the batch, and stops once the list reaches 200.
						// "new" and "dzhi" insert each item at the front and drop the tail past
						// 200. The sort below reorders all of them.
						if ("his".equals(state)) {
							int len = columnInfo.length;
							for (i=0; i<len; i++) {
								columnList.add(columnInfo[i]);
							}
						}else if ("more".equals(state)) {
							int hislen = columnList.size();
							int len = columnInfo.length;
							for (i=0; i<len; i++) {
								columnList.add(hislen, columnInfo[i]);
								if (columnList.size() >= 200) {
									break;
								}
							}
						}else if ("new".equals(state)) {
							int len = columnInfo.length;
							for (i=0; i<len; i++) {
								columnList.add(0, columnInfo[i]);
								if (columnList.size() > 200) {
									columnList.remove(columnList.size()-1);
								}
							}
							haveNew.setVisibility(View.GONE);
						}else if("dzhi".equals(state)){
							int len = columnInfo.length;
							for (i=0; i<len; i++) {
								columnList.add(0, columnInfo[i]);
								if (columnList.size() > 200) {
									columnList.remove(columnList.size()-1);
								}
							}
							haveNew.setVisibility(View.GONE);
						}
						if (newsAdapter == null) {
							newsAdapter = new ColumnNewsAdapter(getApplicationContext(), columnList);
							columnListView.setAdapter(newsAdapter);
						}
					}else {
						// OK with no info means the request succeeded with nothing new, so only
						// the "have new" button is hidden.
						if (msg.getData().getBoolean("OK")) {
							if ("new".equals(state)) {
								haveNew.setVisibility(View.GONE);
							}
						}else{
							if(!msg.getData().getBoolean("autoref"))//如果是自动刷新则屏蔽网络异常提示
							Toast.makeText(MyActivity.this, "网络异常!", 2).show();
						}
					}
					// Mycomparator orders by idate strings, newest first, before pinned items are
					// lifted.
					Collections.sort(columnList, new Mycomparator());//进行排序
					// Persists only when this message changed something. Clearing columnInfo and
					// deleteIds marks both as consumed.
					if (columnInfo != null || deleteIds != null) {
						columnInfo = null;
						deleteIds = null;
						saveNewsList();
					}
					// Moves up to three items whose top is "1" to the front, in the order found.
					// Moving item i to index topNum shifts the items before it down by one, so no
					// unscanned item is skipped. Opening an item sets its top to "0".
					for (i=0; i<columnList.size(); i++) {
						ColumnNewsInfo info = columnList.get(i);
						if ("1".equals(columnList.get(i).top)) {
							columnList.remove(i);
							columnList.add(topNum, info);
							topNum++;
						}
						if (topNum >= 3) {//最多只能有3条置顶消息
							break;
						}
					}
					topNum = 0;
					// The footer stays while the server reports more ("1") and the list has at
					// most 200 items.
					if ("1".equals(columnMore) && columnListView!=null && columnList.size() <= 200) {
						if (columnListView.getFooterViewsCount() <= 0) {
							Config.Log("", "add foot");
							columnListView.addFooterView(newsmore_foot);
						}
					}else {
						if (columnListView.getFooterViewsCount() > 0) {
							Config.Log("", "remove foot");
							columnListView.removeFooterView(newsmore_foot);
						}
					}
					if (newsAdapter != null) {
						newsAdapter.notifyDataSetChanged();
					}
					if (loading != null) {
						loading.dismiss();
					}
					//如果是自动刷新模式则刷新列表之后再获取最新消息
					if(msg.getData().getBoolean("autoref")){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								getMsg("130", "0", "1",true);
							}
						}).start();
					}
					break;
				}
				// Single-column results. "more" inserts at the old end, which reverses the batch;
				// "new" inserts at the front. This list has no cap and no sort.
				case 2: {//响应singleList
					String state2 = msg.getData().getString("state");
					if (columnInfo != null) {
						Config.Log("", "state:"+state2);
						if ("more".equals(state2)) {
							int hisLen = singleList.size();
							for (int i=0, len2 = columnInfo.length; i<len2; i++) {
								singleList.add(hisLen, columnInfo[i]);
							}
						}else if ("new".equals(state2)) {
							for (int i=0, len2 = columnInfo.length; i<len2; i++) {
								singleList.add(0, columnInfo[i]);
							}
						}
						if (singleAdapter == null) {
							singleAdapter = new ColumnSinAdapter(getApplicationContext(), singleList);
							singleListView.setAdapter(singleAdapter);
						}else {
							singleAdapter.notifyDataSetChanged();
						}
						columnInfo = null;
					}else {
						if (!msg.getData().getBoolean("OK")) {
							Toast.makeText(MyActivity.this, "网络异常!", 2).show();
						}
					}
					// The footer follows singleMore: it is added when the value is "1" and removed
					// when it is "0".
					if ("1".equals(singleMore) && singleListView!=null) {
						if (singleListView.getFooterViewsCount() <= 0) {
							Config.Log("", "add foot");
							singleListView .addFooterView(singlemore_foot);
						}
					}else if ("0".equals(singleMore) && singleListView!=null){
						if (singleListView.getFooterViewsCount() > 0) {
							Config.Log("", "remove foot"+singleListView.getFooterViewsCount());
							singleListView.removeFooterView(singlemore_foot);
						}
					}
					if (loading != null) {
						loading.dismiss();
					}
					break;
				}
				// Rebuilds the settings list and records the selected ids in preIds. For example,
				// entries 3 and 7 with io "1" give "3,7".
				case 3://响应setList
					if (setInfo != null) {
						setList.clear();
						preIds = null;
						preIds = new StringBuffer();
						int len = setInfo.length;
						for (int i=0; i<len; i++) {
							setList.add(setInfo[i]);
							if ("1".equals(setInfo[i].getio())) {
								preIds.append(setInfo[i].getID());
								preIds.append(",");
							}
						}
						if (preIds.length() > 0) {
							preIds.deleteCharAt(preIds.length()-1);
						}
						if (setAdapter == null) {
							setAdapter = new ColumnSetAdapter(getApplicationContext(), setList);
							settingListView.setAdapter(setAdapter);
						}else {
							setAdapter.notifyDataSetChanged();
						}
					}else{
						// OK without data means the server answered with no categories; otherwise
						// the request failed.
						if (msg.getData().getBoolean("OK")) {
							Toast.makeText(MyActivity.this, "无更多栏目！", 2).show();
						}else{
							Toast.makeText(MyActivity.this, "网络异常!", 2).show();
						}
					}
					if (loading != null) {
						loading.dismiss();
					}
					break;
					/**
					 * hot
					 */
				case 10:
					// Hot request failure: hide the spinner and bring back the "more" text in
					// place of its progress row.
					if (loading != null) {
						loading.dismiss();
					}
					showMore.setVisibility(View.VISIBLE);
					more_process.setVisibility(View.GONE);
					Config.Log("e", "`````");
					break;
					
				case 11:
					// initHot1 adds a fresh keyword footer each time, so the old one is removed
					// first to avoid two footers.
					try {
						if (hot_list.getFooterViewsCount() > 0) {
							hot_list.removeFooterView(hot_list_foot);
						}
						Config.Log("e", "11---");
						initHot1();
					}catch (Exception e) {
						Config.Log("e", e+"11-------");
						e.printStackTrace();
					}
					Config.Log("e", "11++++++++++++");
					if (loading != null) {
						loading.dismiss();
					}
					break;
					
				case 12: {
					// Appends the parser's new results to keyMsgs and rebuilds the adapter.
					// setSelection(oldSize) scrolls to the first new item. The footer remains only
					// when myPaser.hasMore is false.
					refreshBut.setVisibility(View.GONE);
					hot_one.setVisibility(View.GONE);
					hot_two.setVisibility(View.GONE);
					hot_three.setVisibility(View.VISIBLE);
					int newSize = myPaser.keyMsgs.size();
					int oldSize = keyMsgs.size();
					for (int i = 0; i < newSize; i++) {
						keyMsgs.add(myPaser.keyMsgs.get(i));
					}
					Config.Log("e", "keyword="+keyword);
					hotNewsAdapter = new HotNewsAdapter(keyMsgs, MyActivity.this, keyword);
					 if (hot_news.getFooterViewsCount() <= 0) {
						 hot_news.addFooterView(hotnews_foot);
					}
					 
					hot_news.setAdapter(hotNewsAdapter);
					if (myPaser.hasMore) {
						hot_news.removeFooterView(hotnews_foot);
					}
					hot_news.setSelection(oldSize);
					hot_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions at or beyond keyMsgs.size() belong to the footer and are
							// ignored.
							if (position < keyMsgs.size()) {
								 singleMsg = keyMsgs.get(position);
									 Intent intent = new Intent(MyActivity.this, NewsBodyActivity.class);
									 intent.putExtra("id",singleMsg.id);
									 Config.Log("url", "currTst.url="+singleMsg.url);
									 intent.putExtra("url",singleMsg.url);
									 startActivity(intent);
							}
						}
					});
					
					showMore.setVisibility(View.VISIBLE);
					more_process.setVisibility(View.GONE);
					
					if (loading != null) {
						loading.dismiss();
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	
	//1、只要有1点确定为水平滑动，则不允许次点成为竖直滑动
	//2、只要有1点确定为竖直滑动，则不允许次点成为水平滑动
	private void touch(MotionEvent event){	
		// Classifies a gesture. ACTION_DOWN clears both flags in Config. A move of more than 10 px
		// on one axis that also exceeds the other axis sets that direction, unless the other
		// direction is already set. Example: dx=15, dy=4 sets horizontal, unless vertical was
		// already set.
		int newEventX = (int) event.getX();
        int newEventY = (int) event.getY();
        int movedX = newEventX - oldEventX;
        int movedY = newEventY - oldEventY;
        switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
				Config.isVertical = false;
				Config.isHorizontal = false;
	        	oldEventX = newEventX;
	            oldEventY = newEventY;
			break;
		case MotionEvent.ACTION_MOVE:
			oldEventX = newEventX;
            oldEventY = newEventY;
            Config.event1X = oldEventX;
            Config.event1Y = oldEventY;
            // X轴运动大于10，且距离大于Y轴变化距离，确定是水平滑动
            if (Math.abs(movedX) > 10 && Math.abs(movedX) > Math.abs(movedY) && !Config.isVertical){
            	Config.isHorizontal = true; 
            } else if (Math.abs(movedY) > 10 && Math.abs(movedX) < Math.abs(movedY) && !Config.isHorizontal){
                 Config.isVertical = true;
            }
			break;
		default:
			break;
		}
        }
	
	
	
    /**
     * Consumes every event that reaches the activity itself, after classifying it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	touch(event);
    	return true;
    }
    
    /**
     * Once a gesture is horizontal, every event goes to the gallery instead of the child views.
     * Until then, normal dispatch lets the lists scroll and their touch listeners classify the
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	//水平滑动
    	return Config.isHorizontal ? mGallery.onGalleryTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }
	
	/**
	 * Shared by both list footers. It asks for the next page of whichever card is visible: tab
	 * "130" with isc "0" for the merged list, or childID with isc "1". Clicks on the hot page are
	 * ignored.
	 */
	private View.OnClickListener newsMoreListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mGallery.mCurrentPosition != 1) {
				loadingShow();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (columnView.getVisibility() == View.VISIBLE) {//专栏卡片
							getMsg("130", "0", "0",false);
						}else if (singleView.getVisibility() == View.VISIBLE) {//专栏单个卡片
							getMsg(childID, "1", "0",false);
						}
					}
				}).start();
			}
		}
	};
	
	/**
	 * On the hot page it refreshes keywords only while the keyword view is showing. On the column
	 * page it reloads categories in settings, or fetches the newest messages for the visible card
	 * with refresh stamps.
	 */
	private View.OnClickListener refeshListener = new View.OnClickListener() {
		public synchronized void onClick(View v) {
			if (mGallery.mCurrentPosition == 1) {
				if (hot_one.getVisibility() == View.VISIBLE) {
					getKeys();
				}else {
					hot_three.getVisibility();
				}
			}else {
				loadingShow();
				 new Thread(new Runnable() {
						@Override
						public void run() {
							if (settingView.getVisibility() == View.VISIBLE) {
								getGzhu("");//设置卡片
							}else if (columnView.getVisibility() == View.VISIBLE) {
								getMsg("130", "0", "1",true);//专栏卡片
							}else if (singleView.getVisibility() == View.VISIBLE) {
								getMsg(childID, "1", "1",true);//专栏单个卡片
							}
						}
					}).start();
			}
			
		}
	};
    /**
     * Classifies the gesture but returns false, so the view still scrolls and handles clicks.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener(){
    	public boolean onTouch(View v, MotionEvent event) {
			Config.Log("zhaoxioDngw", "sv");
			touch(event);
    		if(Config.isHorizontal){
    		}
    		return false;
    	}
    };
    
    /**
     * Reads the checkbox before the adapter redraws, then stores the opposite state in attenData:
     * a checked box becomes "0", otherwise "1".
     */
    private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LinearLayout lv = (LinearLayout) view;
			CheckBox cb = (CheckBox)lv.findViewById(R.id.checkbox);
			if (cb != null) {
				attenData[position].setio(cb.isChecked() ? "0" : "1");
				
			}
			adapter.notifyDataSetChanged();
		}
    };
    
    /**
     * Joins the selected ids, for example "2,5", and rejects an empty selection. It then switches
     * to the column card and calls describeGzh with type "2" and no stamps.
     */
    private View.OnClickListener startListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (attenData != null && attenData.length > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i=0; i<attenData.length; i++) {
					if ("1".equals(attenData[i].getio())) {
						buffer.append(attenData[i].getID());
						buffer.append(",");
					}
				}
				if (buffer.length() > 0) {
					buffer.deleteCharAt(buffer.length()-1);
				}
				final String ids = buffer.toString();
				if (ids == null || "".equals(ids)) {
					Toast.makeText(MyActivity.this, "至少选择一个专栏！", 2).show();
					return;
				}
				firstView.setVisibility(View.GONE);
				if(settings.getBoolean("columnfirsthelp", true)){
					help1.setVisibility(View.VISIBLE);
				}
				columnView.setVisibility(View.VISIBLE);
				refreshBut.setVisibility(View.VISIBLE);
				loadingShow();
				new Thread(new Runnable() {
					@Override
					public void run() {
						describeGzh(ids, "2", true);
					}
				}).start();
			}
		}
    };
    
    /**
     * Rotates the card to -90 degrees. SwapViews then shows the settings card while the categories
     * load in the background.
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			applyRotation(1, 0, -90);
			if(settings.getBoolean("columnsecondhelp", true)){
				help2.setVisibility(View.VISIBLE);
			}
			loadingShow();
			new Thread(new Runnable() {
				@Override
				public void run() {
					 getGzhu("");
				}
			}).start();
		}
    };
    
    /**
     * Leaves settings. Previously selected ids missing from the current selection go into
     * deleteIds; for example, preIds "3,7" and ids "3" give "7,". A non-empty selection fetches
     * with describeGzh type "1". An empty one resets to the picker.
     */
    private View.OnClickListener back3Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			applyRotation(-1, 0, 90);
			if (setInfo != null) {
				StringBuffer buffer = new StringBuffer();
				for (int i=0, len=setInfo.length; i<len; i++) {
					if ("1".equals(setInfo[i].getio())) {
						buffer.append(setInfo[i].getID());
						buffer.append(",");
					}
				}
				if (buffer.length() > 0) {
					buffer.deleteCharAt(buffer.length()-1);
				}
				final String ids = buffer.toString();
				Config.Log("ids", ids);
				if (preIds != null && preIds.length() > 0) {
					String[] pre = preIds.toString().split(",");
					Config.Log("preIds", preIds.toString());
					if (pre != null && pre.length > 0) {
						for (int i=0; i<pre.length; i++) {
							if (ids.indexOf(pre[i]) < 0) {
								if (deleteIds == null) {
									deleteIds = new StringBuffer();
								}
								deleteIds.append(pre[i]);
								deleteIds.append(",");
							}
						}
					}
				}
				if (ids != null && ids.length() > 0) {
					loadingShow();
					new Thread(new Runnable() {
						@Override
						public void run() {
							describeGzh(ids, "1", false);
						}
					}).start();
				}else{
					// initFirstView(true) reloads the grid with every column unselected, and
					// saveGridData persists that state. The cached news list is then erased.
					initFirstView(true);
					saveGridData();
					//清空历史消息
					columnList.clear();
					columnInfo = null;
					settings.edit().remove("columnlist").commit();
					columnView.setVisibility(View.GONE);
					firstView.setVisibility(View.VISIBLE);
					refreshBut.setVisibility(View.GONE);
				}
			}
		}
    };
    
    /**
     * Returns from a single column to the merged list. The single list keeps its items until
     * another column is opened.
     */
    private View.OnClickListener back2listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			singleView.setVisibility(View.GONE);
			columnView.setVisibility(View.VISIBLE);
		}
    };
    
    private AdapterView.OnItemClickListener columnListlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(MyActivity.this, NewsBodyActivity.class);
			// Positions past the data belong to the load-more footer.
			if (position >= columnList.size()) {//the load-more footer
				return;
			}
			// Clearing top means the item is no longer pinned when case 1 next rebuilds the list.
			columnList.get(position).top = "0";
			intent.putExtra("url", columnList.get(position).url);
			intent.putExtra("id", columnList.get(position).id);
			intent.putExtra("lo", columnList.get(position).lo);
			startActivity(intent);
		}
    	
    };
    
    /**
     * Fetches the newest merged messages; case 1 then hides the button.
     */
    private View.OnClickListener havenewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingShow();
			new Thread(new Runnable() {
				@Override
				public void run() {
					getMsg("130", "0", "1",true);
				}
			}).start();
		}
    };
    
    private AdapterView.OnItemClickListener singleListener = new AdapterView.OnItemClickListener() {
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(MyActivity.this, NewsBodyActivity.class);
			if (position < singleList.size()) {
				Config.Log("|||", singleList.get(position).id+"|"+singleList.get(position).url);
				intent.putExtra("url", singleList.get(position).url);
				intent.putExtra("id", singleList.get(position).id);
				intent.putExtra("lo", singleList.get(position).lo);
				startActivity(intent);
			}
		}
    	
    };
    
    /**
     * Loads the next page of search results with page flag "1" and the stored stamps. Results come
     * back through columnHandle as message 12.
     */
    private View.OnClickListener hotnewsMore= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showMore.setVisibility(View.GONE);
			more_process.setVisibility(View.VISIBLE);
			newStamp =  sPreferences.getString("keynewstamp", "");
			historyStamp = sPreferences.getString("keynewsmore", "");
			new Thread(new Runnable() { 
				@Override
				public void run() {
					NetService.getKeyMsg(MyActivity.this, settings.getString("sessionid", ""),
							keyword, "1", newStamp, historyStamp, columnHandle, myPaser);
				}
			}).start();
		}
    };
    
    /**
     * 搜索
     */
    private View.OnClickListener searchNews = new View.OnClickListener() {
		// The trimmed keyword must be non-empty. The soft keyboard is hidden before the search
		// starts.
		public void onClick(View v) {
			keyword = search_key.getText().toString().trim();
			if (keyword != null && !"".equals(keyword)) {
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
				getNewKeyNews();
			}else {
				Toast.makeText(MyActivity.this, "搜索内容为空", Toast.LENGTH_LONG).show();
			}
		}
	};
	/*
	 * 历史记录
	 */	
	private AdapterView.OnItemClickListener  searchHistory = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
			// Taps past the history entries land on the keyword-grid footer.
			if (listhis != null && position >= listhis.length) {//the keyword grid footer
				return;
			}
			if (listhis != null) {
				keyword = listhis[position].trim();
			}
			if (keyword != null && !"".equals(keyword)) {
				getNewKeyNews();
			}
			
		}
	};
	
	/*
	 * 返回发现
	 */
	private View.OnClickListener hotnewsBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hotKeyBackOne();
		}
	};
    
    /**
     * Moves the current keyword to the front of the stored history. An existing
     * UNIQUE+keyword+UNIQUE run becomes a single UNIQUE, then UNIQUE+keyword is prepended. With U
     * as the marker, "UaUbU" and keyword b become "UaU", then "UbUaU". Padding to four entries
     * happens only in memory and is not saved.
     */
    private void hotKeyBackOne() {
		historyStr = sPreferences.getString("history",Config.UNIQUE);
		Config.Log("historyStr", historyStr+"    "+keyword);
		String tempStr = Config.UNIQUE+keyword+Config.UNIQUE;//添加唯一字符以作区分
		if (historyStr.indexOf(tempStr) >= 0) {
			historyStr = historyStr.replace(tempStr, Config.UNIQUE);
		}
		historyStr = Config.UNIQUE+keyword+historyStr;
		sPreferences.edit().putString("history", historyStr).commit();
		Config.Log("historyStr", historyStr+"    "+"$$$$");
		listhis = NetService.getHistory(historyStr, sPreferences);
		StringBuilder sb = new StringBuilder();
		if (listhis.length < 4) {
			Config.Log("historyStr", listhis.length+"    "+"$$$$");
			for(int i=0;i<4-listhis.length;i++) {
				sb.append(" "+Config.UNIQUE);
			}
			historyStr += sb.toString(); 
			listhis = NetService.getHistory(historyStr, sPreferences);
		}
		
		history = new HotHistoryAdapter(listhis, this);
		hot_list.setAdapter(history);
		// Resets the paging flag for the next search, then shows the keyword page again.
		myPaser.hasMore = true;
		refreshBut.setVisibility(View.VISIBLE);
		hot_one.setVisibility(View.VISIBLE);
		hot_two.setVisibility(View.GONE);
		hot_three.setVisibility(View.GONE);
		
	}
    
    /**
     * Unregisters the have-new receiver. It blanks both history stamps, so the next getMsg and
     * describeGzh requests send empty hisstamp values.
     */
    @Override
	protected void onDestroy() {
		unregisterReceiver(haveNewReceiver);
		settings.edit().putString("myhisstamp", "").commit();
		settings.edit().putString("mysunhisstamp", "").commit();
		super.onDestroy();
	}
    
    /**
     * Holds the same list object as columnList, so the handler's changes show after
     * notifyDataSetChanged. getItem returns the position, and every id is 0.
     */
    public class ColumnNewsAdapter  extends BaseAdapter{

    	private Context context;                        //运行上下文  
        
        private ArrayList<ColumnNewsInfo> list;              //新闻信息集合  
		
    	public ColumnNewsAdapter(Context context, ArrayList<ColumnNewsInfo> list){
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size(); //返回数组的长度  
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ColumnNewsInfo info = list.get(position);
			final ViewHolder holder;
			//如果缓存convertView为空，则需要创建View  
            if(convertView == null) {
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局  
                LayoutInflater factory = LayoutInflater.from(context);
                convertView = factory.inflate(R.layout.column_item1, null);  
                holder.from = (TextView) convertView.findViewById(R.id.name1);  
                holder.time = (TextView) convertView.findViewById(R.id.time1);  
                holder.title = (MyTextView) convertView.findViewById(R.id.title1);
                holder.content = (MyTextView) convertView.findViewById(R.id.content1);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                /* 把创建好的viewHolder设置tag */  
                convertView.setTag(holder);
            }else {
                //非第一创建，我们可以使用原来的view，重新设置tag即可，即重用convertView  
                holder = (ViewHolder) convertView.getTag();  
            }
            holder.from.setText(info.from);
            if (info.idate != null) {
            	// Shows only the last 11 characters of a longer idate; for example, a 16-character
            	// value displays characters 5 to 15.
            	holder.time.setText(info.idate.length() > 11 ? info.idate.substring(info.idate.length()-11) : info.idate);
			}
            holder.title.setText(info.title);
            holder.content.setText(info.brief);
            ColorStateList allWhite = holder.title.getColor(new int[] {Color.WHITE, Color.WHITE, 0xff565656});
        	holder.title.setTextColor(holder.title.getColor(new int[] {Color.WHITE, Color.WHITE, 0xFF000000}));
        	holder.content.setTextColor(allWhite);
            // Copies the tapped icon into the single card's header and clears singleList. It then
            // switches cards and fetches this column with isc "1" and isgetnew "1" without the
            // newest-message stamp. childID keeps the tid for later paging and refresh.
            holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {					
					
					loadingShow();
					v.setDrawingCacheEnabled(true);
					Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
					icon2.setImageBitmap(b);
					v.setDrawingCacheEnabled(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							getMsg(info.tid, "1", "1",false);
						}
					}).start();
					columnView.setVisibility(View.GONE);
					singleView.setVisibility(View.VISIBLE);
					singleList.clear();
					title.setText(info.from);
					childID = info.tid;
				}
			});
           //图片地址与本地缓存目录用“|”隔开存入tag
			String url = info.img;
		  	Config.Log("ColumnNewsAdapter", "url:"+url);
		    if (url != null && !"".equals(url)) {
		    	BitmapDrawable tempBitmap = null;
				try {
					int urlIndex = (url.lastIndexOf("/"));
					String fileNameString = url.substring(urlIndex);
					File dir = new File(Tools.getAttentionImgPath());  
					File imageFile = new File(dir, fileNameString);
					// File.length() is 0 for a missing file, so a missing image and an empty one
					// both fall through to download.
					if (imageFile.length() ==0) {
						Config.Log("", "imageFile.length()==0");
					}else {
						tempBitmap = new BitmapDrawable(new FileInputStream(imageFile));
					}
				}catch (OutOfMemoryError e) {
					Config.Log("xch", "out of memory");
				}catch (Exception e) {
				}
				
				if (tempBitmap != null) {
					holder.icon.setImageBitmap(tempBitmap.getBitmap());
				}else {//如果本地没有则去下载网络资源
					// ImageTask receives the URL and cache directory joined by "|" in the view's
					// tag.
					holder.icon.setTag(new StringBuilder(url).append("|").append(Tools.getAttentionImgPath()).toString());
				    try {
				    	new ImageTask().execute(new ImageView[] {holder.icon});
					}catch (Exception e) {
					}
				}
			}else {//没有图片信息，则设置为本地空图片
				Drawable d = context.getResources().getDrawable(R.drawable.null_);
				holder.icon.setImageDrawable(d);
			}
		return convertView;
	}
    }
    
    public final class ViewHolder {
        public MyTextView content;
        public TextView from;
        public ImageView icon;
        public TextView time;
        public MyTextView title;
    }
    
    /**
     * Creates a new dialog only when none is showing, so overlapping requests share one spinner.
     * Back can cancel it.
     */
    private void loadingShow() {
		if (loading == null || !loading.isShowing()) {
			loading = new ProgressDialog(MyActivity.this);
			loading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprocess));
			loading.setMessage("正在加载中.. ");
			loading.setIndeterminate(true);
			loading.setCancelable(true);
			loading.show();
		}
	}
    
    /**
     * Parses the "at" preference: entries are joined by "<item>", and each entry's fields by "<->"
     * in the order id, name, desc, io, url, allow. An entry without exactly six fields leaves a
     * null slot. Passing true clears every selection to "0".
     */
    public void getGridData(boolean nothing) {
		String data = settings.getString("at", "");
		if (data != null && data.length() > 0) {
			String[] at = split(data, "<item>");
			if (at != null && at.length > 0) {
				attenData = new AttentionData[at.length];
				for (int i=0, len=at.length; i<len; i++) {
					String[] item = split(at[i], "<->");
					if (item != null && item.length==6) {
						attenData[i] = new AttentionData();
						attenData[i].setID(item[0]);
						attenData[i].setName(item[1]);
						attenData[i].setDesc(item[2]);
						if (nothing) {
							attenData[i].setio("0");
						}else {
							attenData[i].setio(item[3]);
						}
						attenData[i].setUrl(item[4]);
						attenData[i].setAllow(item[5]);
					}
				}
			}
		}
	}
    
    /**
     * The reverse of getGridData. Null slots are skipped, and nothing is written when attenData is
     * empty.
     */
    private void saveGridData() {
    	if (attenData != null && attenData.length > 0 ) {
			StringBuffer buffer = new StringBuffer();
			for (int i=0 ,len=attenData.length; i<len; i++) {
				AttentionData info = attenData[i];
				if (info != null) {
					buffer.append(info.getID());
					buffer.append("<->");
					buffer.append(info.getName());
					buffer.append("<->");
					buffer.append(info.getDesc());
					buffer.append("<->");
					buffer.append(info.getio());
					buffer.append("<->");
					buffer.append(info.getUrl());
					buffer.append("<->");
					buffer.append(info.getAllow());
					if (i < len-1) {
						buffer.append("<item>");
					}
				}
			}
			settings.edit().putString("at", buffer.toString()).commit();
		}
	}
    
    /**
     * Persists the first 20 items with ten "<->"-separated fields each, writing a literal "null"
     * as empty. Nothing is written for an empty list, so the previous cache stays.
     */
    private void saveNewsList() {
    	if (columnList != null && columnList.size() > 0 ) {
			StringBuffer buffer = new StringBuffer();
			for (int i=0, len=columnList.size(); i<len; i++) {
				if (i > 19) {
					break;
				}
				ColumnNewsInfo info = columnList.get(i);
				if (info != null) {
					if (i > 0) {
						buffer.append("<item>");
					}
					 Config.Log("", "***save***"+info.title);
					buffer.append("null".equals(info.tid) ? "" : info.tid);buffer.append("<->");
					buffer.append("null".equals(info.url) ? "" : info.url);buffer.append("<->");
					buffer.append("null".equals(info.title) ? "" : info.title);buffer.append("<->");
					buffer.append("null".equals(info.brief) ? "" : info.brief);buffer.append("<->");
					buffer.append("null".equals(info.from) ? "" : info.from);buffer.append("<->");
					buffer.append("null".equals(info.idate) ? "" : info.idate);buffer.append("<->");
					buffer.append("null".equals(info.lo) ? "" : info.lo);buffer.append("<->");
					buffer.append("null".equals(info.id) ? "" : info.id);buffer.append("<->");
					buffer.append("null".equals(info.ce) ? "" : info.ce);buffer.append("<->");
					buffer.append("null".equals(info.img) ? "" : info.img);
				}
			}
			if (buffer.length() > 0) {
				settings.edit().putString("columnlist", buffer.toString()).commit();
			}
		}
	}
    
    /**
     * The reverse of saveNewsList. Each stored item must have ten fields. The result goes to
     * columnInfo for handler case 1.
     */
    private void getNewsList() {
    	String data = settings.getString("columnlist", "");
    	Config.Log("++++++", data);
		if (data != null && data.length() > 0) {
			String[] items = split(data, "<item>");
			columnInfo = new ColumnNewsInfo[items.length];
			for (int i=0; i<items.length; i++) {
				ColumnNewsInfo info = new ColumnNewsInfo();
				String[] item = split(items[i], "<->");
				info.tid = item[0];
				info.url = item[1];
				info.title = item[2];
				info.brief = item[3];
				info.from = item[4];
				info.idate = item[5];
				info.lo = item[6];
				info.id = item[7];
				info.ce = item[8];
				info.img = item[9];
				columnInfo[i] = info;
			}
		}
	}
    
    /**
     * Splits on a literal delimiter. Empty trailing pieces are kept: split("a<->b<->", "<->")
     * gives ["a", "b", ""], and empty content gives [""]. The buffer holds up to 1000 pieces.
     */
    private String[] split(String content, String split) {
		String[] retBuff = new String[1000];
	    int splitlen = split.length();
	    int index = 0;
	    int position = content.indexOf(split);
	    while (position >= 0) {
	    	retBuff[index++]=content.substring(0, position);
	    	content = content.substring(position + splitlen);
	    	position = content.indexOf(split);
	    }
	    retBuff[index++]=content;
		String[] ret = new String[index];
		System.arraycopy(retBuff, 0, ret, 0, index);
		retBuff = null;
		return (ret);
	}
    
    public class Mycomparator implements Comparator<ColumnNewsInfo> {

		/**
		 * Compares idate strings in reverse, so larger strings come first.
		 */
		public int compare(ColumnNewsInfo ch, ColumnNewsInfo py) {
			return py.idate.compareTo(ch.idate); //降序
		}
	}
    
    /**
     * With start true the request carries no stamps; otherwise the merged-list stamps are
     * included. A message 1 with state "dzhi" is sent even on failure; the missing OK then shows
     * the network toast.
     */
    private void describeGzh(String ids, String type, boolean start) {
    	StringBuffer buffer = new StringBuffer();
		buffer.append("<req cmd=\"describegzhcategory\" pid=\"");
		buffer.append(Config.SERVER_PID);
		buffer.append("\" sessionid=\"");
		buffer.append(settings.getString("sessionid", ""));
		buffer.append("\" ids=\"");
		buffer.append(ids);
		buffer.append("\" type=\"");
		buffer.append(type);
		if (!start) {
			buffer.append("\" msgstamp=\"");
			buffer.append(settings.getString("mymsgstamp", ""));
			buffer.append("\" hisstamp=\"");
			buffer.append(settings.getString("myhisstamp", ""));
		}
		buffer.append("\"/>");
		Config.Log("describeGzh", buffer.toString());
		Message msg = new Message();
		try {
			// getResponseStr returns null on failure. getBytes then throws, the exception is
			// caught here, and the message goes out without OK.
			String resp = getResponseStr(buffer.toString());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DescribeGzhParser myExampleHandler = new DescribeGzhParser(this, false);
			xr.setContentHandler(myExampleHandler);
			ByteArrayInputStream strmBytes = new ByteArrayInputStream(
					resp.getBytes());
			xr.parse(new InputSource(strmBytes));
			if ("0".equals(myExampleHandler.ret)) {
				if (myExampleHandler.info!=null && myExampleHandler.info.length>0) {
					columnInfo = myExampleHandler.info;
				}
				msg.getData().putBoolean("OK", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.getData().putString("state", "dzhi");
		msg.what = 1;//更新columnList;
		columnHandle.sendMessage(msg);
	}
    
    /**
     * isc "0" targets the merged list with the my* stamps. isc "1" targets a single column with
     * the mysun* stamps, adding msgstamp only on refresh. isgetnew "0" maps to state "more",
     * anything else to "new". The reply goes to handler case 1 or 2.
     */
    private void getMsg(String id, String isc, String isgetnew, boolean refesh) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<req cmd=\"getmsg\" tabid=\"");
		buffer.append(id);
		buffer.append("\" pid=\"");
		buffer.append(Config.SERVER_PID);
		buffer.append("\" sessionid=\"");
		buffer.append(settings.getString("sessionid", ""));
		if ("1".equals(isc)) {
			if(refesh) {//刷新时才带上最新消息时间戳
				buffer.append("\" msgstamp=\"");
				buffer.append(settings.getString("mysunmsgstamp", ""));
			}
			buffer.append("\" hisstamp=\"");
			buffer.append(settings.getString("mysunhisstamp", ""));
		}else if ("0".equals(isc)) {
			buffer.append("\" msgstamp=\"");
			buffer.append(settings.getString("mymsgstamp", ""));
			buffer.append("\" hisstamp=\"");
			buffer.append(settings.getString("myhisstamp", ""));
		}
		buffer.append("\" isc=\"");
		buffer.append(isc);
		buffer.append("\" isgetnew=\"");
		buffer.append(isgetnew);
		buffer.append("\"/>");
		Config.Log("getMsg", buffer.toString());
		Message msg = new Message();
		try {
			String resp = getResponseStr(buffer.toString());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DescribeGzhParser myExampleHandler = new DescribeGzhParser(this, !"0".equals(isc));
			xr.setContentHandler(myExampleHandler);
			ByteArrayInputStream strmBytes = new ByteArrayInputStream(resp.getBytes());
			xr.parse(new InputSource(strmBytes));
			if ("0".equals(myExampleHandler.ret)) {
				if (myExampleHandler.info!=null && myExampleHandler.info.length>0) {
					columnInfo = myExampleHandler.info;
				}
				//设置是否有更多
				if (isc.equals("0")) {
					// The server's nomore value becomes columnMore or singleMore, which decides
					// whether the footer stays.
					columnMore = myExampleHandler.nomore;
				}else if (isc.equals("1")) {
					singleMore = myExampleHandler.nomore;
				}
				msg.getData().putBoolean("OK", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.getData().putString("state", "0".equals(isgetnew) ? "more" : "new");
		if (isc.equals("0")) {
			msg.what = 1;//更新columnList;
		}else if (isc.equals("1")) {
			msg.what = 2;//更新singleList
		}
		columnHandle.sendMessage(msg);
	}
    
    /**
     * Requests the category list, stores any returned st under "ats", and always sends message 3.
     */
    private void getGzhu(String st) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<req cmd=\"getgzhcategory\" pid=\"");
		buffer.append(Config.SERVER_PID);
		buffer.append("\" sessionid=\"");
		buffer.append(settings.getString("sessionid", ""));
		buffer.append("\" st=\"");
		buffer.append(st);
		buffer.append("\"/>");
		Config.Log("getGzhu", buffer.toString());
		Message msg = new Message();
		try {
			String resp = getResponseStr(buffer.toString());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetGzhuParser myExampleHandler = new GetGzhuParser();
			xr.setContentHandler(myExampleHandler);
			ByteArrayInputStream strmBytes = new ByteArrayInputStream(
					resp.getBytes());
			xr.parse(new InputSource(strmBytes));
			if ("0".equals(myExampleHandler.ret)) {
				if (myExampleHandler.attenInfo!=null && myExampleHandler.attenInfo.length>0) {
					setInfo = myExampleHandler.attenInfo;
				}
				if (myExampleHandler.st!=null && myExampleHandler.st.length()>0) {
					settings.edit().putString("ats", myExampleHandler.st).commit();
				}
				msg.getData().putBoolean("OK", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.what = 3;
		columnHandle.sendMessage(msg);
	}
    
    /**
     * POSTs the request as UTF-8, reads the whole reply in 100-byte chunks, and decodes it as
     * UTF-8. Any error is logged and null is returned.
     */
    private String getResponseStr(String requestStr) throws Exception{
		HttpURLConnection conection = null;
		InputStream content = null;
		String response = null;
		try {
			URL url = new URL("http://service.example");
			conection = (HttpURLConnection) url.openConnection();
			// 设置允许输入输出
			conection.setDoInput(true);
			conection.setDoOutput(true);
			// 设置传递方式
			conection.setRequestMethod("POST");
			conection.connect();
			conection.setConnectTimeout(5 * 1000);
			OutputStream os = conection.getOutputStream();
			os.write(requestStr.toString().getBytes("UTF-8"));
			os.close();
			content = conection.getInputStream();
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();   
			byte[] buff = new byte[100];  
            int rc = 0;  
            while ((rc = content.read(buff, 0, 100)) > 0) {  
                swapStream.write(buff, 0, rc);  
            } 
			byte[] in_b = swapStream.toByteArray();
			response = new String(in_b,"utf-8");
			Config.Log("", ""+response);
		} catch (Exception e) {
			Config.Log("xch", "getResponseStr"+e.toString());
		} finally {
			try {
				conection.disconnect();
				content.close();
			} catch (Exception e) {
				Config.Log("xch", "getResponseStr"+e.toString());
			}
		}
		return response;
	}
    
    /**
     * Runs when the first half of the rotation ends, with the card edge-on. It posts SwapViews so
     * the visible card changes before the second half.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
	    private final int mPosition;
	    private DisplayNextView(int position) {
	        mPosition = position;
	    }

		@Override
		public void onAnimationEnd(Animation animation) {
			 flipper.post(new SwapViews(mPosition));
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}
    
    /**
     * Back-key version of back3Listener, with the same deleteIds bookkeeping and empty-selection
     * reset.
     */
    private void moreBack() {
		applyRotation(-1, 0, 90);
		if (setInfo != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i=0, len=setInfo.length; i<len; i++) {
				if ("1".equals(setInfo[i].getio())) {
					buffer.append(setInfo[i].getID());
					buffer.append(",");
				}
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length()-1);
			}
			final String ids = buffer.toString();
			Config.Log("ids", ids);
			if (preIds != null && preIds.length() > 0) {
				String[] pre = preIds.toString().split(",");
				Config.Log("preIds", preIds.toString());
				if (pre != null && pre.length > 0) {
					for (int i=0; i<pre.length; i++) {
						if (ids.indexOf(pre[i]) < 0) {
							if (deleteIds == null) {
								deleteIds = new StringBuffer();
							}
							deleteIds.append(pre[i]);
							deleteIds.append(",");
						}
					}
				}
			}
			if (ids != null && ids.length() > 0) {
				loadingShow();
				new Thread(new Runnable() {
					@Override
					public void run() {
						describeGzh(ids, "1", false);
					}
				}).start();
			}else{
				initFirstView(true);
				saveGridData();
				//清空历史消息
				columnList.clear();
				columnInfo = null;
				settings.edit().remove("columnlist").commit();
				columnView.setVisibility(View.GONE);
				firstView.setVisibility(View.VISIBLE);
				refreshBut.setVisibility(View.GONE);
			}
		}
    }
    
    private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		/**
		 * A position above -1 shows the settings card and rotates from 90 degrees; otherwise it
		 * shows preView from -90 degrees. Both return to 0 over 300 ms with deceleration.
		 */
		public void run() { 
			final float centerX = flipper.getWidth() / 2.0f;
			final float centerY = flipper.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			if (mPosition > -1) {//另一页
				preView.setVisibility(View.GONE);
				settingView.setVisibility(View.VISIBLE);
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}else{//本页
				settingView.setVisibility(View.GONE);
				preView.setVisibility(View.VISIBLE);
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			}
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			flipper.startAnimation(rotation);
		}
	}
    
    /**
     * Wires the picker grid and sizes it to fit every row. Rows are n/3 rounded up, and each row
     * is (screenWidth-40)/3 plus 20 dp. Example: width 480 and 7 columns give 3 rows of 146 px
     * plus 20 dp.
     */
    private void initFirstView(boolean nothing) {
    	myGrid = (GridView) findViewById(R.id.myGird);
		myGrid.setFocusable(true);
		myGrid.setVerticalFadingEdgeEnabled(false);
		
		myGrid.setOnTouchListener(touchListener);
		myGrid.setOnItemClickListener(gridListener);
		TextView start = (TextView) findViewById(R.id.start);
		start.setOnClickListener(startListener);
		
		getGridData(nothing);
		if (attenData != null) {
			int yu = attenData.length%3;
			if (yu > 0) {
				yu = 1;
			}
			int height = (TempData.screenWidth - 20 - 20)/3 + Tools.dip2px(20);
			int h = (attenData.length/3 + yu) * height;
			myGrid.setLayoutParams(new LinearLayout.LayoutParams(((mCenterX << 1)-10)-Tools.dip2px(10), h));
			adapter = new ColumnGridAdapter(getApplicationContext(), attenData);
			myGrid.setAdapter(adapter);
		}
    }
    
    /**
     * First half of the flip: rotates from start to end over 300 ms with acceleration, then
     * DisplayNextView swaps the cards.
     */
    private void applyRotation(int position, float start, float end) {
		final float centerX = flipper.getWidth() / 2.0f;
		final float centerY = flipper.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		flipper.startAnimation(rotation);
	}
    
    /**
     * 热搜相关
     */
    private void initHot1() throws Exception{
    	hot_list_foot = LayoutInflater.from(this).inflate(R.layout.hot_foot, null);
    	recommend = (GridView) hot_list_foot.findViewById(R.id.recommend);
    	recommend.setOnTouchListener(touchListener);
    		
    		keywords = NetService.getKeyWords("keytag", sPreferences);
        	keyItem = new KeyItemAdapter(keywords, this);
        	recommend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (keywords.size()/3+1)*40));
        	recommend.setAdapter(keyItem);
    	
    	
    	historyStr = sPreferences.getString("history",Config.UNIQUE);
    	listhis = NetService.getHistory(historyStr, sPreferences);
    	if (listhis != null) {
    		   if (listhis.length < 4) {
    			   StringBuilder sb = new StringBuilder();
    			   for(int i=0;i<4-listhis.length;i++) {
    				   sb.append(" "+Config.UNIQUE);
    			   }
    			   historyStr += sb.toString(); 
    		   }
    		   Config.Log("historyStr", historyStr);
          	listhis = NetService.getHistory(historyStr, sPreferences);
    	}
    	if (listhis != null) {
    		    history = new HotHistoryAdapter(listhis, this);
    	}
    	hot_list.addFooterView(hot_list_foot);
    	hot_list.setAdapter(history);
    	recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				// Each keyword entry is a String array whose first element is the search text.
				keyword = keywords.get(positon)[0];
				getNewKeyNews();
			}                                    
		});
    }
    
    /*
     * 搜索
     */
    private void getNewKeyNews() {
    	newStamp = "";
		historyStamp = "";
		keyMsgs.clear();
		hot_keytitle.setText(keyword);
		loadingShow();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetService.getKeyMsg(MyActivity.this, 
						settings.getString("sessionid", ""), 
						keyword, "0", newStamp, historyStamp, columnHandle, myPaser);
			}
		}).start();
    }
    
    /**
     * Fetches hot keywords in the background. An exception thrown directly by the call becomes
     * message 10.
     */
    private void getKeys() {
		loadingShow();
    	new Thread(new Runnable() {

			@Override
			public void run() {
					try {
						NetService.geKeywords(MyActivity.this, settings.getString("sessionid", ""), columnHandle);
						Config.Log("lkf", "req");
					}catch (Exception e) {
						Message msg = new Message();
						msg.what = 10;
						columnHandle.sendMessage(msg);
						Config.Log("e", ""+e);
						e.printStackTrace();
					}
			}
		}).start();
	}
   	 
   	 /**
   	  * Only reveals the "have new" button; the fetch starts when the user taps it.
   	  */
   	 private final BroadcastReceiver haveNewReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Config.Log("haveNewReceiver", "接收广播");
			haveNew.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * 显示天气信息
	 */
	@Override
	protected void onResume() {
		MimeNoDataService mxDataService = new MimeNoDataService();
		String[] weatherInfo = mxDataService.getParsedMap(this,"weather").get(0);
		mainwicon.setImageResource(mxDataService.getSmallWeatherIcon(Integer.parseInt(weatherInfo[3])));
		mainplace.setText(weatherInfo[2]);
		maindegree.setText(weatherInfo[5]);
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (!NewsActivity.showCategory) {
				if (mGallery.mCurrentPosition == 1) {
					if (hot_one.getVisibility() == View.VISIBLE) {
						new MimeNoDataService().exitMimeNo(this);
					}else {
						hotKeyBackOne();
					}
				}else if (mGallery.mCurrentPosition == 0) {
					if (settingView.getVisibility() == View.VISIBLE) {
						moreBack();
					}else if (singleView.getVisibility() == View.VISIBLE) {
						singleView.setVisibility(View.GONE);
						columnView.setVisibility(View.VISIBLE);
					}else {
						new MimeNoDataService().exitMimeNo(this);
					}
				}
			}else {
				NewsActivity.categoryView.setVisibility(View.GONE);
				NewsActivity.listView.setVisibility(View.VISIBLE);
				NewsActivity.type.setBackgroundResource(R.drawable.but_type1_bg);
				NewsActivity.refbut.setVisibility(View.VISIBLE);
				NewsActivity.showCategory = !NewsActivity.showCategory;
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
