package com.mimeno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.utils.Config;

import java.util.Map;

/**
 * Shows today's weather and a four-day outlook read from the "weather" map. Refresh and city
 * choice both report back through mhandler, which redraws the screen.
 */
public class WeatherReportActivity extends Activity{	
	
	private IMimeNoDataService mxDataService;	//the data service.
	private LinearLayout weatherleft;			//the leftside area of the weather report.
	private LinearLayout weatherright;			//the rightside area of the weather report.
	private String[] todayinfo;					//today's weather infomation list.
	private String[] next1info;					//next 1 day's weather infomation list.
	private String[] next2info;					//next 2 day's weather infomation list.
	private String[] next3info;					//next 3 day's weather infomation list.
	private String[] next4info;					//next 4 day's weather infomation list.
	private ImageButton weatherBack;			//the weather report exit button.
	private ImageButton refweather;				//the refresh weather button.
	private TextView todaydate;					//today's date.
	private TextView todaylunar;				//today's lunar date.
	private TextView todaydesc;					//today's description of the weather.
	private TextView todaywind;					//today's wind power.
	private Button selectcity;					//select the weather report city button.
	private TextView publishtime;				//publish time of the report.
	private TextView todaydegree;				//today's temp description.
	private ImageView weathericon;				//today's big weather icon.
	private TextView next1date;					//next 1 day's date.
	private TextView next2date;					//next 2 day's date.
	private TextView next3date;					//next 3 day's date.
	private TextView next4date;					//next 4 day's date.
	private ImageView next1icon;				//next 1 day's icon.
	private ImageView next2icon;				//next 2 day's icon.
	private ImageView next3icon;				//next 3 day's icon.
	private ImageView next4icon;				//next 4 day's icon.
	private TextView next1des;					//next 1 day's description of the weather.
	private TextView next2des;					//next 2 day's description of the weather.
	private TextView next3des;					//next 3 day's description of the weather.
	private TextView next4des;					//next 4 day's description of the weather.
	private TextView next1degree;				//next 1 day's temp description.
	private TextView next2degree;				//next 2 day's temp description.
	private TextView next3degree;				//next 3 day's temp description.
	private TextView next4degree;				//next 4 day's temp description.
	private ProgressDialog waiting;				//process bar for refreshing.	
	private Map<Integer, String[]> map;			//parsed map of the weather bundle string.
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_activity);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.registeranim);
		findViewById(R.id.boy).startAnimation(anim);
		init();
		
	}
	
	@Override
	protected void onStart() {
		// The data is reloaded in onStart rather than onCreate, so the screen rereads the stored
		// weather each time it becomes visible. init() must already have run, because prepareData
		// uses the views it finds.
		super.onStart();
		prepareData();
	}
	
	
	
	/**
	 * init data members and ui components
	 */
	private void init(){
		
		Display display = getWindowManager().getDefaultDisplay();
		
		mxDataService = new MimeNoDataService();
		
		weatherleft = (LinearLayout)findViewById(R.id.weatherleft);
		weatherright = (LinearLayout)findViewById(R.id.weatherright);
		
		RelativeLayout.LayoutParams weatherleftparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams weatherrightparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Margins scale with screen width, multiplied before dividing so integer division loses
		// less. On a 480-px display: left 480*8/100 = 38, right 480*1/100 = 4.
		weatherleftparams.leftMargin = display.getWidth()*8/100;
		weatherrightparams.rightMargin = display.getWidth()*1/100;
		
		weatherleft.setLayoutParams(weatherleftparams);
		weatherright.setLayoutParams(weatherrightparams);
		
		weatherBack = (ImageButton)findViewById(R.id.weatherBack);
		refweather = (ImageButton)findViewById(R.id.refweather);
		todaydate = (TextView)findViewById(R.id.todaydate);
		todaylunar = (TextView)findViewById(R.id.todaylunar);
		todaydesc = (TextView)findViewById(R.id.todaydesc);
		todaywind = (TextView)findViewById(R.id.todaywind);
		selectcity = (Button)findViewById(R.id.selectcity);
		publishtime = (TextView)findViewById(R.id.publishtime);
		todaydegree = (TextView)findViewById(R.id.todaydegree);
		weathericon = (ImageView)findViewById(R.id.weathericon);
		next1date = (TextView)findViewById(R.id.next1date);
		next2date = (TextView)findViewById(R.id.next2date);
		next3date = (TextView)findViewById(R.id.next3date);
		next4date = (TextView)findViewById(R.id.next4date);
		next1icon = (ImageView)findViewById(R.id.next1icon);
		next2icon = (ImageView)findViewById(R.id.next2icon);
		next3icon = (ImageView)findViewById(R.id.next3icon);
		next4icon = (ImageView)findViewById(R.id.next4icon);
		next1des = (TextView)findViewById(R.id.next1des);
		next2des = (TextView)findViewById(R.id.next2des);
		next3des = (TextView)findViewById(R.id.next3des);
		next4des = (TextView)findViewById(R.id.next4des);
		next1degree = (TextView)findViewById(R.id.next1degree);
		next2degree = (TextView)findViewById(R.id.next2degree);
		next3degree = (TextView)findViewById(R.id.next3degree);
		next4degree = (TextView)findViewById(R.id.next4degree);
		
		
	}
	
	
	/**
	 * prepare the data will show in the ui components.
	 */
	private void prepareData(){
		
		Config.Log("devlog", "WeatherReportActivity prepareData ... ");
		// Keys 0 to 4 are today and the next four days. Each value is a field array read by fixed
		// index below.
		map = mxDataService.getParsedMap(this, "weather");
		
		if(map != null){
			todayinfo = map.get(0);
			next1info = map.get(1);
			next2info = map.get(2);
			next3info = map.get(3);
			next4info = map.get(4);
		}
		
		// Listeners are set again on every prepareData call. setOnClickListener replaces the
		// previous listener, so repeated refreshes do not stack them.
		weatherBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a back key event through onKeyDown, so this button exits the same way as
				// the hardware back key.
				WeatherReportActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		
		refweather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is made on each click. The field keeps only the latest one, which
				// is the one mhandler dismisses.
				waiting = new ProgressDialog(WeatherReportActivity.this);
	            waiting.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprocess));
	            waiting.setMessage("读取天气预报...");
	            waiting.show();
	            // The fetch runs off the UI thread. Results come back as messages to mhandler,
	            // which was created on the main thread and so handles them there.
	            new Thread(){
	            	@Override
	            	public void run() {
	            		mxDataService.getWeatherReport(WeatherReportActivity.this, todayinfo[11], mhandler);
	            	}
	            }.start();
			}
		});
		
		// Today's array as used here: 0 is "<lunar date> <publish time>" split on one space, 1
		// date, 2 city button label, 3 numeric icon code, 4 description, 5 temperature, 6 wind.
		todaydate.setText(todayinfo[1]);			//today info
		todaylunar.setText(todayinfo[0].split(" ")[0]);
		todaydesc.setText(todayinfo[4]);
		todaywind.setText(todayinfo[6]);
		selectcity.setText(todayinfo[2]);
		selectcity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mxDataService.chooseCity(WeatherReportActivity.this, mhandler);
			}
		});
		publishtime.setText(todayinfo[0].split(" ")[1]);
		todaydegree.setText(todayinfo[5]);
		// Index 3 must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException.
		weathericon.setImageResource(mxDataService.getBigWeatherIcon(Integer.parseInt(todayinfo[3])));
		
		// Each forecast day uses the same indexes: 0 date, 3 icon code (parsed as int), 4
		// description, 5 temperature.
		next1date.setText(next1info[0]);			//next day info
		next2date.setText(next2info[0]);
		next3date.setText(next3info[0]);
		next4date.setText(next4info[0]);
		next1icon.setImageResource(mxDataService.getSmallWeatherIcon(Integer.parseInt(next1info[3])));
		next2icon.setImageResource(mxDataService.getSmallWeatherIcon(Integer.parseInt(next2info[3])));
		next3icon.setImageResource(mxDataService.getSmallWeatherIcon(Integer.parseInt(next3info[3])));
		next4icon.setImageResource(mxDataService.getSmallWeatherIcon(Integer.parseInt(next4info[3])));
		next1des.setText(next1info[4]);
		next2des.setText(next2info[4]);
		next3des.setText(next3info[4]);
		next4des.setText(next4info[4]);
		next1degree.setText(next1info[5]);
		next2degree.setText(next2info[5]);
		next3degree.setText(next3info[5]);
		next4degree.setText(next4info[5]);
		
	}
	
	
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 rereads the stored map and redraws. 4 shows the refresh-failed message. Any other
			// value is ignored. The null checks cover messages that arrive before any refresh
			// dialog was created.
			switch(msg.what){
				case Config.HANDLER_SUCCESS:
					if(waiting != null)
						waiting.dismiss();
					prepareData();
					break;
				case Config.HANDLER_SERVERERROR:
					if(waiting != null)
						waiting.dismiss();
					Toast.makeText(WeatherReportActivity.this, R.string.refreshfaild, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	
	
}
