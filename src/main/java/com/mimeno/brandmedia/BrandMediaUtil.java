/*
 * Builds the XML request strings for the getmsg and getca commands and parses their replies with
 * SAX handlers. parseBrandList turns a message reply into a BrandListItem. parseListCa turns a
 * category reply into a list of Ca and stores the reply's st value in preferences. Both parsers
 * swallow exceptions and return whatever their handler has built.
 */
package com.mimeno.brandmedia;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取品牌类别工具类!
 */
public class BrandMediaUtil {
	/**
	 * Each argument is placed as-is between double quotes, and isc is always "0". For example,
	 * tabid "3", sessionid "s", stamps "m" and "h", isgetnew "1" and pid "p" give `<req
	 * cmd="getmsg" tabid="3" sessionid="s" msgstamp="m" hisstamp="h" isgetnew="1" isc="0" pid="p"
	 * />`.
	 */
	public static String getOneBrandMediaListStr(String pid,String tabid,String sessionid,String msgstamp,String hisstamp,String isgetnew) {
		StringBuffer sb = new StringBuffer();
		sb.append("<req cmd=\"getmsg\" ").append("tabid=\""+tabid+"\" ").append("sessionid=\""+sessionid+"\" ")
		.append("msgstamp=\""+msgstamp+"\" ").append("hisstamp=\""+hisstamp+"\" ").append("isgetnew=\""+isgetnew+"\" ")
		.append("isc=\"0\" ").append("pid=\""+pid+"\" ")
		
		.append("/>");
		return sb.toString();
	}
	
	public static String getBrandMediaStr(String pid,String sessionid,String st) {
		StringBuffer sb = new StringBuffer();
		sb.append("<req cmd=\"getca\" ").append("pid=\""+pid+"\" ").append("sessionid=\""+sessionid+"\" ").append("st=\""+st+"\" ").
		append("/>");
		return sb.toString();
	}
	
	public static BrandListItem parseBrandList(String line) {
		OneBrandMediaParser omp = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			omp = new OneBrandMediaParser();
			xr.setContentHandler(omp);
			// The string is encoded with the platform default charset before parsing.
			ByteArrayInputStream strmBytes = new ByteArrayInputStream(line.getBytes());
			xr.parse(new InputSource(strmBytes));
		
		} catch (Exception e) {
		
		}
		return omp.returnBrandItem();
		
	}
	
	
	  /**
	   * Fills one BrandListItem. The resp attributes set its fields, and each msg becomes a
	   * BrandItem.
	   */
	  static class OneBrandMediaParser extends DefaultHandler{
		List<BrandItem> oneBrandMediaList =null;
		BrandListItem blt = null;
		public OneBrandMediaParser (){
		}
		
		public BrandListItem returnBrandItem(){
			return blt;
		}
		
		@Override
		public void endDocument() throws SAXException {
		
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(oneBrandMediaList!=null && oneBrandMediaList.size()>0) {
				// Attaches the gathered items only when msgs closes, and only if at least one msg
				// was read.
				if("msgs".equals(localName)) {
					blt.setlBrandItems(oneBrandMediaList);
				}
			}
			
		}

		@Override
		public void startDocument() throws SAXException {
			// Resets the state at the start of each document, so the result reflects only the
			// latest parse.
			oneBrandMediaList = new ArrayList<BrandItem>();
			blt = new BrandListItem();
		}
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			String attLocalName =null;
			String attValue  = null;
			
			if("resp".equals(localName)) {
				int count = attributes.getLength();
				for(int i = 0;i<count;i++) {
					attLocalName = attributes.getLocalName(i);
					attValue= attributes.getValue(attLocalName);
					if("tabid".equals(attLocalName)) {
						blt.setTabid(attValue);
					} else if("msgstamp".equals(attLocalName)) {
						blt.setMsgstamp(attValue);
					} else if("hisstamp".equals(attLocalName)) {
						blt.setHisstamp(attValue);
					} else if("ismore".equals(attLocalName)) {
						blt.setIsmore(attValue);
					}
				}
			} else if("msg".equals(localName)) {
				BrandItem bi =new BrandItem();
				int count = attributes.getLength();
				for(int i = 0;i<count;i++) {
					attLocalName = attributes.getLocalName(i);
					attValue= attributes.getValue(attLocalName);
					if("title".equals(attLocalName)) {
						bi.setTitle(attValue);
					} else if("id".equals(attLocalName)) {
						bi.setId(attValue);
					} else if("url".equals(attLocalName)) {
						bi.setUrl(attValue);
					}
				}
				oneBrandMediaList.add(bi);
			} 
		}
		  
	  }
	
	public static List<Ca> parseListCa(String line,Context c) {
		brandMediaParser bmp = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			bmp = new brandMediaParser(c);
			xr.setContentHandler(bmp);
			ByteArrayInputStream strmBytes = new ByteArrayInputStream(line.getBytes());
			xr.parse(new InputSource(strmBytes));
			

		} catch (Exception e) {
		
		}
		return bmp.returnBrandMedia();
	
	}
	
	/**
	 * Groups item elements under the ca element that encloses them. ca is the category being
	 * filled and lItems holds its items.
	 */
	static class brandMediaParser extends DefaultHandler{
		List<Ca> lCas;
		Item item;
		List<Item> lItems;
		Ca ca;
		private  SharedPreferences sp;
		private Context c;
		
		public brandMediaParser(Context c) {
			this.c = c;
		}
		
		
		public List<Ca> returnBrandMedia() {
			return lCas; 
		}
		
		
		@Override
		public void endDocument() throws SAXException {
		
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// On a closing ca tag, the finished category takes the items, and a fresh Ca and item
			// list are started. The last fresh Ca is never added.
			if(ca!=null) {
				if("ca".equals(localName)) {
					ca.setlItems(lItems);
					lCas.add(ca);
					ca = new Ca();
					lItems = new ArrayList<Item>();
				}
			}
			
		}

		@Override
		public void startDocument() throws SAXException {
			ca = new Ca();
			lItems = new ArrayList<Item>();
			lCas = new ArrayList<Ca>();
		}
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if("resp".equals(localName)) {
				for(int i = 0;i<attributes.getLength();i++) {
					String attLocalName = attributes.getLocalName(i);
					String attValueString = attributes.getValue(attLocalName);
					// resp is read before any ca element, so st lands on the Ca that the first
					// category then fills. It is also saved under "st" in "meixunurlprefs".
					if("st".equals(attLocalName)) {
						ca.setSt(attValueString);
						SharedPreferences sp = c.getSharedPreferences("meixunurlprefs", Context.MODE_PRIVATE);
						sp.edit().putString("st", attValueString).commit();
					}
				}
			} else if("ca".equals(localName)) {
				for(int i = 0;i<attributes.getLength();i++) {
					String attLocalName = attributes.getLocalName(i);
					String attValueString = attributes.getValue(attLocalName);
					
					if("id".equals(attLocalName)) {
						ca.setId(attValueString);
					} else if("txt".equals(attLocalName)) {
						ca.setTxt(attValueString);
					}
				}
			} else if("item".equals(localName)) {
				item = new Item();
				for(int i = 0;i<attributes.getLength();i++) {
					String attLocalName = attributes.getLocalName(i);
					String attValueString = attributes.getValue(attLocalName);
					
					if("id".equals(attLocalName)) {
						item.setId(attValueString);
					} else if("type".equals(attLocalName)) {
						item.setType(attValueString);
					} else if("txt".equals(attLocalName)) {
						item.setTxt(attValueString);
					} else if("icon".equals(attLocalName)) {
						item.setIcon(attValueString);
					}
				}
				lItems.add(item);
			}
			
		}
		
	}
	
	
}
