/*
 * SAX handler that groups city names and ids under the priv elements enclosing them, filling three
 * collections the caller supplies and reads after parsing. Each priv name attribute goes into
 * priaArrayList, city id and name attributes collect into the current lists, and closing a priv
 * moves those lists into cityVector and cityIdVector. When every priv carries a name, index i of
 * all three collections refers to the same priv.
 */
package com.mimeno.dataservice;

import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CityParser extends DefaultHandler {
	/**
	 * Per-priv buffers of city names and ids; they are replaced, not cleared, once handed to the
	 * vectors.
	 */
	private ArrayList<String> cityArrayList;
	private ArrayList<String> cityIdArrayList;
	private ArrayList<String> priaArrayList;
	private Vector<ArrayList<String>> cityVector;
	private Vector<ArrayList<String>> cityIdVector;
	/**
	 * The caller keeps references to these collections and reads the results there; the parser
	 * only appends to them.
	 */
	public CityParser(ArrayList<String> priaArrayList,Vector<ArrayList<String>> cityVector, Vector<ArrayList<String>> cityIdVector){
		this.priaArrayList=priaArrayList;
		this.cityVector= cityVector;
		this.cityIdVector=cityIdVector;
	}
	public void startDocument() throws SAXException {
		// Fresh buffers for each parse; city elements met before the first priv closes land in
		// that priv's group.
		cityArrayList = new ArrayList<String>();
		cityIdArrayList = new ArrayList<String>();
	}
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if ("priv".equals(localName)) {
			int len = atts.getLength();   //获得属性个数
			for (int i = 0; i < len; i++) {
				String attLocalName = atts.getLocalName(i);  //获得属性名字
				String attrValueString = atts.getValue(attLocalName);   //获得属性值
				if ("name".equals(attLocalName)) {
					priaArrayList.add(attrValueString);
				}
			}
			return;
		} else if ("city".equals(localName)) {
			int len = atts.getLength();   //获得属性个数
			for (int i = 0; i < len; i++) {
				String attLocalName = atts.getLocalName(i);  //获得属性名字
				String attrValueString = atts.getValue(attLocalName);   //获得属性值
				// id and name are collected into separate lists, so a city lacking one attribute
				// shifts the pairing between the two lists after it.
				if ("id".equals(attLocalName)) {
					cityIdArrayList.add(attrValueString);
				}
				else if("name".equals(attLocalName))
				{
					cityArrayList.add(attrValueString);
				}
			}
		}
	}
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if ("priv".equals(localName)) {
			// The vectors store references to these very lists, so the next lines must allocate
			// new ones; clearing them instead would empty the group just stored.
			cityVector.add(cityArrayList);
			cityIdVector.add(cityIdArrayList);
			//new ArraryList
			cityIdArrayList = null;
			cityIdArrayList = new ArrayList<String>();
			cityArrayList = null;
			cityArrayList = new ArrayList<String>();
		}
	}
}
