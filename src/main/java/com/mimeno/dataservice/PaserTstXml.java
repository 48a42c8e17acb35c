/*
 * Parses a hot-news XML response with SAX and saves the Tst entries through TstDataService.
 * startDocument creates the data service and the preferences, and resp saves its msgstamp as
 * "tststamp". Each msg builds a Tst from its attributes and passes its id to delect while parsing.
 * When msgs closes, stored rows are trimmed so that old plus new stays near 30, and then the new
 * list is saved.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.entity.Tst;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 热点新闻xml解析类
 *
 */
public class PaserTstXml extends DefaultHandler{
	
	Tst tst;
	List<Tst> tsts;
	TstDataService dataService;
	SharedPreferences settings;
	private Context context;
	
	public PaserTstXml(Context context){
		this.context = context;
	}

	@Override
	public void endDocument() throws SAXException {
			
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("msg".equals(localName)) {
			// The size check comes before the add, so up to 31 entries are kept: adds happen while
			// the size is 0 to 30.
			if (tsts.size() < 31) {
				tsts.add(tst);
			} 
			tst = null;
		} else if("msgs".equals(localName)) {
			int newConut = tsts.size();
			int oldConut = dataService.getCount();
			int currConut = newConut + oldConut;
			// Example: 10 new and 25 stored give 35, so delectTop removes 5 stored rows before
			// saving; 30 or more new entries clear the whole store instead.
			if (newConut >= 30) {
				if (oldConut > 0) {
					dataService.delectAll();
				}
			} else {
				if (currConut > 30 && oldConut > 0) {
					dataService.delectTop(currConut - 30);
				}
			}
			dataService.save(tsts);
		}

	}

	@Override
	public void startDocument() throws SAXException {
		
		// Created for each document, so startDocument must run before any msg id reaches delect.
		dataService = new TstDataService(context);
		settings = context.getSharedPreferences("meixuntag", Context.MODE_PRIVATE);
	
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
		if ("resp".equals(localName)) {
			String attLocalname = null;
			String attValueString = null;
			for (int i = 0; i < atts.getLength(); i++)
			{
				attLocalname = atts.getLocalName(i);
				attValueString = atts.getValue(attLocalname);
				if ("msgstamp".equals(attLocalname)) {
					settings.edit().putString("tststamp",attValueString.trim()).commit();	
				}
			}
		} else if ("msgs".equals(localName)) {
			tsts = new ArrayList<Tst>();
		} else if ("msg".equals(localName)) {
			tst = new Tst();
			String attLocalname = null;
			String attValueString = null;
			for (int i = 0; i < atts.getLength(); i++)
			{
				attLocalname = atts.getLocalName(i);
				attValueString = atts.getValue(attLocalname);
				if ("li".equals(attLocalname)) {
					tst.largeImg = attValueString;	
				} else if ("si".equals(attLocalname)) {
					tst.smallImg = attValueString;
				} else if ("lt".equals(attLocalname)) {
					tst.longTitle = attValueString ;
				} else if ("st".equals(attLocalname)) {
					tst.sortTitle = attValueString;
				} else if ("id".equals(attLocalname)) {
					// Runs during parsing, before getCount is read at the msgs closing tag.
					dataService.delect(attValueString);
					tst.tstId = attValueString;
				} else if ("brief".equals(attLocalname)) {
					tst.brief = attValueString;
				} else if ("url".equals(attLocalname)) {
					tst.url = attValueString;
				}					
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

}
