/*
 * Shows one featured item, a horizontal one-row grid of the remaining items and a weather summary.
 * initCurr loads every item from TstDataService and makes the last one the featured item. It
 * appends the rest in reverse order to tsts, which backs TstAdapter. A refresh, from the button or
 * from onResume when Config.ACTIVITYSTATE is 1, calls NetService.getTst on a new thread. That call
 * reports back through tstHandler: what 1 rebuilds the list, what 0 only closes the loading
 * dialog. Left and right arrows track the grid width and the scroll offset. The back key either
 * exits the app or closes NewsActivity's category view through its static fields.
 */
package com.mimeno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeno.adapter.TstAdapter;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.dataservice.NetService;
import com.mimeno.dataservice.TstDataService;
import com.mimeno.entity.TempData;
import com.mimeno.entity.Tst;
import com.mimeno.news.NewsActivity;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.ui.MyScroll;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class TstActivity extends Activity {
    /**
     * The "meixuntag" preferences supply tststamp; the "mimenoPrefs" preferences in settings
     * supply sessionid.
     */
    SharedPreferences sPreferences;
    TextView currTitle, currContant;
    ImageView currImg;
    GridView gridView;
    LinearLayout.LayoutParams params;
    Location location;
    private Button refTst;
    private MyScroll scroll;
    
    // 天气
    private ImageView mainwicon;
    private TextView mainplace, maindegree;
    private LinearLayout firstTst;
    private LinearLayout openweather;
    private ImageView arrowL, arrowR;
    /**
     * Twice the left arrow's width, taken off the screen width before sizing columns and when
     * testing the scroll end.
     */
    int arrowWidth;
    
    
    TstAdapter adapter;
    TstDataService dataService;
    /**
     * tstAll is the full list from the data service; its last element becomes currFirst. tsts
     * holds the rest for the grid, and is cleared and refilled in place rather than replaced.
     */
    List<Tst> tstAll = new ArrayList<Tst>();
    List<Tst> tsts = new ArrayList<Tst>();
    Tst currTst = new Tst();
    Tst currFirst = new Tst();
    SharedPreferences settings;
    String sessionid, tststamp;
    private ProgressDialog loading;// 正在加载的progress
    private Handler tstHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                case 0:
                    loadingMiss();
                    break;

                case 1:
                	// Empties tsts before initCurr appends to it again; without this each refresh
                	// would duplicate the items.
                	tsts.removeAll(tsts);
                    initCurr();
                    adapter.notifyDataSetChanged();
                    loadingMiss();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tst);
        sPreferences = getBaseContext().getSharedPreferences("meixuntag", MODE_PRIVATE);
        settings = getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);
        dataService = new TstDataService(this);
        
        openweather = (LinearLayout) findViewById(R.id.openweather);
        mainwicon = (ImageView) findViewById(R.id.mainwicon);
        mainplace = (TextView) findViewById(R.id.mainplace);
        maindegree = (TextView) findViewById(R.id.maindegree);
        openweather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent weather = new Intent(TstActivity.this,
						WeatherReportActivity.class);
				startActivity(weather);
			}
		});
        
        
        refTst = (Button) findViewById(R.id.refTst);
        refTst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTsts();
            }
        });

        firstTst = (LinearLayout) findViewById(R.id.firstTst);
        currImg = (ImageView) findViewById(R.id.currImg);

        gridView = (GridView) findViewById(R.id.myGird);
        arrowL = (ImageView)findViewById(R.id.arrowleft);
        arrowR = (ImageView)findViewById(R.id.arrowright);
        scroll=(MyScroll)findViewById(R.id.attScroll);
        scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// Down, up and move events update the arrows and return false, so MyScroll still
				// scrolls. Any other action goes to the activity's own onTouchEvent.
				final int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					 judgeArrowHide();
					return false;
				default:
					return onTouchEvent(ev);
				}
			}
		});
        currTitle = (TextView) findViewById(R.id.currTitle);
        currContant = (TextView) findViewById(R.id.currContant);
        // Runs before the adapter exists, so tsts is already filled when the adapter is built. The
        // views are not laid out yet, so arrowL.getWidth() gives 0 in this first call.
        initCurr();

        adapter = new TstAdapter(tsts, this);
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                Intent intent = new Intent(TstActivity.this,
                        NewsBodyActivity.class);
                // The grid position indexes tsts directly.
                currTst = tsts.get(position);
                intent.putExtra("id", currTst.tstId);
                Config.Log("url", "currTst.url=" + currTst.url);
                intent.putExtra("url", currTst.url);
                startActivity(intent);
            }
        });
    }

    // 初始化当前条目与列表
    private void initCurr() {
        try {
            // When the list is empty, get(-1) throws, and the catch leaves currFirst at its
            // previous value. The code below still runs, and because the size is not above 1 the
            // arrows are hidden.
            tstAll = dataService.getAll();
            Config.Log("tst", tstAll.size() + "");
            currFirst = tstAll.get(tstAll.size()-1);
            currTitle.setText(currFirst.sortTitle);
            currContant.setText(currFirst.brief);
            // The listener reads currFirst when clicked, so after a refresh it opens the new
            // featured item.
            firstTst.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TstActivity.this,
                            NewsBodyActivity.class);
                    intent.putExtra("id", currFirst.tstId);
                    Config.Log("url", "currTst.url=" + currFirst.url+currFirst.tstId);
                    intent.putExtra("url", currFirst.url);
                    startActivity(intent);
				}
			});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currFirst != null) {
            if(currFirst.largeImg != null && !"".equals(currFirst.largeImg)){
                currImg.setImageResource(R.drawable.null_);
                Tools.loadLocalImg(currImg, currFirst.largeImg);
            } else {
                currImg.setImageResource(R.drawable.null_);
            }
            Config.Log("tst", currFirst.largeImg);
            Config.Log("tst", currFirst.tstId);
            if (tstAll.size() > 1) {
                for (int i = 0; i < tstAll.size() - 1; i++) {
                    // For four items, i runs 0 to 2 and adds indices 2, 1, 0: the last item is
                    // left out and the rest are reversed.
                    tsts.add(tstAll.get(tstAll.size()-2-i));
                }
                gridView.setNumColumns(tsts.size());
                arrowWidth = arrowL.getWidth()*2;
                // Each column gets (screenWidth - arrowWidth)/4 + 1 pixels, so four columns fill
                // the space between the arrows. With a screen 480 wide and arrows 40 wide, that is
                // 440/4 + 1 = 111, and five items make the grid 555 wide.
                params = new LinearLayout.LayoutParams(tsts.size() * ((TempData.screenWidth-arrowWidth)/4 + 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                gridView.setLayoutParams(params);
                judgeArrowHide();
            } else {
            	arrowR.setVisibility(View.INVISIBLE);
            	arrowL.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    //左右键的显示与隐藏
    private void judgeArrowHide(){
    	// A grid narrower than the screen hides both arrows. At offset 0 only the right arrow
    	// shows. Once the offset reaches width - screenWidth + arrowWidth, only the left one
    	// shows. For 555, 480 and 40 that threshold is 115, and any offset in between shows both.
    	int width = gridView.getLayoutParams().width;
    	arrowWidth = arrowL.getWidth()*2;
    	if(width < (TempData.screenWidth )){
    		arrowR.setVisibility(View.INVISIBLE);
    		arrowL.setVisibility(View.INVISIBLE);
    	}else{
    		if(scroll.computeHorizontalScrollOffset()==0){
    			arrowR.setVisibility(View.VISIBLE);
        		arrowL.setVisibility(View.INVISIBLE);
    		}else if(scroll.computeHorizontalScrollOffset()>=(width - TempData.screenWidth+arrowWidth)){
    			arrowR.setVisibility(View.INVISIBLE);
        		arrowL.setVisibility(View.VISIBLE);
    		}else{
    			arrowR.setVisibility(View.VISIBLE);
        		arrowL.setVisibility(View.VISIBLE);
    		}
    	}
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Depends on NewsActivity's static views and flag. With no category view open it
            // exits; otherwise it hides that view, restores the list and refresh button, and flips
            // the flag.
            if(!NewsActivity.showCategory){
                new MimeNoDataService().exitMimeNo(this);
            } else {
                NewsActivity.categoryView.setVisibility(View.GONE);
                NewsActivity.listView.setVisibility(View.VISIBLE);
                NewsActivity.type.setBackgroundResource(R.drawable.but_type1_bg);
                NewsActivity.refbut.setVisibility(View.VISIBLE);
                NewsActivity.showCategory = !NewsActivity.showCategory;
            }
        }
        // Back is always reported as handled, so the default finish never runs for it.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Resets Config.ACTIVITYSTATE and reads the stamp and session id, showing the dialog on the
     * calling thread. Only the network call runs on the new thread, and its result arrives through
     * tstHandler.
     */
    private synchronized void getTsts(){
        Config.ACTIVITYSTATE = 0;
        tststamp = sPreferences.getString("tststamp","");
        sessionid = settings.getString("sessionid", "");
        loadingShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetService.getTst(TstActivity.this, tststamp, sessionid,
                        tstHandler);
            }
        }).start();
    }
    
    @Override
    protected void onResume() {
        MimeNoDataService mxDataService = new MimeNoDataService();
        // Uses the first parsed "weather" entry. Element 3 must parse as an int icon code, element
        // 2 is shown as the place and element 5 as the degree.
        String[] weatherInfo = mxDataService.getParsedMap(this, "weather").get(0);
        mainwicon.setImageResource(mxDataService.getSmallWeatherIcon(Integer
                .parseInt(weatherInfo[3])));
        mainplace.setText(weatherInfo[2]);
        maindegree.setText(weatherInfo[5]);
        
        // Resetting the flag first makes a flagged resume refresh just once.
        if (Config.ACTIVITYSTATE == 1){
            Config.ACTIVITYSTATE = 0;
            getTsts();
        }
        super.onResume();
    }

    /**
     * 线程结束前页面的加载
     */
    private void loadingShow() {
        // Each call creates a new dialog, and loadingMiss dismisses only the one created last.
        loading = new ProgressDialog(TstActivity.this);
        loading.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.myprocess));
        loading.setMessage("正在加载中.. ");
        loading.setIndeterminate(true);
        // The user can close the dialog with back while the thread keeps running; the handler
        // still updates the list when the reply arrives.
        loading.setCancelable(true);
        loading.show();
    }

    /**
     * 线程结束前页面的加载取消
     */
    private void loadingMiss() {
        if (loading != null)
            loading.dismiss();
    }
}
