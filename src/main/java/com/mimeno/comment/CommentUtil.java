/*
 * Builds the XML request strings for fetching and posting comments and parses the XML replies with
 * SAX handlers. getCommentString and commitCommentString each produce a single req element whose
 * attributes carry the command, ids, and either the paging stamp or the comment text. parseComment
 * and parseCommitComment feed a reply string through a new reader with external entities turned
 * off and return what their handler collected. Parse exceptions are swallowed, so callers get
 * whatever the handler had gathered when the error occurred.
 */
package com.mimeno.comment;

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

public class CommentUtil {

    // Turns off external entity resolution where the reader supports it
    private static void disableExternalEntities(XMLReader xr) {
        // If the reader rejects a feature, the exception is ignored and parsing goes on with the
        // reader's defaults; a rejection of the first feature skips the second.
        try {
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
    }

    // Escapes characters that would break an XML attribute value
    private static String escapeXml(String value) {
        // Null passes through unchanged.
        if (value == null) {
            return null;
        }
        // & is replaced first so the entities added by later replacements are not escaped again.
        // Example: "a<b" becomes "a&lt;b"; with & last it would become "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static Comment parseComment(String line) {

        SAXParserFactory spf = null;
        SAXParser sp = null;
        XMLReader xr = null;
        CommentParser cp = null;
        try {
            spf = SAXParserFactory.newInstance();
            sp = spf.newSAXParser();
            xr = sp.getXMLReader();
            disableExternalEntities(xr);

            cp = new CommentParser();

            xr.setContentHandler(cp);

            // The reply is turned into bytes with the platform's default charset before parsing.
            ByteArrayInputStream strmBytes = new ByteArrayInputStream(
                    line.getBytes());

            // Events go to CommentParser, which builds the Comment while elements arrive.
            xr.parse(new InputSource(strmBytes));

        } catch (Exception e) {
        }

        // An exception during parsing is ignored, so the returned Comment may hold only the
        // attributes and entries seen before it.
        return cp.returnComment();
    }

    public static String parseCommitComment(String line) {

        SAXParserFactory spf = null;
        SAXParser sp = null;
        XMLReader xr = null;
        commitCommentParser ccp = null;
        try {
            spf = SAXParserFactory.newInstance();
            sp = spf.newSAXParser();
            xr = sp.getXMLReader();
            disableExternalEntities(xr);

            ccp = new commitCommentParser();

            xr.setContentHandler(ccp);

            ByteArrayInputStream strmBytes = new ByteArrayInputStream(
                    line.getBytes());

            xr.parse(new InputSource(strmBytes));

        } catch (Exception e) {
        }

        // The ret attribute of resp, or null when it was absent or parsing failed before reaching
        // it.
        return ccp.returnRet();
    }

    public static String getCommentString(String pid, String sessionid,
            String msgid, String msgstamp) {
        StringBuffer sb = new StringBuffer();

        // Example: pid "p", sessionid "s", msgid "m" and an empty stamp give <req
        // cmd="getcomments" pid="p" sessionid="s" msgid="m" msgstamp="" />.
        sb.append("<req cmd=\"getcomments\" ").append(
                "pid=\"" + pid + "\" ").append(
                "sessionid=\"" + sessionid + "\" ").append(
                "msgid=\"" + msgid + "\" ").append(
                "msgstamp=\"" + msgstamp + "\" ").append("/>");

        return sb.toString();

    }

    public static String commitCommentString(String pid, String sessionid,
            String text, String msgid) {
        StringBuffer sb = new StringBuffer();

        // Only the text attribute goes through escapeXml; the other values are inserted as given.
        sb.append("<req cmd=\"upcomments\" ").append(
                "pid=\"" + pid + "\" ").append(
                "sessionid=\"" + sessionid + "\" ").append(
                "text=\"" + escapeXml(text) + "\" ").append("msgid=\"" + msgid + "\" ")
                .append("/>");

        return sb.toString();

    }

    /**
     * Collects one reply: resp attributes fill the Comment, each comm element becomes a
     * CommentNode, and the closing comments tag attaches the collected list.
     */
    static class CommentParser extends DefaultHandler {

        Comment comment;
        List<CommentNode> lCommentNodes;
        CommentNode commentNode;

        public Comment returnComment() {
            return comment;
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);

            // Without a comments element the list is never attached, and the Comment's list stays
            // null.
            if (lCommentNodes != null && "comments".equals(localName)) {
                comment.setlCommentNodes(lCommentNodes);
            }
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

            // Created at the start of each document, so returnComment gives null if parsing never
            // began.
            comment = new Comment();
            lCommentNodes = new ArrayList<CommentNode>();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            if ("resp".equals(localName)) {

                for (int i = 0; i < attributes.getLength(); i++) {

                    // Only msgstamp, total and ismore are kept, all as strings; other attributes
                    // are ignored.
                    String attLocalName = attributes.getLocalName(i);
                    String attValueString = attributes.getValue(attLocalName);
                    if ("msgstamp".equals(attLocalName)) {
                        comment.setMsgstamp(attValueString);
                    } else if ("total".equals(attLocalName)) {
                        comment.setTotal(attValueString);
                    } else if ("ismore".equals(attLocalName)) {
                        comment.setIsmore(attValueString);
                    }

                }

            } else if ("comments".equals(localName)) {

            } else if ("comm".equals(localName)) {
                // One new node per comm element; attributes not listed below are skipped, and
                // missing ones leave their field null.
                commentNode = new CommentNode();
                for (int i = 0; i < attributes.getLength(); i++) {

                    String attLocalName = attributes.getLocalName(i);
                    String attValueString = attributes.getValue(attLocalName);

                    if ("from".equals(attLocalName)) {
                        commentNode.setFrom(attValueString);
                    } else if ("date".equals(attLocalName)) {
                        commentNode.setDate(attValueString);
                    } else if ("text".equals(attLocalName)) {
                        commentNode.setText(attValueString);
                    } else if ("icon".equals(attLocalName)) {
                        commentNode.setIcon(attValueString);
                    }

                }

                if (commentNode != null) {
                    lCommentNodes.add(commentNode);
                }

            }

        }

    }

    /**
     * Reads only the ret attribute of resp; all other content is ignored.
     */
    static class commitCommentParser extends DefaultHandler {

        private String ret;

        public String returnRet() {
            return ret;
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            if ("resp".equals(localName)) {
                for (int i = 0; i < attributes.getLength(); i++) {

                    String attLocalName = attributes.getLocalName(i);
                    String attValueString = attributes.getValue(attLocalName);
                    if ("ret".equals(attLocalName)) {
                        ret = attValueString;
                    }
                }
            }

        }

    }
}
