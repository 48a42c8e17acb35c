/*
 * Hosts the "more" screen, which has three panels swapped by visibility: the menu rows
 * (aboutLine), the first-level brand list (firstLevelBrand with listview1) and the second-level
 * item list (secondLevelbrand with listview2). Menu taps go through onClick. The brand row posts
 * message 0 to myHandler, which opens the first panel and runs BrandMediaTask. Picking a brand
 * stores its id and title and posts message 1, which opens the second panel and runs
 * BrandMediaSecondTask for the first page. The footer's load-more runs the same task with isgetnew
 * "0" and the paging stamps saved by getData. The tasks share the activity fields id, msgstamp,
 * hisstamp, isgetnew, isShow and doubleClick, and the static TempData lists that the second-level
 * click reads.
 */
package com.mimeno.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.DownLoadAPKService;
import com.mimeno.PublicUtil;
import com.mimeno.R;
import com.mimeno.WeatherReportActivity;
import com.mimeno.brandmedia.BrandItem;
import com.mimeno.brandmedia.BrandListItem;
import com.mimeno.brandmedia.BrandMediaUtil;
import com.mimeno.brandmedia.Ca;
import com.mimeno.brandmedia.ContentListElement;
import com.mimeno.brandmedia.CustomerListAdapter;
import com.mimeno.brandmedia.Item;
import com.mimeno.brandmedia.ListElement;
import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.TempData;
import com.mimeno.history.HistoryNewsActivity;
import com.mimeno.news.MyTextView;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 */					
public class MoreActivity extends Activity implements View.OnClickListener{
	private SharedPreferences settings;
	private RelativeLayout brandMediaRV;
	private RelativeLayout weatherReportRV;
	private RelativeLayout saveRV;
	private RelativeLayout readModleRV;
	private RelativeLayout checkNewRV;
	private RelativeLayout suggestRV;
	private RelativeLayout aboutRV;
	private IMimeNoDataService mxDataService;
	private RelativeLayout cleanCach;
	private LinearLayout aboutLine;
	private Button evemoreButton;
	private Button listButton;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the boy animation each time the activity comes back to the foreground; on first
		// launch it runs right after the start in onCreate.
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.registeranim);
		findViewById(R.id.boy).startAnimation(anim);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more);
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.registeranim);
		findViewById(R.id.boy).startAnimation(anim);
		
		settings = this.getBaseContext().getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		mxDataService=new MimeNoDataService();
		listview1=(ListView) findViewById(R.id.listview1);
		listButton=(Button) findViewById(R.id.list);
		evemoreButton=(Button) findViewById(R.id.more);
		evemoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns from the first-level brand list to the menu rows.
				aboutLine.setVisibility(View.VISIBLE);
				firstLevelBrand.setVisibility(View.INVISIBLE);
				
			}
		});
		listButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back from the item list to the brand list without a new request, by reusing
				// the adapter that BrandMediaTask stored in TempData.
				firstLevelBrand.setVisibility(View.VISIBLE);
				secondLevelbrand.setVisibility(View.INVISIBLE);
				listview1.setAdapter((ListAdapter) TempData.adapter);
				
			}
		});
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				ContentListElement cle = (ContentListElement) parent.getItemAtPosition(position);
				// The selected brand id is read later by BrandMediaSecondTask.doInBackground
				// through tabid, so it must be set before message 1 is sent.
				MoreActivity.this.id = cle.getId();
	            firsttitle = cle.getTitle();
				myHandler.sendEmptyMessage(1);
            }

        });
		/**
		 * 二级品牌列表
		 */
		listview2=(ListView) findViewById(R.id.listview2);
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
	            Intent intent = new Intent(MoreActivity.this,NewsBodyActivity.class);
	            // position indexes TempData.llids and llurs, which must stay in the same order as
	            // the adapter's rows; the load-more footer comes after them.
	            if (position >= TempData.llids.size()) {
	            	return;
	            }
	            intent.putExtra("id", TempData.llids.get(position));
	            intent.putExtra("url", TempData.llurs.get(position));
	            startActivity(intent);
            }

        });
		titleTextView=(TextView) findViewById(R.id.title);
		sp=this.getBaseContext().getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		// The footer view is wrapped in a FrameLayout and then in loadingLayout; that same
		// loadingLayout instance is what gets added to and removed from listview2, so it must not
		// be rebuilt.
		FrameLayout layout = new FrameLayout(this);
		FrameLayout footLayout=(FrameLayout)View.inflate(this, R.layout.hotnews_foot2, null);
		moreButton = (TextView)footLayout.findViewById(R.id.hotnews_more);
		pb = (ProgressBar)footLayout.findViewById(R.id.progressBar1);
		moreButton.setGravity(Gravity.CENTER);
		moreButton.setTextColor(Color.BLACK);
		layout.addView(footLayout,WClayoutParams);
		/**
		 * 加载更多
		 */
		loadingLayout= new LinearLayout(this);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// doubleClick acts as a one-shot guard: the first tap clears it, further taps are
				// ignored until BrandMediaSecondTask.onPostExecute sets it back, on success and on
				// failure alike.
				if(doubleClick){
					// isShow false suppresses the progress dialog for load-more, and the stamps
					// are the ones getData saved from the previous page.
					isShow=false;
					msgstamp=sp.getString("morestamp", "");
					hisstamp=sp.getString("morehissstamp", "");
					isgetnew="0";
					new BrandMediaSecondTask().execute();
				}
				doubleClick = false;
			}
		}); 
		/**
		 * 初始化界面
		 */
		aboutLine=(LinearLayout) findViewById(R.id.aboutline);
		firstLevelBrand=(LinearLayout) findViewById(R.id.brandfirstlevel);
		secondLevelbrand=(LinearLayout) findViewById(R.id.secondbrandlevel);
		
		brandMediaRV=(RelativeLayout) findViewById(R.id.brandmedia);
		weatherReportRV=(RelativeLayout) findViewById(R.id.weatherreport);
		saveRV=(RelativeLayout) findViewById(R.id.save);
		readModleRV=(RelativeLayout) findViewById(R.id.readmodel);
		checkNewRV=(RelativeLayout) findViewById(R.id.checknew);
		suggestRV=(RelativeLayout) findViewById(R.id.suggest);
		aboutRV=(RelativeLayout) findViewById(R.id.about);
		cleanCach=(RelativeLayout) findViewById(R.id.cleancach);
		
		//点击事件
		brandMediaRV.setOnClickListener(this);
		weatherReportRV.setOnClickListener(this);
		saveRV.setOnClickListener(this);
		readModleRV.setOnClickListener(this);
		checkNewRV.setOnClickListener(this);
		suggestRV.setOnClickListener(this);
		aboutRV.setOnClickListener(this);
		cleanCach.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {	
		case R.id.brandmedia:
			
			   // Posted through myHandler rather than run inline, so the panel switch and task
			   // start happen in the handler's own message pass.
			   myHandler.sendEmptyMessage(0);
			
			break;
		case R.id.weatherreport:
			i = new Intent(this,WeatherReportActivity.class);
			startActivity(i);
			break;
		case R.id.save:
			i = new Intent(this,HistoryNewsActivity.class);
			startActivity(i); 
			break;
		case R.id.readmodel:
			i = new Intent(this,SettingActivity.class);
			startActivity(i); 
			
			break;
		case R.id.checknew:
			// showRefresh must create refreshDialog before the thread starts, because
			// updateHandler dismisses it when the check reports back.
			showRefresh();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mxDataService.checkUpdate(MoreActivity.this,updateHandler);
				}
			}).start();
			break;
		case R.id.suggest:
			i = new Intent(this,SendCommends.class);
			startActivity(i); 
			
			break;
		case R.id.about:
			i = new Intent(this,About.class);
			startActivity(i);
			break;
		case R.id.cleancach:
			// Runs on the UI thread.
			mxDataService.delCache(this);
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Back calls exitMimeNo instead of the default finish. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			new MimeNoDataService().exitMimeNo(this);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private LinearLayout firstLevelBrand;
	
	private LinearLayout secondLevelbrand;
	
	private ListView listview1;
	
	private ListView listview2;
	
	private TextView titleTextView;
	
	private TextView moreButton; 
	
	private ProgressBar pb; 



	private boolean isShow = true;
	
	private String st="";
	
	/**
	 * Tab id of the brand last picked in listview1; it is an empty string until a brand is chosen.
	 */
	private String id ="";
	
	private String firsttitle="";
	
	private LinearLayout loadingLayout;

	private BrandSecondLevelAdapter bAdapter;
	
	/**
	 * Shared by the footer wrappers in onCreate.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	
	private SharedPreferences sp;

	private String sessionid;

	private String tabid;

	/**
	 * Paging stamps sent with each item-list request: empty strings for a first page, and the
	 * values getData saved to "morestamp" and "morehissstamp" for load-more.
	 */
	private String msgstamp;

	private String hisstamp;

	/**
	 * Switches panels in response to message 0 (open the brand list) and message 1 (open the item
	 * list of the chosen brand); any other what value only reaches super.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what){
        		case 0:	    
        			aboutLine.setVisibility(View.INVISIBLE);
        			firstLevelBrand.setVisibility(View.VISIBLE);
        			new BrandMediaTask().execute();
        			break;
        		case 1:		    		   
        			if(firsttitle!=null){   			   
        				titleTextView.setText(firsttitle); 			
        			}	
        			// Clearing the stamps and setting isgetnew to "1" makes the task request a
        			// fresh first page and replace the adapter rather than append to it.
        			msgstamp="";
        			hisstamp="";
        			isgetnew="1";
        			firstLevelBrand.setVisibility(View.INVISIBLE);
        			secondLevelbrand.setVisibility(View.VISIBLE);
        			new BrandMediaSecondTask().execute();
        			break;
        		}
            super.handleMessage(msg);
        }
    };
    /**
     * 得到数据
     * @param response
     * @return
     */
    public List getData(String response){
    	Config.Log("moredebugw", response);
		List list = new ArrayList();
		List<String> lStrings = new ArrayList<String>();
		List<String> lids = new ArrayList<String>();
		List<String> lurls = new ArrayList<String>();
		BrandListItem bli = BrandMediaUtil.parseBrandList(response);
		// Persisted so the next load-more tap can send them back as msgstamp and hisstamp.
		sp.edit().putString("morestamp", bli.getMsgstamp()).commit();
		sp.edit().putString("morehissstamp", bli.getHisstamp()).commit();
		List<BrandItem> lbi = bli.getlBrandItems();
		if (lbi!=null) {
			// Walks the parsed items from last to first, so parsed items A, B, C come out as
			// titles [C, B, A], with ids and urls in the same reversed order. A null item list
			// still yields three empty lists.
			for (int i = lbi.size() - 1; i > -1; i--) {
        		BrandItem bi = lbi.get(i);
        		lStrings.add(bi.getTitle());
        		lids.add(bi.getId());
        		lurls.add(bi.getUrl());
			}
		}
		list.add(lStrings);
		list.add(lids);
		list.add(lurls);
		list.add(bli.getIsmore());
		return list;
    }
    /**
     * 得到品牌媒体信息
     */
	public class BrandMediaTask extends AsyncTask<Void, Void, List<Ca>>{

		private ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			// Cancelable indeterminate dialog shown on the UI thread while the brand categories
			// load.
			pd =
                ProgressDialog.show(MoreActivity.this, "",
                    "加载品牌媒体", true);
				pd.setCancelable(true);	
        		pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprocess));
		}

		@Override
		protected List<Ca> doInBackground(Void... arg0) {
			// Fetches and parses on the background thread; st is sent as the extra request
			// argument and stays an empty string in this class.
			sessionid=sp.getString("sessionid", "");
            String s = BrandMediaUtil.getBrandMediaStr(Config.SERVER_PID, sessionid, st);
            String res=PublicUtil.getResponseStr(s);
    		List<Ca> lCas = BrandMediaUtil.parseListCa(res, MoreActivity.this);
    		Config.Log("moredebug", "branditem----"+s+"----"+res);
            return lCas;
		}
		/**
		 * 更新firstleveladapter 的 listview1 
		 */
		@Override
		protected void onPostExecute(List<Ca> result) {
			pd.dismiss();
			// Builds a sectioned adapter in which each Ca contributes one header row followed by
			// one ContentListElement per item. Listview1's click listener casts rows to
			// ContentListElement.
			CustomerListAdapter customerListAdapter = new CustomerListAdapter(MoreActivity.this);
			
			if (result!=null) {
	        	int s = result.size();
	        	for (int i = 0; i < s; i++) {
	        		Ca ca = result.get(i);
	        		customerListAdapter.addSectionHeaderItem(ca.getTxt());
	        		List<ListElement> elements = new ArrayList<ListElement>();
	        		int caItemSize = ca.getlItems().size();
	        		for (int j=0;j<caItemSize;j++) {
	        			Item item = ca.getlItems().get(j);
	        			ContentListElement cle = new ContentListElement();
	        			cle.setTitle(item.getTxt());
	        			cle.setIcon(item.getIcon());
	        			cle.setId(item.getId());
	        			cle.setType(item.getType());
	        			elements.add(cle);
	        		}
	        		customerListAdapter.addList(elements);
				}
	        	// Stored statically so the list button can restore this adapter later. If result
	        	// is null the old adapter, if any, stays on listview1.
	        	TempData.adapter = customerListAdapter;
	        	listview1.setAdapter(customerListAdapter);
			}
		}
	}
	
	private int lastitem = 0;
	private String isgetnew="1";
	private boolean doubleClick = true;

	
	/**
	 * 品牌媒体二级适配器
	 */
	class BrandSecondLevelAdapter extends BaseAdapter{

		private Context context;
		/**
		 * Row count reported to the list; on load-more it is incremented by hand to stay equal to
		 * the size of lStrings.
		 */
		private int count;
		private List<String> lStrings ;
		private List<String> lids;
		private List<String> lurls;
		private ColorStateList allWhite;//所有文字显示白色的颜色方案

		public BrandSecondLevelAdapter( Context c,int count,List<String> lStrings,List<String> lids,List<String> lurls) {
			this.context = c;
			this.count = count;
			this.lStrings = lStrings;
			this.lids = lids;
			this.lurls = lurls;
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the listview2 click reads ids and urls from TempData
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and takes the text from lStrings at the same
			// position.
			RelativeLayout  relativeLayout = (RelativeLayout)View.inflate(context, R.layout.secondbranditem, null);
			MyTextView t = (MyTextView)relativeLayout.findViewById(R.id.text);
	       	t.setText(lStrings.get(position));
	       	// -1 is the ARGB int for opaque white; the three values go to MyTextView.getColor, and
	       	// the returned ColorStateList is applied to the row text.
	       	allWhite = t.getColor(new int[]{-1, -1, Color.BLACK});
	        t.setTextColor(allWhite);
			return relativeLayout;
		}
		
		
	}

	private ProgressDialog refreshDialog;
	private ProgressDialog pd;
	/**
	 * Receives the result of checkUpdate from the worker thread and first closes the refresh
	 * dialog. HANDLER_HASNEW shows the upgrade prompt, or an empty message when
	 * TempData.upgradeprompt is null. Any other what value shows the "no new version" toast.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshDialog.dismiss();
			if(Config.HANDLER_HASNEW == msg.what){
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle(R.string.hasnew)
						.setMessage(TempData.upgradeprompt == null ? "": TempData.upgradeprompt)
						.setPositiveButton(R.string.download,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										
										// Download starts DownLoadAPKService; cancel only closes
										// the dialog.
										MoreActivity.this.startService(new Intent(
												MoreActivity.this,
												DownLoadAPKService.class));
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();
			}else {
				Toast.makeText(MoreActivity.this, R.string.hasnonew, Toast.LENGTH_SHORT).show();
			}
		}
	};
 
	/**
	 * A new dialog is created on each call, and the field always points at the latest one.
	 */
	public void showRefresh() {
		refreshDialog = new ProgressDialog(this);
		Drawable drawable = this.getResources().getDrawable(R.drawable.myprocess);
		refreshDialog.setIndeterminateDrawable(drawable);
		refreshDialog.setMessage("正在获取更新消息...");
		refreshDialog.setIndeterminate(true);
		refreshDialog.setCancelable(true);
		refreshDialog.show();
	
	}

	public class BrandMediaSecondTask extends AsyncTask<Void, Void, List>{

		@Override
		protected void onPreExecute() {
			
			// The dialog is shown only while isShow is true; the onPostExecute branches check the
			// same flag before dismissing it, so they must stay in step.
			if(isShow){
                pd =
                    ProgressDialog.show(MoreActivity.this, "",
                        "加载列表", true);
				pd.setCancelable(true);	
				Drawable drawable = getResources().getDrawable(R.drawable.myprocess);
        		pd.setIndeterminateDrawable(drawable);
			}
		}

		@Override
		protected List doInBackground(Void... arg0) {
			// Reads the activity fields at run time; a null response skips getData, so the
			// returned list is null.
			tabid=id;
			sessionid=sp.getString("sessionid", "");
			String s = BrandMediaUtil.getOneBrandMediaListStr(Config.SERVER_PID, tabid, sessionid, msgstamp, hisstamp, isgetnew);
            String res=PublicUtil.getResponseStr(s);
    		Config.Log("moredebug","onebrand-----"+s+"----"+res);

            List lStrings = null;
    		if (res!=null){
    			lStrings = getData(res);
    		}
            return lStrings;
		}
		
		@Override
		protected void onPostExecute(List result) {
            if (result!=null) {
				if(isShow){
					pd.dismiss();
					}
				// isgetnew "1" means a first page: add the footer once if the server reports more
				// (ismore "1"), then replace the adapter only when the page has rows. An empty
				// page leaves the previous list in place.
				if(isgetnew.trim().equals("1")){
					String ismore=(String) result.get(3);
					if(ismore.trim().equals("1")&&listview2.getFooterViewsCount()<1){
						listview2.addFooterView(loadingLayout);
					}
                	List<String> ls = (List<String>) result.get(0);
                	int size = ls.size();
                	if (size > 0) {	
                		bAdapter = new BrandSecondLevelAdapter(MoreActivity.this,size,(List) result.get(0),(List) result.get(1),(List) result.get(2));
                		// TempData now refers to the same id and url lists as the adapter, which
                		// keeps the click lookup aligned with the rows.
                		TempData.llids = (List<String>) result.get(1);
                		TempData.llurs = (List<String>) result.get(2);
                		listview2.setAdapter(bAdapter);
                		listview2.setVisibility(View.VISIBLE);
                	}
                	
                	
                }else if(isgetnew.trim().equals("0")){
                	/**
                	 * 加载更多的结果
                	 */
                	moreButton.setVisibility(View.VISIBLE);
    				pb.setVisibility(View.GONE);
                	String ismore=(String) result.get(3);
                	// ismore "0" ends paging: the footer is removed and a toast shown, and the
                	// rows that came with this page are still appended below.
                	if(ismore.trim().equals("0")){
                		listview2.removeFooterView(loadingLayout);
                		Toast.makeText(MoreActivity.this, "无更多新数据", Toast.LENGTH_SHORT).show();
                	}
                	// The last page ("0") brings its rows too.
                	if(ismore.trim().equals("0")||ismore.trim().equals("1")){
                		List<String> ls2 = (List<String>) result.get(0);
                    	int size = ls2.size();
                    	// The count is raised before the lists grow. For example, with 20 rows and
                    	// a page of 10, the count becomes 30 and the lists reach 30 entries once
                    	// the loop ends.
                    	bAdapter.count = size + bAdapter.count;
                		for(int i=0;i<size;i++){
                        	bAdapter.lStrings.add((String) ((List) result.get(0)).get(i));
                        	bAdapter.lids.add((String) ((List) result.get(1)).get(i));
                        	bAdapter.lurls.add((String) ((List) result.get(2)).get(i));
                    		bAdapter.notifyDataSetChanged();
                			
                		}
                    	// Reassigned after appending so TempData points at the adapter's lists.
                    	TempData.llurs = bAdapter.lurls;
                    	TempData.llids = bAdapter.lids;
                	}
                		
                }
            }else{
            	 // A null result means no usable response. The network-error toast is shown in
            	 // both branches, and the dialog is dismissed only if one was shown.
            	 if(isShow){
 					pd.dismiss();
 					Toast.makeText(MoreActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
 				}else{
 					Toast.makeText(MoreActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
 				}
            }
           
            // Re-arms the load-more footer for the next tap.
            doubleClick = true;
		}
	}

}
