/*
 * Builds the app's tab shell. It fills a TabHost with five activities (news, topics, personal,
 * nearby, more) and drives tab switching from a RadioGroup, and both widgets are stored in static
 * Constant fields. onCreate stops NotificationService and sets TempData.appOpen. onDestroy clears
 * appOpen and restarts the service when the "kbsetting" preference is "0" or absent. Each radio
 * check sets Config.ACTIVITYSTATE around the tab switch, and the nearby tab's onResume reads that
 * value to decide whether to reload.
 */
package com.mimeno;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.TempData;
import com.mimeno.more.MoreActivity;
import com.mimeno.news.NewsActivity;
import com.mimeno.utils.Config;

public class MainActivity extends TabActivity {
	RadioButton today;
	RadioButton nearby;
	private MainActivity mainActivity;
	
	private MimeNoDataService mxDataService;
	private TabWidget tabWidget;
	Resources rs;
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Screen size is re-read on every start, so the static TempData fields follow the current
		// display.
		Display dm = getWindowManager().getDefaultDisplay();
		TempData.screenWidth = dm.getWidth();
		TempData.screenHeight = dm.getHeight();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		
		Bundle bundle = getIntent().getExtras();
		getSharedPreferences("mimenoPrefs",Context.MODE_PRIVATE);
		
		// The notification service runs only while the app is closed: it is stopped here and may
		// be started again in onDestroy.
		stopService(new Intent(this, NotificationService.class));
		
		TempData.appOpen = true;
		if(bundle!=null){
			// The "login" extra overwrites TempData.loginsuccess only when the intent has extras;
			// otherwise the earlier static value stays.
			TempData.loginsuccess =bundle.getBoolean("login");
		}
		mxDataService=new MimeNoDataService();
		
		// The group and the TabHost live in static Constant fields, so they are reachable outside
		// this activity instance.
		Constant.group = (RadioGroup) this.findViewById(R.id.main_radio);
		nearby = (RadioButton)findViewById(R.id.radio_button3);
		today = (RadioButton)findViewById(R.id.radio_button0);
		mainActivity=this;
		Constant.tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		LayoutInflater.from(this).inflate(R.layout.tab_content,Constant.tabHost.getTabContentView(), true);
		tabWidget=Constant.tabHost.getTabWidget();
		rs=mainActivity.getResources();
		// Tabs are added in a fixed order, so tab1 to tab5 get indexes 0 to 4, which the
		// setCurrentTab calls below rely on. Reordering these calls breaks the radio-to-tab
		// mapping.
		Constant.tabHost.addTab(Constant.tabHost.newTabSpec("tab1")
				.setIndicator("新闻",mainActivity.getResources().getDrawable(R.drawable.iconztl_news))
				.setContent(new Intent(this,NewsActivity.class)));
		Constant.tabHost.addTab(Constant.tabHost.newTabSpec("tab2")
				.setIndicator("专题",mainActivity.getResources().getDrawable(R.drawable.iconztl_pic))
				.setContent(new Intent(this,TstActivity.class)));
		Constant.tabHost.addTab(Constant.tabHost.newTabSpec("tab3")
				.setIndicator("我的",mainActivity.getResources().getDrawable(R.drawable.iconztl_my))
				.setContent(new Intent(this,MyActivity.class)));
		// Use the map-based nearby tab only when the Google Maps library is present
		try {
			Class.forName("com.google.android.maps.MapActivity");
			Constant.tabHost.addTab(Constant.tabHost.newTabSpec("tab4")
					.setIndicator("身边",mainActivity.getResources().getDrawable(R.drawable.iconztl_collect))
					.setContent(new Intent(this,TempNearByActivity.class)));
		}catch (Exception e) {
			Constant.tabHost.addTab(Constant.tabHost.newTabSpec("tab4")
					.setIndicator("身边",mainActivity.getResources().getDrawable(R.drawable.iconztl_collect))
					.setContent(new Intent(this,NearByActivity.class)));
		}
		Constant.tabHost.addTab(Constant.tabHost.newTabSpec("tab5")
				.setIndicator("更多",mainActivity.getResources().getDrawable(R.drawable.iconztl_more))
				.setContent(new Intent(this,MoreActivity.class)));
		// Only tab4 and tab1 are mirrored back to the radio buttons. Checking a button fires the
		// group listener, which calls setCurrentTab again for the same tab.
		Constant.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				if("tab4".equals(tabId)){
					nearby.setChecked(true);
				}else if("tab1".equals(tabId)){
					today.setChecked(true);
				}
			}  
		});
		Constant.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					Config.ACTIVITYSTATE = 0;
					Constant.tabHost.setCurrentTab(0);
					break;
				case R.id.radio_button1:
					Config.ACTIVITYSTATE = 1;
					Constant.tabHost.setCurrentTab(1);
					break;
				case R.id.radio_button2:
					Config.ACTIVITYSTATE = 2;  
					Constant.tabHost.setCurrentTab(2);
					break;
				// ACTIVITYSTATE is 3 only while setCurrentTab(3) runs and is reset to 0 right
				// after. Only work done during that switch can see 3, such as
				// NearByActivity.onResume, which reloads only on 3.
				case R.id.radio_button3:
					Config.Log("tab", String.valueOf(Config.ACTIVITYSTATE) + "---super---");
					Config.ACTIVITYSTATE = 3;
					Constant.tabHost.setCurrentTab(3);
					Config.ACTIVITYSTATE = 0;
					Config.Log("tab", String.valueOf(Config.ACTIVITYSTATE) + "---end onresume---");
					break;
				case R.id.radio_button4:
					// Unlike the other cases, this one leaves ACTIVITYSTATE unchanged.
					Constant.tabHost.setCurrentTab(4);
					break;
				}
			}
		});
		
		tabWidget = Constant.tabHost.getTabWidget();
		tabWidget.setBackgroundResource(R.drawable.ztl_bj);
		tabWidget.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		// Every child of the group is cast to RadioButton and given a ColorStateList parsed from
		// tab_font_selector. The parser is closed in finally, and a parse failure is swallowed, so
		// that button keeps its default text color.
		for(int i = 0;i<Constant.group.getChildCount();i++){
			RadioButton view = (RadioButton) Constant.group.getChildAt(i);
			XmlResourceParser xpp = getResources().getXml(com.mimeno.R.color.tab_font_selector); 
			try{    
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xpp);
				view.setTextColor(csl);
			}catch(Exception e){}finally{xpp.close();}
		  }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Config.Log("liuyang", "MainActivity onKeyDown");
		// All keys go to the current tab's activity, and its result is returned.
		return this.getCurrentActivity().onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences settings = getSharedPreferences("mimenoPrefs",Context.MODE_PRIVATE);
		// The default "0" means a missing preference also restarts the service.
		String kbsettings = settings.getString("kbsetting", "0");
		if("0".equals(kbsettings)){
			startService(new Intent(this, NotificationService.class));
		}
		TempData.appOpen = false;
	}
}
