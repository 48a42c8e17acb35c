/*
 * Parses a message-list XML response with SAX and writes each "msg" element straight into
 * meixunlist as it is read. Header attributes update the shared TempData stamps and more-flag,
 * keyed by the current TempData.tid. "imsg" items are collected and stored per tid in endDocument.
 * endDocument also trims top news when a tid has more than three. The first "tid" seen by an
 * instance becomes TempData.tid, which later stamps, imsg lookups and top-news trimming use.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimeno.entity.ImsgManager;
import com.mimeno.entity.NewsInfo;
import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MsgParser extends DefaultHandler{
	private StringBuffer dbKey;
	private StringBuffer dbValue;
	private List<Object> dbArgs;//values bound to the meixunlist insert
	/**
	 * Set once per instance, so only the first "tid" met becomes TempData.tid.
	 */
	private boolean hasSaved;
	private String msgid;
	private SharedPreferences settings;
	private LinkedList<NewsInfo> newsList;
	private SharedPreferences.Editor editor;
	private SQLiteDatabase db;
	private DatabaseHelper mOpenHelper;

	private List<ImsgManager.ImsgInfo> imsglist;
	
	private IMimeNoDataService mxDataService;
	private Context context;

	public List<NewsInfo> getNewsList(){
		return newsList;
	}
	
	public MsgParser(Context context) {
		settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();	
		newsList = new LinkedList<NewsInfo>();
	
		imsglist = new ArrayList<ImsgManager.ImsgInfo>();
		
		mOpenHelper = new DatabaseHelper(context);
		db = mOpenHelper.getReadableDatabase();
		this.context = context;
		mxDataService = new MimeNoDataService();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("resp".equals(localName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String key = attributes.getLocalName(i);
				String value = attributes.getValue(key);
				if ("ret".equals(key)) {
					TempData.ret = value;
				}else if("msgstamp".equals(key)){
					// These are keyed by TempData.tid as it stands when "resp" is read.
					TempData.msgstamp.put(TempData.tid, value);
				}else if("hisstamp".equals(key)){
					TempData.hisstamp.put(TempData.tid, value);
				}else if("ismore".equals(key)){
					Config.Log("chenchaozheng", "MsgParser server send ismore " + value);
					if("1".equals(value)){
						TempData.hasMore = true;
					}else{
						TempData.hasMore = false;
					}
				}
			}
		}else if ("msg".equals(localName)) {
			dbKey = new StringBuffer();
			dbValue = new StringBuffer();
			dbArgs = new ArrayList<Object>();
			msgid = null;
			for (int i = 0; i < attributes.getLength(); i++) {
				String key = attributes.getLocalName(i);
				String value = attributes.getValue(key);
				// Single quotes in every value are turned into "!~" before binding.
				value = value.replace("'", "!~");
				if ("from".equals(key)) {
					// The "from" attribute is stored in a from1 column, since every other
					// attribute name becomes a column name as written.
					preSQLStr("from1", value);
				} else if ("id".equals(key)) {
					preSQLStr("msgid", value);
					msgid = value;
				} else if("tid".equals(key)){	
					if(!hasSaved){
						hasSaved = true;
						TempData.tid = value;		//check tid by first news
					}
					preSQLStr(key, value);
				} else {
					preSQLStr(key, value);
				}	

			}
			
			// No comma is needed before "created" because each preSQLStr call already ends its
			// column with one.
			dbKey.append("created");
			dbValue.append("?");
			
			String created = "";
			try{
				// The creation time is stored as epoch milliseconds in string form.
				created = String.valueOf(System.currentTimeMillis());
			}catch(Exception e){
				Config.Log("chenchaozheng", "MsgParser startElement has Exception " + e.toString());
			}
			dbArgs.add(created);

			// Rows with the same msgid under any tid other than the default are deleted first, so
			// a message delivered again replaces the older copy. If a "msg" lacks an id, msgid is
			// null and nothing is deleted.
			final String checkmsg = "select count(*) from meixunlist where msgid = ? and tid <> ?";
			final String[] checkArgs = new String[]{String.valueOf(msgid), String.valueOf(TempData.defaultTid)};
			final String sql = "insert into meixunlist(" + dbKey.toString() + ")values(" + dbValue.toString() + ")";
			Config.Log("chenchaozheng", "MsgParser endElement sql " + sql);
			// A count query always returns one row, so moveToNext then getInt(0) reads it.
			final Cursor msgCursor = db.rawQuery(checkmsg, checkArgs);
			msgCursor.moveToNext();
			if (msgCursor.getInt(0) > 0) {
				db
						.execSQL("delete from meixunlist where msgid = ? and tid <> ?",
								checkArgs);
				Config.Log("chenchaozheng",
						"MsgParser this news has saved delete the old");
			}
			msgCursor.close();
			// The row is inserted when the "msg" start tag is read, so no child content of "msg"
			// reaches the database.
			db.execSQL(sql, dbArgs.toArray());
		}else if("imsg".equals(localName)){
			ImsgManager imsgManager = new ImsgManager();
			ImsgManager.ImsgInfo item = imsgManager.new ImsgInfo();
			for(int i = 0; i < attributes.getLength(); i++){
				String key = attributes.getLocalName(i);
				String value = attributes.getValue(key);
				if("id".equals(key)){
					item.id = value;
				}else if("title".equals(key)){
					item.title = value;
				}else if("url".equals(key)){
					item.url = value;
				}else if("img".equals(key)){
					item.img = value;
				}else if("type".equals(key)){
					item.type = value;
				}else if("lo".equals(key)){
					item.lo = value;
				}else if("ce".equals(key)){
					item.ce = value;
				}
			}
			// Entries without a url are dropped.
			if(item!=null&&item.url!=null&&!"".equals(item.url)){
				imsglist.add(item);
				Config.Log("chenchaozheng", "MsgParser " + TempData.tid + " has imsg");
			}
		}
	}

	/**
	 * Unlike the kuaibao parser, column names are quoted, so attribute names pass through
	 * quoteIdentifier before entering the SQL text.
	 */
	private void preSQLStr(String key, String value) {
		dbKey.append(quoteIdentifier(key));
		dbKey.append(",");

		dbValue.append("?");
		dbValue.append(",");
		dbArgs.add(value);
	}

	/**
	 * Wraps the name in double quotes and doubles any inner ones, so a"b becomes "a""b", the
	 * standard SQL identifier form.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		editor.commit();
		// Publishes this instance's list to TempData.newsList.
		TempData.newsList = newsList;

		//imsglist
		if(imsglist!=null&&imsglist.size()>0){
			// Copies the collected items into an array stored under the current tid, replacing any
			// earlier array for it.
			ImsgManager.ImsgInfo[] im = new ImsgManager.ImsgInfo[imsglist.size()];
			for(int i = 0; i < imsglist.size(); i++){
				im[i] = imsglist.get(i);
			}
			TempData.imsgMap.put(TempData.tid, im);
		}
		
		String checkTopSql = "select _id from meixunlist where tid = ? and top='1'";
		Cursor topCursor = db.rawQuery(checkTopSql, new String[]{String.valueOf(TempData.tid)});
		// Only the excess over three top items is removed: with five top rows for the tid,
		// newsCount is 2 and each of the three deletions below gets 2.
		if(topCursor.getCount() > 3){
			int newsCount = topCursor.getCount() - 3;
			Config.Log("chenchaozheng", "HeartBeatParser has new top news delete old");

			// 清除头条切换缓存
			mxDataService.delImageCache(context, TempData.tid, true, newsCount);
			// 清除头条预取记录
			mxDataService.delPreGet(context, TempData.tid, true, newsCount);
			// 清除list里的头条
			mxDataService.delNewsList(context, TempData.tid, true, newsCount);
		}
		topCursor.close();
		// The helper is closed here, so this parser instance handles one document.
		mOpenHelper.close();
	}
}
