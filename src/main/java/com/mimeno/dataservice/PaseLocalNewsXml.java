/*
 * Reads a local-news XML response with SAX into a list of LocalNews objects and public header
 * fields. Paging stamps from the "resp" element are saved to the "meixuntag" preferences.
 * startDocument must run first, since that is where the preferences are opened. Each "msg" element
 * is built from its attributes at its start tag and added to localMsgs at its end tag. A "msgs"
 * element starts a new list.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.entity.LocalNews;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PaseLocalNewsXml extends DefaultHandler {

	

	/**
	 * Filled as "msg" elements close; a "msgs" start tag replaces it with an empty list.
	 */
	public List<LocalNews> localMsgs = new ArrayList<LocalNews>();
	/**
	 * True until a "resp" ismore attribute says otherwise.
	 */
	public boolean hasMore = true;
	/**
	 * The message being built between a "msg" start tag and its end tag.
	 */
	LocalNews newsInfo;
	public String city = "";
	public String address = "";
	public String cname = "";
	private Context context;
	private SharedPreferences sPreferences;
	public PaseLocalNewsXml(Context context) {
		this.context = context;
	}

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
			newsInfo = null;
		} else if ("msgs".equals(localName)) {

		}
	}

	@Override
	public void startDocument() throws SAXException {
		sPreferences = context.getSharedPreferences("meixuntag", Context.MODE_PRIVATE);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if ("resp".equals(localName)) {

			for (int i = 0; i < atts.getLength(); i++) {
				String attrname = atts.getLocalName(i);
				// Values are trimmed before use.
				String attrValueString = atts.getValue(attrname).trim();

				if ("msgstamp".equals(attrname)) {

					// Written and committed at once under localnewstamp; the hisstamp value goes
					// under localnewsmore.
					sPreferences.edit().putString("localnewstamp",
							attrValueString).commit();
				} else if ("hisstamp".equals(attrname)) {
					sPreferences.edit().putString("localnewsmore",
							attrValueString).commit();
				} else if ("ismore".equals(attrname)) {
					// An ismore of "1" clears hasMore and "0" sets it.
					if ("1".endsWith(attrValueString)) {
						hasMore = false;
					} else {
						hasMore = true;
						Config.Log("e", hasMore + "");
					}

				} else if ("ci".equals(attrname)) {
					city = attrValueString;
				} else if ("ad".equals(attrname)) {
					address = attrValueString;
				} else if ("cname".equals(attrname)) {
					cname = attrValueString;
				}

			}
		} else if ("msgs".equals(localName)) {
			// Items collected before this tag are dropped from the public list.
			localMsgs = new ArrayList<LocalNews>();

		} else if ("msg".equals(localName)) {
			newsInfo = new LocalNews();
			for (int i = 0; i < atts.getLength(); i++) {
				String attrname = atts.getLocalName(i);
				String attrValueString = atts.getValue(attrname).trim();

				if ("top".equals(attrname)) {
					newsInfo.top = attrValueString;
				} else if ("cid".equals(attrname)) {
					newsInfo.cid = attrValueString;
				} else if ("url".equals(attrname)) {
					newsInfo.url = attrValueString;
				} else if ("title".equals(attrname)) {
					newsInfo.title = attrValueString;
				} else if ("date".equals(attrname)) {
					newsInfo.date = attrValueString;
				} else if ("idate".equals(attrname)) {
					newsInfo.idate = attrValueString;
				} else if ("id".equals(attrname)) {
					newsInfo.msgid = attrValueString;
				} else if ("coordinate".equals(attrname)) {
					newsInfo.coordinate = attrValueString;
					// Tools.getStr with index 0 and 1 supplies lon and lat from the coordinate
					// text; the raw text is kept too.
					newsInfo.lon = Tools.getStr(attrValueString, 0);
					newsInfo.lat = Tools.getStr(attrValueString, 1);
				} else if ("ce".equals(attrname)) {
					newsInfo.ce = attrValueString;
				} else if ("cimg".equals(attrname)) {
					newsInfo.cimg = attrValueString;
				}
			}
		}

	}
}
