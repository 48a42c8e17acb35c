/*
 * Reads a keyword-news XML response with SAX into the public keyMsgs list and a hasMore flag.
 * Paging stamps from "resp" are stored in the "meixuntag" preferences, which startDocument opens,
 * so it must run before "resp" is handled. Each "msg" becomes a KeyMsg filled from its attributes
 * and is added to the list when the element ends. Both "resp" and "msgs" start the list empty
 * again.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.entity.KeyMsg;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PaserKeyMsgXml extends DefaultHandler {

	

	/**
	 * Filled as "msg" elements close.
	 */
	public List<KeyMsg> keyMsgs = new ArrayList<KeyMsg>();
	/**
	 * Starts true and is changed only by a "resp" hasmore attribute.
	 */
	public boolean hasMore = true;
	/**
	 * The message being built between a "msg" start tag and its end tag.
	 */
	KeyMsg keyMsg;
	SharedPreferences settings;
	private Context context;
	public PaserKeyMsgXml(Context context) {
		this.context = context;
	}

	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("msg".equals(localName)) {
			keyMsgs.add(keyMsg);
			keyMsg = null;
		} else if ("msgs".equals(localName)) {

		}
	}

	@Override
	public void startDocument() throws SAXException {
		settings = context.getSharedPreferences("meixuntag", Context.MODE_PRIVATE);

	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if ("resp".equals(localName)) {
			// Clears the existing list in place, so callers holding a reference to it see it
			// empty.
			keyMsgs.clear();

			for (int i = 0; i < atts.getLength(); i++) {
				String attrname = atts.getLocalName(i);
				String attrValueString = atts.getValue(attrname).trim();

				if ("msgstamp".equals(attrname)) {

					// Stamps are written and committed at once, under keynewstamp and keynewsmore.
					settings.edit().putString("keynewstamp",
							attrValueString).commit();
				} else if ("hisstamp".equals(attrname)) {

					settings.edit().putString("keynewsmore",
							attrValueString).commit();
				} else if ("hasmore".equals(attrname)) {
					// Here the flag is read from an attribute named hasmore; a value of "1" clears
					// hasMore and "0" sets it.
					if ("1".endsWith(attrValueString)) {
						hasMore = false;
					} else {
						hasMore = true;
						Config.Log("e", hasMore + "");
					}

				}

			}
		} else if ("msgs".equals(localName)) {
			// Replaces the list object, so earlier references keep their old contents.
			keyMsgs = new ArrayList<KeyMsg>();

		} else if ("msg".equals(localName)) {
			keyMsg = new KeyMsg();

			for (int i = 0; i < atts.getLength(); i++) {
				String attrname = atts.getLocalName(i);
				// Each value is trimmed before it is stored on the KeyMsg.
				String attrValueString = atts.getValue(attrname).trim();

				if ("url".equals(attrname)) {
					keyMsg.url = attrValueString;
				} else if ("title".equals(attrname)) {
					keyMsg.title = attrValueString;
				} else if ("date".equals(attrname)) {
					keyMsg.date = attrValueString;
				} else if ("idate".equals(attrname)) {
					keyMsg.idate = attrValueString;

				} else if ("lo".equals(attrname)) {
					keyMsg.lo = attrValueString;

				} else if ("id".equals(attrname)) {
					keyMsg.id = attrValueString;
				} else if ("kw".equals(attrname)) {
					keyMsg.kw = attrValueString;
				}
			}
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

}
