/*
 * SAX handler for a followable-items response: resp supplies ret and st, and every item element
 * becomes an AttentionData through its setters. Items are grouped in category elements, but the
 * groups are merged, so after parsing attenInfo holds the items of every category in document
 * order.
 */
package com.mimeno.dataservice;

import com.mimeno.entity.AttentionData;

import java.util.Arrays;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetGzhuParser  extends DefaultHandler {
	public String ret;
	public String st;
	/**
	 * Merged items of all categories parsed so far; stays null if no category had an item.
	 */
	public AttentionData[] attenInfo;
	private Vector<AttentionData> vAtten;
	
	public void startDocument() throws SAXException {

	}
	public void endDocument() throws SAXException {
		
	}
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if ("resp".equals(localName)) {
			int len = atts.getLength();   //获得属性个数
			for (int i = 0; i < len; i++) {
				String attLocalName = atts.getLocalName(i);  //获得属性名字
				String attrValueString = atts.getValue(attLocalName);   //获得属性值
				if ("ret".equals(attLocalName)) {
					this.ret = attrValueString;
				}
				else if ("txt".equals(attLocalName)) {
					// txt 属性不保存
				}
				else if ("st".equals(attLocalName)) {
					this.st = attrValueString;
				}				
			}			
		}	
		else if("category".equals(localName))
		{
			// Each category starts a new list holding the items of the categories before it, so
			// attenInfo ends up holding the items of all of them.
			vAtten = new Vector<AttentionData>();
			if(attenInfo != null) vAtten.addAll(Arrays.asList(attenInfo));
		}
		else if ("item".equals(localName)){
			// Attributes other than id, name, desc, io and icon are ignored; icon is stored
			// through setUrl.
			AttentionData data = new AttentionData();
			int len = atts.getLength();   //获得属性个数
			for (int i = 0; i < len; i++) {
				String attLocalName = atts.getLocalName(i);  //获得属性名字
				String attrValueString = atts.getValue(attLocalName);   //获得属性值
				if("id".equals(attLocalName)){
					data.setID(attrValueString);
				}else if("name".equals(attLocalName)){
					data.setName(attrValueString);
				}
				else if("desc".equals(attLocalName)){
					data.setDesc(attrValueString);
				}
				else if("io".equals(attLocalName)){
					data.setio(attrValueString);
				}
				else if("icon".equals(attLocalName)){
					data.setUrl(attrValueString);
				}		
			}
			
			// Relies on an enclosing category element having created vAtten.
			vAtten.addElement(data);
			
		}


	}
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException {
		if("category".equals(localName))
		{
			// Example: categories with 2 and then 3 items give attenInfo of length 2 after the
			// first and 5 after the second, because the second list began with the first two.
			if(vAtten!=null && vAtten.size()>0){
				int len = vAtten.size();
				attenInfo = new AttentionData[len];
				for(int i=0 ;i<len;i++){
					attenInfo[i] =vAtten.elementAt(i);
				}
				vAtten.clear();
				vAtten = null;
			}						
		}
		// DefaultHandler's endElement does nothing, so this call has no effect.
		super.endElement(namespaceURI, localName, qName);
	}
	
	public void characters(char[] ch, int start, int length){

	}
}
