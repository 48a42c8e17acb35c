/*
 * Turns a server response read by SAX into stored client state. The resp element's attributes go
 * straight to preferences and static settings. Channel, picture-news, weather and at lists build
 * up in shared buffers and are written to a preference when their closing element arrives. Each
 * msg element becomes a row inserted at once. Flags set in startElement tell later item and tab
 * elements which list they belong to, so results depend on the element nesting. endDocument trims
 * stored news for the default tid once "hasreg" is already set, or otherwise sets it when ret is
 * not "-1", then signals the handler.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the register response. It writes attribute values into the "mimenoPrefs"
 * preferences, into static fields of TempData and Config, and into the meixunlist table.
 * List-style values are stored as flat strings: fields are joined by "<->" and each record ends
 * with "<item>" or "<imsg>".
 */
public class RegisterParser extends DefaultHandler {
	/**
	 * Shared buffer for channel items without def, imsg records, picture-news tab tids and weather
	 * days. Each list is flushed to a preference when its closing element ends, and the buffer is
	 * then emptied, so these lists must not overlap in the document.
	 */
	private StringBuffer items;
	/**
	 * Holds channel items that carry a def attribute. At the channel tab's end it is written ahead
	 * of items, so default channels come first in the stored "tab" string.
	 */
	private StringBuffer defChannel;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private DatabaseHelper mOpenHelper;
	/**
	 * isAt and isImsgs are true between the start and end of their elements. isChanel is set by an
	 * attribute-less tab. hideImsgs is set by em="1" and never cleared. hasSaved stops any tid
	 * after the first one from becoming defaulttid.
	 */
	private boolean isImsg, isChanel, isImsgs, hideImsgs, hasSaved, isAt;
	private String key, value;
	private String msgid;
	private Handler handler;
	private Vector<String[]> atVector;
	private IMimeNoDataService mxDataService;
	private Context context;
	private int newsCount;
	/**
	 * Column list, placeholder list and bound values for the current msg insert, recreated at each
	 * msg start.
	 */
	private StringBuffer dbKey, dbValue;
	private ArrayList<Object> dbArgs;
	/**
	 * Stays null when getDB throws, since the exception is only printed.
	 */
	private SQLiteDatabase db;

	/**
	 * Every preference write except the loginimg ones goes through the one editor created here.
	 * Each put is committed at once.
	 */
	public RegisterParser(Context context, Handler handler) {
		this.handler = handler;
		this.items = new StringBuffer();
		this.defChannel = new StringBuffer();
		settings = context.getSharedPreferences("mimenoPrefs",
				Context.MODE_PRIVATE);
		editor = settings.edit();
		this.mOpenHelper = new DatabaseHelper(context);
		this.mxDataService = new MimeNoDataService();
		this.context = context;
		try {
			db = DataBaseManager.getInstance().getDB(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		/**
		 * 分别取出key和value，如果符合条件，就保存到本地
		 */
		if ("resp".equals(localName)) {
			// Only the keys tested below are kept. They are separate ifs, so each attribute name
			// is compared against every key.
			for (int i = 0; i < attributes.getLength(); i++) {
				key = attributes.getLocalName(i);
				// getValue(String) looks up by qualified name, so passing the local name works
				// only when the attribute has no namespace prefix.
				value = attributes.getValue(key);

				if ("sessionid".equals(key)) {
					editor.putString("sessionid", value).commit();
				}

				if ("tabid".equals(key)) {
					editor.putString("tabid", value).commit();
				}

				if ("heartbeatspan".equals(key)) {
					editor.putString("heartbeatspan", value).commit();
				}

				if ("msgstamp".equals(key)) {
					editor.putString("msgstamp", value).commit();
				}

				if ("hisstamp".equals(key)) {
					editor.putString("hisstamp", value).commit();
				}

				if ("imsgstamp".equals(key)) {
					editor.putString("imsgstamp", value).commit();
				}

				if ("smsregsinamblogstamp".equals(key)) {
					editor.putString("smsregsinamblogstamp", value).commit();
				}

				if (Config.SMSNUMBER.equals(key)) {
					editor.putString(Config.SMSNUMBER, value).commit();
				}

				if (Config.SMSCONTENT.equals(key)) {
					editor.putString(Config.SMSCONTENT, value).commit();
				}

				if ("download".equals(key)) {
					// Any non-null download value, even an empty one, stops endDocument from
					// sending the success message.
					TempData.download = value;
					editor.putString("newverurl", value).commit();
				}

				if ("upgradeprompt".equals(key)) {
					TempData.upgradeprompt = value;
				}

				if ("mu".equals(key)) {
					TempData.mu = value;
				}

				if ("ret".equals(key)) {
					// A value of "-1" makes endDocument skip both setting "hasreg" and notifying
					// the handler.
					TempData.ret = value;
				}
				if ("hc".equals(key)) {
					Config.HC = value;
					Config.Log("parseReg", "hc:" + value);
				}
			}
			// 解析@列表
		} else if ("at".equals(localName)) {
			// From here until the at element ends, item elements go into atVector and return
			// early, so channel handling never sees them.
			isAt = true;
			atVector = new Vector<String[]>();
			// 分别保存频道内容
		} else if ("tab".equals(localName)) {

			// An attribute-less tab opens the channel list. A tab with attributes is only read
			// inside imsgs: tid "7" appends "7<-><imsg>", and em="1" sets hideImsgs.
			if (attributes.getLength() == 0) {
				isChanel = true;
			} else if (isImsgs) {
				// 解析图片广告
				for (int i = 0; i < attributes.getLength(); i++) {

					key = attributes.getLocalName(i);
					value = attributes.getValue(key);
					if ("tid".equals(key)) {
						items.append(value);
						items.append("<->");
						items.append("<imsg>");
					} else if ("em".equals(key)) {
						if ("1".equals(value)) {
							hideImsgs = true;
						}
					}

				}
			}
			// 分别保存频道内容
		} else if ("item".equals(localName)) {
			if (isAt) {
				String[] at = new String[6];
				for (int i = 0; i < attributes.getLength(); i++) {
					key = attributes.getLocalName(i);
					value = attributes.getValue(key);
					if ("id".equals(key)) {
						at[0] = value;
					} else if ("txt".equals(key)) {
						at[1] = value;
					} else if ("ds".equals(key)) {
						at[2] = value;
					} else if ("io".equals(key)) {
						// The presence of io alone sets slot 3 to "1", whatever its value.
						at[3] = "1";
					} else if ("ic".equals(key)) {
						at[4] = value;
					} else if ("co".equals(key)) {
						at[5] = value;
					}

				}
				atVector.addElement(at);
				return;
			}
			if (isChanel) {
				// A def attribute with any value, even "0", sends the item to defChannel. Null
				// slots are appended as the text "null", so id=3, txt=News gives
				// "3<->null<->News<->null<->null<->null<->null<-><item>".
				String[] tabitem = new String[7];
				for (int i = 0; i < attributes.getLength(); i++) {
					key = attributes.getLocalName(i);
					value = attributes.getValue(key);
					if ("id".equals(key)) {
						tabitem[0] = value;
					} else if ("type".equals(key)) {
						tabitem[1] = value;
					} else if ("txt".equals(key)) {
						tabitem[2] = value;
					} else if ("isshow".equals(key)) {
						tabitem[3] = value;
					} else if ("canorder".equals(key)) {
						tabitem[4] = value;
					} else if ("icon".equals(key)) {
						tabitem[5] = value;
					} else if ("def".equals(key)) {
						tabitem[6] = value;
					}
				}
				// 判断是否是默认频道
				if (tabitem[6] == null) {
					for (int i = 0; i < tabitem.length; i++) {
						items.append(tabitem[i]);
						items.append("<->");
					}
					items.append("<item>");
				} else {
					// 默认频道
					for (int i = 0; i < tabitem.length; i++) {
						defChannel.append(tabitem[i]);
						defChannel.append("<->");
					}
					defChannel.append("<item>");
				}
			}
			// 是否有新闻推送
		} else if ("msgs".equals(localName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				key = attributes.getLocalName(i);
				value = attributes.getValue(key);
				// Every attribute is stored under its own name. hasPreget is set only if there is
				// at least one attribute.
				editor.putString(key, value).commit();
				TempData.hasPreget = true;
			}

			// 分别保存新闻体的详细内容
		} else if ("msg".equals(localName)) {
			dbKey = new StringBuffer();
			dbValue = new StringBuffer();
			dbArgs = new ArrayList<Object>();
			msgid = null;
			for (int i = 0; i < attributes.getLength(); i++) {
				key = attributes.getLocalName(i);
				// Single quotes are stored as "!~".
				value = attributes.getValue(key).replace("'", "!~");
				// from maps to column from1 and id maps to msgid. Any other attribute name is used
				// as a column name as is, so it must exist in meixunlist or the insert throws.
				if ("from".equals(key)) {
					preSQLStr("from1", value);
				} else if ("id".equals(key)) {
					preSQLStr("msgid", value);
					msgid = value;
				} else if ("tid".equals(key)) {
					// hasSaved is never reset, so only the first tid seen in the whole document
					// becomes defaulttid.
					if (!hasSaved) {
						hasSaved = true;
						editor.putString("defaulttid", value).commit();
						TempData.defaultTid = value;
					}
					preSQLStr(key, value);
				} else {
					preSQLStr(key, value);
				}
			}

			// preSQLStr leaves a trailing comma after each column, and created closes both lists.
			// For example, id=5 and tid=2 give columns "msgid","tid",created and values ?,?,?.
			dbKey.append("created");
			dbValue.append("?");
			String created = "";
			try {
				created = String.valueOf(System.currentTimeMillis());
			} catch (Exception e) {
				Config.Log("mxdev",
						"RegResponseParser startElement has Exception "
								+ e.toString());
			}
			dbArgs.add(created);
			String sql = "insert into meixunlist(" + dbKey.toString()
					+ ")values(" + dbValue.toString() + ")";
			Config.Log("mxdev", "RegResponseParser endElement sql "
					+ sql);

			// The duplicate check uses the stored "defaulttid", not this msg's own tid. A row with
			// the same msgid is deleted and then reinserted, so the latest copy wins. msgid is null
			// if this msg has no id attribute.
			String checkmsg = "select count(*) from meixunlist where msgid =? and tid =?";
			Cursor msgCursor = db.rawQuery(checkmsg, new String[] {
					String.valueOf(msgid),
					settings.getString("defaulttid", "") });
			// count(*) returns exactly one row, so moving to it always succeeds.
			msgCursor.moveToNext();
			if (msgCursor.getInt(0) > 0) {
				db.execSQL("delete from meixunlist where msgid=? and tid =?",
						new Object[] { String.valueOf(msgid),
								settings.getString("defaulttid", "") });
				Config.Log("mxdev",
						"RegResponseParser this news has saved delete the old");
			}
			msgCursor.close();
			db.execSQL(sql, dbArgs.toArray());

			// 取出天气预报的内容
		} else if ("w".equals(localName)) {
			// Thirteen slots become one record in items ending "<item>". Missing fields appear as
			// "null", and the record is saved when the weather element ends.
			String[] weather = new String[13];
			for (int i = 0; i < attributes.getLength(); i++) {
				key = attributes.getLocalName(i);
				value = attributes.getValue(key);
				if ("time".equals(key)) {
					weather[0] = value;
				} else if ("date".equals(key)) {
					weather[1] = value;
				} else if ("city".equals(key)) {
					weather[2] = value;
				} else if ("icon".equals(key)) {
					weather[3] = value;
				} else if ("desc".equals(key)) {
					weather[4] = value;
				} else if ("degree".equals(key)) {
					weather[5] = value;
				} else if ("wind".equals(key)) {
					weather[6] = value;
				} else if ("radiation".equals(key)) {
					weather[7] = value;
				} else if ("cleancard".equals(key)) {
					weather[8] = value;
				} else if ("clothe".equals(key)) {
					weather[9] = value;
				} else if ("gm".equals(key)) {
					weather[10] = value;
				} else if ("citycode".equals(key)) {
					weather[11] = value;
				} else if ("day".equals(key)) {
					weather[12] = value;
				}
			}
			for (int i = 0; i < weather.length; i++) {
				items.append(weather[i]);
				items.append("<->");
			}
			items.append("<item>");
		} else if ("imsgs".equals(localName)) {
			isImsgs = true;
		} else if ("imsg".equals(localName)) {
			// isImsg tells the end handlers that there is picture-news content worth saving.
			isImsg = true;

			String[] tabitem = new String[7];
			for (int i = 0; i < attributes.getLength(); i++) {
				key = attributes.getLocalName(i);
				value = attributes.getValue(key);
				if ("id".equals(key)) {
					tabitem[0] = value;
				} else if ("title".equals(key)) {
					tabitem[1] = value;
				} else if ("url".equals(key)) {
					tabitem[2] = value;
				} else if ("img".equals(key)) {
					tabitem[3] = value;
				} else if ("type".equals(key)) {
					tabitem[4] = value;
				} else if ("lo".equals(key)) {
					tabitem[5] = value;
				} else if ("ce".equals(key)) {
					tabitem[6] = value;
				}
			}
			for (int i = 0; i < tabitem.length; i++) {
				items.append(tabitem[i]);
				items.append("<->");
			}
			items.append("<imsg>");
		} else if ("loginimg".equals(localName)) {
			Config.Log("mxdev", "RegResponseParser has loginimg");
			for (int i = 0; i < attributes.getLength(); i++) {
				key = attributes.getLocalName(i);
				value = attributes.getValue(key);
				if ("url".equals(key)) {
					// These writes use fresh editors from settings rather than the shared editor,
					// and each one is committed on its own.
					settings.edit().putString("loginurl", value).commit();
					Config.Log("mxdev",
							"RegResponseParser has loginimg url " + value);
					// The image is fetched on a new thread only for a non-blank url. The thread
					// reads the url back from preferences after the commit.
					if (null != value && !"".equals(value.trim())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								mxDataService.loadIMG(settings.getString(
										"loginurl", ""));
							}
						}).start();
					}
				} else if ("stmp".equals(key)) {
					settings.edit().putString("loginimgstmp", value).commit();
				} else if ("from".equals(key)) {
					settings.edit().putString("loginimgfrom", value).commit();
					Config.Log("mxdev",
							"RegResponseParser has loginimg from " + value);
				} else if ("to".equals(key)) {
					settings.edit().putString("loginimgto", value).commit();
					Config.Log("mxdev",
							"RegResponseParser has loginimg to " + value);
				} else if ("color".equals(key)) {
					settings.edit().putString("loginimgcolor", value).commit();
				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tab".equals(localName)) {
			// The channel list is written as defChannel followed by items, then both buffers are
			// emptied.
			if (isChanel) {
				defChannel.append(items);
				editor.putString("tab", defChannel.toString()).commit();
				items.delete(0, items.length());
				defChannel.delete(0, defChannel.length());
				isChanel = false;
			} else if (isImsg) {
				items.append("<item>");
				// 结束判断是否是图片新闻标签
				if (!isImsgs) {
					if (hideImsgs) {
						// 隐藏所有图片新闻
						editor.putString("imsgs", items.toString());
						editor.commit();
					} else {
						// 信息存在，保存
						if (isImsg) {
							editor.putString("imsgs", items.toString());
							editor.commit();
						}
					}
					items.delete(0, items.length());
					isImsg = false;
				}
			}
			// 结束imgs节点
		} else if ("imsgs".equals(localName)) {
			// If hideImsgs is false and no imsg was seen, the "imsgs" preference keeps its old
			// value.
			if (hideImsgs) {
				// 隐藏所有图片新闻
				editor.putString("imsgs", items.toString());
				editor.commit();
			} else {
				// 信息存在，保存
				if (isImsg) {
					editor.putString("imsgs", items.toString());
					editor.commit();
				}
			}
			items.delete(0, items.length());
			isImsg = false;
			isImsgs = false;
		} else if ("at".equals(localName)) {
			// @列表的保存
			StringBuffer at = new StringBuffer();
			// Unlike the other lists, the separators go only between fields and records, with no
			// trailing ones. Two items give "a<->…<item>c<->…", with null fields written as
			// "null".
			int len = atVector.size();
			for (int i = 0; i < len; i++) {
				int slen = atVector.elementAt(i).length;
				for (int j = 0; j < slen; j++) {
					at.append(atVector.elementAt(i)[j]);
					if (j < slen - 1) {
						at.append("<->");
					}
				}
				if (i < len - 1) {
					at.append("<item>");
				}
			}
			// An empty at list leaves the stored "at" preference unchanged.
			if (at.length() > 0) {
				editor.putString("at", at.toString()).commit();
			}
			isAt = false;
			atVector.clear();
			return;
		} else if ("weather".equals(localName)) {
			editor.putString("weather", items.toString()).commit();
			Config.Log("mxdev",
					"WeatherReportActivity save weather " + items.toString());
			items.delete(0, items.length());
		}
	}

	/**
	 * The column name is wrapped in double quotes, with any embedded quotes doubled, and the value
	 * is bound as a parameter. Each call leaves trailing commas for the next column.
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

		// "hasreg" is only set in the else branch, so trimming starts with the response after the
		// first one that succeeds.
		if (settings.getBoolean("hasreg", false)) {
			// 若新闻列表含有多条top新闻，就只保留三条
			Cursor topCursor = db.rawQuery("select _id from meixunlist where tid=? and top='1'", new String[] { settings.getString("defaulttid", "") }); 
			Config.Log("mxdev", "RegisterParser now has "+topCursor.getCount()+" top news"); 
			// At most three top rows are kept. For example, 5 top rows give newsCount 2, so top is
			// cleared on the 2 oldest of them.
			if (topCursor.getCount() > 3) {
				newsCount = topCursor.getCount() - 3;
				Config.Log("mxdev", "RegisterParser has new top news delete old");
			 
				String sql = "update meixunlist set top=null where _id in (select _id from meixunlist where tid=? and top='1' order by _id " + "limit " + newsCount +")";
				Config.Log("mxdev", "RegisterParser update top news sql "+sql);  
				db.execSQL(sql, new Object[] { settings.getString("defaulttid", "") });
			}
			topCursor.close();
			
			// 查询数据库中的缓存新闻，超过一百二十条，就删除旧的新闻，以及所对应的缓存文件和文本文件
			Cursor countCursor = db.rawQuery("select _id from meixunlist where tid=?", new String[] { settings.getString("defaulttid", "") }); 
			// The excess over Config.NEWS_COUNT for the default tid is removed in this order:
			// image cache, prefetched text, then list rows.
			if (countCursor.getCount() > Config.NEWS_COUNT) {
				newsCount = countCursor.getCount() - Config.NEWS_COUNT;
				Config.Log("mxdev", "RegisterParser news count " + countCursor.getCount() + ">120 we should delete " + newsCount + " news");
  
				// 弹出图片文件
				mxDataService.delImageCache(context, settings.getString("defaulttid", ""), false, newsCount);
				// 弹出文本文件
				mxDataService.delPreGet(context, settings.getString("defaulttid", ""), false, newsCount);
				// 弹出数据库
				mxDataService.delNewsList(context, settings.getString("defaulttid", ""), false, newsCount);
			}
			countCursor.close();
		} else if(!"-1".equals(TempData.ret)) {
			// 注册成功
			editor.putBoolean("hasreg", true).commit();
		}
		// Commits once more after the per-put commits, including the "hasreg" put.
		editor.commit();

		// 没有新版本并且注册成功时通知handler
		if (TempData.download == null && !"-1".equals(TempData.ret)) {
			handler.sendEmptyMessage(Config.HANDLER_SUCCESS);
		}
	}
}
