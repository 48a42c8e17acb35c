/*
 * Shows a news screen with a channel list, a picture-news grid, a weather strip and a channel
 * picker, and loads content for the chosen channel. Every network load runs on a new background
 * thread, stores its result in a field and posts a code to mhandler; the handler then builds the
 * list or grid on the UI thread and dismisses the progress dialog. Shared state lives in static
 * TempData fields (current tid, default tid, news type, list) and in the static showCategory flag,
 * which both the type button and the category view toggle. init must run before any handler
 * message or click, because every callback uses the views and the data service that it assigns.
 */
package com.mimeno.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.R;
import com.mimeno.WeatherReportActivity;
import com.mimeno.adapter.ImageAdapter;
import com.mimeno.adapter.NewsListAdapter;
import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.dataservice.PicNewsParser;
import com.mimeno.entity.MsgInfo;
import com.mimeno.entity.NewsInfo;
import com.mimeno.entity.PicNewsInfo;
import com.mimeno.entity.PicturesManager;
import com.mimeno.entity.TempData;
import com.mimeno.gallery.MXGallery;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;

import java.util.List;
import java.util.Map;

/**
 * 美讯新闻主界面
 * 美讯新闻主界面,以及该界面的控制方法
 */
public class NewsActivity extends Activity
{
	/**
	 * Public and static, like the other static views below, so code outside this class can reach
	 * it, and it is reassigned on each init.
	 */
	public static ListView listView;
	private NewsListAdapter adapter;
	private List<NewsInfo> newsList;
	private IMimeNoDataService mxDataService;
	private Map<Integer, String[]> tabInfos;
	private ProgressDialog refreshDialog;
	/**
	 * Static, so the picker's open or closed state persists across instances of this activity;
	 * true while categoryView is shown in place of the list.
	 */
	public static boolean showCategory = false;
	private GridView gridView;
	private PicNewsParser picParser;
	private Button mbutton;
	private ImageView help, mainwicon;
	private SharedPreferences settings;
	private LinearLayout layout, openweather;
	private List<PicNewsInfo> thumblist;
	private PicturesManager picturesManager;
	private String[] weatherInfo;
	private TextView mainplace, maindegree;
	public static CategoryView categoryView; // 菜单栏
	public static Button type; // 频道Tab按钮
	public static ImageButton refbut; // 刷新

	/**
	 * Created as a field on the UI thread, so background threads can post codes here and have the
	 * views updated on that thread.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) { // 1,4,5,6,7,9,10
			// A success code only closes the dialog; showList and showPic send it after they
			// finish drawing, which ends every refresh cycle started by showRefresh.
			case Config.HANDLER_SUCCESS:
				Config.Log("devalpha", "NewsActivity get message load success");
				if (refreshDialog != null) {
					refreshDialog.dismiss();
				}
				break;
			case Config.HANDLER_SERVERERROR:
				Config.Log("devalpha", "NewsActivity get message load failure");
				if (refreshDialog != null) {
					refreshDialog.dismiss();
				}
				Toast.makeText(NewsActivity.this, R.string.neterror, 2).show();
				break;
			case Config.HANDLER_NETERROR:
				Config.Log("devalpha", "NewsActivity get message load failure");
				if (refreshDialog != null) {
					refreshDialog.dismiss();
				}
				Toast.makeText(NewsActivity.this, R.string.neterror, 2).show();
				break;
			case Config.HANDLER_SHOWLIST: // 展示文字List
				showList();
				break;
			case Config.HANDLER_SHOWPIC:
				picturesManager = new PicturesManager();
				thumblist = picturesManager.getThumblist(NewsActivity.this);
				showPic(thumblist);// 展示图片新闻
				break;
			// Sent after a "more" load. It redraws the appended rows and restores the more button
			// that its click handler had disabled and relabelled.
			case Config.HANDLER_HASMORE:
				adapter.notifyDataSetChanged(); // addmore 完成时
				mbutton.setText(R.string.newsmore); // 将更多按钮等置成原样
				MyTextView myTextview = new MyTextView(NewsActivity.this);
				int colors[] = { 0xffffffff, 0xffffffff, 0xff7d7d7d };
				ColorStateList colorList = myTextview.getColor(colors);
				mbutton.setTextColor(colorList);
				mbutton.setTextSize(17);
				mbutton.setClickable(true);
				break;
			// Removes the footer that holds the more button, so the user cannot request another
			// page.
			case Config.HANDLER_NOMORE:
				listView.removeFooterView(layout); // 当没有更多时，移除无用的footer view
				listView.postInvalidate();
				break;
			}
		}
	};

	/**
	 * Reloads the list when the heartbeat-finished broadcast arrives, but only while the default
	 * channel is on screen, so other channels are not replaced.
	 */
	BroadcastReceiver refreshList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Config.Log("devalpha", "NewsActivity receive heartbeat finish broadcast");
			if (TempData.tid.equals(TempData.defaultTid)) {
				Config.Log("devalpha", "NewsActivity is default chanel, refresh the list");
				// The load runs off the UI thread, and the result reaches the screen through the
				// SHOWLIST message.
				new Thread(new Runnable() {
					public void run() {
						newsList = mxDataService.getNewsList(NewsActivity.this, TempData.tid);
						mhandler.sendEmptyMessage(Config.HANDLER_SHOWLIST);
					}
				}).start();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		init();
		// Registered after init, because onReceive reads mxDataService; onDestroy unregisters it.
		registerReceiver(refreshList, new IntentFilter(Config.BROADCAST_HEARTBEAT_FINISH)); // 注册更新新闻列表广播接收器
		// The pre-fetch runs once: the flag is cleared after it completes, so later creations skip
		// it.
		if (TempData.hasPreget) {
			new Thread(new Runnable() {
				public void run() {
					mxDataService.doPreGet(NewsActivity.this, null);
					TempData.hasPreget = false;
				}
			}).start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header reflects any change made in the weather screen. It
		// reads the first parsed weather row and uses index 2 as the place, 5 as the degree and 3
		// as a numeric icon code.
		weatherInfo = mxDataService.getParsedMap(NewsActivity.this, "weather").get(0);
		mainplace.setText(weatherInfo[2]);
		maindegree.setText(weatherInfo[5]);
		mainwicon.setImageResource(mxDataService.getSmallWeatherIcon(Integer.parseInt(weatherInfo[3])));
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// 初始化模型
		mxDataService = new MimeNoDataService();
		// 获得news标签列表
		tabInfos = mxDataService.getParsedMap(this, "tab");
		// 获得第一个的Channel的新闻列表
		newsList = mxDataService.getNewsList(NewsActivity.this, tabInfos.get(0)[0]);
		// The first tab row gives the starting channel: index 0 is its tid and index 2 its type
		// name. It also becomes the default tid that later code compares against.
		TempData.newsType = tabInfos.get(0)[2]; // 记录当前频道号,和当前新闻类型
		TempData.tid = tabInfos.get(0)[0];
		TempData.defaultTid = tabInfos.get(0)[0]; // 保存Default Tid
		settings = getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);// 保存在设置中
		// Persists the default tid under "defaulttid" in the private preferences.
		settings.edit().putString("defaulttid", tabInfos.get(0)[0]).commit();

		TempData.newsList = newsList;

		mainwicon = (ImageView) findViewById(R.id.mainwicon);
		mainplace = (TextView) findViewById(R.id.mainplace);
		maindegree = (TextView) findViewById(R.id.maindegree);

		openweather = (LinearLayout) findViewById(R.id.openweather);
		openweather.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent weather = new Intent(NewsActivity.this, WeatherReportActivity.class);
				startActivity(weather);
			}
		});

		help = (ImageView) findViewById(R.id.help);
		// The help overlay appears until it is tapped once; the stored flag defaults to true.
		if (settings.getBoolean("newshelp", true)) {
			Config.Log("devalpha", "NewsActivity show help");
			help.setVisibility(View.VISIBLE);
		}

		help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				help.setVisibility(View.GONE); // 消除help ,并将status保存
				settings.edit().putBoolean("newshelp", false).commit(); // 记住该help状态
				Config.Log("devalpha", "NewsActivity help onclicked save status");
			}
		});

		type = (Button) findViewById(R.id.type); // News主频道Tab按钮
		type.setBackgroundResource(R.drawable.but_type1_bg);
		type.setText(tabInfos.get(0)[2]);
		// Toggles between the channel picker and the list. The refresh button is hidden while the
		// picker is open, and showCategory is flipped after the views change, so it describes the
		// new state.
		type.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!showCategory) {
					categoryView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					type.setBackgroundResource(R.drawable.but_type2_bg);
					refbut.setVisibility(View.GONE);
				} else {
					categoryView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					type.setBackgroundResource(R.drawable.but_type1_bg);
					refbut.setVisibility(View.VISIBLE);
				}
				showCategory = !showCategory;
				Config.Log("devalpha", "NewsActivity isShowCategory " + showCategory);
			}
		});

		refbut = (ImageButton) findViewById(R.id.refbut); // 刷新按钮
		refbut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 刷新,显示刷新VIEW
				showRefresh();
				// The default channel reloads through a heartbeat and a local list read. Type id
				// "3" marks picture channels, which go through the picture parser and SHOWPIC. Any
				// other channel fetches a message request and uses the first element of the result
				// as the list.
				if (TempData.tid.equals(TempData.defaultTid)) {
					// Flips the shared fresh flag on each manual refresh of the default channel.
					TempData.fresh = !TempData.fresh;
					new Thread(new Runnable() {
						@Override
						public void run() {
							mxDataService.doHeartBeat(NewsActivity.this, mhandler);
							newsList = mxDataService.getNewsList(NewsActivity.this, TempData.tid);
							mhandler.sendEmptyMessage(Config.HANDLER_SHOWLIST);
						}
					}).start();
				} else {
					if ("3".equals(TempData.newsTypeId)) {// 当是图片新闻时使用picparser
						new Thread(new Runnable() {
							@Override
							public void run() {
								picParser = new PicNewsParser(NewsActivity.this);
								mxDataService.parsePicNews(NewsActivity.this, TempData.tid, mhandler, picParser);
								mhandler.sendEmptyMessage(Config.HANDLER_SHOWPIC);
							}
						}).start();
					} else {
						// 获得指定的channel的新闻列表
						new Thread(new Runnable() {
							@Override
							public void run() {
								MsgInfo msgInfo = new MsgInfo(NewsActivity.this, TempData.tid);
								// The first element of getMsg's result is cast to the news list.
								newsList = (List<NewsInfo>) mxDataService.getMsg(NewsActivity.this, msgInfo.getRequestStr(), TempData.tid, mhandler)
										.get(0);
								mhandler.sendEmptyMessage(Config.HANDLER_SHOWLIST);
							}
						}).start();
					}
				}
			}
		});

		categoryView = (CategoryView) findViewById(R.id.category);
		categoryView.setOnRefreshListener(new CategoryView.OnRefreshListener() {
			// A non-null tid starts a load for that channel. A null tid comes from the picker's
			// center button and only redraws data already held.
			public void refresh(final String tid) {
				if (tid != null) {
					// 显示刷新View
					showRefresh();
					// Picks the load path from TempData.newsTypeId, not from the tid, so picture
					// channels take the SHOWPIC route.
					if (!"3".equals(TempData.newsTypeId)) {
						if (tid.equals(TempData.defaultTid)) { // 指定的tid为Default
							new Thread(new Runnable() {
								@Override
								public void run() {
									newsList = mxDataService.getNewsList(NewsActivity.this, tid);
									mhandler.sendEmptyMessage(Config.HANDLER_SHOWLIST);
								}
							}).start();
						} else { // 普通的tid
							// 获得指定的channel的新闻列表
							new Thread(new Runnable() {
								@Override
								public void run() {
									MsgInfo msgInfo = new MsgInfo(NewsActivity.this, tid);
									newsList = (List<NewsInfo>) mxDataService.getMsg(NewsActivity.this, msgInfo.getRequestStr(), tid, mhandler).get(0);
									Config.Log("devalpha", "NewsActivity chanel tid " + tid + " has "
											+ (newsList == null ? 0 : newsList.size()) + " news");
									mhandler.sendEmptyMessage(Config.HANDLER_SHOWLIST);
								}
							}).start();
						}
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								picParser = new PicNewsParser(NewsActivity.this);
								mxDataService.parsePicNews(NewsActivity.this, tid, mhandler, picParser);
								mhandler.sendEmptyMessage(Config.HANDLER_SHOWPIC);
							}
						}).start();
					}
					// Runs at once on the UI thread, before the background load finishes.
					type.setText(TempData.newsType);
				} else { // 当新闻分类中的中部按钮被点击,此时不用刷新,只需要显示已有的信息
					Config.Log("devalpha", "NewsActivity center button is clicked newsTypeId " + TempData.newsTypeId);
					if (!"3".equals(TempData.newsTypeId)) {
						mhandler.sendEmptyMessage(Config.HANDLER_SHOWLIST);
					} else {
						mhandler.sendEmptyMessage(Config.HANDLER_SHOWPIC);
					}
				}
				// Changes only the button background and the flag; the visibility of categoryView
				// and listView is not changed here.
				if (!showCategory) {
					type.setBackgroundResource(R.drawable.but_type2_bg);
				} else {
					type.setBackgroundResource(R.drawable.but_type1_bg);
				}
				showCategory = !showCategory;
				Config.Log("devalpha", "NewsActivity isShowCategory " + showCategory);
			}
		});

		// 显示新闻list
		listView = (ListView) findViewById(R.id.newslist);
		// Built from TempData.newsList, which init set to the first channel's list just above.
		adapter = new NewsListAdapter(NewsActivity.this, TempData.newsList);
		mxDataService.checkImsg(this, TempData.tid, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				int headerViewCount = listView.getHeaderViewsCount();
				// Converts the list position to a data index by subtracting header rows. For
				// example, with one header, position 3 maps to newsList index 2. Header and footer
				// clicks fall outside the range and are ignored.
				if (position - headerViewCount >= 0 && position - headerViewCount < newsList.size()) {
					// Marks the item as read and clears its top marker before redrawing, so the
					// row changes as soon as it is tapped.
					newsList.get(position - listView.getHeaderViewsCount()).setIsread("1");
					newsList.get(position - listView.getHeaderViewsCount()).setTop("null"); // 如果是Top新闻
																							// 点击后去除
					mxDataService.setHasRead(NewsActivity.this, newsList.get(position - listView.getHeaderViewsCount()).getId());
					adapter.notifyDataSetChanged();
					NewsInfo newsInfo = newsList.get(position - headerViewCount);
					TempData.tid.equals(TempData.defaultTid);
					Intent intent = new Intent(NewsActivity.this, NewsBodyActivity.class);
					Bundle bundle = new Bundle();
					// Passes the channel, URL, lo value, message id and read state to the body
					// screen as string extras.
					bundle.putString("channelId", newsInfo.getTid());// 设置channel id
					bundle.putString("url", newsInfo.getUrl());
					bundle.putString("lo", newsInfo.getLo());
					bundle.putString("id", newsInfo.getMsgid() + ""); // 设置具体新闻id
					bundle.putString("isRead", newsInfo.getIsread());
					intent.putExtras(bundle);
					startActivity(intent);
					mxDataService.saveOpened(NewsActivity.this, newsList.get(position - listView.getHeaderViewsCount())); // 保存已读
					Config.Log("devbeta", "url=" + newsInfo.getUrl() + "id=" + newsInfo.getMsgid());
					Config.Log("devalpha",
							"NewsActivity newslist " + newsList.get(position - listView.getHeaderViewsCount()).getId() + " clicked");
				}
			}
		});

		gridView = (GridView) findViewById(R.id.picnews); // 图片新闻
		gridView.setPadding(5, 2, 0, 2);
		gridView.setColumnWidth(98);
		int columncount = 4;
		// The column count follows the screen width: below 300 gives 2, below 700 gives 3,
		// otherwise 4. For example, a width of 480 gives 3 columns.
		if (TempData.screenWidth < 300) {
			columncount = 2;
		} else if (TempData.screenWidth < 700) {
			columncount = 3;
		}
		gridView.setNumColumns(columncount);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewsActivity.this, MXGallery.class);
				intent.putExtra("index", 0);
				// Main, 当进入图片画廊时,传入图片文章的数组
				List<List<PicNewsInfo>> picnewsList = picturesManager.getPictureList(NewsActivity.this);
				if (picnewsList != null) {
					// The grid shows entries in reverse order, so position p maps to index
					// size-1-p. For example, with 5 groups, position 0 opens the last group, index
					// 4.
					List<PicNewsInfo> picList = picnewsList.get(picnewsList.size() - 1 - position);
					String[] imageUrl = new String[picList.size()]; // a.处理图片画廊
					String[] mytextStrings = new String[picList.size()]; // b.处理图片的新闻文字
					String[] mytitleStrings = new String[picList.size()];
					String[] idStrings = new String[picList.size()]; // c.图片新闻id
					if (picList != null) {
						for (int i = 0; i < picList.size(); i++) {
							imageUrl[i] = picList.get(i).getUrl(); // a.处理图片画廊
							mytextStrings[i] = picList.get(i).getTxt(); // b.处理图片画廊
							// Each picture in a group gets the same title and id, taken from the
							// thumbnail at the mirrored position.
							mytitleStrings[i] = thumblist.get(thumblist.size() - 1 - position).getTxt();
							idStrings[i] = thumblist.get(thumblist.size() - 1 - position).getId(); // c.图片新闻id
						}
					}
					// Reads imageUrl[0], so this line expects the group to hold at least one
					// picture.
					Config.Log("devalpha", "NewsActivity has " + picList.size() + " pictures url " + imageUrl[0]);
					intent.putExtra("imageurl", imageUrl); // 处理图片画廊
					intent.putExtra("mytext", mytextStrings); // 处理图片的新闻文字
					intent.putExtra("mytitle", mytitleStrings);
					intent.putExtra("id", idStrings); // 图片新闻id
					startActivity(intent);
					// Records the opened thumbnail entry through saveOpened.
					mxDataService.saveOpened(NewsActivity.this, thumblist.get(thumblist.size() - 1 - position)); // 保存已读
				}
			}
		});
	}

	/**
	 * News中的长久点击事件.支持阅读,收藏,转发.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each menu choice only logs and returns true to mark the item as handled; unknown ids
		// return false so the framework can handle them.
		switch (item.getItemId()) {
		case Config.MENU_ITEM_READ:
			Config.Log("devalpha", "NewsActivity onContextItemSelected read");
			return true;
		case Config.MENU_ITEM_FAV:
			Config.Log("devalpha", "NewsActivity onContextItemSelected store");
			return true;
		case Config.MENU_ITEM_TJ:
			Config.Log("devalpha", "NewsActivity onContextItemSelected forward");
			return true;
		}
		return false;
	}

	/**
	 * news 刷新
	 */
	public void showRefresh() {
		// Hides both the list and the grid while loading; showList or showPic makes the matching
		// one visible again.
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		// A new dialog is created on each call and stored in refreshDialog, which the handler
		// dismisses; the user can also cancel it.
		refreshDialog = new ProgressDialog(this);
		refreshDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprocess));
		refreshDialog.setMessage("加载中 ...");
		refreshDialog.setIndeterminate(true);
		refreshDialog.setCancelable(true);
		refreshDialog.show();
	}

	/**
	 * 功能：根据newsList展示文字List
	 */
	private void showList() {
		refbut.setVisibility(View.VISIBLE);
		// Publishes the loaded list to TempData even when it is empty.
		TempData.newsList = newsList;
		// An empty result keeps the old adapter and the old footer, shows the network-error toast,
		// and still sends SUCCESS so the dialog closes.
		if (newsList.size() != 0) { // 当确实更新了News
			type.setText(TempData.newsType); // 更新频道名称
			try {
				// On the first call layout is still null; any exception from the removal is
				// ignored.
				listView.removeFooterView(layout); // 移除旧的footer view
			} catch (Exception e) {
			}
			adapter = new NewsListAdapter(NewsActivity.this, TempData.newsList);
			// A new footer and a new more button are built on each call, which replaces the ones
			// used by the HASMORE handler.
			layout = new LinearLayout(NewsActivity.this); // 增加更多按钮
			LinearLayout.LayoutParams mbparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mbutton = new Button(NewsActivity.this); // mbutton=more button
			mbutton.setText(R.string.newsmore);
			mbutton.setBackgroundResource(R.drawable.tagslist_bg);
			mbutton.setTextColor(0xff888888);
			mbutton.setGravity(Gravity.CENTER);
			mbutton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { // 更多点击按钮处理
					// Disables the button while a page loads; the HASMORE handler enables it
					// again.
					mbutton.setText(R.string.newsloading);
					mbutton.setClickable(false);
					new Thread(new Runnable() {
						public void run() {
							MsgInfo msgInfo = new MsgInfo(NewsActivity.this, TempData.tid);
							final StringBuffer createdate = new StringBuffer();
							try {
								// The current time in milliseconds, turned into a string, is
								// passed to getMoreMsg as the create date.
								createdate.append(System.currentTimeMillis());
							} catch (Exception e) {
								e.printStackTrace();
							}
							final List<NewsInfo> templist = mxDataService.getMoreMsg(NewsActivity.this, msgInfo.getMoreStr(), TempData.tid,
									mhandler, createdate.toString());
							if (templist != null && templist.size() != 0) {
								Config.Log("devalpha", "NewsActivity getmore has " + templist.size() + " news");
								// Appended on the UI thread, ahead of checkMore's message below.
								runOnUiThread(new Runnable() {
									public void run() {
										for (int i = 0; i < templist.size(); i++) {
											newsList.add(templist.get(i));
										}
									}
								});
							}
							Config.Log("devalpha", "NewsActivity listsize " + TempData.newsList.size());
							// Called after the append has been queued, whether or not any items
							// were returned.
							mxDataService.checkMore(mhandler);
						}
					}).start();
				}
			});
			layout.addView(mbutton, mbparams);
			layout.setGravity(Gravity.CENTER);
			// 没有更多
			mxDataService.checkMore(mhandler);
			// The footer is added only for a channel that is not the default and when TempData.ret
			// is not "-1".
			if (!TempData.tid.equals(TempData.defaultTid)) {
				if (!"-1".equals(TempData.ret)) {// 提供了更多功能
					Config.Log("devalpha", "NewsActivity not default channel " + TempData.tid + " has more");
					listView.addFooterView(layout);
				} else {// 当不是default tid且没有more
					Config.Log("devalpha", "NewsActivity default channel " + TempData.tid + " has no more");
				}
			} else {
				Config.Log("devalpha", "NewsActivity default channel " + TempData.tid + " has no more");
			}
			// Runs before setAdapter, with the list view of the current channel.
			mxDataService.checkImsg(this, TempData.tid, listView);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			Toast.makeText(NewsActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
		}
		// Closes the dialog opened by showRefresh; the empty-list branch reaches this line too.
		mhandler.sendEmptyMessage(Config.HANDLER_SUCCESS);
	}

	/**
	 * 功能：根据List展示Pic News
	 * 
	 * @param thumblist
	 */
	private void showPic(List<PicNewsInfo> thumblist) {
		Config.Log("devalpha", "NewsActivity Show picture news, there are " + (thumblist == null ? 0 : thumblist.size())
				+ " news");
		refbut.setVisibility(View.VISIBLE);

		// A null thumbnail list leaves the grid hidden, since showRefresh already hid it, and the
		// dialog still closes.
		if (thumblist != null) {
			ImageAdapter imageAdapter = new ImageAdapter(this, thumblist);
			gridView.setAdapter(imageAdapter);
			gridView.setVisibility(View.VISIBLE);
		}
		mhandler.sendEmptyMessage(Config.HANDLER_SUCCESS);
	}

	/**
	 * News设置了Category的调用框，点击后隐藏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Config.Log("devalpha", "NewsActivity onKeyDown");
		// Back closes the picker if it is open, restoring the list, the button background and the
		// refresh button. Otherwise it calls exitMimeNo.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!showCategory) {
				Config.Log("devalpha", "NewsActivity onKeyDown showCategory " + showCategory + " exitMimeNo");
				mxDataService.exitMimeNo(this);
			} else {
				categoryView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				type.setBackgroundResource(R.drawable.but_type1_bg);
				refbut.setVisibility(View.VISIBLE);
				showCategory = !showCategory;
				Config.Log("devalpha", "NewsActivity onKeyDown showCategory " + showCategory + " return Main");
			}
		}
		// Back is always consumed here, and super never sees it; every other key goes to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
