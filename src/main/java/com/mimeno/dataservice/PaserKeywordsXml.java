/*
 * Parses a hot-search keyword XML response with SAX and stores the results in the "meixuntag"
 * preferences. startDocument opens the preferences, and startElement saves the resp stamp under
 * "hotstamp". For each keyword, startElement collects its value, newscount and color attributes
 * into a three-slot array, and endElement joins that array into one label. endDocument writes all
 * labels together under "keytag".
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//热搜词Xml 数据源解析
public class PaserKeywordsXml extends DefaultHandler {
	
	//   定义全局变量
	List<String> labels; 
	SharedPreferences settings;
	private Context context;
	private StringBuffer tagTempBuffer = new StringBuffer("");
	/**
	 * Slots hold value, newscount and color, each with a trailing comma once set; unset slots keep
	 * the literal text "null".
	 */
	String [] item = {"null","null","null"};
	/**
	 * Built by endElement from item and emptied after every closing tag.
	 */
	String temp="";
	
	
	public PaserKeywordsXml(Context context){
	  this.context = context;	
		
	}

	@Override
	public void endDocument() throws SAXException {

				// Without a keywords element labels stays null and an empty tag is stored. Each
				// label is followed by "<item>", so two labels give
				// "abc,5,null<item>xyz,2,red,<item>"; trim only strips whitespace at the ends.
				for (int i = 0; labels != null && i < labels.size(); i++) {
					tagTempBuffer.append(labels.get(i)).append("<item>");
				}
		settings.edit().putString("keytag",
				tagTempBuffer.toString().trim()).commit();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A keyword that closes before any keywords element is dropped, because labels is still
		// null then.
		if ("keyword".equals(localName) && labels != null) {
			for (int j = 0; j < item.length; j++) {
				Config.Log("item", item[j]);
				temp += item[j];
			}
			Config.Log("item",temp);
			labels.add(temp);
		}
		
		// Clearing on every closing tag keeps one keyword's text from running into the next label.
		temp="";
		
	}


	@Override
	public void startDocument() throws SAXException {

		// Must run before startElement, which writes through settings when it meets resp.
		settings = context.getSharedPreferences("meixuntag", Context.MODE_PRIVATE);
	
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		Config.Log("", localName+"");
	   localName = localName.trim();
		if ("resp".equals(localName)) {
			String attLocalname = null;
			String attValueString = null;
			for (int i = 0; i < atts.getLength(); i++)
			{
				attLocalname = atts.getLocalName(i);
				attValueString = atts.getValue(attLocalname);
				
				if ("stamp".equals(attLocalname)) {				
	
					settings.edit().putString("hotstamp",
					attValueString.trim()).commit();
				}
			}
		}else 
			
		if ("keywords".equals(localName)) {
			labels = new ArrayList<String>();
		} else if ("keyword".equals(localName)) {
			// A fresh array for each keyword, so a missing attribute falls back to "null" instead
			// of the previous keyword's value.
			item = new String[]{"null","null","null"};

			String attLocalname = null;
			String attValueString = null;
			for (int i = 0; i < atts.getLength(); i++)
			{
				attLocalname = atts.getLocalName(i);
				attValueString = atts.getValue(attLocalname);
				// An empty attribute is stored as "null", so color="" gives "null," in the third
				// slot.
				if ("".equals(attValueString)) {
					attValueString = "null";
				}
				if ("value".equals(attLocalname)) 
				{
					item[0] = attValueString.trim()+",";
				}else
				if ("newscount".equals(attLocalname)) {
					item[1] = attValueString.trim()+",";
				}else
				if ("color".equals(attLocalname)) {
					item[2] = attValueString.trim()+",";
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
