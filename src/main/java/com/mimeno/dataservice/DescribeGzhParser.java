/*
 * SAX handler for a message-list response: reads ret and ismore from resp, stores the resp
 * msgstamp and hisstamp into the mimenoPrefs preferences, and collects each msg element into a
 * ColumnNewsInfo. isMySun chooses which pair of preference keys receives the stamps, so the two
 * feeds keep separate stamps. Callers read the public ret, nomore and info fields after parsing.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeno.entity.ColumnNewsInfo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DescribeGzhParser  extends DefaultHandler {
	/**
	 * Value of the resp ret attribute; null if absent.
	 */
	public String ret;
	/**
	 * The msg entries in document order; set only when msgs held at least one msg, otherwise left
	 * as it was (null for a new parser).
	 */
	public ColumnNewsInfo[] info;
	/**
	 * Raw ismore attribute value, stored without conversion.
	 */
	public String nomore;
	
	/**
	 * Buffer for the msg entries, created by the opening msgs tag.
	 */
	private Vector<ColumnNewsInfo> vInfo;
	
	private boolean isMySun;
	private Context context;
	private SharedPreferences settings;
	public DescribeGzhParser(Context context,boolean isMySun){
		this.isMySun=isMySun;
		this.context=context;
	}
	public void startDocument() throws SAXException {
		// Opened per document, since startElement writes stamps as soon as resp is seen.
		settings = context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
	}
	public void endDocument() throws SAXException {
		
	}
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if ("resp".equals(localName)) {
			int len = atts.getLength(); 
			for (int i = 0; i < len; i++) {
				String attLocalName = atts.getLocalName(i);
				String attrValueString = atts.getValue(attLocalName);
				if ("ret".equals(attLocalName)) {
					this.ret = attrValueString;
				}
				else if ("txt".equals(attLocalName)) {
					// txt 属性不保存
				}
				else if ("msgstamp".equals(attLocalName)) {
					if(isMySun){
						// commit writes each stamp synchronously as its attribute is read, before
						// the rest of the document is parsed.
						settings.edit().putString("mysunmsgstamp", attrValueString).commit();
					}else{
						settings.edit().putString("mymsgstamp", attrValueString).commit();
					}	
				}
				else if ("hisstamp".equals(attLocalName)) {
					if(isMySun){
						settings.edit().putString("mysunhisstamp", attrValueString).commit();
					}else{
						settings.edit().putString("myhisstamp", attrValueString).commit();
					}							
				}
				else if ("ismore".equals(attLocalName)) {
					this.nomore = attrValueString;
				}				
			}			
		}		
		else if("msgs".equals(localName))
		{
			vInfo = new Vector<ColumnNewsInfo>();
		}
		else if ("msg".equals(localName)){
			// Unrecognised msg attributes are ignored; fields with no matching attribute keep
			// ColumnNewsInfo's defaults.
			ColumnNewsInfo temp = new ColumnNewsInfo();
			int len = atts.getLength();   //获得属性个数
			for (int i = 0; i < len; i++) {
				String attLocalName = atts.getLocalName(i);  //获得属性名字
				String attrValueString = atts.getValue(attLocalName);   //获得属性值
				if("tid".equals(attLocalName)){
					temp.tid = attrValueString;
				}else if("top".equals(attLocalName)){
					temp.top = attrValueString;
				}
				else if("img".equals(attLocalName)){
					temp.img = attrValueString;
				}
				else if("url".equals(attLocalName)){
					temp.url = attrValueString;
				}
				else if("title".equals(attLocalName)){
					temp.title = attrValueString;
				}
				else if("brief".equals(attLocalName)){
					temp.brief = attrValueString;
				}
				else if("from".equals(attLocalName)){
					temp.from = attrValueString;
				}
				else if("idate".equals(attLocalName)){
					temp.idate = attrValueString;
				}				
				else if("lo".equals(attLocalName)){
					temp.lo = attrValueString;
				}
				else if("id".equals(attLocalName)){
					temp.id = attrValueString;
				}
				else if("ce".equals(attLocalName)){
					temp.ce = attrValueString;
				}		
			}
			
			// Relies on an enclosing msgs element having created vInfo.
			vInfo.addElement(temp);
			
		}


	}
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException {
		if("msgs".equals(localName))
		{
			// Example: three msg elements give info of length 3 in document order; an empty msgs
			// leaves info untouched.
			if(vInfo!=null && vInfo.size()>0){
				int len = vInfo.size();
				info = new ColumnNewsInfo[len];
				for(int i=0 ;i<len;i++){
					info[i] =vInfo.elementAt(i);
				}
				vInfo.clear();
				// Releases the buffer; a later msgs creates a new one, and its closing tag
				// replaces info.
				vInfo = null;		
			}						
		}	
	}
	
	public void characters(char[] ch, int start, int length){

	}
}
