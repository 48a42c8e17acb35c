/*
 * Turns a heartbeat XML response, streamed through SAX callbacks, into stored client state: flat
 * settings go to SharedPreferences, and channel, interstitial, weather and "at" lists are built up
 * as "<->"/"<item>"/"<imsg>" delimited strings. The items buffer is shared by the tab, w and imsg
 * elements, and the flags isAt, isChanel and isImsgs decide where a nested item or tab element
 * goes. Each msg element is inserted straight into meixunlist, replacing an older row with the
 * same msgid. endDocument closes the database helper opened in the constructor, so one instance
 * serves exactly one parse.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;
import com.mimeno.utils.IUtils;
import com.mimeno.utils.Utils;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the heartbeat response. Attribute values go straight into the SharedPreferences
 * "mimenoPrefs", each msg element becomes a row in meixunlist, and endDocument trims that table.
 */
public class HeartBeatParser extends DefaultHandler {
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Built per msg element, in matching order: quoted column names, "?" placeholders and the
	 * bound values.
	 */
	private StringBuffer dbKey;
	private StringBuffer dbValue;
	private Vector<String> dbArgs;
	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase db;
	/**
	 * Shared accumulator, cleared when a channel tab, imsgs or weather element ends.
	 */
	private StringBuffer items;
	/**
	 * Channels that carry a def attribute; these are put ahead of items when the tab string is
	 * saved.
	 */
	private StringBuffer defChannel;
	private Vector<String[]> atVector;
	private boolean isAt;
	private boolean isChanel;
	private boolean isImsgs;
	private boolean isImsg;
	private boolean hideImsgs;
	private IUtils utils;
	private IMimeNoDataService mxDataService;
	private Context context;
	/**
	 * Incremented once per inserted msg; endDocument later reuses it as a deletion count.
	 */
	private int newsCount;
	private String msgid;
	/**
	 * The database opened here stays open for the whole parse and is closed in endDocument.
	 */
	public HeartBeatParser(Context _context) {
		super();
		Config.Log("dev_tag", "HeartBeatParser create ....");
		settings = _context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		mOpenHelper = new DatabaseHelper(_context);
		db = mOpenHelper.getReadableDatabase();
		items = new StringBuffer();
		defChannel = new StringBuffer();
		utils = new Utils();
		mxDataService = new MimeNoDataService();
		context = _context;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Only the listed attribute names are stored, and each is committed on its own as it is
		// read.
		if ("resp".equals(localName)) {
			// 保存心跳间隔
			for (int index = 0; index < attributes.getLength(); index++) {
				String Key = attributes.getLocalName(index);
				String Value = attributes.getValue(Key);
				if("tabid".equals(Key)){
					editor.putString("tabid", Value).commit();
				}
				if ("nextspan".equals(Key)) {
						editor.putString("heartbeatspan", Value)
								.commit();
						Config.Log("dev_tag","HearBeatParser next heartbeat span is "+Value);
				}
				// 获取最新向服务器索取新闻列表的参数值
				if ("msgstamp".equals(Key)){
					editor.putString("msgstamp", Value).commit();
				}
				// 获取最新向服务器索取插播的参数值
				if ("imsgstamp".equals(Key)){
					editor.putString("imsgstamp", Value).commit();
				}
				if ("nc".equals(Key)){
					editor.putString("nc", Value).commit();
					// An nc of "1" also sends broadcast Config.HAVE_NEW.
					if("1".equals(Value)){
						//发广播通知
						Intent newsDel = new Intent(Config.HAVE_NEW);
						context.sendBroadcast(newsDel);
					}
				}
			}
		} else if ("at".equals(localName)) {
			isAt = true;
			atVector = new Vector<String[]>();
		} else if ("tab".equals(localName)) {
			// A tab with no attributes opens the channel list. A tab with attributes only counts
			// inside imsgs, where tid="5" starts a group by appending "5<-><imsg>".
			if (attributes.getLength() == 0) {
				isChanel = true;
			} else {
				if (isImsgs) {
					for (int index = 0; index < attributes.getLength(); index++) {
						String Key = attributes.getLocalName(index);
						String Value = attributes.getValue(Key);
						if ("tid".equals(Key)) {
							items.append(Value);
							items.append("<->");
							items.append("<imsg>");// 把插播的频道id写入的菜单列表中
						} else if ("em".equals(Key)
								&& "1".equals(Value)) {// 用来控制是否隐藏插播
							hideImsgs = true;
						}
					}
				}
			}
		} else if ("item".equals(localName)) {
			// isAt is checked first, so an item inside an at element is never treated as a
			// channel. Any attribute that is missing leaves a null slot, which StringBuffer.append
			// writes as the text "null".
			if (isAt) {
				String[] atstr = new String[6];
				for (int index = 0; index < attributes.getLength(); index++) {
					String Key = attributes.getLocalName(index);
					String Value = attributes.getValue(Key);
					if ("id".equals(Key))
						atstr[0] = Value;
					else if ("txt".equals(Key))
						atstr[1] = Value;
					else if ("ds".equals(Key)) {
						atstr[2] = Value;
					} else if ("io".equals(Key))
						atstr[3] = Value;
					else if ("ic".equals(Key))
						atstr[4] = Value;
					else if ("co".equals(Key))
						atstr[5] = Value;
				}
				atVector.addElement(atstr);
			} else if (isChanel) {
				String[] tabitem = new String[7];
				for (int index = 0; index < attributes.getLength(); index++) {
					String Key = attributes.getLocalName(index);
					String Value = attributes.getValue(Key);
					if ("id".equals(Key))
						tabitem[0] = Value;
					else if ("type".equals(Key))
						tabitem[1] = Value;
					else if ("txt".equals(Key))
						tabitem[2] = Value;
					else if ("isshow".equals(Key)) {// 频道是否默认显示
						tabitem[3] = Value;
					} else if ("canorder".equals(Key)) {// 是否允许订阅
						tabitem[4] = Value;
					} else if ("icon".equals(Key))
						tabitem[5] = Value;
					else if ("def".equals(Key))
						tabitem[6] = Value;
				}
				// A def attribute with any value, even an empty one, routes the channel to
				// defChannel.
				if (tabitem[6] == null) {// 处理非默认频道
					for (int i = 0; i < tabitem.length; i++) {
						items.append(tabitem[i]);
						items.append("<->");
					}
					items.append("<item>");
				} else {// 处理默认频道
					for (int i = 0; i < tabitem.length; i++) {
						defChannel.append(tabitem[i]);
						defChannel.append("<->");
					}
					defChannel.append("<item>");
				}
			}
		} else if ("msgs".equals(localName)) {
			// Every attribute is copied under its own name; hasPreget is set only when msgs has at
			// least one attribute.
			for (int index = 0; index < attributes.getLength(); index++) {
				String Key = attributes.getLocalName(index);
				String Value = attributes.getValue(Key);
				editor.putString(Key, Value).commit();
				TempData.hasPreget = true;
			}
		} else if ("msg".equals(localName)) {
			dbKey = new StringBuffer();
			dbValue = new StringBuffer();
			dbArgs = new Vector<String>();
			msgid = null;
			for (int index = 0; index < attributes.getLength(); index++) {
				String Key = attributes.getLocalName(index);
				String Value = attributes.getValue(Key);
				// The quote replacement applies to all attribute values, so readers of these
				// columns get "!~" in place of "'".
				Value = Value.replace("\'", "!~"); // 替换单引号
				// from and id are stored under the columns from1 and msgid; any other attribute
				// name is used as a column name as it stands, so it must exist in meixunlist.
				if("from".equals(Key))
					preSQLStr("from1", Value);
				else if("id".equals(Key)){
					preSQLStr("msgid", Value);
					msgid = Value;
				}else
					preSQLStr(Key, Value);
			}
			// created comes last and has no comma, which closes the trailing commas preSQLStr
			// left. For example, id="9" title="x" gives columns "msgid","title",created with
			// values ?,?,?.
			dbKey.append("created");
			dbValue.append("?");
			// If getDateTime throws, the row is stored with an empty created value.
			String created = "";
			try {
				created = String.valueOf(utils.getDateTime(
						"MM.dd'-'HH:mm", System.currentTimeMillis()));
			} catch (Exception e) {
				Config.Log("dev_tag", "HearBeatParser startElement has Exception "+e.toString());
			}
			dbArgs.add(created);
			String sql = "insert into " + "meixunlist" + "("
					+ dbKey.toString() + ")values(" + dbValue.toString() + ")";
			String checkmsg = "select count(*)" + " from "
					+ "meixunlist" + " where msgid" + " =?"
					+ " and " + "tid" + " =?";
			// The duplicate check matches on the defaulttid preference, not on any tid attribute
			// of the msg. With no id attribute, msgid is null and String.valueOf makes it the text
			// "null".
			String[] checkArgs = new String[]{ String.valueOf(msgid),
					settings.getString("defaulttid", "") };
			Cursor msgCursor = db.rawQuery(checkmsg, checkArgs);
			// count(*) always returns exactly one row, so reading column 0 after moveToNext is
			// valid.
			msgCursor.moveToNext();
			if(msgCursor.getInt(0) > 0){
				db.execSQL("delete from "+"meixunlist"+" where msgid=? and "+"tid"+" =?", checkArgs);
				Config.Log("dev_tag", "HearBeatParser this news has saved delete the old");
			}
			msgCursor.close();
			db.execSQL(sql, dbArgs.toArray());
			newsCount++;
		} else if ("w".equals(localName)) {
			// The 13 weather fields keep a fixed slot order; the list is saved when the weather
			// element ends.
			String w[] = new String[13];
			for (int index = 0; index < attributes.getLength(); index++) {
				String key = attributes.getLocalName(index);
				String value = attributes.getValue(key);
				if ("time".equals(key))
					w[0] = value;
				else if ("date".equals(key))
					w[1] = value;
				else if ("city".equals(key))
					w[2] = value;
				else if ("icon".equals(key))
					w[3] = value;
				else if ("desc".equals(key))
					w[4] = value;
				else if ("degree".equals(key))
					w[5] = value;
				else if ("wind".equals(key))
					w[6] = value;
				else if ("radiation".equals(key))
					w[7] = value;
				else if ("cleancard".equals(key))
					w[8] = value;
				else if ("clothe".equals(key))
					w[9] = value;
				else if ("gm".equals(key))
					w[10] = value;
				else if ("citycode".equals(key))
					w[11] = value;
				else if ("day".equals(key))
					w[12] = value;
			}
			for (int i = 0; i < w.length; i++) {
				items.append(w[i]);
				items.append("<->");
			}
			items.append("<item>");
		} else if ("imsgs".equals(localName)) {
			isImsgs = true;
		} else if ("imsg".equals(localName)) {
			isImsg = true;
			// Fields are appended in slot order and closed with "<imsg>", so they sit inside the
			// group opened by the enclosing tab's tid.
			String[] tabitem = new String[7];
			for (int index = 0; index < attributes.getLength(); index++) {
				String Key = attributes.getLocalName(index);
				String Value = attributes.getValue(Key);
				if ("id".equals(Key))
					tabitem[0] = Value;
				else if ("title".equals(Key))
					tabitem[1] = Value;
				else if ("url".equals(Key))
					tabitem[2] = Value;
				else if ("img".equals(Key))
					tabitem[3] = Value;
				else if ("type".equals(Key)) {
					tabitem[4] = Value;
				} else if ("lo".equals(Key)) {
					tabitem[5] = Value;
				} else if ("ce".equals(Key)) {
					tabitem[6] = Value;
				}
			}
			for (int i = 0; i < tabitem.length; i++) {
				items.append(tabitem[i]);
				items.append("<->");
			}
			items.append("<imsg>");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tab".equals(localName)) {
			// Default channels are written first, then the rest, under the key "tab"; both buffers
			// are cleared so the imsgs section starts empty.
			if (isChanel) {
				defChannel.append(items);
				editor.putString("tab", defChannel.toString()).commit();
				items.delete(0, items.length());
				defChannel.delete(0, defChannel.length());
				isChanel = false;
				return;
			} else if (isImsgs) {
				// Inside imsgs, the end of each tab closes its group with "<item>".
				items.append("<item>");
			}
		}else if("imsgs".equals(localName)){
			Config.Log("dev_tag","HeartBeatParser to save imsg "+items.toString());
			// The list is saved only if a hide flag or at least one imsg was seen. Otherwise the
			// stored "imsgs" value is kept, though items is cleared either way.
			if(hideImsgs){
				editor.putString("imsgs", items.toString()).commit();
				Config.Log("dev_tag","HearBeatParser get server to hide imsg");
			}else if(isImsg){
				editor.putString("imsgs", items.toString()).commit();
				Config.Log("dev_tag","HearBeatParser imsgs get server to save new imsg");
			}
			items.delete(0, items.length());
			isImsg = false;
			isImsgs = false;
		} else if ("at".equals(localName)) {
			StringBuffer at = new StringBuffer();
			int len = atVector.size();
			// Unlike the other lists, separators go only between fields and entries. Two entries
			// join as "a<->…<->f<item>g<->…<->l", with no trailing marker.
			for (int i = 0; i < len; i++) {
				int slen = atVector.elementAt(i).length;
				for (int s = 0; s < slen; s++) {
					at.append((atVector.elementAt(i))[s]);
					if (s < slen - 1)
						at.append("<->");
				}
				if (i < len - 1)
					at.append("<item>");
			}
			// An empty at element leaves the previously stored "at" value in place.
			if (at.length() > 0)
				editor.putString("at", at.toString()).commit();
			isAt = false;
			atVector.clear();
		} else if ("weather".equals(localName)) {
			editor.putString("weather", items.toString()).commit();
			items.delete(0, items.length());
		}
	}

	/**
	 * A column name is wrapped in double quotes and any embedded quote is doubled, so a"b becomes
	 * "a""b". The value itself is only ever bound as a parameter.
	 */
	private void preSQLStr(String key, String value) {
		dbKey.append("\"");
		dbKey.append(key.replace("\"", "\"\""));
		dbKey.append("\"");
		dbKey.append(",");
		dbValue.append("?");
		dbValue.append(",");
		dbArgs.add(value);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Flushes the editor once more after all the per-key commits made during the parse.
		editor.commit();
		Config.Log("dev_tag","HeartBeatParser has "+newsCount+" new news");
		String queryTopNewsNum = "select _id from meixunlist where tid=? and top='1'";
		Cursor cursor = db.rawQuery(queryTopNewsNum, new String[]{ settings.getString("defaulttid", "") });
		Config.Log("dev_tag","RegisterParser now has "+cursor.getCount()+" top news");
		String update_sql = "";
		// Keeps at most three top rows. For example, 5 found for defaulttid clears top on the 5-3=2
		// oldest of them. newsCount is reused from here on, so the log above is its last use as the
		// inserted-message count.
		if(cursor.getCount() > 3){
			newsCount = cursor.getCount() - 3;
			Config.Log("dev_tag","RegisterParser has new top news delete old");
			update_sql = "update meixunlist set top=null where _id in (select _id from meixunlist where tid=? and top='1' order by _id limit "+newsCount+")";
			Config.Log("dev_tag","RegisterParser update top news sql "+update_sql);
			db.execSQL(update_sql, new Object[]{ settings.getString("defaulttid", "") });
		}
		cursor.close();
		// 计算之前的新闻数量，本地只保存最新的120条,如果大于120条，则删除
		String sql = "select _id from meixunlist where tid=?";
		Cursor newsCursor = db.rawQuery(sql, new String[]{ settings.getString("defaulttid", "") });
		// The excess is counted per defaulttid. For example, 130 rows against a limit of 120 gives
		// 10, and that count goes to the image, pre-get and list deletions, in that order.
		if(newsCursor.getCount()>Config.NEWS_COUNT){
			newsCount = newsCursor.getCount() - Config.NEWS_COUNT;
			Config.Log("dev_tag","HeartBeatParser news count "+newsCursor.getCount()+">120 we should delete "+newsCount+" news");
			//删除缓存的图片
			mxDataService.delImageCache(context, settings.getString("defaulttid", ""), false,newsCount);
			//删除预加载缓存的正文
			mxDataService.delPreGet(context, settings.getString("defaulttid", ""), false,newsCount);
			//删除新闻列表
			mxDataService.delNewsList(context, settings.getString("defaulttid", ""), false,newsCount);
		}
		newsCursor.close();
		// After this close the database is unusable, so the parser cannot handle a second
		// document.
		mOpenHelper.close();
		//发送心跳结束的广播
		Intent intent = new Intent(Config.BROADCAST_HEARTBEAT_FINISH);
		// Sent only after every preference and database write above has finished.
		context.sendBroadcast(intent);
	}
}
