/*
 * Shows one news article. onCreate reads the article id, optional url and location from the
 * intent, wires the toolbar and grid buttons, then starts NewsBodyTask. That task loads the
 * article from the historymark, nodemark and relatemark tables, or fetches and parses it from the
 * server when no cached copy is found, and may cache it back through save. onPostExecute turns
 * each node into views by its numeric type, with ImageTask fetching pictures and getTextView
 * building related-link rows. newsBody, fontsize, textViews and the flage field are shared between
 * these callbacks and the grid handler.
 */
package com.mimeno.newsbody;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.LoadingActivity;
import com.mimeno.PublicUtil;
import com.mimeno.R;
import com.mimeno.comment.CommentActivity;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.dataservice.DatabaseHelper;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.NewsInfo;
import com.mimeno.entity.TempData;
import com.mimeno.news.MyTextView;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsBodyActivity extends Activity {
	private String id;
	private String url;
	private NewsBody newsBody;
	private TextView logonameTV;
	private Button backbut;
	private Button commentbut;
	private ImageView logoIV;
	private LinearLayout locationnews;

	private ImageView grouplogIV;
	private LinearLayout smallLine;

	private TextView locationtextTV;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView sourceTextView;
	private LinearLayout ltext;
	private LinearLayout myscrollView;
	private ScrollView sv;
	private LinearLayout linearLayout;
	/**
	 * Counts the type-100 nodes rendered so far; the n-th such node draws the n-th relate block of
	 * the body.
	 */
	private int mycount = 0;
	private LinearLayout.LayoutParams WrlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private List<RelateNode> lrn;
	private Map<String, Object> map;
	private List<Map<String, Object>> relateList;
	private boolean relateFlag = false;
	/**
	 * Body paragraphs created in onPostExecute; the font buttons and onResume resize every entry
	 * in this list.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Font size used when no "fontsize" preference is stored yet.
	 */
	private int big = 17;
	private int fontsize;
	private String sessionid;
	/**
	 * While true, tapping an image opens LoadingImageActivity. The tap sets it false so a second
	 * tap launches nothing until onResume or Back sets it true again.
	 */
	private boolean flage = true;
	private GridView gridView;
	private ProgressDialog progressDialog;

	private NewsInfo newsInfo;

	private int countFlag = 1;
	private SharedPreferences sharedPreferences;

	/**
	 * Tracks whether the article is collected. GridAdapter.getView resets it from the database
	 * each time it draws, and the collect button flips it.
	 */
	private boolean saveSuccessful = false;

	private GridAdapter gridAdapter;

	private String gotoWhere;

	private int widthh;
	private int heighth;

	/**
	 * Title taken from the type-1 node, passed on when sharing and when opening comments.
	 */
	private String myTitle = "";
	
	private ColorStateList allWhite;

	private String isRead;
	private String channelId;
	
	/**
	 * Set to 0 when no body could be shown, which makes the grid ignore all taps.
	 */
	private int otherCanClick = 1;
	private ImageView help4;

	private String loc = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsbody);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthh = dm.widthPixels;
		heighth = dm.heightPixels;
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		loc = bundle.getString("loc");
		if (loc==null||"".trim().equals("loc")) {
			loc ="";
		}
		// A "where" of "widget" makes Back start LoadingActivity first when TempData.appOpen is
		// false.
		gotoWhere = bundle.getString("where");
		newsInfo = new NewsInfo();
		newsInfo.setMsgid(id);
		sharedPreferences = getBaseContext().getSharedPreferences(
				"mimenoPrefs", Context.MODE_PRIVATE);
		help4 = (ImageView)findViewById(R.id.help4);
		// The help overlay shows until it is tapped once; the tap stores newsbodyhelp=false, so it
		// stays hidden on later openings.
		if (sharedPreferences.getBoolean("newsbodyhelp", true)) {
			help4.setVisibility(View.VISIBLE);
		}
		help4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				help4.setVisibility(View.GONE);
				sharedPreferences.edit().putBoolean("newsbodyhelp", false).commit();
				
			}
		});
		ActivityManager.getInstance().pushActivity(this);
		try {
			url = bundle.getString("url");
			// Without a url in the intent, the url saved for this id is read from historymark.
			// With several rows the last one read wins, and with none url stays null.
			if (url == null || "".trim().equals(url)) {
				DatabaseHelper dbh = new DatabaseHelper(this);
				SQLiteDatabase db = dbh.getWritableDatabase();
				String sql = "select url from historymark where id=?";
				Cursor c = db.rawQuery(sql, new String[] { id });
				while (c.moveToNext()) {
					url = c.getString(0);
				}
				c.close();
				db.close();
			} else {
				url = url.replace("&", "&amp;");
			}
			// channelId later decides in doInBackground whether the loaded article is cached.
			channelId = bundle.getString("channelId");
		} catch (Exception e) {
			Config.Log("zhangsan", e.toString());
		}
		// opened keeps the url as given: HeartBeatInfo.getOpened escapes it once when it is sent
		newsInfo.setUrl(url == null ? null : url.replace("&amp;", "&"));

		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ActivityManager.getInstance().popAllActivityExceptOne(
						NewsBodyActivity.class);

			}
		});

		smallLine = (LinearLayout) findViewById(R.id.smallline);
		locationnews = (LinearLayout) findViewById(R.id.locationnews);

		grouplogIV = (ImageView) findViewById(R.id.grouplog);
		logoIV = (ImageView) findViewById(R.id.logo2);
		logonameTV = (TextView) findViewById(R.id.logoname);
		locationtextTV = (TextView) findViewById(R.id.locationtext);

		titleTextView = (TextView) findViewById(R.id.title);
		timeTextView = (TextView) findViewById(R.id.time);
		sourceTextView = (TextView) findViewById(R.id.newssource);

		myscrollView = (LinearLayout) findViewById(R.id.scroll);
		sv = (ScrollView) findViewById(R.id.scrollview);
		sv.setVerticalScrollBarEnabled(true);

		gridView = (GridView) findViewById(R.id.mygrid);
		gridView.setBackgroundResource(R.drawable.ztl_bj);
		gridAdapter = new GridAdapter(this);

		gridView.setAdapter(gridAdapter);

		backbut = (Button) findViewById(R.id.back);
		commentbut = (Button) findViewById(R.id.comment);

		// Comments open only when the body allows them (ce "1"); a null body or ce throws inside
		// the try and the tap does nothing.
		commentbut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (newsBody != null && newsBody.getCe().trim().equals("1")) {
						Intent intent = new Intent(NewsBodyActivity.this,
								CommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						bundle.putString("title", myTitle);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		backbut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// From the widget, with the app not open, LoadingActivity is started with
				// CLEAR_TOP before this activity finishes.
				if (gotoWhere!=null&&gotoWhere.trim().equals("widget")&&!TempData.appOpen) {
					Intent intent = new Intent(NewsBodyActivity.this,LoadingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}
		});

		// Both preferences must be read before the task starts, since doInBackground sends
		// sessionid and onPostExecute sizes paragraphs with fontsize.
		sessionid = sharedPreferences.getString("sessionid",
				"");
		fontsize = sharedPreferences.getInt("fontsize",
				big);
		new NewsBodyTask().execute((Void) null);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Positions follow GridAdapter.mid: 0 share, 1 collect toggle, 2 enlarge text, 3
				// shrink text.
				if (otherCanClick==1) {
					switch (position) {
					case 0:
						Tools.showShare(NewsBodyActivity.this, myTitle,
								url, id, sharedPreferences,null);
						break;
					case 1:
						// Collecting stores the body with isread "3"; with w 0 an already cached
						// row is switched to collected instead.
						if (!saveSuccessful) {
							if (newsBody != null && newsBody.getId() != null) {
								save("3", 0);
								Toast.makeText(NewsBodyActivity.this, "收藏成功了哦",
										Toast.LENGTH_SHORT).show();
								saveSuccessful = true;
								ImageView iv = (ImageView) view;
								iv.setImageResource(R.drawable.iconztl_collect_yes);
							}
						} else if (newsBody != null) {
							PublicUtil.delete(NewsBodyActivity.this,
									newsBody.getId());
							saveSuccessful = false;
							ImageView iv = (ImageView) view;
							iv.setImageResource(R.drawable.iconztl_collect_no);
							Toast.makeText(NewsBodyActivity.this, "取消了收藏",
									Toast.LENGTH_SHORT).show();
						}

						break;
					case 2:
						// Each press adds 2 until the cap of 40, e.g. 17 becomes 19. At 40 or more
						// the size is set to 40. The result is persisted, so later articles open
						// with it.
						int bigCount = textViews.size();
						if (fontsize >= 40) {
							fontsize = 40;
							for (int i = 0; i < bigCount; i++) {
								TextView t = textViews.get(i);
								t.setTextSize(fontsize);
							}
						} else {
							for (int i = 0; i < bigCount; i++) {
								TextView t = textViews.get(i);
								t.setTextSize(fontsize + 2);
							}
							fontsize = fontsize + 2;
						}
						sharedPreferences.edit()
								.putInt("fontsize", fontsize)
								.commit();
						break;

					case 3:
						// Each press subtracts 2, e.g. 20 becomes 18. At 16 or less the size is
						// set to 16 and further presses keep it there.
						int smallCount = textViews.size();
						if (fontsize <= 16) {
							fontsize = 16;
							for (int i = 0; i < smallCount; i++) {
								TextView t = textViews.get(i);
								t.setTextSize(fontsize);
							}
						} else {
							for (int i = 0; i < smallCount; i++) {
								TextView t = textViews.get(i);
								t.setTextSize(fontsize - 2);
							}
							fontsize = fontsize - 2;
						}
						sharedPreferences.edit()
								.putInt("fontsize", fontsize)
								.commit();
						break;
					default:
						break;
					}
				}
			}

		});
	}

	/**
	 * Counts historymark rows for the id with isread 3, so any value above 0 means collected. Any
	 * database error yields 0.
	 */
	public int countCollected(String id) {
		int c3int = 0;
		try {
			SQLiteDatabase db = DataBaseManager.getInstance().getDB(this);
			String sql = "select * from historymark where id=? and isread=3";
			Cursor c3 = db.rawQuery(sql, new String[] { id });
			c3int = c3.getCount();
			c3.close();
		} catch (Exception e) {
		}
		return c3int;
	}

	/**
	 * Rebuilds a NewsBody from the three cache tables. A missing historymark row leaves the id
	 * null, which doInBackground treats as not cached. Any exception, such as a non-numeric node
	 * type, returns null.
	 */
	public NewsBody loadSavedBody(String id) {
		NewsBody newsBody = new NewsBody();
		try {
			String sql1 = "select * from historymark where id=?";
			SQLiteDatabase db = DataBaseManager.getInstance().getDB(this);
			Cursor c = db.rawQuery(sql1, new String[] { id });
			Config.Log("lisi", "NewsBodyActivity historymark sql " + sql1
					+ id);
			Config.Log("lisi", "NewsBodyActivity historymark count "
					+ c.getCount());
			while (c.moveToNext()) {
				// Columns 1 to 3 are read as lo, id and ce; if several rows match, the last one
				// wins.
				String lo = c.getString(1);
				String cid = c.getString(2);
				String ce = c.getString(3);
				newsBody.setLo(lo);
				newsBody.setId(cid);
				newsBody.setCe(ce);
			}
			c.close();
			String sql2 = "select * from nodemark where id=?";
			List<NewsNode> lnode = new ArrayList<NewsNode>();
			Cursor c2 = db.rawQuery(sql2, new String[] { id });
			// Node rows are kept in query order, which is the order onPostExecute renders them in.
			// Types not listed in the switch are dropped.
			while (c2.moveToNext()) {
				NewsNode nn = new NewsNode();
				String type = c2.getString(1);
				nn.setType(type);
				// Type 100 carries no data and only marks where a relate block goes.
				switch (Integer.parseInt(type)) {
				case 1:
					nn.setCharacterTxt(c2.getString(2));
					lnode.add(nn);
					break;
				case 2:
					nn.setCharacterTxt(c2.getString(2));
					lnode.add(nn);
					break;
				case 3:
				case 9:
				case 10:
					nn.setLp(c2.getString(3));
					nn.setSp(c2.getString(4));
					lnode.add(nn);
					break;
				case 4:
					nn.setCharacterTxt(c2.getString(2));
					lnode.add(nn);
					break;
				case 5:
					nn.setCharacterTxt(c2.getString(2));
					lnode.add(nn);
					break;
				case 7:
				case 8:
				case 11:
					nn.setCharacterTxt(c2.getString(2));
					lnode.add(nn);
					break;
				case 100:
					lnode.add(nn);
					break;
				default:
					break;
				}
			}
			newsBody.setLnode(lnode);
			c2.close();

			String sql3 = "select * from relatemark where id=?";
			Cursor c3 = db.rawQuery(sql3, new String[] { id });
			c3.getCount();
			boolean flag = false;
			int relate = 1;
			int relatesize = 0;
			// Relate rows arrive as one flat list, and column 6 holds the size of the block each
			// row belongs to. A new block starts once the current one has that many rows. For
			// sizes 2,2,3,3,3 the first two rows form a block; the third row closes it, resets
			// relate to 1 with size 3 and begins the second block.
			lrn = new ArrayList<RelateNode>();
			map = new HashMap<String, Object>();
			relateList = new ArrayList<Map<String, Object>>();
			while (c3.moveToNext()) {
				if (!flag) {
					relatesize = c3.getInt(6);
					flag = true;
				}

				if (relate <= relatesize) {
					RelateNode rn = new RelateNode();
					rn.setLid(c3.getString(3));
					rn.setLtp(c3.getString(2));
					rn.setLurl(c3.getString(4));
					rn.setTxt(c3.getString(1));
					lrn.add(rn);
					relate++;
				} else if (relate > relatesize) {
					map.put("relate", lrn);
					map.put("size", lrn.size());
					relateList.add(map);
					map = new HashMap<String, Object>();
					lrn = new ArrayList<RelateNode>();
					relatesize = c3.getInt(6);
					relate = 1;
					RelateNode rn = new RelateNode();
					rn.setLid(c3.getString(3));
					rn.setLtp(c3.getString(2));
					rn.setLurl(c3.getString(4));
					rn.setTxt(c3.getString(1));
					lrn.add(rn);
					relate++;
				}
			}
			// The last block is only added after the loop; an empty table gives an empty relate
			// list.
			if (lrn.size() > 0) {
				map.put("relate", lrn);
				map.put("size", lrn.size());
				relateList.add(map);
			}
			newsBody.setRnode(relateList);
			c3.close();
		} catch (Exception e) {
			newsBody = null;
		}
		return newsBody;
	}

	/**
	 * isread is stored only when no row exists yet. "3" marks the article as collected, which
	 * countCollected counts; "2" is used when the article is cached after loading. With w==0, an existing
	 * row is switched to collected and its url and time are refreshed. With w==1, an existing row
	 * is left unchanged.
	 */
	public void save(String isread, int w) {
		try {
			SQLiteDatabase db = DataBaseManager.getInstance().getDB(this);
			String sql = "select * from historymark where id=?";
			// Callers check newsBody and its id before calling; a null newsBody throws here and is
			// only logged.
			Cursor c = db.rawQuery(sql, new String[] { newsBody.getId() });
			if (c.getCount() < 1) {
				db.beginTransaction();
				db.execSQL(
						"insert into historymark (lo,id,ce,time,isread,url) values(?,?,?,?,?,?)",
						new Object[] { newsBody.getLo(), newsBody.getId(),
								newsBody.getCe(), PublicUtil.getNowtimeTwo(),
								isread, url });
				if (newsBody.getLnode() != null) {
					int size = newsBody.getLnode().size();
					for (int i = 0; i < size; i++) {
						NewsNode newsNode = newsBody.getLnode().get(i);
						db.execSQL(
								"insert into nodemark (type,txt,lp,sp,id) values(?,?,?,?,?)",
								new Object[] { newsNode.getType(),
										newsNode.getCharacterTxt(),
										newsNode.getLp(), newsNode.getSp(),
										newsBody.getId() });
					}
				}

				if (newsBody.getRnode() != null) {
					int count = newsBody.getRnode().size();
					for (int j = 0; j < count; j++) {
						Map<String, Object> map = newsBody.getRnode().get(j);
						List<RelateNode> lrn = (List<RelateNode>) map
								.get("relate");
						int size2 = lrn.size();
						for (int k = 0; k < size2; k++) {
							RelateNode rn = lrn.get(k);
							// Every row of a block carries the block's size; loadSavedBody uses it to
							// split the rows back into blocks.
							db.execSQL(
									"insert into relatemark (ltp,lid,lurl,txt,id,size) values(?,?,?,?,?,?)",
									new Object[] { rn.getLtp(), rn.getLid(),
											rn.getLurl(), rn.getTxt(),
											newsBody.getId(), map.get("size") });
						}
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} else if (c.getCount() >= 1 && w == 0) {
				String sqlupdate = "update historymark set isread=3,url=?,time=? where id=?";
				db.execSQL(sqlupdate, new Object[] { url,
						PublicUtil.getNowtimeTwo(), newsBody.getId() });
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			Config.Log("lisi",
					"NewsBodyActivity save has Exception " + e.toString());
		}
	}

	/**
	 * Re-reads the stored font size and applies it to every paragraph. Resetting flage re-enables
	 * image taps after returning from the image viewer.
	 */
	protected void onResume() {
		super.onResume();
		flage = true;
		int bigCount = textViews.size();
		fontsize = sharedPreferences.getInt("fontsize",
				big);
		for (int i = 0; i < bigCount; i++) {
			TextView t = textViews.get(i);
			t.setTextSize(fontsize);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// progressDialog already exists here, because onPreExecute runs synchronously when
			// onCreate starts the task.
			if (progressDialog.isShowing()) {
				finish();
			}
			flage = true;
			if (gotoWhere!=null&&gotoWhere.trim().equals("widget")&&!TempData.appOpen) {
				Intent intent = new Intent(NewsBodyActivity.this,LoadingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				finish();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Four fixed buttons, each cell a quarter of the screen width wide.
	 */
	class GridAdapter extends BaseAdapter {
		private int[] mid = { R.drawable.iconztl_shift,
				R.drawable.iconztl_collect_no, R.drawable.iconztl_txt_enlarge,
				R.drawable.iconztl_txt_decrease
		};
		private Context mContext;

		public GridAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mid.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(widthh / 4, ViewGroup.LayoutParams.FILL_PARENT));
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
			} else {
				imageView = (ImageView) convertView;
			}
			// The collect state is queried from the database on every getView call, so the icon
			// and saveSuccessful follow the stored state whenever the grid redraws.
			int savedcount = countCollected(id);
			if (savedcount > 0) {
				mid[1] = R.drawable.iconztl_collect_yes;
				saveSuccessful = true;
			} else {
				mid[1] = R.drawable.iconztl_collect_no;
				saveSuccessful = false;
			}
			imageView.setImageResource(mid[position]);
			return imageView;
		}
	}


	/**
	 * Builds one related-link row from the item2 layout. canClick false gives a plain label, as
	 * used for block headers. canClick true replaces the text colour with the colour list from
	 * MyTextView and attaches the tap handler.
	 */
	public RelativeLayout getTextView(String txt, final String backgroundId, 
			int color,int arrowVisibility ,final String url,final String ltp,final String lid,boolean canClick) {
		RelativeLayout layout = (RelativeLayout) View.inflate(this,
				R.layout.item2, null);
		MyTextView tv = (MyTextView) layout.findViewById(R.id.loacl_title);
		tv.setText(txt);
		tv.setPadding(10, 0, 0, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(color);
		tv.setTextSize(17);
		// backgroundId is a drawable resource id passed as text and parsed back for the background.
		tv.setBackgroundResource(Integer.parseInt(backgroundId));
		if (canClick) {
			allWhite = tv.getColor(new int[]{Color.WHITE,Color.WHITE,Color.BLACK});
			tv.setTextColor(allWhite);
		}
		final Drawable draw = getResources().getDrawable(R.drawable.icon_in);
		draw.getIntrinsicWidth();
		draw.getIntrinsicHeight();
		draw.getBounds();
		// arrowVisibility 0 adds the arrow icon on the right; the header passes 8 and gets none.
		if (arrowVisibility==0) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, draw, null);
		}
		if (canClick) {
			// A tap on a black row opens another NewsBodyActivity with the item's lid as id and
			// its link url.
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						if (ltp!=null&&!"".equals("")) {
							if(ltp.trim().equals("1")){
								Uri uri = Uri.parse(url);  
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
								startActivity(intent); 
							}else if(ltp.trim().equals("2")){
								Uri uri = Uri.parse(url);  
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
								startActivity(intent); 
							}else if (color==Color.BLACK) {
								Intent intent = new Intent(NewsBodyActivity.this,NewsBodyActivity.class);
								Bundle myBud = new Bundle();
								myBud.putString("id", lid);
								myBud.putString("url", url);
								intent.putExtras(myBud);
								startActivity(intent);
							}
						}else {
							if (color==Color.BLACK) {
								Intent intent = new Intent(NewsBodyActivity.this,NewsBodyActivity.class);
								Bundle myBud = new Bundle();
								myBud.putString("id", lid);
								myBud.putString("url", url);
								intent.putExtras(myBud);
								startActivity(intent);
							}
						}
					}
			});
		}
		return layout;
	}

	/**
	 * Loads the article off the main thread and builds its views afterwards; onCreate runs it
	 * once.
	 */
	public class NewsBodyTask extends AsyncTask<Void, Void, NewsBody> {
		private AlertDialog myDialog;
		private int relateModelCount;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(NewsBodyActivity.this, "",
					"加载资讯", true);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.myprocess));
		};

		@Override
		protected NewsBody doInBackground(Void... arg0) {
			try {
				Config.Log("lisi", "NewsBodyActivity hasPreget "
						+ TempData.hasPreget);
				if (!TempData.hasPreget) {
					newsBody = loadSavedBody(id);
				}
				Config.Log("lisi",
						"NewsBodyActivity newsBody " + newsBody);
				if (newsBody == null || newsBody.getId() == null) {

					// The raw server response is also stored in preferences under "response", and
					// it is parsed only when non-null.
					String nbstring = NewsBodyUtil.getNewsBodyString(Config.SERVER_PID,
							sessionid, id, url, loc);
					String response = PublicUtil.getResponseStr(nbstring);
					Log.i("zhangsan", "getonemsg" +nbstring + response);
					Config.Log("lisi", "NewsBodyActivity getnews by net");
					sharedPreferences.edit()
							.putString("response", response).commit();
					if (response != null) {
						newsBody = NewsBodyUtil.parseNewsBody(response);
					}
				} else {
					Config.Log("lisi", "NewsBodyActivity getnews by sqllite");
					// On the cached path, the opening is recorded through saveOpened with the
					// unescaped url.
					new MimeNoDataService().saveOpened(NewsBodyActivity.this,newsInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Config.Log("lisi", "NewsBodyActivity NewsBodyTask has Exception "
						+ e.toString());
				// On any exception the request is sent once more, with location "1" in place of
				// loc.
				String nbstring = NewsBodyUtil.getNewsBodyString(Config.SERVER_PID,
						sessionid, id, url, "1");
				String response = PublicUtil.getResponseStr(nbstring);
				Config.Log("newbodyrequest", nbstring);
				Config.Log("newsbodyresponse", response);
				if (response != null) {
					newsBody = NewsBodyUtil.parseNewsBody(response);
				}
			}
			
				// Articles from a channel other than TempData.defaultTid are cached with isread
				// "2". w 1 leaves an existing row, such as a collected one, untouched.
				if (channelId!=null&&!channelId.equals(TempData.defaultTid)) {
					if (newsBody != null && newsBody.getId() != null) {
						save("2",1);
					}
				}
			
			return newsBody;
		}

		@Override
		protected void onPostExecute(NewsBody result) {
			progressDialog.dismiss();
			// The toast does not stop the rest; with no body the final else disables the grid.
			if (result == null || result.getId() == null) {
				Toast.makeText(NewsBodyActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();

			}
			try {
				if (newsBody!=null&& newsBody.getCe().trim().equals("0")) {
					commentbut.setVisibility(View.INVISIBLE);
				}else if(newsBody!=null&&newsBody.getCe().trim().equals("1")){
					commentbut.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				commentbut.setVisibility(View.INVISIBLE);
			}
			// Nodes render in list order into one vertical layout, which is attached to the scroll
			// view only after the loop.
			if (newsBody != null && result.getLnode() != null) {
				int count = result.getLnode().size();
				linearLayout = new LinearLayout(NewsBodyActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(FFlayoutParams);
				if (result.getRnode() != null) {
					relateModelCount = result.getRnode().size();
				}
				for (int i = 0; i < count; i++) {
					final NewsNode node = result.getLnode().get(i);
					// Types 1, 4, 5, 8, 9, 10 and 11 fill fixed header views; types 2, 3, 7 and
					// 100 append to the body.
					Integer type = Integer.parseInt(node.getType());
					switch (type) {
					case 1:
						myTitle = node.getCharacterTxt();
						if (myTitle == null || "".equals(myTitle)) {
							titleTextView.setVisibility(View.GONE);
						} else {
							titleTextView.setText(myTitle);
							titleTextView.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						TextView t = new TextView(NewsBodyActivity.this);
						t.setPadding(4, 7, 4, 3);
						t.setLineSpacing(10, 1);
						t.setTextSize(fontsize);
						t.setTextColor(Color.BLACK);
						String content = node.getCharacterTxt();
						if (content != null) {
							t.setText(content);
						}
						textViews.add(t);
						linearLayout.addView(t);
						break;
					case 3:
						final String lImageUrl = node.getLp();
						final String sImageUrl = node.getSp();
						LinearLayout imageLine = (LinearLayout) View.inflate(
								NewsBodyActivity.this, R.layout.twoimage, null);
						imageLine.setPadding(0, 7, 0, 3);
						linearLayout.setGravity(Gravity.CENTER);
						imageLine.setLayoutParams(WrlayoutParams);
						ImageView iv = (ImageView) imageLine
								.findViewById(R.id.enlarge);
						ImageView createImage = (ImageView) imageLine
								.findViewById(R.id.newsimage);
						// The tag carries the small-image url and a placeholder drawable id as
						// text; ImageTask reads both.
						createImage
								.setTag(new String[] { sImageUrl,
										String.valueOf(R.drawable.news_list_img_bg)});
						linearLayout.addView(imageLine);
						new ImageTask().execute(createImage);
						// Both the picture row and the enlarge icon open the large image, guarded
						// by the same flage field.
						imageLine.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (flage) {
									Intent intent = new Intent(
											NewsBodyActivity.this,
											LoadingImageActivity.class);
									Bundle b = new Bundle();
									b.putString("lImageUrl", lImageUrl);
									intent.putExtras(b);
									startActivity(intent);
									flage = false;
								}
							}
						});
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (flage) {
									Intent intent = new Intent(
											NewsBodyActivity.this,
											LoadingImageActivity.class);
									Bundle b = new Bundle();
									b.putString("lImageUrl", lImageUrl);
									intent.putExtras(b);
									startActivity(intent);
									flage = false;
								}
							}
						});

						break;
					case 4:
						String source = node.getCharacterTxt();
						if (source == null || "".equals(source)) {
							sourceTextView.setVisibility(View.GONE);
						} else {
							sourceTextView.setText(source);
						}
						break;
					case 5:
						String time = node.getCharacterTxt();
						if (time == null || "".equals(time)) {
							timeTextView.setVisibility(View.GONE);
						} else {
							timeTextView.setText(time);
						}
						break;
					case 7:
						LinearLayout ll = new LinearLayout(NewsBodyActivity.this);
						ll.setPadding(0, 2, 0, 3);
						String specialText = node.getCharacterTxt();
						TextView specialTextView = new TextView(
								NewsBodyActivity.this);
						specialTextView.setGravity(Gravity.CENTER_VERTICAL);
						ll.setBackgroundResource(R.drawable.text_bj);
						specialTextView.setTextColor(Color.WHITE);
						specialTextView.setTextSize(20);
						specialTextView.setText(specialText);
						ll.addView(specialTextView);
						linearLayout.addView(ll);
						break;
					case 8:
						String location = node.getCharacterTxt();
						if (location == null || "".equals(location)) {
							locationtextTV.setVisibility(View.GONE);
						} else {
							locationtextTV.setText(location);
							locationtextTV.setTextSize(17);
						}
						break;
					case 9:
						final String groupurl = node.getLp();
						if (groupurl != null && !"".equals(groupurl)) {
							locationnews.setVisibility(View.VISIBLE);
							grouplogIV.setVisibility(View.VISIBLE);
							smallLine.setVisibility(View.VISIBLE);
							grouplogIV
									.setTag(new String[] {
											groupurl,
											String.valueOf(R.drawable.weibo_loading) });
							new ImageTask().execute(grouplogIV);
						}
						break;
					case 10:
						final String logourl = node.getLp();
						if (logourl != null && !"".equals(logourl)) {
							logoIV.setVisibility(View.VISIBLE);
							logoIV.setTag(new String[] {
									logourl,
									String.valueOf(R.drawable.weibosmall_loading_text) });
							new ImageTask().execute(logoIV);
						}
						break;
					case 11:
						String logoname = node.getCharacterTxt();
						if (logoname == null || "".equals(logoname)) {
							logonameTV.setVisibility(View.GONE);
						} else {
							logonameTV.setText(logoname);
							logonameTV.setTextSize(17);
						}
						break;
					case 100:
						// Without relate blocks, a type-100 node falls through to default and
						// draws nothing.
						if (result.getRnode() != null) {
							mycount++;
							ltext = new LinearLayout(NewsBodyActivity.this);
							ltext.setOrientation(LinearLayout.VERTICAL);
							ltext.setPadding(4, 3, 4, 0);
							List<Map<String, Object>> listmap = result
									.getRnode();
							// Blocks are consumed in the same order as the type-100 nodes, one
							// block per node.
							Map<String, Object> map = listmap.get(mycount - 1);
							List<RelateNode> lrn = (List<RelateNode>) map.get("relate");
							int myCount = 1;
							int relSize = (Integer) map.get("size");
							// This local flage, not the field, marks an empty-text type-5 header
							// so that the next link takes the start background.
							boolean flage = false;
							// myCount is the item's position in the block. The first link gets the
							// start background and middle ones the mid background. The link at
							// position relSize gets the end background plus a 7-pixel spacer, and
							// counting restarts. With relSize 4 (a header with text, then three
							// links), the header moves myCount to 2, and the links get mid, mid,
							// end. A block of exactly two gives every link the mid background and
							// its own spacer.
							for (int j = 0; j < relSize; j++) {
								String ltp = lrn.get(j).getLtp();
								if (ltp.trim().equals("3")) {
									if (relSize==2) {
										String relatetxt = lrn.get(j).getTxt();
										ltext.addView(getTextView(relatetxt, 
												String.valueOf(R.drawable.newsbody_relate_mid),Color.BLACK,0,lrn.get(j).getLurl(),lrn.get(j).getLtp(),lrn.get(j).getLid(),true));
										TextView tw = new TextView(NewsBodyActivity.this);
										tw.setLayoutParams(new LayoutParams(
												LayoutParams.FILL_PARENT, 7));
										ltext.addView(tw);
									}else if (myCount==1) {
										String relatetxt = lrn.get(j).getTxt();
										ltext.addView(getTextView(relatetxt, 
												 String.valueOf(R.drawable.newsbody_relate_start),Color.BLACK,0,lrn.get(j).getLurl(),lrn.get(j).getLtp(),lrn.get(j).getLid(),true));
										myCount++;
									}else if (myCount>1&&myCount<relSize&&!flage) {
										String relatetxt = lrn.get(j).getTxt();
										ltext.addView(getTextView(relatetxt, 
												 String.valueOf(R.drawable.newsbody_relate_mid),Color.BLACK,0,lrn.get(j).getLurl(),lrn.get(j).getLtp(),lrn.get(j).getLid(),true));
										myCount++;
									}else if (myCount>1&&myCount<relSize&&flage) {
										String relatetxt = lrn.get(j).getTxt();
										ltext.addView(getTextView(relatetxt, 
												 String.valueOf(R.drawable.newsbody_relate_start),Color.BLACK,0,lrn.get(j).getLurl(),lrn.get(j).getLtp(),lrn.get(j).getLid(),true));
										flage = false;
										myCount++;
									}else if (myCount==relSize) {
										String relatetxt = lrn.get(j).getTxt();
										
										RelativeLayout tv = getTextView(relatetxt, 
												 String.valueOf(R.drawable.newsbody_relate_end),Color.BLACK,0,lrn.get(j).getLurl(),lrn.get(j).getLtp(),lrn.get(j).getLid(),true);
										ltext.addView(tv);
										TextView tw = new TextView(NewsBodyActivity.this);
										tw.setLayoutParams(new LayoutParams(
												LayoutParams.FILL_PARENT, 7));
										ltext.addView(tw);
										myCount = 1;
									}
								} else if (ltp.trim().equals("5")) {
									// A type-5 item acts as a header only in the first position.
									// With text it becomes a white, arrowless, non-clickable row;
									// without text it draws nothing.
									if (myCount==1) {
										String relatetxt = lrn.get(j).getTxt();
										if(relatetxt==null||"".trim().equals(relatetxt)){
											flage = true;
										}else {
											ltext.addView(getTextView(relatetxt, 
													 String.valueOf(R.drawable.relate_bj),Color.WHITE,8,lrn.get(j).getLurl(),lrn.get(j).getLtp(),"",false));
										}
										myCount++;
									}
								}
							}
							linearLayout.addView(ltext);
							break;
						}
					default:
						break;
					}

				}
				myscrollView.addView(linearLayout);
			} else {
				otherCanClick = 0;
			}
		}
	}

	/**
	 * Downloads the bitmap for an ImageView whose tag is {url, fallback drawable id as text}. When
	 * no bitmap is obtained, the fallback drawable is shown instead.
	 */
	class ImageTask extends AsyncTask<ImageView, String, Bitmap> {
		private ImageView iv;
		private Bitmap bitmap;
		private String[] tags;

		@Override
		protected Bitmap doInBackground(ImageView... params) {
			iv = params[0];
			tags = (String[]) iv.getTag();
			Log.i("zhangsan", "url" +tags[0]);
			try {
				URL url = new URL(tags[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				//设置连接超时为10秒
				conn.setConnectTimeout(10 * 1000);
				//得到输入流
				InputStream in = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {

			}
			// Stays null when the connection or decoding fails, which selects the fallback in
			// onPostExecute.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				int width = Tools.dip2px(bitmap.getWidth());
				int height = Tools.dip2px(bitmap.getHeight());
				// A bitmap wider than the screen goes to PublicUtil.matrixBitmap with the screen
				// width as target. One whose dip2px width is below the screen width goes with the
				// converted width. Both use the converted height; otherwise the decoded bitmap is
				// shown as is.
				if (bitmap.getWidth()>widthh) {
					result = PublicUtil.matrixBitmap(bitmap,widthh, height);
				}else if (width<widthh) {
					result = PublicUtil.matrixBitmap(bitmap,width, height);
				}
				iv.setVisibility(View.VISIBLE);
				Drawable drawable = new BitmapDrawable(result);
				iv.setImageDrawable(drawable);
			} else {
				iv.setImageResource(Integer.parseInt(tags[1]));
			}

		}

	}

}
