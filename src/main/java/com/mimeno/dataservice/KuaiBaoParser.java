/*
 * Parses a kuaibao XML response with SAX, turning each "cnt" element into one NewsInfo, one
 * NewsBody and one meixunlist row, and writing the body's nodes to historymark, nodemark and
 * relatemark. startElement resets the per-"cnt" buffers and fills them from attributes. characters
 * gathers node text and the title, and endElement files each finished "c" and "g". When "cnt"
 * ends, endElement runs save() and then the meixunlist insert. Column names, placeholders and
 * bound values grow together through preSQLStr, so they stay the same length. endDocument closes
 * the helper and notifies the handler only if a "cnt" was seen.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.mimeno.PublicUtil;
import com.mimeno.entity.NewsInfo;
import com.mimeno.entity.TempData;
import com.mimeno.newsbody.NewsBody;
import com.mimeno.newsbody.NewsNode;
import com.mimeno.newsbody.RelateNode;
import com.mimeno.utils.Config;
import com.mimeno.utils.IUtils;
import com.mimeno.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析快报
 */
public class KuaiBaoParser extends DefaultHandler {

	private NewsInfo newsInfo;//存储一条news对象
	/**
	 * Body nodes in document order: ordinary "c" nodes plus one type-100 placeholder per "g", all
	 * written to nodemark by save().
	 */
	private List<NewsNode> lnb;
	/**
	 * The kuaibao body.
	 */
	private NewsBody newsBody;
	/**
	 * One map per "g" element, holding its RelateNode list under "relate" and that list's length
	 * under "size".
	 */
	private List<Map<String, Object>> lrn;
	
	/**
	 * Holds "c" only between the start and end of a "c" element, so characters appends node text
	 * only inside one.
	 */
	private String tagname = null;
	
	private NewsNode newsNode;	//node
	/**
	 * Replaced at each "c" start, so text split over several characters calls accumulates here for
	 * that one node.
	 */
	private StringBuffer sb;
	
	private NewsNode groupNode;		//relate
	private RelateNode relateNode;
	private RelateNode groupHeading;
	private List<RelateNode> listRelate;
	private Map<String, Object> map;
	
	/**
	 * Set by any "cnt"; endDocument only sends HANDLER_SUCCESS when it is true.
	 */
	private boolean hasKB;
	
	/**
	 * Opened in the constructor and closed in endDocument, so one instance serves a single
	 * document.
	 */
	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase db;
	/**
	 * Column list, placeholder list and bound values for the current meixunlist insert, always
	 * appended together.
	 */
	private StringBuffer dbKey;
	private StringBuffer dbValue;
	private List<Object> dbArgs;//values bound to the meixunlist insert
	private Context context;
	private Handler handler;
	private IUtils utils;
	private boolean isTitle;
	private boolean isBrief;
	
	public KuaiBaoParser(Context context, Handler handler){
		this.context = context;
		mOpenHelper = new DatabaseHelper(context);
		db = mOpenHelper.getReadableDatabase();
		this.handler = handler;
		utils = new Utils();
	}
	
	/**
	 * 获取解析
	 * @return kuaibao
	 */
	public NewsInfo getKuaiBao(){
		return newsInfo;
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		//获取@ret
		if("resp".equals(localName)){
			// Only "ret" is kept from the response header, in the shared TempData.ret.
			for(int i = 0; i < attributes.getLength(); i++){
				String attLocalname = attributes.getLocalName(i);
				String attValueString = attributes.getValue(attLocalname);
				
				if("ret".equals(attLocalname)){
					TempData.ret = attValueString;
				}
			}
			return;
		}

		if("cnt".equals(localName)){
			hasKB = true;
			// Each "cnt" starts fresh buffers and node lists, so columns and nodes from an earlier
			// "cnt" never reach this insert or its body.
			newsInfo = new NewsInfo();
			newsBody = new NewsBody();
			lnb = new ArrayList<NewsNode>();
			lrn = new ArrayList<Map<String, Object>>();
			dbKey = new StringBuffer();
			dbValue = new StringBuffer();
			dbArgs = new ArrayList<Object>();
			// The "id" attribute is stored in the msgid column; "tid" and "url" go only to the row
			// and NewsInfo, not the body.
			for(int i = 0; i < attributes.getLength(); i++){
				String attLocalname = attributes.getLocalName(i);
				String attValueString = attributes.getValue(attLocalname);
				if("lo".equals(attLocalname)){
					newsBody.setLo(attValueString);
					preSQLStr("lo", attValueString);
					newsInfo.setLo(attValueString);
				}else if("id".equals(attLocalname)){
					newsBody.setId(attValueString);
					preSQLStr("msgid", attValueString);
					newsInfo.setMsgid(attValueString);
				}else if("ce".equals(attLocalname)){
					newsBody.setCe(attValueString);
					preSQLStr("ce", attValueString);
					newsInfo.setCe(attValueString);
				}else if("tid".equals(attLocalname)){
					preSQLStr("tid", attValueString);
					newsInfo.setTid(attValueString);
				}else if("url".equals(attLocalname)){
					preSQLStr("url", attValueString);
					newsInfo.setUrl(attValueString);
				}
			}
		}else if("c".equals(localName)){
			tagname = localName;
			newsNode = new NewsNode();
			sb = new StringBuffer();
			
			for(int i = 0; i < attributes.getLength(); i++){
				String attLocalname = attributes.getLocalName(i);
				String attValueString = attributes.getValue(attLocalname);
				
				// Attributes are read in order, so type must come before the others: type 6 swaps
				// newsNode for a RelateNode that ltp, lid and lurl are set on, and types 1 and 2
				// set the title and brief flags.
				if("type".equals(attLocalname)){
					newsNode.setType(attValueString);
					if(attValueString.equals("6")){
						newsNode = null;
						relateNode = new RelateNode();
					}else if("1".equals(attValueString)){
						isTitle = true;
					}else if("2".equals(attValueString)){
						isBrief = true;
					}
				}else if("lp".equals(attLocalname)){
					newsNode.setLp(attValueString);
				}else if("sp".equals(attLocalname)){
					newsNode.setSp(attValueString);
				}
				else if("ltp".equals(attLocalname)){
					relateNode.setLtp(attValueString);
				}
				else if("lid".equals(attLocalname)){
					relateNode.setLid(attValueString);
				}
				else if("lurl".equals(attLocalname)){
					relateNode.setLurl(attValueString);
				}else if("txt".equals(attLocalname)&&isBrief){
					preSQLStr("brief", attValueString);
					newsInfo.setBrief(attValueString);
				}
			}
		}else if("g".equals(localName)){
			
			// The type-100 placeholder records where the group sits among the body nodes; its
			// contents go to lrn.
			groupNode = new NewsNode();
			groupNode.setType("100");
			map = new HashMap<String, Object>();
			
			groupHeading = new RelateNode();
			listRelate = new ArrayList<RelateNode>();
			for(int i = 0; i < attributes.getLength(); i++){
				String attLocalname = attributes.getLocalName(i);
				String attValueString = attributes.getValue(attLocalname);
				
				if("txt".equals(attLocalname)){
					groupHeading.setTxt(attValueString);
				}
			}
			// The heading gets ltp 5 and is the first entry of listRelate, so a group's relatemark
			// rows begin with it.
			groupHeading.setLtp("5");
			
			listRelate.add(groupHeading);
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		// Creates the lists before any "cnt", so endElement's null checks on lnb and lrn pass for
		// elements met earlier.
		lnb = new ArrayList<NewsNode>();
		newsBody = new NewsBody();
		lrn = new ArrayList<Map<String, Object>>();
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Only non-relate "c" nodes reach lnb; a relate one goes to the group's list. The flags are
		// cleared so they do not carry into the next "c".
		if("c".equals(localName)){
			// A relate node is filed only once some "g" has created listRelate.
			if(relateNode != null && listRelate != null){
				listRelate.add(relateNode);
			}
			tagname = null;
			if(newsNode!=null){
				lnb.add(newsNode);
			}
			
			if(relateNode!=null){
				relateNode = null;
			}
			isBrief = false;
			isTitle = false;
		}else if("cnt".equals(localName)&&lnb!=null){

			if(lnb!=null){
				newsBody.setLnode(lnb);
				newsBody.setRnode(lrn);
			}
			// save() runs before created and idate are appended, and writes through the
			// DataBaseManager connection, not db.
			save();//存储数据库
			// Every preSQLStr call leaves a trailing comma, so these last two columns close the
			// list; with lo and id this gives "lo,msgid,created,idate" and "?,?,?,?".
			dbKey.append("created");
			dbKey.append(",");
			dbKey.append("idate");
			
			String create = "";
			try{
				// If formatting throws, an empty string is still bound, so the value count matches
				// the columns.
				create = utils.getDateTime("MM.dd'-'HH:mm", System.currentTimeMillis());
				newsInfo.setCreated(create);
			}catch(Exception e){
				Config.Log("chenchaozheng", "KuaiBaoParser startElement has Exception " + e.toString());
			}
			String idate = "";
			try{
				idate = utils.getDateTime("yyyy-MM-dd' 'HH:mm", System.currentTimeMillis());
				newsInfo.setIdate(idate);
			}catch(Exception e){
				Config.Log("chenchaozheng", "KuaiBaoParser startElement has Exception " + e.toString());
			}
			dbValue.append("?,?");
			dbArgs.add(create);
			dbArgs.add(idate);
			String sql = "insert into meixunlist(" + dbKey.toString() + ")values(" + dbValue.toString() + ")";
			Config.Log("chenchaozheng", "KuaiBaoParser save kuaibao " + sql);
			db.execSQL(sql, dbArgs.toArray());
		}else if("g".equals(localName)&&lrn!=null){
			relateNode = null;
			// The placeholder is added when the group closes, after any "c" nodes already filed
			// inside it.
			lnb.add(groupNode);
			map.put("relate", listRelate);
			map.put("size", listRelate.size());
			lrn.add(map);
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		mOpenHelper.close();
		if(hasKB){
			// Sent only after the helper is closed and at least one "cnt" was parsed.
			handler.sendEmptyMessage(Config.HANDLER_SUCCESS);
		}
	}
	
	/**
	 * Writes one historymark row, one nodemark row per body node and one relatemark row per relate
	 * entry, each keyed by the body id. A failure is logged and the rest skipped, so rows inserted
	 * before it remain.
	 */
	public void save(){
		try {
			SQLiteDatabase db = DataBaseManager.getInstance().getDB(context);
			db.execSQL(
			"insert into historymark (lo,id,ce,time,isread) values(?,?,?,?,?)",
			new Object[] {
					newsBody.getLo(),
					newsBody.getId(),
					newsBody.getCe(),
					PublicUtil.getNowtimeTwo(),
					newsBody.getIsRead() });
			if (newsBody.getLnode() != null) {
				int size = newsBody.getLnode().size();
				for (int i = 0; i < size; i++) {

					NewsNode newsNode = newsBody.getLnode()
							.get(i);
					db
							.execSQL(
							"insert into nodemark (type,txt,lp,sp,id) values(?,?,?,?,?)",
									new Object[] {
											newsNode.getType(),
											newsNode.getCharacterTxt(),
											newsNode.getLp(),
											newsNode.getSp(),
											newsBody.getId() });

				}
			}
			if (newsBody.getRnode() != null) {
				int count = newsBody.getRnode().size();
				for (int j = 0; j < count; j++) {

					Map<String, Object> map = newsBody
							.getRnode().get(j);
					// Each group map stores its entries under "relate", as put there by endElement
					// for "g".
					List<RelateNode> lrn = (List<RelateNode>) map
							.get("relate");
					int size2 = lrn.size();
					for (int k = 0; k < size2; k++) {

						RelateNode rn = lrn.get(k);

						db
								.execSQL(
								"insert into relatemark (ltp,lid,lurl,txt,id) values(?,?,?,?,?)",
										new Object[] { rn.getLtp(),
												rn.getLid(),
												rn.getLurl(),
												rn.getTxt(),
												newsBody.getId() });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Config.Log("chenchaozheng", "KuaiBaoParser save has Exception " + e.toString());
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Appends to the node's buffer and stores the whole text so far, so each chunk leaves the
		// node's text complete up to that point.
		if(newsNode!=null && "c".equals(tagname)){
			sb.append((new String(ch,start,length)));
			newsNode.setCharacterTxt(sb.toString());
		}
		// Relate text shares sb with node text; newsNode is null for type 6, so only one of the
		// two branches uses it.
		if(relateNode!=null){
			sb.append(new String(ch,start,length));
			relateNode.setTxt(sb.toString());
		}
		//for newsinfo title: the first chunk adds the column, later chunks (split at an entity such
		//as &amp;) complete its value; endElement clears isTitle
		if(isTitle){
			String title = sb.toString();
			// Equal lengths mean this is the first chunk. For "A&amp;B" split as "A", "&", "B",
			// "A" adds the title column, then "A&" and "A&B" replace the last bound value, which
			// works while title is the latest column added.
			if(title.length() == length){
				preSQLStr("title", title);
			}else{
				dbArgs.set(dbArgs.size() - 1, title);
			}
			newsInfo.setTitle(title);
		}
	}
	/**
	 * Appends the column with a trailing comma, a "?," placeholder and the value, so the caller
	 * must end both lists itself.
	 */
	private void preSQLStr(String key, String value){
		dbKey.append(key);
		dbKey.append(",");
		
		dbValue.append("?");
		dbValue.append(",");
		dbArgs.add(value);
	}
}
