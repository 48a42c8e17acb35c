/*
 * Shows local news around the user's position either as a map with markers or as a list, and flips
 * between the two faces with a 3D rotation. When Config.ACTIVITYSTATE is 3, onResume calls
 * getLocalNews, at most once per ten minutes. getLocalNews starts a location lookup, then a worker
 * thread waits for TempData coordinates, builds a cell or coordinate string and asks NetService
 * for news. Replies come back through localHandler by message code: 1 merges items into the list,
 * 2 places news markers and fills the aggregate list, 3 moves the position marker, and 4, posted
 * by a timer while the map face is showing, moves focus across markers. The isgetnew flag decides
 * whether new items are prepended or appended. The paging stamps in SharedPreferences are cleared
 * in onDestroy.
 */
package com.mimeno;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.mimeno.adapter.LocalNewsAdapter;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.dataservice.NetService;
import com.mimeno.dataservice.PaseLocalNewsXml;
import com.mimeno.entity.LocalNews;
import com.mimeno.entity.MyOverlayItem;
import com.mimeno.entity.TempData;
import com.mimeno.news.MyTextView;
import com.mimeno.news.NewsActivity;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.ui.MyItemizedOverlay;
import com.mimeno.ui.Rotate3dAnimation;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;
import com.mimeno.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TempNearByActivity extends MapActivity {
    private ViewGroup flipper;
    private FrameLayout mapView;
    private MapView map;
    private Button reverse;
    private Button sidedit;
    /**
     * True while the next reverse click should turn to the map face; each click flips it.
     */
    private boolean curr = true;
    private MapController mMapCtrl;
    private MyItemizedOverlay newsOverlay;
    private MyItemizedOverlay myPositionOverlay;
    private Drawable myLocationDrawable;
    private Drawable mylongPressDrawable;
    /**
     * Accumulated rows of lacalNewsList; message 1 prepends fresh items or appends older ones into
     * this same list.
     */
    List<LocalNews> localMsgs = new ArrayList<LocalNews>();
    private PaseLocalNewsXml myPaser;
    private Utils utils = new Utils();
	private List<Overlay> mapOverlays;
	Timer timer = new Timer();
	TimerTask task;
	private Button regps;
	private Button sale;
	private TextView place;
	private TextView address;
	/**
	 * "1" means a fresh fetch whose items go on top, "0" means a load-more whose items go at the
	 * bottom; it is also sent as NetService's last argument.
	 */
	private String isgetnew = "1";
	
	private ListView lacalNewsList;
	private View footView;
	private TextView showMore;
	LinearLayout more_process;
	/**
	 * Either "cellid,lac,country,network" from TempData or "lng,lat,operator"; longitude comes
	 * first in the second form.
	 */
	private String cellid;
	private String sessionid;
	/**
	 * msgstamp and hisstamp are reread from the "localnewstamp" and "localnewsmore" preferences
	 * before each request.
	 */
	private String msgstamp;
	private String hisstamp;
	private String cid ="";
	private SharedPreferences sPreferences;
	private SharedPreferences settings;
	private ListView juhe;
	ArrayList <LocalNews> items;
	LocalNews item;
	private LinearLayout juheLayout;
    private Button juheBack;
    private NearByListAdapter nearByListAdapter;
    /**
     * Loop flag for the polling thread in getLocalNews.
     */
    private boolean located;
    private ProgressDialog loading;
	/**
	 * Index 0 holds a place name and index 1 an address from Tools.getlocationData; when index 0
	 * is empty, message 1 uses the parser's city and address instead.
	 */
	String [] locatioName = new String [2];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempnearby);
        settings  = this.getBaseContext().getSharedPreferences("mimenoPrefs",MODE_PRIVATE);
		sPreferences = this.getBaseContext().getSharedPreferences("meixuntag",MODE_PRIVATE);
        myPaser = new PaseLocalNewsXml(this);
        place = (TextView) findViewById(R.id.place);
        flipper = (ViewGroup) findViewById(R.id.flipper);
        mapView = (FrameLayout) findViewById(R.id.secondview);
        address = (TextView) findViewById(R.id.gpsplace);
        regps = (Button) findViewById(R.id.regps);
        juhe = (ListView) findViewById(R.id.localnews2);
        juheLayout = (LinearLayout) findViewById(R.id.juhe);
        juheBack = (Button) findViewById(R.id.juheback);
        juheBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				juheLayout.setVisibility(View.GONE);
			}});
        
        // Stops the automatic marker cycling, then restarts location lookup with localHandler as
        // the receiver.
        regps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taskCancel();
				try {
					new Utils().doLocation(TempNearByActivity.this,localHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
        });
        sale = (Button) findViewById(R.id.sale);
        sale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					juheLayout.setVisibility(View.VISIBLE);
				}
		});
        reverse = (Button) findViewById(R.id.reverse);
        sidedit = (Button) findViewById(R.id.sidedit);
        sidedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taskCancel();
				// Cancels cycling first so the focus timer does not keep firing while the share UI
				// is shown; the current place text is passed along.
				Tools.showShare(TempNearByActivity.this, null, null, null,settings, place.getText().toString());
			}
		});
        myLocationDrawable = getResources().getDrawable(R.drawable.side_icon_poi);
        mylongPressDrawable = getResources().getDrawable(R.drawable.side_icon_person);//长按图标
        map = (MapView) findViewById(R.id.map_view);
        // Any touch on the map stops automatic marker cycling so the user can pan freely.
        // Returning false lets the map still handle the event.
        map.setOnTouchListener(new View.OnTouchListener() {
		

			@SuppressWarnings("static-access")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				taskCancel();
				return false;
			}
		});
        map.setBuiltInZoomControls(true);
        map.setClickable(true);

        //提示框
        initPopView();
        mMapCtrl = map.getController();
        newsOverlay = new MyItemizedOverlay(myLocationDrawable, this, map, popView,mMapCtrl);
        myPositionOverlay = new MyItemizedOverlay(mylongPressDrawable, this, map, popView,mMapCtrl);
        mapOverlays = map.getOverlays();
        // Only the position overlay is attached here; newsOverlay is attached by message 2 once
        // there are news items.
        mapOverlays.add(myPositionOverlay);
        // GeoPoint takes microdegrees, so this is latitude 39.909230 and longitude 116.397428.
        GeoPoint cityLocPoint = new GeoPoint(39909230, 116397428);//北京
        mMapCtrl.animateTo(cityLocPoint);
        mMapCtrl.setZoom(12);
        
        items = new ArrayList<LocalNews>();
        item = new LocalNews();
        
        reverse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Turning to the map. On the first turn only, one news request is also made on a
            	// worker thread with cid "90002", empty stamps and fresh mode "1".
            	if(curr){
                	applyRotation(-1, 0, 90);

            		if(first){
                		loadingShow();
            			first = false;
                         new Thread(new Runnable(){ 
                      		public void run(){ 
                        		NetService.getLocalNews(TempNearByActivity.this,localHandler,myPaser, sessionid, cellid,"90002","","","1");
                      		} 
                		}).start();
            		}
            		// Every second after a one-second delay, index advances and message 4 is
            		// posted. With 3 markers, index goes 0, 1, 2, 3, then back to 0. Message 4
            		// ignores the step where index equals the size.
            		task = new TimerTask() {
						public void run() {
							Message message = new Message(); 
							message.what = 4; 
							if (newsOverlay.size() == 0
									|| index == newsOverlay.size()) {
								index = 0;
							} else {
								index++;
							}
							localHandler.sendMessage(message);
						}
					};
					// A TimerTask cannot be scheduled twice, so a new task is made on each turn
					// while the one Timer is reused.
					timer.schedule(task,1000,1000);
            		curr = false;
            
        
            	}else{
            		// Turning back to the list: the rotation goes the other way and cycling stops.
            		applyRotation(1, 0, -90);
            		taskCancel();
            		curr = true;
            	}
            }
        });
        // The footer holds the "more" text, which triggers localNewsMore, and a spinner row that
        // replaces it while loading.
        lacalNewsList = (ListView) findViewById(R.id.localnews1);
		footView = LayoutInflater.from(this).inflate(R.layout.localnews_foot, null);
		showMore = (TextView) footView.findViewById(R.id.hotnews_more);
		showMore.setOnClickListener(localNewsMore);
		more_process = (LinearLayout) footView.findViewById(R.id.more_process);
    }
    /**
     * Marker position that message 4 focuses. It is written by the timer thread.
     */
    int index = 0;
    @Override
	protected void onResume() {
		super.onResume();
		Config.Log("tab", Config.ACTIVITYSTATE + "---start onresume---");
		// Example: with ACTIVITYSTATE 3 and oldTime 0 the fetch runs. A resume 300000 ms later is
		// skipped, and one at 600000 ms or more fetches again. ACTIVITYSTATE is reset so that no
		// fetch happens until it is 3 again.
		long currTime = System.currentTimeMillis();
		if (Config.ACTIVITYSTATE == 3
				&& (oldTime == 0 || currTime - oldTime >= 600000L)) {
			oldTime = currTime;
			Config.ACTIVITYSTATE = 0;
			getLocalNews();
		}
	}
	long oldTime = 0;
	// onresume获取同城快报
	private synchronized void getLocalNews() {
		Config.ACTIVITYSTATE = 0;
		sessionid=settings.getString("sessionid","");
		hisstamp=sPreferences.getString("localnewsmore","");
		msgstamp=sPreferences.getString("localnewstamp","");
		isgetnew = "1";
		cid = "90000";
		loadingShow();
        // 获取地图位置
        try {
        	// The worker below does not wait on this call; it polls TempData fields instead.
        	new Utils().doLocation(TempNearByActivity.this,localHandler);
		} catch (Exception e1) {
			e1.printStackTrace();
			Config.Log("devlog","NearByActivity getLocalNews doLocation has Exception "+e1.toString());
		}
         // 请求快报信息
         new Thread(new Runnable(){ 
     		public void run(){
     			Config.Log("devlog","NearByActivity TempData.longitude  " +TempData.longitude + " TempData.latitude " +TempData.latitude + " TempData.locFinish " +TempData.locFinish);
     			located = false;
     			// Spins until a non-zero coordinate appears or locFinish is set, then sends
     			// exactly one request and leaves the loop.
     			while(!located){
     				if(TempData.latitude == 0 && TempData.longitude == 0 && !TempData.locFinish){
     					
     				}else{
     					located = true;
     					Config.Log("devlog","NearByActivity TempData.longitude  " +TempData.longitude + " TempData.latitude " +TempData.latitude + " TempData.locFinish " +TempData.locFinish);
             			double lat = TempData.latitude;
         				double lng = TempData.longitude;
         				// When locFinish is set, the cell tuple is used, or "" if there is no
         				// cellid. Otherwise the raw coordinates plus the operator string are sent.
         				if (TempData.locFinish) {
     						if (TempData.cellid != null
     								&& !"".equals(TempData.cellid)) {
     							cellid = TempData.cellid + "," + TempData.locationAreaCode
     									+ "," + TempData.countryCode + ","
     									+ TempData.networkCode;
     						} else {
     							cellid = "";
     						}
     					} else {
     						try {
     							cellid = String.valueOf(lng) + "," + String.valueOf(lat) + "," + utils.getNetOperatorStr(TempNearByActivity.this);
     						} catch (Exception e) {
     							e.printStackTrace();
     							Config.Log("devlog","NearByActivity getLocalNews has Exception "+e.toString());
     						}
     					}
     				// Names for the header, read by message 1 when the reply arrives.
     				locatioName = Tools.getlocationData(TempData.latitude, TempData.longitude);
     				NetService.getLocalNews(TempNearByActivity.this,localHandler,myPaser, sessionid, cellid,cid,msgstamp,hisstamp,isgetnew);
     				}
     			}
     		} 
     	}).start();
         
	}
	/**
	 * Adapter for the aggregate juhe list. It keeps the list it is given by reference and reads
	 * rows from it on every getView.
	 */
	public class NearByListAdapter extends BaseAdapter{
		
		List<LocalNews> localMsgs = new ArrayList<LocalNews>();
		Context context;
		public NearByListAdapter(List<LocalNews> localMsgs, Context context) {
		this.localMsgs = localMsgs;
		this.context = context;
	}
	ColorStateList allWhite;
		ColorStateList allGray;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows; the ViewCache stored in the row's tag saves repeated
			// findViewById calls.
			View rowView = convertView;
			ViewCache viewCache;
			if (rowView == null) {
				rowView = LayoutInflater.from(context).inflate(R.layout.nearbyitem, null);
				//建立cache
				viewCache = new ViewCache(rowView);
				rowView.setTag(viewCache);
			}else{
				viewCache = (ViewCache)rowView.getTag();
			}
			
			LocalNews localItem = localMsgs.get(position);
			MyTextView title = viewCache.getTitle();
			// The two color lists differ only in their last entry: black for the title and gray
			// 0xff7d7d7d for the time.
			allWhite = title.getColor(new int[] { Color.WHITE,Color.WHITE,Color.BLACK});
			allGray = title.getColor(new int[] { Color.WHITE,Color.WHITE,0xff7d7d7d});
			title.setText(localItem.title);
			title.setTextColor(allWhite);
			MyTextView time = viewCache.getTime();
			time.setText(localItem.idate);
			time.setTextColor(allGray);
			ImageView nearbysort = viewCache.getNearbysort();
		    // Message ids that start with "w" get the blog icon; all others get the other icon.
		    if(localItem.msgid.startsWith("w")){
		    	nearbysort.setImageResource(R.drawable.blog);
		    }else{
		    	nearbysort.setImageResource(R.drawable.sd);
		    }
		    nearbysort.setOnClickListener(new View.OnClickListener() {
		    	
				@Override
				public void onClick(View v) {
				}
			});
			ImageView hasimg = viewCache.getHasimg();
			// The image marker is hidden when the item has no cimg.
			if(localItem.cimg==null){
				hasimg.setVisibility(View.GONE);
			}
			return rowView;
		}
		
		@Override
		public int getCount() {
			return localMsgs.size();
		}

		@Override
		public Object getItem(int position) {
			return localMsgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable across list changes.
			return position;
		}
		/**
		 * Looks up each child view at most once per row view, on first use.
		 */
		public class ViewCache{
			private View baseView;
			private MyTextView title;
			private MyTextView time;
			private ImageView hasimg;
			private ImageView nearbysort;
			public ViewCache(View baseView) {
				this.baseView = baseView;
			}
			public MyTextView getTitle() {
				if (title==null) {
					title = (MyTextView) baseView.findViewById(R.id.nearbytitle);
				}
				return title;
			}
			public MyTextView getTime() {
				if (time==null) {
					time = (MyTextView) baseView.findViewById(R.id.nearbytime);
				}
				return time;
			}
			public ImageView getHasimg() {
				if (hasimg==null) {
					hasimg = (ImageView) baseView.findViewById(R.id.hasimg);
				}
				return hasimg;
			}
			public ImageView getNearbysort() {
				if (nearbysort==null) {
					nearbysort = (ImageView) baseView.findViewById(R.id.nearbysort);
				}
				return nearbysort;
			}
		}	
	}
	private boolean first = true;
    /**
     * Created as a field during construction, so it handles messages on the main thread, where UI
     * changes are allowed.
     */
    private Handler localHandler = new Handler(){ 
		  public void handleMessage(Message msg) { 
			  if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// Restores the "more" footer text and closes the loading dialog without
						// touching the list.
						showMore.setVisibility(View.VISIBLE);
						more_process.setVisibility(View.GONE);
						loadingMiss();
						break;
					case 1:
						/*
						 * pas newsxml
						 * */
						int newSize = myPaser.localMsgs.size();
						int oldSize = localMsgs.size();
						if(locatioName[0]!=null&&!"".equals(locatioName[0])){
							place.setText(locatioName[0]);
							address.setText(locatioName[1]);
						}else{
						place.setText(myPaser.city);
						address.setText(myPaser.address);
						}
						if (newSize >= 0) {
							// Fresh mode inserts each parsed item at index 0, which reverses them
							// above the old rows: parsed [A,B] onto [X] gives [B,A,X]. oldSize 0
							// then scrolls to the top.
							if ("1".equals(isgetnew)) {
								for (int i = 0; i < newSize; i++) {
									localMsgs.add(0, myPaser.localMsgs.get(i));
								}
								oldSize = 0;
							}else if ("0".equals(isgetnew)) {
								// Load-more walks backward while appending: parsed [C,D] onto [X]
								// gives [X,D,C]. setSelection(oldSize=1) then scrolls to the first
								// new row.
								for (int i = newSize-1; i >-1; i--) {
									localMsgs.add(myPaser.localMsgs.get(i));
								} 
			                }
							// The footer is added before setAdapter because older ListView
							// versions reject addFooterView after an adapter is set. The count
							// check adds it only once.
							localNewsAdapter = new LocalNewsAdapter(localMsgs,TempNearByActivity.this);
							if(lacalNewsList.getFooterViewsCount() == 0) {
								lacalNewsList.addFooterView(footView);
							}
							lacalNewsList.setAdapter(localNewsAdapter);
							Log.e("e", oldSize+"aaaaaaaaaa"+myPaser.hasMore);
							// The footer stays only when the parser reports hasMore as false.
							if(myPaser.hasMore){	
								lacalNewsList.removeFooterView(footView);
								Log.e("e", oldSize+"aaaaaaaaaa");
							}
							lacalNewsList.setSelection(oldSize);
							lacalNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
									// The footer row's position equals localMsgs.size(), so this
									// check ignores clicks on it.
									if(position < localMsgs.size()){
										tempInfo = localMsgs.get(position);
										Intent intent = new Intent(TempNearByActivity.this,NewsBodyActivity.class);
										intent.putExtra("id", tempInfo.msgid);
			                            intent.putExtra("url",tempInfo.url);
			                            intent.putExtra("loc","1");
			                            // Marks the item read and refreshes the list before
			                            // opening the news body.
			                            tempInfo.isread = "1";
			                            localNewsAdapter.notifyDataSetChanged();
										startActivity(intent);
									}
								}});
							showMore.setVisibility(View.VISIBLE);
							more_process.setVisibility(View.GONE);
							loadingMiss();
						}
						break;
					case 2:
						// 获取到地位置，和周边快报信息
						
						final List <LocalNews> tempSall = myPaser.localMsgs;
						for (int i=0;i < myPaser.localMsgs.size();i++) {
							LocalNews temp = myPaser.localMsgs.get(i);
							// Only items with a non-empty coordinate become markers. Degrees
							// become microdegrees, for example 39.9 becomes 39900000.
							if(temp.coordinate!=null&&!"".equals(temp.coordinate)){
								locPoint = new GeoPoint((int) (temp.lat * 1E6), (int) (temp.lon * 1E6));
								overlayitem = new MyOverlayItem(locPoint, temp.title, "",temp);
								newsOverlay.addOverlay(overlayitem);
							}
						}
						// The news overlay is detached when nothing was parsed; otherwise it is
						// attached once, since the contains check prevents duplicates.
						if (myPaser.localMsgs.size() <= 0) {
							mapOverlays.remove(newsOverlay);
						} else {
							if (!mapOverlays.contains(newsOverlay)) {
								mapOverlays.add(newsOverlay);
							}
						}
						nearByListAdapter =  new NearByListAdapter(tempSall,TempNearByActivity.this);
						juhe.setAdapter(nearByListAdapter);
						juhe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
										tempInfo = tempSall.get(position);
										Intent intent = new Intent(TempNearByActivity.this,NewsBodyActivity.class);
										intent.putExtra("id", tempInfo.msgid);
			                            intent.putExtra("url",tempInfo.url);
			                            intent.putExtra("loc","1");
										startActivity(intent);
									}
							});
						loadingMiss();
						
						break;
					case 3:
						// Moves the position marker to the TempData coordinates: existing items
						// are removed, one is added, and the map centers on it.
						locPoint = new GeoPoint((int) (TempData.latitude * 1E6), (int) (TempData.longitude * 1E6));
						int size = myPositionOverlay.size();
						Config.Log("cellid", size+"..........."+TempData.latitude+"............"+TempData.longitude);
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								myPositionOverlay.removeOverlay(i);
							}
						}
						overlayitem = new MyOverlayItem(locPoint, "我的位置", "",null);
						myPositionOverlay.addOverlay(overlayitem);
						mMapCtrl.animateTo(locPoint);
						break;
					case 4:
						// Skips an empty overlay and the step where index equals the size.
						if (newsOverlay.size() > 0) {
							if(index<newsOverlay.size()){
								newsOverlay.onFocusChanged(newsOverlay, newsOverlay.getItem(index));
							}
						}
						break;
					default:
					}
					super.handleMessage(msg);
		   }
		}
	   };
	   private LocalNewsAdapter localNewsAdapter;
	 
	/**
	 * Builds a fresh cancelable dialog on each call and replaces the reference loadingMiss
	 * dismisses.
	 */
	private void loadingShow(){
		loading = new ProgressDialog(this);
		loading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprocess));
		loading.setMessage("正在加载中.. ");
		loading.setIndeterminate(true);
		loading.setCancelable(true);
		loading.show();
    }
    
	private void loadingMiss(){
		// The dialog exists only after loadingShow, so a reply can arrive before any was created.
		if(loading != null){
			loading.dismiss();
		}
    }
 
    /**
     * Load-more: swaps the footer text for the spinner and switches to append mode. It rebuilds
     * cellid from the current TempData coordinates and reloads the stamps. The reply lands in the
     * append branch of message 1.
     */
    private  View.OnClickListener localNewsMore = new View.OnClickListener(){
		public void onClick(View v){
			showMore.setVisibility(View.GONE);
			more_process.setVisibility(View.VISIBLE);
			isgetnew = "0";
			cid= "90000";
			double lat = TempData.latitude;
			double lng = TempData.longitude;
			try {
				cellid = String.valueOf(lng)+","+String.valueOf(lat)+","+ utils.getNetOperatorStr(TempNearByActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hisstamp = sPreferences.getString("localnewsmore", "");
			msgstamp = sPreferences.getString("localnewstamp", "");
			new Thread(new Runnable(){ 
				public void run(){ 
					NetService.getLocalNews(TempNearByActivity.this,localHandler,myPaser, sessionid, cellid,cid,msgstamp,hisstamp,isgetnew);
				} 
			}).start();
		}
		
	};
	 @Override
	protected void onDestroy() {
		 // Clears both paging stamps so the next instance starts without them; commit writes them
		 // synchronously.
		 sPreferences.edit().putString("localnewsmore", "").commit();
		 sPreferences.edit().putString("localnewstamp", "").commit();
		super.onDestroy();
	}
	private Location mLocation;
    public GeoPoint locPoint;
    private LocalNews tempInfo = new LocalNews();
    public final int MSG_VIEW_LONGPRESS = 10001;
    private MyOverlayItem overlayitem = null;
    /**
     * Back either leaves the app or, if the category panel of NewsActivity is open, closes it.
     * Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	 if (keyCode == KeyEvent.KEYCODE_BACK){
    		 
    		 if(!NewsActivity.showCategory){
    			new MimeNoDataService().exitMimeNo(this);
    		}else{
    			NewsActivity.categoryView.setVisibility(View.GONE);
    			NewsActivity.type.setBackgroundResource(R.drawable.but_type1_bg);
    			NewsActivity.refbut.setVisibility(View.VISIBLE);
    			NewsActivity.showCategory = !NewsActivity.showCategory;
    		}
    	}
    	 // Back always reports handled, so the default handling never also runs for it.
    	 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * First half of the flip: rotates from start to end around the container's center at depth
     * 310, for example centerX 240 for a 480-pixel container. The listener swaps the faces when it
     * ends. Position -1 leads to the map face and 1 to the list face.
     */
    private void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = flipper.getWidth() / 2.0f;
        final float centerY = flipper.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(300);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));
        flipper.startAnimation(rotation);
    }
    
    /**
     * MapActivity requires this; false because no route is shown.
     */
    protected boolean isRouteDisplayed() {
		return false;
	}
    
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Posting runs the swap from the view's queue after the animation callback has
            // returned.
            flipper.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            final float centerX = flipper.getWidth() / 2.0f;
            final float centerY = flipper.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // Second half of the flip. The list face starts at 90 and the map face at -90, the
            // opposite of the angle where the first half ended (-90 and 90), so the new face turns
            // in from the other edge back to 0.
            if (mPosition > -1) {
            	mapView.setVisibility(View.GONE);
            	lacalNewsList.setVisibility(View.VISIBLE);
            	reverse.setText("地图模式");
            	rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            } else {
            	mapView.setVisibility(View.VISIBLE);
            	lacalNewsList.setVisibility(View.GONE);
            	reverse.setText("列表模式");
            	rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
            }

            rotation.setDuration(300);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            flipper.startAnimation(rotation);
        }
    }
    private View popView;
    private void initPopView() {
    	// Inflates the popup once and pins it to the map at bottom-center with no geo point. It
    	// starts hidden, and both overlays hold the same view.
    	if(popView == null){
    		popView = getLayoutInflater().inflate(R.layout.overlay_popup, null);
    		map.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
    		popView.setVisibility(View.GONE);
    	}
 	}
    /**
     * Cancels only the current task; the Timer stays usable for the next schedule.
     */
    private void taskCancel() {
		if(task!=null){
			task.cancel();
		}
	}
 }
