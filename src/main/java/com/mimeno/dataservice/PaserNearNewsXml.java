/*
 * Parses a local-news XML response with SAX into NewsInfo objects, which callers read from the
 * public fields once parsing ends. The resp element supplies two paging stamps, saved to the
 * "meixuntag" preferences, along with the more flag, the city and the address. A msgs element
 * starts a new list, and each msg builds one NewsInfo from its attributes. The msg closing tag
 * appends that NewsInfo to localMsgs.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.entity.NewsInfo;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 本地新闻 数据源解析
 * 
 */
public class PaserNearNewsXml extends DefaultHandler {
	private Context context;
	NewsInfo newsInfo;
	/**
	 * Replaced by a new list when msgs opens, so a reference taken before parsing does not see the
	 * parsed messages.
	 */
	public List<NewsInfo> localMsgs = new ArrayList<NewsInfo>();
	/**
	 * Starts true and changes only when resp carries an ismore attribute.
	 */
	public boolean hasMore =true;
	public String city= "";
	public String address="";
	private SharedPreferences sPreferences;

	public PaserNearNewsXml(Context context) {
		this.context = context;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("msg".equals(localName)) {
			localMsgs.add(newsInfo);
			// Cleared after adding; startElement creates a fresh NewsInfo for the next msg.
			newsInfo = null;
		} else if ("msgs".equals(localName)) {
		}

	}

	@Override
	public void startDocument() throws SAXException {
		// Must run before resp is handled, because the stamps are written through sPreferences.
		sPreferences = context.getSharedPreferences("meixuntag", Context.MODE_PRIVATE);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		if ("resp".equals(localName)) {

			String attLocalname = null;
			String attValueString = null;

			for (int i = 0; i < atts.getLength(); i++) {
				attLocalname = atts.getLocalName(i);
				attValueString = atts.getValue(attLocalname).trim();
				if ("msgstamp".equals(attLocalname)) {
					// msgstamp and hisstamp go to two separate keys, localnewstamp and
					// localnewsmore.
					sPreferences.edit().putString("localnewstamp",
							attValueString).commit();
				} else if ("hisstamp".equals(attLocalname)) {
					sPreferences.edit().putString("localnewsmore",
							attValueString).commit();
				} else if ("ismore".equals(attLocalname)) {

					// endsWith on the literal "1" is true when the value is "1" or empty, so
					// either clears hasMore; ismore="0" leaves it true.
					if("1".endsWith(attValueString)){
						hasMore = false;
					}else{
						hasMore = true;
						Config.Log("e", hasMore+"");
					}
				} else if ("ci".equals(attLocalname)) {
					city = attValueString;
				}else if("ad".equals(attLocalname)){
					address = attValueString;
				}
			}
		} else if ("msgs".equals(localName)) {

			// Starting a new list here drops anything gathered before the msgs element.
			localMsgs = new ArrayList<NewsInfo>();

		} else if ("msg".equals(localName)) {

			newsInfo = new NewsInfo();

			String attLocalname = null;
			String attValueString = null;
			for (int i = 0; i < atts.getLength(); i++) {
				attLocalname = atts.getLocalName(i);
				attValueString = atts.getValue(attLocalname).trim();
				if ("tid".equals(attLocalname)) {

					newsInfo.setTid(attValueString);
				} else if ("top".equals(attLocalname)) {
					newsInfo.setTop(attValueString);
				} else if ("img".equals(attLocalname)) {
					newsInfo.setImg(attValueString);
				} else if ("url".equals(attLocalname)) {
					newsInfo.setUrl(attValueString);
				} else if ("title".equals(attLocalname)) {
					newsInfo.setTitle(attValueString);

				} else if ("tc".equals(attLocalname)) {
					newsInfo.setTc(attValueString);
				} else if ("date".equals(attLocalname)) {
					newsInfo.setDate(attValueString);
				} else if ("idate".equals(attLocalname)) {
					newsInfo.setIdate(attValueString);
				} else if ("from".equals(attLocalname)) {
					newsInfo.setFrom1(attValueString);
				} else if ("lo".equals(attLocalname)) {
					newsInfo.setLo(attValueString);
				} else if ("id".equals(attLocalname)) {
					// The id attribute is stored through setMsgid, while tid has its own setter.
					newsInfo.setMsgid(attValueString);
				} else if ("ce".equals(attLocalname)) {
					newsInfo.setCe(attValueString);
				} else if ("brief".equals(attLocalname)) {
					newsInfo.setBrief(attValueString);
				}

			}

		}

	}
}
