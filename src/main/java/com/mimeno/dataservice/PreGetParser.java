/*
 * Parses a news-body XML response with SAX into a NewsBody and writes it to the historymark,
 * nodemark and relatemark tables. The cnt element creates the body and its lists. Each c becomes a
 * NewsNode whose text comes from character data, or a RelateNode when its type is 6. Each g opens
 * a group headed by a RelateNode with ltp 5; when the g closes, a type-100 node and a map of the
 * related list and its size are added. The cnt closing tag attaches both lists and calls save,
 * which replaces any earlier rows with the same id.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimeno.PublicUtil;
import com.mimeno.newsbody.NewsBody;
import com.mimeno.newsbody.NewsNode;
import com.mimeno.newsbody.RelateNode;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 前端协议<cnt> <c...></c>...... <g>...</g>...... </cnt> 解析的过程要以闭合标签来，还以流的概念不断解析
 * 每一个节点 创建NewsNode对象 保存其属性
 */
public class PreGetParser extends DefaultHandler {

	private NewsBody newsBody;			// 新闻主体对象
	private NewsNode newsNode;			// 新闻内容节点对象
	private NewsNode groupNode;				// 节点对象
	/**
	 * Shared text buffer, reset at each c start; both node kinds append to it and take the whole
	 * buffer so far, because character data may arrive in several chunks.
	 */
	private StringBuffer sb;
	private RelateNode relateNode;		// 只节点对象
	private List<NewsNode> lnb;
	private List<RelateNode> listRelate;
	private List<Map<String, Object>> lrn;
	/**
	 * Set to "c" when a c starts and cleared when a content node closes; characters gathers
	 * NewsNode text only while it is "c".
	 */
	private String tagname = null;
	private Map<String, Object> map;	

	private Context context;
	private SharedPreferences settings;
	private RelateNode groupHeading;

	public PreGetParser(Context context) {
		this.context = context;
		settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);

	}
	
	public NewsBody returnNewsBody() {
		return newsBody;
	}

	/**
	 * 结束标签解析
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if("c".equals(localName)) {
			// A null newsNode means this c was a type-6 related entry, so it joins the current
			// group's list.
			if(newsNode == null) {
				if(relateNode != null) {
					listRelate.add(relateNode);
				}
			} else {
				tagname = null;
				lnb.add(newsNode);
			}
			
		} else if("cnt".equals(localName)) {
			// Without a cnt start, lnb is null and nothing is saved.
			if(lnb == null) return;
			newsBody.setLnode(lnb);
			newsBody.setRnode(lrn);
			// Saved with isread "0".
			save("0", 0);
		} else if("g".equals(localName)) {
			if(lrn == null) return;
			// Clearing relateNode stops text from being added to the group's related entries.
			relateNode = null;
			// The type-100 node marks the group's place among the content nodes, while lrn gets
			// the matching relate map.
			lnb.add(groupNode);
			map.put("relate",listRelate );
			map.put("size", listRelate.size());
			lrn.add(map);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Content text is collected only while tagname is "c"; related text is collected whenever
		// a relateNode exists.
		if(newsNode != null) {
			if ("c".equals(tagname)) {				
				sb.append(new String(ch, start, length));
				newsNode.setCharacterTxt(sb.toString());
			}
		}
		if (relateNode != null) {
			sb.append(new String(ch, start, length));
			relateNode.setTxt(sb.toString());
		}
	}

	/**
	 * 开始标签解析
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("resp".equals(localName)) {
			
		} else
		if ("cnt".equals(localName)) {
			newsBody = new NewsBody();
			lnb = new ArrayList<NewsNode>();
			lrn = new ArrayList<Map<String, Object>>();
			String attLocalname = null;
			String attValueString = null;

			for (int i = 0; i < attributes.getLength(); i++) {
				attLocalname = attributes.getLocalName(i);
				attValueString = attributes.getValue(attLocalname);
				if ("lo".equals(attLocalname)) {
					newsBody.setLo(attValueString);
				} else if ("id".equals(attLocalname)) {
					newsBody.setId(attValueString);
				} else if ("ce".equals(attLocalname)) {
					newsBody.setCe(attValueString);
				}

			}
		} else if ("c".equals(localName)) {
			
			tagname = localName;			
			newsNode = new NewsNode();
			sb = new StringBuffer();

			String attLocalname = null;
			String attValueString = null;

			for (int i = 0; i < attributes.getLength(); i++) {

				attLocalname = attributes.getLocalName(i);
				attValueString = attributes.getValue(attLocalname);
				if ("type".equals(attLocalname)) {
					newsNode.setType(attValueString);
					// Type 6 turns this c into a related entry: newsNode is dropped and a
					// RelateNode is created, which any ltp, lid and lurl attributes later in the
					// list fill in.
					if (attValueString.equals("6")) {
						newsNode = null;
						relateNode = new RelateNode();
					}
				} else if ("lp".equals(attLocalname)) {
					newsNode.setLp(attValueString);
				} else if ("sp".equals(attLocalname)) {
					newsNode.setSp(attValueString);
				} else if ("ltp".equals(attLocalname)) {
					relateNode.setLtp(attValueString);
				} else if ("lid".equals(attLocalname)) {
					relateNode.setLid(attValueString);
				} else if ("lurl".equals(attLocalname)) {
					relateNode.setLurl(attValueString);
				}

			}

		} else if("g".equals(localName)) {
			groupNode = new NewsNode();
			// Type "100" marks a group placeholder among the content nodes.
			groupNode.setType("100");
			map = new HashMap<String, Object>();
			groupHeading = new RelateNode();
			listRelate = new ArrayList<RelateNode>();
			String attLocalname = null;
			String attValueString = null;

			for (int i = 0; i < attributes.getLength(); i++) {

				attLocalname = attributes.getLocalName(i);
				attValueString = attributes.getValue(attLocalname);
				if ("txt".equals(attLocalname)) {
					groupHeading.setTxt(attValueString);
					
				} 
			}
			// ltp "5" marks the heading, which is always the first entry in the group's related
			// list.
			groupHeading.setLtp("5");
			listRelate.add(groupHeading);
		}
	}
	
	/**
	 * 关联新闻和编辑新闻写表方法
	 */
	public void save(String isread, int w) {
		try {
			SQLiteDatabase db = DataBaseManager.getInstance().getDB(context);
			// Rows for an id already in historymark are removed from all three tables first, so a
			// re-fetched article replaces its old rows.
			String checkhis = "select count(*) from historymark where id = ?";
			Cursor msghisCursor = db.rawQuery(checkhis, new String[] { String.valueOf(newsBody.getId()) });
			msghisCursor.moveToNext();
			if (msghisCursor.getInt(0) > 0) {
				db.execSQL("delete from historymark where id=?", new Object[] { String.valueOf(newsBody.getId()) });
				db.execSQL("delete from nodemark where id=?", new Object[] { String.valueOf(newsBody.getId()) });
				db.execSQL("delete from relatemark where id=?", new Object[] { String.valueOf(newsBody.getId()) });
				Config.Log("devtag", "PreGetParser this news has saved delete the old");	
			}
			msghisCursor.close();

			// The time comes from PublicUtil.getNowtimeTwo, and url is stored as null.
			db.execSQL("insert into historymark (lo,id,ce,time,isread,url) values(?,?,?,?,?,?)",
					new Object[] { newsBody.getLo(), newsBody.getId(),newsBody.getCe(),PublicUtil.getNowtimeTwo(), isread, null });
			if(newsBody.getLnode() != null) {
				int size = newsBody.getLnode().size();
				for(int i = 0;i < size;i ++) {
					NewsNode newsNode = newsBody.getLnode().get(i);
					// Each node row is keyed by the body id, the same value used in the deletes
					// above.
					db.execSQL("insert into nodemark (type,txt,lp,sp,id) values(?,?,?,?,?)",new Object[]{newsNode.getType(),newsNode.getCharacterTxt(),newsNode.getLp(),newsNode.getSp(),newsBody.getId()});
				}	
			}
			//可能存在relate某一天无文章 需要判空
			if(newsBody.getRnode() != null) {
				int count = newsBody.getRnode().size();
				for(int j =0;j < count;j ++) {
					Map<String,Object> map = newsBody.getRnode().get(j);
					List<RelateNode> lrn = (List<RelateNode>)map.get("relate");
					int size2 = lrn.size();
					for(int k = 0;k < size2;k ++) {
						RelateNode rn = lrn.get(k);
						// Every related row stores its group's size, which counts the heading, so
						// a heading plus two entries gives 3.
						db.execSQL("insert into relatemark (ltp,lid,lurl,txt,id,size) values(?,?,?,?,?,?)",new Object[]{rn.getLtp(),rn.getLid(),rn.getLurl(),rn.getTxt(),newsBody.getId(),map.get("size")});
					}	
				}
			}
		} catch (Exception e) {
			// Any database failure is logged and swallowed, so the parse itself still completes.
			e.printStackTrace();
			Config.Log("devtag","PreGetParser has Exception "+e.toString());
		}
	}
}
