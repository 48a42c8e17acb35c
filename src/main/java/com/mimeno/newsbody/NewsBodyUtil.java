/*
 * Builds the getonemsg request XML and parses the reply into a NewsBody. parseNewsBody feeds the
 * reply to a SAX XMLReader with a NewsBodyParser as its handler and returns the handler's result,
 * or null on any exception. The handler keeps state across callbacks: startElement creates the
 * current node, characters appends its text, and endElement files it. c elements become NewsNodes
 * in lnode unless their type is "6"; those become RelateNodes collected under the enclosing g.
 * Each g adds a type "100" marker to lnode and a map to rnode, so both lists hold groups in the
 * same order.
 */
package com.mimeno.newsbody;

import com.mimeno.utils.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NewsBodyUtil {

	/**
	 * getBytes uses the platform default charset, and any parse or setup error returns null, so
	 * callers must check for it.
	 */
	public static NewsBody parseNewsBody(String line) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the server response
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			NewsBodyParser nbp = new NewsBodyParser();
			xr.setContentHandler(nbp);
			ByteArrayInputStream strmBytes = new ByteArrayInputStream(line
					.getBytes());
			xr.parse(new InputSource(strmBytes));
			// If the reply has no cnt element, the NewsBody is returned with lnode and rnode still
			// null.
			return nbp.returnNewsBody();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keeps per-element state in its fields, so one instance should parse only one document at a
	 * time.
	 */
	public static class NewsBodyParser extends DefaultHandler {

		private NewsNode newsNode;
		
		private RelateNode relateNode,groupHeading;

		private NewsBody newsBody;

		private List<NewsNode> lnb;

		/**
		 * Set at the start of c and cleared at its end, so text outside c is not added to the last
		 * newsNode.
		 */
		private String tagname = null;

		/**
		 * A new buffer is made for each c; characters may arrive in several chunks, e.g. "Hel"
		 * then "lo", and the joined text "Hello" is stored again after each chunk.
		 */
		private StringBuffer sb;
		
		private List<Map<String,Object>> lrn;
		
		private NewsNode groupNode;
		
		private Map<String,Object> map;
		
		private List<RelateNode> listRelate;

		public NewsBody returnNewsBody() {
			return newsBody;
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("c".equals(localName)) {
				// A null newsNode means this c was a type-6 related link, so it joins the group
				// list rather than lnode, and takes no later text.
				if(newsNode==null){
					if(relateNode!=null){
						listRelate.add(relateNode);				
						relateNode=null;
					}
				}else{
					tagname = null;
					lnb.add(newsNode);
				}
			} else if ("cnt".equals(localName)) {
				if (lnb != null) {
					// lnb is never null after startDocument, so these are set whenever a cnt
					// element closes.
					newsBody.setLnode(lnb);
					newsBody.setRnode(lrn);
				}
			} else if("g".equals(localName)){
                if(lrn!=null){
                	// Clearing relateNode stops later text being appended to the last link. groupNode
                	// (type "100") marks the group's position within lnode, and the map goes to
                	// rnode.
                	relateNode=null;
                	lnb.add(groupNode);
                	map.put("relate", listRelate);
                	map.put("size", listRelate.size());
                	lrn.add(map);
                }
			}
		}

		@Override
		public void startDocument() throws SAXException {
			// Fresh lists here mean results from an earlier parse are not carried over.
			lnb = new ArrayList<NewsNode>();
			newsBody = new NewsBody();
			lrn=new ArrayList<Map<String,Object>>();

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(newsNode!=null){
				if ("c".equals(tagname)) {
					sb.append(new String(ch, start, length));
					newsNode.setCharacterTxt(sb.toString());
				}
			}
			if(relateNode!=null){
				sb.append(new String(ch, start, length));
				relateNode.setTxt(sb.toString());	
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("resp".equals(localName)) {
			} else if ("cnt".equals(localName)) {
				for (int i = 0; i < attributes.getLength(); i++) {
					String attLocalname = attributes.getLocalName(i);
					String attValueString = attributes
							.getValue(attLocalname);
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
				for (int i = 0; i < attributes.getLength(); i++) {
					String attLocalname = attributes.getLocalName(i);
					String attValueString = attributes
							.getValue(attLocalname);					
					if ("type".equals(attLocalname)) {
						newsNode.setType(attValueString);
						// Attribute order matters: ltp, lid and lurl use relateNode, which exists
						// only once type "6" has been read.
						if(attValueString.equals("6")){
							newsNode=null;
							relateNode=new RelateNode();
						}
					} else if ("lp".equals(attLocalname)) {
						newsNode.setLp(attValueString);
					} else if ("sp".equals(attLocalname)) {
						newsNode.setSp(attValueString);
					} else if("ltp".equals(attLocalname)){
						relateNode.setLtp(attValueString);						
					} else if("lid".equals(attLocalname)){
						relateNode.setLid(attValueString);
					} else if("lurl".equals(attLocalname)){
						relateNode.setLurl(attValueString);
					}
				}
			} else if("g".equals(localName)){
				// The heading node, holding the txt attribute with ltp "5", goes first in
				// listRelate, so "size" counts it; a g with two type "6" links gives size 3.
				groupNode=new NewsNode();
				groupNode.setType("100");
				map=new HashMap<String,Object>();
				groupHeading=new RelateNode();
				listRelate=new ArrayList<RelateNode>();
				for (int i = 0; i < attributes.getLength(); i++) {
					String attLocalname = attributes.getLocalName(i);
					String attValueString = attributes
							.getValue(attLocalname);
					if("txt".equals(attLocalname)){
						groupHeading.setTxt(attValueString);
					}
				}
				groupHeading.setLtp("5");
				listRelate.add(groupHeading);
			}
		}
	}

	/**
	 * Produces one self-closing req element with the five values placed in quotes as given, in a
	 * fixed order, and logs it under the tag "tester".
	 */
	public static String getNewsBodyString(String pid, String sessionid,
			String mid, String url, String loc) {
		StringBuffer sb = new StringBuffer();
		sb.append("<req cmd=\"getonemsg\" ").append("pid=\"" + pid + "\" ")
				.append("sessionid=\"" + sessionid + "\" ").append(
						"mid=\"" + mid + "\" ").append("url=\"" + url + "\" ")
				.append("loc=\"" + loc + "\" ").append("/>");
		Config.Log("tester", "getonemsg--" + sb.toString());
		return sb.toString();
	}
}
